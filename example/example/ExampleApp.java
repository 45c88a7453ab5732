/*
 * Runs the library end to end under Robolectric against a local BackendServer. It points the SDK
 * at that server through a system property, attributes a user, publishes an event, sends the
 * default notify events, asks for an affiliate link, and takes one activity through a session
 * before destroying the SDK. Each future is awaited for up to ten seconds, so the steps run in
 * order and a slow server ends the run with a timeout. At the end it prints each event the server
 * recorded for the attributed user.
 */
package example;

import android.app.Activity;
import android.app.Application;
import android.provider.Settings;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;
import java.util.concurrent.TimeUnit;

import info.applike.applikeattribution.AttributionResponse;
import info.applike.applikeattribution.MarketingSdk;
import info.applike.applikeattribution.MarketingSdkBuilder;
import info.applike.applikeattribution.UserEvent;
import stub.BackendServer;

/**
 * An app's part, under Robolectric, against the back-end stand-in:
 * mvn -B test -Dtest=ExampleApp
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleApp {

    @Test
    public void run() throws Exception {
        final BackendServer server = new BackendServer("example-token", 0);
        // Must be set before the SDK is built, so that its requests reach this server and not the
        // default back end.
        System.setProperty("applike.server", server.url());
        final Application app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "example-device");

        // The part after "sandbox-" has to match the token the server was started with; the tests
        // show that another token is answered with a 401.
        final MarketingSdk sdk = new MarketingSdkBuilder(app, "sandbox-example-token").build();
        System.out.println("SDK version " + sdk.getSdkVersion().getMajor() + "." + sdk.getSdkVersion().getMinor());

        final AttributionResponse user = sdk.attributeUser().get(10, TimeUnit.SECONDS);
        System.out.println("attributed user " + user.getUuid() + ": " + user.getType() + ", campaign " + user.getCampaignId()
                + ", channel " + user.getChannel().getName() + ", installs " + user.getAppInstallCount());

        System.out.println("published event, answer " + sdk.publishEvent(
                new UserEvent(UserEvent.PROGRESSION_LEVEL_FINISHED, "level-1").setSeconds(42).build()).get(10, TimeUnit.SECONDS));

        // Nothing waits on this call; its events only show up later in what the server recorded.
        sdk.sendNotifyDefault();
        System.out.println("affiliate link " + sdk.getAffiliateLink("newsletter").get(10, TimeUnit.SECONDS));

        // setup() takes the activity up to resumed, which starts a session.
        final ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).setup();
        // Lets the session run for about a second before the pause.
        Thread.sleep(1000);
        activity.pause();
        // The session ends when no other activity resumes within three seconds.
        Thread.sleep(5000);
        // Ends the open session and stops the SDK's background work, so the session events are on
        // the server before it is queried.
        sdk.onDestroy();

        System.out.println("the stand-in recorded for " + user.getUuid() + ":");
        final List<JSONObject> events = server.events(user.getUuid().toString());
        for (JSONObject event : events) {
            System.out.println("  " + event.getString("route") + " " + event.getString("event"));
        }
        server.stop();
    }
}
