// Stand-in for the billing SDK: nothing can be bought; only a test's own call records a purchase.
package unnamed;

import android.app.Activity;
import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import com.galsato.ninetiesmusic.R;

public final class BillingManager {
    /** Member level of the purchase made by setPurchasedForTest; 0 = unpaid. */
    private static int purchasedLevel;

    public static boolean isPremium(Context context) {
        return purchasedLevel > 0;
    }

    /** For tests: records a purchase of the given member level (0 clears it). */
    public static void setPurchasedForTest(Context context, int memberLevel) {
        purchasedLevel = memberLevel;
        SettingManager.setMemberLevel(context, memberLevel);
    }

    public static void launchUpgrade(Activity activity) {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.title_remove_ads)
                .setMessage(R.string.info_purchase_not_completed)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
