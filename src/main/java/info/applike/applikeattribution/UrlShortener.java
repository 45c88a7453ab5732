package info.applike.applikeattribution;

import androidx.annotation.NonNull;

import java.util.concurrent.Future;

/**
 * Interface for an url-shortener. To implement your own url-shortener, create a class which
 * implements this interface.
 */
public interface UrlShortener {

    /**
     * Returns a Future, so shortening may finish later. Callers obtain the short URL through
     * get().
     */
    @NonNull
    Future<String> shorten(@NonNull String url);

}
