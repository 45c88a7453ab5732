// Stand-in for the library's back end, which cannot be had here. It serves the attribution,
// notify and track routes on a loopback port, works out each answer from the request, and keeps
// what it recorded so that the example and the tests can read it. Compiled for tests only.
package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

public final class BackendServer {

    private final String apiToken;
    private final HttpServer server;
    /** Device key (client id and android id) to what the server gave that device. */
    private final Map<String, JSONObject> users = new HashMap<>();
    /** User id to the notify and track events recorded for that user. */
    private final Map<String, List<JSONObject>> events = new HashMap<>();
    private int attributions = 0;

    /** Starts serving on the given loopback port (0 picks a free one), accepting only apiToken. */
    public BackendServer(String apiToken, int port) throws IOException {
        this.apiToken = apiToken;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/v0/attribute", exchange -> handle(exchange, this::attribute));
        server.createContext("/v0/notify", exchange -> handle(exchange, (client, body) -> record(body, "notify", body.getString("event"))));
        server.createContext("/v0/track", exchange -> handle(exchange, (client, body) -> record(body, "track", body.getJSONObject("event").getString("name"))));
        server.start();
    }

    /** The value for the system property applike.server. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** How many attribution requests were answered. */
    public synchronized int attributions() {
        return attributions;
    }

    /** Each recorded event of the user: route, event name and the body that was received. */
    public synchronized List<JSONObject> events(String userId) {
        return new ArrayList<>(events.getOrDefault(userId, new ArrayList<>()));
    }

    private interface Route {
        Object answer(String client, JSONObject body) throws JSONException, Failure;
    }

    private static final class Failure extends Exception {
        private final int status;

        private Failure(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    private void handle(HttpExchange exchange, Route route) throws IOException {
        int status = 200;
        String answer;
        try {
            final String client = exchange.getRequestHeaders().getFirst("X-CLIENT-ID");
            if (client == null || !apiToken.equals(exchange.getRequestHeaders().getFirst("X-CLIENT-TOKEN"))) {
                throw new Failure(401, "unknown client or token");
            }
            final JSONObject body;
            try {
                body = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            } catch (JSONException e) {
                throw new Failure(400, "body is not a JSON object");
            }
            synchronized (this) {
                answer = route.answer(client, body).toString();
            }
        } catch (Failure e) {
            status = e.status;
            answer = error(e.getMessage());
        } catch (JSONException e) {
            status = 400;
            answer = error(e.getMessage());
        }
        final byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String error(String message) {
        return new JSONObject(Map.of("error", String.valueOf(message))).toString();
    }

    private JSONObject attribute(String client, JSONObject body) throws JSONException {
        final String device = client + "/" + body.getJSONObject("user").getString("androidId");
        JSONObject user = users.get(device);
        if (user == null) {
            user = new JSONObject()
                    .put("id", UUID.randomUUID().toString())
                    .put("appInstallCount", 0)
                    .put("attributedAt", format(new Date()));
            users.put(device, user);
            events.put(user.getString("id"), new ArrayList<>());
        }
        user.put("appInstallCount", user.getInt("appInstallCount") + 1);
        attributions++;

        final Map<String, String> referrer = new HashMap<>();
        if (!body.isNull("referrer")) {
            for (String pair : body.getJSONObject("referrer").getString("value").split("&")) {
                final int split = pair.indexOf('=');
                if (split > 0) {
                    referrer.put(decode(pair.substring(0, split)), decode(pair.substring(split + 1)));
                }
            }
        }
        final JSONObject attribution = new JSONObject()
                .put("id", Integer.parseInt(referrer.getOrDefault("campaignId", "0")))
                .put("type", referrer.getOrDefault("type", "organic"))
                .put("channel", named(referrer, "channel"))
                .put("network", named(referrer, "network"))
                .put("subId", referrer.getOrDefault("subId", null))
                .put("subAppId", referrer.getOrDefault("subAppId", null))
                .put("adSetId", referrer.getOrDefault("adSetId", null))
                .put("attributedAt", user.getString("attributedAt"));
        final JSONObject answer = new JSONObject()
                .put("user", new JSONObject().put("id", user.getString("id")).put("appInstallCount", user.getInt("appInstallCount")))
                .put("attribution", attribution);
        if (referrer.containsKey("recruiterAdvertiserId")) {
            answer.put("recruiter", new JSONObject()
                    .put("advertiserId", referrer.get("recruiterAdvertiserId"))
                    .put("clientId", referrer.get("recruiterClientId")));
        }
        return answer;
    }

    private static JSONObject named(Map<String, String> referrer, String key) throws JSONException {
        return new JSONObject()
                .put("id", Integer.parseInt(referrer.getOrDefault(key + "Id", "0")))
                .put("name", referrer.getOrDefault(key, "organic"));
    }

    private JSONObject record(JSONObject body, String route, String event) throws JSONException, Failure {
        final List<JSONObject> recorded = events.get(body.getJSONObject("user").getString("userId"));
        if (recorded == null) {
            throw new Failure(404, "unknown user");
        }
        final JSONObject entry = new JSONObject().put("route", route).put("event", event).put("body", body);
        recorded.add(entry);
        return new JSONObject().put("recorded", entry).put("count", recorded.size());
    }

    private static String decode(String text) {
        return URLDecoder.decode(text, StandardCharsets.UTF_8);
    }

    private static String format(Date date) {
        final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(date);
    }
}
