/*
 * Reads Play install-referrer details as a Task and settles the given Promise from the referrer
 * client's connection callbacks. A new client is built on each execute call and lives only until
 * its callback ends the connection. A failed read rejects the promise, and a lost service
 * connection resolves it with null.
 */
package info.applike.applikeattribution;

import android.content.Context;

import androidx.annotation.NonNull;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;

/**
 * Reads the install referrer (if possible) from the install-referrer library
 */
class InstallReferrerReader implements Task<ReferrerDetails, Exception> {
    @NonNull
    private final Context context;

    /**
     * The context is used only to build a fresh referrer client on each execute call.
     */
    InstallReferrerReader(@NonNull final Context context) {
        this.context = context;
    }

    @Override
    public void execute(@NonNull final Promise<ReferrerDetails, Exception> promise) {
        // Only the OK response reads referrer details. Any other setup code, including unknown
        // ones, resolves null. A missing referrer is therefore not treated as an error. Every
        // setup code ends the connection.
        final InstallReferrerClient referrerClient = InstallReferrerClient.newBuilder(context).build();
        referrerClient.startConnection(new InstallReferrerStateListener() {
            @Override
            public void onInstallReferrerSetupFinished(final int responseCode) {
                final ReferrerDetails result;
                switch (responseCode) {
                    case InstallReferrerClient.InstallReferrerResponse.OK:
                        try {
                            // The read can throw, so the connection is ended both here after a
                            // good read and in the catch block.
                            result = referrerClient.getInstallReferrer();
                            referrerClient.endConnection();
                        } catch (final Exception e) {
                            // Rejecting and then returning skips the resolve at the end of the
                            // method, so the promise receives only the error.
                            promise.reject(e);
                            referrerClient.endConnection();
                            return;
                        }
                        break;
                    case InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED:
                    case InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE:
                    case InstallReferrerClient.InstallReferrerResponse.DEVELOPER_ERROR:
                    default:
                        result = null;
                        referrerClient.endConnection();
                }
                // Reached with the read details for OK and with null for every other setup code.
                promise.resolve(result);
            }

            @Override
            public void onInstallReferrerServiceDisconnected() {
                // A dropped service connection resolves with null rather than rejecting.
                promise.resolve(null);
            }
        });
    }
}
