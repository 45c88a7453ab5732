/*
 * Lists the two device form factors and maps each to a lowercase JSON string. A constant added
 * without a matching case would reach the final throw and raise JSONException.
 */
package info.applike.applikeattribution;

import org.json.JSONException;

enum DeviceType {

    PHONE,
    TABLET;

    public String toJSON() throws JSONException {
        switch (this) {
            case PHONE:
                return "phone";
            case TABLET:
                return "tablet";
        }
        throw new JSONException("unhandled enum case " + this);
    }

}
