/*
 * Stand-in for the company's REST server (the back-end behind /oauth/token and /api/v2/..., which
 * can't be had). It answers every endpoint the app calls at one origin, from data loaded at start
 * from a seed file (see Store), and keeps what the app posts so that later reads show it.
 *
 * Sign-in services are not rebuilt: users/authenticate_google_oauth2 and users/authenticate_saml
 * always answer 401. Password sign-in (POST /oauth/token) is real: it checks the seeded passwords.
 *
 * Start: java -cp <gson jar>:<classes> standin.server.StandInServer <port> <seed.json>
 * In-process: StandInServer s = StandInServer.start(0, seedPath); s.port(); s.stop();
 */
package standin.server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class StandInServer {

    /** One HTTP answer. */
    static final class Reply {
        final int status;
        final String type;
        final byte[] body;
        final Map<String, String> headers = new LinkedHashMap<>();

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        static Reply json(int status, String json) {
            return new Reply(status, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
        }

        static Reply error(int status, String error, String description) {
            JsonObject o = new JsonObject();
            o.addProperty("error", error);
            o.addProperty("error_description", description);
            return json(status, o.toString());
        }
    }

    private final HttpServer server;
    private final ExecutorService executor;
    private final Store store;

    private StandInServer(int port, Path seed) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        store = new Store(seed, "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + port());
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.createContext("/", this::handle);
    }

    /** Binds on the loopback address (port 0 = a free port), loads the seed and starts serving. */
    public static StandInServer start(int port, Path seed) throws IOException {
        StandInServer s = new StandInServer(port, seed);
        s.server.start();
        return s;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        StandInServer s = start(Integer.parseInt(args[0]), Paths.get(args[1]));
        System.out.println("Stand-in server on http://127.0.0.1:" + s.port());
    }

    private void handle(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            String method = ex.getRequestMethod().toUpperCase();
            String override = ex.getRequestHeaders().getFirst("X-HTTP-Method-Override");
            boolean postOverride = "POST".equals(method) && override != null && !override.isEmpty();
            if (override != null && !override.isEmpty()) {
                method = override.toUpperCase();
            }
            String path = ex.getRequestURI().getRawPath().replaceAll("/+", "/");
            while (path.length() > 1 && path.endsWith("/")) {
                path = path.substring(0, path.length() - 1);
            }
            String body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
            Map<String, String> query = form(ex.getRequestURI().getRawQuery());
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            String token = auth != null && auth.regionMatches(true, 0, "Bearer ", 0, 7) ? auth.substring(7).trim() : null;
            synchronized (store) {
                reply = route(method, path, query, body, token, postOverride);
            }
        } catch (JsonParseException | IllegalStateException | NumberFormatException | ClassCastException e) {
            reply = Reply.error(400, "bad_request", String.valueOf(e.getMessage()));
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply = Reply.error(500, "server_error", String.valueOf(e));
        }
        ex.getResponseHeaders().set("Cache-Control", "no-store");
        for (Map.Entry<String, String> h : reply.headers.entrySet()) {
            ex.getResponseHeaders().set(h.getKey(), h.getValue());
        }
        if (reply.body == null) {
            ex.sendResponseHeaders(reply.status, -1);
        } else {
            ex.getResponseHeaders().set("Content-Type", reply.type);
            ex.sendResponseHeaders(reply.status, reply.body.length);
            OutputStream out = ex.getResponseBody();
            out.write(reply.body);
        }
        ex.close();
    }

    private Reply route(String method, String path, Map<String, String> q, String body, String token, boolean postOverride) {
        if (path.equals("/oauth/token") && method.equals("POST")) {
            return store.token(form(body));
        }
        if (path.startsWith("/avatars/") && method.equals("GET")) {
            return store.avatar(path.substring("/avatars/".length()).replace(".jpg", ""));
        }
        if (!path.startsWith("/api/v2/") && !path.equals("/privacy_policy")) {
            return Reply.error(404, "not_found", path);
        }
        String p = path.startsWith("/api/v2/") ? path.substring("/api/v2/".length()) : path.substring(1);
        if (p.equals("users/authentications")) {
            return store.authentications(q.get("email"));
        }
        if (p.equals("users/authenticate_google_oauth2") || p.equals("users/authenticate_saml")) {
            return Reply.error(401, "unauthorized", "Sign-in services are not available on the stand-in server");
        }
        if (token == null || !store.tokens.containsKey(token)) {
            return Reply.error(401, "invalid_token", "A valid bearer token is required");
        }
        long me = store.tokens.get(token);
        if (me < 0 && (p.equals("privacy_policy") || p.startsWith("users/me") || p.startsWith("faces_game/state")
                || !method.equals("GET"))) {
            return Reply.error(401, "invalid_token", "This call needs a signed-in user");
        }
        String[] s = p.split("/");
        String id = s.length > 1 ? s[1] : null;
        JsonObject in = body.trim().isEmpty() ? new JsonObject() : Store.parse(body).getAsJsonObject();
        String key = method + " " + s[0] + (s.length > 1 ? "/*" : "") + (s.length > 2 ? "/" + s[2] : "");
        switch (key) {
            case "GET privacy_policy": return store.privacyPolicy();
            case "GET users": return store.users(q);
            case "GET users/*": return id.equals("me") ? store.usersById(String.valueOf(me))
                    : id.equals("deleted") ? store.deleted("users", q) : store.usersById(id);
            case "PATCH users/*": return store.patchUser(Long.parseLong(id), Store.member(in, "users"));
            case "GET companies": return store.companies(q.get("id"));
            case "GET companies/*": return store.companies(String.valueOf(store.company.get("id")));
            case "GET field_definitions": return store.list("custom_fields", store.fieldDefinitions);
            case "GET linked_account_providers": return store.list("linked_account_providers", store.providers);
            case "GET groups": return store.groups(q);
            case "GET groups/*": return id.equals("deleted") ? store.deleted("groups", q) : store.group(Long.parseLong(id));
            case "GET search/*": return id.equals("users") ? store.searchUsers(q.get("q")) : store.searchGroups(q.get("q"));
            case "GET statuses": return store.statuses(q);
            case "POST statuses": return store.postStatus(me, Store.member(in, "statuses"));
            case "GET statuses/*": return id.equals("deleted") ? store.deleted("statuses", q) : store.status(Long.parseLong(id));
            case "PATCH statuses/*": return postOverride ? store.patchStatus(Long.parseLong(id), Store.fromQuery(q), true)
                    : store.patchStatus(Long.parseLong(id), Store.member(in, "statuses"), false);
            case "DELETE statuses/*": return store.deleteStatus(Long.parseLong(id));
            case "GET status_types": return store.list("status_types", store.statusTypes);
            case "GET faces_game/*":
                return id.equals("state") ? store.myState(me) : store.states(q);
            case "GET faces_game/*/deleted": return store.deleted("states", q);
            case "PATCH faces_game/*": return store.patchState(me, in.get("scores"));
            case "GET graph/*/fetch_roots": return store.graphRoots();
            case "GET graph/*/fetch_subgraph": return store.subgraph(Long.parseLong(q.get("root")), q.get("max_depth"));
            case "GET graph/*/fetch_graph": return store.graph(q.get("predicate[]"));
            case "POST graph/*/move_subgraph": return store.moveSubgraph(in);
            case "GET internal/*": return store.announcements();
            case "GET recognitions": return store.list("recognitions", store.recognitionsNewestFirst());
            case "POST recognitions": return store.postRecognitions(me, in.has("recognitions") ? in.get("recognitions") : new JsonObject());
            case "GET recognitions/*": return store.deleted("recognitions", q);
            case "PUT recognitions/*/like": return store.like(Long.parseLong(id), me, true);
            case "DELETE recognitions/*/like": return store.like(Long.parseLong(id), me, false);
            case "POST feedback": return store.feedback(me, Store.member(in, "feedback"));
            case "POST messages": return store.message(me, Store.member(in, "messages"));
            default: return Reply.error(404, "not_found", method + " " + path);
        }
    }

    /** Parses a form body or a raw query string into a map; repeated keys are joined with commas. */
    static Map<String, String> form(String raw) {
        Map<String, String> m = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) {
            return m;
        }
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = decode(eq < 0 ? pair : pair.substring(0, eq));
            String v = eq < 0 ? "" : decode(pair.substring(eq + 1));
            m.put(k, m.containsKey(k) ? m.get(k) + "," + v : v);
        }
        return m;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (IllegalArgumentException | UnsupportedEncodingException e) {
            return s;
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
