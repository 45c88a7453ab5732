/*
 * A Future that is complete from construction and holds a fixed value. It lets a caller that
 * expects a Future, such as AttributionTask in the tests, be given a value that is already known.
 */
package info.applike.applikeattribution;

import androidx.annotation.NonNull;

import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

/**
 * A Future that is already done with its value, so get() never blocks.
 */
class ValueFuture<V> implements Future<V> {

    private final V value;

    ValueFuture(final V value) {
        this.value = value;
    }

    @Override
    public boolean cancel(final boolean mayInterruptIfRunning) {
        // It cannot be cancelled, so isCancelled stays false and isDone stays true.
        return false;
    }

    @Override
    public boolean isCancelled() {
        return false;
    }

    @Override
    public boolean isDone() {
        return true;
    }

    @Override
    public V get() {
        return value;
    }

    @Override
    public V get(final long timeout, @NonNull final TimeUnit unit) {
        // The timeout is ignored, since there is nothing to wait for.
        return value;
    }
}
