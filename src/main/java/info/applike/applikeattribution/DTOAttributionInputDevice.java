/*
 * Holds the device fields of the attribution request and writes them as a JSON object. The device
 * type and OS section are written through their own toJSON, so they appear as nested values.
 */
package info.applike.applikeattribution;

import androidx.annotation.NonNull;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Device section of the attribution body: names, the device type and the OS.
 */
class DTOAttributionInputDevice implements JSONEncodable {

    @NonNull
    private final String name;
    @NonNull
    private final String model;
    @NonNull
    private final String product;
    @NonNull
    private final DeviceType type;
    @NonNull
    private final DTOAttributionInputDeviceOS os;

    DTOAttributionInputDevice(@NonNull final String name, @NonNull final String model, @NonNull final String product, @NonNull final DeviceType type, @NonNull final DTOAttributionInputDeviceOS os) {
        this.name = name;
        this.model = model;
        this.product = product;
        this.type = type;
        this.os = os;
    }

    /**
     * Keys are written in a fixed set: name, model, product, type and os. A JSONException from a
     * nested toJSON reaches the caller, and AttributionTask turns it into a rejection.
     */
    @NonNull
    @Override
    public JSONObject toJSON() throws JSONException {
        final JSONObject json = new JSONObject();
        json.put("name", this.name);
        json.put("model", this.model);
        json.put("product", this.product);
        json.put("type", this.type.toJSON());
        json.put("os", this.os.toJSON());
        return json;
    }

}
