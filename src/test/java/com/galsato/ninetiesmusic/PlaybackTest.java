/*
 * Drives the multi-station screen end to end under Robolectric. Each test taps a row of the first
 * tab and waits through TestSupport.waitFor until PlayerManager reports that station playing. It
 * then checks the mini player sheet, the full player fragment or the service's foreground
 * notification. Time, frames and service work move only where a test idles the main looper or
 * calls runService, which hands queued start intents to the service. TestSupport.reset clears the
 * shared PlayerManager, service and billing state after every test.
 */
package com.galsato.ninetiesmusic;

import static com.galsato.ninetiesmusic.TestSupport.app;
import static com.galsato.ninetiesmusic.TestSupport.clickRow;
import static com.galsato.ninetiesmusic.TestSupport.list;
import static com.galsato.ninetiesmusic.TestSupport.texts;
import static com.galsato.ninetiesmusic.TestSupport.waitFor;
import static com.galsato.ninetiesmusic.TestSupport.waitForRows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;

import unnamed.ActivityMainBinding;
import unnamed.EqualizerView;
import unnamed.PlayerManager;
import unnamed.ThreadPools;

/** Playback through the service, against the stand-in server's ICY streams. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.galsato.ninetiesmusic.stream")
public class PlaybackTest {
    /**
     * Launched fresh for each test through the launcher activity; tests read its binding and
     * fragments directly.
     */
    private XMultiRadioMainActivity activity;
    /**
     * The first tab's list, ready once setUp has waited for its rows.
     */
    private RecyclerView rows;

    @Before
    public void setUp() throws Exception {
        TestSupport.setUpHost();
        activity = TestSupport.<XMultiRadioMainActivity>launch().get();
        // Called only after launch, so the launch's own frames still run; after this, frames
        // advance only when a test idles or settles.
        TestSupport.pauseFrames();
        // At least 21 rows must be loaded before any test taps rows 1 and 2.
        rows = waitForRows(list(TestSupport.tab(activity, 0)), 21);
    }

    @After
    public void tearDown() {
        // Releases the PlayerManager singleton, which would otherwise carry the playing station
        // into the next test.
        TestSupport.reset();
    }

    /**
     * The mini player sheet inside the main content binding.
     */
    private ActivityMainBinding.PlayerSheet sheet() {
        return activity.binding.content.playerSheet;
    }

    /**
     * Looks up a view in the fragment held by fragment_drag_drop, which these tests use as the
     * full player; it fails with a NullPointerException if that fragment or its view is absent.
     */
    private View player(int id) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_drag_drop).getView().findViewById(id);
    }

    private String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /** Taps the row and waits until its station plays; returns the station's name. */
    private String play(int position) {
        // The row's first shown text is taken as the station name. The wait needs both playback
        // and a current radio with that name, so an earlier station that is still playing does not
        // satisfy it.
        String name = texts(clickRow(rows, position)).get(0);
        waitFor("playing " + name, () -> PlayerManager.getInstance().isPlaying()
                && name.equals(PlayerManager.getInstance().getCurrentRadio().getName()));
        return name;
    }

    /**
     * Steps the main looper one second at a time and hands queued start intents to the service
     * after each step, so timers firing within the span reach the service; idleFor(60) makes 60
     * such steps.
     */
    private void idleFor(int seconds) {
        for (int i = 0; i < seconds; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            TestSupport.runService();
        }
    }

    @Test
    public void aTappedStationPlaysAndEveryPlayerShowsTheStreamsSong() {
        String name = play(1);
        // The song title arrives after playback starts, so the test waits until metadata is set
        // and the sheet shows the radio's metadata text.
        waitFor("the stream's title", () -> PlayerManager.getInstance().getCurrentMetadata() != null
                && text(sheet().tvSmallInfo).equals(PlayerManager.getInstance().getCurrentRadio().getMetaData()));
        String title = text(sheet().tvSmallInfo);
        // Which of these three songs is current depends on timing, so any of them is accepted.
        assertTrue(title, Arrays.asList("Haddaway - What Is Love", "2 Unlimited - No Limit", "Culture Beat - Mr. Vain").contains(title));
        assertEquals(name, text(sheet().tvSmallTitle));
        assertEquals(name, text(player(R.id.tv_radio_name)));
        // The full player splits the same text at " - ": "Haddaway - What Is Love" gives
        // "Haddaway" as the subtitle and "What Is Love" as the title.
        assertEquals(title, text(player(R.id.tv_subtitle)) + " - " + text(player(R.id.tv_title)));

        Notification notification = shadowOf(TestSupport.service.get()).getLastForegroundNotification();
        // The notification's RemoteViews are inflated into a throwaway FrameLayout, so their texts
        // can be read like ordinary views.
        View shown = notification.contentView.apply(app(), new FrameLayout(app()));
        assertEquals(name, text(shown.findViewById(R.id.tv_radio_name)));
        assertEquals(title, text(shown.findViewById(R.id.tv_info)));
    }

    @Test
    public void nextAndPreviousMoveThroughTheList() {
        play(1);
        // Next must land on row 2's station, so the list order is the skip order.
        String second = texts(TestSupport.row(rows, 2)).get(0);
        sheet().btnSmallNext.performClick();
        waitFor("the next station", () -> second.equals(text(sheet().tvSmallTitle)) && PlayerManager.getInstance().isPlaying());
        // Previous from row 2 must come back to row 1.
        String first = texts(TestSupport.row(rows, 1)).get(0);
        sheet().btnSmallPrev.performClick();
        waitFor("the previous station", () -> first.equals(text(sheet().tvSmallTitle)) && PlayerManager.getInstance().isPlaying());
    }

    @Test
    public void pauseAndResumeFromTheScreenAndTheNotification() {
        play(1);
        EqualizerView equalizer = (EqualizerView) player(R.id.equalizer);
        // The equalizer animates only while a station plays, so its state is checked together with
        // isPlaying at each pause and resume.
        waitFor("the equalizer", equalizer::isAnimating);
        sheet().btnSmallPlay.performClick();
        waitFor("pause", () -> !PlayerManager.getInstance().isPlaying() && !equalizer.isAnimating());

        Notification notification = shadowOf(TestSupport.service.get()).getLastForegroundNotification();
        // The click on the inflated notification button sends the app's intent, and the runService
        // calls inside waitFor deliver it to the service.
        notification.contentView.apply(app(), new FrameLayout(app())).findViewById(R.id.btn_play).performClick();
        waitFor("resume", () -> PlayerManager.getInstance().isPlaying() && equalizer.isAnimating());

        // A call takes the audio focus and gives it back; the user's next tap pauses.
        AudioManager.OnAudioFocusChangeListener focus = shadowOf((AudioManager) app().getSystemService(Context.AUDIO_SERVICE)).getLastAudioFocusRequest().listener;
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        waitFor("the call's pause", () -> !PlayerManager.getInstance().isPlaying());
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        waitFor("playing after the call", PlayerManager.getInstance()::isPlaying);
        // After focus comes back, the play button must act on the resumed state and pause.
        sheet().btnSmallPlay.performClick();
        waitFor("pause after the call", () -> !PlayerManager.getInstance().isPlaying());
    }

    @Test
    public void aOneMinuteSleepTimerStopsPlayback() {
        play(1);
        activity.onOptionsItemSelected(TestSupport.menuItem(R.id.action_sleep_mode));
        TestSupport.chooseInLatestDialog("1 min");
        // The countdown shows in the full player's elapsed-time field; "00:59" means the first
        // second of the minute has already ticked.
        waitFor("the countdown", () -> "00:59".equals(text(player(R.id.tv_elapsed_time))));
        // Sixty one-second steps take the timer past zero.
        idleFor(60);
        assertFalse(PlayerManager.getInstance().isPlaying());
        // Once the timer stops playback, the whole sheet is hidden.
        assertEquals(View.GONE, sheet().getRoot().getVisibility());
    }

    @Test
    public void aListenOfThirtySecondsCountsUpAndAShorterOneDown() {
        play(1);
        long first = PlayerManager.getInstance().getCurrentRadio().getId();
        // View counts are read over HTTP from the backend's api/radios endpoint.
        int views = TestSupport.viewCount(first);
        // 31 seconds is past the 30-second mark, so this listen must add one.
        idleFor(31);
        waitFor("+1 on the backend", () -> TestSupport.viewCount(first) == views + 1);

        sheet().btnSmallNext.performClick();
        waitFor("the next station", () -> PlayerManager.getInstance().isPlaying() && PlayerManager.getInstance().getCurrentRadio().getId() != first);
        long second = PlayerManager.getInstance().getCurrentRadio().getId();
        int secondViews = TestSupport.viewCount(second);
        // Five seconds is under 30, so leaving with Next must take one off the second station's
        // count.
        idleFor(5);
        sheet().btnSmallNext.performClick();
        waitFor("-1 on the backend", () -> TestSupport.viewCount(second) == secondViews - 1);

        // A tapped station ends a short listen too; the screen makes it current first.
        waitFor("the third station", () -> PlayerManager.getInstance().isPlaying() && PlayerManager.getInstance().getCurrentRadio().getId() != second);
        long third = PlayerManager.getInstance().getCurrentRadio().getId();
        int thirdViews = TestSupport.viewCount(third);
        idleFor(5);
        // Tapping row 1 ends the third station's 5-second listen, and its decrement must reach the
        // backend as well.
        play(1);
        waitFor("-1 for the tapped-away station", () -> TestSupport.viewCount(third) == thirdViews - 1);
    }

    @Test
    public void aStopFromTheNotificationHidesTheOpenPlayerAndTheStationPlaysAgain() throws InterruptedException {
        String name = play(1);
        // Opens the full player; settle draws frames so that its expand animation finishes before
        // the stop.
        sheet().miniPlayerLayout.performClick();
        TestSupport.settle(activity);
        Notification notification = shadowOf(TestSupport.service.get()).getLastForegroundNotification();
        notification.contentView.apply(app(), new FrameLayout(app())).findViewById(R.id.btn_stop).performClick();
        waitFor("the stop", () -> !PlayerManager.getInstance().isPlaying());
        TestSupport.settle(activity);
        // The stop hides the sheet even while the full player is open.
        assertEquals(View.GONE, sheet().getRoot().getVisibility());

        activity.onOptionsItemSelected(TestSupport.menuItem(R.id.action_sleep_mode));
        TestSupport.chooseInLatestDialog("1 min");
        // Choosing a sleep timer while stopped must not send any start intent to the service.
        assertNull(shadowOf(app()).getNextStartedService());
        // A tap on the stopped station plays it again and shows the sheet again.
        assertEquals(name, play(1));
        assertEquals(View.VISIBLE, sheet().getRoot().getVisibility());

        // A stop while the next station still loads: nothing starts playing afterwards.
        CountDownLatch loading = new CountDownLatch(1);
        // Occupies a playback executor task until the latch opens, holding back the load that the
        // row 2 tap starts while the stop arrives.
        ThreadPools.instance().playbackExecutor().execute(() -> {
            try {
                loading.await();
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        });
        clickRow(rows, 2);
        // Delivers the tap's start intent, so the service is still loading row 2 when the
        // notification's stop is pressed.
        TestSupport.runService();
        notification = shadowOf(TestSupport.service.get()).getLastForegroundNotification();
        notification.contentView.apply(app(), new FrameLayout(app())).findViewById(R.id.btn_stop).performClick();
        TestSupport.idle();
        TestSupport.runService();
        // Releases the blocked task, then watches about two seconds of real time (20 × 100 ms) so
        // that a late load would have the chance to start playback.
        loading.countDown();
        for (int i = 0; i < 20; i++) {
            Thread.sleep(100);
            TestSupport.idle();
            assertFalse(PlayerManager.getInstance().isPlaying());
        }
    }

    @Test
    public void aLostConnectionShowsOnThePlayerAndItsReturnPlaysAgain() {
        String name = play(1);
        ConnectivityManager connectivity = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The original network info is kept for the restore below.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // A null active network plus a CONNECTIVITY_ACTION broadcast is how the drop reaches the
        // app.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitFor("the lost connection", () -> "Connection lost".equals(text(sheet().tvSmallInfo)));
        assertFalse(PlayerManager.getInstance().isPlaying());
        // With no network, the play button only shows a toast and sends no start intent.
        sheet().btnSmallPlay.performClick();
        assertEquals("Connect to the internet to play the radio", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app()).getNextStartedService());

        // Restoring the network must resume the same station without a tap.
        shadowOf(connectivity).setActiveNetworkInfo(network);
        app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitFor("the station again", () -> PlayerManager.getInstance().isPlaying() && name.equals(text(sheet().tvSmallTitle)));
    }

    @Test
    public void anUnreachableStreamGivesTheErrorToast() {
        clickRow(rows, 1);
        String link = PlayerManager.getInstance().getCurrentRadio().getLinkRadio(app());
        // The exception is registered after the tap but before waitFor runs the service, so
        // preparing this link fails with an IOException.
        ShadowMediaPlayer.addException(DataSource.toDataSource(link), new IOException("unreachable"));
        waitFor("the error toast", () -> "This station can't be played right now".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(PlayerManager.getInstance().isPlaying());
    }

    @Test
    public void theFullPlayersVolumeBarAndKeysSetTheStreamVolume() {
        play(1);
        sheet().miniPlayerLayout.performClick();
        TestSupport.settle(activity);
        AudioManager audio = (AudioManager) app().getSystemService(Context.AUDIO_SERVICE);
        // Starts from 5 so that one volume-up key gives a checkable 6.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        assertEquals(6, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        SeekBar bar = (SeekBar) player(R.id.seek_bar_volume);
        // The volume bar follows the change made by the key.
        assertEquals(6, bar.getProgress());

        // A drag to the bar's left end.
        long now = SystemClock.uptimeMillis();
        // Down at the bar's centre, a move to x 0, then up at x 0: the left edge gives progress 0,
        // and the stream volume must follow it to 0.
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, bar.getWidth() / 2f, bar.getHeight() / 2f, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_MOVE, 0, bar.getHeight() / 2f, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_UP, 0, bar.getHeight() / 2f, 0));
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void theLikeButtonStarsAndUnstarsThePlayingStation() {
        play(1);
        long id = PlayerManager.getInstance().getCurrentRadio().getId();
        player(R.id.btn_favorite).performClick();
        // The list that dataManager returns for 5 must contain the station after one click and no
        // longer contain it after a second click.
        assertTrue(activity.dataManager.getListRadios(5).stream().anyMatch(radio -> radio.getId() == id));
        player(R.id.btn_favorite).performClick();
        assertFalse(activity.dataManager.getListRadios(5).stream().anyMatch(radio -> radio.getId() == id));
    }
}
