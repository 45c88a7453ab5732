package info.applike.applikeattribution;

import android.app.Application;
import android.provider.Settings;

import androidx.annotation.NonNull;

import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;
import java.util.function.Predicate;

import stub.BackendServer;

/**
 * Starts the back-end stand-in for each test, points the library at it, and destroys every SDK
 * that a test built.
 */
abstract class BackendTestBase {

    static final String TOKEN = "abc";

    BackendServer server;
    Application app;
    final List<MarketingSdk> built = new ArrayList<>();
    /** Bodies that the server started by serve received. */
    final List<String> received = Collections.synchronizedList(new ArrayList<>());
    private HttpServer other;

    @Before
    public void startServer() throws Exception {
        server = new BackendServer(TOKEN, 0);
        System.setProperty("applike.server", server.url());
        app = RuntimeEnvironment.getApplication();
        // A real device always has an android id; Robolectric's starts without one.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "android-id-1");
    }

    @After
    public void stopServer() {
        for (MarketingSdk sdk : built) {
            sdk.onDestroy();
        }
        server.stop();
        if (other != null) {
            other.stop(0);
        }
        System.clearProperty("applike.server");
    }

    /** Points the library at a server that answers each request as "STATUS BODY" from its body. */
    void serve(Function<String, String> answer) throws IOException {
        serve(exchange -> {
            final String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            received.add(body);
            final String[] reply = answer.apply(body).split(" ", 2);
            final byte[] bytes = reply[1].getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(Integer.parseInt(reply[0]), bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
    }

    /** Points the library at a server that answers each request with the handler, in place of the last one. */
    void serve(HttpHandler handler) throws IOException {
        if (other != null) {
            other.stop(0);
        }
        other = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        other.createContext("/", handler);
        other.start();
        System.setProperty("applike.server", "http://127.0.0.1:" + other.getAddress().getPort());
    }

    MarketingSdk sandbox() {
        return build(new MarketingSdkBuilder(app, "sandbox-" + TOKEN));
    }

    /** A callback that adds "notified NAME", "already NAME" or "failed NAMES" to results. */
    static NotifyCallback recording(BlockingQueue<String> results) {
        return new NotifyCallback() {
            @Override
            public void onFailure(@NonNull String[] eventNames, @NonNull Exception e) {
                results.add("failed " + String.join(",", eventNames));
            }

            @Override
            public void onAlreadyNotified(@NonNull String eventName) {
                results.add("already " + eventName);
            }

            @Override
            public void onNotified(@NonNull String eventName) {
                results.add("notified " + eventName);
            }
        };
    }

    /** The next count results, in any order. */
    static Set<String> next(BlockingQueue<String> results, int count) throws InterruptedException {
        final Set<String> next = new HashSet<>();
        for (int i = 0; i < count; i++) {
            next.add(results.poll(10, TimeUnit.SECONDS));
        }
        return next;
    }

    MarketingSdk build(SdkBuilder builder) {
        final MarketingSdk sdk = builder.build();
        built.add(sdk);
        return sdk;
    }

    /** Waits up to ten seconds until the user's recorded events satisfy the condition. */
    List<JSONObject> awaitEvents(String userId, Predicate<List<JSONObject>> condition) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            final List<JSONObject> events = server.events(userId);
            if (condition.test(events)) {
                return events;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("events not recorded: " + server.events(userId));
    }

    static Set<String> names(List<JSONObject> events) {
        final Set<String> names = new HashSet<>();
        for (JSONObject event : events) {
            names.add(event.optString("event"));
        }
        return names;
    }
}
