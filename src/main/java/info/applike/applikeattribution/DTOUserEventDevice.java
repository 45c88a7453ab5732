/*
 * Serializes the device part of a user event: the connection type via its toString, the nested OS
 * object, and a timestamp.
 */
package info.applike.applikeattribution;

import androidx.annotation.NonNull;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

class DTOUserEventDevice implements JSONEncodable {

    @NonNull
    private final ConnectionType connectionType;
    @NonNull
    private final DTOUserEventDeviceOS os;

    DTOUserEventDevice(
        @NonNull final ConnectionType connectionType,
        @NonNull final DTOUserEventDeviceOS os
    ) {
        this.connectionType = connectionType;
        this.os = os;
    }

    @Override
    @NonNull
    public JSONObject toJSON() throws JSONException {
        final JSONObject output = new JSONObject();
        // The date is taken when toJSON runs, not when the object was built. It therefore records
        // serialization time and can change between calls on the same object.
        output.put("date", Formatter.formatDate(new Date()));
        output.put("connectionType", this.connectionType.toString());
        output.put("os", this.os.toJSON());
        return output;
    }

}
