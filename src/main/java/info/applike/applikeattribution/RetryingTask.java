/*
 * Runs a task again after each failure, up to the given number of extra attempts, and passes the
 * first success or the last error to the caller's promise.
 */
package info.applike.applikeattribution;

import androidx.annotation.NonNull;

class RetryingTask<T, E> implements Task<T, E> {


    @NonNull
    private final Task<T, E> task;

    private final int retries;


    RetryingTask(@NonNull Task<T, E> task, int retries) {
        this.task = task;
        this.retries = retries;
    }

    @Override
    public void execute(@NonNull Promise<T, E> promise) {
        executeWithRetries(promise, retries);
    }

    private void executeWithRetries(@NonNull final Promise<T, E> promise, final int remainingRetries) {
        task.execute(new Promise<T, E>() {
            @Override
            public void resolve(@NonNull T value) {
                promise.resolve(value);
            }

            @Override
            public void reject(@NonNull E error) {
                // Each retry passes one less. With retries = 2 the task runs at most three times,
                // and zero or a negative count means a single try.
                if (remainingRetries <= 0) {
                    promise.reject(error);
                } else {
                    executeWithRetries(promise, remainingRetries - 1);
                }
            }
        });
    }
}
