/*
 * Checks the value rules the SDK enforces without a network: user event names and values, equality
 * and text of published events, first-settlement-wins in TaskFuture, the stored install version,
 * parsing of the attribution answer, and the version and date formats used on the wire. Each test
 * builds its objects directly; only installAppVersionIsKeptFromTheFirstCall touches persistent
 * state, through Store and the Robolectric application context.
 */
package info.applike.applikeattribution;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.text.ParseException;
import java.util.Date;
import java.util.UUID;
import java.util.concurrent.ExecutionException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

/**
 * The rules of events, promises, the store, the parsed answer, versions and dates.
 */
@RunWith(RobolectricTestRunner.class)
public class ValueRulesTest {

    @Test
    public void emptyNameThrowsAndOffPatternNameIsOnlyLogged() {
        // An empty name is rejected by both the one-argument constructor and the one that takes a
        // value and unit.
        try {
            new UserEvent("");
            fail();
        } catch (IllegalArgumentException expected) {
        }
        try {
            new UserEvent("", 1, Unit.COUNT);
            fail();
        } catch (IllegalArgumentException expected) {
        }
        // "Level2" still builds, with the default value 1.0 in unit "event", and the only sign of
        // the off-pattern name is exactly one log line under LoggerImpl.TAG.
        assertEquals("[PublishableUserEvent Level2, value = 1.0 event]", new UserEvent("Level2").build().toString());
        assertEquals(1, ShadowLog.getLogsForTag(LoggerImpl.TAG).size());
    }

    @Test
    public void valueSettersSetTheirUnits() {
        // Each setter must produce an event equal to one made by the three-argument constructor
        // with the matching Unit.
        assertEquals(new UserEvent("a_b_c", 2, Unit.COUNT).build(), new UserEvent("a_b_c").setCount(2).build());
        assertEquals(new UserEvent("a_b_c", 2, Unit.COUNT_AVERAGE).build(), new UserEvent("a_b_c").setAverageCount(2).build());
        assertEquals(new UserEvent("a_b_c", 2, Unit.SECONDS).build(), new UserEvent("a_b_c").setSeconds(2).build());
        assertEquals(new UserEvent("a_b_c", 2, Unit.MILLISECONDS).build(), new UserEvent("a_b_c").setMilliseconds(2).build());
    }

    @Test
    public void publishableEventEqualityAndText() {
        // The empty second dimension is left out of the text while the others keep their
        // positions, so the output shows dimension1 and dimension3.
        final PublishableUserEvent event = new UserEvent("a_b_c", "one", "", "three").build();
        assertEquals("[PublishableUserEvent a_b_c, dimension1 = one, dimension3 = three, value = 1.0 event]", event.toString());
        assertEquals("[PublishableUserEvent a_b_c, value = 2.5 seconds]", new UserEvent("a_b_c").setSeconds(2.5).build().toString());
        assertEquals(event, new UserEvent("a_b_c", "one", "", "three").build());
        assertEquals(event.hashCode(), new UserEvent("a_b_c", "one", "", "three").build().hashCode());
        // setCount(1) keeps the number 1.0 but still gives an unequal event, so equality looks at
        // more than the numeric value.
        assertNotEquals(event, new UserEvent("a_b_c", "one", "", "three").setCount(1).build());
        // Filling a dimension that was empty also breaks equality.
        assertNotEquals(event, new UserEvent("a_b_c", "one", "two", "three").build());
    }

    @Test
    public void onlyTheFirstSettlementCountsAndRejectionIsTheCause() throws Exception {
        // The lambda runs only when run() is called; the first resolve settles the future and the
        // later reject and resolve are ignored.
        final TaskFuture<String> resolved = new TaskFuture<>(promise -> {
            promise.resolve("first");
            promise.reject(new Exception("late"));
            promise.resolve("second");
        });
        resolved.run();
        assertEquals("first", resolved.get());

        final Exception error = new Exception("boom");
        // Once the task rejects, a later resolve must not turn the failure into a value.
        final TaskFuture<String> rejected = new TaskFuture<>(promise -> {
            promise.reject(error);
            promise.resolve("late");
        });
        rejected.run();
        try {
            rejected.get();
            fail();
        } catch (ExecutionException e) {
            // get wraps the rejection in ExecutionException whose cause is the very exception
            // passed to reject.
            assertSame(error, e.getCause());
        }
    }

    @Test
    public void installAppVersionIsKeptFromTheFirstCall() {
        final android.content.Context context = RuntimeEnvironment.getApplication();
        // The first call stores 3 as the install version and returns it.
        assertEquals(3, Store.getAppVersionAtInstall(context, 3));
        // Finishing attribution must not reset the stored value: the next call passes 4 but still
        // gets 3.
        Store.setAttributionFinished(context, new AttributionResponseImpl(UUID.randomUUID(), 0, "organic",
                new AttributionResponseImpl.IdStringImpl(0, "organic"), new AttributionResponseImpl.IdStringImpl(0, "organic"),
                null, null, null, null, new Date(), 1));
        assertEquals(3, Store.getAppVersionAtInstall(context, 4));
    }

    /**
     * Each call builds a fresh, minimal answer with a new user id, a null subId and a null
     * recruiter, so each failure case can edit its own copy.
     */
    private static JSONObject answer() throws JSONException {
        return new JSONObject("{\"user\":{\"id\":\"" + UUID.randomUUID() + "\",\"appInstallCount\":1},"
                + "\"attribution\":{\"id\":1,\"type\":\"cpi\",\"channel\":{\"id\":2,\"name\":\"c\"},\"network\":{\"id\":3,\"name\":\"n\"},"
                + "\"subId\":null,\"attributedAt\":\"2020-01-02T03:04:05Z\"},\"recruiter\":null}");
    }

    @Test
    public void attributionAnswerParsing() throws Exception {
        final DTOAttributionOutput output = new DTOAttributionOutput(answer());
        assertNull(output.getAttribution().getSubId());
        assertNull(output.getRecruiter());
        // attributedAt is parsed with the same Formatter, so both sides give equal Dates.
        assertEquals(Formatter.parseDate("2020-01-02T03:04:05Z"), output.getAttribution().getAttributedAt());

        final JSONObject missing = answer();
        // A required field such as attribution.type is read strictly: without it, construction
        // throws JSONException.
        missing.getJSONObject("attribution").remove("type");
        try {
            new DTOAttributionOutput(missing);
            fail();
        } catch (JSONException expected) {
        }
        final JSONObject malformed = answer();
        // A date without the T separator and Z suffix makes Formatter throw ParseException, which
        // the constructor passes on.
        malformed.getJSONObject("attribution").put("attributedAt", "2020-01-02 03:04:05");
        try {
            new DTOAttributionOutput(malformed);
            fail();
        } catch (ParseException expected) {
        }
    }

    @Test
    public void versionsAndDatesOnTheWire() throws Exception {
        assertEquals(1, new VersionImpl(4294967301L).getMajor());
        assertEquals(5, new VersionImpl(4294967301L).getMinor());
        // The two-argument constructor keeps its values as given, including a minor of -1.
        assertEquals(2, new VersionImpl(2, -1).getMajor());
        assertEquals(-1, new VersionImpl(2, -1).getMinor());
        // Dates are written in UTC with a literal Z, so epoch 0 becomes 1970-01-01T00:00:00Z and
        // one second later parses to 1000 ms.
        assertEquals("1970-01-01T00:00:00Z", Formatter.formatDate(new Date(0)));
        assertEquals(1000, Formatter.parseDate("1970-01-01T00:00:01Z").getTime());
    }
}
