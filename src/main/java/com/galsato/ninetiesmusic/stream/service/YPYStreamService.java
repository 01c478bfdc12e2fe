/*
 * Plays a radio stream as a started foreground service: onStartCommand maps intents to actions on
 * a StreamPlayer, tracks an integer state, and keeps a notification whose buttons broadcast to
 * YPYIntentReceiver, which starts this service again. Starting a station runs playCurrentRadio,
 * then startLoadingStream, then startStreamMusic on the background executor, then
 * startPlayerWithUrl on the playback executor, with the volatile starting flag checked at each
 * step so a stop cancels a queued start. The player's callbacks move the state and tell the
 * screens through broadcasts with the package's ACTION_BROADCAST_PLAYER action. Audio focus
 * callbacks pause, duck or resume the stream, a Handler sleep timer stops playback when it runs
 * out, and a 30 s window decides whether a listen is sent to the server as a view (+1) or a skip
 * (-1).
 */
package com.galsato.ninetiesmusic.stream.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.galsato.ninetiesmusic.R;
import com.galsato.ninetiesmusic.XMultiRadioMainActivity;
import com.galsato.ninetiesmusic.XSingleRadioMainActivity;
import com.galsato.ninetiesmusic.model.ConfigureModel;
import com.galsato.ninetiesmusic.model.RadioModel;
import com.galsato.ninetiesmusic.ypylibs.model.AbstractModel;
import com.galsato.ninetiesmusic.ypylibs.model.ResultModel;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

import unnamed.ApiClient;
import unnamed.AppConfig;
import unnamed.AppLogger;
import unnamed.AudioFocusHelper;
import unnamed.AudioFocusListener;
import unnamed.ApplicationUtils;
import unnamed.PlayerManager;
import unnamed.SettingManager;
import unnamed.StreamPlayer;
import unnamed.ThreadPools;
import unnamed.VersionUtils;

public class YPYStreamService extends Service implements AudioFocusListener {
    /**
     * resumePlayer reads these values: FOCUSED plays at volume 1.0, NO_FOCUS_CAN_DUCK plays at
     * 0.1, and NO_FOCUS_NO_DUCK pauses. The field starts at NO_FOCUS_NO_DUCK, so the first
     * requestAudioFocus actually asks for focus.
     */
    private enum AudioFocus {
        NO_FOCUS_NO_DUCK,
        NO_FOCUS_CAN_DUCK,
        FOCUSED
    }

    /**
     * Counts milliseconds and drops by 1000 on each tick, so 15 minutes is 900000 ms and takes 900
     * ticks.
     */
    private int sleepTimeRemaining;
    private StreamPlayer player;
    private AudioFocusHelper audioFocusHelper;
    /**
     * Set to true only when a toggle pauses a playing stream. It keeps onFocusGained from
     * restarting a stream the user paused. Next, previous, play-from-start and stop clear it.
     */
    private boolean wasPaused;
    private AudioFocus audioFocus = AudioFocus.NO_FOCUS_NO_DUCK;
    /**
     * Together with pivotRadioId this marks the open counting window. A value of zero means no
     * window is open, and commitPendingCount tests both fields for > 0.
     */
    private long playStartTime;
    private RadioModel radio;
    private long pivotRadioId;
    // 1 preparing, 2 playing, 3 paused, 4 stopped, 5 error, 6 completed, 7 connection lost
    private int state = 4;
    private NotificationManager notificationManager;
    /**
     * Registered for the noisy-audio broadcast while the service runs. Its own subclass, so that
     * the notification's intents, which name YPYIntentReceiver, reach only the manifest's receiver.
     */
    private final YPYIntentReceiver noisyReceiver = new YPYIntentReceiver() {
    };
    /**
     * Stops playCurrentRadio from starting again until startPlayerWithUrl has issued the play
     * call. Stop and cleanup also clear it, which cancels a start still queued on the executors.
     */
    private volatile boolean starting;

    /**
     * Both Handlers bind to the thread that creates the service, which is the main thread, so
     * sleep ticks and count commits run there. Keeping them separate lets
     * removeCallbacksAndMessages(null) on one leave the other's pending work in place.
     */
    private final Handler sleepHandler = new Handler();
    private final Handler countHandler = new Handler();

    /**
     * Only one tick is pending at a time: each tick schedules the next one, and updateSleepTimer
     * clears the pending tick before it starts a new countdown.
     */
    private void scheduleSleepTick() {
        try {
            if (sleepTimeRemaining > 0) {
                sleepHandler.postDelayed(this::tickSleepTimer, 1000);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void tickSleepTimer() {
        sleepTimeRemaining -= 1000;
        // The screens get the remaining milliseconds, widened to long, as the value extra.
        sendPlayerBroadcast(".action.ACTION_UPDATE_SLEEP_MODE", sleepTimeRemaining);
        if (sleepTimeRemaining <= 0) {
            stopAndNotify();
        } else {
            scheduleSleepTick();
        }
    }

    /**
     * Cancels a pending 30 s commit and clears the played radio's counting flag, so
     * checkAndCountView may start a new window.
     */
    private void resetCounting() {
        // Removing the callbacks cancels a queued commitPivotCount. Zeroing both fields makes
        // commitPendingCount's guards fail until startCounting runs again.
        countHandler.removeCallbacksAndMessages(null);
        playStartTime = 0;
        pivotRadioId = 0;
        RadioModel currentRadio = radio;
        if (currentRadio != null) {
            currentRadio.setCalculateCount(false);
        }
    }

    private void startCounting(long radioId) {
        try {
            RadioModel currentRadio = radio;
            if (currentRadio != null) {
                // The flag is set on the RadioModel itself, so checkAndCountView will not reopen a
                // window for this radio while this one is open.
                currentRadio.setCalculateCount(true);
            }
            playStartTime = System.currentTimeMillis();
            pivotRadioId = radioId;
            countHandler.removeCallbacksAndMessages(null);
            // When this fires, at least 30000 ms have passed since playStartTime, so
            // commitSkipCount sends step +1 as a counted view.
            countHandler.postDelayed(this::commitPivotCount, TimeUnit.SECONDS.toMillis(30));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Acts only when playing (2) or paused (3). Without focus it pauses rather than resumes. A
     * ducked stream plays at volume 0.1. A resumed stream is in state 2, so a toggle pauses it.
     */
    private void resumePlayer() {
        try {
            if (player == null) {
                return;
            }
            if (state != 2 && state != 3) {
                return;
            }
            if (audioFocus == AudioFocus.NO_FOCUS_NO_DUCK) {
                if (player.isPlaying()) {
                    toggleStream();
                }
                return;
            }
            if (audioFocus == AudioFocus.NO_FOCUS_CAN_DUCK) {
                player.setVolume(0.1f);
            } else {
                player.setVolume(1.0f);
            }
            // The player starts only when it is not already running, so repeated focus or duck
            // calls just change the volume.
            if (!player.isPlaying()) {
                player.start();
            }
            // State is set to 2 even when the player was already running, and ACTION_PLAY tells
            // the screens to show the playing state.
            state = 2;
            sendPlayerBroadcast(".action.ACTION_PLAY", -1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void pausePlayer() {
        // A missing radio or player counts as an error: state 5 makes stopAndNotify broadcast
        // ACTION_ERROR rather than ACTION_STOP.
        if (radio == null || player == null) {
            state = 5;
            stopAndNotify();
            return;
        }
        try {
            // Only a playing stream is paused; in every other state this does nothing. If pause
            // throws, the service moves on to the next radio.
            if (state == 2) {
                state = 3;
                player.pause();
                updateNotification();
                sendPlayerBroadcast(".action.ACTION_PAUSE", -1);
            }
        } catch (Exception e) {
            e.printStackTrace();
            playNextRadio();
        }
    }

    /**
     * Releases the player without resetting state, so the 6 (completed) or 7 (connection lost) set
     * by the caller survives. A later toggle relies on that to restart from the beginning.
     * Clearing starting also cancels a start that is still queued.
     */
    private void cleanUpPlayer() {
        starting = false;
        try {
            if (player != null) {
                releasePlayer(false);
            }
            updateNotification();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void playNextRadio() {
        try {
            wasPaused = false;
            // Whatever PlayerManager returns becomes the service's radio. A null result ends
            // playback as an error.
            radio = PlayerManager.getInstance().getNextRadio();
            if (radio == null) {
                state = 5;
                stopAndNotify();
                return;
            }
            playCurrentRadio();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void stopAndNotify() {
        // The error flag must be read before stopService, because releasePlayer(true) resets state
        // to 4 and would otherwise turn every error into a plain stop.
        boolean error = state == 5;
        starting = false;
        wasPaused = false;
        try {
            stopService();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (error) {
            sendPlayerBroadcast(".action.ACTION_ERROR", -1);
        } else {
            sendPlayerBroadcast(".action.ACTION_STOP", -1);
        }
    }

    private void toggleStream() {
        try {
            // From paused or stopped, togglePlayback(false) resumes or reloads the current radio.
            // Any other state goes to pausePlayer, which acts only when playing, so a toggle while
            // preparing does nothing.
            if (state == 3 || state == 4) {
                togglePlayback(false);
            } else {
                pausePlayer();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void stopService() {
        // Cancels both timers before releasing, so no sleep tick or 30 s commit fires after the
        // service has stopped.
        countHandler.removeCallbacksAndMessages(null);
        sleepHandler.removeCallbacksAndMessages(null);
        releasePlayer(true);
        try {
            // Removes the foreground notification and stops this started service, then lets
            // PlayerManager drop its session.
            stopForeground(true);
            stopSelf();
            PlayerManager.getInstance().clearSession();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void releasePlayer(boolean resetState) {
        try {
            // resetCounting runs even when there is no player, so a released stream is never
            // committed as a +1 view by a late timer. Passing resetState false leaves state as the
            // caller set it.
            resetCounting();
            if (player != null) {
                player.release();
                PlayerManager.getInstance().clearPlayerRef();
                player = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (resetState) {
            state = 4;
        }
    }

    private void sendPlayerBroadcast(String type, long payload) {
        try {
            Intent intent = new Intent(getPackageName() + ".action.ACTION_BROADCAST_PLAYER");
            intent.putExtra("KEY_ACTION", type);
            // A payload of -1 means no value extra is added. The sleep broadcast passes 0 to
            // report that the timer is off.
            if (payload != -1) {
                intent.putExtra("value", payload);
            }
            sendBroadcast(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void sendCoverArtBroadcast(String type, String payload) {
        try {
            Intent intent = new Intent(getPackageName() + ".action.ACTION_BROADCAST_PLAYER");
            intent.putExtra("KEY_ACTION", type);
            // Uses the same broadcast action as sendPlayerBroadcast but carries a String value;
            // here that value is the cover art URL.
            intent.putExtra("value", payload);
            sendBroadcast(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void playUrl(String url) {
        // If createPlayer could not build a player, nothing is played here. State 1 is set before
        // play, so the player's callbacks move on from preparing.
        createPlayer();
        try {
            if (player != null) {
                state = 1;
                player.play(url);
            }
        } catch (Exception e) {
            e.printStackTrace();
            stopAndNotify();
        }
    }

    /**
     * Builds the custom notification from the current radio and mode, and posts it through
     * startForeground with id 1000. Each call replaces the previous notification and keeps the
     * service in the foreground.
     */
    private void updateNotification() {
        try {
            boolean singleMode = AppConfig.getInstance(getApplicationContext()).isSingleMode();
            String packageName = getPackageName();
            Intent targetIntent = new Intent(getApplicationContext(),
                    singleMode ? XSingleRadioMainActivity.class : XMultiRadioMainActivity.class);
            targetIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);

            // On Android 12 and later a PendingIntent must declare whether it is mutable; these
            // intents are never filled in later, so they are made immutable.
            int currentFlags = VersionUtils.isSOrLater()
                    ? PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT
                    : PendingIntent.FLAG_UPDATE_CURRENT;
            PendingIntent contentIntent = PendingIntent.getActivity(getApplicationContext(), 1000,
                    targetIntent, currentFlags);

            String channelId = getPackageName() + ".N2";
            String channelName = getPackageName() + "XRadioChannel";

            // Creating a channel with an id that already exists is allowed, so this runs on every
            // update without error.
            if (VersionUtils.isOreoOrLater()) {
                try {
                    int importance = NotificationManager.IMPORTANCE_LOW;
                    NotificationChannel notificationChannel = new NotificationChannel
                            (channelId, channelName, importance);
                    notificationChannel.enableLights(true);
                    notificationChannel.setLightColor(Color.RED);
                    notificationChannel.setShowBadge(true);
                    notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                    notificationManager.createNotificationChannel(notificationChannel);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            NotificationCompat.Builder builder =
                    new NotificationCompat.Builder(this, channelId);
            builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
            builder.setSmallIcon(R.drawable.ic_notification_24dp);
            builder.setColor(getResources().getColor(R.color.color_noti_background));
            builder.setShowWhen(false);

            int pendingFlag = 0;
            if (VersionUtils.isSOrLater()) {
                pendingFlag = PendingIntent.FLAG_IMMUTABLE;
            }
            // All three broadcasts use request code 100 but have different actions.
            // Intent.filterEquals therefore keeps them as separate PendingIntents, and one does
            // not replace another.
            Intent nextIntent = new Intent(this, YPYIntentReceiver.class);
            nextIntent.setAction(packageName + ".action.ACTION_NEXT");
            PendingIntent nextPendingIntent = PendingIntent.getBroadcast(this, 100, nextIntent, pendingFlag);

            Intent stopIntent = new Intent(this, YPYIntentReceiver.class);
            stopIntent.setAction(packageName + ".action.ACTION_STOP");
            PendingIntent stopPendingIntent = PendingIntent.getBroadcast(this, 100, stopIntent, pendingFlag);

            Intent toggleIntent = new Intent(this, YPYIntentReceiver.class);
            toggleIntent.setAction(packageName + ".action.ACTION_TOGGLE_PLAYBACK");
            PendingIntent toggleIntentPlay = PendingIntent.getBroadcast(this, 100, toggleIntent,
                    pendingFlag);

            int layout = singleMode ? R.layout.item_single_notification_music :
                    R.layout.item_multi_notification_music;
            RemoteViews mRemoteView = new RemoteViews(getPackageName(), layout);
            mRemoteView.setOnClickPendingIntent(R.id.btn_stop, stopPendingIntent);
            // The single-mode layout has no next button, so no click is set for it.
            if (!singleMode) {
                mRemoteView.setOnClickPendingIntent(R.id.btn_next, nextPendingIntent);
            }
            mRemoteView.setOnClickPendingIntent(R.id.btn_play, toggleIntentPlay);

            mRemoteView.setTextViewText(R.id.tv_radio_name, radio != null ? radio.getName() : getString(R.string.app_name));

            if (!singleMode) {
                // In a right-to-left locale only the drawable on the next button changes; it still
                // sends ACTION_NEXT.
                if (isRtlLayout()) {
                    mRemoteView.setImageViewResource(R.id.btn_next, R.drawable.ic_skip_previous_white_36dp);
                }
            }

            // Falls back in this order: the radio's tags, then the metadata text once a song is
            // known, then the unknown title if the result is empty. For example, tags "Rock" with
            // no song shows "Rock"; after a song arrives, getMetaData() is shown.
            String des = radio != null ? radio.getTags() : getString(R.string.title_unknown);
            if (radio != null && !TextUtils.isEmpty(radio.getSong())) {
                des = radio.getMetaData();
            }
            if (TextUtils.isEmpty(des)) {
                des = getString(R.string.title_unknown);
            }
            mRemoteView.setTextViewText(R.id.tv_info, des);

            // The play or pause icon follows PlayerManager's isPlaying, not the state field.
            boolean isPlaying = PlayerManager.getInstance().isPlaying();
            if (isPlaying) {
                mRemoteView.setImageViewResource(R.id.btn_play, R.drawable.ic_pause_white_36dp);
            } else {
                mRemoteView.setImageViewResource(R.id.btn_play, R.drawable.ic_play_arrow_white_36dp);
            }
            builder.setCustomContentView(mRemoteView);

            builder.setPriority(NotificationCompat.PRIORITY_DEFAULT);
            Notification n = builder.build();
            n.contentIntent = contentIntent;
            // FLAG_NO_CLEAR stops the user from clearing the notification with clear-all while it
            // runs.
            n.flags |= Notification.FLAG_NO_CLEAR;
            startForeground(1000, n);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void fetchCoverArt(final String song, final String artist, final StreamPlayer.Metadata metadata) {
        // Returns without work when offline, when there is no metadata, or when both song and
        // artist are empty. The lookup runs on the background executor, off the calling thread.
        if (!ApplicationUtils.isNetworkAvailable(this) || metadata == null) {
            return;
        }
        if (TextUtils.isEmpty(song) && TextUtils.isEmpty(artist)) {
            return;
        }
        ThreadPools.instance().backgroundExecutor().execute(() -> loadCoverArt(song, artist, metadata));
    }

    /**
     * Synchronized together with startLoadingStream. Focus is requested before the starting check,
     * so a call that is rejected still asks for focus. When the radio is null, stopAndNotify
     * clears starting again.
     */
    private synchronized void playCurrentRadio() {
        requestAudioFocus();
        if (starting) {
            return;
        }
        state = 4;
        starting = true;
        if (radio == null) {
            state = 5;
            stopAndNotify();
            return;
        }
        if (player != null) {
            releasePlayer(true);
        }
        startLoadingStream();
    }

    private void updateSleepTimer() {
        try {
            // Each call restarts the countdown from the full setting. For example, 30 minutes
            // becomes 1800000 ms. A value of 0 or less cancels the timer and reports 0 to the
            // screens.
            int minutes = SettingManager.getSleepMinutes(this);
            sleepHandler.removeCallbacksAndMessages(null);
            if (minutes > 0) {
                sleepTimeRemaining = minutes * 60 * 1000;
                scheduleSleepTick();
            } else {
                sendPlayerBroadcast(".action.ACTION_UPDATE_SLEEP_MODE", 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private synchronized void startLoadingStream() {
        if (radio == null) {
            return;
        }
        // Releases any old player first. The loading flag set on PlayerManager makes
        // YPYIntentReceiver ignore next taps until the stream is prepared or fails. The stream
        // link is then resolved on the background executor.
        releasePlayer(true);
        sendPlayerBroadcast(".action.ACTION_LOADING", -1);
        updateNotification();
        PlayerManager.getInstance().setLoading(true);
        ThreadPools.instance().backgroundExecutor().execute(this::startStreamMusic);
    }

    /**
     * Called on every onStreamPrepared. A window opens only when the radio's flag is clear, so a
     * second prepare during an open window does not restart the 30 s.
     */
    private void checkAndCountView() {
        RadioModel currentRadio = radio;
        if (currentRadio != null) {
            boolean isAllowCount = !currentRadio.isCalculateCount();
            AppLogger.debug("DCM","======>isAllowCount=" + isAllowCount);
            if (isAllowCount) {
                startCounting(currentRadio.getId());
            }
        }
    }

    private void startPlayerWithUrl(String url) {
        // Runs on the playback executor. If a stop cleared starting after the task was queued,
        // this returns without playing. Clearing starting after playUrl lets playCurrentRadio
        // start a new stream.
        if (!starting) {
            return;
        }
        playUrl(url);
        starting = false;
    }

    private void startStreamMusic() {
        // Reads the radio field when this task runs, not when it was scheduled. A stop since then
        // has cleared starting, and may have cleared the radio.
        RadioModel currentRadio = radio;
        if (currentRadio == null || !starting) {
            return;
        }
        String url = currentRadio.getLinkRadio(this);
        AppLogger.debug("DCM", "=====>startStreamMusic=" + url);
        ThreadPools.instance().playbackExecutor().execute(() -> startPlayerWithUrl(url));
    }

    // Make sure we have audio focus.
    private void requestAudioFocus() {
        try {
            // Does nothing when focus is already held. If the request fails, audioFocus keeps its
            // old value, and resumePlayer acts on that value.
            if (audioFocus == null || audioFocus == AudioFocus.FOCUSED) {
                return;
            }
            if (audioFocusHelper != null && audioFocusHelper.requestFocus()) {
                audioFocus = AudioFocus.FOCUSED;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void updateViewCountAsync(final long radioId, final int step) {
        try {
            // When offline the count is dropped, not retried. The server call runs on the stats
            // executor.
            if (!ApplicationUtils.isNetworkAvailable(this)) {
                return;
            }
            ThreadPools.instance().statsExecutor().execute(() -> updateViewCount(radioId, step));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void commitSkipCount(long radioId) {
        try {
            countHandler.removeCallbacksAndMessages(null);
            long now = System.currentTimeMillis();
            // The step comes from the time since the window opened: a commit at 12 s gives 12000 <
            // 30000, so -1 (a skip); the 30 s timer gives +1. resetCounting then closes the
            // window.
            long delta = now - playStartTime;
            int step = delta >= TimeUnit.SECONDS.toMillis(30) ? 1 : -1;
            updateViewCountAsync(radioId, step);
            resetCounting();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void updateViewCount(long radioId, int step) {
        try {
            ConfigureModel configureModel = AppConfig.getInstance(this).getConfigureModel();
            // With no configuration, null endpoint and key are passed on. The result is only
            // logged.
            ResultModel<AbstractModel> result = ApiClient.updateViewCount(
                    configureModel != null ? configureModel.getUrlEndPoint() : null,
                    configureModel != null ? configureModel.getApiKey() : null,
                    radioId,
                    "view",
                    step);
            AppLogger.debug("DCM","========>updateViewCount result=" + (result != null ? result.getMsg() : null));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFocusLost() {
        try {
            // Gives up the focus request and marks the service as having no focus. A playing
            // stream is paused through toggleStream. wasPaused stays as it was, so onFocusGained
            // can resume it. From onDestroy the player is already released, so only the abandon
            // step does anything.
            if (audioFocusHelper != null) {
                audioFocusHelper.abandon();
            }
            audioFocus = AudioFocus.NO_FOCUS_NO_DUCK;
            if (player != null && player.isPlaying()) {
                toggleStream();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFocusGained() {
        try {
            requestAudioFocus();
            // A ducked stream plays on (state 2) and gets its volume back; a stream paused by the
            // focus loss resumes.
            if (state == 2 || state == 3 && !wasPaused) {
                // The test reads as state 2, or state 3 with wasPaused clear, because && binds
                // tighter than ||.
                resumePlayer();
                updateNotification();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDuckChanged(boolean permitted) {
        try {
            // With ducking allowed, resumePlayer lowers a playing stream to 0.1; with ducking not
            // allowed, resumePlayer pauses it.
            audioFocus = permitted ? AudioFocus.NO_FOCUS_CAN_DUCK : AudioFocus.NO_FOCUS_NO_DUCK;
            if (player != null && player.isPlaying()) {
                resumePlayer();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Only started through intents; binding returns no interface.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Must be set before any updateNotification, which uses it on Android 8 and later to
        // create the channel.
        notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        audioFocusHelper = new AudioFocusHelper(getApplicationContext(), this);
        // Registered here, as implicit broadcasts no longer reach manifest receivers from Android 8 on.
        registerReceiver(noisyReceiver, new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(noisyReceiver);
        // Releases the player and timers first. onFocusLost then only abandons focus, because no
        // player is left to pause.
        stopService();
        onFocusLost();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Always returns START_NOT_STICKY, so the system does not restart the service with a null
        // intent after killing it. Toggle, play, next, previous and stop compare the action
        // ignoring case; sleep mode and connection lost compare it exactly.
        if (intent == null) {
            return START_NOT_STICKY;
        }
        String action = intent.getAction();
        if (TextUtils.isEmpty(action)) {
            return START_NOT_STICKY;
        }
        String packageName = getPackageName();
        if (action.equalsIgnoreCase(packageName + ".action.ACTION_TOGGLE_PLAYBACK")) {
            // Toggle playback
            if (state == 6 || state == 7) {
                // A completed stream or a lost connection restarts the current radio from the
                // start and resets the sleep timer.
                updateSleepTimer();
                togglePlaybackFromStart();
            } else {
                // wasPaused becomes true only when this toggle pauses a playing stream; a toggle
                // from any other state clears it.
                wasPaused = state == 2;
                toggleStream();
            }
        } else if (action.equalsIgnoreCase(packageName + ".action.ACTION_PLAY")) {
            // Commits the outgoing radio's short listen before switching. The notification is
            // posted before the new radio loads.
            commitPendingCount();
            updateNotification();
            updateSleepTimer();
            togglePlaybackFromStart();
        } else if (action.equalsIgnoreCase(packageName + ".action.ACTION_NEXT")) {
            commitPendingCount();
            updateNotification();
            playNextRadio();
        } else if (action.equalsIgnoreCase(packageName + ".action.ACTION_PREVIOUS")) {
            commitPendingCount();
            updateNotification();
            playPreviousRadio();
        } else if (action.equalsIgnoreCase(packageName + ".action.ACTION_STOP")) {
            updateNotification();
            stopAndNotify();
        } else if (action.equals(packageName + ".action.ACTION_UPDATE_SLEEP_MODE")) {
            updateSleepTimer();
        } else if (action.equals(packageName + ".action.ACTION_CONNECTION_LOST")) {
            // State 7 is set before cleanUpPlayer, which keeps it, so the next toggle restarts the
            // radio rather than resuming it.
            state = 7;
            cleanUpPlayer();
            sendPlayerBroadcast(".action.ACTION_CONNECTION_LOST", -1);
        }
        return START_NOT_STICKY;
    }

    /**
     * Sends only while a window runs and under 30 s have passed; a longer listen was already
     * committed by the timer. It counts the radio still being played: the screens make the next
     * one current before they send ACTION_PLAY.
     */
    public void commitPendingCount() {
        try {
            RadioModel currentRadio = radio;
            if (currentRadio != null && currentRadio.isCalculateCount() && pivotRadioId > 0 && playStartTime > 0) {
                long deltaView = System.currentTimeMillis() - playStartTime;
                AppLogger.debug("DCM","======>update skip count pivotRadioId=" + pivotRadioId + "=>deltaView" + "=" + deltaView);
                // Example: a switch after 12 s gives 12000 < 30000, so a -1 skip is sent.
                if (deltaView < TimeUnit.SECONDS.toMillis(30)) {
                    commitSkipCount(pivotRadioId);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void commitPivotCount() {
        // The 30 s timer callback: by now the elapsed time has reached 30000 ms, so
        // commitSkipCount sends +1.
        commitSkipCount(pivotRadioId);
    }

    private void playPreviousRadio() {
        try {
            wasPaused = false;
            // Works like playNextRadio, but asks PlayerManager for the previous radio; a null
            // result ends playback as an error.
            radio = PlayerManager.getInstance().getPreviousRadio();
            if (radio == null) {
                state = 5;
                stopAndNotify();
                return;
            }
            playCurrentRadio();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void togglePlaybackFromStart() {
        wasPaused = false;
        // Clears wasPaused and forces a reload even when the stream is paused.
        togglePlayback(true);
    }

    private void togglePlayback(boolean start) {
        // Re-reads the current radio from PlayerManager each time, so a radio picked on a screen
        // is used.
        radio = PlayerManager.getInstance().getCurrentRadio();
        if (radio == null) {
            state = 5;
            stopAndNotify();
            return;
        }
        // With start set, or from stopped or playing, the radio reloads and the screens get
        // ACTION_NEXT. From paused it resumes in place. With start false, states 1, 5, 6 and 7 do
        // nothing.
        if (state == 4 || state == 2 || start) {
            playCurrentRadio();
            sendPlayerBroadcast(".action.ACTION_NEXT", -1);
        } else if (state == 3) {
            state = 2;
            requestAudioFocus();
            resumePlayer();
            updateNotification();
        }
    }

    // Creates the stream player and wires its callbacks to the service.
    private void createPlayer() {
        try {
            // The radio's user agent is passed to the player. The player is handed to
            // PlayerManager at the end, and releasePlayer clears it there again.
            String userAgent = radio != null ? radio.getUserAgentRadio() : null;
            player = new StreamPlayer(this, userAgent);
            player.setListener(new StreamPlayer.Listener() {
                @Override
                public void onPlaybackComplete() {
                    // State 6 is set before cleanUpPlayer, which keeps it, so a later toggle
                    // restarts the stream from the start.
                    state = 6;
                    cleanUpPlayer();
                    sendPlayerBroadcast(".action.ACTION_COMPLETE", -1);
                }

                @Override
                public void onPlaybackError() {
                    try {
                        // Clears the loading flag first, so YPYIntentReceiver accepts next taps
                        // again, then stops playback with an error.
                        PlayerManager.getInstance().setLoading(false);
                        sendPlayerBroadcast(".action.ACTION_DIMINISH_LOADING", -1);
                        state = 5;
                        stopAndNotify();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onMetadataChanged(StreamPlayer.Metadata metadata) {
                    // The metadata object is stored in PlayerManager first; loadCoverArt compares
                    // against it later. A null metadata clears song and artist and resets the info
                    // shown on the screens.
                    PlayerManager.getInstance().setMetadata(metadata);
                    if (metadata != null) {
                        String song = metadata.song;
                        String artist = metadata.artist;
                        if (radio != null) {
                            radio.setSong(song);
                            radio.setArtist(artist);
                        }
                        sendPlayerBroadcast(".action.ACTION_UPDATE_INFO", -1);
                        updateNotification();
                        fetchCoverArt(song, artist, metadata);
                    } else {
                        if (radio != null) {
                            radio.setSong(null);
                            radio.setArtist(null);
                        }
                        updateNotification();
                        sendPlayerBroadcast(".action.ACTION_RESET_INFO", -1);
                    }
                }

                @Override
                public void onStreamPrepared() {
                    sendPlayerBroadcast(".action.ACTION_DIMINISH_LOADING", -1);
                    // State 2 comes before resumePlayer, which only acts in 2 or 3. Without focus,
                    // resumePlayer pauses the stream right away. The view count window opens after
                    // the notification is updated.
                    state = 2;
                    PlayerManager.getInstance().setLoading(false);
                    resumePlayer();
                    updateNotification();
                    checkAndCountView();
                }
            });
            PlayerManager.getInstance().setPlayer(player);
        } catch (Exception e) {
            e.printStackTrace();
            state = 5;
            stopAndNotify();
        }
    }

    private boolean isRtlLayout() {
        try {
            // Reports false if the layout direction cannot be read.
            return TextUtils.getLayoutDirectionFromLocale(Locale.getDefault())
                    == View.LAYOUT_DIRECTION_RTL;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    private void loadCoverArt(String song, String artist, StreamPlayer.Metadata metadata) {
        // Runs on the background executor. Only a non-empty URL for the song still current is
        // stored in metadata and broadcast.
        String apiKey = AppConfig.getInstance(getApplicationContext()).getCoverApiKey();
        String coverUrl = ApiClient.fetchCoverUrl(song, artist, apiKey);
        // The metadata is compared by reference: a newer song replaces the object in
        // PlayerManager, so a cover URL that arrives late for an old song is dropped.
        if (!TextUtils.isEmpty(coverUrl) && metadata == PlayerManager.getInstance().getCurrentMetadata()) {
            metadata.coverUrl = coverUrl;
            sendCoverArtBroadcast(".action.ACTION_UPDATE_COVER_ART", coverUrl);
        }
    }
}
