/*
 * Builds the JSON body for one tracked user event from app and SDK versions, a bundle version, and
 * user, device and event parts, each nested through its own toJSON. The id is a random UUID drawn
 * once in the constructor. Repeated toJSON calls on the same object therefore report the same id,
 * while every new object gets a fresh one.
 */
package info.applike.applikeattribution;

import androidx.annotation.NonNull;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

class DTOUserEvent implements JSONEncodable {

    @NonNull
    private final UUID id;
    @NonNull
    private final DTOUserEventVersion appVersion;
    @NonNull
    private final DTOUserEventVersion sdkVersion;
    private final int bundleVersion;
    @NonNull
    private final DTOUserEventUser user;
    @NonNull
    private final DTOUserEventDevice device;
    @NonNull
    private final DTOUserEventEvent event;

    DTOUserEvent(
        @NonNull final DTOUserEventVersion appVersion,
        @NonNull final DTOUserEventVersion sdkVersion,
        final int bundleVersion,
        @NonNull final DTOUserEventUser user,
        @NonNull final DTOUserEventDevice device,
        @NonNull final DTOUserEventEvent event
    ) {
        // Because the id is generated here rather than passed in, two events built from identical
        // inputs still differ in their id.
        this.id = UUID.randomUUID();
        this.appVersion = appVersion;
        this.sdkVersion = sdkVersion;
        this.bundleVersion = bundleVersion;
        this.user = user;
        this.device = device;
        this.event = event;
    }

    @Override
    @NonNull
    public JSONObject toJSON() throws JSONException {
        final JSONObject output = new JSONObject();
        output.put("id", this.id.toString());
        output.put("appVersion", this.appVersion.toJSON());
        output.put("sdkVersion", this.sdkVersion.toJSON());
        // bundleVersion is written as a bare integer, not as a nested major and minor object like
        // the two versions above.
        output.put("bundleVersion", this.bundleVersion);
        output.put("user", this.user.toJSON());
        output.put("device", this.device.toJSON());
        output.put("event", this.event.toJSON());
        return output;
    }

}
