/*
 * Runs the main radio screen: a tab pager of station lists, a container that shows detail screens
 * such as search, genre and podcast lists over the tabs, a navigation drawer, and a bottom-sheet
 * player with a mini and a full layout. reloadContent builds the toolbar, drawer, tabs and
 * receiver; the bottom sheet is only built on first window focus, so everything that reads
 * bottomSheetBehavior needs that focus event to have happened first. Player state arrives as
 * package-scoped broadcasts that PlayerActionReceiver hands to handlePlayerAction, which updates
 * the mini player and the FragmentDragDrop panel. User commands go back out through
 * sendServiceAction. The connectionLost flag is shared by the connectivity callbacks, onClick and
 * selectRadio.
 */
package com.galsato.ninetiesmusic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.core.view.ViewCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.behavior.model.FixAppBarLayoutBehavior;
import com.behavior.model.YPYBottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.galsato.ninetiesmusic.fragment.FragmentDetailList;
import com.galsato.ninetiesmusic.fragment.FragmentDetailPodCast;
import com.galsato.ninetiesmusic.fragment.FragmentDragDrop;
import com.galsato.ninetiesmusic.fragment.FragmentFavorite;
import com.galsato.ninetiesmusic.fragment.FragmentGenre;
import com.galsato.ninetiesmusic.fragment.FragmentPodcast;
import com.galsato.ninetiesmusic.fragment.FragmentTheme;
import com.galsato.ninetiesmusic.fragment.FragmentTopChart;
import com.galsato.ninetiesmusic.fragment.FragmentTopRadios;
import com.galsato.ninetiesmusic.itunes.model.PodCastModel;
import com.galsato.ninetiesmusic.model.ConfigureModel;
import com.galsato.ninetiesmusic.model.GenreModel;
import com.galsato.ninetiesmusic.model.RadioModel;
import com.galsato.ninetiesmusic.model.UIConfigModel;
import com.galsato.ninetiesmusic.ypylibs.fragment.YPYFragment;
import com.galsato.ninetiesmusic.ypylibs.imageloader.GlideImageLoader;
import com.galsato.ninetiesmusic.ypylibs.model.AbstractModel;

import java.util.ArrayList;

import unnamed.ActionCallback;
import unnamed.ActivityMainBinding;
import unnamed.AdConsentManager;
import unnamed.ApplicationUtils;
import unnamed.ConsentInfoManager;
import unnamed.FragmentTabAdapter;
import unnamed.IntentUtils;
import unnamed.PlayerManager;
import unnamed.RadioConstants;
import unnamed.SearchCallback;
import unnamed.SettingManager;
import unnamed.StreamPlayer;

public class XMultiRadioMainActivity extends XRadioFragmentActivity<ActivityMainBinding> implements View.OnClickListener,
        NavigationView.OnNavigationItemSelectedListener {

    /**
     * Counts actions routed through runWithInterstitial; every multiple of 3 goes to the
     * interstitial manager.
     */
    private int actionCounter;
    /**
     * Full-player panel found by id in reloadContent; may be null, so every use is null-checked.
     */
    private FragmentDragDrop dragDropFragment;
    private PlayerActionReceiver actionReceiver;
    private YPYBottomSheetBehavior<RelativeLayout> bottomSheetBehavior;
    private FragmentFavorite favoriteFragment;
    private FragmentTopChart topChartFragment;
    /**
     * Tab pages in the same order as the tabs added in setupTabs, since a tab position is used
     * directly as an index into this list.
     */
    private final ArrayList<Fragment> fragments = new ArrayList<>();
    private Drawable menuIcon;
    /**
     * Base URL passed to getArtWork to build artwork links; null when no configure model is
     * loaded.
     */
    public String urlEndPoint;
    public String apiKey;
    private UIConfigModel uiConfigModel;
    private ConfigureModel configureModel;
    /**
     * Collapsed sheet height in pixels, also used as bottom padding on the pager and container so
     * the mini player does not cover list content.
     */
    private int peekHeight;
    private Menu optionsMenu;
    /**
     * Pager page restored from the saved state key view_pager_index; -1 means nothing was saved
     * and the start page is picked by connectivity.
     */
    private int savedPagerIndex = -1;
    /**
     * Makes onWindowFocusChanged run restorePlaybackState on the first focus only, not on every
     * focus change.
     */
    private boolean focusHandled;
    private ActionBarDrawerToggle drawerToggle;
    /**
     * Set by onConnectionLost while stations are queued and cleared by onConnectionRestored; while
     * true and offline, player buttons only show a toast.
     */
    public boolean connectionLost;

    @Override
    protected ActivityMainBinding createBinding() {
        // Inflated binding whose content, playerSheet and navigationView views are used throughout
        // this activity.
        return ActivityMainBinding.inflate(getLayoutInflater());
    }

    /**
     * Consumes every touch on the touch layer, so touches never reach the views below it.
     */
    private static boolean consumeDrawerTouch(View view, MotionEvent event) {
        return true;
    }

    /**
     * Accepts only the package-prefixed player broadcast action. The KEY_ACTION extra picks the
     * work: cover-art updates read a string "value" extra, and every other action reads a long
     * "value" extra, defaulting to -1, before calling handlePlayerAction.
     */
    private class PlayerActionReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) return;

            try {
                String action = intent.getAction();
                if (action == null || TextUtils.isEmpty(action)) return;
                // The filter already limits this action, but the check keeps any other action from
                // reaching the handlers.
                if (!action.equals(getPackageName() + ".action.ACTION_BROADCAST_PLAYER")) return;
                String actionToPerform = intent.getStringExtra("KEY_ACTION");
                if (actionToPerform == null || TextUtils.isEmpty(actionToPerform)) return;

                if (actionToPerform.equalsIgnoreCase(".action.ACTION_UPDATE_COVER_ART")) {
                    String url = intent.getStringExtra("value");
                    updateCoverArt(url);
                } else {
                    long idValue = intent.getLongExtra("value", -1);
                    handlePlayerAction(actionToPerform, idValue);
                }
            } catch (Exception e) {
                // Exceptions are only logged, so a bad broadcast never brings down the activity.
                e.printStackTrace();
            }
        }
    }

    /**
     * Must run before setupTabs, which reads uiConfigModel and configureModel to decide which tabs
     * to build and whether lists may load more or refresh.
     */
    private void setupConfiguration() {
        configureModel = dataManager.getConfigureModel();
        uiConfigModel = dataManager.getUiConfigModel();

        setupActionBar();
        setActionBarColor(0);
        setActionBarTitleRes(R.string.title_home_screen);

        urlEndPoint = configureModel != null ? configureModel.getUrlEndPoint() : null;
        apiKey = configureModel != null ? configureModel.getApiKey() : null;

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            // Unlocks the drawer and shows menuIcon, which reloadContent has to load before
            // calling this.
            setDrawerLocked(false);
        }
    }

    /**
     * Builds the bottom sheet, which starts hidden. Only when a saved state exists and stations
     * are queued is the sheet shown again and filled from PlayerManager: loading state, play icon,
     * current station, and cover art from the current metadata, or the station artwork when none
     * exists.
     */
    private void restorePlaybackState() {
        setupBottomSheet();
        if (savedState == null) return;
        boolean hasRadios = hasQueuedStations();
        setBottomSheetVisible(hasRadios);
        if (hasRadios) {
            boolean isPlaying = PlayerManager.getInstance().isPlaying();
            setLoadingState(PlayerManager.getInstance().isLoading());
            updatePlayButton(isPlaying);
            bindCurrentRadio(true);
            StreamPlayer.Metadata playerState = PlayerManager.getInstance().getCurrentMetadata();
            updateCoverArt(playerState != null ? playerState.coverUrl : null);
        }
    }

    /**
     * Only when getIsFullBg() returns exactly 1 are the container, pager and content background
     * made transparent so the full background shows through; the tab strip gets an overlay colour
     * so its labels stay readable.
     */
    private void applyFullBackground() {
        try {
            boolean isFullBg = uiConfigModel != null && uiConfigModel.getIsFullBg() == 1;
            if (!isFullBg) {
                return;
            }

            binding.content.container.setBackgroundColor(Color.TRANSPARENT);
            binding.content.viewPager.setBackgroundColor(Color.TRANSPARENT);
            binding.content.tabLayout.setBackgroundColor(getResources().getColor(R.color.tab_overlay_color));
            if (contentContainer != null) {
                contentContainer.setBackgroundColor(Color.TRANSPARENT);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Consumes touches on the sheet background so they do not fall through to the list under the
     * expanded player.
     */
    private static boolean consumeSheetTouch(View view, MotionEvent event) {
        return true;
    }

    /**
     * The cast to YPYBottomSheetBehavior assumes the layout declares that behavior on the sheet
     * root; any other behavior would throw ClassCastException here.
     */
    private void setupBottomSheet() {
        binding.content.playerSheet.sheetBackground.setOnTouchListener(
                (XMultiRadioMainActivity::consumeSheetTouch));
        peekHeight = getResources().getDimensionPixelOffset(R.dimen.size_img_big);
        binding.content.playerSheet.miniPlayerLayout.setOnClickListener(this::onExpandClick);
        bottomSheetBehavior = (YPYBottomSheetBehavior<RelativeLayout>) BottomSheetBehavior.from(binding.content.playerSheet.getRoot());
        bottomSheetBehavior.setPeekHeight(peekHeight);
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);

        // Offsets run from 0 when collapsed to 1 when expanded, and drive a cross-fade between the
        // mini and full layouts.
        bottomSheetBehavior.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            float lastOffset;
            boolean expandedTriggered;

            @Override
            public void onSlide(View view, float newOffset) {
                try {
                    // collapse the app bar once when the sheet starts moving up
                    if (lastOffset > 0) {
                        if (newOffset > lastOffset && !expandedTriggered) {
                            setAppBarExpanded(false);
                            expandedTriggered = true;
                        }
                    }
                    lastOffset = newOffset;

                    binding.content.playerSheet.miniPlayerLayout.setVisibility(View.VISIBLE);
                    binding.content.playerSheet.fullPlayerLayout.setVisibility(View.VISIBLE);
                    // At offset 0.25 the mini layout has alpha 0.75 and the full layout 0.25; both
                    // are made visible first so the fade can be seen.
                    float inv = 1 - newOffset;
                    binding.content.playerSheet.miniPlayerLayout.setAlpha(inv);
                    binding.content.playerSheet.fullPlayerLayout.setAlpha(newOffset);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onStateChanged(View view, int newState) {
                try {
                    if (newState == BottomSheetBehavior.STATE_EXPANDED) {
                        setAppBarExpanded(false);
                        setMiniPlayerVisible(true);
                        // Expanded: dragging is turned off, so the sheet can only close through
                        // back or collapseBottomSheetIfExpanded.
                        setBottomSheetDraggable(false);
                    } else if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
                        // Collapsed: the flag is reset so the next upward slide collapses the app
                        // bar again, and the sheet hides itself once the queue is empty.
                        expandedTriggered = false;
                        setAppBarExpanded(true);
                        setBottomSheetDraggable(true);
                        setMiniPlayerVisible(false);
                        if (!hasQueuedStations()) setBottomSheetVisible(false);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Starts hidden until a station is bound or restorePlaybackState finds a queue.
        setBottomSheetVisible(false);
    }

    /**
     * With the drawer indicator disabled, the toggle sends toolbar navigation clicks to
     * onNavigationClick instead of opening the drawer itself.
     */
    private void setupNavigationDrawer() {
        Toolbar toolbar = findViewById(R.id.my_toolbar);

        drawerToggle = new ActionBarDrawerToggle(
                this, binding.drawerLayout, toolbar,
                R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        binding.drawerLayout.addDrawerListener(drawerToggle);
        drawerToggle.syncState();
        drawerToggle.setToolbarNavigationClickListener(this::onNavigationClick);

        updateMemberInfo();

        Menu menuNav = binding.navigationView.getMenu();
        // Each link item is visible only when its link string is non-empty.
        menuNav.findItem(R.id.action_facebook).setVisible(!TextUtils.isEmpty("https://www.facebook.com/example.page"));
        menuNav.findItem(R.id.action_insta).setVisible(!TextUtils.isEmpty("https://play.google.com/store/apps/dev?id=DEVELOPER_ID"));
        menuNav.findItem(R.id.action_website).setVisible(!TextUtils.isEmpty("https://radio.example/"));
        menuNav.findItem(R.id.action_twitter).setVisible(!TextUtils.isEmpty("https://twitter.com/example_account"));
        // Remove-ads is for non-premium users only. The ad privacy item is shown to non-premium
        // users only when the consent manager says privacy options are required, and it is always
        // hidden for premium users.
        menuNav.findItem(R.id.action_remove_ads).setVisible(!isPremiumUser());
        if (!isPremiumUser()) {
            boolean isPolicyReady = ConsentInfoManager.getInstance(this).isPrivacyOptionsRequired();
            menuNav.findItem(R.id.action_setting_ads).setVisible(isPolicyReady);
        } else {
            menuNav.findItem(R.id.action_setting_ads).setVisible(false);
        }

        binding.navigationView.setNavigationItemSelectedListener(this);
        drawerToggle.setDrawerIndicatorEnabled(false);

        TextView tvVersion = binding.navigationView.getHeaderView(0).findViewById(R.id.tv_version);
        tvVersion.setText(String.format(getString(R.string.format_version), ApplicationUtils.getVersionName(this)));
    }

    /**
     * Tabs and fragments are added in matching order, each optional tab together with its
     * fragment. For example, with uiGenre 0 and uiTheme 3 both lists are Top Chart, Favorite,
     * Themes, at indices 0 to 2.
     */
    private void setupTabs() {
        binding.content.tabLayout.setTabTextColors(getResources().getColor(R.color.tab_text_normal_color),
                getResources().getColor(R.color.tab_text_focus_color));

        binding.content.tabLayout.setTabMode(TabLayout.MODE_FIXED);
        binding.content.tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        binding.content.tabLayout.setTabRippleColor(null);
        ViewCompat.setElevation(binding.content.tabLayout, 0);

        binding.content.viewPager.setPagingEnabled(true);

        // With no UI config the defaults 5 and 3 are positive, so both the Discover and Themes
        // tabs are built.
        int uiGenre = uiConfigModel != null ? uiConfigModel.getUiGenre() : 5;
        int uiTheme = uiConfigModel != null ? uiConfigModel.getUiThemes() : 3;
        // Online mode lets the top chart load more pages and refresh; offline both are off, and
        // lists still fall back to cache.
        boolean isOnline = configureModel != null && configureModel.isOnlineApp();

        binding.content.tabLayout.addTab(binding.content.tabLayout.newTab().setText(R.string.title_tab_top_chart));
        if (uiGenre > 0)
            binding.content.tabLayout.addTab(binding.content.tabLayout.newTab().setText(R.string.title_tab_discover));
        binding.content.tabLayout.addTab(binding.content.tabLayout.newTab().setText(R.string.title_tab_favorite));
        if (uiTheme > 0)
            binding.content.tabLayout.addTab(binding.content.tabLayout.newTab().setText(R.string.title_tab_themes));

        Bundle bundle = new Bundle();
        bundle.putInt("type", 2);
        bundle.putBoolean("is_tab", true);
        bundle.putBoolean("read_cache", true);
        bundle.putBoolean("allow_more", isOnline);
        bundle.putBoolean("allow_refresh", isOnline);
        bundle.putBoolean("cache_when_no_data", true);

        topChartFragment = (FragmentTopChart) getSupportFragmentManager().getFragmentFactory().instantiate(
                getClassLoader(), FragmentTopChart.class.getName());
        topChartFragment.setArguments(bundle);

        fragments.add(topChartFragment);
        if (uiGenre > 0) {
            Bundle bundleGenre = new Bundle();
            bundleGenre.putInt("type", 3);
            bundleGenre.putBoolean("is_tab", true);
            bundleGenre.putBoolean("read_cache", true);
            bundleGenre.putBoolean("allow_refresh", isOnline);
            bundleGenre.putBoolean("cache_when_no_data", true);
            FragmentGenre genreFragment = (FragmentGenre) getSupportFragmentManager().getFragmentFactory().instantiate(
                    getClassLoader(), FragmentGenre.class.getName());
            genreFragment.setArguments(bundleGenre);

            fragments.add(genreFragment);
        }

        Bundle bundleFavorite = new Bundle();
        bundleFavorite.putInt("type", 5);
        bundleFavorite.putBoolean("is_tab", true);
        bundleFavorite.putBoolean("offline_data", true);
        bundleFavorite.putBoolean("allow_refresh", false);
        bundleFavorite.putBoolean("allow_show_no_data", false);

        favoriteFragment = (FragmentFavorite) getSupportFragmentManager().getFragmentFactory().instantiate(
                getClassLoader(), FragmentFavorite.class.getName());
        favoriteFragment.setArguments(bundleFavorite);

        fragments.add(favoriteFragment);

        if (uiTheme > 0) {
            Bundle bundleTheme = new Bundle();
            bundleTheme.putInt("type", 4);
            bundleTheme.putBoolean("is_tab", true);
            bundleTheme.putBoolean("allow_more", true);
            bundleTheme.putBoolean("read_cache", true);
            bundleTheme.putBoolean("cache_when_no_data", true);
            FragmentTheme themeFragment = (FragmentTheme) getSupportFragmentManager().getFragmentFactory().instantiate(
                    getClassLoader(), FragmentTheme.class.getName());
            themeFragment.setArguments(bundleTheme);
            fragments.add(themeFragment);
        }

        // Marks which page is shown first. A saved index wins; otherwise Favorite opens when there
        // is no connection and Top Chart opens when online. The saved index has to be valid for
        // the current fragments list.
        if (savedPagerIndex >= 0) {
            ((YPYFragment) fragments.get(savedPagerIndex)).setFirstInTab(true);
        } else {
            boolean hasInternet = ApplicationUtils.isOnline(this);
            if (!hasInternet) {
                favoriteFragment.setFirstInTab(true);
            } else {
                topChartFragment.setFirstInTab(true);
            }
        }

        FragmentTabAdapter adapter = new FragmentTabAdapter(getSupportFragmentManager(), fragments, binding.content.viewPager);
        binding.content.viewPager.setAdapter(adapter);
        // A limit equal to the page count keeps every tab fragment alive, so switching tabs does
        // not reload them.
        binding.content.viewPager.setOffscreenPageLimit(fragments.size());
        binding.content.viewPager.addOnPageChangeListener(
                new TabLayout.TabLayoutOnPageChangeListener(binding.content.tabLayout) {
                    @Override
                    public void onPageSelected(int position) {
                        super.onPageSelected(position);
                    }
                });
        // Selecting a tab closes search, re-expands the app bar, moves the pager and tells that
        // fragment it is shown; the pager-to-tab listener above keeps the two in sync when
        // swiping.
        binding.content.tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                collapseSearchView();

                int position = tab.getPosition();
                binding.content.appBar.setExpanded(true);
                binding.content.viewPager.setCurrentItem(position);
                ((YPYFragment) fragments.get(position)).onPageShown();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        // Repeats the start-page choice from above so the pager shows the same page that was
        // marked first.
        if (savedPagerIndex >= 0) {
            binding.content.viewPager.setCurrentItem(savedPagerIndex);
        } else {
            boolean hasInternet = ApplicationUtils.isOnline(this);
            if (!hasInternet) {
                binding.content.viewPager.setCurrentItem(fragments.indexOf(favoriteFragment));
            } else {
                binding.content.viewPager.setCurrentItem(0);
            }
        }
    }

    /**
     * true hides the mini layout and shows the full layout; false does the reverse. The full
     * layout is only made INVISIBLE, not GONE.
     */
    private void setMiniPlayerVisible(boolean show) {
        binding.content.playerSheet.miniPlayerLayout.setVisibility(!show ? View.VISIBLE : View.GONE);
        binding.content.playerSheet.fullPlayerLayout.setVisibility(!show ? View.INVISIBLE : View.VISIBLE);
    }

    /**
     * Does nothing until onCreateOptionsMenu has stored the menu.
     */
    private void setSearchItemVisible(boolean show) {
        if (optionsMenu != null && optionsMenu.findItem(R.id.action_search) != null)
            optionsMenu.findItem(R.id.action_search).setVisible(show);
    }

    /**
     * Hiding is refused while the sheet is expanded. Otherwise the sheet root is shown or removed,
     * the pager and container get peekHeight or 0 bottom padding, and a hidden sheet is reset to
     * collapsed so it reappears as the mini player.
     */
    private void setBottomSheetVisible(boolean show) {
        if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED && !show) return;

        binding.content.playerSheet.getRoot().setVisibility(show ? View.VISIBLE : View.GONE);
        binding.content.viewPager.setPadding(0, 0, 0, show ? peekHeight : 0);
        binding.content.container.setPadding(0, 0, 0, show ? peekHeight : 0);

        if (!show) bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
    }

    /**
     * Fills the mini player for a station and shows the sheet. The info line falls back from
     * metadata to tags to the unknown title, and artwork falls back to the default rectangle image
     * when getArtWork returns an empty URL.
     */
    private void bindRadioInfo(RadioModel radio, boolean isPlayRadio) {
        if (radio == null) return;

        try {
            setBottomSheetVisible(true);
            // The station name is parsed as HTML, so entities and tags in the name render instead
            // of showing as raw text.
            binding.content.playerSheet.tvSmallTitle.setText(Html.fromHtml(radio.getName()));
            String info = radio.getMetaData();
            if (TextUtils.isEmpty(info)) {
                info = radio.getTags();
                if (TextUtils.isEmpty(info))
                    info = getString(R.string.title_unknown);
            }
            binding.content.playerSheet.tvSmallInfo.setText(info);
            // Selecting the info TextView lets a marquee ellipsize, if the layout sets one, scroll
            // long metadata.
            binding.content.playerSheet.tvSmallInfo.setSelected(true);

            String artWorkUrl = radio.getArtWork(urlEndPoint);
            if (!TextUtils.isEmpty(artWorkUrl))
                GlideImageLoader.displayImage(this, binding.content.playerSheet.imgSmallArt, artWorkUrl,
                        R.drawable.ic_rect_img_default);
            else
                binding.content.playerSheet.imgSmallArt.setImageResource(R.drawable.ic_rect_img_default);

            if (dragDropFragment != null)
                dragDropFragment.updateRadioInfo(isPlayRadio);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void bindCurrentRadio(boolean isPlayRadio) {
        bindRadioInfo(PlayerManager.getInstance().getCurrentRadio(), isPlayRadio);
    }

    /**
     * Premium with a negative member index leaves the views as they were. memberIndex indexes both
     * array_members and RadioConstants.MEMBER_ICONS, so they must stay parallel.
     */
    private void updateMemberInfo() {
        // Views come from header 0 of the navigation view, which setupNavigationDrawer also reads
        // for the version text.
        TextView tvInfoMember = binding.navigationView.getHeaderView(0).findViewById(R.id.tv_info_member);
        AppCompatImageView imgMember = binding.navigationView.getHeaderView(0).findViewById(R.id.img_member);
        if (!isPremiumUser()) {
            tvInfoMember.setVisibility(View.GONE);
            imgMember.setVisibility(View.GONE);
        } else {
            int memberIndex = SettingManager.getMemberIndex(this);
            if (memberIndex >= 0) {
                String[] arrayMember = getResources().getStringArray(R.array.array_members);
                tvInfoMember.setVisibility(View.VISIBLE);
                tvInfoMember.setText(String.format(getString(R.string.format_info_member), arrayMember[memberIndex]));
                imgMember.setVisibility(View.VISIBLE);
                imgMember.setImageResource(RadioConstants.MEMBER_ICONS[memberIndex]);
            }
        }
    }

    private void onExpandClick(View view) {
        expandBottomSheet();
    }

    /**
     * Calls the full-player hook only when the sheet actually changes to expanded, then disables
     * dragging to match onStateChanged.
     */
    private void expandBottomSheet() {
        if (bottomSheetBehavior.getState() !=
                YPYBottomSheetBehavior.STATE_EXPANDED) {
            bottomSheetBehavior.setState(YPYBottomSheetBehavior.STATE_EXPANDED);
            if (dragDropFragment != null) {
                dragDropFragment.onSheetExpanded();
            }

            setBottomSheetDraggable(false);
        }
    }

    /**
     * Empty queries are ignored. An existing search screen found by tag is reused with the new
     * query; otherwise the current detail screen is popped and a fresh search list (type 8) is
     * added, with more results allowed only in online mode.
     */
    private void performSearch(String query) {
        if (!TextUtils.isEmpty(query)) {
            collapseSearchView();
            FragmentDetailList fragment = (FragmentDetailList) getSupportFragmentManager().findFragmentByTag(
                    "TAG_FRAGMENT_DETAIL_SEARCH");
            if (fragment != null)
                fragment.startSearch(query);
            else {
                boolean isOnline = configureModel != null && configureModel.isOnlineApp();
                popBackFragment();
                setActionBarTitleRes(R.string.title_search);
                setContentVisible(true);
                Bundle bundle = new Bundle();
                bundle.putInt("type", 8);
                bundle.putBoolean("allow_more", isOnline);
                bundle.putString("search_data", query);
                bundle.putBoolean("read_cache", false);
                bundle.putBoolean("allow_refresh", false);
                bundle.putString("name_screen", getString(R.string.title_search));
                addFragment("TAG_FRAGMENT_DETAIL_SEARCH", R.id.container, FragmentDetailList.class.getName(), 0, bundle);
            }
        }
    }

    /**
     * Reloads the favourite tab and updates the heart in the full player for the station whose
     * favourite state changed.
     */
    private void refreshPlayerFragments(long radioStationId, boolean isFavorite) {
        if (favoriteFragment != null)
            favoriteFragment.startLoadData();

        if (dragDropFragment != null)
            dragDropFragment.setFavorite(radioStationId, isFavorite);
    }

    /**
     * Toolbar navigation: an open search view is collapsed first; on the home level with the
     * drawer closed it opens the drawer; in every other case it acts as back.
     */
    private void onNavigationClick(View view) {
        if (searchView != null && !searchView.isIconified()) {
            collapseSearchView();
            return;
        }

        if (backStack != null && backStack.size() == 0 && !binding.drawerLayout.isDrawerOpen(GravityCompat.START)) {
            binding.drawerLayout.openDrawer(GravityCompat.START);
            return;
        }

        handleBack();
    }

    /**
     * Shows the station and its artwork, then plays only if a non-empty list is given. The player
     * queue is replaced only when it differs from the given list.
     */
    private void playRadioList(RadioModel radio, ArrayList<RadioModel> listRadios) {
        bindRadioInfo(radio, true);

        String imageUrl = radio != null ? radio.getArtWork(urlEndPoint) : null;
        if (dragDropFragment != null)
            dragDropFragment.loadArtwork(imageUrl);

        if (listRadios != null && listRadios.size() > 0) {
            ArrayList<RadioModel> currentPlaying = PlayerManager.getInstance().getRadioList();
            if (currentPlaying == null || !dataManager.isSameList(currentPlaying, listRadios)) {
                // ArrayList.clone is a shallow copy, so removing ad entries changes only the queue
                // and not the caller's list.
                ArrayList<RadioModel> workingQueue = (ArrayList<RadioModel>) listRadios.clone();
                removeAdModels(workingQueue);
                PlayerManager.getInstance().setRadioList(workingQueue);
            }

            startPlayback(radio);
        }
    }

    @Override
    public boolean handleFragmentsBack() {
        try {
            if (fragments != null && fragments.size() > 0) {
                for (Fragment fragment : fragments) {
                    if (fragment instanceof YPYFragment) {
                        YPYFragment visibleFragment = (YPYFragment) fragment;
                        if (visibleFragment.isBackHandled())
                            return true;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return super.handleFragmentsBack();
    }

    /**
     * The first five checks are separate ifs, so more than one could run. From connection-lost on,
     * the checks form one else-if chain where at most one branch runs, and all comparisons ignore
     * case.
     */
    public void handlePlayerAction(String actionToPerform, long idValue) {
        // Loading hides the mini controls behind a spinner, rebinds the current station and resets
        // the full player's info and artwork.
        if (actionToPerform.equalsIgnoreCase(".action.ACTION_LOADING")) {
            setLoadingState(true);
            bindCurrentRadio(true);
            if (dragDropFragment != null) {
                dragDropFragment.setLoadingState(true);
                dragDropFragment.updateRadioInfo(false);
                RadioModel radioModel = PlayerManager.getInstance().getCurrentRadio();
                dragDropFragment.loadArtwork(radioModel != null ? radioModel.getArtWork(urlEndPoint) : null);
            }
        }

        if (actionToPerform.equalsIgnoreCase(".action.ACTION_DIMINISH_LOADING")) {
            setLoadingState(false);
            if (dragDropFragment != null)
                dragDropFragment.setLoadingState(false);
        }

        if (actionToPerform.equalsIgnoreCase(".action.ACTION_RESET_INFO")) {
            if (dragDropFragment != null) {
                dragDropFragment.updateRadioInfo(false);
                dragDropFragment.loadArtwork(null);
            }
        }

        // Completion and connection loss leave the sheet visible with a status message and clear
        // the full player's artwork.
        if (actionToPerform.equalsIgnoreCase(".action.ACTION_COMPLETE")) {
            updatePlayButton(false);
            binding.content.playerSheet.tvSmallInfo.setText(R.string.info_radio_ended_title);
            if (dragDropFragment != null) {
                dragDropFragment.showRadioEnded();
                dragDropFragment.loadArtwork(null);
            }
        }

        if (actionToPerform.equalsIgnoreCase(".action.ACTION_CONNECTION_LOST")) {
            updatePlayButton(false);
            binding.content.playerSheet.tvSmallInfo.setText(R.string.info_connection_lost);
            if (dragDropFragment != null) {
                dragDropFragment.showRadioEnded();
                dragDropFragment.loadArtwork(null);
            }
        } else if (actionToPerform.equalsIgnoreCase(".action.ACTION_PAUSE")) {
            updatePlayButton(false);
        } else if (actionToPerform.equalsIgnoreCase(".action.ACTION_PLAY")) {
            updatePlayButton(true);
        } else if (actionToPerform.equalsIgnoreCase(".action.ACTION_STOP") || actionToPerform.equalsIgnoreCase(".action.ACTION_ERROR")) {
            updatePlayButton(false);

            setBottomSheetVisible(false);
            if (dragDropFragment != null) {
                dragDropFragment.updateElapsedTime(0);
                dragDropFragment.updatePlayState(false);
            }
            collapseBottomSheetIfExpanded();
            if (actionToPerform.equalsIgnoreCase(".action.ACTION_ERROR")) {
                boolean internetConnection = ApplicationUtils.isOnline(this);
                showToast(internetConnection ? R.string.info_play_error : R.string.info_connect_to_play);
            }
        } else if (actionToPerform.equalsIgnoreCase(".action.ACTION_UPDATE_INFO")) {
            bindCurrentRadio(false);
        } else if (actionToPerform.equalsIgnoreCase(".action.ACTION_UPDATE_SLEEP_MODE")) {
            // For sleep mode, idValue carries the elapsed-time value passed to the full player.
            if (dragDropFragment != null)
                dragDropFragment.updateElapsedTime(idValue);
        }
    }

    /**
     * An empty URL falls back to the current station's artwork. The mini image and the full player
     * always get the same URL.
     */
    public void updateCoverArt(String imageUrl) {
        try {
            if (TextUtils.isEmpty(imageUrl)) {
                RadioModel model = PlayerManager.getInstance().getCurrentRadio();
                imageUrl = model.getArtWork(urlEndPoint);
            }
            if (!TextUtils.isEmpty(imageUrl))
                GlideImageLoader.displayImage(this, binding.content.playerSheet.imgSmallArt, imageUrl,
                        R.drawable.ic_rect_img_default);
            else
                binding.content.playerSheet.imgSmallArt.setImageResource(R.drawable.ic_rect_img_default);

            if (dragDropFragment != null)
                dragDropFragment.loadArtwork(imageUrl);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Registers at most one receiver, since a non-null receiver means it is already registered.
     * RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app, and onDestroy unregisters
     * it.
     */
    public void registerPlayerReceiver() {
        if (actionReceiver != null) return;
        actionReceiver = new PlayerActionReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(getPackageName() + ".action.ACTION_BROADCAST_PLAYER");
        ContextCompat.registerReceiver(this, actionReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    /**
     * With a queue the service is told to stop; without one the player is released directly.
     */
    @Override
    public void onAppExit() {
        SettingManager.setAppRunning(this, false);
        cancelSleepTimer();
        boolean hasRadios = hasQueuedStations();
        if (hasRadios)
            sendServiceAction(".action.ACTION_STOP");
        else
            PlayerManager.getInstance().release();
        super.onAppExit();
    }

    @Override
    public void applyRtlLayout() {
        super.applyRtlLayout();
        try {
            binding.content.playerSheet.tvSmallTitle.setGravity(Gravity.END);
            binding.content.playerSheet.tvSmallInfo.setGravity(Gravity.END);
            binding.content.playerSheet.btnSmallPrev.setImageResource(R.drawable.ic_skip_previous_white_36dp);
            binding.content.playerSheet.btnSmallNext.setImageResource(R.drawable.ic_skip_next_white_36dp);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void notifyFavoriteChanged(int featureType, long radioStationId, boolean isFavorite) {
        super.notifyFavoriteChanged(featureType, radioStationId, isFavorite);
        if (topChartFragment != null)
            topChartFragment.onFavoriteChanged(radioStationId, isFavorite);
        runOnUiThread(() -> refreshPlayerFragments(radioStationId, isFavorite));
    }

    @Override
    public void reloadContent() {
        super.reloadContent();
        menuIcon = ContextCompat.getDrawable(this, R.drawable.ic_menu_white_24dp);
        SettingManager.setAppRunning(this, true);
        // Restores the pager page saved by onSaveInstanceState under the same key.
        if (savedState != null)
            savedPagerIndex = savedState.getInt("view_pager_index", -1);
        cancelSleepTimer();
        setupConfiguration();
        setupNavigationDrawer();
        ((CoordinatorLayout.LayoutParams) binding.content.appBar.getLayoutParams())
                .setBehavior(new FixAppBarLayoutBehavior());
        setHomeLayoutEnabled(true);
        // The full-player fragment is declared in the layout, so it is found by id rather than
        // created here.
        dragDropFragment = (FragmentDragDrop) getSupportFragmentManager().findFragmentById(
                R.id.fragment_drag_drop);
        binding.content.touchLayer.setOnTouchListener(
                (XMultiRadioMainActivity::consumeDrawerTouch));
        binding.content.playerSheet.btnSmallPrev.setOnClickListener(this);
        binding.content.playerSheet.btnSmallNext.setOnClickListener(this);
        binding.content.playerSheet.btnSmallPlay.setOnClickListener(this);
        setupTabs();
        setupAds();
        applyFullBackground();
        registerPlayerReceiver();

        // After a restore with detail screens on the back stack, the container is shown again and
        // the title comes from the top screen's name.
        if (backStack != null && backStack.size() > 0) {
            setContentVisible(true);
            YPYFragment last = (YPYFragment) backStack.get(backStack.size() - 1);
            if (!TextUtils.isEmpty(last.getScreenName())) {
                setActionBarTitle(last.getScreenName());
            }
        }
    }

    /**
     * The flag set here lets onConnectionRestored send one toggle later and then clear it.
     */
    @Override
    public void onConnectionLost() {
        super.onConnectionLost();
        if (hasQueuedStations()) {
            connectionLost = true;
            sendServiceAction(".action.ACTION_CONNECTION_LOST");
        }
    }

    /**
     * Switches between the detail container and the tab pager. It locks the drawer while a detail
     * screen is shown and puts back the home title when returning to the tabs.
     */
    public void setContentVisible(boolean contentVisible) {
        binding.content.container.setVisibility(contentVisible ?
                View.VISIBLE : View.GONE);
        binding.content.tabLayout.setVisibility(contentVisible ?
                View.GONE : View.VISIBLE);
        binding.content.viewPager.setVisibility(contentVisible ?
                View.GONE : View.VISIBLE);

        setDrawerLocked(contentVisible);

        if (contentVisible)
            binding.content.appBar.setExpanded(true);
        else
            setActionBarTitleRes(R.string.title_home_screen);
    }

    @Override
    public void onConnectionRestored() {
        // Tells the service to toggle playback only when both a queue and the lost flag exist.
        super.onConnectionRestored();
        // Fires only once per onConnectionLost, because the flag is cleared before sending.
        if (hasQueuedStations() && connectionLost) {
            connectionLost = false;
            sendServiceAction(".action.ACTION_TOGGLE_PLAYBACK");
        }
    }

    /**
     * While loading, the play, previous and next buttons become INVISIBLE, keeping their space,
     * and the spinner shows; otherwise the reverse.
     */
    public void setLoadingState(boolean isShowProgress) {
        binding.content.playerSheet.btnSmallPlay.setVisibility(
                !isShowProgress ? View.VISIBLE : View.INVISIBLE);
        binding.content.playerSheet.btnSmallPrev.setVisibility(
                !isShowProgress ? View.VISIBLE : View.INVISIBLE);
        binding.content.playerSheet.btnSmallNext.setVisibility(
                !isShowProgress ? View.VISIBLE : View.INVISIBLE);
        binding.content.playerSheet.progressSmall.setVisibility(
                !isShowProgress ? View.GONE : View.VISIBLE);
    }

    /**
     * Calls 1 and 2 run the action at once, and call 3 goes through the interstitial. With no
     * interstitial manager the action always runs directly, and a null action is skipped.
     */
    public void runWithInterstitial(ActionCallback action) {
        ++actionCounter;

        // every third action goes through the interstitial
        if (interstitialManager != null && actionCounter % 3 == 0) {
            interstitialManager.show(action);
        } else {
            if (action != null)
                action.onAction();
        }
    }

    /**
     * Sends play to the service only when PlayerManager accepts the station. Any exception stops
     * the service and resets the play icon.
     */
    public void startPlayback(RadioModel radioModel) {
        try {
            binding.content.playerSheet.btnSmallPlay.setImageResource(R.drawable.ic_play_arrow_white_36dp);
            boolean success = PlayerManager.getInstance().setCurrentRadio(radioModel);
            if (success)
                sendServiceAction(".action.ACTION_PLAY");
        } catch (Exception ex) {
            ex.printStackTrace();
            binding.content.playerSheet.btnSmallPlay.setImageResource(R.drawable.ic_play_arrow_white_36dp);
            sendServiceAction(".action.ACTION_STOP");
        }
    }

    /**
     * Offline: if the connection was already flagged lost, only a toast is shown; otherwise a
     * prepared player is stopped first. Online: choosing the station that is already current does
     * nothing, and any other station goes through runWithInterstitial.
     */
    public void selectRadio(RadioModel radio, ArrayList<RadioModel> queue) {
        boolean internetConnection = ApplicationUtils.isOnline(this);
        if (!internetConnection) {
            if (connectionLost) {
                showToast(R.string.info_connect_to_play);
            } else {
                if (PlayerManager.getInstance().isPrepared())
                    sendServiceAction(".action.ACTION_STOP");
                showToast(R.string.info_connect_to_play);
            }
            return;
        }

        AbstractModel currModel = PlayerManager.getInstance().getCurrentRadio();
        boolean isSelectedRadio = currModel != null && currModel.equals(radio);
        if (!isSelectedRadio)
            runWithInterstitial(
                    () -> playRadioList(radio, queue)
            );
    }

    /**
     * Keeps the mini play button and the full player showing the same play or pause state.
     */
    public void updatePlayButton(boolean isPlaying) {
        int iconResId = isPlaying
                ? R.drawable.ic_pause_white_36dp
                : R.drawable.ic_play_arrow_white_36dp;

        binding.content.playerSheet.btnSmallPlay.setImageResource(iconResId);
        if (dragDropFragment != null) {
            dragDropFragment.updatePlayState(isPlaying);
        }
    }

    public void setAppBarExpanded(boolean isExpanded) {
        binding.content.appBar.setExpanded(isExpanded);
    }

    /**
     * Locks or unlocks user dragging on the sheet; setState calls still move it.
     */
    public void setBottomSheetDraggable(boolean isDraggable) {
        bottomSheetBehavior.setAllowDragging(isDraggable);
    }

    @Override
    public void updateThemeColors() {
        applyBackground(binding.content.backgroundLayout);

        int startColor = resolveThemeColor(SettingManager.getGradientStartColor(this));
        int endColor = resolveThemeColor(SettingManager.getGradientEndColor(this));
        if (startColor != 0 || endColor != 0) {
            GradientDrawable gradient = createGradientDrawable(startColor, 0, endColor);
            binding.content.playerSheet.miniPlayerLayout.setBackground(gradient);
        }

        if (dragDropFragment != null)
            dragDropFragment.updateTheme();
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        closeDrawerIfOpen();
        int itemId = item.getItemId();
        if (itemId == R.id.action_remove_ads) {
            openPremiumUpgrade();
        } else if (itemId == R.id.action_rate_me) {
            String linkRate = String.format("https://play.google.com/store/apps/details?id=%1$s", getPackageName());
            IntentUtils.openUrl(this, linkRate);
            SettingManager.setRated(this, true);
        } else if (itemId == R.id.action_share) {
            String linkShare = String.format("https://play.google.com/store/apps/details?id=%1$s", getPackageName());
            String shareContent = String.format(getString(R.string.info_share_app),
                    getString(R.string.app_name), linkShare);
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/*");
            intent.putExtra(Intent.EXTRA_TEXT, shareContent);
            startActivity(Intent.createChooser(intent, getString(R.string.title_menu_share)));
        } else if (itemId == R.id.action_facebook) {
            openLink(getString(R.string.title_facebook), "https://www.facebook.com/example.page");
        } else if (itemId == R.id.action_twitter) {
            openLink(getString(R.string.title_twitter), "https://twitter.com/example_account");
        } else if (itemId == R.id.action_website) {
            openLink(getString(R.string.title_website), "https://radio.example/");
        } else if (itemId == R.id.action_insta) {
            openLink(getString(R.string.title_instagram), "https://play.google.com/store/apps/dev?id=DEVELOPER_ID");
        } else if (itemId == R.id.action_contact_us) {
            String subject = getString(R.string.title_contact_us) + " - " + getString(R.string.app_name);
            IntentUtils.sendEmail(this, "info@radio.example", subject, "");
        } else if (itemId == R.id.action_term_of_conditional) {
            openLink(getString(R.string.title_term_of_use), "https://radio.example/online/term_of_use.php");
        } else if (itemId == R.id.action_privacy_policy) {
            openLink(getString(R.string.title_privacy_policy), "https://radio.example/online/privacy_policy.php");
        } else if (itemId == R.id.action_setting_ads) {
            AdConsentManager.getInstance().showPrivacyOptionsForm(this, null);
        }
        return true;
    }

    @Override
    public boolean handleBack() {
        boolean isConsumed = super.handleBack();
        if (closeDrawerIfOpen() || collapseBottomSheetIfExpanded() || isConsumed)
            return true;

        if (popBackFragment()) {
            if (backStack != null && backStack.size() > 0)
                return true;

            setContentVisible(false);
            setSearchItemVisible(true);
            return true;
        }

        return false;
    }

    /**
     * Returns true only when the drawer was open and a close was started, so callers can treat
     * back as consumed.
     */
    public boolean closeDrawerIfOpen() {
        boolean drawerVisible = binding.drawerLayout.isDrawerOpen(GravityCompat.START);
        if (drawerVisible) {
            binding.drawerLayout.closeDrawer(GravityCompat.START);
            return true;
        }
        return false;
    }

    /**
     * Disables dragging while collapsing; onStateChanged turns dragging back on once the sheet
     * reports collapsed.
     */
    public boolean collapseBottomSheetIfExpanded() {
        boolean sheetOpen = bottomSheetBehavior.getState() ==
                YPYBottomSheetBehavior.STATE_EXPANDED;
        if (sheetOpen) {
            bottomSheetBehavior.setState(YPYBottomSheetBehavior.STATE_COLLAPSED);
            setBottomSheetDraggable(false);
            return true;
        }
        return false;
    }

    /**
     * Opens a genre station list (type 7) keyed by cat_id. allow_refresh is written twice, so its
     * final value is the online flag. With no current fragment tag the screen is added plainly;
     * otherwise the current tag is passed as backKey.
     */
    public void openGenre(GenreModel genre) {
        if (genre != null) {
            boolean isOnline = configureModel != null && configureModel.isOnlineApp();
            setActionBarTitle(genre.getName());
            setContentVisible(true);
            setSearchItemVisible(false);
            Bundle bundle = new Bundle();
            bundle.putInt("type", 7);
            bundle.putBoolean("allow_more", true);
            bundle.putBoolean("read_cache", false);
            bundle.putBoolean("allow_refresh", true);
            bundle.putString("name_screen", genre.getName());
            bundle.putBoolean("allow_refresh", isOnline);
            bundle.putLong("cat_id", genre.getId());
            String backKey = getCurrentFragmentTag();
            if (TextUtils.isEmpty(backKey))
                addFragment("TAG_FRAGMENT_DETAIL_GENRE", R.id.container, FragmentDetailList.class.getName(),
                        0, bundle);
            else
                addFragmentHiding("TAG_FRAGMENT_DETAIL_GENRE", R.id.container, FragmentDetailList.class.getName(),
                        backKey, bundle);
        }
    }

    /**
     * Opens a podcast detail screen (type 17) with the model as a parcelable, up to 100 items per
     * page and no load-more.
     */
    public void openPodcast(PodCastModel podCastModel) {
        if (podCastModel != null) {
            setActionBarTitle(podCastModel.getName());
            setContentVisible(true);
            setSearchItemVisible(false);

            Bundle bundle = new Bundle();
            bundle.putInt("type", 17);
            bundle.putBoolean("allow_more", false);
            bundle.putInt("number_item_page", 100);
            bundle.putBoolean("read_cache", false);
            bundle.putBoolean("allow_refresh", true);
            bundle.putString("name_screen", podCastModel.getName());
            bundle.putParcelable("model", podCastModel);

            String backKey = getCurrentFragmentTag();
            if (TextUtils.isEmpty(backKey))
                addFragment("TAG_FRAGMENT_DETAIL_PODCAST", R.id.container, FragmentDetailPodCast.class.getName(),
                        0, bundle);
            else
                addFragmentHiding("TAG_FRAGMENT_DETAIL_PODCAST", R.id.container, FragmentDetailPodCast.class.getName(),
                        backKey, bundle);
        }
    }

    @Override
    public void onClick(View view) {
        boolean internetConnection = ApplicationUtils.isOnline(this);
        if (connectionLost && !internetConnection) {
            showToast(R.string.info_connect_to_play);
        } else {
            int viewId = view.getId();
            if (viewId == R.id.btn_small_next)
                sendServiceAction(".action.ACTION_NEXT");
            else if (viewId == R.id.btn_small_prev)
                sendServiceAction(".action.ACTION_PREVIOUS");
            else if (viewId == R.id.btn_small_play)
                sendServiceAction(".action.ACTION_TOGGLE_PLAYBACK");
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The drawer toggle needs the new configuration to redraw its indicator.
        if (drawerToggle != null) {
            drawerToggle.onConfigurationChanged(newConfig);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        try {
            getMenuInflater().inflate(R.menu.menu_multi, menu);
            optionsMenu = menu;
            setupSearchView(menu, R.id.action_search, new SearchCallback() {
                @Override
                public void onClose() {
                }

                @Override
                public void onTextChange(String newText) {
                }

                @Override
                public void onSubmit(String query) {
                    if (!TextUtils.isEmpty(query)) {
                        searchView.setQuery(query, false);
                        performSearch(query);
                    }
                }

                @Override
                public void onOpen() {
                }
            });
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    @Override
    protected void onDestroy() {
        if (actionReceiver != null) {
            unregisterReceiver(actionReceiver);
            actionReceiver = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                if (bottomSheetBehavior.getState() ==
                        YPYBottomSheetBehavior.STATE_EXPANDED) {
                    if (dragDropFragment != null)
                        dragDropFragment.volumeUp();
                    return true;
                }
                break;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                if (bottomSheetBehavior.getState() ==
                        YPYBottomSheetBehavior.STATE_EXPANDED) {
                    if (dragDropFragment != null)
                        dragDropFragment.volumeDown();
                    return true;
                }
                break;
            case KeyEvent.KEYCODE_MEDIA_NEXT:
                boolean internetConnection = ApplicationUtils.isOnline(this);
                if (internetConnection && hasQueuedStations()) {
                    sendServiceAction(".action.ACTION_NEXT");
                    return true;
                }
                break;
            case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                internetConnection = ApplicationUtils.isOnline(this);
                if (internetConnection && hasQueuedStations()) {
                    sendServiceAction(".action.ACTION_PREVIOUS");
                    return true;
                }
                break;
            case KeyEvent.KEYCODE_MEDIA_PAUSE:
                internetConnection = ApplicationUtils.isOnline(this);
                boolean isPlaying = PlayerManager.getInstance().isPlaying();
                if (internetConnection && hasQueuedStations() && isPlaying) {
                    sendServiceAction(".action.ACTION_TOGGLE_PLAYBACK");
                    return true;
                }
                break;
            case KeyEvent.KEYCODE_MEDIA_PLAY:
                internetConnection = ApplicationUtils.isOnline(this);
                isPlaying = PlayerManager.getInstance().isPlaying();
                boolean isPrepared = PlayerManager.getInstance().isPrepared();
                if (internetConnection && hasQueuedStations() && isPrepared && !isPlaying) {
                    sendServiceAction(".action.ACTION_TOGGLE_PLAYBACK");
                    return true;
                }
                break;
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                internetConnection = ApplicationUtils.isOnline(this);
                if (internetConnection && hasQueuedStations()) {
                    sendServiceAction(".action.ACTION_TOGGLE_PLAYBACK");
                    return true;
                }
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // Home opens the drawer only on the home level with the drawer closed; otherwise it falls
        // through to the parent.
        if (itemId == android.R.id.home) {
            if (backStack != null && backStack.size() == 0 && !binding.drawerLayout.isDrawerOpen(GravityCompat.START)) {
                binding.drawerLayout.openDrawer(GravityCompat.START);
                return true;
            }
        } else if (itemId == R.id.action_sleep_mode) {
            showSleepModeDialog();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (drawerToggle != null) {
            // Syncs the toggle after restore so its indicator matches the drawer's real state.
            drawerToggle.syncState();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the current page so reloadContent can reopen it through savedPagerIndex.
        if (outState != null && binding.content.viewPager.getCurrentItem() >= 0)
            outState.putInt("view_pager_index", binding.content.viewPager.getCurrentItem());
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        try {
            // The flag is set before the call, so even if restorePlaybackState throws it is not
            // retried on later focus changes.
            if (!focusHandled) {
                focusHandled = true;
                restorePlaybackState();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the trending podcast list (type 16), which allows load-more and refresh and falls back
     * to cache when there is no data.
     */
    public void openTrendingPodcasts() {
        String title = getString(R.string.title_trending_podcasts);
        setActionBarTitle(title);
        setContentVisible(true);
        setSearchItemVisible(false);
        Bundle bundle = new Bundle();

        bundle.putInt("type", 16);
        bundle.putBoolean("allow_more", true);
        bundle.putBoolean("read_cache", false);
        bundle.putString("name_screen", title);
        bundle.putBoolean("cache_when_no_data", true);
        bundle.putBoolean("allow_refresh", true);

        String backKey = getCurrentFragmentTag();
        if (TextUtils.isEmpty(backKey))
            addFragment("TAG_FRAGMENT_TOP_PODCAST", R.id.container, FragmentPodcast.class.getName(),
                    0, bundle);
        else
            addFragmentHiding("TAG_FRAGMENT_TOP_PODCAST", R.id.container, FragmentPodcast.class.getName(),
                    backKey, bundle);
    }

    /**
     * Runs only in online mode with a negative type; type -1 asks for editor picks and any other
     * negative value, such as -2, asks for new releases.
     */
    public void openTopRadios(String title, int type) {
        boolean isOnline = configureModel != null && configureModel.isOnlineApp();
        if (isOnline && type < 0) {
            setActionBarTitle(title);
            setContentVisible(true);
            setSearchItemVisible(false);
            Bundle bundle = new Bundle();
            bundle.putInt("type", 15);
            bundle.putBoolean("allow_more", true);
            bundle.putBoolean("read_cache", false);
            bundle.putString("name_screen", title);
            bundle.putBoolean("cache_when_no_data", true);
            bundle.putBoolean("allow_refresh", true);
            bundle.putString("type_top", type == -1 ? "editor" : "new_release");
            String backKey = getCurrentFragmentTag();
            if (TextUtils.isEmpty(backKey))
                addFragment("TAG_FRAGMENT_DETAIL_TOP_MODEL", R.id.container,
                        FragmentTopRadios.class.getName(), 0, bundle);
            else
                addFragmentHiding("TAG_FRAGMENT_DETAIL_TOP_MODEL", R.id.container,
                        FragmentTopRadios.class.getName(), backKey, bundle);
        }
    }

    /**
     * Does nothing without an action bar. Locked keeps the drawer closed and shows the default
     * home icon; unlocked allows the drawer and shows the menu icon.
     */
    public void setDrawerLocked(boolean isLocked) {
        if (getSupportActionBar() != null) {
            if (isLocked) {
                binding.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                getSupportActionBar().setHomeAsUpIndicator(defaultHomeIcon);
            } else {
                binding.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                getSupportActionBar().setHomeAsUpIndicator(menuIcon);
            }
        }
    }
}
