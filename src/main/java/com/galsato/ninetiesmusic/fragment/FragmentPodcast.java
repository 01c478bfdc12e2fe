/*
 * Lists up to the top 100 podcasts from the iTunes US top feed and opens a podcast in the activity
 * when it is tapped. Before display, each loaded page gets placeholder slots for ads mixed in.
 */
package com.galsato.ninetiesmusic.fragment;

import com.galsato.ninetiesmusic.itunes.model.FeedModel;
import com.galsato.ninetiesmusic.itunes.model.PodCastModel;
import com.galsato.ninetiesmusic.itunes.model.TopITunesModel;
import com.galsato.ninetiesmusic.ypylibs.model.ResultModel;

import java.util.ArrayList;

import unnamed.ApplicationUtils;
import unnamed.BaseRecyclerAdapter;
import unnamed.ITunesApi;
import unnamed.PodcastAdapter;

/*
 * A fragment that shows a list of Podcast definitions.
 */
public class FragmentPodcast extends XRadioListFragment<PodCastModel> {

    @Override
    public ResultModel<PodCastModel> loadListModels() {
        ResultModel<PodCastModel> resultModel = null;

        if (ApplicationUtils.isOnline(mainActivity)) {
            TopITunesModel topITunesModel = ITunesApi.getTopFeed("US",
                    "podcasts",
                    "top",
                    100);

            if (topITunesModel != null) {
                FeedModel feedModel = topITunesModel.getFeedModel();

                if (feedModel != null) {
                    ArrayList<PodCastModel> listPodcast = feedModel.getListPodcast();

                    if (listPodcast == null) {
                        listPodcast = new ArrayList<>();
                    }

                    resultModel = new ResultModel<>(200, "");
                    resultModel.setListModels(listPodcast);
                }
            }
        }

        return resultModel;
    }

    @Override
    public void setUpUiType() {
        // set podcast UI default
        applyUiType(2);
    }

    @Override
    public BaseRecyclerAdapter<PodCastModel> createAdapter(ArrayList<PodCastModel> listItems) {
        PodcastAdapter mAdapter = new PodcastAdapter(mainActivity, listItems);

        mAdapter.setOnItemClickListener(this::onPodcastClick);

        return mAdapter;
    }

    private void onPodcastClick(PodCastModel podCastModel) {
        mainActivity.openPodcast(podCastModel);
    }

    /**
     * The first page and later pages both get their ad slots here.
     */
    @Override
    ArrayList<PodCastModel> processListModels(ArrayList<PodCastModel> listItems, boolean isReset) {
        return addPlaceholderItems(listItems, isReset);
    }

    @Override
    PodCastModel createPlaceholderItem() {
        return new PodCastModel(true);
    }
}
