/*
 * Wraps another promise so only the first resolve or reject reaches it. The atomic compareAndSet
 * flips the shared flag once, and every later call of either kind, from any thread, is dropped
 * without effect.
 */
package info.applike.applikeattribution;

import androidx.annotation.NonNull;

import java.util.concurrent.atomic.AtomicBoolean;

class PromiseImpl<T, E> implements Promise<T, E> {

    @NonNull
    private final Promise<T, E> promise;

    @NonNull
    private final AtomicBoolean fulfilled;

    PromiseImpl(@NonNull Promise<T, E> promise) {
        this.promise = promise;
        fulfilled = new AtomicBoolean(false);
    }


    @Override
    public void resolve(@NonNull T value) {
        if (fulfilled.compareAndSet(false, true)) {
            promise.resolve(value);
        }
    }

    @Override
    public void reject(@NonNull E error) {
        if (fulfilled.compareAndSet(false, true)) {
            promise.reject(error);
        }
    }
}
