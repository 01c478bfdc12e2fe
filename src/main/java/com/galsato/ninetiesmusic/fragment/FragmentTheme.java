/*
 * Lists themes, paging through the API in online mode or reading a bundled themes.json otherwise.
 * Picking a theme saves it through SettingManager, refreshes this list and has the activity rebind
 * its views so the new look takes effect.
 */
package com.galsato.ninetiesmusic.fragment;

import com.galsato.ninetiesmusic.model.ThemeModel;
import com.galsato.ninetiesmusic.ypylibs.model.ResultModel;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

import unnamed.ApiClient;
import unnamed.ApplicationUtils;
import unnamed.BaseRecyclerAdapter;
import unnamed.SettingManager;
import unnamed.ThemeAdapter;

/*
 * A fragment that shows a list of Theme definitions.
 */
public class FragmentTheme extends XRadioListFragment<ThemeModel> {
    private int themeUiType;

    /**
     * The first page starts at offset 0 with pageSize items. Returns null when the device is
     * offline in online mode, or when loading throws.
     */
    @Override
    public ResultModel<ThemeModel> loadListModels() {
        ResultModel<ThemeModel> resultModel = null;

        try {
            if (configureModel != null && configureModel.isOnlineApp()) {
                if (ApplicationUtils.isOnline(mainActivity)) {
                    resultModel = ApiClient.getThemes(urlHost, apiKey,
                            0, pageSize, -1);
                }
            } else {
                Type resultType = new TypeToken<ResultModel<ThemeModel>>() {
                }.getType();

                resultModel = ApiClient.loadLocalData(mainActivity, "themes.json", resultType);
            }
        } catch (Exception error) {
            error.printStackTrace();
        }

        return resultModel;
    }

    @Override
    public ResultModel<ThemeModel> loadNextPage(int offset, int limit) {
        ResultModel<ThemeModel> resultModel = null;

        if (configureModel != null && configureModel.isOnlineApp()) {
            resultModel = ApiClient.getThemes(urlHost, apiKey,
                    offset, limit, -1);
        }

        return resultModel;
    }

    @Override
    public void setUpUiType() {
        // Falls back to style 3 when no UI config exists; the adapter reads the same value.
        themeUiType = uiConfigModel != null ? uiConfigModel.getUiThemes() : 3;

        applyUiType(themeUiType);
    }

    @Override
    public BaseRecyclerAdapter<ThemeModel> createAdapter(ArrayList<ThemeModel> listThemes) {
        ThemeAdapter mAdapter = new ThemeAdapter(mainActivity, listThemes, urlHost,
                itemSize, themeUiType);

        mAdapter.setOnItemClickListener(this::onThemeClick);

        return mAdapter;
    }

    /**
     * Saves first, so that both the list refresh and the activity's rebinding read the newly
     * chosen theme.
     */
    private void onThemeClick(ThemeModel themeModel) {
        SettingManager.setTheme(mainActivity, themeModel, urlHost);
        notifyData();
        mainActivity.bindViews();
    }
}
