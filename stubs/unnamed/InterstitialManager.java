// Stand-in for the interstitial ads SDK: no ad is shown, the action runs at once.
package unnamed;

import android.app.Activity;

public class InterstitialManager {

    public InterstitialManager(Activity activity) {
    }

    public void show(ActionCallback action) {
        if (action != null) {
            action.onAction();
        }
    }
}
