/*
 * Immutable implementation of AttributionResponse: the constructor stores every value once in
 * final fields and each getter returns it unchanged. The nested RecruiterImpl and IdStringImpl do
 * the same for the Recruiter and IdString sub-interfaces, so a response built from them keeps no
 * state beyond the objects it was given.
 */
package info.applike.applikeattribution;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Date;
import java.util.UUID;

class AttributionResponseImpl implements AttributionResponse {

    @NonNull
    private final UUID uuid;
    private final int campaignId;
    @NonNull
    private final String type;
    @NonNull
    private final IdString channel;
    @NonNull
    private final IdString network;
    @Nullable
    private final String subId;
    @Nullable
    private final String subAppId;
    @Nullable
    private final String adSetId;
    /**
     * Null when the response has no recruiter, so callers of getRecruiter must check before use.
     */
    @Nullable
    private final Recruiter recruiter;
    @NonNull
    private final Date createdAt;
    private final int appInstallCount;

    AttributionResponseImpl(
            final @NonNull UUID uuid,
            final int campaignId,
            final @NonNull String type,
            final @NonNull IdString channel,
            final @NonNull IdString network,
            final @Nullable String subId,
            final @Nullable String subAppId,
            final @Nullable String adSetId,
            final @Nullable Recruiter recruiter,
            final @NonNull Date createdAt,
            final int appInstallCount
    ) {
        this.uuid = uuid;
        this.campaignId = campaignId;
        this.type = type;
        this.channel = channel;
        this.network = network;
        this.subId = subId;
        this.subAppId = subAppId;
        this.adSetId = adSetId;
        this.recruiter = recruiter;
        this.createdAt = createdAt;
        this.appInstallCount = appInstallCount;
    }

    @NonNull
    @Override
    public UUID getUuid() {
        return this.uuid;
    }

    @Override
    public int getCampaignId() {
        return this.campaignId;
    }

    @NonNull
    @Override
    public String getType() {
        return this.type;
    }

    @NonNull
    @Override
    public IdString getChannel() {
        return this.channel;
    }

    @NonNull
    @Override
    public IdString getNetwork() {
        return this.network;
    }

    @Nullable
    @Override
    public String getSubId() {
        return this.subId;
    }

    @Nullable
    @Override
    public String getSubAppId() {
        return this.subAppId;
    }

    @Nullable
    @Override
    public String getAdSetId() {
        return this.adSetId;
    }

    @Nullable
    @Override
    public Recruiter getRecruiter() {
        return this.recruiter;
    }

    @NonNull
    @Override
    public Date getCreatedAt() {
        return this.createdAt;
    }

    @Override
    public int getAppInstallCount() {
        return this.appInstallCount;
    }

    /**
     * Holds the two recruiter strings exactly as given; both are required by the Recruiter
     * interface.
     */
    static class RecruiterImpl implements Recruiter {

        @NonNull
        private final String advertiserId;
        @NonNull
        private final String clientId;

        RecruiterImpl(@NonNull String advertiserId, @NonNull String clientId) {
            this.advertiserId = advertiserId;
            this.clientId = clientId;
        }

        @NonNull
        @Override
        public String getAdvertiserId() {
            return this.advertiserId;
        }

        @NonNull
        @Override
        public String getClientId() {
            return this.clientId;
        }

    }

    /**
     * Implements IdString, the type of both the channel and network fields, as an id and a name
     * fixed at construction.
     */
    static class IdStringImpl implements IdString {

        private final int id;

        @NonNull
        private final String name;

        IdStringImpl(int id, @NonNull String name) {
            this.id = id;
            this.name = name;
        }

        @Override
        public int getId() {
            return this.id;
        }

        @NonNull
        @Override
        public String getName() {
            return this.name;
        }

    }
}
