package info.applike.applikeattribution;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.concurrent.Future;

/**
 * Public contract for the APP LIKE marketing SDK
 */
public interface MarketingSdk {
    /**
     * Can be called to force a manual load of the attribution response from the APP LIKE servers.
     *
     * @return a {@link Future} that is either completed immediately with a cached response or when the server returns results.<br>
     * Cached after the first call.
     */
    @NonNull
    Future<AttributionResponse> attributeUser();

    /**
     * Reports the given events to the notify endpoint, each event only once
     */
    @Deprecated
    void sendNotify(@NonNull NotifyCallback callback, @NonNull String... eventNames);

    /**
     * Will call sendNotify(...) with events "client.opened" and "user.register"
     */
    @Deprecated
    void sendNotifyDefault();

    /**
     * Unregisters all listeners and shuts down background work.
     */
    void onDestroy();

    /**
     * Report an event that happened in the app.
     */
    @NonNull
    Future<?> publishEvent(@NonNull PublishableUserEvent event);

    /**
     * Returns the version of the main app when the SDK was initialized for the first time
     */
    @NonNull
    Version getAppVersionAtInstall();

    /**
     * Get the app affiliate link
     *
     * @param channelId Some identifier for a specific channel
     * @return Affiliate link
     */
    @NonNull
    Future<String> getAffiliateLink(@Nullable String channelId);

    /**
     * Converts a future to a promise
     */
    <V> void toPromise(@NonNull Future<V> future, @NonNull Promise<V, Exception> promise);

    /**
     * Returns the version of the MarketingSDK library
     */
    @NonNull
    Version getSdkVersion();
}
