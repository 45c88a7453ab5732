/*
 * Implements UrlShortener without shortening anything. shorten returns the input url unchanged,
 * wrapped in a ValueFuture.
 */
package info.applike.applikeattribution;

import androidx.annotation.NonNull;

import java.util.concurrent.Future;

public class DefaultUrlShortener implements UrlShortener {

    @NonNull
    @Override
    public Future<String> shorten(@NonNull final String url) {
        return new ValueFuture<>(url);
    }

}
