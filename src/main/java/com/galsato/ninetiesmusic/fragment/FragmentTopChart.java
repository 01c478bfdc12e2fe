/*
 * Builds a top-chart radio list whose first row is a header holding horizontal sections for editor
 * choices, new releases and trending podcasts, each with a title and a see-more link.
 * loadListModels fetches the section data, the first page of chart radios and, only while the
 * cached podcast list is null or empty, a podcast feed, syncing favorites into each radio list.
 * loadNextPage fetches later pages. setUpUiType inflates the header and measures margins, and
 * createAdapter then rebuilds the sections from topRadioModel and podcasts. Favorite changes are
 * pushed into both section lists, and updateItem shifts indexes past the header row.
 */
package com.galsato.ninetiesmusic.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galsato.ninetiesmusic.R;
import com.galsato.ninetiesmusic.itunes.model.FeedModel;
import com.galsato.ninetiesmusic.itunes.model.PodCastModel;
import com.galsato.ninetiesmusic.itunes.model.TopITunesModel;
import com.galsato.ninetiesmusic.model.RadioModel;
import com.galsato.ninetiesmusic.model.TopRadioModel;
import com.galsato.ninetiesmusic.ypylibs.model.ResultModel;

import java.util.ArrayList;

import unnamed.BaseRecyclerAdapter;
import unnamed.ApplicationUtils;
import unnamed.PodcastAdapter;
import unnamed.ApiClient;
import unnamed.RadioListAdapter;
import unnamed.HorizontalRadioAdapter;
import unnamed.ITunesApi;

public class FragmentTopChart extends XRadioListFragment<RadioModel> {

    /**
     * Section data from the last successful top-chart call; a failed or offline load leaves the
     * old value, and whether it is null decides if createAdapter builds the header sections.
     */
    private TopRadioModel topRadioModel;
    /**
     * UI type read in setUpUiType, passed to the main list adapter and checked by
     * processListModels.
     */
    private int topChartType;

    /**
     * Layout inside headerFeatureView that receives the section headers and horizontal lists;
     * cleared and refilled whenever createAdapter runs with section data.
     */
    private LinearLayout sectionContainer;
    private View headerFeatureView;
    /**
     * Equals headerFeatureView when the adapter was built with sections, otherwise null;
     * updateItem checks it to know whether a header row exists.
     */
    private View activeFeatureView;
    private int sectionMargin;
    private int topSectionMargin;
    /**
     * Width handed to the horizontal radio adapters, half of the screen width left after
     * subtracting eight section margins.
     */
    private int itemWidth;

    private HorizontalRadioAdapter editorChoicesAdapter;
    private HorizontalRadioAdapter newReleasesAdapter;
    /**
     * Podcast feed kept across reloads; null or empty makes the next loadListModels fetch it
     * again.
     */
    private ArrayList<PodCastModel> podcasts = null;

    @Override
    public ResultModel<RadioModel> loadListModels() {
        // Stays null when offline, so the caller gets null rather than an empty result.
        ResultModel<RadioModel> resultModel = null;

        if (ApplicationUtils.isOnline(mainActivity)) {
            // A failure here only skips the sections; the chart radios below are still requested.
            ResultModel<TopRadioModel> resultTopModel = ApiClient.getTopChart(urlHost, apiKey, 10);
            if (resultTopModel != null && resultTopModel.isResultOk()) {
                topRadioModel = resultTopModel.firstModel();
                if (topRadioModel != null) {
                    if (topRadioModel.getListEditorChoices() != null) {
                        mainActivity.dataManager.syncFavorites(topRadioModel.getListEditorChoices().getListModels(), 5);
                    }
                    if (topRadioModel.getListNewReleases() != null) {
                        mainActivity.dataManager.syncFavorites(topRadioModel.getListNewReleases().getListModels(), 5);
                    }
                }
            }

            // Always the first page, from offset 0 with the fragment's page size.
            resultModel = ApiClient.getTopChartRadios(urlHost, apiKey, 0, pageSize);

            if (podcasts == null || podcasts.size() == 0) {
                // A null feed or feed model leaves podcasts as it was, so a later load retries the
                // request.
                TopITunesModel topITunesModel = ITunesApi.getTopFeed("US", "podcasts", "top", 20);
                if (topITunesModel != null) {
                    FeedModel feedModel = topITunesModel.getFeedModel();
                    if (feedModel != null) {
                        podcasts = feedModel.getListPodcast();
                    }
                }
            }
        }

        // Favorites are synced only on success; a failed result is returned unchanged for the
        // caller to handle.
        if (resultModel != null && resultModel.isResultOk()) {
            mainActivity.dataManager.syncFavorites(resultModel.getListModels(), 5);
        }
        return resultModel;
    }

    @Override
    public ResultModel<RadioModel> loadNextPage(int offset, int limit) {
        ResultModel<RadioModel> resultModel = null;
        // Unlike loadListModels, paging also needs configureModel to report an online app;
        // otherwise null is returned.
        boolean isApi = configureModel != null && configureModel.isOnlineApp();
        if (isApi && ApplicationUtils.isOnline(mainActivity)) {
            resultModel = ApiClient.getTopChartRadios(urlHost, apiKey, offset, limit);
            if (resultModel != null && resultModel.isResultOk()) {
                mainActivity.dataManager.syncFavorites(resultModel.getListModels(), 5);
            }
        }
        return resultModel;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the cached feed along with its items.
        if (podcasts != null) {
            podcasts.clear();
            podcasts = null;
        }
    }

    @Override
    public void onFavoriteChanged(long radioId, boolean isFavorite) {
        super.onFavoriteChanged(radioId, isFavorite);

        // The same update runs on both section lists, and each match notifies only its own
        // adapter, posted to the UI thread because RecyclerView adapter notifications must run
        // there.
        try {
            // Nothing to update before the first successful section load.
            if (mainActivity == null || topRadioModel == null) {
                return;
            }

            ResultModel<RadioModel> resultModel = topRadioModel.getListNewReleases();
            if (newReleasesAdapter != null && resultModel != null && resultModel.firstModel() != null) {
                // A negative position means the radio is not in this section, so no refresh is
                // posted.
                final int position = mainActivity.dataManager.updateFavoriteInList(resultModel.getListModels(), radioId, isFavorite);
                if (position >= 0) {
                    mainActivity.runOnUiThread(() -> notifyNewReleaseChanged(position));
                }
            }

            resultModel = topRadioModel.getListEditorChoices();
            if (editorChoicesAdapter != null && resultModel != null && resultModel.firstModel() != null) {
                final int position = mainActivity.dataManager.updateFavoriteInList(resultModel.getListModels(), radioId, isFavorite);
                if (position >= 0) {
                    mainActivity.runOnUiThread(() -> notifyEditorChoiceChanged(position));
                }
            }

        } catch (Exception e) {
            // Any failure is only logged, so a favorite change does not interrupt the main list
            // update done by super.
            e.printStackTrace();
        }
    }

    @Override
    public void setUpUiType() {
        // Falls back to type 2 when no UI config is present.
        topChartType = uiConfigModel != null ? uiConfigModel.getUiTopChart() : 2;
        applyUiType(topChartType);
        // Must run after applyUiType and before createAdapter, because createAdapter fills
        // sectionContainer and reads the margins and item width set here.
        initFeatureHeader();
    }

    @Override
    public void updateItem(int index) {
        // the feature header takes the first position of the list
        if (activeFeatureView != null) {
            // For example, data index 3 becomes adapter position 4 while the header is shown.
            index = index + 1;
        }
        super.updateItem(index);
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public BaseRecyclerAdapter<RadioModel> createAdapter(ArrayList<RadioModel> listModels) {

        // Reset first so that, without section data, onFavoriteChanged skips adapters whose views
        // are no longer shown.
        newReleasesAdapter = null;
        editorChoicesAdapter = null;

        if (topRadioModel != null) {
            // Removing the old views keeps a rebuild from stacking duplicate sections.
            sectionContainer.removeAllViews();
            // Editor choices come first with no top margin; new releases and podcasts get
            // topSectionMargin above their headers.
            editorChoicesAdapter = addRadioSection(topRadioModel.getListEditorChoices(), false);
            newReleasesAdapter = addRadioSection(topRadioModel.getListNewReleases(), true);
            addPodcastSection();
        }

        // No header row when section data never loaded, even if the chart radios did.
        activeFeatureView = topRadioModel != null ? headerFeatureView : null;

        RadioListAdapter adapter = new RadioListAdapter(mainActivity, listModels, activeFeatureView, urlHost, itemSize, topChartType, false);
        adapter.setOnItemClickListener(model -> onListRadioClick(listModels, model));
        adapter.setOnFavoriteListener((model, isFavorite) -> onListRadioAction(model, isFavorite));
        return adapter;
    }

    private HorizontalRadioAdapter addRadioSection(ResultModel<RadioModel> resultModel, boolean addTopMargin) {
        // A missing or empty section adds no views and returns null.
        if (resultModel == null || resultModel.firstModel() == null) {
            return null;
        }

        // Status -1 picks the editor choice title. Any other status picks the new releases title.
        // The same status is passed on to openTopRadios.
        String title = mainActivity.getString(resultModel.getStatus() == -1 ? R.string.title_editor_choice : R.string.title_top_new);
        // The see-more click opens the full list with this section's title and status.
        View seeMoreView = addSectionHeader(title, addTopMargin).findViewById(R.id.tv_see_more);
        seeMoreView.setOnClickListener(view -> onSeeMoreClick(title, resultModel, view));

        RecyclerView recyclerView = new RecyclerView(mainActivity);
        setupHorizontalList(recyclerView);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // sectionMargin separates each horizontal list from its header.
        params.topMargin = sectionMargin;
        sectionContainer.addView(recyclerView, params);

        HorizontalRadioAdapter adapter = new HorizontalRadioAdapter(mainActivity, resultModel.getListModels(), urlHost, itemWidth);
        recyclerView.setAdapter(adapter);
        // Clicks play from this section's list, and favorite toggles use the same toggleFavorite
        // call as the main list.
        adapter.setOnItemClickListener(model -> onSectionRadioClick(resultModel, model));
        adapter.setOnFavoriteClickListener((model, isFavorite) -> onSectionRadioAction(model, isFavorite));
        return adapter;
    }

    private View addSectionHeader(String title, boolean addTopMargin) {
        // Inflated against sectionContainer for its layout params but not attached; addView below
        // attaches it with new params.
        View headerView = LayoutInflater.from(mainActivity).inflate(R.layout.item_header_radio_title, sectionContainer, false);

        TextView titleTV = headerView.findViewById(R.id.tv_title);
        titleTV.setText(title);

        View layoutRoot = headerView.findViewById(R.id.layout_root);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) layoutRoot.getLayoutParams();
        layoutRoot.setLayoutParams(params);

        params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Zero when addTopMargin is false, as for the editor choices header.
        params.topMargin = addTopMargin ? topSectionMargin : 0;

        sectionContainer.addView(headerView, params);

        View seeMoreView = headerView.findViewById(R.id.tv_see_more);
        // The see-more link is shown for every section header built here.
        seeMoreView.setVisibility(View.VISIBLE);
        return headerView;
    }

    private void addPodcastSection() {
        // No podcasts means neither a header nor a list for this section.
        if (podcasts == null || podcasts.size() == 0) {
            return;
        }

        View seeMoreView = addSectionHeader(mainActivity.getString(R.string.title_trending_podcasts), true).findViewById(R.id.tv_see_more);
        seeMoreView.setOnClickListener(view -> onPodcastsSeeMoreClick(view));

        RecyclerView recyclerView = new RecyclerView(mainActivity);
        setupHorizontalList(recyclerView);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.topMargin = sectionMargin;
        sectionContainer.addView(recyclerView, params);

        // Podcast cards use itemSize, not the itemWidth used by the radio sections.
        PodcastAdapter adapter = new PodcastAdapter(mainActivity, podcasts, itemSize);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(model -> onPodcastClick(model));
    }

    private void initFeatureHeader() {
        // Inflated against the main RecyclerView but not attached; createAdapter hands it to
        // RadioListAdapter as the header row.
        headerFeatureView = LayoutInflater.from(mainActivity).inflate(R.layout.item_header_feature, viewBinding.recyclerView, false);
        sectionContainer = headerFeatureView.findViewById(R.id.layout_header);

        sectionMargin = mainActivity.getResources().getDimensionPixelOffset(R.dimen.dialog_margin);
        int listPadding = mainActivity.getResources().getDimensionPixelOffset(R.dimen.small_margin);
        // For example, a 1080 px screen with a 12 px margin gives (1080 - 96) / 2 = 492 px.
        itemWidth = (int) ((mainActivity.getScreenWidth() - sectionMargin * 8) / 2f);
        topSectionMargin = mainActivity.getResources().getDimensionPixelOffset(R.dimen.top_section_margin);
        // Side padding on the main list only; top and bottom stay 0.
        viewBinding.recyclerView.setPaddingRelative(listPadding, 0, listPadding, 0);
    }

    private void setupHorizontalList(RecyclerView recyclerView) {
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager lmanager = new LinearLayoutManager(mainActivity);
        // Horizontal orientation lets each section scroll sideways inside the vertical main list.
        lmanager.setOrientation(RecyclerView.HORIZONTAL);
        recyclerView.setLayoutManager(lmanager);
    }

    @Override
    ArrayList<RadioModel> processListModels(ArrayList<RadioModel> listModels, boolean isReset) {
        // only the grid layouts get the extra items
        return topChartType == 2 || topChartType == 4 ? addPlaceholderItems(listModels, isReset) : listModels;
    }

    @Override
    RadioModel createPlaceholderItem() {
        // Placeholder rows come from the RadioModel constructor flag set to true.
        return new RadioModel(true);
    }

    private void onSeeMoreClick(String title, ResultModel<RadioModel> resultModel, View view) {
        mainActivity.openTopRadios(title, resultModel.getStatus());
    }

    private void onSectionRadioClick(ResultModel<RadioModel> resultModel, RadioModel model) {
        // The playback queue is the section's own list, not the main chart list.
        mainActivity.selectRadio(model, resultModel.getListModels());
    }

    private void onSectionRadioAction(RadioModel model, boolean isFavorite) {
        mainActivity.toggleFavorite(model, 5, isFavorite);
    }

    private void onPodcastClick(PodCastModel model) {
        mainActivity.openPodcast(model);
    }

    private void onPodcastsSeeMoreClick(View view) {
        mainActivity.openTrendingPodcasts();
    }

    private void onListRadioClick(ArrayList<RadioModel> listModels, RadioModel model) {
        // The playback queue is the main chart list passed to createAdapter.
        mainActivity.selectRadio(model, listModels);
    }

    private void onListRadioAction(RadioModel model, boolean isFavorite) {
        mainActivity.toggleFavorite(model, 5, isFavorite);
    }

    private void notifyNewReleaseChanged(int position) {
        // Reached only through runOnUiThread from onFavoriteChanged.
        newReleasesAdapter.notifyItemChanged(position);
    }

    private void notifyEditorChoiceChanged(int position) {
        editorChoicesAdapter.notifyItemChanged(position);
    }
}
