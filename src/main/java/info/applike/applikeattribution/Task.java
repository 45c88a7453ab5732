/*
 * Unit of work that reports its outcome by calling the given promise.
 */
package info.applike.applikeattribution;

import androidx.annotation.NonNull;

interface Task<T, E> {

    void execute(@NonNull Promise<T, E> promise);

}
