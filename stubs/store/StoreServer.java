// Stand-in for the store server, which cannot be had here: a small HTTP server (the JDK's) on
// 127.0.0.1 that answers from its catalogue (catalogue.json beside this file). It serves the app
// list, the update check (compares the posted version codes with the catalogue), an app's download
// address, the icons and the APK files (with byte ranges), and the HTTP-DNS locate path. Every answer
// is computed from the request and the catalogue. It cannot sign locate answers with the maker's key:
// it signs them with a key of its own, which the client's check rejects.
package store;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

public class StoreServer {
    /** One request as the server saw it: method, path, query parameters (form fields too) and headers. */
    public static class Request {
        public String method, path;
        public Map<String, String> params = new HashMap<>();
        public Map<String, String> headers = new HashMap<>();
    }

    public final List<Request> requests = Collections.synchronizedList(new ArrayList<>());
    /** When set, an APK answer sends its first half, then waits for this latch (at most 20 s) before the rest. */
    public volatile CountDownLatch gate;
    /** Settings for tests: ids whose APK answers 500, and a pause (ms) after each 4 KB of an APK sent. */
    public final Set<String> failingApks = ConcurrentHashMap.newKeySet();
    public volatile int apkPauseMs;
    private final JSONArray catalogue;
    private final HttpServer server;
    private final PrivateKey signKey;

    public StoreServer() throws Exception {
        try (InputStream in = StoreServer.class.getResourceAsStream("catalogue.json")) {
            catalogue = JSON.parseArray(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        signKey = generator.generateKeyPair().getPrivate();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
        server.start();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
        ((java.util.concurrent.ExecutorService) server.getExecutor()).shutdownNow();
    }

    public JSONArray catalogue() {
        return catalogue;
    }

    private void handle(HttpExchange exchange) throws IOException {
        Request request = new Request();
        request.method = exchange.getRequestMethod();
        request.path = exchange.getRequestURI().getPath();
        exchange.getRequestHeaders().forEach((k, v) -> request.headers.put(k.toLowerCase(), v.get(0)));
        parseForm(exchange.getRequestURI().getRawQuery(), request.params);
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String type = request.headers.getOrDefault("content-type", "");
        if (type.startsWith("application/x-www-form-urlencoded")) parseForm(body, request.params);
        requests.add(request);
        try {
            String path = request.path;
            if (path.startsWith("/apk/")) {
                JSONObject app = find("id", path.substring(5).replace(".apk", ""));
                if (app == null) send(exchange, 404, "text/plain", "no such file".getBytes(), null);
                else if (failingApks.contains(app.getString("id"))) send(exchange, 500, "text/plain", "broken".getBytes(), null);
                else sendRange(exchange, apk(app));
            } else if (path.startsWith("/icon/")) {
                JSONObject app = find("id", path.substring(6).replace(".png", ""));
                if (app == null) send(exchange, 404, "text/plain", "no such icon".getBytes(), null);
                else send(exchange, 200, "image/png", icon(app), null);
            } else if (path.endsWith("/interface/locate")) {
                locate(exchange, request);
            } else if (path.endsWith("/app/list")) {
                list(exchange, request);
            } else if (path.contains("update")) {
                update(exchange, body, request);
            } else if (path.contains("download")) {
                downloadInfo(exchange, request);
            } else {
                envelope(exchange, 404, "unknown path " + path, null);
            }
        } catch (Exception e) {
            envelope(exchange, 500, String.valueOf(e), null);
        }
    }

    private void list(HttpExchange exchange, Request request) throws IOException {
        int start = Integer.parseInt(request.params.getOrDefault("start", "0"));
        int max = Integer.parseInt(request.params.getOrDefault("max", "50"));
        JSONArray data = new JSONArray();
        for (int i = start; i < catalogue.size() && data.size() < max; i++) {
            JSONObject app = catalogue.getJSONObject(i);
            JSONObject item = item(app);
            item.put("recom_ver", "1");
            item.put("recom_type", 1);
            item.put("recom_source", "stand-in");
            item.put("recommend_desc", app.getString("description"));
            data.add(item);
        }
        JSONObject value = new JSONObject();
        value.put("data", data);
        value.put("more", start + data.size() < catalogue.size());
        envelope(exchange, 200, "", value);
    }

    private void update(HttpExchange exchange, String body, Request request) throws IOException {
        String json = body.trim().startsWith("[") ? body : null;
        for (String v : request.params.values()) if (v.trim().startsWith("[")) json = v;
        if (json == null) {
            envelope(exchange, 400, "no package list", null);
            return;
        }
        JSONArray installed = JSON.parseArray(json);
        JSONArray updates = new JSONArray();
        for (int i = 0; i < installed.size(); i++) {
            JSONObject one = installed.getJSONObject(i);
            JSONObject app = find("package_name", one.getString("package_name"));
            if (app != null && app.getIntValue("version_code") > one.getIntValue("version_code")) {
                JSONObject item = item(app);
                item.put("update_description", "Version " + app.getString("version_name"));
                updates.add(item);
            }
        }
        envelope(exchange, 200, "", updates);
    }

    private void downloadInfo(HttpExchange exchange, Request request) throws IOException {
        String key = request.params.containsKey("package_name") ? "package_name" : "id";
        JSONObject app = find(key, request.params.getOrDefault(key, request.path.substring(request.path.lastIndexOf('/') + 1)));
        if (app == null) {
            envelope(exchange, 404, "no such app", null);
            return;
        }
        JSONObject value = new JSONObject();
        value.put("download_url", apkUrl(app));
        value.put("size", apk(app).length);
        value.put("usage_size", apk(app).length * 2);
        value.put("package_name", app.getString("package_name"));
        value.put("version_code", app.getIntValue("version_code"));
        envelope(exchange, 200, "", value);
    }

    private void locate(HttpExchange exchange, Request request) throws Exception {
        JSONObject value = new JSONObject();
        value.put("expire", 300);
        JSONArray targets = new JSONArray();
        JSONObject target = new JSONObject();
        target.put("ip", "127.0.0.1");
        targets.add(target);
        value.put("targets", targets);
        value.put("name", request.params.get("name"));
        JSONObject answer = new JSONObject();
        answer.put("code", 200);
        answer.put("value", value);
        String body = answer.toJSONString();
        Signature signature = Signature.getInstance("MD5withRSA");
        signature.initSign(signKey);
        signature.update(body.getBytes(StandardCharsets.UTF_8));
        Map<String, String> headers = new HashMap<>();
        headers.put("secrete", Base64.getEncoder().encodeToString(signature.sign()));
        send(exchange, 200, "application/json", body.getBytes(StandardCharsets.UTF_8), headers);
    }

    private JSONObject item(JSONObject app) {
        JSONObject item = new JSONObject();
        for (String k : new String[]{"id", "name", "package_name", "version_code", "version_name", "description"}) {
            item.put(k, app.get(k));
        }
        item.put("icon", baseUrl() + "icon/" + app.getIntValue("id") + ".png");
        item.put("size", apk(app).length);
        item.put("url", apkUrl(app));
        return item;
    }

    private String apkUrl(JSONObject app) {
        return baseUrl() + "apk/" + app.getIntValue("id") + ".apk";
    }

    private JSONObject find(String key, String value) {
        for (int i = 0; i < catalogue.size(); i++) {
            JSONObject app = catalogue.getJSONObject(i);
            if (String.valueOf(app.get(key)).equals(value)) return app;
        }
        return null;
    }

    /** The app's package file: a zip naming the package and version, filled up to its apk_kb. */
    public byte[] apk(JSONObject app) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
                zip.setLevel(0);
                zip.putNextEntry(entry("META-INF/package.txt"));
                zip.write(("package=" + app.getString("package_name") + "\nversionCode=" + app.getIntValue("version_code")
                        + "\nversionName=" + app.getString("version_name") + "\n").getBytes(StandardCharsets.UTF_8));
                zip.putNextEntry(entry("assets/data.bin"));
                byte[] fill = new byte[app.getIntValue("apk_kb") * 1024];
                for (int i = 0; i < fill.length; i++) fill[i] = (byte) (i * 31 + app.getIntValue("id"));
                zip.write(fill);
            }
            return bytes.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A fixed time, so every answer for an app has the same bytes (a download resumed later still fits). */
    private static ZipEntry entry(String name) {
        ZipEntry entry = new ZipEntry(name);
        entry.setTime(0);
        return entry;
    }

    private byte[] icon(JSONObject app) throws IOException {
        BufferedImage image = new BufferedImage(48, 48, BufferedImage.TYPE_INT_ARGB);
        int rgb = Color.decode(app.getString("color")).getRGB();
        for (int y = 0; y < 48; y++) for (int x = 0; x < 48; x++) image.setRGB(x, y, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private void envelope(HttpExchange exchange, int code, String message, Object value) throws IOException {
        JSONObject result = new JSONObject();
        result.put("code", code);
        result.put("message", message);
        result.put("value", value);
        send(exchange, 200, "application/json", result.toJSONString().getBytes(StandardCharsets.UTF_8), null);
    }

    private void sendRange(HttpExchange exchange, byte[] file) throws IOException {
        String range = exchange.getRequestHeaders().getFirst("Range");
        if (range == null || !range.startsWith("bytes=")) {
            send(exchange, 200, "application/vnd.android.package-archive", file, null);
            return;
        }
        String[] parts = range.substring(6).split("-", -1);
        int from = Integer.parseInt(parts[0]);
        int to = parts[1].isEmpty() ? file.length - 1 : Math.min(file.length - 1, Integer.parseInt(parts[1]));
        if (from >= file.length) {
            send(exchange, 416, "text/plain", new byte[0], null);
            return;
        }
        byte[] part = new byte[to - from + 1];
        System.arraycopy(file, from, part, 0, part.length);
        Map<String, String> headers = new HashMap<>();
        headers.put("Content-Range", "bytes " + from + "-" + to + "/" + file.length);
        send(exchange, 206, "application/vnd.android.package-archive", part, headers);
    }

    private void send(HttpExchange exchange, int status, String type, byte[] body, Map<String, String> headers) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
        if (headers != null) headers.forEach((k, v) -> exchange.getResponseHeaders().set(k, v));
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        CountDownLatch hold = type.endsWith("archive") ? gate : null;
        int half = hold != null ? body.length / 2 : body.length;
        try (OutputStream out = exchange.getResponseBody()) {
            write(out, body, 0, half, type);
            if (hold != null) {
                try {
                    hold.await(20, TimeUnit.SECONDS);
                } catch (InterruptedException ignored) {
                }
            }
            write(out, body, half, body.length, type);
        }
    }

    /** Writes body[from, to) in 4 KB pieces, pausing apkPauseMs after each piece of an APK. */
    private void write(OutputStream out, byte[] body, int from, int to, String type) throws IOException {
        for (int at = from; at < to; at += 4096) {
            out.write(body, at, Math.min(4096, to - at));
            out.flush();
            if (apkPauseMs > 0 && type.endsWith("package-archive")) {
                try {
                    Thread.sleep(apkPauseMs);
                } catch (InterruptedException e) {
                    throw new IOException(e);
                }
            }
        }
    }

    private static void parseForm(String raw, Map<String, String> into) throws IOException {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            into.put(k, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }
}
