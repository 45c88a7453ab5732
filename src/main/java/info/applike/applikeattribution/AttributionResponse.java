/*
 * Public read-only contract for an attribution result, exposing required identity and source
 * fields, a few nullable extras and a nullable recruiter. The nested IdString type pairs a numeric
 * id with a name, and Recruiter groups two strings declared never null.
 */
package info.applike.applikeattribution;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Date;
import java.util.UUID;

public interface AttributionResponse {

    @NonNull
    UUID getUuid();

    int getCampaignId();

    @NonNull
    String getType();

    @NonNull
    IdString getChannel();

    @NonNull
    IdString getNetwork();

    @Nullable
    String getSubId();

    @Nullable
    String getSubAppId();

    @Nullable
    String getAdSetId();

    @Nullable
    Recruiter getRecruiter();

    @NonNull
    Date getCreatedAt();

    int getAppInstallCount();

    interface IdString {

        int getId();

        @NonNull
        String getName();

    }

    interface Recruiter {

        @NonNull
        String getAdvertiserId();

        @NonNull
        String getClientId();

    }
}
