package com.galsato.ninetiesmusic.ypylibs.activity;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.galsato.ninetiesmusic.ypylibs.fragment.YPYFragment;

import java.util.ArrayList;

/**
 * Activity with a stack of detail fragments shown over the home content. The stack is kept by
 * fragment tag, so a recreated activity finds its restored fragments again.
 */
public class YPYFragmentActivity extends AppCompatActivity {
    private static final String KEY_BACK_STACK = "back_stack_tags";

    /** Detail fragments, oldest first. */
    public final ArrayList<Fragment> backStack = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ArrayList<String> tags = savedInstanceState != null ? savedInstanceState.getStringArrayList(KEY_BACK_STACK) : null;
        if (tags != null) {
            for (String tag : tags) {
                Fragment fragment = getSupportFragmentManager().findFragmentByTag(tag);
                if (fragment != null) {
                    backStack.add(fragment);
                }
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        ArrayList<String> tags = new ArrayList<>();
        for (Fragment fragment : backStack) {
            tags.add(fragment.getTag());
        }
        outState.putStringArrayList(KEY_BACK_STACK, tags);
    }

    public void setActionBarTitle(String title) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(title);
        }
    }

    /** Adds a detail fragment on top; animType is kept for callers, no animation is run. */
    public void addFragment(String tag, int containerId, String className, int animType, Bundle args) {
        showNewFragment(tag, containerId, className, null, args);
    }

    /** Adds a detail fragment on top and hides the one tagged hideTag under it. */
    public void addFragmentHiding(String tag, int containerId, String className, String hideTag, Bundle args) {
        showNewFragment(tag, containerId, className, hideTag, args);
    }

    private void showNewFragment(String tag, int containerId, String className, String hideTag, Bundle args) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment fragment = fragmentManager.getFragmentFactory().instantiate(getClassLoader(), className);
        fragment.setArguments(args);
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        Fragment hidden = hideTag != null ? fragmentManager.findFragmentByTag(hideTag) : null;
        if (hidden != null) {
            transaction.hide(hidden);
        }
        transaction.add(containerId, fragment, tag).commitNowAllowingStateLoss();
        backStack.add(fragment);
    }

    /** Removes the top detail fragment and shows the one under it; false when there is none. */
    public boolean popBackFragment() {
        if (backStack.isEmpty()) {
            return false;
        }
        Fragment top = backStack.remove(backStack.size() - 1);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction().remove(top);
        if (!backStack.isEmpty()) {
            Fragment previous = backStack.get(backStack.size() - 1);
            transaction.show(previous);
            if (previous instanceof YPYFragment && !TextUtils.isEmpty(((YPYFragment<?>) previous).getScreenName())) {
                setActionBarTitle(((YPYFragment<?>) previous).getScreenName());
            }
        }
        transaction.commitNowAllowingStateLoss();
        return true;
    }

    public String getCurrentFragmentTag() {
        return backStack.isEmpty() ? null : backStack.get(backStack.size() - 1).getTag();
    }

    /** True when the back press was consumed. */
    public boolean handleBack() {
        return handleFragmentsBack();
    }

    /** Lets the top detail fragment consume the back press. */
    public boolean handleFragmentsBack() {
        Fragment top = backStack.isEmpty() ? null : backStack.get(backStack.size() - 1);
        return top instanceof YPYFragment && ((YPYFragment<?>) top).isBackHandled();
    }
}
