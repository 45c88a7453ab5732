/*
 * Serializes a two-part app version as an object with integer fields; for example, major 3 and
 * minor 1 give {"major":3,"minor":1}. No range is enforced, so negative values are written as
 * given.
 */
package info.applike.applikeattribution;

import androidx.annotation.NonNull;

import org.json.JSONException;
import org.json.JSONObject;

class DTOAttributionInputAppVersion implements JSONEncodable {

    private final int major;
    private final int minor;

    DTOAttributionInputAppVersion(final int major, final int minor) {
        this.major = major;
        this.minor = minor;
    }

    @NonNull
    @Override
    public JSONObject toJSON() throws JSONException {
        final JSONObject json = new JSONObject();
        json.put("major", this.major);
        json.put("minor", this.minor);
        return json;
    }

}
