package info.applike.applikeattribution;

import android.app.Application;
import android.provider.Settings;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import stub.BackendServer;

/**
 * Starts the back-end stand-in for each test, points the library at it, and destroys every SDK
 * that a test built.
 */
abstract class BackendTestBase {

    static final String TOKEN = "abc";

    BackendServer server;
    Application app;
    final List<MarketingSdk> built = new ArrayList<>();

    @Before
    public void startServer() throws Exception {
        server = new BackendServer(TOKEN, 0);
        System.setProperty("applike.server", server.url());
        app = RuntimeEnvironment.getApplication();
        // A real device always has an android id; Robolectric's starts without one.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "android-id-1");
    }

    @After
    public void stopServer() {
        for (MarketingSdk sdk : built) {
            sdk.onDestroy();
        }
        server.stop();
        System.clearProperty("applike.server");
    }

    MarketingSdk build(SdkBuilder builder) {
        final MarketingSdk sdk = builder.build();
        built.add(sdk);
        return sdk;
    }

    /** Waits up to ten seconds until the user's recorded events satisfy the condition. */
    List<JSONObject> awaitEvents(String userId, Predicate<List<JSONObject>> condition) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            final List<JSONObject> events = server.events(userId);
            if (condition.test(events)) {
                return events;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("events not recorded: " + server.events(userId));
    }

    static List<String> names(List<JSONObject> events) {
        final List<String> names = new ArrayList<>();
        for (JSONObject event : events) {
            names.add(event.optString("event"));
        }
        return names;
    }
}
