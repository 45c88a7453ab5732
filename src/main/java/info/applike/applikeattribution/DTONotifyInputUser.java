/*
 * Serializes the user part of a notify request. The output holds the Android and advertiser ids,
 * an optional country code, the user UUID as its string form, and a campaign object nested from
 * DTONotifyInputUserCampaign.toJSON.
 */
package info.applike.applikeattribution;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

class DTONotifyInputUser implements JSONEncodable {

    @NonNull
    private final String androidId;
    @NonNull
    private final String advertiserId;
    @Nullable
    private final String countryIso;
    @NonNull
    private final UUID userId;
    @NonNull
    private final DTONotifyInputUserCampaign campaign;

    DTONotifyInputUser(
        @NonNull final String androidId,
        @NonNull final String advertiserId,
        @Nullable final String countryIso,
        @NonNull final UUID userId,
        @NonNull final DTONotifyInputUserCampaign campaign
    ) {
        this.androidId = androidId;
        this.advertiserId = advertiserId;
        this.countryIso = countryIso;
        this.userId = userId;
        this.campaign = campaign;
    }

    @Override
    @NonNull
    public JSONObject toJSON() throws JSONException {
        final JSONObject output = new JSONObject();
        output.put("androidId", this.androidId);
        output.put("advertiserId", this.advertiserId);
        // A null countryIso is written as JSONObject.NULL, so the key stays in the output with a
        // JSON null value. Passing a plain Java null to put would remove the key instead.
        output.put("countryIso", this.countryIso == null ? JSONObject.NULL : this.countryIso);
        output.put("userId", this.userId.toString());
        output.put("campaign", this.campaign.toJSON());
        return output;
    }

}
