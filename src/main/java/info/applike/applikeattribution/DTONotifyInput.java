/*
 * Assembles the body of a notify request. The app version, user and device parts each serialize
 * themselves through their own toJSON and are nested under matching keys, while the event string
 * sits at the top level. Nothing is built until toJSON runs, so each call produces a new
 * JSONObject, and a JSONException from any part aborts the whole body.
 */
package info.applike.applikeattribution;

import androidx.annotation.NonNull;

import org.json.JSONException;
import org.json.JSONObject;

class DTONotifyInput implements JSONEncodable {

    @NonNull
    private final DTONotifyInputAppVersion appVersion;
    @NonNull
    private final DTONotifyInputUser user;
    @NonNull
    private final DTONotifyInputDevice device;
    @NonNull
    private final String event;

    DTONotifyInput(
        @NonNull final DTONotifyInputAppVersion appVersion,
        @NonNull final DTONotifyInputUser user,
        @NonNull final DTONotifyInputDevice device,
        @NonNull final String event
    ) {
        this.appVersion = appVersion;
        this.user = user;
        this.device = device;
        this.event = event;
    }

    @Override
    @NonNull
    public JSONObject toJSON() throws JSONException {
        final JSONObject output = new JSONObject();
        output.put("appVersion", this.appVersion.toJSON());
        output.put("user", this.user.toJSON());
        output.put("device", this.device.toJSON());
        output.put("event", this.event);
        return output;
    }

}
