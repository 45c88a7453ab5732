/*
 * Serializes the user part of a user event: the Android and advertiser ids, optional country and
 * locale codes, and the user UUID in its string form.
 */
package info.applike.applikeattribution;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

class DTOUserEventUser implements JSONEncodable {

    @NonNull
    private final String androidId;
    @NonNull
    private final String advertiserId;
    @Nullable
    private final String countryIso;
    @Nullable
    private final String localeCode;
    @NonNull
    private final UUID userId;

    DTOUserEventUser(
        @NonNull final String androidId,
        @NonNull final String advertiserId,
        @Nullable final String countryIso,
        @Nullable final String localeCode,
        @NonNull final UUID userId
    ) {
        this.androidId = androidId;
        this.advertiserId = advertiserId;
        this.countryIso = countryIso;
        this.localeCode = localeCode;
        this.userId = userId;
    }

    @Override
    @NonNull
    public JSONObject toJSON() throws JSONException {
        final JSONObject output = new JSONObject();
        output.put("androidId", this.androidId);
        output.put("advertiserId", this.advertiserId);
        // Both optional codes are written as JSONObject.NULL when absent, so their keys are always
        // present, holding JSON null. A Java null handed to put would drop the key.
        output.put("countryIso", this.countryIso == null ? JSONObject.NULL : this.countryIso);
        output.put("localeCode", this.localeCode == null ? JSONObject.NULL : this.localeCode);
        // UUID.toString yields the canonical hyphenated 36-character form.
        output.put("userId", this.userId.toString());
        return output;
    }

}
