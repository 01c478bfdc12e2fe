// Stand-in for the in-app review SDK: no review flow is shown.
package unnamed;

import android.app.Activity;

public final class ReviewManager {

    public static void requestReview(Activity activity) {
    }
}
