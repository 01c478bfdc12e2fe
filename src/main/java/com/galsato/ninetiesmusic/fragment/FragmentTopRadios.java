/*
 * Lists top radios for one genre type, loading pages from the API only while online and while
 * genreType is non-empty, and returning null otherwise. The genre type survives recreation by
 * being written to the saved state under "type_top" and read back in restoreData, which also
 * resets the action bar title. The layout type comes from the UI config's genre detail setting,
 * and every loaded list gets placeholder items.
 */
package com.galsato.ninetiesmusic.fragment;

import android.os.Bundle;
import android.text.TextUtils;

import com.galsato.ninetiesmusic.model.RadioModel;
import com.galsato.ninetiesmusic.ypylibs.activity.YPYFragmentActivity;
import com.galsato.ninetiesmusic.ypylibs.model.ResultModel;

import java.util.ArrayList;

import unnamed.BaseRecyclerAdapter;
import unnamed.ApplicationUtils;
import unnamed.ApiClient;
import unnamed.RadioListAdapter;

public class FragmentTopRadios extends XRadioListFragment<RadioModel> {

    /**
     * Assigned in this class only in restoreData; an empty or null value makes every load return
     * null.
     */
    private String genreType;
    private int genreLayoutType;

    @Override
    public ResultModel<RadioModel> loadListModels() {
        // First page from offset 0 with the fragment's page size.
        return ApplicationUtils.isOnline(mainActivity) && !TextUtils.isEmpty(genreType) ? ApiClient.getTopRadios(urlHost, apiKey, genreType, 0, pageSize) : null;
    }

    @Override
    public ResultModel<RadioModel> loadNextPage(int offset, int limit) {
        return ApplicationUtils.isOnline(mainActivity) && !TextUtils.isEmpty(genreType) ? ApiClient.getTopRadios(urlHost, apiKey, genreType, offset, limit) : null;
    }

    @Override
    public void setUpUiType() {
        // Falls back to type 2 when no UI config is present.
        genreLayoutType = uiConfigModel != null ? uiConfigModel.getUiDetailGenre() : 2;
        applyUiType(genreLayoutType);
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved so restoreData can recover the genre after recreation.
        outState.putString("type_top", genreType);
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public void restoreData(Bundle savedInstanceState) {
        super.restoreData(savedInstanceState);
        if (savedInstanceState != null) {
            // A missing key or null value yields "", which disables loading.
            genreType = savedInstanceState.getString("type_top", "");
            // The title is reset only when the view exists and an activity is attached.
            if (rootView != null && getActivity() != null) {
                ((YPYFragmentActivity) getActivity()).setActionBarTitle(screenTitle);
            }
        }
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public BaseRecyclerAdapter<RadioModel> createAdapter(ArrayList<RadioModel> listModels) {
        RadioListAdapter adapter = new RadioListAdapter(mainActivity, listModels, urlHost, itemSize, genreLayoutType);
        adapter.setOnItemClickListener(model -> onRadioClick(listModels, model));
        adapter.setOnFavoriteListener((model, isFavorite) -> onRadioAction(model, isFavorite));
        return adapter;
    }

    @Override
    ArrayList<RadioModel> processListModels(ArrayList<RadioModel> listModels, boolean isReset) {
        // Placeholders are added for every layout type here.
        return addPlaceholderItems(listModels, isReset);
    }

    @Override
    RadioModel createPlaceholderItem() {
        return new RadioModel(true);
    }

    private void onRadioClick(ArrayList<RadioModel> listModels, RadioModel model) {
        // The whole current list becomes the play queue.
        mainActivity.selectRadio(model, listModels);
    }

    private void onRadioAction(RadioModel model, boolean isFavorite) {
        mainActivity.toggleFavorite(model, 5, isFavorite);
    }
}
