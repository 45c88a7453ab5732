/*
 * Attributes the installing user once. execute collects device and app data from the DeviceInfo
 * singleton and blocks on the advertiser id and install referrer futures. It builds the
 * DTOAttributionInput tree and posts its JSON through NetworkRequest. In the callback, the answer
 * is parsed into an AttributionResponseImpl and written to Store before the promise resolves, so
 * SDKs built later can answer from the store without posting again. A network failure code, a
 * parse error or any exception thrown while the body is built rejects the promise with that cause.
 */
package info.applike.applikeattribution;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.installreferrer.api.ReferrerDetails;

import java.util.Date;
import java.util.concurrent.Future;

import org.json.JSONObject;

/**
 * Posts the device, user, app version and install referrer to the attribution route, and stores
 * and resolves with the parsed answer. A failure code or an unreadable answer rejects.
 */
class AttributionTask implements Task<AttributionResponse, Exception> {

    @NonNull
    private final Context context;
    @NonNull
    private final Future<String> advertiserId;
    @NonNull
    private final Future<ReferrerDetails> referrerDetails;
    @NonNull
    private final Environment environment;
    @NonNull
    private final String apiToken;
    @NonNull
    private final Logger logger;

    AttributionTask(@NonNull final Context context,
                    @NonNull final Future<String> advertiserId,
                    @NonNull final Future<ReferrerDetails> referrerDetails,
                    @NonNull final Environment environment,
                    @NonNull final String apiToken,
                    @NonNull final Logger logger) {
        this.context = context;
        this.advertiserId = advertiserId;
        this.referrerDetails = referrerDetails;
        this.environment = environment;
        this.apiToken = apiToken;
        this.logger = logger;
    }

    @Override
    public void execute(@NonNull final Promise<AttributionResponse, Exception> promise) {
        // This catches ExecutionException or InterruptedException from the two futures and any
        // exception from building the JSON, so every failure ends up as a rejection and not a
        // thrown error.
        try {
            final DeviceInfo deviceInfo = DeviceInfo.getInstance();
            // VersionImpl splits the app's version string into the major and minor numbers that
            // the body carries.
            final Version appVersion = new VersionImpl(deviceInfo.getAppVersion(context));
            final DTOAttributionInput input = new DTOAttributionInput(
                    new DTOAttributionInputAppVersion(appVersion.getMajor(), appVersion.getMinor()),
                    new DTOAttributionInputUser(deviceInfo.getAndroidId(context), advertiserId.get(), deviceInfo.getCountryIso(context)),
                    new DTOAttributionInputDevice(
                            deviceInfo.getDeviceName(),
                            deviceInfo.getDeviceModel(),
                            deviceInfo.getDeviceProduct(),
                            deviceInfo.getDeviceType(context),
                            new DTOAttributionInputDeviceOS(deviceInfo.getOSVersion(), deviceInfo.getOSLevel())
                    ),
                    buildReferrer(referrerDetails.get())
            );

            // The callback runs once the request completes. Resolving and rejecting happen there,
            // not when execute returns.
            new NetworkRequest(environment, apiToken).postAttribution(context, input.toJSON().toString(), new NetworkRequest.Callback() {
                @Override
                public void onSuccess(@NonNull JSONObject result) {
                    final AttributionResponse response;
                    try {
                        // A missing field in the answer throws here; the tests show that a reply
                        // of {"user":{}} rejects with a JSONException.
                        response = parse(new DTOAttributionOutput(result));
                    } catch (Exception e) {
                        logger.error("Failed to parse attribution response", e);
                        promise.reject(e);
                        return;
                    }
                    // The response is stored before resolving, so anyone woken by the promise
                    // already finds it in Store.
                    Store.setAttributionFinished(context, response);
                    promise.resolve(response);
                }

                @Override
                public void onFailure(int errorCode) {
                    // The code comes from NetworkRequest. The tests pin 401 for a wrong token, 0
                    // for a closed port or a cut-off body, and -2 for a 200 whose body is not
                    // JSON.
                    promise.reject(new RuntimeException("Attribution post request failed: " + errorCode));
                }
            });
        } catch (Exception e) {
            promise.reject(e);
        }
    }

    /**
     * The referrer's timestamps are in seconds; the client date is now.
     */
    @Nullable
    private static DTOAttributionInputReferrer buildReferrer(@Nullable final ReferrerDetails details) {
        // With no referrer details, the referrer section is passed on as null.
        if (details == null) {
            return null;
        }
        // The timestamps are multiplied as longs; for example, a click at 100 seconds becomes new
        // Date(100000). The fourth date is taken when the body is built, not when the install
        // happened.
        return new DTOAttributionInputReferrer(
                details.getInstallReferrer(),
                new Date(details.getReferrerClickTimestampSeconds() * 1000),
                new Date(details.getInstallBeginTimestampSeconds() * 1000),
                new Date());
    }

    @NonNull
    private static AttributionResponse parse(@NonNull final DTOAttributionOutput output) {
        // Only the recruiter may be null; a null attribution, channel or network throws a
        // NullPointerException, which onSuccess turns into a rejection.
        final DTOAttributionOutputAttribution attribution = output.getAttribution();
        final DTOAttributionOutputRecruiter recruiter = output.getRecruiter();
        return new AttributionResponseImpl(
                output.getUser().getId(),
                attribution.getId(),
                attribution.getType(),
                new AttributionResponseImpl.IdStringImpl(attribution.getChannel().getId(), attribution.getChannel().getName()),
                new AttributionResponseImpl.IdStringImpl(attribution.getNetwork().getId(), attribution.getNetwork().getName()),
                attribution.getSubId(),
                attribution.getSubAppId(),
                attribution.getAdSetId(),
                recruiter != null ? new AttributionResponseImpl.RecruiterImpl(recruiter.getAdvertiserId(), recruiter.getClientId()) : null,
                attribution.getAttributedAt(),
                output.getUser().getAppInstallCount()
        );
    }
}
