/*
 * Holds the logger that SDK implementations share. It also supplies the default notify call and
 * reports the library version, leaving sendNotify itself to subclasses.
 */
package info.applike.applikeattribution;

import androidx.annotation.NonNull;

abstract class MarketingSdkBase implements MarketingSdk {

    @NonNull
    final Logger logger;

    MarketingSdkBase(@NonNull final Logger logger) {
        this.logger = logger;
    }

    @Override
    public void sendNotifyDefault() {
        // The two default events go through the subclass's sendNotify. Only failures are logged,
        // and already-notified and success results are ignored.
        sendNotify(new NotifyCallback() {
            @Override
            public void onFailure(@NonNull String[] eventNames, @NonNull Exception e) {
                logger.error("Notify post request failed: " + e.getMessage());
            }

            @Override
            public void onAlreadyNotified(@NonNull String eventName) {

            }

            @Override
            public void onNotified(@NonNull String eventName) {

            }
        }, "client.opened", "user.register");
    }

    @Override
    @NonNull
    public Version getSdkVersion() {
        return currentSdkVersion();
    }

    static Version currentSdkVersion() {
        // Version 2.20, built as a new object on each call.
        return new VersionImpl(2, 20);
    }
}
