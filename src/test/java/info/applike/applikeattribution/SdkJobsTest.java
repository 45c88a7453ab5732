/*
 * Covers each job that talks to the back end: attribution, notify, event publishing, session
 * tracking, the bundle version broadcast, the affiliate link and onDestroy. Each test builds SDKs
 * through BackendTestBase, so they point at a fresh local BackendServer and are destroyed
 * afterwards. Background requests are checked by polling what the server recorded for the user's
 * UUID with awaitEvents. Most tests attribute the user first, because the event routes need that
 * UUID.
 */
package info.applike.applikeattribution;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Each job that talks to the back end, through MarketingSdkBuilder against the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class SdkJobsTest extends BackendTestBase {

    private String userId(MarketingSdk sdk) throws Exception {
        // Attributes the user, or reads the stored attribution, and returns the UUID under which
        // the server files that user's events.
        return sdk.attributeUser().get(10, TimeUnit.SECONDS).getUuid().toString();
    }

    @Test
    public void attributionIsParsedStoredAndAnsweredFromTheStore() throws Exception {
        // The server answers an attribution with no referrer as organic: campaign 0, the organic
        // channel and network, no sub id or recruiter, and one install.
        final AttributionResponse response = sandbox().attributeUser().get(10, TimeUnit.SECONDS);
        assertEquals("organic", response.getType());
        assertEquals(0, response.getCampaignId());
        assertEquals("organic", response.getChannel().getName());
        assertEquals("organic", response.getNetwork().getName());
        assertNull(response.getSubId());
        assertNull(response.getRecruiter());
        assertEquals(1, response.getAppInstallCount());
        // createdAt has to be within a minute of now, which shows that it reflects the moment of
        // attribution.
        assertTrue(Math.abs(response.getCreatedAt().getTime() - new Date().getTime()) < 60_000);

        // A second SDK on the same app gets the same UUID, and the server counted only one
        // attribution, so this answer came from Store.
        final AttributionResponse stored = sandbox().attributeUser().get(10, TimeUnit.SECONDS);
        assertEquals(response.getUuid(), stored.getUuid());
        assertEquals(1, server.attributions());
    }

    @Test
    public void notifySendsEachEventOnce() throws Exception {
        final MarketingSdk sdk = sandbox();
        final String userId = userId(sdk);
        sdk.sendNotifyDefault();
        awaitEvents(userId, events -> events.size() == 2);

        final BlockingQueue<String> results = new LinkedBlockingQueue<>();
        sdk.sendNotify(recording(results), "user.register", "level.up");
        // user.register was already sent by the default notify, so it is reported as already and
        // not posted again. Only level.up is new.
        assertEquals(Set.of("already user.register", "notified level.up"), next(results, 2));
        assertEquals(Set.of("client.opened", "user.register", "level.up"), names(server.events(userId)));
    }

    @Test
    public void publishedEventReachesTheTrackRoute() throws Exception {
        final MarketingSdk sdk = sandbox();
        // The cast is needed because publishEvent's future is not typed as JSONObject here.
        final JSONObject answer = (JSONObject) sdk.publishEvent(
                new UserEvent("progression_level_finished", "level-1").setSeconds(2.5).build()).get(10, TimeUnit.SECONDS);
        assertEquals(1, answer.getInt("count"));

        final JSONObject body = server.events(userId(sdk)).get(0).getJSONObject("body");
        final JSONObject event = body.getJSONObject("event");
        assertEquals("progression_level_finished", event.getString("name"));
        assertEquals("level-1", event.getString("dimension1"));
        assertEquals(2.5, event.getDouble("value"), 0);
        assertEquals("seconds", event.getString("unit"));
        // The body carries SDK version 2.20. The bundle version is -1 when the bundle loader has
        // stored nothing.
        assertEquals(2, body.getJSONObject("sdkVersion").getInt("major"));
        assertEquals(20, body.getJSONObject("sdkVersion").getInt("minor"));
        assertEquals(-1, body.getInt("bundleVersion"));
        assertEquals(userId(sdk), body.getJSONObject("user").getString("userId"));
    }

    public static class OtherActivity extends Activity {
    }

    @Test
    public void resumeAndPauseTrackASession() throws Exception {
        final String userId = userId(sandbox());
        // setup() resumes the activity after the user is attributed, so the session events are
        // filed under this UUID.
        final ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).setup();
        final JSONObject start = awaitEvents(userId, events -> events.size() == 1).get(0);
        assertEquals("session_tracking_start", start.getString("event"));
        // dimension1 holds the session id that all later events of this session repeat.
        final String sessionId = start.getJSONObject("body").getJSONObject("event").getString("dimension1");

        first.pause();
        // Resuming another activity right after the pause continues the session. The switch event
        // names the old class in dimension2 and the new one in dimension3.
        final ActivityController<OtherActivity> second = Robolectric.buildActivity(OtherActivity.class).setup();
        final JSONObject change = awaitEvents(userId, events -> events.size() == 2).get(1).getJSONObject("body").getJSONObject("event");
        assertEquals("session_tracking_switch", change.getString("name"));
        assertEquals(Activity.class.getName(), change.getString("dimension2"));
        assertEquals(OtherActivity.class.getName(), change.getString("dimension3"));

        second.pause();
        // With nothing resumed after the second pause, the session ends: an end event and a
        // duration event follow, for four in all.
        final List<JSONObject> ended = awaitEvents(userId, events -> events.size() == 4);
        assertEquals(Set.of("session_tracking_start", "session_tracking_switch", "session_tracking_end", "session_tracking_duration"), names(ended));
        for (JSONObject event : ended) {
            assertEquals(sessionId, event.getJSONObject("body").getJSONObject("event").getString("dimension1"));
            if (event.getString("event").equals("session_tracking_duration")) {
                // The duration event gives its value in milliseconds.
                assertEquals("milliseconds", event.getJSONObject("body").getJSONObject("event").getString("unit"));
            }
        }
    }

    @Test
    public void bundleLoaderBroadcastReloadsTheBundleVersion() throws Exception {
        final MarketingSdk sdk = sandbox();
        // The SDK reads the bundle version from these preferences once it receives the broadcast
        // below.
        app.getSharedPreferences("applike-bundleloader", 0).edit().putInt("version", 7).commit();
        app.sendBroadcast(new Intent("info.applike.applikebundleloader.BUNDLE_UPDATED")
                .addCategory("info.applike.applikebundleloader.STATUS"));
        // Runs the queued broadcast on the main looper, so the receiver has reloaded the version
        // before the event is built.
        shadowOf(Looper.getMainLooper()).idle();

        sdk.publishEvent(new UserEvent("progression_level_started").build()).get(10, TimeUnit.SECONDS);
        assertEquals(7, server.events(userId(sdk)).get(0).getJSONObject("body").getInt("bundleVersion"));
    }

    @Test
    public void affiliateLinkIsLongOrTheShortenersAnswer() throws Exception {
        final MarketingSdk sdk = sandbox();
        // Without a shortener, the link is the prefix plus the user's UUID plus a form-encoded
        // channel. For example, "news letter/1" becomes "news+letter%2F1": the space turns into a
        // plus sign and the slash into %2F.
        assertEquals("https://affiliate.staging-service.example/android/info.applike.applikeattribution/"
                + userId(sdk) + "?channel=news+letter%2F1", sdk.getAffiliateLink("news letter/1").get(10, TimeUnit.SECONDS));

        final MarketingSdk shortened = build(new MarketingSdkBuilder(app, "sandbox-" + TOKEN)
                .setUrlShortener(url -> CompletableFuture.completedFuture("https://short.example/" + url.length())));
        // With a null channel the link still goes through the shortener, whose answer is returned
        // in place of the long link.
        assertTrue(shortened.getAffiliateLink(null).get(10, TimeUnit.SECONDS).startsWith("https://short.example/"));
    }

    @Test
    public void onDestroyEndsTheSessionAndStopsBackgroundWork() throws Exception {
        final MarketingSdk sdk = sandbox();
        final String userId = userId(sdk);
        Robolectric.buildActivity(Activity.class).setup();
        awaitEvents(userId, events -> events.size() == 1);

        // Removed from built so that the @After step does not destroy it a second time.
        built.remove(sdk);
        sdk.onDestroy();
        // Destroying the SDK closes the open session with its end and duration events, without a
        // pause.
        assertEquals(Set.of("session_tracking_start", "session_tracking_end", "session_tracking_duration"),
                names(awaitEvents(userId, events -> events.size() == 3)));
        // onDestroy also unregisters the bundle loader receiver.
        assertTrue(shadowOf(app).getRegisteredReceivers().isEmpty());
        try {
            // The SDK's executor is shut down, so publishEvent throws at once and does not return
            // a failed future.
            sdk.publishEvent(new UserEvent("progression_level_started").build());
            fail();
        } catch (RejectedExecutionException expected) {
        }
    }
}
