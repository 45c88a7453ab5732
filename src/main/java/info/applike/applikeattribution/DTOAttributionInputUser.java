/*
 * Serializes the user identity part of the request: a required Android id and advertiser id, and
 * an optional country code.
 */
package info.applike.applikeattribution;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

class DTOAttributionInputUser implements JSONEncodable {

    @NonNull
    private final String androidId;
    @NonNull
    private final String advertiserId;
    @Nullable
    private final String countryIso;

    DTOAttributionInputUser(@NonNull final String androidId, @NonNull final String advertiserId, @Nullable final String countryIso) {
        this.androidId = androidId;
        this.advertiserId = advertiserId;
        this.countryIso = countryIso;
    }

    @NonNull
    @Override
    public JSONObject toJSON() throws JSONException {
        final JSONObject json = new JSONObject();
        json.put("androidId", this.androidId);
        json.put("advertiserId", this.advertiserId);
        // A null country is written as JSONObject.NULL so the key stays in the payload; passing
        // plain null to put would remove the key.
        json.put("countryIso", this.countryIso != null ? this.countryIso : JSONObject.NULL);
        return json;
    }

}
