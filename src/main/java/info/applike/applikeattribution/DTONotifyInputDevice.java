/*
 * Holds the device fields of the notify request and writes them as a JSON object. It differs from
 * the attribution device section only by the added display object. The type, OS and display are
 * each written through their own toJSON.
 */
package info.applike.applikeattribution;

import androidx.annotation.NonNull;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Device section of the notify body: names, the device type, the OS and the display.
 */
class DTONotifyInputDevice implements JSONEncodable {

    @NonNull
    private final String name;
    @NonNull
    private final String model;
    @NonNull
    private final String product;
    @NonNull
    private final DeviceType type;
    @NonNull
    private final DTONotifyInputDeviceOS os;
    @NonNull
    private final DTONotifyInputDeviceDisplay display;

    DTONotifyInputDevice(
        @NonNull final String name,
        @NonNull final String model,
        @NonNull final String product,
        @NonNull final DeviceType type,
        @NonNull final DTONotifyInputDeviceOS os,
        @NonNull final DTONotifyInputDeviceDisplay display
    ) {
        this.name = name;
        this.model = model;
        this.product = product;
        this.type = type;
        this.os = os;
        this.display = display;
    }

    /**
     * Adds the key "display" next to the fields the attribution device section has. A failure in
     * any nested toJSON is passed on to the caller unchanged.
     */
    @Override
    @NonNull
    public JSONObject toJSON() throws JSONException {
        final JSONObject output = new JSONObject();
        output.put("name", this.name);
        output.put("model", this.model);
        output.put("product", this.product);
        output.put("type", this.type.toJSON());
        output.put("os", this.os.toJSON());
        output.put("display", this.display.toJSON());
        return output;
    }

}
