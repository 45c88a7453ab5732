/*
 * Parses one attribution record from a JSON object into a value whose fields are all final.
 * Required fields use the strict getters, so a missing or wrongly typed key makes the constructor
 * throw JSONException. The three optional strings come back as null. The nested channel and
 * network objects are each parsed into DTOAttributionOutputAttributionNamed, and attributedAt goes
 * through Formatter.parseDate, which can throw ParseException.
 */
package info.applike.applikeattribution;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.text.ParseException;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

class DTOAttributionOutputAttribution {

    private final int id;
    @NonNull
    private final String type;
    @NonNull
    private final DTOAttributionOutputAttributionNamed channel;
    @NonNull
    private final DTOAttributionOutputAttributionNamed network;
    @Nullable
    private final String subId;
    @Nullable
    private final String subAppId;
    @Nullable
    private final String adSetId;
    @NonNull
    private final Date attributedAt;

    DTOAttributionOutputAttribution(@NonNull final JSONObject output) throws JSONException, ParseException {
        this.id = output.getInt("id");
        this.type = output.getString("type");
        this.channel = new DTOAttributionOutputAttributionNamed(output.getJSONObject("channel"));
        this.network = new DTOAttributionOutputAttributionNamed(output.getJSONObject("network"));
        // A missing key and an explicit JSON null both become Java null. For example, {"subId":
        // null} yields null, because JSONObject.NULL never reaches getString.
        this.subId = DTOAttributionOutputAttribution.getNullableString("subId", output);
        this.subAppId = DTOAttributionOutputAttribution.getNullableString("subAppId", output);
        this.adSetId = DTOAttributionOutputAttribution.getNullableString("adSetId", output);
        // If the date text does not match what Formatter.parseDate accepts, the ParseException
        // aborts construction and no partial object is returned.
        this.attributedAt = Formatter.parseDate(output.getString("attributedAt"));
    }

    @Nullable
    private static String getNullableString(@NonNull final String name, @NonNull final JSONObject output) throws JSONException {
        // The has check runs first because get throws JSONException on a missing key, and these
        // keys may be absent.
        if (output.has(name) && output.get(name) != JSONObject.NULL) {
            return output.getString(name);
        }
        return null;
    }

    int getId() {
        return this.id;
    }

    @NonNull
    String getType() {
        return this.type;
    }

    @NonNull
    DTOAttributionOutputAttributionNamed getChannel() {
        return this.channel;
    }

    @NonNull
    DTOAttributionOutputAttributionNamed getNetwork() {
        return this.network;
    }

    @Nullable
    String getSubId() {
        return this.subId;
    }

    @Nullable
    String getSubAppId() {
        return this.subAppId;
    }

    @Nullable
    String getAdSetId() {
        return this.adSetId;
    }

    @NonNull
    Date getAttributedAt() {
        return this.attributedAt;
    }

}
