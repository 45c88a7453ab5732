/*
 * Holds one named event with three string dimensions, a numeric value and an optional unit, and
 * serializes it to JSON. The happenedAt time is captured once in the constructor, so it marks when
 * the event object was created rather than when it is sent. It is formatted with
 * Formatter.formatDate on each toJSON call.
 */
package info.applike.applikeattribution;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

class DTOUserEventEvent implements JSONEncodable {

    @NonNull
    private final String name;
    @NonNull
    private final String dimension1;
    @NonNull
    private final String dimension2;
    @NonNull
    private final String dimension3;
    private final double value;
    @Nullable
    private final Unit unit;
    @NonNull
    private final Date happenedAt;

    DTOUserEventEvent(
        @NonNull final String name,
        @NonNull final String dimension1,
        @NonNull final String dimension2,
        @NonNull final String dimension3,
        final double value,
        @Nullable final Unit unit
    ) {
        this.name = name;
        this.dimension1 = dimension1;
        this.dimension2 = dimension2;
        this.dimension3 = dimension3;
        this.value = value;
        this.unit = unit;
        // Fixing the time here keeps happenedAt stable across retries or repeated serialization of
        // the same event.
        this.happenedAt = new Date();
    }

    @Override
    @NonNull
    public JSONObject toJSON() throws JSONException {
        final JSONObject output = new JSONObject();
        output.put("name", this.name);
        output.put("dimension1", this.dimension1);
        output.put("dimension2", this.dimension2);
        output.put("dimension3", this.dimension3);
        // The value is a double, and org.json rejects NaN and infinite numbers. Such a value makes
        // put throw JSONException, so no JSON is produced for the event.
        output.put("value", this.value);
        // With no unit, the value is labelled with Unit.DEFAULT_UNIT, "event".
        if (this.unit == null) {
            output.put("unit", Unit.DEFAULT_UNIT);
        } else {
            output.put("unit", this.unit.toString());
        }
        output.put("happenedAt", Formatter.formatDate(this.happenedAt));
        return output;
    }

}
