/*
 * Implements the SDK on one shared thread pool. The constructor picks the environment from the
 * token prefix, records the version at install and registers a bundle-update receiver. When an
 * Application exists, it also registers lifecycle callbacks that feed the SessionManager. The
 * attribution and advertiser id futures are created once under synchronized methods and reused, so
 * every caller shares one result. Notify and affiliate-link work block on attributeUser() inside
 * pool threads. Event publishing hands its task those same futures. onDestroy undoes the
 * registrations and shuts the pool, after which submitting more work makes the executor reject it.
 */
package info.applike.applikeattribution;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.IntentFilter;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.installreferrer.api.ReferrerDetails;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * Connects the Android lifecycle with basic listener support,
 * binds to the bundle loader,
 * fetches speedy and slowy changing user and device information,
 * publish events to the APP LIKE servers,
 * optionally shorten affiliate links via a {@link UrlShortener} and
 * converts futures to promises.
 */
class MarketingSdkImpl extends MarketingSdkBase {

    /**
     * Built before the constructor body runs, but registered only at its end, once every field is
     * assigned.
     */
    @NonNull
    private final Application.ActivityLifecycleCallbacks activityLifecycleListener = new ActivityLifecycleListener(this);
    @NonNull
    private final SessionManager sessionManager = new SessionManager(this);
    @Nullable
    private final Application app;
    @NonNull
    private final Context context;
    @NonNull
    private final Environment environment;
    @NonNull
    private final String apiToken;
    @NonNull
    private final Version appVersionAtInstall;
    @NonNull
    private final BundleVersionListener bundleVersionListener;
    @NonNull
    private final UrlShortener urlShortener;
    @NonNull
    private final ExecutorService executor;
    /**
     * These three futures are lazily started and shared. Null means not yet started, and they are
     * written only inside synchronized methods.
     */
    @Nullable
    private Future<ReferrerDetails> referrerDetails = null;
    @Nullable
    private Future<String> advertiserId = null;
    @Nullable
    private Future<AttributionResponse> attributionResponse = null;

    MarketingSdkImpl(@NonNull final Context context,
                     @Nullable final Application app,
                     @NonNull final String apiToken,
                     @NonNull final Logger logger,
                     @NonNull final UrlShortener urlShortener) {
        super(logger);

        this.urlShortener = urlShortener;
        // The prefix selects the environment and is then stripped. For example, "sandbox-abc"
        // gives SANDBOX with token "abc", and "prod-abc" gives PRODUCTION with "abc". Any other
        // token throws before the receiver or lifecycle callbacks are registered.
        if (apiToken.startsWith("sandbox-")) {
            this.environment = Environment.SANDBOX;
            this.apiToken = apiToken.substring(8);
        } else if (apiToken.startsWith("prod-")) {
            this.environment = Environment.PRODUCTION;
            this.apiToken = apiToken.substring(5);
        } else {
            throw new IllegalArgumentException("Failed to parse API token - it should start with 'prod-' or 'sandbox-', instead got '" + apiToken + "'");
        }

        this.appVersionAtInstall = new VersionImpl(Store.getAppVersionAtInstall(context, DeviceInfo.getInstance().getAppVersion(context)));
        bundleVersionListener = new BundleVersionListener(context);
        executor = buildExecutor();

        this.context = context;
        this.app = app;

        // This registration pairs with the unregisterReceiver call in onDestroy.
        final IntentFilter filter = new IntentFilter("info.applike.applikebundleloader.BUNDLE_UPDATED");
        filter.addCategory("info.applike.applikebundleloader.STATUS");
        context.registerReceiver(bundleVersionListener, filter);

        if (app != null) {
            app.registerActivityLifecycleCallbacks(activityLifecycleListener);
        }
    }

    private static ExecutorService buildExecutor() {
        // With 30 core and 30 max threads and an unbounded deque, the pool grows to 30 threads and
        // then queues further tasks. Core timeout lets idle threads end after 60 seconds, so an
        // idle pool shrinks to zero threads.
        final ThreadPoolExecutor result = new ThreadPoolExecutor(30, 30, 60, TimeUnit.SECONDS, new LinkedBlockingDeque<Runnable>());
        result.allowCoreThreadTimeOut(true);
        return result;
    }

    /**
     * Called when one of the user's activities becomes visible.
     */
    void onResume(@NonNull final Activity activity) {
        sessionManager.onResume(activity);
    }

    /**
     * Called when one of the user's activities will pause.
     */
    void onPause(@NonNull final Activity activity) {
        sessionManager.onPause(activity);
    }

    @Override
    public void onDestroy() {
        // Session handling is shut down before the listeners are removed and the pool stops taking
        // new tasks. Tasks already queued still run.
        sessionManager.shutdown();

        if (app != null) {
            app.unregisterActivityLifecycleCallbacks(activityLifecycleListener);
        }
        context.unregisterReceiver(bundleVersionListener);
        executor.shutdown();
    }

    @Override
    @NonNull
    public synchronized Future<AttributionResponse> attributeUser() {
        // The first future stored here is returned on every later call, whether it is pending,
        // done or failed.
        if (attributionResponse != null) {
            return attributionResponse;
        }

        try {
            // A stored response becomes an already completed future, so no network call happens. A
            // read or parse failure is logged and falls through to a fresh attribution.
            final AttributionResponse result = Store.getStoredResponse(context);
            if (result != null) {
                attributionResponse = new ValueFuture<>(result);
                return attributionResponse;
            }
        } catch (final Exception e) {
            logger.error("Failed to parse stored response data", e);
        }

        // The referrer read starts at most once and its future is reused.
        if (referrerDetails == null) {
            referrerDetails = executeAsFuture(new InstallReferrerReader(context));
        }
        if (attributionResponse == null) {
            // The task receives the referrer and advertiser id futures, not their values. It is
            // wrapped in RetryingTask with a count of 3.
            final AttributionTask task = new AttributionTask(context, getAdvertiserId(), referrerDetails, environment, apiToken, logger);
            attributionResponse = executeAsFuture(new RetryingTask<>(task, 3));
        }
        return attributionResponse;
    }

    @Override
    public void sendNotify(@NonNull final NotifyCallback callback, @NonNull final String... events) {
        // This runs on the pool because the get() calls below block until attribution and the
        // advertiser id are available.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    AttributionResponse attributionResponse = attributeUser().get();
                    String advertiserId = getAdvertiserId().get();

                    // A missing advertiser id fails all requested events together with one
                    // exception.
                    if (advertiserId == null) {
                        callback.onFailure(events,
                                new RuntimeException("Failed to acquire advertiser id"));
                        return;
                    }

                    for (final String eventName : events) {
                        // Events already marked in Store are reported as already notified and are
                        // not sent. An event is marked only in onSuccess, so a failed post leaves
                        // it to be sent on a later call.
                        if (!Store.getNotifiedEvent(context, eventName)) {
                            try {
                                final JSONObject notifyInput = new NotifyInputBuilder(
                                        context,
                                        DeviceInfo.getInstance(),
                                        advertiserId,
                                        attributionResponse.getUuid(),
                                        attributionResponse.getCampaignId(),
                                        attributionResponse.getCreatedAt(),
                                        eventName).build().toJSON();

                                // postNotify returns at once and its callback fires later on a
                                // network thread, so the loop does not wait for each post.
                                new NetworkRequest(environment, apiToken).postNotify(
                                        context,
                                        notifyInput.toString(),
                                        new NetworkRequest.Callback() {
                                            @Override
                                            public void onSuccess(@NonNull JSONObject result) {
                                                Store.setNotifiedEvent(context, eventName);
                                                callback.onNotified(eventName);
                                            }

                                            @Override
                                            public void onFailure(int errorCode) {
                                                callback.onFailure(new String[]{eventName}, new RuntimeException("Notify post request failed: " + errorCode));
                                            }
                                        });
                            } catch (Exception ex) {
                                callback.onFailure(new String[]{eventName}, ex);
                            }
                        } else {
                            callback.onAlreadyNotified(eventName);
                        }
                    }
                } catch (Exception ex) {
                    // A failure in either get() call, such as a failed attribution, reports every
                    // requested event as failed.
                    callback.onFailure(events, ex);
                }
            }
        });
    }

    @Override
    @NonNull
    public Future<?> publishEvent(@NonNull final PublishableUserEvent userEvent) {
        logger.debug("Publishing event " + userEvent);
        // The futures are passed unresolved, so this method does not block. The task is wrapped in
        // RetryingTask with a count of 5.
        final PublishEventTask task = new PublishEventTask(context, userEvent, getAdvertiserId(), attributeUser(), bundleVersionListener, environment, apiToken);
        return executeAsFuture(new RetryingTask<>(task, 5));
    }

    @Override
    @NonNull
    public Version getAppVersionAtInstall() {
        return appVersionAtInstall;
    }

    @NonNull
    @Override
    public Future<String> getAffiliateLink(@Nullable final String channelId) {

        return executeAsFuture(new Task<String, Exception>() {
            @Override
            public void execute(@NonNull Promise<String, Exception> promise) {
                try {
                    // This strips ".debug" the same way the request headers do. For
                    // "com.example.app.debug", the link becomes the affiliate domain +
                    // "/android/com.example.app/" + the attribution uuid.
                    final String clientAppId = context.getPackageName().replaceAll("\\.debug$", "");
                    // get() blocks this pool thread until attribution finishes. An attribution
                    // failure reaches the outer catch and rejects the promise.
                    String baseLink = environment.getAffiliateDomain() + "/android/" + clientAppId + "/" + attributeUser().get().getUuid().toString();
                    if (channelId != null) {
                        try {
                            // The channel is URL-encoded, so "summer sale" becomes
                            // "?channel=summer+sale". If encoding fails, the link is used without
                            // a channel.
                            baseLink += "?channel=" + URLEncoder.encode(channelId, "UTF-8");
                        } catch (UnsupportedEncodingException e) {
                            logger.error("Failed to encode channel with utf-8", e);
                        }
                    }

                    try {
                        final Future<String> shortUrl = urlShortener.shorten(baseLink);
                        // This waits at most 5 seconds. A timeout, an exception, or a null or
                        // empty result is only logged or ignored, and the long link is resolved
                        // instead.
                        final String resolvedShortUrl = shortUrl.get(5, TimeUnit.SECONDS);
                        if (!TextUtils.isEmpty(resolvedShortUrl)) {
                            promise.resolve(resolvedShortUrl);
                            return;
                        }
                    } catch (Exception e) {
                        logger.error("Failed to shorten url", e);
                    }
                    promise.resolve(baseLink);
                } catch (Exception e) {
                    promise.reject(e);
                }
            }
        });
    }

    @Override
    public <V> void toPromise(@NonNull final Future<V> future, @NonNull final Promise<V, Exception> promise) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final Promise<V, Exception> fulfiller = new PromiseImpl<>(promise);
                try {
                    V value = future.get();
                    fulfiller.resolve(value);
                } catch (ExecutionException e) {
                    // The ExecutionException is unwrapped so the promise gets the task's own
                    // exception. A cause that is not an Exception, such as an Error, is passed on
                    // still wrapped.
                    final Throwable cause = e.getCause();
                    final Exception unboxed;
                    if (cause instanceof Exception) {
                        unboxed = (Exception) cause;
                    } else {
                        unboxed = e;
                    }
                    fulfiller.reject(unboxed);
                } catch (Exception e) {
                    // Other failures from get(), such as interruption or cancellation, reject the
                    // promise directly.
                    fulfiller.reject(e);
                }
            }
        });
    }

    @NonNull
    private <T> Future<T> executeAsFuture(@NonNull final Task<T, Exception> task) {
        // TaskFuture is both the Runnable that the pool executes and the Future returned to the
        // caller.
        final TaskFuture<T> result = new TaskFuture<>(task);
        executor.execute(result);
        return result;
    }

    @NonNull
    private synchronized Future<String> getAdvertiserId() {
        // Because this method is synchronized, concurrent first callers share one advertiser id
        // reader instead of starting several.
        if (advertiserId == null) {
            advertiserId = executeAsFuture(new AdvertiserIdReaderTask(context));
        }
        return advertiserId;
    }
}
