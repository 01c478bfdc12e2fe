/*
 * Drives the main activity under Robolectric through its tabs, detail screens, drawer, player
 * sheet, settings and offline paths, reading what the screens show through TestSupport helpers.
 * Every test starts with TestSupport.setUpHost and ends with TestSupport.reset. launch keeps both
 * the controller and its activity in fields, so a test can stop, destroy and relaunch the screen
 * or recreate it. On the online home chart the header is row 0, so the first radio is row 1.
 */
package com.galsato.ninetiesmusic;

import static com.galsato.ninetiesmusic.TestSupport.app;
import static com.galsato.ninetiesmusic.TestSupport.clickRow;
import static com.galsato.ninetiesmusic.TestSupport.list;
import static com.galsato.ninetiesmusic.TestSupport.texts;
import static com.galsato.ninetiesmusic.TestSupport.waitFor;
import static com.galsato.ninetiesmusic.TestSupport.waitForRows;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import unnamed.AppConfig;
import unnamed.BillingManager;
import unnamed.PlayerManager;
import unnamed.SettingManager;

@RunWith(RobolectricTestRunner.class)
public class MultiScreenTest {
    private ActivityController<XMultiRadioMainActivity> controller;
    private XMultiRadioMainActivity activity;

    @Before
    public void setUp() throws Exception {
        TestSupport.setUpHost();
    }

    @After
    public void tearDown() {
        // JUnit runs @After methods even when a test fails, so the reset happens after every test.
        TestSupport.reset();
    }

    private void launch() {
        // The controller is kept so tests can drive the lifecycle, and the activity field is
        // refreshed on every relaunch.
        controller = TestSupport.launch();
        activity = controller.get();
    }

    private Fragment tab(int index) {
        return TestSupport.tab(activity, index);
    }

    private Fragment detail(String tag) {
        return activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    private RecyclerView topChart() {
        RecyclerView rows = list(tab(0));
        // The 21 rows are awaited before any test reads the home chart, so no assertion sees a
        // half-loaded first page.
        waitForRows(rows, 21);
        return rows;
    }

    @Test
    public void homeShowsTabsSectionsAndTheServersChart() {
        launch();
        // Tab indices are 0-based, so the Favorites tab at 2 is the third of four.
        assertEquals(4, activity.binding.content.tabLayout.getTabCount());
        assertEquals("Favorites", activity.binding.content.tabLayout.getTabAt(2).getText().toString());
        ArrayList<String> shown = texts(topChart());
        // Sections in order, with the radios the server flags for them.
        assertTrue(shown.indexOf("Editor's Choice") < shown.indexOf("New Releases"));
        assertTrue(shown.indexOf("New Releases") < shown.indexOf("Trending Podcasts"));
        assertTrue(shown.contains("Nineties Hits FM"));
        assertTrue(shown.contains("Boom Bap Radio"));
        assertTrue(shown.contains("90s Rewind Talk"));
    }

    @Test
    public void theListsEndLoadsTheNextPage() {
        launch();
        RecyclerView rows = topChart();
        // header + 20 radios + 3 ad slots; the server holds 24 radios
        assertEquals(24, rows.getAdapter().getItemCount());
        // Position 23 is the last item, so scrolling there reaches the list's end and asks for the
        // next page.
        rows.scrollToPosition(23);
        // The server's 24 radios minus the 20 already shown leave 4, so the list grows from 24 to
        // 28 rows.
        waitForRows(rows, 28);
    }

    @Test
    public void seeMoreGenreSearchAndPodcastOpenTheirScreens() {
        launch();
        RecyclerView rows = topChart();
        // findViewById returns the first matching view, which is the see-more link of the first
        // section, Editor's Choice, as the action bar title then shows.
        rows.findViewById(R.id.tv_see_more).performClick();
        waitForRows(list(detail("TAG_FRAGMENT_DETAIL_TOP_MODEL")), 1);
        assertTrue(texts(list(detail("TAG_FRAGMENT_DETAIL_TOP_MODEL"))).contains("Grunge Garage"));
        assertEquals("Editor's Choice", activity.getSupportActionBar().getTitle().toString());
        activity.onBackPressed();

        // Row 1 of the genre tab opens the genre whose list must hold Grunge Garage and not Boom
        // Bap Radio.
        clickRow(waitForRows(list(tab(1)), 5), 1);
        ArrayList<String> rock = texts(waitForRows(list(detail("TAG_FRAGMENT_DETAIL_GENRE")), 1));
        assertTrue(rock.contains("Grunge Garage"));
        assertFalse(rock.contains("Boom Bap Radio"));
        activity.onBackPressed();

        activity.searchView.setQuery("", true);
        assertNull(detail("TAG_FRAGMENT_DETAIL_SEARCH"));
        activity.searchView.setQuery("boom", true);
        // texts gathers every text of the one matching row, so the result holds its name and its
        // info line.
        assertEquals("[Boom Bap Radio, Hip Hop]", texts(waitForRows(list(detail("TAG_FRAGMENT_DETAIL_SEARCH")), 1)).toString());
        activity.onBackPressed();

        // The header holds title, list, title, list, then the podcasts' title and list.
        ViewGroup header = rows.findViewById(R.id.layout_header);
        // Child 4 is the podcasts' title, and its see-more link opens the full top podcast list.
        header.getChildAt(4).findViewById(R.id.tv_see_more).performClick();
        // The six texts come from the three awaited rows, two per row: each podcast card shows its
        // name and its artist.
        assertEquals("[90s Rewind Talk, Radio Rewind, Mixtape Memories, Tape Deck Crew, One Hit Wonders, Chart Divers]",
                texts(waitForRows(list(detail("TAG_FRAGMENT_TOP_PODCAST")), 3)).toString());
        activity.onBackPressed();
        // The header was found before the detail screens opened and is reused after going back.
        RecyclerView podcasts = (RecyclerView) header.getChildAt(5);
        clickRow(podcasts, 0);
        // Again there are two texts per row, and every second one is 90s Rewind Talk, the podcast
        // tapped at row 0.
        assertEquals("[1991: The Year Grunge Broke, 90s Rewind Talk, Eurodance Forever, 90s Rewind Talk, Britpop Wars, 90s Rewind Talk]",
                texts(waitForRows(list(detail("TAG_FRAGMENT_DETAIL_PODCAST")), 3)).toString());
    }

    @Test
    public void offlineTheChartShowsItsSavedCopyAndAStationAsksForAConnection() {
        launch();
        // Row 1 is the first radio, because row 0 of the online chart is the header.
        View firstRow = TestSupport.row(topChart(), 1);
        String first = texts(firstRow).get(0);
        firstRow.findViewById(R.id.btn_favorite).performClick();
        // Clearing the active network makes the relaunched app see itself as offline.
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // A full stop and destroy, not a recreate, so the next launch starts a fresh activity that
        // must read the saved chart.
        controller.pause().stop().destroy();
        launch();
        // Offline, the favorites tab comes first, and the chart is its saved copy without the sections.
        assertEquals(2, activity.binding.content.viewPager.getCurrentItem());
        // The saved copy has no header, so 20 radio rows are awaited and its first radio is row 0.
        RecyclerView rows = waitForRows(list(tab(0)), 20);
        // The copy's stars are the favorites' own.
        ImageView star = TestSupport.row(rows, 0).findViewById(R.id.btn_favorite);
        assertEquals(android.R.drawable.btn_star_big_on, shadowOf(star.getDrawable()).getCreatedFromResId());
        // The saved first row is the same radio that was starred online, but offline a tap only
        // shows a toast and sets no current radio.
        assertEquals(first, texts(clickRow(rows, 0)).get(0));
        assertEquals("Connect to the internet to play the radio", ShadowToast.getTextOfLatestToast());
        assertNull(PlayerManager.getInstance().getCurrentRadio());
    }

    @Test
    public void aThemeRepaintsTheScreenAndStaysAfterARestart() {
        launch();
        // Row 1 of the themes tab is the theme stored as id 2.
        clickRow(waitForRows(list(tab(3)), 5), 1);
        int[] ocean = {0xFF0288D1, 0xFF004D40};
        // The mini player's gradient is compared as raw ARGB ints with the chosen theme's two
        // colours.
        assertArrayEquals(ocean, ((GradientDrawable) activity.binding.content.playerSheet.miniPlayerLayout.getBackground()).getColors());
        assertEquals(2, SettingManager.getThemeId(app()));
        controller.pause().stop().destroy();
        // After a full relaunch the gradient must come back from the stored settings.
        launch();
        assertArrayEquals(ocean, ((GradientDrawable) activity.binding.content.playerSheet.miniPlayerLayout.getBackground()).getColors());
    }

    @Test
    public void backClosesDrawerThenPlayerThenDetail() {
        launch();
        clickRow(topChart(), 1);
        clickRow(waitForRows(list(tab(1)), 5), 0);
        waitForRows(list(detail("TAG_FRAGMENT_DETAIL_GENRE")), 1);
        activity.binding.content.playerSheet.miniPlayerLayout.performClick();
        TestSupport.settle(activity);
        // The drawer opens without animation, so the first back press finds it open at once.
        activity.binding.drawerLayout.openDrawer(GravityCompat.START, false);

        // Each back press closes only the top layer: the drawer first, then the expanded sheet,
        // then the detail screen.
        activity.onBackPressed();
        TestSupport.settle(activity);
        assertFalse(activity.binding.drawerLayout.isDrawerOpen(GravityCompat.START));
        BottomSheetBehavior<?> sheet = BottomSheetBehavior.from(activity.binding.content.playerSheet.getRoot());
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, sheet.getState());

        activity.onBackPressed();
        TestSupport.settle(activity);
        assertEquals(BottomSheetBehavior.STATE_COLLAPSED, sheet.getState());
        assertEquals(View.VISIBLE, activity.binding.content.container.getVisibility());

        activity.onBackPressed();
        assertEquals(View.GONE, activity.binding.content.container.getVisibility());
        assertEquals(View.VISIBLE, activity.binding.content.tabLayout.getVisibility());
        // With the detail closed, the third back press returns to the tabs instead of finishing
        // the activity.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void aRecreatedScreenKeepsItsTabAndPlayer() {
        launch();
        String name = texts(clickRow(topChart(), 1)).get(0);
        // tab(2) is called to move to the Favorites page, which the recreated activity must
        // restore.
        tab(2);
        activity = TestSupport.recreate(controller).get();
        TestSupport.idle();
        assertEquals(2, activity.binding.content.viewPager.getCurrentItem());
        assertEquals(View.VISIBLE, activity.binding.content.playerSheet.getRoot().getVisibility());
        // The mini player title must still name the station that was played before recreation.
        assertEquals(name, activity.binding.content.playerSheet.tvSmallTitle.getText().toString());
    }

    @Test
    public void aStarredStationIsInFavoritesAfterRecreation() {
        launch();
        View firstRadio = TestSupport.row(topChart(), 1);
        String name = texts(firstRadio).get(0);
        firstRadio.findViewById(R.id.btn_favorite).performClick();
        activity = TestSupport.recreate(controller).get();
        assertEquals(name, texts(waitForRows(list(tab(2)), 1)).get(0));
    }

    @Test
    public void anOfflineAppShowsTheShippedGenresAndThemes() {
        // The configuration is changed before launch, so the tabs load their shipped lists instead
        // of the server's.
        AppConfig.getInstance(app()).getConfigureModel().setOnlineApp(false);
        launch();
        assertEquals("[Pop, Rock, Hip Hop, Dance, R&B]", texts(waitForRows(list(tab(1)), 5)).toString());
        // The server has a fifth theme; the shipped file has four.
        assertEquals("[Sunset, Ocean, Neon, Forest]", texts(waitForRows(list(tab(3)), 4)).toString());
    }

    @Test
    public void drawerAndMenuItemsAct() {
        launch();
        Menu drawer = activity.binding.navigationView.getMenu();
        // Without a purchase this drawer item stays hidden.
        assertFalse(drawer.findItem(R.id.action_setting_ads).isVisible());
        String[][] links = {{"action_website", "https://radio.example/"}, {"action_twitter", "https://twitter.com/example_account"},
                {"action_privacy_policy", "https://radio.example/online/privacy_policy.php"},
                {"action_rate_me", "https://play.google.com/store/apps/details?id=com.galsato.ninetiesmusic"}};
        for (String[] link : links) {
            // Each item is found by its resource name, and the activity it starts must carry the
            // expected data string.
            drawer.performIdentifierAction(activity.getResources().getIdentifier(link[0], "id", activity.getPackageName()), 0);
            // getNextStartedActivity takes the started intents one by one, so each check sees the
            // intent of its own action.
            assertEquals(link[1], shadowOf(activity).getNextStartedActivity().getDataString());
        }
        drawer.performIdentifierAction(R.id.action_share, 0);
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).getNextStartedActivity().getAction());
        drawer.performIdentifierAction(R.id.action_contact_us, 0);
        assertTrue(shadowOf(activity).getNextStartedActivity().getDataString().contains("info@radio.example"));

        drawer.performIdentifierAction(R.id.action_remove_ads, 0);
        // The purchase cannot complete here, so the failure dialog appears and the user stays
        // non-premium.
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("The purchase was not completed"));
        assertFalse(BillingManager.isPremium(app()));

        // Sleep mode is reached through the options menu, not the drawer, and the 1 min choice is
        // stored as 1.
        activity.onOptionsItemSelected(TestSupport.menuItem(R.id.action_sleep_mode));
        TestSupport.chooseInLatestDialog("1 min");
        assertEquals(1, SettingManager.getSleepMinutes(app()));
    }

    @Test
    public void aPurchaseShowsTheMemberLineAndIcon() {
        BillingManager.setPurchasedForTest(app(), 2);
        launch();
        View header = activity.binding.navigationView.getHeaderView(0);
        assertEquals(View.VISIBLE, header.findViewById(R.id.img_member).getVisibility());
        // Level 2 maps to index 1 of array_members, since SettingManager.getMemberIndex gives the
        // level minus one.
        assertEquals("Member: " + activity.getResources().getStringArray(R.array.array_members)[1],
                ((TextView) header.findViewById(R.id.tv_info_member)).getText().toString());
        assertFalse(activity.binding.navigationView.getMenu().findItem(R.id.action_remove_ads).isVisible());
    }

    @Test
    public void theThirdTappedStationStillPlays() {
        launch();
        RecyclerView rows = topChart();
        // Three different radios are tapped in turn; each tap must make its radio current and send
        // one more ACTION_PLAY start to the service.
        for (int position = 1; position <= 3; position++) {
            String name = texts(clickRow(rows, position)).get(0);
            assertEquals(name, PlayerManager.getInstance().getCurrentRadio().getName());
            // getNextStartedService consumes one intent per call, so each pass checks the start
            // caused by its own tap.
            assertTrue(shadowOf(app()).getNextStartedService().getAction().endsWith(".action.ACTION_PLAY"));
        }
    }
}
