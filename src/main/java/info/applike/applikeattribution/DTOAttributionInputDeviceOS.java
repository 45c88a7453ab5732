/*
 * Serializes an operating system description as a version string plus an integer level; for
 * example, version "1.2" with level 5 gives {"version":"1.2","level":5}. The version string is
 * written as given, without parsing.
 */
package info.applike.applikeattribution;

import androidx.annotation.NonNull;

import org.json.JSONException;
import org.json.JSONObject;

class DTOAttributionInputDeviceOS implements JSONEncodable {

    @NonNull
    private final String version;
    private final int level;

    DTOAttributionInputDeviceOS(@NonNull final String version, final int level) {
        this.version = version;
        this.level = level;
    }

    @NonNull
    @Override
    public JSONObject toJSON() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("version", this.version);
        json.put("level", this.level);
        return json;
    }

}
