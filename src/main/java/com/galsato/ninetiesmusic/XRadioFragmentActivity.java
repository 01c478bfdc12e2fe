/*
 * Shared activity base for the radio screens. onCreate runs a fixed sequence: keep the saved
 * state, fetch the AppConfig singleton, inflate the subclass binding, show it, paint the theme
 * through bindViews, call reloadContent, flip to RTL when needed, and start watching connectivity
 * until onDestroy. Subclasses fill the empty hooks: reloadContent, updateThemeColors,
 * onReturnedToForeground and the two connection callbacks. Back presses and the toolbar home
 * button both go through handleBack, where an open search is collapsed first; only an unhandled
 * back reaches onAppExit. Favorite changes are written through dataManager and then mirrored into
 * the player's queue.
 */
package com.galsato.ninetiesmusic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.viewbinding.ViewBinding;

import com.galsato.ninetiesmusic.model.RadioModel;
import com.galsato.ninetiesmusic.stream.service.YPYIntentReceiver;
import com.galsato.ninetiesmusic.ypylibs.activity.YPYFragmentActivity;
import com.galsato.ninetiesmusic.ypylibs.imageloader.GlideImageLoader;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

import unnamed.AppConfig;
import unnamed.ApplicationUtils;
import unnamed.BannerManager;
import unnamed.BillingManager;
import unnamed.IntentUtils;
import unnamed.InterstitialManager;
import unnamed.PlayerManager;
import unnamed.ReviewManager;
import unnamed.SearchCallback;
import unnamed.SettingManager;

/**
 * Base of both radio screens: binding, data manager, toolbar and search, service commands,
 * favorites, links, dialogs, the connection watch, theme colours and the ad, billing and review
 * hooks.
 */
public abstract class XRadioFragmentActivity<B extends ViewBinding> extends YPYFragmentActivity {
    /**
     * Choices of the sleep dialog, in display order; a dialog row index is an index into this
     * array, and 0 is the "off" row.
     */
    private static final int[] SLEEP_MINUTES = {0, 1, 5, 10, 15, 30, 45, 60, 90, 120};

    /**
     * Null until onCreate calls createBinding.
     */
    protected B binding;
    /** The state the activity was created with; null on a fresh start. */
    protected Bundle savedState;
    /**
     * Assigned before createBinding runs, so a subclass may already use it while inflating.
     */
    public AppConfig dataManager;
    /** The root of the screen's content; its colour is the screen background. */
    protected View contentContainer;
    protected Drawable defaultHomeIcon;
    protected SearchView searchView;
    protected InterstitialManager interstitialManager;
    /**
     * Set by setupSearchView; stays null on screens without search, which is why handleBack and
     * collapseSearchView check it.
     */
    private MenuItem searchItem;
    /**
     * Becomes true in onStop, so onStart can tell a return to the foreground from the first start.
     */
    private boolean stopped;
    /**
     * Last connectivity state seen. It is read in onCreate before the receiver is registered, so
     * only a real change triggers a callback.
     */
    private boolean online;
    /** Watches the connection while the screen lives and reports each drop and return. */
    private final BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts that leave the online state unchanged are ignored, so each drop or return
            // fires exactly one callback.
            if (online != ApplicationUtils.isOnline(context)) {
                online = !online;
                if (online) {
                    onConnectionRestored();
                } else {
                    onConnectionLost();
                }
            }
        }
    };

    /**
     * Called once from onCreate, after dataManager is set and before setContentView.
     */
    protected abstract B createBinding();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        savedState = savedInstanceState;
        dataManager = AppConfig.getInstance(this);
        // The binding must exist before bindViews and reloadContent, which work on its views.
        binding = createBinding();
        setContentView(binding.getRoot());
        contentContainer = binding.getRoot();
        defaultHomeIcon = ContextCompat.getDrawable(this, R.drawable.ic_arrow_back_white_24dp);
        bindViews();
        reloadContent();
        if (ApplicationUtils.isRtl()) {
            // Runs after the content is set, so the RTL direction on the decor view covers the
            // whole screen.
            applyRtlLayout();
        }
        online = ApplicationUtils.isOnline(this);
        // Must stay paired with the unregister in onDestroy.
        registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    protected void onDestroy() {
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, so this relies on onCreate having registered it.
        unregisterReceiver(networkReceiver);
        super.onDestroy();
    }

    /** Paints the screen with the chosen theme; also called when the theme changes. */
    public void bindViews() {
        // An override of bindViews that skips super also skips this theme update.
        updateThemeColors();
    }

    /**
     * Empty hook; onCreate calls it once, after bindViews.
     */
    protected void reloadContent() {
    }

    public void updateThemeColors() {
    }

    @Override
    protected void onStart() {
        super.onStart();
        // stopped is false on the first start, so the hook runs only when the screen comes back
        // after onStop.
        if (stopped) {
            stopped = false;
            onReturnedToForeground();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        stopped = true;
    }

    protected void onReturnedToForeground() {
    }

    @Override
    public void onBackPressed() {
        // The back press is offered to handleBack first; onAppExit runs only if nothing consumed
        // it.
        if (!handleBack()) {
            onAppExit();
        }
    }

    public void onAppExit() {
        // Subclasses override this to change what leaving the screen does.
        finish();
    }

    public void applyRtlLayout() {
        getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
    }

    @Override
    public boolean handleBack() {
        // While the search field is expanded, the first back press only collapses it.
        if (searchItem != null && searchItem.isActionViewExpanded()) {
            collapseSearchView();
            return true;
        }
        // Otherwise the parent class decides whether the back press is consumed.
        return super.handleBack();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up arrow follows the same path as the hardware back button.
        if (item.getItemId() == android.R.id.home) {
            if (!handleBack()) {
                onAppExit();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void setToolbar(Toolbar toolbar) {
        setSupportActionBar(toolbar);
    }

    public void setupActionBar() {
        setToolbar(findViewById(R.id.my_toolbar));
    }

    /** 0 gives the toolbar the theme's primary colour. */
    public void setActionBarColor(int color) {
        Toolbar toolbar = findViewById(R.id.my_toolbar);
        if (toolbar != null) {
            // Because 0 selects colorPrimary, fully transparent black (0) can never be set as the
            // toolbar colour.
            toolbar.setBackgroundColor(color != 0 ? color : ContextCompat.getColor(this, R.color.colorPrimary));
        }
    }

    public void setActionBarTitleRes(int titleRes) {
        setActionBarTitle(getString(titleRes));
    }

    public void clearToolbarMenu() {
        Toolbar toolbar = findViewById(R.id.my_toolbar);
        if (toolbar != null) {
            // Does nothing when the layout has no my_toolbar.
            toolbar.getMenu().clear();
        }
    }

    public void setHomeLayoutEnabled(boolean enabled) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(enabled);
        }
    }

    public void setupSearchView(Menu menu, int itemId, SearchCallback callback) {
        // The menu must already hold itemId with a SearchView as its action view. If findItem
        // returns null, the next line throws.
        searchItem = menu.findItem(itemId);
        searchView = (SearchView) searchItem.getActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                callback.onSubmit(query);
                // Returning true tells SearchView the listener handled the query, so it does not
                // run its default search action.
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                callback.onTextChange(newText);
                return true;
            }
        });
        searchView.setOnSearchClickListener(view -> callback.onOpen());
        searchView.setOnCloseListener(() -> {
            callback.onClose();
            // Returning false keeps SearchView's default close behaviour: the text is cleared and
            // the view iconified.
            return false;
        });
    }

    public void collapseSearchView() {
        if (searchItem != null && searchItem.isActionViewExpanded()) {
            searchItem.collapseActionView();
        }
    }

    /** Starts YPYStreamService with the package name plus the given action suffix. */
    public void sendServiceAction(String action) {
        YPYIntentReceiver.sendServiceIntent(this, action);
    }

    public boolean hasQueuedStations() {
        ArrayList<RadioModel> queue = PlayerManager.getInstance().getRadioList();
        // A null queue (nothing played yet) counts the same as an empty one.
        return queue != null && !queue.isEmpty();
    }

    /** Drops the ad placeholders, which the player never plays. */
    public void removeAdModels(ArrayList<RadioModel> list) {
        // Removal goes through the iterator, because removing inside a for-each would throw
        // ConcurrentModificationException. The list is changed in place.
        Iterator<RadioModel> iterator = list.iterator();
        while (iterator.hasNext()) {
            if (iterator.next().isPlaceholder()) {
                iterator.remove();
            }
        }
    }

    /** Saves the change to the favorites of the given type and tells the screens. */
    public void toggleFavorite(RadioModel radio, int type, boolean isFavorite) {
        // A null station is ignored: nothing is saved and no screen is told.
        if (radio == null) {
            return;
        }
        // Order: the model's own flag first, then the stored favorites, then the player's queue,
        // so every copy ends up agreeing.
        radio.setFavorite(isFavorite);
        dataManager.updateFavorite(radio, type, isFavorite);
        notifyFavoriteChanged(type, radio.getId(), isFavorite);
    }

    /** Keeps the player's queue in step with a favorite change. */
    public void notifyFavoriteChanged(int featureType, long radioId, boolean isFavorite) {
        ArrayList<RadioModel> queue = PlayerManager.getInstance().getRadioList();
        // The queue is null before anything has been played; there is then nothing to mirror.
        if (queue != null) {
            dataManager.updateFavoriteInList(queue, radioId, isFavorite);
        }
    }

    public void openLink(String name, String url) {
        IntentUtils.openUrl(this, url);
    }

    public void shareStation(RadioModel radio) {
        if (radio == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        // A plain-text share whose text is format_share_radio filled with the station name and app
        // name, offered through a chooser titled title_menu_share.
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, String.format(getString(R.string.format_share_radio),
                radio.getName(), getString(R.string.app_name)));
        startActivity(Intent.createChooser(intent, getString(R.string.title_menu_share)));
    }

    public void showToast(int messageRes) {
        Toast.makeText(this, messageRes, Toast.LENGTH_SHORT).show();
    }

    public void showMessage(String message) {
        new AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, null).show();
    }

    /** Lets the user pick the sleep minutes; a playing service restarts its countdown. */
    public void showSleepModeDialog() {
        String[] labels = new String[SLEEP_MINUTES.length];
        // If the stored minutes match no choice (for example 20), row 0 ("off") stays checked.
        int checked = 0;
        int current = SettingManager.getSleepMinutes(this);
        for (int i = 0; i < SLEEP_MINUTES.length; i++) {
            labels[i] = SLEEP_MINUTES[i] == 0 ? getString(R.string.title_sleep_off)
                    : String.format(getString(R.string.format_minutes), SLEEP_MINUTES[i]);
            if (SLEEP_MINUTES[i] == current) {
                checked = i;
            }
        }
        new AlertDialog.Builder(this).setTitle(R.string.title_sleep_mode)
                .setSingleChoiceItems(labels, checked, (dialog, which) -> {
                    SettingManager.setSleepMinutes(this, SLEEP_MINUTES[which]);
                    // The service is told only when a queue exists; otherwise only the setting
                    // changes.
                    if (hasQueuedStations()) {
                        sendServiceAction(".action.ACTION_UPDATE_SLEEP_MODE");
                    }
                    dialog.dismiss();
                }).show();
    }

    public void cancelSleepTimer() {
        // Only writes the setting; no action is sent to the service here.
        SettingManager.setSleepMinutes(this, 0);
    }

    /** mm:ss, or hh:mm:ss from one hour on. */
    public String formatTime(long timeInMillis) {
        // Milliseconds are truncated to whole seconds. Example: 3,725,000 ms is 3725 s, 1 hour,
        // giving "01:02:05"; 125,000 ms gives "02:05".
        long seconds = timeInMillis / 1000;
        long hours = seconds / 3600;
        if (hours > 0) {
            // Locale.US keeps the digits ASCII whatever the device language.
            return String.format(Locale.US, "%02d:%02d:%02d", hours, seconds % 3600 / 60, seconds % 60);
        }
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    public void setKeepScreenOn(boolean keepOn) {
        if (keepOn) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    public int getScreenWidth() {
        return getResources().getDisplayMetrics().widthPixels;
    }

    /** Shows the chosen theme's image in the given view, or the transparent default. */
    public void applyBackground(View view) {
        // Views that are not ImageViews are left untouched.
        if (view instanceof ImageView) {
            String image = SettingManager.getThemeImage(this);
            if (!TextUtils.isEmpty(image)) {
                GlideImageLoader.displayImage(this, (ImageView) view, image, R.drawable.background_transparent);
            } else {
                ((ImageView) view).setImageResource(R.drawable.background_transparent);
            }
        }
    }

    /** A "#RRGGBB" colour as an int; 0 when empty or unreadable. */
    public int resolveThemeColor(String color) {
        try {
            // Color.parseColor also accepts "#AARRGGBB" and throws IllegalArgumentException on
            // anything it cannot read. Example: "#FF0000" gives 0xFFFF0000. A parsed "#00000000"
            // also gives 0 and cannot be told apart from a failure.
            return TextUtils.isEmpty(color) ? 0 : Color.parseColor(color);
        } catch (IllegalArgumentException e) {
            return 0;
        }
    }

    /** A left-to-right gradient; a centre colour of 0 is left out. */
    public GradientDrawable createGradientDrawable(int startColor, int centerColor, int endColor) {
        // Example: (red, 0, blue) gives a two-stop red-to-blue gradient; a non-zero centre gives
        // three stops.
        int[] colors = centerColor != 0 ? new int[]{startColor, centerColor, endColor} : new int[]{startColor, endColor};
        return new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, colors);
    }

    public boolean isPremiumUser() {
        return BillingManager.isPremium(this);
    }

    public void openPremiumUpgrade() {
        BillingManager.launchUpgrade(this);
    }

    public void requestReview() {
        ReviewManager.requestReview(this);
    }

    public void setupAds() {
        // Paying users get a null interstitialManager, so callers must check for null before using
        // it.
        interstitialManager = isPremiumUser() ? null : new InterstitialManager(this);
    }

    /** Puts a banner into the given slot for users who have not paid. */
    public void attachView(ViewGroup container) {
        if (!isPremiumUser()) {
            // Paying users' containers are left as they are.
            BannerManager.attach(container);
        }
    }

    /** Called when the connection drops. */
    public void onConnectionLost() {
    }

    /** Called when the connection comes back. */
    public void onConnectionRestored() {
    }
}
