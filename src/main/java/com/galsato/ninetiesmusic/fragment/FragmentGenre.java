/*
 * Shows genres from the API when the config marks the app as online, or from a bundled genres.json
 * otherwise. A click opens the chosen genre in the activity.
 */
package com.galsato.ninetiesmusic.fragment;

import com.galsato.ninetiesmusic.model.GenreModel;
import com.galsato.ninetiesmusic.ypylibs.model.ResultModel;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

import unnamed.ApiClient;
import unnamed.ApplicationUtils;
import unnamed.BaseRecyclerAdapter;
import unnamed.GenreAdapter;

/*
 * A fragment that shows a list of Genre definitions.
 */
public class FragmentGenre extends XRadioListFragment<GenreModel> {
    private int genreUiType;

    /**
     * Returns null when online mode is on but the device is offline, or when loading throws. The
     * Gson TypeToken keeps the generic ResultModel<GenreModel> type for parsing the local JSON.
     */
    @Override
    public ResultModel<GenreModel> loadListModels() {
        ResultModel<GenreModel> resultModel = null;

        try {
            if (configureModel != null && configureModel.isOnlineApp()) {
                if (ApplicationUtils.isOnline(mainActivity)) {
                    resultModel = ApiClient.getGenres(urlHost,
                            apiKey);
                }
            } else {
                Type resultType = new TypeToken<ResultModel<GenreModel>>() {
                }.getType();

                resultModel = ApiClient.loadLocalData(mainActivity, "genres.json", resultType);
            }
        } catch (Exception error) {
            error.printStackTrace();
        }

        return resultModel;
    }

    /**
     * Style 5 is applied again after every layout update, on top of what the base class sets.
     */
    @Override
    public void updateLayout() {
        super.updateLayout();

        if (genreUiType == 5)
            applyUiType(genreUiType);
    }

    @Override
    public void setUpUiType() {
        // Falls back to style 3 when no UI config exists; the adapter built later reads the same
        // value.
        genreUiType = uiConfigModel != null ? uiConfigModel.getUiGenre() : 3;

        applyUiType(genreUiType);
    }

    @Override
    public BaseRecyclerAdapter<GenreModel> createAdapter(ArrayList<GenreModel> listGenres) {
        GenreAdapter mAdapter = new GenreAdapter(mainActivity, listGenres, urlHost,
                itemSize, genreUiType);

        mAdapter.setOnItemClickListener(this::onGenreClick);

        return mAdapter;
    }

    // handle a genre item click
    private void onGenreClick(GenreModel genreModel) {
        mainActivity.openGenre(genreModel);
    }
}
