/*
 * Checks the SDK's set-up rules under Robolectric, using the app, token and the sandbox() and
 * build() helpers that BackendTestBase supplies. The checks cover how the token prefix selects the
 * affiliate host, how the SDK and install versions come out, where log lines go, and how toPromise
 * passes on a task's outcome. Two small adapters let the tests watch the SDK: CompletablePromise
 * turns Promise callbacks into a CompletableFuture that can be awaited with a timeout, and
 * RecordingLogger collects every logged message into a list.
 */
package info.applike.applikeattribution;

import android.content.ContextWrapper;
import android.content.pm.PackageInfo;

import androidx.annotation.NonNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Set-up, versions, logging and toPromise.
 */
@RunWith(RobolectricTestRunner.class)
public class SdkSetupTest extends BackendTestBase {

    @Test
    public void tokenPrefixPicksEnvironmentAndIsStripped() throws Exception {
        // The stand-in accepts only the token without its prefix.
        final String sandbox = sandbox().getAffiliateLink(null).get();
        assertTrue(sandbox, sandbox.startsWith("https://affiliate.staging-service.example/android/"));
        // The same token with a "prod-" prefix must point the affiliate link at the production
        // host instead of the staging one.
        final String prod = build(new MarketingSdkBuilder(app, "prod-" + TOKEN)).getAffiliateLink(null).get();
        assertTrue(prod, prod.startsWith("https://affiliate.prod-service.example/android/"));
        // A "staging-" prefix is not accepted: building must throw IllegalArgumentException, so
        // fail() runs only if construction succeeds.
        try {
            build(new MarketingSdkBuilder(app, "staging-" + TOKEN));
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void versions() {
        // The package's long version code is edited before the SDK is built, because the SDK reads
        // it at construction.
        final PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        // 4294967301 is 2^32 + 5, so the high 32 bits give major 1 and the low 32 bits give minor
        // 5.
        info.setLongVersionCode(4294967301L);
        final MarketingSdk sdk = sandbox();
        // The SDK's own version is fixed at 2.20, independent of the app's version code.
        assertEquals(2, sdk.getSdkVersion().getMajor());
        assertEquals(20, sdk.getSdkVersion().getMinor());
        assertEquals(1, sdk.getAppVersionAtInstall().getMajor());
        assertEquals(5, sdk.getAppVersionAtInstall().getMinor());

        // 4294967302 would be minor 6, yet a newly built SDK still reports 5, because the version
        // stored from the first build is kept.
        info.setLongVersionCode(4294967302L);
        assertEquals(5, sandbox().getAppVersionAtInstall().getMinor());
    }

    @Test
    public void givenLoggerReplacesLogcat() {
        final List<String> messages = new ArrayList<>();
        // getApplicationContext returns the wrapper itself rather than an Application, which makes
        // the SDK warn that session tracking is unavailable.
        final ContextWrapper notAnApplication = new ContextWrapper(app) {
            @Override
            public android.content.Context getApplicationContext() {
                return this;
            }
        };
        build(new MarketingSdkBuilder(notAnApplication, "sandbox-abc").setLogger(new RecordingLogger(messages)));
        assertEquals(1, messages.size());
        assertTrue(messages.get(0).contains("session tracking will not be available"));
        // With a custom logger set, the warning goes only to that logger and nothing is written to
        // Logcat under LoggerImpl.TAG.
        assertTrue(ShadowLog.getLogsForTag(LoggerImpl.TAG).isEmpty());

        // Without setLogger, the same single warning goes to Logcat instead.
        build(new MarketingSdkBuilder(notAnApplication, "sandbox-abc"));
        assertEquals(1, ShadowLog.getLogsForTag(LoggerImpl.TAG).size());
    }

    @Test
    public void toPromiseResolvesOrRejectsWithTheTasksOwnException() throws Exception {
        final MarketingSdk sdk = sandbox();
        final CompletableFuture<Object> resolved = new CompletableFuture<>();
        sdk.toPromise(new ValueFuture<>("value"), new CompletablePromise(resolved));
        assertEquals("value", resolved.get(5, TimeUnit.SECONDS));

        final IllegalStateException error = new IllegalStateException("boom");
        final CompletableFuture<Object> rejected = new CompletableFuture<>();
        // failedFuture's get would throw an ExecutionException wrapping error; assertSame below
        // proves toPromise rejects with error itself, because the rejected future wraps exactly
        // what reject received.
        sdk.toPromise(CompletableFuture.failedFuture(error), new CompletablePromise(rejected));
        try {
            rejected.get(5, TimeUnit.SECONDS);
            fail();
        } catch (java.util.concurrent.ExecutionException e) {
            assertSame(error, e.getCause());
        }
    }

    /**
     * Calls after the first have no effect, because complete and completeExceptionally do nothing
     * once the future is done.
     */
    static final class CompletablePromise implements Promise<Object, Exception> {
        private final CompletableFuture<Object> target;

        CompletablePromise(CompletableFuture<Object> target) {
            this.target = target;
        }

        @Override
        public void resolve(Object value) {
            target.complete(value);
        }

        @Override
        public void reject(@NonNull Exception error) {
            target.completeExceptionally(error);
        }
    }

    /**
     * Every level appends only the message text; the exception given to error is not kept.
     */
    static final class RecordingLogger implements Logger {
        private final List<String> messages;

        RecordingLogger(List<String> messages) {
            this.messages = messages;
        }

        @Override
        public void debug(@NonNull String message) {
            messages.add(message);
        }

        @Override
        public void info(@NonNull String message) {
            messages.add(message);
        }

        @Override
        public void warn(@NonNull String message) {
            messages.add(message);
        }

        @Override
        public void error(@NonNull String message) {
            messages.add(message);
        }

        @Override
        public void error(@NonNull String message, @NonNull Exception e) {
            messages.add(message);
        }
    }
}
