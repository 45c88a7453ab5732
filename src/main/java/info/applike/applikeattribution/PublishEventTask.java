/*
 * Posts one user event to the track route. It waits for the advertiser id and for attribution to
 * finish, then lets the PublishableUserEvent build the request body. That body includes the user's
 * UUID and the bundle version from BundleVersionProvider. The promise resolves with the server's
 * JSON answer or rejects with the failure.
 */
package info.applike.applikeattribution;

import android.content.Context;

import androidx.annotation.NonNull;

import java.util.concurrent.Future;

import org.json.JSONObject;

/**
 * Posts one user event for the attributed user to the track route, and resolves with the answer.
 */
class PublishEventTask implements Task<JSONObject, Exception> {

    @NonNull
    private final Context context;
    @NonNull
    private final PublishableUserEvent event;
    @NonNull
    private final Future<String> advertiserId;
    @NonNull
    private final Future<AttributionResponse> attributionResponse;
    @NonNull
    private final BundleVersionProvider bundleVersionProvider;
    @NonNull
    private final Environment environment;
    @NonNull
    private final String apiToken;

    PublishEventTask(@NonNull final Context context,
                     @NonNull final PublishableUserEvent event,
                     @NonNull final Future<String> advertiserId,
                     @NonNull final Future<AttributionResponse> attributionResponse,
                     @NonNull final BundleVersionProvider bundleVersionProvider,
                     @NonNull final Environment environment,
                     @NonNull final String apiToken) {
        this.context = context;
        this.event = event;
        this.advertiserId = advertiserId;
        this.attributionResponse = attributionResponse;
        this.bundleVersionProvider = bundleVersionProvider;
        this.environment = environment;
        this.apiToken = apiToken;
    }

    @Override
    public void execute(@NonNull final Promise<JSONObject, Exception> promise) {
        try {
            // Both get() calls block until attribution has finished, so an event is never posted
            // before the user has a UUID. If attribution fails, get() throws an
            // ExecutionException, which the catch below turns into a rejection.
            final JSONEncodable body = event.build(context, DeviceInfo.getInstance(), advertiserId.get(), attributionResponse.get().getUuid(), bundleVersionProvider);
            new NetworkRequest(environment, apiToken).postEvent(context, body, new NetworkRequest.Callback() {
                @Override
                public void onSuccess(@NonNull JSONObject result) {
                    // Resolves with the server's answer unchanged; the tests read "count" from it
                    // and find 1.
                    promise.resolve(result);
                }

                @Override
                public void onFailure(int errorCode) {
                    // The code comes from NetworkRequest; the event itself is not retried here.
                    promise.reject(new RuntimeException("Event post request failed: " + errorCode));
                }
            });
        } catch (Exception e) {
            promise.reject(e);
        }
    }
}
