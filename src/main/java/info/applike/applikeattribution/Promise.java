/*
 * Callback pair through which work reports either a value or an error.
 */
package info.applike.applikeattribution;

import androidx.annotation.NonNull;

public interface Promise<T, E> {
    void resolve(T value);

    void reject(@NonNull E error);
}
