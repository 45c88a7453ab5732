/*
 * Serializes a major and minor version pair as a JSON object with integer keys major and minor.
 * DTOUserEvent uses this one type for both its app and SDK versions.
 */
package info.applike.applikeattribution;

import androidx.annotation.NonNull;

import org.json.JSONException;
import org.json.JSONObject;

class DTOUserEventVersion implements JSONEncodable {

    private final int major;
    private final int minor;

    DTOUserEventVersion(final int major, final int minor) {
        this.major = major;
        this.minor = minor;
    }

    @Override
    @NonNull
    public JSONObject toJSON() throws JSONException {
        final JSONObject output = new JSONObject();
        output.put("major", this.major);
        output.put("minor", this.minor);
        return output;
    }

}
