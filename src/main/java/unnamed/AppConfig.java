/*
 * Loads the app configuration and UI configuration from assets once per application context. It
 * passes the cover and podcast base URLs on to ApiClient and ITunesApi, and keeps two radio lists.
 * The bundled stations are parsed from stations.json on first request. The favorites are read from
 * favorites.json in the files directory at construction and rewritten in full on every
 * updateFavorite call. getListRadios chooses a list by type number, and syncFavorites and
 * updateFavoriteInList copy the favorite flag onto other lists by id, skipping placeholders.
 */
package unnamed;

import android.content.Context;

import com.galsato.ninetiesmusic.model.ConfigureModel;
import com.galsato.ninetiesmusic.model.RadioModel;
import com.galsato.ninetiesmusic.model.UIConfigModel;
import com.galsato.ninetiesmusic.ypylibs.model.ResultModel;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The data manager: configuration, UI configuration, the bundled station list (type 9) and the
 * saved favorites (type 5, kept as JSON in the files dir).
 */
public class AppConfig {
    /**
     * Type numbers accepted by getListRadios; updateFavorite acts only on this one.
     */
    private static final int TYPE_FAVORITE = 5;
    private static final int TYPE_STATIONS = 9;
    /**
     * Shared instance, replaced whenever a call brings a different application context.
     */
    private static AppConfig instance;

    private final Context context;
    private final ConfigureModel configureModel;
    private final UIConfigModel uiConfigModel;
    private final ArrayList<RadioModel> favorites = new ArrayList<>();
    private ArrayList<RadioModel> stations;

    public static synchronized AppConfig getInstance(Context context) {
        // The application context is the same for every caller in a process, so activities reuse
        // one instance; the given context is used only when it has no application context.
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // A new instance reloads both asset files and the favorites file from disk.
        if (instance == null || instance.context != app) {
            instance = new AppConfig(app);
        }
        return instance;
    }

    private AppConfig(Context context) {
        this.context = context;
        configureModel = ApiClient.readAsset(context, "configure.json", ConfigureModel.class);
        uiConfigModel = ApiClient.readAsset(context, "ui_config.json", UIConfigModel.class);
        if (configureModel != null) {
            // With no configuration, the cover and podcast URLs keep whatever values they held
            // before.
            ApiClient.setCoverUrl(configureModel.getUrlCover());
            ITunesApi.setBaseUrl(configureModel.getUrlPodcast());
        }
        File file = favoritesFile();
        if (file.exists()) {
            // fromJson must finish before addAll runs, so an unreadable or corrupt file is logged
            // and the favorites start empty rather than partly filled.
            try (Reader reader = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
                ArrayList<RadioModel> saved = ApiClient.GSON.fromJson(reader, listType());
                if (saved != null) favorites.addAll(saved);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Each loaded entry is flagged as favorite, whatever flag the file stored.
        for (RadioModel radio : favorites) radio.setFavorite(true);
    }

    public ConfigureModel getConfigureModel() {
        return configureModel;
    }

    public UIConfigModel getUiConfigModel() {
        return uiConfigModel;
    }

    public boolean isSingleMode() {
        return configureModel != null && configureModel.isSingleMode();
    }

    public String getCoverApiKey() {
        return configureModel != null ? configureModel.getCoverApiKey() : null;
    }

    public RadioModel getSingleRadio() {
        ArrayList<RadioModel> list = getListRadios(TYPE_STATIONS);
        // Single mode plays the first bundled station; null when the list failed to load or is
        // empty.
        return list != null && list.size() > 0 ? list.get(0) : null;
    }

    /** 9: the bundled stations; 5: the favorites (the live list). Others: null. */
    public synchronized ArrayList<RadioModel> getListRadios(int type) {
        if (type == TYPE_FAVORITE) return favorites;
        if (type != TYPE_STATIONS) return null;
        // When loading yields null, stations stays null, so the next call tries to load again.
        if (stations == null) {
            ResultModel<RadioModel> result = ApiClient.loadLocalData(context, "stations.json",
                    TypeToken.getParameterized(ResultModel.class, RadioModel.class).getType());
            stations = result != null ? result.getListModels() : null;
        }
        return stations;
    }

    /** Same ids in the same order, placeholders left out. */
    public boolean isSameList(ArrayList<RadioModel> a, ArrayList<RadioModel> b) {
        // The id lists are compared element by element, e.g. [1, placeholder, 2] equals [1, 2] but
        // [2, 1] does not; a null on either side gives false.
        return a != null && b != null && ids(a).equals(ids(b));
    }

    public synchronized void syncFavorites(ArrayList<RadioModel> list, int type) {
        // An unknown type gives null here, so the call does nothing.
        ArrayList<RadioModel> saved = getListRadios(type);
        if (list == null || saved == null) return;
        // Every non-placeholder radio in list is set true if its id is saved and false otherwise,
        // so stale flags are cleared too.
        Set<Long> favoriteIds = new HashSet<>(ids(saved));
        for (RadioModel radio : list) {
            if (radio != null && !radio.isPlaceholder()) radio.setFavorite(favoriteIds.contains(radio.getId()));
        }
    }

    /** Sets the flag on the radio with this id; its index, or -1 when it is not in the list. */
    public int updateFavoriteInList(ArrayList<RadioModel> list, long id, boolean fav) {
        // Only the first matching row is updated; a null list gives -1.
        for (int i = 0; list != null && i < list.size(); i++) {
            RadioModel radio = list.get(i);
            if (radio != null && !radio.isPlaceholder() && radio.getId() == id) {
                radio.setFavorite(fav);
                return i;
            }
        }
        return -1;
    }

    /** Adds a copy of the radio to the favorites (or removes it) and saves them. */
    public synchronized void updateFavorite(RadioModel radio, int type, boolean fav) {
        // Any type other than favorites is ignored entirely, and the radio's own flag is left
        // unchanged.
        if (radio == null || type != TYPE_FAVORITE) return;
        radio.setFavorite(fav);
        // indexOf matches by RadioModel's equals.
        int index = favorites.indexOf(radio);
        if (!fav && index >= 0) favorites.remove(index);
        if (fav && index < 0) {
            // A JSON round trip gives a separate copy, so the stored favorite shares no state with
            // the caller's object; adding a radio already present adds nothing.
            RadioModel copy = ApiClient.GSON.fromJson(ApiClient.GSON.toJson(radio), RadioModel.class);
            copy.setFavorite(true);
            favorites.add(copy);
        }
        // The whole list is rewritten even when nothing changed; a write failure is logged and the
        // in-memory list stays as updated.
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(favoritesFile()), StandardCharsets.UTF_8)) {
            ApiClient.GSON.toJson(favorites, listType(), writer);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private File favoritesFile() {
        return new File(context.getFilesDir(), "favorites.json");
    }

    private static java.lang.reflect.Type listType() {
        return TypeToken.getParameterized(ArrayList.class, RadioModel.class).getType();
    }

    /**
     * Nulls and placeholders are skipped, so they never affect comparisons or favorite lookups.
     */
    private static List<Long> ids(List<RadioModel> list) {
        List<Long> ids = new ArrayList<>();
        for (RadioModel radio : list) {
            if (radio != null && !radio.isPlaceholder()) ids.add(radio.getId());
        }
        return ids;
    }
}
