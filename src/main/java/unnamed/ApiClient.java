/*
 * A static client for the backend, the cover lookup and bundled JSON assets. Each public backend
 * method names an API path and key/value pairs; call builds the URL, download fetches the body,
 * and Gson parses it as a ResultModel of the requested element type. Network calls block the
 * calling thread. setCoverUrl has to run before fetchCoverUrl, since the cover URL is shared
 * static state.
 */
package unnamed;

import android.content.Context;

import com.galsato.ninetiesmusic.model.GenreModel;
import com.galsato.ninetiesmusic.model.RadioModel;
import com.galsato.ninetiesmusic.model.ThemeModel;
import com.galsato.ninetiesmusic.model.TopRadioModel;
import com.galsato.ninetiesmusic.ypylibs.model.AbstractModel;
import com.galsato.ninetiesmusic.ypylibs.model.ResultModel;
import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * The backend client: {host}api/{path}?api_key=...; every call answers null on failure. A
 * refused key comes back as a result whose status is not 200.
 */
public class ApiClient {
    static final Gson GSON = new Gson();
    private static String coverUrl;

    /** The cover-art lookup URL, set from the configuration. */
    public static void setCoverUrl(String url) {
        coverUrl = url;
    }

    /** Editor choices come back with status -1, new releases with -2. */
    public static ResultModel<TopRadioModel> getTopChart(String host, String key, int limit) {
        // Calls api/home with a limit; the first data element of the answer holds both sections.
        ResultModel<TopRadioModel> result = call(TopRadioModel.class, host, key, "home", "limit", limit);
        TopRadioModel top = result != null ? result.firstModel() : null;
        if (top != null) {
            // Overwrites each section's status with a tag, -1 or -2, replacing what the backend
            // sent; a section that is null stays null.
            if (top.getListEditorChoices() != null) top.getListEditorChoices().setStatus(-1);
            if (top.getListNewReleases() != null) top.getListNewReleases().setStatus(-2);
        }
        return result;
    }

    public static ResultModel<RadioModel> getTopChartRadios(String host, String key, int offset, int limit) {
        return call(RadioModel.class, host, key, "radios", "sort", "views", "offset", offset, "limit", limit);
    }

    /** type is "editor" or "new_release". */
    public static ResultModel<RadioModel> getTopRadios(String host, String key, String type, int offset, int limit) {
        return call(RadioModel.class, host, key, "radios", "list", type, "offset", offset, "limit", limit);
    }

    public static ResultModel<RadioModel> getGenreRadios(String host, String key, long genreId, int offset, int limit) {
        return call(RadioModel.class, host, key, "radios", "genre_id", genreId, "offset", offset, "limit", limit);
    }

    public static ResultModel<RadioModel> searchRadios(String host, String key, String query, int offset, int limit) {
        return call(RadioModel.class, host, key, "radios", "q", query, "offset", offset, "limit", limit);
    }

    public static ResultModel<GenreModel> getGenres(String host, String key) {
        return call(GenreModel.class, host, key, "genres");
    }

    /** themeType -1 means every type. */
    public static ResultModel<ThemeModel> getThemes(String host, String key, int offset, int limit, int themeType) {
        return call(ThemeModel.class, host, key, "themes", "offset", offset, "limit", limit, "type", themeType);
    }

    public static ResultModel<AbstractModel> updateViewCount(String host, String key, long radioId, String type, int step) {
        // The only call sent as POST, because call checks for the path "count"; the step is passed
        // through as given.
        return call(AbstractModel.class, host, key, "count", "id", radioId, "type", type, "step", step);
    }

    /** The cover image URL of a song, or null when the lookup knows none. */
    public static String fetchCoverUrl(String song, String artist, String key) {
        try {
            // Artist, song and key are URL-encoded, with null becoming empty; the answer must be a
            // JSON object with a string "url".
            String json = download(coverUrl + "?artist=" + enc(artist) + "&song=" + enc(song) + "&api_key=" + enc(key), false);
            String url = JsonParser.parseString(json).getAsJsonObject().get("url").getAsString();
            // No body, bad JSON or a missing url field all throw and end in the catch, so each
            // gives null, as an empty url does.
            return url.isEmpty() ? null : url;
        } catch (Exception e) {
            return null;
        }
    }

    public static <T> ResultModel<T> loadLocalData(Context context, String assetName, Type type) {
        return readAsset(context, assetName, type);
    }

    /**
     * Parses a UTF-8 asset into the given type; a missing asset or a parse error prints the stack
     * trace and returns null, and try-with-resources closes the reader.
     */
    static <T> T readAsset(Context context, String assetName, Type type) {
        try (Reader reader = new InputStreamReader(context.getAssets().open(assetName), StandardCharsets.UTF_8)) {
            return GSON.fromJson(reader, type);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /** The body of a GET (or body-less POST), also for error codes; null when nothing came. */
    public static String download(String url, boolean post) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // Sets a 10-second connect timeout and a 15-second read timeout; reaching either
            // throws, and the method returns null.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(15000);
            if (post) connection.setRequestMethod("POST");
            // A status of 400 or above reads the error stream, so a rejected request still yields
            // its JSON body; a null error stream makes the method return null.
            InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
            if (in == null) return null;
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
            in.close();
            return out.toString("UTF-8");
        } catch (Exception e) {
            return null;
        } finally {
            if (connection != null) connection.disconnect();
        }
    }

    /**
     * URL-encodes the text form of any value as UTF-8, with null giving an empty string; for
     * example, "a b&c" becomes "a+b%26c".
     */
    static String enc(Object value) throws Exception {
        return value == null ? "" : URLEncoder.encode(String.valueOf(value), "UTF-8");
    }

    private static <T> ResultModel<T> call(Class<T> cls, String host, String key, String path, Object... params) {
        try {
            // Adds a slash only when host lacks one; for example, host "H", key "K" and path
            // "genres" give "H/api/genres?api_key=K".
            StringBuilder url = new StringBuilder(host).append(host.endsWith("/") ? "" : "/")
                    .append("api/").append(path).append("?api_key=").append(enc(key));
            // params are name/value pairs: names are appended raw and values encoded, so offset 0
            // and limit 10 add "&offset=0&limit=10". An odd count reads past the end of the array,
            // throws, and the method returns null.
            for (int i = 0; i < params.length; i += 2) {
                url.append('&').append(params[i]).append('=').append(enc(params[i + 1]));
            }
            String json = download(url.toString(), path.equals("count"));
            // Builds ResultModel<cls> at runtime because the generic type is otherwise erased; a
            // null body returns null.
            return json == null ? null : GSON.fromJson(json, TypeToken.getParameterized(ResultModel.class, cls).getType());
        } catch (Exception e) {
            return null;
        }
    }
}
