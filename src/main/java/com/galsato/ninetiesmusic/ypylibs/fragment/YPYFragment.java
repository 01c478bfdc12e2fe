package com.galsato.ninetiesmusic.ypylibs.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewbinding.ViewBinding;

/**
 * Fragment built on a view binding. After the view exists, restoreData receives the arguments
 * merged with the saved state (saved values win), then setUpUI runs.
 */
public abstract class YPYFragment<B extends ViewBinding> extends Fragment {
    protected B viewBinding;
    protected View rootView;
    /** The screen's title, from the "name_screen" argument. */
    protected String screenTitle;
    protected boolean isFirstInTab;

    protected abstract B createBinding(LayoutInflater inflater, ViewGroup container);

    public abstract void setUpUI();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        viewBinding = createBinding(inflater, container);
        rootView = viewBinding.getRoot();
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle data = new Bundle();
        if (getArguments() != null) {
            data.putAll(getArguments());
        }
        if (savedInstanceState != null) {
            data.putAll(savedInstanceState);
        }
        screenTitle = data.getString("name_screen");
        restoreData(data);
        setUpUI();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        viewBinding = null;
        rootView = null;
    }

    public void restoreData(Bundle savedInstanceState) {
    }

    /** Marks the tab page that loads as soon as its view exists. */
    public void setFirstInTab(boolean firstInTab) {
        isFirstInTab = firstInTab;
    }

    /** Called when the page's tab is selected. */
    public void onPageShown() {
    }

    public boolean isBackHandled() {
        return false;
    }

    public String getScreenName() {
        return screenTitle;
    }
}
