/*
 * Serializes referrer data as a raw value string and three timestamps: the click, the start of the
 * install and the client's own time.
 */
package info.applike.applikeattribution;

import androidx.annotation.NonNull;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

class DTOAttributionInputReferrer implements JSONEncodable {

    @NonNull
    private final String value;
    @NonNull
    private final Date clickDate;
    @NonNull
    private final Date installBeginDate;
    @NonNull
    private final Date clientDate;

    DTOAttributionInputReferrer(@NonNull final String value, @NonNull final Date clickDate, @NonNull final Date installBeginDate, @NonNull final Date clientDate) {
        this.value = value;
        this.clickDate = clickDate;
        this.installBeginDate = installBeginDate;
        this.clientDate = clientDate;
    }

    @NonNull
    @Override
    public JSONObject toJSON() throws JSONException {
        final JSONObject json = new JSONObject();
        json.put("value", this.value);
        // All three dates go through the same Formatter.formatDate call, so they share one string
        // form in the payload, and a change to that formatter changes every date in this object.
        json.put("clickDate", Formatter.formatDate(this.clickDate));
        json.put("installBeginDate", Formatter.formatDate(this.installBeginDate));
        json.put("clientDate", Formatter.formatDate(this.clientDate));
        return json;
    }

}
