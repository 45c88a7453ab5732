/*
 * Receives the per-event outcome of sendNotify: failed, sent earlier, or sent now.
 */
package info.applike.applikeattribution;

import androidx.annotation.NonNull;

/**
 * Callback for sendNotify
 */
public interface NotifyCallback {
    void onFailure(@NonNull String[] eventNames, @NonNull Exception e);
    void onAlreadyNotified(@NonNull String eventName);
    void onNotified(@NonNull String eventName);
}
