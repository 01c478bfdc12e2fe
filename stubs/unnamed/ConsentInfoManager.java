// Stand-in for the ads consent SDK's consent information: no privacy options are required.
package unnamed;

import android.content.Context;

public final class ConsentInfoManager {
    private static final ConsentInfoManager INSTANCE = new ConsentInfoManager();

    public static ConsentInfoManager getInstance(Context context) {
        return INSTANCE;
    }

    public boolean isPrivacyOptionsRequired() {
        return false;
    }
}
