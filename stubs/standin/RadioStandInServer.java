// Stand-in for the app's outside servers, on one local port: the radio backend API (/api/...), the
// top-podcast feed, podcast lookup and RSS episode feeds (/itunes/...), the cover-art lookup (/cover),
// station streams with ICY metadata (/stream/{id}) and the images these name (/img/..., /covers/...).
// Answers are worked out from stubs/standin-data.json (read from the working directory). HTTP: the
// JDK's com.sun.net.httpserver; JSON: Gson, which the app already uses; images: ImageIO.
package standin;

import com.google.gson.*;
import com.sun.net.httpserver.*;

import javax.imageio.ImageIO;
import java.awt.image.*;
import java.io.*;
import java.net.*;
import java.nio.file.*;
import java.util.*;
import java.util.concurrent.*;

import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * All routes read one parsed data file that no handler changes, so the view counts are the only
 * state that moves while it runs; unlike the real services, station streams carry silence and
 * every image is a flat colour.
 */
public class RadioStandInServer {
    private static final int FRAME = 417; // MPEG-1 Layer III, 128 kbps, 44.1 kHz
    public static final int META_INT = FRAME * 20;
    private static final byte[] AUDIO = new byte[META_INT]; // silent frames: a header, then zeros
    private static final int BLOCKS_PER_SONG = 4;

    static {
        for (int i = 0; i < META_INT; i += FRAME) {
            System.arraycopy(new byte[]{(byte) 0xFF, (byte) 0xFB, (byte) 0x90, 0x64}, 0, AUDIO, i, 4);
        }
    }

    private final Gson gson = new Gson();
    private final JsonObject data;
    private final Map<Long, Integer> views = new ConcurrentHashMap<>();
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final HttpServer server;

    public static RadioStandInServer start(int port) throws IOException {
        return new RadioStandInServer(port);
    }

    public static void main(String[] args) throws IOException {
        System.out.println("stand-in server on port " + start(args.length > 0 ? Integer.parseInt(args[0]) : 18080).port());
    }

    private RadioStandInServer(int port) throws IOException {
        data = JsonParser.parseString(Files.readString(Path.of("stubs/standin-data.json"))).getAsJsonObject();
        for (JsonObject r : list("radios")) views.put(r.get("id").getAsLong(), r.has("view_count") ? r.get("view_count").getAsInt() : 0);
        // Unlike the public services, it binds only the loopback address, so only clients on this
        // machine can reach it.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/api/", guard(this::api));
        server.createContext("/itunes/", guard(this::itunes));
        server.createContext("/cover", guard(this::cover));
        server.createContext("/stream/", guard(this::stream));
        server.createContext("/img/", guard(RadioStandInServer::image));
        server.createContext("/covers/", guard(RadioStandInServer::image));
        server.setExecutor(executor);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** The radio's current view count (data file value plus the counted steps). */
    public int viewCount(long id) {
        return views.getOrDefault(id, 0);
    }

    private void api(HttpExchange ex, Map<String, String> q) throws IOException {
        List<JsonElement> out = new ArrayList<>();
        if (!str(data, "api_key").equals(q.get("api_key"))) {
            json(ex, 401, result(401, "invalid api key", out));
            return;
        }
        int offset = num(q, "offset", 0), limit = num(q, "limit", 100);
        String type = q.getOrDefault("type", "-1");
        switch (ex.getRequestURI().getPath()) {
            case "/api/radios":
                out = page(radios(ex, q), offset, limit);
                break;
            case "/api/home": // the top chart sections
                JsonObject top = new JsonObject();
                for (String list : new String[]{"editor", "new_release"}) {
                    q.put("list", list);
                    top.add(list.equals("editor") ? "editor_choices" : "new_releases", result(200, "", page(radios(ex, q), 0, limit)));
                }
                out.add(top);
                break;
            case "/api/genres":
                out.addAll(list("genres"));
                break;
            case "/api/themes": // type -1: every type
                for (JsonObject theme : list("themes")) if (type.equals("-1") || type.equals(str(theme, "type"))) out.add(theme);
                out = page(out, offset, limit);
                break;
            case "/api/count": // type "view": adds step to the radio's view count (not below 0)
                long id = Long.parseLong(q.getOrDefault("id", "-1"));
                if (!views.containsKey(id) || !type.equals("view")) {
                    json(ex, 404, result(404, "unknown radio or type", out));
                    return;
                }
                views.merge(id, num(q, "step", 1), (a, b) -> Math.max(0, a + b));
                out = radios(ex, q);
                break;
            default:
                json(ex, 404, result(404, "not found", out));
                return;
        }
        json(ex, 200, result(200, "", out));
    }

    /** Radios by id, name (q, case-insensitive contains), genre_id, flag (list) and sort=views. */
    private List<JsonElement> radios(HttpExchange ex, Map<String, String> q) {
        String text = q.get("q"), genre = q.get("genre_id"), flag = q.get("list");
        List<JsonElement> out = new ArrayList<>();
        for (JsonObject r : list("radios")) {
            if (q.containsKey("id") && !q.get("id").equals(str(r, "id"))) continue;
            if (text != null && !str(r, "name").toLowerCase().contains(text.toLowerCase())) continue;
            if (genre != null && !r.getAsJsonArray("genres").contains(new JsonPrimitive(Long.parseLong(genre)))) continue;
            if (flag != null && !(r.has(flag) && r.get(flag).getAsBoolean())) continue;
            r = r.deepCopy();
            r.remove("songs");
            r.addProperty("view_count", viewCount(r.get("id").getAsLong()));
            r.addProperty("link_radio", base(ex) + "/stream/" + r.get("id"));
            out.add(r);
        }
        if ("views".equals(q.get("sort"))) out.sort(Comparator.comparingInt(r -> -r.getAsJsonObject().get("view_count").getAsInt()));
        return out;
    }

    private void itunes(HttpExchange ex, Map<String, String> q) throws IOException {
        String path = ex.getRequestURI().getPath();
        JsonObject podcast = podcast(path.startsWith("/itunes/feed/") ? path.substring(13) : q.get("id"));
        JsonArray results = new JsonArray();
        JsonObject answer = new JsonObject();
        if (path.equals("/itunes/top")) { // {"feed":{"results":[...]}}
            for (JsonObject p : list("podcasts")) {
                if (results.size() >= num(q, "limit", 100) || !"podcasts".equalsIgnoreCase(q.get("media"))) break;
                p = p.deepCopy();
                p.remove("episodes");
                p.addProperty("artworkUrl100", abs(ex, str(p, "artworkUrl100")));
                results.add(p);
            }
            JsonObject feed = new JsonObject();
            feed.add("results", results);
            answer.add("feed", feed);
        } else if (path.equals("/itunes/lookup")) { // {"resultCount":n,"results":[{"feedUrl":...}]}
            if (podcast != null) {
                JsonObject r = new JsonObject();
                r.add("collectionId", podcast.get("id"));
                r.addProperty("feedUrl", base(ex) + "/itunes/feed/" + podcast.get("id"));
                results.add(r);
            }
            answer.addProperty("resultCount", results.size());
            answer.add("results", results);
        } else if (podcast != null && path.startsWith("/itunes/feed/")) { // the RSS 2.0 episode feed
            StringBuilder rss = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<rss version=\"2.0\"><channel><title>")
                    .append(xml(str(podcast, "name"))).append("</title>\n");
            for (JsonElement e : podcast.getAsJsonArray("episodes")) {
                JsonObject episode = e.getAsJsonObject();
                rss.append("<item><title>").append(xml(str(episode, "title"))).append("</title><enclosure url=\"")
                        .append(xml(abs(ex, str(episode, "url")))).append("\" type=\"audio/mpeg\" length=\"0\"/></item>\n");
            }
            send(ex, 200, "application/rss+xml; charset=utf-8", rss.append("</channel></rss>\n").toString());
            return;
        } else {
            send(ex, 404, "text/plain", "not found");
            return;
        }
        json(ex, 200, answer);
    }

    /** artist + song (case-insensitive) -> {"url": ...}; unknown: 404 with an empty url. */
    private void cover(HttpExchange ex, Map<String, String> q) throws IOException {
        JsonObject answer = new JsonObject();
        answer.addProperty("url", "");
        if (!str(data, "cover_key").equals(q.get("api_key"))) {
            json(ex, 401, result(401, "invalid api key", new ArrayList<>()));
            return;
        }
        for (JsonObject c : list("covers")) {
            if (str(c, "artist").equalsIgnoreCase(q.get("artist")) && str(c, "song").equalsIgnoreCase(q.get("song"))) {
                answer.addProperty("url", abs(ex, str(c, "url")));
            }
        }
        json(ex, str(answer, "url").isEmpty() ? 404 : 200, answer);
    }

    /**
     * Silent MPEG audio until the client leaves (an "ended" station stops after 3 blocks). With
     * "Icy-MetaData: 1" a metadata block follows every META_INT bytes: one length byte L, then
     * L*16 bytes "StreamTitle='Artist - Song';" padded with NUL (L = 0 while the song stays).
     */
    private void stream(HttpExchange ex, Map<String, String> q) throws IOException {
        String id = ex.getRequestURI().getPath().substring(8);
        JsonObject radio = null;
        for (JsonObject r : list("radios")) if (id.equals(str(r, "id"))) radio = r;
        if (radio == null) {
            send(ex, 404, "text/plain", "unknown station");
            return;
        }
        boolean meta = "1".equals(ex.getRequestHeaders().getFirst("Icy-MetaData"));
        boolean ended = radio.has("ended") && radio.get("ended").getAsBoolean();
        JsonArray songs = radio.getAsJsonArray("songs");
        ex.getResponseHeaders().set("Content-Type", "audio/mpeg");
        ex.getResponseHeaders().set("icy-name", str(radio, "name"));
        if (meta) ex.getResponseHeaders().set("icy-metaint", String.valueOf(META_INT));
        ex.sendResponseHeaders(200, 0);
        try (OutputStream out = ex.getResponseBody()) {
            for (int block = 0; !ended || block < 3; block++) {
                out.write(AUDIO);
                if (meta) {
                    // With 4 blocks a song and a 250 ms pause after each, a new title arrives
                    // about once a second, far faster than a real station changes songs.
                    boolean next = block % BLOCKS_PER_SONG == 0 && songs != null && songs.size() > 0;
                    byte[] title = (next ? "StreamTitle='" + songs.get(block / BLOCKS_PER_SONG % songs.size()).getAsString() + "';" : "")
                            .getBytes(UTF_8);
                    byte[] metadata = new byte[1 + (title.length + 15) / 16 * 16];
                    metadata[0] = (byte) ((title.length + 15) / 16);
                    System.arraycopy(title, 0, metadata, 1, title.length);
                    out.write(metadata);
                }
                out.flush();
                // Blocks of 8340 bytes four times a second make up to 33360 bytes/s, about twice
                // the 16000 bytes/s that 128 kbps audio needs, so a player's buffer fills faster
                // than it plays.
                Thread.sleep(250);
            }
        } catch (IOException | InterruptedException e) {
            // the client left or the server stopped
        }
    }

    /** A 64x64 PNG of one colour, worked out from the path, whatever its extension says. */
    private static void image(HttpExchange ex, Map<String, String> q) throws IOException {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        Arrays.fill(((DataBufferInt) image.getRaster().getDataBuffer()).getData(), ex.getRequestURI().getPath().hashCode() & 0xFFFFFF);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        ex.getResponseHeaders().set("Content-Type", "image/png");
        ex.sendResponseHeaders(200, png.size());
        try (OutputStream out = ex.getResponseBody()) {
            png.writeTo(out);
        }
    }

    private interface Handler {
        void handle(HttpExchange ex, Map<String, String> query) throws IOException;
    }

    /** Parses the query for the handler; a bad parameter answers 400. */
    private HttpHandler guard(Handler handler) {
        return ex -> {
            Map<String, String> q = new HashMap<>();
            String raw = ex.getRequestURI().getRawQuery();
            for (String pair : raw == null ? new String[0] : raw.split("&")) {
                int i = pair.indexOf('=');
                if (i > 0) q.put(URLDecoder.decode(pair.substring(0, i), UTF_8), URLDecoder.decode(pair.substring(i + 1), UTF_8));
            }
            try {
                handler.handle(ex, q);
            } catch (RuntimeException e) {
                json(ex, 400, result(400, "bad request: " + e.getMessage(), new ArrayList<>()));
            }
        };
    }

    private List<JsonObject> list(String name) {
        List<JsonObject> list = new ArrayList<>();
        data.getAsJsonArray(name).forEach(e -> list.add(e.getAsJsonObject()));
        return list;
    }

    private static String str(JsonObject o, String key) {
        return o.get(key).getAsString();
    }

    private static int num(Map<String, String> q, String key, int defaultValue) {
        return q.containsKey(key) ? Integer.parseInt(q.get(key)) : defaultValue;
    }

    private JsonObject podcast(String id) {
        for (JsonObject p : list("podcasts")) if (str(p, "id").equals(id)) return p;
        return null;
    }

    private static List<JsonElement> page(List<JsonElement> list, int offset, int limit) {
        int from = Math.min(Math.max(offset, 0), list.size());
        return new ArrayList<>(list.subList(from, Math.min(list.size(), from + Math.max(limit, 0))));
    }

    private static JsonObject result(int status, String msg, List<JsonElement> list) {
        JsonObject result = new JsonObject();
        result.addProperty("status", status);
        result.addProperty("msg", msg);
        JsonArray array = new JsonArray();
        list.forEach(array::add);
        result.add("data", array);
        return result;
    }

    private static String base(HttpExchange ex) {
        return "http://" + ex.getRequestHeaders().getFirst("Host");
    }

    private static String abs(HttpExchange ex, String url) {
        return url.startsWith("http") ? url : base(ex) + (url.startsWith("/") ? "" : "/") + url;
    }

    private static String xml(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private void json(HttpExchange ex, int code, JsonElement body) throws IOException {
        send(ex, code, "application/json; charset=utf-8", gson.toJson(body));
    }

    private static void send(HttpExchange ex, int code, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
