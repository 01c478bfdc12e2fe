// Stand-in for the ads consent SDK (privacy options form): there is no form to show.
package unnamed;

import android.app.Activity;

public final class AdConsentManager {
    private static final AdConsentManager INSTANCE = new AdConsentManager();

    public static AdConsentManager getInstance() {
        return INSTANCE;
    }

    public void showPrivacyOptionsForm(Activity activity, Runnable onDone) {
        if (onDone != null) {
            onDone.run();
        }
    }
}
