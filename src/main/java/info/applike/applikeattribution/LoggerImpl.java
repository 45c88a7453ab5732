/*
 * Writes every Logger level to Android logcat under one fixed tag. debug, info, warn and error map
 * to Log.d, Log.i, Log.w and Log.e, and the exception overload passes its throwable on to Log.e.
 */
package info.applike.applikeattribution;

import android.util.Log;

import androidx.annotation.NonNull;

/**
 * Basic implementation for logging to logcat
 */
class LoggerImpl implements Logger {
    /**
     * All five methods use this one tag, so filtering logcat by it shows every SDK message.
     */
    @NonNull
    static final String TAG = "AlAttLib";

    @Override
    public void debug(@NonNull final String message) {
        Log.d(TAG, message);
    }

    @Override
    public void info(@NonNull final String message) {
        Log.i(TAG, message);
    }

    @Override
    public void warn(@NonNull final String message) {
        Log.w(TAG, message);
    }

    @Override
    public void error(@NonNull final String message) {
        Log.e(TAG, message);
    }

    @Override
    public void error(@NonNull final String message, @NonNull final Exception e) {
        Log.e(TAG, message, e);
    }
}
