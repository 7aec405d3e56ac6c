// Stand-in for the app's backend server (not the real one): a small HTTP server on the JDK's
// com.sun.net.httpserver that the app reaches through the JVM proxy properties. It answers the
// endpoints of notes/api.md from the in-memory State, serves the images it names and the uploads.
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;

public final class Backend {

    /** host of every URL the app uses; image URLs are handed out under it */
    public static final String HOST = "http://www.app-host.example";

    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    private final HttpServer server;
    private final Map<String, Route> routes = new HashMap<>();
    private final Map<String, byte[]> pngs = new HashMap<>();
    private State state;

    interface Route {
        Map<String, Object> call(Req r) throws Exception;
    }

    /** a refusal; becomes {code, msg} */
    static final class Refused extends RuntimeException {
        final int code;

        Refused(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    private Backend(int port) throws IOException {
        System.setProperty("java.awt.headless", "true");
        state = load();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::serve);
        server.setExecutor(Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "backend");
            t.setDaemon(true);
            return t;
        }));
        AccountApi.register(this);
        ShopApi.register(this);
        CommunityApi.register(this);
        server.start();
    }

    public static Backend start(int port) {
        try {
            return new Backend(port);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** reloads all state from the seed file */
    public synchronized void reset() {
        state = load();
    }

    public synchronized State state() {
        return state;
    }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        Backend b = start(port);
        System.out.println("backend stand-in listening on 127.0.0.1:" + b.port());
    }

    private static State load() {
        String path = System.getProperty("backend.seed", "stubs/server/seed.json");
        try (Reader in = new InputStreamReader(Files.newInputStream(Paths.get(path)), StandardCharsets.UTF_8)) {
            State s = GSON.fromJson(in, State.class);
            s.settle();
            return s;
        } catch (IOException e) {
            throw new IllegalStateException("cannot read seed " + path, e);
        }
    }

    void route(String path, Route r) {
        routes.put(path.toLowerCase(Locale.ROOT), r);
    }

    // ---- request handling ----

    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            path = path == null ? "" : path.trim();
            byte[] in = readAll(ex.getRequestBody());
            if (path.toLowerCase(Locale.ROOT).startsWith("/img/")) {
                serveImage(ex, path.substring(5));
                return;
            }
            if (path.toLowerCase(Locale.ROOT).startsWith("/app/")) path = path.substring(4);
            String key = path.toLowerCase(Locale.ROOT);
            while (key.endsWith("/") && key.length() > 1) key = key.substring(0, key.length() - 1);
            Map<String, Object> reply;
            if (key.equals("/upload/upload")) {
                reply = upload(ex.getRequestHeaders().getFirst("Content-Type"), in);
            } else {
                Route r = routes.get(key);
                if (r == null) {
                    send(ex, 404, "text/plain", ("no such path " + path).getBytes(StandardCharsets.UTF_8));
                    return;
                }
                Req req = new Req(key, parse(new String(in, StandardCharsets.UTF_8)));
                synchronized (this) {
                    try {
                        reply = r.call(req);
                    } catch (Refused e) {
                        reply = fail(e.code, e.getMessage());
                    }
                }
            }
            send(ex, 200, "application/json;charset=utf-8", GSON.toJson(reply).getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static JsonObject parse(String body) {
        body = body.trim();
        if (body.isEmpty()) return new JsonObject();
        try {
            JsonElement e = JsonParser.parseString(body);
            return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
        } catch (RuntimeException e) {
            return new JsonObject();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    // ---- images ----

    private void serveImage(HttpExchange ex, String name) throws IOException {
        if (name.startsWith("upload/")) {
            State.Upload u;
            synchronized (this) {
                u = state.uploads.get(toInt(name.substring(7), -1));
            }
            if (u == null) {
                send(ex, 404, "text/plain", new byte[0]);
                return;
            }
            send(ex, 200, "image/png", u.bytes);
            return;
        }
        byte[] png;
        synchronized (pngs) {
            png = pngs.get(name);
            if (png == null) {
                BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
                int h = name.hashCode();
                Color c = new Color(128 + (h & 0x7f), 128 + ((h >> 8) & 0x7f), 128 + ((h >> 16) & 0x7f));
                for (int y = 0; y < 64; y++) for (int x = 0; x < 64; x++) img.setRGB(x, y, c.getRGB());
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                ImageIO.write(img, "png", out);
                png = out.toByteArray();
                pngs.put(name, png);
            }
        }
        send(ex, 200, "image/png", png);
    }

    /** multipart/form-data with one file part named "file" */
    private Map<String, Object> upload(String contentType, byte[] body) {
        int b = contentType == null ? -1 : contentType.indexOf("boundary=");
        if (b < 0) return fail(400, "请上传图片");
        String boundary = contentType.substring(b + 9).split(";")[0].trim();
        if (boundary.startsWith("\"")) boundary = boundary.substring(1, boundary.length() - 1);
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int headStart = pos + delim.length + 2;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headStart);
            if (headEnd < 0) break;
            String head = new String(body, headStart, headEnd - headStart, StandardCharsets.UTF_8);
            int next = indexOf(body, ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1), headEnd);
            if (next < 0) break;
            if (head.contains("name=\"file\"")) {
                byte[] bytes = new byte[next - headEnd - 4];
                System.arraycopy(body, headEnd + 4, bytes, 0, bytes.length);
                if (bytes.length == 0) return fail(400, "请上传图片");
                String fn = "";
                int f = head.indexOf("filename=\"");
                if (f >= 0) fn = head.substring(f + 10, head.indexOf('"', f + 10));
                synchronized (this) {
                    State.Upload u = new State.Upload();
                    u.id = state.newId();
                    u.name = fn;
                    u.bytes = bytes;
                    state.uploads.put(u.id, u);
                    return ok(map("id", u.id, "url", uploadUrl(u.id)), "上传成功");
                }
            }
            pos = next + 2;
        }
        return fail(400, "请上传图片");
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }

    static String uploadUrl(int id) {
        return HOST + "/img/upload/" + id;
    }

    /** absolute URL of a seed image name (names already absolute pass through) */
    static String img(String name) {
        if (name == null || name.isEmpty()) return "";
        if (name.startsWith("http")) return name;
        return HOST + "/img/" + name + ".png";
    }

    /** urls of a comma-joined list of upload ids (or urls) */
    List<String> uploadUrls(String ids) {
        List<String> out = new ArrayList<>();
        for (String s : ids.split(",")) {
            s = s.trim();
            if (s.isEmpty() || s.equals("null")) continue;
            if (s.startsWith("http")) out.add(s);
            else if (state.uploads.containsKey(toInt(s, -1))) out.add(uploadUrl(toInt(s, -1)));
        }
        return out;
    }

    // ---- auth ----

    State st() {
        return state;
    }

    /** the user of the body's token, or Refused */
    State.User auth(Req r) {
        State.User u = userOf(r);
        if (u == null) throw new Refused(401, "登录已失效，请重新登录");
        return u;
    }

    /** the user of the body's token, or null */
    State.User userOf(Req r) {
        String t = r.s("token");
        Integer uid = t.isEmpty() ? null : state.tokens.get(t);
        return uid == null ? null : state.user(uid);
    }

    String newToken(State.User u) {
        String t = Long.toHexString(Double.doubleToLongBits(Math.random())) + Integer.toHexString(u.uid);
        state.tokens.put(t, u.uid);
        return t;
    }

    // ---- reply helpers ----

    static Map<String, Object> ok(Object data, String msg) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("code", 200);
        m.put("msg", msg);
        m.put("data", data);
        return m;
    }

    static Map<String, Object> ok(Object data) {
        return ok(data, "请求成功");
    }

    static Map<String, Object> fail(int code, String msg) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("code", code);
        m.put("msg", msg);
        m.put("data", null);
        return m;
    }

    static Map<String, Object> fail(String msg) {
        return fail(400, msg);
    }

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    static String money(double d) {
        return new DecimalFormat("0.00").format(d);
    }

    /** wall-clock epoch seconds (java.time, so a Robolectric sandbox's fake clock does not apply) */
    static long now() {
        return nowMillis() / 1000;
    }

    static long nowMillis() {
        return java.time.Instant.now().toEpochMilli();
    }

    static String time(long epochSeconds) {
        return date(epochSeconds, "yyyy-MM-dd HH:mm:ss");
    }

    static String date(long epochSeconds, String pattern) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(epochSeconds * 1000));
    }

    static int toInt(String s, int def) {
        try {
            return (int) Double.parseDouble(s.trim());
        } catch (RuntimeException e) {
            return def;
        }
    }

    static double toDouble(String s, double def) {
        try {
            return Double.parseDouble(s.trim());
        } catch (RuntimeException e) {
            return def;
        }
    }

    static <T> List<T> page(List<T> all, int page, int size) {
        if (page < 1) page = 1;
        int from = (page - 1) * size;
        if (from >= all.size()) return new ArrayList<>();
        return new ArrayList<>(all.subList(from, Math.min(all.size(), from + size)));
    }

    static List<Integer> ids(String csv) {
        List<Integer> out = new ArrayList<>();
        for (String s : csv.split(",")) {
            int i = toInt(s, -1);
            if (i >= 0 && !s.trim().isEmpty()) out.add(i);
        }
        return out;
    }

    // ---- request ----

    /** a request body with loose readers: strings, numbers and "null" alike */
    static final class Req {
        final String path;
        final JsonObject body;

        Req(String path, JsonObject body) {
            this.path = path;
            this.body = body;
        }

        boolean has(String k) {
            return !s(k).isEmpty();
        }

        /** the value as text, "" when missing, null or "null" */
        String s(String k) {
            JsonElement e = body.get(k);
            if (e == null || e.isJsonNull()) return "";
            String v = e.isJsonPrimitive() ? e.getAsString() : e.toString();
            v = v.trim();
            if (v.equals("null")) return "";
            if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isNumber() && v.endsWith(".0")) v = v.substring(0, v.length() - 2);
            return v;
        }

        int i(String k, int def) {
            return toInt(s(k), def);
        }

        int i(String k) {
            return i(k, 0);
        }

        double d(String k) {
            return toDouble(s(k), 0);
        }

        /** an array sent as a JSON array or as its text */
        JsonArray arr(String k) {
            JsonElement e = body.get(k);
            if (e != null && e.isJsonArray()) return e.getAsJsonArray();
            if (e != null && e.isJsonPrimitive()) {
                try {
                    JsonElement p = JsonParser.parseString(e.getAsString());
                    if (p.isJsonArray()) return p.getAsJsonArray();
                } catch (RuntimeException ignored) {
                }
            }
            return new JsonArray();
        }

        int page() {
            return Math.max(1, i("page", 1));
        }

        int num(int def) {
            int n = i("num", def);
            return n > 0 ? n : def;
        }
    }
}
