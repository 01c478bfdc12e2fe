// Stand-in for the banner ads SDK: no banner is added to the container.
package unnamed;

import android.view.ViewGroup;

public final class BannerManager {

    public static void attach(ViewGroup container) {
    }
}
