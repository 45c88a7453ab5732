/*
 * Sends JSON POST requests for the attribution, notify and event-tracking routes to the
 * environment's URL for each route, with client id and token headers. Each request builds a new
 * OkHttp client with 30-second timeouts, adds a certificate pinner when the helper asks for one,
 * and enqueues the call. Results reach the optional Callback either as a parsed JSON object or as
 * an int code. The code is an HTTP status, 0 for I/O failures, -1 for a failed response without a
 * body, or -2 for malformed JSON.
 */
package info.applike.applikeattribution;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The layer between APP LIKE and the internet mostly.
 */
class NetworkRequest {

    private static final String JSON_TYPE = "application/json; charset=utf-8";
    private static final MediaType JSON = MediaType.parse(JSON_TYPE);

    // Error codes
    private static final int ERROR_NO_RESPONSE = -1;
    /**
     * Negative codes stay apart from HTTP statuses, which are positive, and from 0, which marks
     * I/O failures.
     */
    private static final int ERROR_MALFORMED_JSON = -2;

    @NonNull
    private final Environment environment;
    @NonNull
    private final String apiToken;

    NetworkRequest(@NonNull final Environment environment,
                   @NonNull final String apiToken) {
        this.environment = environment;
        this.apiToken = apiToken;
    }

    interface Callback {
        void onSuccess(@NonNull JSONObject result);

        /**
         * errorCode is an HTTP status, 0, or one of the negative codes above.
         */
        void onFailure(int errorCode);
    }

    void postAttribution(@NonNull final Context context, @NonNull final String json, @Nullable final Callback callback) {
        final Headers headers = getMarketingHeader(context, apiToken);
        final RequestBody body = RequestBody.create(JSON, json);
        executeAsyncPostRequest(Environment.Route.ATTRIBUTION, headers, body, callback);
    }

    void postNotify(@NonNull final Context context, @NonNull final String json, @Nullable final NetworkRequest.Callback callback) {
        final Headers headers = getMarketingHeader(context, apiToken);
        final RequestBody body = RequestBody.create(JSON, json);
        executeAsyncPostRequest(Environment.Route.NOTIFY, headers, body, callback);
    }

    /**
     * Unlike the other two post methods, this one serializes the event itself. A JSONException
     * from toJSON therefore reaches the caller before any request is sent.
     */
    void postEvent(@NonNull final Context context, JSONEncodable event, @Nullable final Callback callback) throws JSONException {
        final Headers headers = getMarketingHeader(context, apiToken);
        final RequestBody body = RequestBody.create(JSON, event.toJSON().toString());
        executeAsyncPostRequest(Environment.Route.TRACK_EVENT, headers, body, callback);
    }

    private Headers getMarketingHeader(@NonNull final Context context, @NonNull final String apiToken) {
        // A trailing ".debug" is removed, so "com.example.app.debug" is sent as
        // "com.example.app". The token is sent without its environment prefix.
        final String clientAppId = context.getPackageName().replaceAll("\\.debug$", "");
        return new Headers.Builder()
                .add("X-CLIENT-ID", clientAppId)
                .add("X-CLIENT-TOKEN", apiToken)
                .build();
    }

    private void executeAsyncPostRequest(@NonNull final Environment.Route route,
                                         @NonNull final Headers headers,
                                         @Nullable final RequestBody body,
                                         @Nullable final Callback callback) {
        executeRequest(route, headers, body, callback);
    }

    private void executeRequest(@NonNull final Environment.Route route,
                                @NonNull final Headers headers,
                                @Nullable final RequestBody body,
                                @Nullable final Callback callback) {
        // If the route URL cannot be parsed, the method returns without sending anything or
        // calling the callback.
        final HttpUrl baseUrl = HttpUrl.parse(environment.getUrl(route));
        if (baseUrl == null) {
            return;
        }

        final OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
        clientBuilder.connectTimeout(30, TimeUnit.SECONDS);
        clientBuilder.readTimeout(30, TimeUnit.SECONDS);
        clientBuilder.writeTimeout(30, TimeUnit.SECONDS);

        final CertificateHelper certificateHelper = new CertificateHelper(environment, route);
        // The pinner is applied only when the helper asks for pinning and the parsed URL's text
        // still begins with the configured URL string.
        if (certificateHelper.shouldPin() && baseUrl.toString().startsWith(environment.getUrl(route))) {
            clientBuilder.certificatePinner(certificateHelper.getCertificatePinner());
        }

        final Request.Builder builder = new Request.Builder()
                .url(baseUrl)
                .headers(headers);

        // Without a body the builder keeps OkHttp's default GET. Every post method in this class
        // passes a body.
        if (body != null) {
            builder.post(body);
        }

        final Request request = builder.build();

        final OkHttpClient client = clientBuilder.build();

        // enqueue runs the call on OkHttp's dispatcher threads, so both callbacks below fire off
        // the caller's thread.
        client.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                if (callback != null) {
                    e.printStackTrace();
                    // Connection-level IOExceptions map to code 0, and the trace is printed only
                    // when a callback exists.
                    callback.onFailure(0);
                }
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                if (response.isSuccessful()) {
                    if (callback != null) {
                        final ResponseBody responseBody = response.body();
                        if (responseBody != null) {
                            JSONObject json = null;
                            try {
                                // string() reads the whole body. A JSONException reports -2 and a
                                // read error reports 0, and onSuccess runs only when parsing
                                // succeeded.
                                json = new JSONObject(responseBody.string());
                            } catch (JSONException e) {
                                callback.onFailure(ERROR_MALFORMED_JSON);
                            } catch (IOException e) {
                                callback.onFailure(0);
                            }
                            if (json != null) {
                                callback.onSuccess(json);
                            }
                        }
                    }
                } else {
                    // A non-2xx response with a body reports its status, for example 404. Without
                    // a body it reports -1.
                    if (response.body() != null) {
                        if (callback != null) {
                            callback.onFailure(response.code());
                        }
                    } else {
                        if (callback != null) {
                            callback.onFailure(ERROR_NO_RESPONSE);
                        }
                    }
                }
                // The response is closed after the callbacks, so the body is read before its
                // connection is released.
                if (response.body() != null) {
                    response.close();
                }
            }
        });
    }
}
