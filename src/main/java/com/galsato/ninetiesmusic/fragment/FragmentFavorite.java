/*
 * Lists favorite radios through the shared radio list fragment, using the UI config's favorite
 * style, or 2 without a config. loadListModels returns null, and notifyData starts a load only
 * while no list is held. Item clicks pass the radio together with the whole list to selectRadio,
 * and heart toggles go to toggleFavorite.
 */
package com.galsato.ninetiesmusic.fragment;

import com.galsato.ninetiesmusic.model.RadioModel;
import com.galsato.ninetiesmusic.ypylibs.model.ResultModel;

import java.util.ArrayList;

import unnamed.BaseRecyclerAdapter;
import unnamed.RadioListAdapter;

/*
 * A fragment that shows a list of the user's favorite radios.
 */
public class FragmentFavorite extends XRadioListFragment<RadioModel> {
    private int favoriteUiType;

    @Override
    public void setUpUiType() {
        favoriteUiType = uiConfigModel != null ? uiConfigModel.getUiFavorite() : 2;

        applyUiType(favoriteUiType);
    }

    @Override
    public ResultModel<RadioModel> loadListModels() {
        return null;
    }

    @Override
    public void notifyData() {
        super.notifyData();

        // When no list has been loaded yet, a data refresh starts the first load.
        if (listModels == null) {
            startLoadData();
        }
    }

    @Override
    public BaseRecyclerAdapter<RadioModel> createAdapter(ArrayList<RadioModel> listRadios) {
        RadioListAdapter mAdapter = new RadioListAdapter(mainActivity, listRadios, urlHost, itemSize,
                favoriteUiType, true);

        mAdapter.setOnItemClickListener(radioModel -> onItemClick(listRadios, radioModel));
        mAdapter.setOnFavoriteListener((radioModel, isFavorite) -> onFavoriteChanged(radioModel, isFavorite));

        return mAdapter;
    }

    // handle a radio item click
    private void onItemClick(ArrayList<RadioModel> listRadios, RadioModel radioModel) {
        mainActivity.selectRadio(radioModel, listRadios);
    }

    // handle a click for favorite button
    private void onFavoriteChanged(RadioModel radioModel, boolean checked) {
        mainActivity.toggleFavorite(radioModel, 5, checked);
    }
}
