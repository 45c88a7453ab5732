/*
 * Looks up the device's advertising identifier through Google Play services and passes it to a
 * Promise, caching it in a static field shared by all instances.
 */
package info.applike.applikeattribution;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

class AdvertiserIdReaderTask implements Task<String, Exception> {

    @NonNull
    private final Context context;

    @Nullable
    private static String advertiserId;

    AdvertiserIdReaderTask(@NonNull final Context context) {
        this.context = context;
    }

    @Override
    public void execute(@NonNull final Promise<String, Exception> promise) {
        if (advertiserId == null) {
            try {
                // Failures are swallowed, so the promise resolves with null and the next call
                // retries because the cache is still null.
                advertiserId = AdvertisingIdClient.getAdvertisingIdInfo(this.context).getId();
            } catch (final Exception ignored) {
            }
        }
        promise.resolve(advertiserId);
    }
}
