/*
 * Writes an OS version string and an integer level as a JSON object keyed version and level. This
 * is the same shape DTONotifyInputDeviceOS produces for notify requests.
 */
package info.applike.applikeattribution;

import androidx.annotation.NonNull;

import org.json.JSONException;
import org.json.JSONObject;

class DTOUserEventDeviceOS implements JSONEncodable {

    @NonNull
    private final String version;
    private final int level;

    DTOUserEventDeviceOS(@NonNull final String version, final int level) {
        this.version = version;
        this.level = level;
    }

    @Override
    @NonNull
    public JSONObject toJSON() throws JSONException {
        final JSONObject output = new JSONObject();
        output.put("version", this.version);
        output.put("level", this.level);
        return output;
    }

}
