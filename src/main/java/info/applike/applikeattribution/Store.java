/*
 * Persists attribution results and a few flags in one private SharedPreferences file.
 * setAttributionFinished rewrites the file from a response, and getStoredResponse rebuilds an
 * AttributionResponse from it, returning null when no id is stored or the data version differs.
 * Separate keys prefixed with event: record which events were already notified, and the app
 * version seen at first use is kept across attribution rewrites. Writes use apply, which updates
 * the in-memory values at once and saves to disk in the background.
 */
package info.applike.applikeattribution;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.Nullable;

import java.util.Date;
import java.util.UUID;

class Store {
    /**
     * Raising this makes getStoredResponse ignore data saved under the old number, returning null
     * until an attribution is stored again.
     */
    private static final int VERSION = 2;
    private static final String NAME = "applike-attribution";

    private static final String KEY_DATA_VERSION = "version";
    private static final String KEY_IS_CREATE_FINISHED = "is_create_finished";
    private static final String KEY_UUID = "uuid";

    private static final String KEY_TARGET_ID = "target_id";
    private static final String KEY_TYPE = "type";
    private static final String KEY_CHANNEL_ID = "channel_id";
    private static final String KEY_CHANNEL = "channel";
    private static final String KEY_NETWORK_ID = "network_id";
    private static final String KEY_NETWORK = "network";

    private static final String KEY_SUB_ID = "sub_id";
    private static final String KEY_SUB_APP_ID = "sub_app_id";
    private static final String KEY_AD_SET_ID = "ad_set_id";

    private static final String KEY_RECRUITER_ADVERTISER_ID = "recruiter_advertiser_id";
    private static final String KEY_RECRUITER_CLIENT_ID = "recruiter_client_id";

    private static final String KEY_CREATED_AT = "created_at";
    private static final String KEY_APP_INSTALL_COUNT = "app_install_count";

    private static final String KEY_INSTALL_APP_VERSION = "install_app_version";


    static void setAttributionFinished(Context context, AttributionResponse response) {
        // clear() wipes the whole file first, including the "event:" markers, which are written
        // afresh after each attribution. The install app version is carried over.
        final SharedPreferences preferences = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
        // The install version is read from the current preferences before the cleared edit is
        // applied, so it survives; the value is -1 when it was never recorded.
        SharedPreferences.Editor editor = preferences
                .edit()
                .clear()
                .putLong(KEY_INSTALL_APP_VERSION, preferences.getLong(KEY_INSTALL_APP_VERSION, -1))
                .putInt(KEY_DATA_VERSION, VERSION)
                .putBoolean(KEY_IS_CREATE_FINISHED, true)
                .putString(KEY_UUID, response.getUuid().toString())
                .putInt(KEY_TARGET_ID, response.getCampaignId())
                .putString(KEY_TYPE, response.getType())
                .putInt(KEY_CHANNEL_ID, response.getChannel().getId())
                .putString(KEY_CHANNEL, response.getChannel().getName())
                .putInt(KEY_NETWORK_ID, response.getNetwork().getId())
                .putString(KEY_NETWORK, response.getNetwork().getName())
                .putLong(KEY_CREATED_AT, response.getCreatedAt().getTime())
                .putInt(KEY_APP_INSTALL_COUNT, response.getAppInstallCount());

        // Optional fields are written only when present; getStoredResponse reads a missing key
        // back as an empty string and turns it into null.
        if (response.getSubId() != null) {
            editor.putString(KEY_SUB_ID, response.getSubId());
        }

        if (response.getSubAppId() != null) {
            editor.putString(KEY_SUB_APP_ID, response.getSubAppId());
        }

        if (response.getAdSetId() != null) {
            editor.putString(KEY_AD_SET_ID, response.getAdSetId());
        }

        // Both recruiter ids are stored together, and on reading the recruiter is rebuilt only
        // when its advertiser id is not empty.
        if (response.getRecruiter() != null) {
            editor
                    .putString(KEY_RECRUITER_ADVERTISER_ID, response.getRecruiter().getAdvertiserId())
                    .putString(KEY_RECRUITER_CLIENT_ID, response.getRecruiter().getClientId());
        }

        editor.apply();
    }

    @Nullable
    static AttributionResponse getStoredResponse(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);

        String uuid = preferences.getString(KEY_UUID, "");
        int version = preferences.getInt(KEY_DATA_VERSION, 0);

        // No id means attribution never finished, and a different version means the stored layout
        // is not read.
        if (uuid.isEmpty() || version != VERSION) {
            return null;
        }

        int targetId = preferences.getInt(KEY_TARGET_ID, 0);
        String type = preferences.getString(KEY_TYPE, "");
        int channelId = preferences.getInt(KEY_CHANNEL_ID, 0);
        String channel = preferences.getString(KEY_CHANNEL, "");
        int networkId = preferences.getInt(KEY_NETWORK_ID, 0);
        String network = preferences.getString(KEY_NETWORK, "");
        String subId = preferences.getString(KEY_SUB_ID, "");
        String subAppId = preferences.getString(KEY_SUB_APP_ID, "");
        String adSetId = preferences.getString(KEY_AD_SET_ID, "");
        String recruiterAdvertiserId = preferences.getString(KEY_RECRUITER_ADVERTISER_ID, "");
        String recruiterClientId = preferences.getString(KEY_RECRUITER_CLIENT_ID, "");
        // If the timestamp is missing, the current time is used.
        long createdAt = preferences.getLong(KEY_CREATED_AT, new Date().getTime());
        int appInstallCount = preferences.getInt(KEY_APP_INSTALL_COUNT, 0);

        return new AttributionResponseImpl(
                UUID.fromString(uuid),
                targetId,
                type,
                new AttributionResponseImpl.IdStringImpl(channelId, channel),
                new AttributionResponseImpl.IdStringImpl(networkId, network),
                subId.isEmpty() ? null : subId,
                subAppId.isEmpty() ? null : subAppId,
                adSetId.isEmpty() ? null : adSetId,
                recruiterAdvertiserId.isEmpty()
                        ? null : new AttributionResponseImpl.RecruiterImpl(recruiterAdvertiserId, recruiterClientId),
                new Date(createdAt),
                appInstallCount
        );
    }

    /**
     * Only the presence of the key counts, so an event notified once reads true until
     * setAttributionFinished clears the file; an event called install uses the key event:install.
     */
    static boolean getNotifiedEvent(Context context, String event) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE)
                .contains("event:" + event);
    }

    /**
     * Writes true under the event: key; the value itself is never read, only its presence.
     */
    static void setNotifiedEvent(Context context, String event) {
        context.getSharedPreferences(NAME, Context.MODE_PRIVATE)
                .edit()
                .putBoolean("event:" + event, true)
                .apply();
    }

    /**
     * The first call stores the version passed in; later calls return that stored value and ignore
     * the argument, so calls with 5 and then 7 both return 5. -1 marks that no value is stored.
     */
    static long getAppVersionAtInstall(Context context, long appVersion) {
        final SharedPreferences preferences = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);

        long version = preferences.getLong(KEY_INSTALL_APP_VERSION, -1);

        if (version != -1) {
            return version;
        }

        preferences.edit()
                .putLong(KEY_INSTALL_APP_VERSION, appVersion)
                .apply();

        return appVersion;
    }
}
