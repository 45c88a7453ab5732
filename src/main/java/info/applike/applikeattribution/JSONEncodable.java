package info.applike.applikeattribution;

import androidx.annotation.NonNull;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Contract for something that can be serialized to JSON
 */
@FunctionalInterface
interface JSONEncodable {
    /**
     * Encode the data in JSON to send it to the APP LIKE servers.
     */
    @NonNull
    JSONObject toJSON() throws JSONException;
}
