/*
 * Supplies the parent list fragment with pages through loadNextPage; the first load also arrives
 * here with offset 0 via loadListModels. Online apps query the backend only while connected and
 * return null otherwise. Offline apps answer offset 0 alone, filtering every shipped station (list
 * 9) by a case-insensitive name match or by genre. Later offsets yield null, which the parent
 * reads as the end. Each good result has its favorite stars set from stored favorites of type 5,
 * and the parent inserts ad slots via addPlaceholderItems.
 */
package com.galsato.ninetiesmusic.fragment;

import android.os.Bundle;

import com.galsato.ninetiesmusic.model.RadioModel;
import com.galsato.ninetiesmusic.ypylibs.model.ResultModel;

import java.util.ArrayList;
import java.util.Locale;

import unnamed.ApiClient;
import unnamed.ApplicationUtils;
import unnamed.BaseRecyclerAdapter;
import unnamed.RadioListAdapter;

/**
 * The radios of a genre (type 7, "cat_id") or the results of a search (type 8, "search_data").
 * Online apps ask the backend page by page; offline apps filter the shipped stations.
 */
public class FragmentDetailList extends XRadioListFragment<RadioModel> {
    private long genreId;
    private String searchQuery;
    private int uiType;

    @Override
    public void restoreData(Bundle savedInstanceState) {
        super.restoreData(savedInstanceState);
        genreId = savedInstanceState.getLong("cat_id");
        searchQuery = savedInstanceState.getString("search_data");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("search_data", searchQuery);
    }

    /** Shows the results of a new query in this screen. */
    public void startSearch(String query) {
        searchQuery = query;
        // Reloads the list from the first page with the new query.
        startLoadData();
    }

    @Override
    public ResultModel<RadioModel> loadListModels() {
        return loadNextPage(0, pageSize);
    }

    @Override
    public ResultModel<RadioModel> loadNextPage(int offset, int limit) {
        ResultModel<RadioModel> result = null;
        if (configureModel != null && configureModel.isOnlineApp()) {
            if (ApplicationUtils.isOnline(mainActivity)) {
                // type 8 selects the search call; any other type is treated as a genre listing.
                result = type == 8 ? ApiClient.searchRadios(urlHost, apiKey, searchQuery, offset, limit)
                        : ApiClient.getGenreRadios(urlHost, apiKey, genreId, offset, limit);
            }
        } else if (offset == 0) {
            // A null query becomes "", and since contains("") is true, every station matches.
            String query = searchQuery != null ? searchQuery.toLowerCase(Locale.US) : "";
            ArrayList<RadioModel> matches = new ArrayList<>();
            for (RadioModel radio : mainActivity.dataManager.getListRadios(9)) {
                // Example: query "rock" matches a station named "Classic ROCK FM", because both
                // sides are lowercased with Locale.US.
                if (type == 8 ? radio.getName().toLowerCase(Locale.US).contains(query) : radio.hasGenre(genreId)) {
                    matches.add(radio);
                }
            }
            result = new ResultModel<>(200, "");
            result.setListModels(matches);
        }
        if (result != null && result.isResultOk()) {
            // Stars are set from the stored favorites before the list is shown.
            mainActivity.dataManager.syncFavorites(result.getListModels(), 5);
        }
        return result;
    }

    @Override
    public void setUpUiType() {
        // Without a UI config, rows are used.
        uiType = uiConfigModel != null ? (type == 8 ? uiConfigModel.getUiSearch() : uiConfigModel.getUiDetailGenre()) : 1;
        applyUiType(uiType);
    }

    @Override
    public BaseRecyclerAdapter<RadioModel> createAdapter(ArrayList<RadioModel> listModels) {
        RadioListAdapter adapter = new RadioListAdapter(mainActivity, listModels, urlHost, itemSize, uiType);
        adapter.setOnItemClickListener(model -> mainActivity.selectRadio(model, listModels));
        // Toggles are stored under the same favorites type (5) that loadNextPage syncs from.
        adapter.setOnFavoriteListener((model, isFavorite) -> mainActivity.toggleFavorite(model, 5, isFavorite));
        return adapter;
    }

    @Override
    ArrayList<RadioModel> processListModels(ArrayList<RadioModel> listModels, boolean isReset) {
        // Ad slots are inserted, continuing the count across pages when isReset is false.
        return addPlaceholderItems(listModels, isReset);
    }

    @Override
    RadioModel createPlaceholderItem() {
        return new RadioModel(true);
    }
}
