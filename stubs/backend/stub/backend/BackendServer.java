// Stand-in for the app's backend API server, its event endpoint and the VPN servers' live report
// (a plain JDK HTTP server; see the class comment).
package stub.backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.zip.GZIPOutputStream;

/**
 * Stands in for the app's backend API (api/service/ApiService.kt), its event endpoint
 * (app/event/EventReporter.kt, POST /messure/) and the VPN servers' live report
 * (CoreServerManager.postHeartBeat, GET /live): a plain JDK HTTP server on a local port that
 * answers every endpoint from the request and from backend-data.json beside this file.
 *
 * API answers are BaseHttpResult {code, message, data} in the app's wire encoding: the request
 * body is Base64(MIME) of JSON XOR the request header salt.substring(6) (RequestConverter); the
 * answer carries its own random "salt" header and is Base64 of JSON XOR salt.substring(7),
 * gzipped when the request accepts gzip (ResponseInterceptor). The JDK server adds the Date
 * header itself. /messure/ and /live are plain JSON.
 */
public final class BackendServer {

    /** One recorded request: method, path, query, Host header and decoded body. */
    public static final class Req {
        public final String method, path, query, host, body;

        Req(String method, String path, String query, String host, String body) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.host = host;
            this.body = body;
        }

        @Override
        public String toString() {
            return method + " " + path + (query == null ? "" : "?" + query) + " host=" + host
                    + (body.isEmpty() ? "" : " body=" + body);
        }
    }

    private static final String DATA_FILE = "stubs/backend/stub/backend/backend-data.json";
    private static final String SALT_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";

    private final HttpServer http;
    private final JsonObject data;
    private final Gson gson = new Gson();
    private final SecureRandom random = new SecureRandom();
    private final List<Req> requests = new CopyOnWriteArrayList<>();
    private final List<String> events = new CopyOnWriteArrayList<>();
    private final List<Map<String, String>> lives = new CopyOnWriteArrayList<>();
    private final Map<String, Integer> forced = new ConcurrentHashMap<>();
    private final Map<String, Long> delays = new ConcurrentHashMap<>();

    private BackendServer(int port) throws IOException {
        data = loadData();
        // Bound on every address so that the nodes' loopback addresses (127.0.0.x) reach it too.
        http = HttpServer.create(new InetSocketAddress(port), 0);
        http.createContext("/", this::handle);
        // one thread per exchange, so that a delayed answer holds up no other request
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend");
            t.setDaemon(true);
            return t;
        }));
    }

    /** Starts a server on the port (0 = a free one). */
    public static BackendServer start(int port) throws IOException {
        BackendServer server = new BackendServer(port);
        server.http.start();
        log("listening on " + server.baseUrl());
        return server;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public void stop() {
        http.stop(0);
    }

    public List<Req> requests() {
        return requests;
    }

    /** JSON bodies posted to /messure/. */
    public List<String> events() {
        return events;
    }

    /** Query parameters of each GET /live. */
    public List<Map<String, String>> lives() {
        return lives;
    }

    /** The data the answers are made from; a test may change it. */
    public JsonObject data() {
        return data;
    }

    /** Every following API answer whose path contains pathPart carries this code (0 clears it). */
    public void forceCode(String pathPart, int code) {
        if (code == 0) forced.remove(pathPart);
        else forced.put(pathPart, code);
    }

    /** Every following API answer whose path contains pathPart comes this many ms late (0 clears it). */
    public void delay(String pathPart, long millis) {
        if (millis == 0) delays.remove(pathPart);
        else delays.put(pathPart, millis);
    }

    public static void main(String[] args) throws IOException {
        BackendServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println(server.baseUrl());
    }

    private static JsonObject loadData() throws IOException {
        Path file = Paths.get(System.getProperty("backend.data", DATA_FILE));
        if (Files.exists(file)) {
            return JsonParser.parseString(new String(Files.readAllBytes(file), StandardCharsets.UTF_8)).getAsJsonObject();
        }
        try (InputStream in = BackendServer.class.getResourceAsStream("backend-data.json")) {
            if (in == null) throw new IOException("no backend data at " + file.toAbsolutePath());
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    private static void log(String line) {
        System.out.println("[backend] " + line);
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String method = ex.getRequestMethod();
            String path = ex.getRequestURI().getRawPath();
            String query = ex.getRequestURI().getRawQuery();
            Map<String, String> params = parseQuery(query);
            byte[] raw = ex.getRequestBody().readAllBytes();
            String salt = ex.getRequestHeaders().getFirst("salt");
            String body = path.startsWith("/api/") && salt != null && raw.length > 0
                    ? new String(xor(salt.substring(6).getBytes(StandardCharsets.UTF_8), Base64.getMimeDecoder().decode(raw)), StandardCharsets.UTF_8)
                    : new String(raw, StandardCharsets.UTF_8);
            Req req = new Req(method, path, query, ex.getRequestHeaders().getFirst("Host"), body);
            requests.add(req);

            if (path.equals("/messure/") && method.equals("POST")) {
                events.add(body);
                log(req + " -> event kept");
                sendPlain(ex, 200, "{\"code\":0,\"message\":\"" + message(0) + "\"}");
            } else if ((path.equals("/live") || path.equals("/live/")) && method.equals("GET")) {
                lives.add(params);
                log(req + " -> live kept");
                sendPlain(ex, 200, "{\"code\":0,\"message\":\"" + message(0) + "\"}");
            } else if (path.startsWith("/api/v1/")) {
                String name = path.substring("/api/v1/".length()).replaceAll("/$", "");
                JsonObject result = answer(method + " " + name, params, body, ex);
                if (result == null) {
                    log(req + " -> 404");
                    sendPlain(ex, 404, "{\"code\":404,\"message\":\"not found\"}");
                    return;
                }
                for (Map.Entry<String, Integer> f : forced.entrySet()) {
                    if (path.contains(f.getKey())) {
                        int code = f.getValue();
                        result = result(code, code == 20004 ? data.get("version") : JsonNull.INSTANCE);
                    }
                }
                log(req + " -> " + result.get("code"));
                for (Map.Entry<String, Long> d : delays.entrySet()) {
                    if (path.contains(d.getKey())) sleep(d.getValue());
                }
                sendEncoded(ex, gson.toJson(result));
            } else {
                log(req + " -> 404");
                sendPlain(ex, 404, "{\"code\":404,\"message\":\"not found\"}");
            }
        } catch (RuntimeException e) {
            log("error " + e);
            sendPlain(ex, 500, "{\"code\":500,\"message\":\"" + e.getClass().getSimpleName() + "\"}");
        } finally {
            ex.close();
        }
    }

    /** The BaseHttpResult for one API call, or null for an unknown one. */
    private JsonObject answer(String call, Map<String, String> params, String body, HttpExchange ex) {
        switch (call) {
            case "GET sda": {
                if (isEmpty(params.get("p"))) return result(20001, JsonNull.INSTANCE);
                return result(0, data.get("ad_configs"));
            }
            case "POST server-hb": {
                JsonObject req = JsonParser.parseString(body).getAsJsonObject();
                if (!req.has("device") || isEmpty(req.get("device").getAsString())) return result(20001, JsonNull.INSTANCE);
                return result(0, new JsonObject());
            }
            case "GET op": {
                JsonObject ops = new JsonObject();
                for (Map.Entry<String, JsonElement> e : data.getAsJsonObject("ops_hosts").entrySet()) {
                    JsonArray urls = new JsonArray();
                    for (JsonElement host : e.getValue().getAsJsonArray()) {
                        urls.add("http://" + host.getAsString() + ":" + port() + "/");
                    }
                    ops.add(e.getKey(), urls);
                }
                return result(0, ops);
            }
            case "GET notice":
                return result(0, data.get("notices"));
            case "GET server-data": {
                JsonArray groups = new JsonArray();
                for (JsonElement g : data.getAsJsonArray("groups")) {
                    JsonObject group = g.getAsJsonObject().deepCopy();
                    for (JsonElement n : group.getAsJsonArray("network")) {
                        JsonObject node = n.getAsJsonObject();
                        node.remove("load");
                        node.remove("used_mode");
                        node.remove("accounts");
                    }
                    groups.add(group);
                }
                return result(0, groups);
            }
            case "POST smart-free-s":
            case "POST smart-s": {
                List<JsonObject> nodes = nodes(call.endsWith("free-s"));
                nodes.sort(Comparator.comparingDouble(n -> n.get("load").getAsDouble()));
                JsonArray conns = new JsonArray();
                for (JsonObject node : nodes) conns.add(usrConn(node));
                return result(0, conns);
            }
            case "POST choice-free-s":
            case "POST server-connect-choice": {
                JsonObject req = JsonParser.parseString(body).getAsJsonObject();
                String nId = req.has("n_id") ? req.get("n_id").getAsString() : "";
                for (JsonObject node : nodes(call.endsWith("free-s"))) {
                    if (node.get("n_id").getAsString().equals(nId)) return result(0, usrConn(node));
                }
                return result(20040, JsonNull.INSTANCE);
            }
            case "GET version": {
                JsonObject latest = data.getAsJsonObject("version");
                String client = ex.getRequestHeaders().getFirst("version");
                if (compareVersions(latest.get("version").getAsString(), client == null ? "0" : client) > 0) {
                    return result(0, latest);
                }
                JsonObject none = new JsonObject();
                none.addProperty("link", latest.get("link").getAsString());
                none.addProperty("log", "");
                none.addProperty("version", "");
                return result(0, none);
            }
            case "GET ip-info": {
                String ip = params.get("ip");
                if (ip == null) ip = ex.getRemoteAddress().getAddress().getHostAddress();
                JsonObject checker = new JsonObject();
                checker.addProperty("country", country(ip));
                return result(0, checker);
            }
            default:
                return null;
        }
    }

    /** Nodes of every group, the free ones (n_l 0) only when asked. */
    private List<JsonObject> nodes(boolean freeOnly) {
        List<JsonObject> nodes = new ArrayList<>();
        for (JsonElement g : data.getAsJsonArray("groups")) {
            for (JsonElement n : g.getAsJsonObject().getAsJsonArray("network")) {
                JsonObject node = n.getAsJsonObject();
                if (!freeOnly || node.get("n_l").getAsInt() == 0) nodes.add(node);
            }
        }
        return nodes;
    }

    private static JsonObject usrConn(JsonObject node) {
        JsonObject conn = new JsonObject();
        conn.add("accounts", node.get("accounts"));
        conn.addProperty("ip", node.getAsJsonArray("ip_list").get(0).getAsString());
        conn.add("load", node.get("load"));
        conn.add("network_name", node.get("n_n_m"));
        conn.add("network_id", node.get("n_id"));
        conn.add("network_icon", node.get("n_i"));
        conn.add("ctn", node.get("ctn"));
        conn.add("used_mode", node.get("used_mode"));
        return conn;
    }

    private String country(String ip) {
        JsonObject known = data.getAsJsonObject("ip_countries");
        if (known.has(ip)) return known.get(ip).getAsString();
        for (JsonObject node : nodes(false)) {
            for (JsonElement addr : node.getAsJsonArray("ip_list")) {
                if (addr.getAsString().equals(ip)) return node.get("ctn").getAsString();
            }
        }
        return "";
    }

    private JsonObject result(int code, JsonElement value) {
        JsonObject result = new JsonObject();
        result.addProperty("code", code);
        result.addProperty("message", message(code));
        result.add("data", value);
        return result;
    }

    private String message(int code) {
        JsonElement m = data.getAsJsonObject("messages").get(String.valueOf(code));
        return m == null ? "" : m.getAsString();
    }

    private void sendEncoded(HttpExchange ex, String json) throws IOException {
        StringBuilder salt = new StringBuilder();
        for (int i = 0; i < 16; i++) salt.append(SALT_CHARS.charAt(random.nextInt(SALT_CHARS.length())));
        byte[] out = Base64.getEncoder().encode(xor(salt.substring(7).getBytes(StandardCharsets.UTF_8), json.getBytes(StandardCharsets.UTF_8)));
        ex.getResponseHeaders().set("salt", salt.toString());
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        String accept = ex.getRequestHeaders().getFirst("Accept-Encoding");
        if (accept != null && accept.contains("gzip")) {
            ByteArrayOutputStream zipped = new ByteArrayOutputStream();
            try (GZIPOutputStream gz = new GZIPOutputStream(zipped)) {
                gz.write(out);
            }
            out = zipped.toByteArray();
            ex.getResponseHeaders().set("Content-Encoding", "gzip");
        }
        send(ex, 200, out);
    }

    private static void sendPlain(HttpExchange ex, int status, String json) throws IOException {
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        send(ex, status, json.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, byte[] out) throws IOException {
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    /** The app's XorUtil.xor: the key repeats over the text. */
    static byte[] xor(byte[] key, byte[] text) {
        byte[] result = new byte[text.length];
        for (int i = 0; i < text.length; i++) result[i] = (byte) (key[i % key.length] ^ text[i]);
        return result;
    }

    private static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Integer.compare(part(x, i), part(y, i));
            if (d != 0) return d;
        }
        return 0;
    }

    private static int part(String[] parts, int i) {
        if (i >= parts.length) return 0;
        String digits = parts[i].replaceAll("\\D.*", "");
        return digits.isEmpty() ? 0 : Integer.parseInt(digits);
    }

    private static Map<String, String> parseQuery(String query) {
        Map<String, String> params = new LinkedHashMap<>();
        if (query == null || query.isEmpty()) return params;
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return params;
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
