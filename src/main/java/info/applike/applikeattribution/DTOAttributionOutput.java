/*
 * Parses the attribution response JSON into required user and attribution parts and an optional
 * recruiter, handing each part to its own constructor.
 */
package info.applike.applikeattribution;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.text.ParseException;

import org.json.JSONException;
import org.json.JSONObject;

class DTOAttributionOutput {

    @NonNull
    private final DTOAttributionOutputUser user;
    @NonNull
    private final DTOAttributionOutputAttribution attribution;
    @Nullable
    private final DTOAttributionOutputRecruiter recruiter;

    DTOAttributionOutput(
            final @NonNull JSONObject json
    ) throws JSONException, ParseException {
        // getJSONObject throws JSONException when the key is absent or not an object, so a
        // response without user or attribution fails construction.
        this.user = new DTOAttributionOutputUser(json.getJSONObject("user"));
        this.attribution = new DTOAttributionOutputAttribution(json.getJSONObject("attribution"));
        // Recruiter is null both when the key is missing and when it holds JSON null. The has
        // check comes first because get throws on an absent key.
        this.recruiter = json.has("recruiter") && json.get("recruiter") != JSONObject.NULL ? new DTOAttributionOutputRecruiter(json.getJSONObject("recruiter")) : null;
    }

    @NonNull
    DTOAttributionOutputUser getUser() {
        return this.user;
    }

    @NonNull
    DTOAttributionOutputAttribution getAttribution() {
        return this.attribution;
    }

    @Nullable
    DTOAttributionOutputRecruiter getRecruiter() {
        return this.recruiter;
    }
}
