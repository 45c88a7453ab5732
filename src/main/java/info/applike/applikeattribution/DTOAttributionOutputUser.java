/*
 * Reads a user's id and appInstallCount from a JSON object. A missing key throws JSONException,
 * and an id that is not valid UUID text makes UUID.fromString throw IllegalArgumentException.
 */
package info.applike.applikeattribution;

import androidx.annotation.NonNull;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

class DTOAttributionOutputUser {

    @NonNull
    private final UUID id;
    private final int appInstallCount;

    DTOAttributionOutputUser(@NonNull final JSONObject output) throws JSONException {
        this.id = UUID.fromString(output.getString("id"));
        this.appInstallCount = output.getInt("appInstallCount");
    }

    @NonNull
    UUID getId() {
        return this.id;
    }

    int getAppInstallCount() {
        return this.appInstallCount;
    }

}
