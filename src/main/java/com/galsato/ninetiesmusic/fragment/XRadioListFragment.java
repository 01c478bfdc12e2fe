/*
 * Base for paged list screens. setUpUI reads the activity's configuration and the arguments, wires
 * pull to refresh and an end-of-list scroll trigger, lets the subclass pick the layout, then loads
 * unless it is a tab still waiting to be shown. startLoadData runs the first-page load on the
 * background executor and hands the result to onFirstPageLoaded on the UI thread, which replaces
 * the list and adapter. Reaching the last row calls loadMore, which asks loadNextPage for the next
 * offset and has onNextPageLoaded append the page. The shared isLoading flag keeps at most one
 * load running, and a page shorter than pageSize ends paging.
 */
package com.galsato.ninetiesmusic.fragment;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galsato.ninetiesmusic.XMultiRadioMainActivity;
import com.galsato.ninetiesmusic.model.ConfigureModel;
import com.galsato.ninetiesmusic.model.RadioModel;
import com.galsato.ninetiesmusic.model.UIConfigModel;
import com.galsato.ninetiesmusic.ypylibs.fragment.YPYFragment;
import com.galsato.ninetiesmusic.ypylibs.model.AbstractModel;
import com.galsato.ninetiesmusic.ypylibs.model.ResultModel;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;

import unnamed.BaseRecyclerAdapter;
import unnamed.MainBinding;
import unnamed.ThreadPools;

/**
 * A list screen of the multi-station activity. Pages load on the background executor; the first
 * page fills the list, later pages are appended at the list's end. The arguments choose the list
 * ("type"), paging, pull to refresh, the no-data text, the saved copy and the favorites source.
 */
public abstract class XRadioListFragment<T extends AbstractModel> extends YPYFragment<MainBinding> {
    /** Every this many rows an ad slot is placed. */
    private static final int AD_FREQUENCY = 6;

    /**
     * Set in setUpUI; the cast throws if the fragment sits in any other activity.
     */
    protected XMultiRadioMainActivity mainActivity;
    protected ConfigureModel configureModel;
    protected UIConfigModel uiConfigModel;
    protected String urlHost;
    protected String apiKey;
    /**
     * The "type" argument. It picks the offline list and the copy file name, and subclasses branch
     * on it.
     */
    protected int type;
    /**
     * Items requested per page; 20 when the argument is missing.
     */
    protected int pageSize;
    /** Card width for grids, 0 for rows. */
    protected int itemSize;
    /**
     * Includes ad slots. It stays null until the first page arrives, which loadMore and
     * onPageShown use as "not loaded yet".
     */
    protected ArrayList<T> listModels;
    private BaseRecyclerAdapter<T> adapter;
    private boolean isTab;
    private boolean allowMore;
    private boolean allowShowNoData;
    /**
     * When true, the first page comes from dataManager.getListRadios(type) instead of
     * loadListModels.
     */
    private boolean offlineData;
    /**
     * Either argument turns on both saving good first pages and falling back to the saved copy.
     */
    private boolean keepCopy;
    /**
     * Example: type 7 without "type_top" gives "list_7_.json".
     */
    private String cacheName;
    /**
     * Shared by first-page and next-page loads. It is set and cleared only on the UI thread:
     * before handing work to the executor and in the UI callbacks.
     */
    private boolean isLoading;
    /**
     * Set once a page comes back shorter than pageSize, empty or failed; a new first page resets
     * it.
     */
    private boolean isAllLoaded;
    /** Items received so far, ad slots not counted: the offset of the next page. */
    private int loadedCount;

    public abstract ResultModel<T> loadListModels();

    public abstract void setUpUiType();

    public abstract BaseRecyclerAdapter<T> createAdapter(ArrayList<T> listModels);

    /**
     * The default null makes the first onNextPageLoaded mark the list complete, so subclasses
     * without paging try only once.
     */
    public ResultModel<T> loadNextPage(int offset, int limit) {
        return null;
    }

    /**
     * isReset is true for a first page and false for an appended one.
     */
    ArrayList<T> processListModels(ArrayList<T> listModels, boolean isReset) {
        return listModels;
    }

    /**
     * Subclasses that call addPlaceholderItems must override this; otherwise nulls would be
     * inserted as slots.
     */
    T createPlaceholderItem() {
        return null;
    }

    @Override
    protected MainBinding createBinding(LayoutInflater inflater, ViewGroup container) {
        return MainBinding.inflate(inflater, container, false);
    }

    @Override
    public void setUpUI() {
        mainActivity = (XMultiRadioMainActivity) requireActivity();
        configureModel = mainActivity.dataManager.getConfigureModel();
        uiConfigModel = mainActivity.dataManager.getUiConfigModel();
        urlHost = configureModel != null ? configureModel.getUrlEndPoint() : null;
        apiKey = configureModel != null ? configureModel.getApiKey() : null;

        // Missing arguments act as an empty bundle: type 0, flags off, no-data text shown, 20
        // items per page.
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        type = args.getInt("type");
        isTab = args.getBoolean("is_tab");
        allowMore = args.getBoolean("allow_more");
        allowShowNoData = args.getBoolean("allow_show_no_data", true);
        offlineData = args.getBoolean("offline_data");
        keepCopy = args.getBoolean("read_cache") || args.getBoolean("cache_when_no_data");
        cacheName = "list_" + type + "_" + args.getString("type_top", "") + ".json";
        pageSize = args.getInt("number_item_page", 20);

        viewBinding.swipeRefresh.setEnabled(args.getBoolean("allow_refresh"));
        // A refresh reloads from the first page. A pull during a running load is dropped by the
        // isLoading check.
        viewBinding.swipeRefresh.setOnRefreshListener(this::startLoadData);
        viewBinding.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // The cast holds for both layouts applyUiType sets, because GridLayoutManager
                // extends LinearLayoutManager.
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                if (layoutManager != null && adapter != null
                        && layoutManager.findLastVisibleItemPosition() >= adapter.getItemCount() - 1) {
                    loadMore();
                }
            }
        });
        // Runs before any load, so itemSize is known when createAdapter is called.
        setUpUiType();
        // Tabs load now only when flagged first; the others wait for onPageShown.
        if (!isTab || isFirstInTab) {
            startLoadData();
        }
    }

    /** Rows for types 1 and 3, a grid of 2 (type 2), 3 (type 4) or as many as fit (type 5). */
    protected void applyUiType(int uiType) {
        int width = mainActivity.getScreenWidth();
        // Example: width 1080 with type 5 gives max(2, 3) = 3 columns and itemSize 360; width 600
        // gives max(2, 1) = 2 columns and itemSize 300. Unknown types fall back to one column.
        int columns = uiType == 2 ? 2 : uiType == 4 ? 3 : uiType == 5 ? Math.max(2, width / 360) : 1;
        itemSize = columns > 1 ? width / columns : 0;
        if (columns == 1) {
            viewBinding.recyclerView.setLayoutManager(new LinearLayoutManager(mainActivity));
            return;
        }
        GridLayoutManager layoutManager = new GridLayoutManager(mainActivity, columns);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Positions the adapter marks as full span take the whole row; all others take one
                // column.
                return adapter != null && adapter.isFullSpan(position) ? columns : 1;
            }
        });
        viewBinding.recyclerView.setLayoutManager(layoutManager);
    }

    /** Loads the first page again; a load already running is not repeated. */
    public void startLoadData() {
        // No view means nothing to fill. A load already running is not started twice.
        if (viewBinding == null || isLoading) {
            return;
        }
        isLoading = true;
        // The centre spinner appears only before the first list exists and not during a pull to
        // refresh, which has its own indicator.
        if (listModels == null && !viewBinding.swipeRefresh.isRefreshing()) {
            viewBinding.progressBar.setVisibility(View.VISIBLE);
        }
        ThreadPools.instance().backgroundExecutor().execute(() -> {
            ResultModel<T> result = offlineData ? loadOfflineModels() : loadListModels();
            // Views are touched only on the UI thread, so the result is posted there.
            runOnUi(() -> onFirstPageLoaded(result));
        });
    }

    @SuppressWarnings("unchecked")
    private ResultModel<T> loadOfflineModels() {
        ResultModel<T> result = new ResultModel<>(200, "");
        // Copied into a new list, so appended pages and ad slots never change the list held by
        // dataManager.
        result.setListModels(new ArrayList<>((ArrayList<T>) mainActivity.dataManager.getListRadios(type)));
        return result;
    }

    private void onFirstPageLoaded(ResultModel<T> result) {
        isLoading = false;
        // isLoading is cleared first, so a load that finishes after the view is gone does not
        // block later loads.
        if (viewBinding == null) {
            return;
        }
        viewBinding.swipeRefresh.setRefreshing(false);
        viewBinding.progressBar.setVisibility(View.GONE);
        ArrayList<T> list = result != null && result.isResultOk() ? result.getListModels() : null;
        // Only a good, non-empty result replaces the saved copy; a failed or empty one falls back
        // to it instead.
        if (keepCopy && list != null && !list.isEmpty()) {
            saveCopy(list);
        } else if (keepCopy) {
            list = readCopy();
            syncFavorites(list);
        }
        if (list == null) {
            list = new ArrayList<>();
        }
        // Example with pageSize 20: 20 items leave paging open, 13 end it. The count uses the raw
        // items, before ad slots.
        isAllLoaded = list.size() < pageSize;
        loadedCount = 0;
        listModels = processListModels(list, true);
        // loadedCount counts raw items only, so it is the backend offset of the next page.
        loadedCount = list.size();
        // A new adapter each time, which also drops the old scroll position.
        adapter = createAdapter(listModels);
        viewBinding.recyclerView.setAdapter(adapter);
        // The no-data text is decided by the raw items, so a list of only ad slots cannot occur
        // here.
        viewBinding.tvNoResult.setVisibility(allowShowNoData && list.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private void loadMore() {
        // Paging needs the "allow_more" argument, no running load, more data, and a first page
        // already shown.
        if (!allowMore || isLoading || isAllLoaded || listModels == null) {
            return;
        }
        isLoading = true;
        // The offset is read on the UI thread, before the background task runs.
        int offset = loadedCount;
        ThreadPools.instance().backgroundExecutor().execute(() -> {
            ResultModel<T> result = loadNextPage(offset, pageSize);
            runOnUi(() -> onNextPageLoaded(result));
        });
    }

    private void onNextPageLoaded(ResultModel<T> result) {
        isLoading = false;
        ArrayList<T> page = result != null && result.isResultOk() ? result.getListModels() : null;
        if (page == null || page.isEmpty()) {
            // A failed page is treated like an empty one: it ends paging until the next first-page
            // load.
            isAllLoaded = true;
            return;
        }
        isAllLoaded = page.size() < pageSize;
        // processListModels reads loadedCount to continue the ad count, so it must run before
        // loadedCount grows.
        listModels.addAll(processListModels(page, false));
        loadedCount += page.size();
        notifyData();
    }

    private void runOnUi(Runnable action) {
        // Results arriving before setUpUI has set the activity are dropped.
        if (mainActivity != null) {
            mainActivity.runOnUiThread(action);
        }
    }

    private File copyFile() {
        // Stored in the app's private files directory.
        return new File(mainActivity.getFilesDir(), cacheName);
    }

    private void saveCopy(ArrayList<T> list) {
        try {
            // The first line holds the element class name so readCopy can rebuild the element
            // type; the Gson JSON follows. The caller passes only non-empty lists, so get(0) is
            // safe.
            String content = list.get(0).getClass().getName() + "\n" + new Gson().toJson(list);
            Files.write(copyFile().toPath(), content.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            // A failed save is only logged; the list is still shown.
            e.printStackTrace();
        }
    }

    private ArrayList<T> readCopy() {
        try {
            File file = copyFile();
            if (!file.exists()) {
                // No saved copy yields null, which onFirstPageLoaded turns into an empty list.
                return null;
            }
            String content = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
            int split = content.indexOf('\n');
            Class<?> itemClass = Class.forName(content.substring(0, split));
            // TypeToken.getParameterized builds ArrayList<itemClass>, so Gson creates the real
            // element class rather than maps.
            return new Gson().fromJson(content.substring(split + 1),
                    TypeToken.getParameterized(ArrayList.class, itemClass).getType());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Puts an ad slot after every AD_FREQUENCY rows, none after the last; a next page (isReset
     * false) continues the count. Paying users get none.
     */
    ArrayList<T> addPlaceholderItems(ArrayList<T> list, boolean isReset) {
        if (mainActivity.isPremiumUser()) {
            return list;
        }
        // Example with AD_FREQUENCY 6: a first page of 14 items gets slots before items 6 and 12,
        // giving 16 entries. A next page with loadedCount 14 starts at position 14, so its first
        // slot comes before its 5th item (position 18).
        int position = isReset ? 0 : loadedCount;
        ArrayList<T> result = new ArrayList<>();
        for (T item : list) {
            // A slot is added only before an item, so none ever trails the last one, and none
            // leads a first page.
            if (position > 0 && position % AD_FREQUENCY == 0) {
                result.add(createPlaceholderItem());
            }
            result.add(item);
            position++;
        }
        return result;
    }

    public void notifyData() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /** The list is loaded when its tab is first shown, unless it loaded already. */
    @Override
    public void onPageShown() {
        // Before the view exists, the fragment is flagged so setUpUI loads at once. With no list
        // yet, it loads now; otherwise the rows are only redrawn.
        if (viewBinding == null) {
            isFirstInTab = true;
        } else if (listModels == null) {
            startLoadData();
        } else {
            notifyData();
        }
    }

    public void updateLayout() {
        // Only redraws the rows. Columns and itemSize are not recomputed here.
        notifyData();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (viewBinding != null) {
            updateLayout();
        }
    }

    public void updateItem(int index) {
        if (adapter != null) {
            adapter.notifyItemChanged(index);
        }
    }

    /** Stars the stations of a saved copy as the favorites say; the flag is not saved with them. */
    @SuppressWarnings("unchecked")
    private void syncFavorites(ArrayList<T> list) {
        // Only station lists carry favorites, so other element types are skipped.
        if (list != null && !list.isEmpty() && list.get(0) instanceof RadioModel) {
            mainActivity.dataManager.syncFavorites((ArrayList<RadioModel>) list, 5);
        }
    }

    /** Updates the star of a station in this list, if the list holds it. */
    @SuppressWarnings("unchecked")
    public void onFavoriteChanged(long radioId, boolean isFavorite) {
        // Nothing to update before the first page arrives or when the list does not hold stations.
        if (mainActivity == null || listModels == null || listModels.isEmpty() || !(listModels.get(0) instanceof RadioModel)) {
            return;
        }
        int position = mainActivity.dataManager.updateFavoriteInList((ArrayList<RadioModel>) listModels, radioId, isFavorite);
        // A negative return means this list does not hold the station.
        if (position >= 0) {
            // The redraw is posted to the UI thread, so this method may be called from any thread.
            mainActivity.runOnUiThread(() -> updateItem(position));
        }
    }
}
