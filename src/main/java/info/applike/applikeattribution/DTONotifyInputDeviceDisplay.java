/*
 * Holds the two display dimensions and writes them as a flat JSON object.
 */
package info.applike.applikeattribution;

import androidx.annotation.NonNull;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Display size in pixels for the notify body, written as "width" and "height".
 */
class DTONotifyInputDeviceDisplay implements JSONEncodable {

    private final int width;
    private final int height;

    DTONotifyInputDeviceDisplay(final int width, final int height) {
        this.width = width;
        this.height = height;
    }

    @Override
    @NonNull
    public JSONObject toJSON() throws JSONException {
        final JSONObject output = new JSONObject();
        // The values are written exactly as given, with no check that they are zero or positive.
        output.put("width", this.width);
        output.put("height", this.height);
        return output;
    }

}
