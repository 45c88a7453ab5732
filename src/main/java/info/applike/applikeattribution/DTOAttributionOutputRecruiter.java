/*
 * Reads the two required string fields, advertiserId and clientId, from a JSON object into a fixed
 * value. If either key is absent or not readable as a string, the constructor throws
 * JSONException.
 */
package info.applike.applikeattribution;

import androidx.annotation.NonNull;

import org.json.JSONException;
import org.json.JSONObject;

class DTOAttributionOutputRecruiter {

    @NonNull
    private final String advertiserId;
    @NonNull
    private final String clientId;

    DTOAttributionOutputRecruiter(@NonNull final JSONObject output) throws JSONException {
        this.advertiserId = output.getString("advertiserId");
        this.clientId = output.getString("clientId");
    }

    @NonNull
    String getAdvertiserId() {
        return this.advertiserId;
    }

    @NonNull
    String getClientId() {
        return this.clientId;
    }

}
