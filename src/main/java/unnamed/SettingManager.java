/*
 * Reads and writes app settings through static helpers over one private SharedPreferences file
 * named settings, so every call takes a Context and no instance is kept. Writes use apply, which
 * updates the in-memory values at once and saves to disk in the background. A theme is stored as
 * four keys written in one edit, and the member level is stored 1-based, with a 0-based view for
 * array lookups.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.galsato.ninetiesmusic.model.ThemeModel;

/**
 * The app's settings: running flag, rating, chosen theme, member level and sleep timer.
 */
public class SettingManager {
    private static final String KEY_THEME_ID = "theme_id";
    private static final String KEY_THEME_IMAGE = "theme_image";
    private static final String KEY_GRAD_START = "grad_start_color";
    private static final String KEY_GRAD_END = "grad_end_color";
    private static final String KEY_MEMBER_LEVEL = "member_level";
    private static final String KEY_SLEEP_MINUTES = "sleep_minutes";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("settings", Context.MODE_PRIVATE);
    }

    public static void setAppRunning(Context context, boolean running) {
        prefs(context).edit().putBoolean("app_running", running).apply();
    }

    public static void setRated(Context context, boolean rated) {
        prefs(context).edit().putBoolean("rated", rated).apply();
    }

    /** Stores the theme's id, its resolved background image and its gradient colours. */
    public static void setTheme(Context context, ThemeModel theme, String urlHost) {
        // A null theme stores -1 and null strings, the same values the getters return for missing
        // keys, so it reads back as no theme chosen.
        prefs(context).edit()
                .putLong(KEY_THEME_ID, theme != null ? theme.getId() : -1)
                .putString(KEY_THEME_IMAGE, theme != null ? theme.getArtWork(urlHost) : null)
                .putString(KEY_GRAD_START, theme != null ? theme.getGradStartColor() : null)
                .putString(KEY_GRAD_END, theme != null ? theme.getGradEndColor() : null)
                .apply();
    }

    public static long getThemeId(Context context) {
        return prefs(context).getLong(KEY_THEME_ID, -1);
    }

    public static String getThemeImage(Context context) {
        return prefs(context).getString(KEY_THEME_IMAGE, null);
    }

    public static String getGradientStartColor(Context context) {
        return prefs(context).getString(KEY_GRAD_START, null);
    }

    public static String getGradientEndColor(Context context) {
        return prefs(context).getString(KEY_GRAD_END, null);
    }

    /** 1-based member level; 0 means none. */
    public static int getMemberLevel(Context context) {
        return prefs(context).getInt(KEY_MEMBER_LEVEL, 0);
    }

    public static void setMemberLevel(Context context, int level) {
        prefs(context).edit().putInt(KEY_MEMBER_LEVEL, level).apply();
    }

    /** 0-based index of the member level; -1 means none. */
    public static int getMemberIndex(Context context) {
        // Example: level 2 gives index 1, the second entry of the member arrays; the default level
        // 0 gives -1.
        return getMemberLevel(context) - 1;
    }

    public static int getSleepMinutes(Context context) {
        // Defaults to 0 when no sleep time was ever stored.
        return prefs(context).getInt(KEY_SLEEP_MINUTES, 0);
    }

    public static void setSleepMinutes(Context context, int minutes) {
        prefs(context).edit().putInt(KEY_SLEEP_MINUTES, minutes).apply();
    }
}
