/*
 * Request body for attribution: combines the app version, user, device and optional referrer parts
 * into one JSON object, with each part serialized by its own toJSON.
 */
package info.applike.applikeattribution;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

class DTOAttributionInput implements JSONEncodable {

    @NonNull
    private final DTOAttributionInputAppVersion appVersion;
    @NonNull
    private final DTOAttributionInputUser user;
    @NonNull
    private final DTOAttributionInputDevice device;
    @Nullable
    private final DTOAttributionInputReferrer referrer;

    DTOAttributionInput(final @NonNull DTOAttributionInputAppVersion appVersion, final @NonNull DTOAttributionInputUser user, final @NonNull DTOAttributionInputDevice device, final @Nullable DTOAttributionInputReferrer referrer) {
        this.appVersion = appVersion;
        this.user = user;
        this.device = device;
        this.referrer = referrer;
    }

    @NonNull
    @Override
    public JSONObject toJSON() throws JSONException {
        final JSONObject json = new JSONObject();
        json.put("appVersion", this.appVersion.toJSON());
        json.put("user", this.user.toJSON());
        json.put("device", this.device.toJSON());
        // A missing referrer is written as JSONObject.NULL rather than Java null, because org.json
        // drops a key put with null. The payload therefore always contains a referrer key, for
        // example {"referrer": null}.
        json.put("referrer", this.referrer != null ? this.referrer.toJSON() : JSONObject.NULL);
        return json;
    }
}
