package info.applike.applikeattribution;

import androidx.annotation.NonNull;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The campaign the user was attributed to, with the attribution date in the backend format.
 */
class DTONotifyInputUserCampaign implements JSONEncodable {

    private final int id;
    @NonNull
    private final Date attributedAt;

    DTONotifyInputUserCampaign(final int id, @NonNull final Date attributedAt) {
        this.id = id;
        this.attributedAt = attributedAt;
    }

    @Override
    @NonNull
    public JSONObject toJSON() throws JSONException {
        final JSONObject output = new JSONObject();
        output.put("id", this.id);
        output.put("attributedAt", Formatter.formatDate(this.attributedAt));
        return output;
    }

}
