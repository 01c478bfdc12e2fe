package unnamed;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;

/**
 * The home tab pages. Pages that a recreated activity restored for this pager are removed first,
 * so the pager shows the new page fragments that the screen holds.
 */
public class FragmentTabAdapter extends FragmentPagerAdapter {
    private final ArrayList<Fragment> fragments;

    public FragmentTabAdapter(FragmentManager fragmentManager, ArrayList<Fragment> fragments, ViewPager viewPager) {
        super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.fragments = fragments;
        String pagerPrefix = "android:switcher:" + viewPager.getId() + ":";
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        for (Fragment fragment : fragmentManager.getFragments()) {
            if (fragment.getTag() != null && fragment.getTag().startsWith(pagerPrefix)) {
                transaction.remove(fragment);
            }
        }
        transaction.commitNowAllowingStateLoss();
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
