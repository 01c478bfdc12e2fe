/*
 * Compares the running SDK level with Android O (API 26) and S (API 31).
 */
package unnamed;

import android.os.Build;

public class VersionUtils {

    public static boolean isOreoOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    public static boolean isSOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.S;
    }
}
