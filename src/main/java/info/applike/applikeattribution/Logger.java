package info.applike.applikeattribution;

import androidx.annotation.NonNull;

/**
 * Abstraction for logging to allow for custom implementations
 */
public interface Logger {
    /**
     * Every method receives a non-null message from the SDK.
     */
    void debug(@NonNull String message);

    void info(@NonNull String message);

    void warn(@NonNull String message);

    void error(@NonNull String message);

    void error(@NonNull String message, @NonNull Exception e);
}
