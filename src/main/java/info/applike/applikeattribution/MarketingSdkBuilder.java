package info.applike.applikeattribution;

import android.app.Application;
import android.content.Context;

import androidx.annotation.NonNull;

/**
 * Simple builder to create a {@link MarketingSdk} instance
 */
public class MarketingSdkBuilder implements SdkBuilder {
    @NonNull
    private final Context context;
    @NonNull
    private final String apiToken;
    @NonNull
    private Logger logger;
    @NonNull
    private UrlShortener urlShortener;

    /**
     * Created a builder which already contains your Android application context and your unique api token
     *
     * @param context  the (application) context
     * @param apiToken your api token - it starts with 'sandbox-' or 'prod-'
     */
    public MarketingSdkBuilder(@NonNull final Context context, @NonNull final String apiToken) {
        // Only the application context is kept, so an Activity passed in is not held by the SDK.
        this.context = context.getApplicationContext();
        this.apiToken = apiToken;
        this.logger = new LoggerImpl();
        this.urlShortener = new DefaultUrlShortener();
    }

    /**
     * This replaces the default logcat logger. It must be called before build, which passes on the
     * current logger.
     */
    @NonNull
    public SdkBuilder setLogger(@NonNull Logger logger) {
        this.logger = logger;
        return this;
    }

    @NonNull
    public SdkBuilder setUrlShortener(@NonNull UrlShortener urlShortener) {
        this.urlShortener = urlShortener;
        return this;
    }

    @NonNull
    public MarketingSdk build() {
        final Application app;
        // Session tracking needs Application lifecycle callbacks. Without an Application, the SDK
        // gets a null app and skips registering them.
        if (context instanceof Application) {
            app = (Application) context;
        } else {
            app = null;
            logger.warn("(Application-)Context is not an instance of Application, session tracking will not be available");
        }
        // The constructor checks the token prefix, so an unknown prefix throws
        // IllegalArgumentException from here.
        return new MarketingSdkImpl(context, app, apiToken, logger, urlShortener);
    }
}
