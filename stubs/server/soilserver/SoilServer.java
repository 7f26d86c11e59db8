/*
 * Stand-in for the soil data server and its ArcGIS-style REST map services: a small local HTTP
 * server (JDK com.sun.net.httpserver) that serves the config names, the config files and, for each
 * map service, its description, legend (PNG swatches made at request time) and identify results,
 * all computed from the files under stubs/server/data (system property soilserver.data overrides).
 *
 *   GET /config/name | /config/custom-name | /config/<file>
 *   GET /arcgis/rest/services/<Service>/MapServer[?f=json|pjson]
 *   GET /arcgis/rest/services/<Service>/MapServer/legend?f=pjson
 *   GET /arcgis/rest/services/<Service>/MapServer/identify?geometry={"x":..,"y":..}&sr=102100...
 *   GET /images/<name>.png   (name: 6 hex digits, or a legend class label in lower_snake_case)
 *
 * Data files say "http://localhost:8321/"; answers say the host and port actually serving them.
 */
package soilserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.function.IntBinaryOperator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public final class SoilServer {
    public static final int DEFAULT_PORT = 8321;
    /** Base URL written in the data files; replaced by the serving base in every answer. */
    static final String DATA_BASE = "http://localhost:8321/";
    private static final Map<Integer, HttpServer> RUNNING = new HashMap<>();
    private static final Gson JSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final Gson PJSON = new GsonBuilder().disableHtmlEscaping().setPrettyPrinting().create();
    private static final Pattern SERVICE =
            Pattern.compile("/arcgis/rest/services/([A-Za-z0-9_-]+)/MapServer(?:/(legend|identify))?/?");
    private static final Pattern SAFE = Pattern.compile("[A-Za-z0-9_-][A-Za-z0-9._ -]*");

    private SoilServer() {
    }

    /** Starts the server on 127.0.0.1:port, or returns the one this JVM already runs there. */
    public static synchronized HttpServer start(int port) {
        HttpServer running = RUNNING.get(port);
        if (running != null) return running;
        HttpServer server;
        try {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException("soil server: cannot bind port " + port, e);
        }
        server.createContext("/", SoilServer::handle);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "soilserver");
            t.setDaemon(true);
            return t;
        }));
        // started from a daemon thread so the dispatcher thread is a daemon too: a JVM that
        // forgets to stop the server can still exit
        Thread starter = new Thread(server::start, "soilserver-start");
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        RUNNING.put(server.getAddress().getPort(), server);
        return server;
    }

    /** Stops the server this JVM runs on that port, if any. */
    public static synchronized void stop(int port) {
        HttpServer server = RUNNING.remove(port);
        if (server != null) server.stop(0);
    }

    public static void main(String[] args) throws InterruptedException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        HttpServer server = start(port);
        System.out.println("soil server on http://localhost:" + server.getAddress().getPort()
                + "/ with data from " + dataDir());
        Thread.currentThread().join();
    }

    static Path dataDir() {
        String dir = System.getProperty("soilserver.data");
        return Paths.get(dir != null && !dir.isEmpty() ? dir : "stubs/server/data").toAbsolutePath();
    }

    // ---- dispatch ----

    private static final class Reply {
        final int status;
        final String type;
        final byte[] body;

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        static Reply text(String s, String type) {
            return new Reply(200, type, s.getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void handle(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            String method = ex.getRequestMethod();
            String base = "http://localhost:" + ex.getLocalAddress().getPort() + "/";
            reply = method.equals("GET") || method.equals("HEAD")
                    ? route(ex.getRequestURI().getPath(), query(ex.getRequestURI().getRawQuery()), base) : null;
            if (reply == null) reply = new Reply(404, "text/plain; charset=utf-8", "Not found".getBytes());
        } catch (Exception e) {
            reply = new Reply(500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
        ex.getResponseHeaders().set("Content-Type", reply.type);
        boolean head = ex.getRequestMethod().equals("HEAD");
        ex.sendResponseHeaders(reply.status, head ? -1 : reply.body.length);
        try (OutputStream out = ex.getResponseBody()) {
            if (!head) out.write(reply.body);
        }
    }

    private static Reply route(String path, Map<String, String> q, String base) throws IOException {
        if (path.startsWith("/config/")) {
            String name = path.substring("/config/".length());
            if (name.equals("name")) return Reply.text(readData("config-name.txt").trim(), "text/plain; charset=utf-8");
            if (name.equals("custom-name")) return Reply.text(readData("custom-name.txt").trim(), "text/plain; charset=utf-8");
            if (!SAFE.matcher(name).matches() || !Files.isRegularFile(dataDir().resolve("configs").resolve(name))) return null;
            return Reply.text(readData("configs/" + name).replace(DATA_BASE, base), "application/json; charset=utf-8");
        }
        if (path.startsWith("/images/") && path.endsWith(".png")) {
            Integer rgb = imageColour(path.substring("/images/".length(), path.length() - 4));
            return rgb == null ? null : new Reply(200, "image/png", png(64, 40, (x, y) ->
                    x < 2 || y < 2 || x > 61 || y > 37 ? darker(rgb) : rgb));
        }
        Matcher m = SERVICE.matcher(path);
        if (!m.matches()) return null;
        Path file = dataDir().resolve("services").resolve(m.group(1) + ".json");
        if (!Files.isRegularFile(file)) return null;
        JsonObject svc = JsonParser.parseString(read(file)).getAsJsonObject();
        // With no f, or with f=html, the answer is still JSON here, while ArcGIS Server answers
        // f=html, its default, with an HTML page.
        Gson gson = "pjson".equals(q.get("f")) ? PJSON : JSON;
        String op = m.group(2);
        JsonObject answer = op == null ? serviceInfo(svc, base)
                : op.equals("legend") ? legend(svc) : identify(svc, q, base);
        if (answer == null) return null;
        // identify answers are always compact: the app scans their raw text
        return Reply.text(("identify".equals(op) ? JSON : gson).toJson(answer), "application/json; charset=utf-8");
    }

    // ---- map service answers ----

    private static JsonObject serviceInfo(JsonObject svc, String base) {
        JsonObject o = new JsonObject();
        o.addProperty("currentVersion", 10.61);
        o.addProperty("serviceDescription", str(svc, "description", "").replace(DATA_BASE, base));
        o.addProperty("mapName", "Layers");
        o.addProperty("description", "");
        JsonArray layers = new JsonArray();
        JsonObject layer = new JsonObject();
        layer.addProperty("id", 0);
        layer.addProperty("name", layerName(svc));
        layer.addProperty("parentLayerId", -1);
        layer.addProperty("defaultVisibility", true);
        layers.add(layer);
        o.add("layers", layers);
        // Always Web Mercator here, whatever the data; ArcGIS Server reports the service's own
        // spatial reference.
        o.add("spatialReference", spatialReference());
        o.addProperty("singleFusedMapCache", true);
        o.add("initialExtent", envelope(svc.getAsJsonArray("fullExtent")));
        o.add("fullExtent", envelope(svc.getAsJsonArray("fullExtent")));
        o.addProperty("units", "esriMeters");
        o.addProperty("capabilities", "Map,Query,Data");
        return o;
    }

    private static JsonObject legend(JsonObject svc) {
        JsonArray entries = new JsonArray();
        for (JsonElement c : arr(svc, "classes")) {
            JsonObject cls = c.getAsJsonObject();
            int rgb = colour(str(cls, "color", "#808080"));
            JsonObject e = new JsonObject();
            e.addProperty("label", str(cls, "label", ""));
            // This url names no image this stub serves: MapServer/0/images/<url>, which ArcGIS
            // Server answers with the swatch, gets 404 here, so only imageData carries the
            // picture.
            e.addProperty("url", String.format("%08x", (str(cls, "label", "") + rgb).hashCode()));
            e.addProperty("imageData", Base64.getEncoder().encodeToString(png(20, 20, (x, y) -> rgb)));
            e.addProperty("contentType", "image/png");
            e.addProperty("height", 20);
            e.addProperty("width", 20);
            entries.add(e);
        }
        JsonObject layer = new JsonObject();
        layer.addProperty("layerId", 0);
        layer.addProperty("layerName", layerName(svc));
        layer.addProperty("layerType", str(svc, "layerType", "Feature Layer"));
        layer.addProperty("minScale", 0);
        layer.addProperty("maxScale", 0);
        layer.add("legend", entries);
        JsonArray layers = new JsonArray();
        layers.add(layer);
        JsonObject o = new JsonObject();
        o.add("layers", layers);
        return o;
    }

    /** Features whose extent holds the point, in the key order the app's text scan needs. */
    private static JsonObject identify(JsonObject svc, Map<String, String> q, String base) {
        // Only geometry and sr are read; tolerance, mapExtent, imageDisplay and layers are
        // ignored, and a feature matches when the point lies in its extent box, unlike ArcGIS
        // Server, which identifies by the feature's own shape within a pixel tolerance.
        double[] p = point(q.get("geometry"), q.get("sr"));
        JsonArray results = new JsonArray();
        if (p == null) {
            JsonObject err = new JsonObject();
            err.addProperty("code", 400);
            err.addProperty("message", "Unable to complete operation: invalid geometry");
            JsonObject o = new JsonObject();
            o.add("error", err);
            return o;
        }
        int id = 0;
        for (JsonElement f : arr(svc, "features")) {
            JsonObject feat = f.getAsJsonObject();
            id++;
            JsonArray ext = feat.getAsJsonArray("extent");
            if (p[0] < ext.get(0).getAsDouble() || p[0] > ext.get(2).getAsDouble()
                    || p[1] < ext.get(1).getAsDouble() || p[1] > ext.get(3).getAsDouble()) continue;
            String label = str(feat, "ClassLabelA", "");
            JsonObject cls = classOf(svc, label);
            JsonArray texts = feat.has("ClassText") ? feat.getAsJsonArray("ClassText")
                    : cls != null && cls.has("ClassText") ? cls.getAsJsonArray("ClassText") : new JsonArray();
            JsonObject attrs = new JsonObject();
            attrs.addProperty("OBJECTID", String.valueOf(id));
            attrs.addProperty("ClassLabelA", label);
            attrs.addProperty("ClassLabelB", str(feat, "ClassLabelB", "Null"));
            for (int i = 1; i <= 10; i++) {
                String t = feat.has("ClassText" + i) ? str(feat, "ClassText" + i, "")
                        : i <= texts.size() ? texts.get(i - 1).getAsString() : "";
                attrs.addProperty("ClassText" + i, page(t, base));
            }
            // These results carry no geometry or geometryType, which ArcGIS Server adds unless
            // returnGeometry=false.
            JsonObject r = new JsonObject();
            r.addProperty("layerId", 0);
            r.addProperty("layerName", layerName(svc));
            r.addProperty("displayFieldName", "ClassLabelA");
            r.addProperty("value", label);
            r.add("attributes", attrs);
            results.add(r);
        }
        JsonObject o = new JsonObject();
        o.add("results", results);
        return o;
    }

    /** A More Info page: "Null" when empty, else HTML ending in </html>. */
    private static String page(String t, String base) {
        t = t.trim();
        if (t.isEmpty() || t.equals("Null")) return "Null";
        if (!t.endsWith("</html>")) t = "<html><body>" + t + "</body></html>";
        return t.replace(DATA_BASE, base);
    }

    /** Reads {"x":..,"y":..[,"spatialReference":{"wkid":..}]} or "x,y"; returns Web Mercator x, y. */
    static double[] point(String geometry, String sr) {
        if (geometry == null) return null;
        try {
            double x, y;
            String wkid = sr;
            geometry = geometry.trim();
            if (geometry.startsWith("{")) {
                JsonObject g = JsonParser.parseString(geometry).getAsJsonObject();
                x = g.get("x").getAsDouble();
                y = g.get("y").getAsDouble();
                if (g.has("spatialReference") && g.getAsJsonObject("spatialReference").has("wkid")) {
                    wkid = g.getAsJsonObject("spatialReference").get("wkid").getAsString();
                }
            } else {
                String[] xy = geometry.split(",");
                x = Double.parseDouble(xy[0].trim());
                y = Double.parseDouble(xy[1].trim());
            }
            if ("4326".equals(wkid) || "4269".equals(wkid)) { // degrees to Web Mercator metres
                double r = 6378137.0;
                return new double[]{Math.toRadians(x) * r, Math.log(Math.tan(Math.PI / 4 + Math.toRadians(y) / 2)) * r};
            }
            return new double[]{x, y};
        } catch (RuntimeException e) {
            return null;
        }
    }

    // ---- images ----

    /** Colour for /images/<name>.png: a hex colour name, or a legend class whose label slug is name. */
    private static Integer imageColour(String name) throws IOException {
        if (name.matches("[0-9A-Fa-f]{6}")) return Integer.parseInt(name, 16);
        Path dir = dataDir().resolve("services");
        if (!Files.isDirectory(dir)) return null;
        try (Stream<Path> files = Files.list(dir)) {
            for (Path f : (Iterable<Path>) files.sorted()::iterator) {
                if (!f.toString().endsWith(".json")) continue;
                JsonObject svc = JsonParser.parseString(read(f)).getAsJsonObject();
                for (JsonElement c : arr(svc, "classes")) {
                    JsonObject cls = c.getAsJsonObject();
                    if (slug(str(cls, "label", "")).equals(name)) return colour(str(cls, "color", "#808080"));
                }
            }
        }
        return null;
    }

    static String slug(String label) {
        return label.toLowerCase().replaceAll("[^a-z0-9]+", "_").replaceAll("^_|_$", "");
    }

    private static int darker(int rgb) {
        return ((rgb >> 16 & 255) * 3 / 5) << 16 | ((rgb >> 8 & 255) * 3 / 5) << 8 | (rgb & 255) * 3 / 5;
    }

    /** A truecolour 8-bit PNG, w x h, pixel colours 0xRRGGBB from px(x, y). */
    static byte[] png(int w, int h, IntBinaryOperator px) {
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
            for (int y = 0; y < h; y++) {
                z.write(0); // filter: none
                for (int x = 0; x < w; x++) {
                    int c = px.applyAsInt(x, y);
                    z.write(c >> 16 & 255);
                    z.write(c >> 8 & 255);
                    z.write(c & 255);
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        write(out, new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(h).put(new byte[]{8, 2, 0, 0, 0}).array());
        chunk(out, "IDAT", raw.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        write(out, ByteBuffer.allocate(4).putInt(data.length).array());
        write(out, t);
        write(out, data);
        write(out, ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }

    private static void write(ByteArrayOutputStream out, byte[] b) {
        out.write(b, 0, b.length);
    }

    // ---- helpers ----

    private static String read(Path p) throws IOException {
        return new String(Files.readAllBytes(p), StandardCharsets.UTF_8);
    }

    private static String readData(String rel) throws IOException {
        return read(dataDir().resolve(rel));
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null) return q;
        for (String part : raw.split("&")) {
            int eq = part.indexOf('=');
            String k = eq < 0 ? part : part.substring(0, eq);
            String v = eq < 0 ? "" : part.substring(eq + 1);
            try {
                q.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
            } catch (IllegalArgumentException | UnsupportedEncodingException e) {
                q.put(k, v);
            }
        }
        return q;
    }

    private static JsonObject classOf(JsonObject svc, String label) {
        for (JsonElement c : arr(svc, "classes")) {
            if (str(c.getAsJsonObject(), "label", "").equals(label)) return c.getAsJsonObject();
        }
        return null;
    }

    private static String layerName(JsonObject svc) {
        return str(svc, "layerName", "Layer");
    }

    private static JsonObject envelope(JsonArray e) {
        JsonObject o = new JsonObject();
        String[] keys = {"xmin", "ymin", "xmax", "ymax"};
        for (int i = 0; i < 4; i++) o.addProperty(keys[i], e.get(i).getAsDouble());
        o.add("spatialReference", spatialReference());
        return o;
    }

    private static JsonObject spatialReference() {
        JsonObject sr = new JsonObject();
        sr.addProperty("wkid", 102100);
        sr.addProperty("latestWkid", 3857);
        return sr;
    }

    private static JsonArray arr(JsonObject o, String key) {
        return o.has(key) && o.get(key).isJsonArray() ? o.getAsJsonArray(key) : new JsonArray();
    }

    private static String str(JsonObject o, String key, String dflt) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : dflt;
    }

    private static int colour(String hex) {
        return Integer.parseInt(hex.startsWith("#") ? hex.substring(1) : hex, 16);
    }
}
