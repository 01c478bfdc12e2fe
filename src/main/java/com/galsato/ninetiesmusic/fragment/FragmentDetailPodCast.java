/*
 * Shows one podcast's episodes as a single page of rows. loadListModels returns null without a
 * podcast or a connection, which the parent shows as an empty list. loadNextPage and
 * processListModels are left at the parent defaults, so no ad slots are added and paging stops
 * after the first scroll to the end. Episode favorites use the same type 5 as the station lists.
 */
package com.galsato.ninetiesmusic.fragment;

import android.os.Bundle;

import com.galsato.ninetiesmusic.itunes.model.PodCastModel;
import com.galsato.ninetiesmusic.model.RadioModel;
import com.galsato.ninetiesmusic.ypylibs.model.ResultModel;

import java.util.ArrayList;

import unnamed.ApplicationUtils;
import unnamed.BaseRecyclerAdapter;
import unnamed.ITunesApi;
import unnamed.RadioListAdapter;

/**
 * The episodes of one podcast (type 17, the podcast in "model"), played through the player like
 * stations.
 */
public class FragmentDetailPodCast extends XRadioListFragment<RadioModel> {
    private PodCastModel podCastModel;

    @Override
    public void restoreData(Bundle savedInstanceState) {
        super.restoreData(savedInstanceState);
        // The podcast arrives as a Parcelable under "model"; without one, loadListModels returns
        // null.
        podCastModel = savedInstanceState.getParcelable("model");
    }

    @Override
    public ResultModel<RadioModel> loadListModels() {
        if (podCastModel == null || !ApplicationUtils.isOnline(mainActivity)) {
            return null;
        }
        // Asks for at most pageSize episodes, in one request.
        ResultModel<RadioModel> result = ITunesApi.getEpisodes(podCastModel, pageSize);
        if (result != null && result.isResultOk()) {
            mainActivity.dataManager.syncFavorites(result.getListModels(), 5);
        }
        return result;
    }

    @Override
    public void setUpUiType() {
        // Always rows; the UI config is not consulted.
        applyUiType(1);
    }

    @Override
    public BaseRecyclerAdapter<RadioModel> createAdapter(ArrayList<RadioModel> listModels) {
        RadioListAdapter adapter = new RadioListAdapter(mainActivity, listModels, urlHost, itemSize, 1);
        adapter.setOnItemClickListener(model -> mainActivity.selectRadio(model, listModels));
        adapter.setOnFavoriteListener((model, isFavorite) -> mainActivity.toggleFavorite(model, 5, isFavorite));
        return adapter;
    }
}
