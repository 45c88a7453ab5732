/*
 * Holds the id and name of a nested JSON object, such as an attribution's channel or network. Both
 * keys are required, so a missing or mistyped one makes the constructor throw JSONException.
 */
package info.applike.applikeattribution;

import androidx.annotation.NonNull;

import org.json.JSONException;
import org.json.JSONObject;

class DTOAttributionOutputAttributionNamed {

    private final int id;
    @NonNull
    private final String name;

    DTOAttributionOutputAttributionNamed(@NonNull final JSONObject output) throws JSONException {
        this.id = output.getInt("id");
        this.name = output.getString("name");
    }

    int getId() {
        return this.id;
    }

    @NonNull
    String getName() {
        return this.name;
    }

}
