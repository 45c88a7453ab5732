package info.applike.applikeattribution;

import androidx.annotation.NonNull;

/**
 * Builder to build {@link MarketingSdk} instances.
 */
public interface SdkBuilder {

    /**
     * Provide the SDK with a custom shortener implementation.
     *
     * @param shortener A custom shortener implementation
     * @return This Builder instance
     */
    @NonNull
    SdkBuilder setUrlShortener(@NonNull UrlShortener shortener);

    /**
     * Provide the SDK with a custom logger.
     *
     * @param logger A custom logger implementation
     * @return This Builder instance
     */
    @NonNull
    SdkBuilder setLogger(@NonNull Logger logger);

    /**
     * Build the configured {@link MarketingSdk} instance.
     *
     * @return The configured SDK instance
     */
    @NonNull
    MarketingSdk build();

}
