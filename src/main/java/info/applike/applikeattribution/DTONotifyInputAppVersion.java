/*
 * Serializes a major and minor app version pair as a JSON object with integer keys. For example,
 * major 2 and minor 5 give {"major":2,"minor":5}.
 */
package info.applike.applikeattribution;

import androidx.annotation.NonNull;

import org.json.JSONException;
import org.json.JSONObject;

class DTONotifyInputAppVersion implements JSONEncodable {

    private final int major;
    private final int minor;

    DTONotifyInputAppVersion(final int major, final int minor) {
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
