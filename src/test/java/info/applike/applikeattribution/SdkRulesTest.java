/*
 * Covers the rules and error paths underneath attribution, notify and the affiliate link. For each
 * case, a test either swaps the BackendServer for a scripted HttpServer through serve, or writes
 * an attribution into Store beforehand. Failures are read from the ExecutionException cause.
 * Retries are counted through the request bodies the scripted server received.
 */
package info.applike.applikeattribution;

import android.os.Bundle;

import com.android.installreferrer.api.ReferrerDetails;

import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import stub.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * The rules, branches and error paths that attribution, notify and the affiliate link rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class SdkRulesTest extends BackendTestBase {

    private static final String LINK = "https://affiliate.staging-service.example/android/info.applike.applikeattribution/";

    /**
     * Stores a fixed cpi attribution, so that SDKs built afterwards answer from Store and do not
     * post an attribution.
     */
    private AttributionResponse storeAttribution() {
        final AttributionResponse response = new AttributionResponseImpl(UUID.randomUUID(), 5, "cpi",
                new AttributionResponseImpl.IdStringImpl(1, "social"), new AttributionResponseImpl.IdStringImpl(2, "ads"),
                null, null, null, null, new Date(0), 1);
        Store.setAttributionFinished(app, response);
        return response;
    }

    /**
     * Returns the rejection message. The wait is twenty seconds because failed attributions are
     * retried.
     */
    private static String attributionFailure(MarketingSdk sdk) throws Exception {
        try {
            sdk.attributeUser().get(20, TimeUnit.SECONDS);
            throw new AssertionError("attribution did not fail");
        } catch (ExecutionException e) {
            return e.getCause().getMessage();
        }
    }

    @Test
    public void failureCodesRejectTheAttribution() throws Exception {
        // Only the part after "sandbox-" differs from the server's token, and that alone produces
        // a 401.
        assertEquals("Attribution post request failed: 401", attributionFailure(build(new MarketingSdkBuilder(app, "sandbox-wrong"))));

        final BackendServer closed = new BackendServer(TOKEN, 0);
        closed.stop();
        System.setProperty("applike.server", closed.url());
        assertEquals("Attribution post request failed: 0", attributionFailure(sandbox()));

        serve(body -> "200 not json");
        assertEquals("Attribution post request failed: -2", attributionFailure(sandbox()));

        // The header promises 100 bytes but only one is sent, so reading the body fails; the test
        // shows this gives code 0.
        serve(exchange -> {
            exchange.getRequestBody().readAllBytes();
            exchange.sendResponseHeaders(200, 100);
            exchange.getResponseBody().write('{');
            exchange.getResponseBody().flush();
            exchange.close();
        });
        assertEquals("Attribution post request failed: 0", attributionFailure(sandbox()));
    }

    @Test
    public void unreadableAnswerRejectsAfterThreeRetries() throws Exception {
        // The reply is valid JSON but has no attribution, so parsing throws a JSONException
        // instead of producing a network code.
        serve(body -> "200 {\"user\":{}}");
        try {
            sandbox().attributeUser().get(20, TimeUnit.SECONDS);
            fail();
        } catch (ExecutionException e) {
            assertTrue(e.getCause() instanceof JSONException);
        }
        // Four bodies were received: the first post and three retries before the final rejection.
        assertEquals(4, received.size());
    }

    @Test
    public void storedResponseOfAnotherDataVersionIsIgnored() throws Exception {
        final AttributionResponse stored = storeAttribution();
        // Writing a different version into the attribution preferences makes the SDK disregard the
        // stored response and attribute the user again.
        app.getSharedPreferences("applike-attribution", 0).edit().putInt("version", 1).commit();
        assertNotEquals(stored.getUuid(), sandbox().attributeUser().get(10, TimeUnit.SECONDS).getUuid());
        assertEquals(1, server.attributions());
    }

    @Test
    public void installReferrerDecidesTheAttributionAndIsStored() throws Exception {
        final Bundle bundle = new Bundle();
        bundle.putString("install_referrer", "type=cpi&campaignId=12&channelId=3&channel=social&networkId=4&network=ads"
                + "&subId=s%201&adSetId=a1&recruiterAdvertiserId=adv&recruiterClientId=cli");
        bundle.putLong("referrer_click_timestamp_seconds", 100);
        bundle.putLong("install_begin_timestamp_seconds", 200);
        // Runs AttributionTask directly, with fixed futures for the advertiser id and the
        // referrer. The test then reads the result from Store to check what execute stored.
        final TaskFuture<AttributionResponse> future = new TaskFuture<>(new AttributionTask(app, new ValueFuture<>("ad-id"),
                new ValueFuture<>(new ReferrerDetails(bundle)), Environment.SANDBOX, TOKEN, new LoggerImpl()));
        // TaskFuture is run on its own thread, because execute blocks on the futures and the
        // request.
        new Thread(future).start();
        future.get(10, TimeUnit.SECONDS);

        final AttributionResponse stored = Store.getStoredResponse(app);
        assertEquals("cpi", stored.getType());
        assertEquals(12, stored.getCampaignId());
        assertEquals(3, stored.getChannel().getId());
        assertEquals("social", stored.getChannel().getName());
        assertEquals(4, stored.getNetwork().getId());
        assertEquals("ads", stored.getNetwork().getName());
        // The value "s%201" in the referrer comes back decoded as "s 1". subAppId, which the
        // referrer does not carry, comes back as null.
        assertEquals("s 1", stored.getSubId());
        assertNull(stored.getSubAppId());
        assertEquals("a1", stored.getAdSetId());
        assertEquals("adv", stored.getRecruiter().getAdvertiserId());
        assertEquals("cli", stored.getRecruiter().getClientId());
    }

    @Test
    public void failingNotifyEventIsReportedAloneAndSentAgain() throws Exception {
        storeAttribution();
        final AtomicBoolean failed = new AtomicBoolean();
        // Only the first request carrying the event "bad" is answered with 500; every later
        // request succeeds.
        serve(body -> body.contains("\"event\":\"bad\"") && failed.compareAndSet(false, true) ? "500 {}" : "200 {}");
        final MarketingSdk sdk = sandbox();
        final BlockingQueue<String> results = new LinkedBlockingQueue<>();

        sdk.sendNotify(recording(results), "bad", "good");
        // A failure is reported for the failing event alone; the other event in the same call is
        // still notified.
        assertEquals(Set.of("failed bad", "notified good"), next(results, 2));
        sdk.sendNotify(recording(results), "bad", "good");
        // A failed event is not marked as sent, so the next call posts it again, while good is
        // reported as already sent.
        assertEquals(Set.of("notified bad", "already good"), next(results, 2));
    }

    @Test
    public void failingEmptyOrSlowShortenerFallsBackToTheLongLink() throws Exception {
        final String link = LINK + storeAttribution().getUuid();
        assertEquals(link, build(new MarketingSdkBuilder(app, "sandbox-" + TOKEN).setUrlShortener(url -> {
            throw new IllegalStateException("shortener down");
        })).getAffiliateLink(null).get(10, TimeUnit.SECONDS));
        assertEquals(link, build(new MarketingSdkBuilder(app, "sandbox-" + TOKEN).setUrlShortener(
                url -> CompletableFuture.completedFuture(""))).getAffiliateLink(null).get(10, TimeUnit.SECONDS));
        // This shortener never completes, yet the long link arrives within ten seconds, so the SDK
        // gives up on the shortener before then.
        assertEquals(link, build(new MarketingSdkBuilder(app, "sandbox-" + TOKEN).setUrlShortener(
                url -> new CompletableFuture<>())).getAffiliateLink(null).get(10, TimeUnit.SECONDS));
    }
}
