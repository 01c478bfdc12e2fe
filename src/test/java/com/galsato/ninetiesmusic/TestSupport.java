package com.galsato.ninetiesmusic;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.galsato.ninetiesmusic.stream.service.YPYStreamService;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.InputStream;
import java.net.BindException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import standin.RadioStandInServer;
import unnamed.AppConfig;
import unnamed.BillingManager;
import unnamed.PlayerManager;

/** Shared host steps: the stand-in server on the configured port, the app's start, waiting for background work. */
final class TestSupport {
    /** The streaming service, created when the app first starts it. */
    static ServiceController<YPYStreamService> service;

    private TestSupport() {
    }

    /** Starts the stand-in server once per test run, on the port the shipped configuration names. */
    static void setUpHost() throws Exception {
        try {
            RadioStandInServer.start(Uri.parse(backend()).getPort());
        } catch (BindException e) {
            // Started already by an earlier test class of this run.
        }
        // Audio output is the host's part: the shadowed MediaPlayer prepares every stream.
        ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(600000, 0));
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static void reset() {
        if (service != null) {
            service.destroy();
            service = null;
        }
        PlayerManager.getInstance().release();
        BillingManager.setPurchasedForTest(RuntimeEnvironment.getApplication(), 0);
    }

    /** The backend's base URL from the shipped configuration. */
    static String backend() {
        return AppConfig.getInstance(app()).getConfigureModel().getUrlEndPoint();
    }

    static String apiKey() {
        return AppConfig.getInstance(app()).getConfigureModel().getApiKey();
    }

    /** The station's view count, as the stand-in backend reports it. */
    static int viewCount(long radioId) {
        try (InputStream in = new URL(backend() + "api/radios?api_key=" + apiKey() + "&id=" + radioId).openStream()) {
            JsonObject answer = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
            return answer.getAsJsonArray("data").get(0).getAsJsonObject().get("view_count").getAsInt();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the launcher and builds the screen it opened, with its window focused. */
    @SuppressWarnings("unchecked")
    static <A extends Activity> ActivityController<A> launch() {
        Robolectric.buildActivity(LauncherActivity.class).setup();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Class<A> screen;
        try {
            screen = (Class<A>) Class.forName(next.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
        return focus(Robolectric.buildActivity(screen, next).setup());
    }

    static <A extends Activity> ActivityController<A> recreate(ActivityController<A> controller) {
        return focus(controller.recreate());
    }

    private static <A extends Activity> ActivityController<A> focus(ActivityController<A> controller) {
        controller.windowFocusChanged(true);
        idle();
        return controller;
    }

    /** From here frames run only as the test lets time pass, so running animations leave the clock alone. */
    static void pauseFrames() {
        ShadowChoreographer.setPaused(true);
    }

    /** Lets one frame's time pass. */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
    }

    /** Lets two seconds of frames pass, drawing the window so scroll-driven animations move on. */
    static void settle(Activity activity) {
        View window = activity.getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888));
        for (int frame = 0; frame < 40; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            window.draw(canvas);
        }
    }

    /** Hands the service every start intent the app sent, as the system does. */
    static void runService() {
        Intent intent;
        while ((intent = shadowOf(app()).getNextStartedService()) != null) {
            if (service == null) {
                service = Robolectric.buildService(YPYStreamService.class).create();
            }
            service.withIntent(intent).startCommand(0, 1);
        }
    }

    /** Selects the home tab and returns its page. */
    static Fragment tab(XMultiRadioMainActivity activity, int index) {
        activity.binding.content.tabLayout.getTabAt(index).select();
        idle();
        return activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.view_pager + ":" + index);
    }

    static RecyclerView list(Fragment fragment) {
        return fragment.getView().findViewById(R.id.recycler_view);
    }

    static RecyclerView waitForRows(RecyclerView list, int count) {
        waitFor(count + " rows", () -> list.getAdapter() != null && list.getAdapter().getItemCount() >= count && list.getChildCount() > 0);
        return list;
    }

    /** The row's view, scrolled into sight. */
    static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static View clickRow(RecyclerView list, int position) {
        View row = row(list, position);
        row.performClick();
        idle();
        return row;
    }

    static RoboMenuItem menuItem(int id) {
        return new RoboMenuItem(id);
    }

    /** Picks the entry with this label in the latest list dialog. */
    static void chooseInLatestDialog(String label) {
        ListView entries = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < entries.getCount(); i++) {
            if (label.equals(entries.getItemAtPosition(i).toString())) {
                entries.performItemClick(null, i, i);
                idle();
                return;
            }
        }
        throw new AssertionError("no entry " + label);
    }

    /** Idles the main looper until the condition holds, for up to ten seconds. */
    static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
                runService();
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The texts of all shown TextViews below the view, in layout order. */
    static ArrayList<String> texts(View view) {
        ArrayList<String> result = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) {
            return result;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            result.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                result.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return result;
    }
}
