/*
 * Adapts a callback-style Task to a Future. When run, the callable starts the task with a
 * PromiseImpl wrapping this object, then waits on the shared finished flag. resolve or reject
 * completes the future with the value or exception and wakes that wait.
 */
package info.applike.applikeattribution;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.atomic.AtomicBoolean;

class TaskFuture<V> extends FutureTask<V> implements Promise<V, Exception> {

    @NonNull
    private final AtomicBoolean finished;


    TaskFuture(@NonNull Task<V, Exception> task) {
        this(task, new ArrayList<Promise<V, Exception>>(1), new AtomicBoolean(false));
    }

    private TaskFuture(@NonNull final Task<V, Exception> task,
                       @NonNull final List<Promise<V, Exception>> promises,
                       @NonNull final AtomicBoolean finished) {
        super(new Callable<V>() {
            @Override
            public V call() throws InterruptedException {
                task.execute(promises.get(0));

                synchronized (finished) {
                    while (!finished.get()) {
                        finished.wait();
                    }
                }

                // This null is discarded, because set or setException has already completed the
                // future and FutureTask ignores later results.
                return null;
            }
        });

        this.finished = finished;
        // The list carries the promise because the callable must be built before this object
        // exists; it is filled right after the super call, before the future can run.
        promises.add(new PromiseImpl<>(this));
    }

    @Override
    public void resolve(V value) {
        set(value);
        finished.set(true);
        synchronized (finished) {
            finished.notifyAll();
        }
    }

    @Override
    public void reject(@NonNull Exception error) {
        setException(error);
        finished.set(true);
        synchronized (finished) {
            finished.notifyAll();
        }
    }
}
