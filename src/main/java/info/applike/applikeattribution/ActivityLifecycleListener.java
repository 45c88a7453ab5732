/*
 * Forwards two activity lifecycle steps to MarketingSdkImpl, which turns them into session events.
 * A resume followed by a pause and no further resume gives a start and then an end, and a pause
 * quickly followed by another activity's resume gives a switch. The other callbacks are
 * deliberately left empty.
 */
package info.applike.applikeattribution;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Hands resumed and paused activities to the SDK, which tracks sessions from them. The other
 * lifecycle steps are not needed.
 */
class ActivityLifecycleListener implements Application.ActivityLifecycleCallbacks {

    @NonNull
    private final MarketingSdkImpl sdk;

    ActivityLifecycleListener(@NonNull final MarketingSdkImpl sdk) {
        this.sdk = sdk;
    }

    @Override
    public void onActivityResumed(@NonNull final Activity activity) {
        // On the first resume the SDK posts session_tracking_start; on a resume right after
        // another activity's pause it posts session_tracking_switch.
        sdk.onResume(activity);
    }

    @Override
    public void onActivityPaused(@NonNull final Activity activity) {
        // A pause does not end the session at once; it ends only if no resume follows in time.
        sdk.onPause(activity);
    }

    @Override
    public void onActivityCreated(@NonNull final Activity activity, @Nullable final Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(@NonNull final Activity activity) {
    }

    @Override
    public void onActivityStopped(@NonNull final Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(@NonNull final Activity activity, @NonNull final Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(@NonNull final Activity activity) {
    }
}
