/*
 * Drives the expanded player sheet. setUpUI wires the listeners, reads the player style from the
 * UI config and fills the views from the PlayerManager singleton's current radio and stream
 * metadata. After that the host activity pushes loading, playback, metadata, artwork and favorite
 * changes in through the public methods, and button clicks go back out as service actions, links
 * or favorite toggles on the activity. playerStyle decides whether the artwork is round or square
 * and whether it spins during playback. The volume bar mirrors the system STREAM_MUSIC level in
 * both directions.
 */
package com.galsato.ninetiesmusic.fragment;

import android.content.Context;
import android.media.AudioManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.animation.Transformation;

import com.like.LikeButton;
import com.like.OnLikeListener;
import com.galsato.ninetiesmusic.R;
import com.galsato.ninetiesmusic.XMultiRadioMainActivity;
import com.galsato.ninetiesmusic.model.RadioModel;
import com.galsato.ninetiesmusic.model.UIConfigModel;
import com.galsato.ninetiesmusic.ypylibs.fragment.YPYFragment;
import com.galsato.ninetiesmusic.ypylibs.imageloader.GlideImageLoader;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.warkiz.widget.IndicatorSeekBar;
import com.warkiz.widget.SeekParams;

import unnamed.ApplicationUtils;
import unnamed.FragmentDragDropBinding;
import unnamed.IPlayerFragment;
import unnamed.PlayerManager;
import unnamed.StreamPlayer;
import unnamed.SeekChangeListener;
import unnamed.SettingManager;
import unnamed.BackgroundTransformation;
import unnamed.CircleTransformation;

/*
 * A fragment used as the drag-drop player UI.
 */
public class FragmentDragDrop extends YPYFragment<FragmentDragDropBinding>
        implements IPlayerFragment, View.OnClickListener {
    /**
     * Set in setUpUI. Many public methods skip their work while it is null, so those calls do
     * nothing before setup.
     */
    private XMultiRadioMainActivity mainActivity;
    /**
     * Built once in setUpUI and reused by loadArtwork for every round artwork load.
     */
    private CircleTransformation circleOptions;
    /**
     * Built once in setUpUI and reused by loadArtwork for every background image load.
     */
    private BackgroundTransformation   backgroundOptions;
    /**
     * The artwork spin now running, or null when none runs. startRotateAnimation replaces it and
     * stopRotateAnimation clears it.
     */
    private RotateAnimation rotateAnimation;
    /**
     * Obtained in setUpUI. The seek bar listener, volumeUp and volumeDown use it; syncVolumeBar
     * fetches its own.
     */
    private AudioManager audioManager;
    /**
     * Player layout style. It stays 4 until setUpUI reads the config, and falls back to 4 when
     * there is no config. Styles 2, 3, 5 and 6 get round artwork, and 3 and 6 also spin it.
     */
    private int playerStyle = 4;

    /**
     * Passes false so the inflated root is not added to the container at this point.
     */
    @Override
    protected FragmentDragDropBinding createBinding(LayoutInflater inflater, ViewGroup container) {
        return FragmentDragDropBinding.inflate(inflater, container, false);
    }

    /**
     * Order matters here: click listeners, transformations and audioManager are created before the
     * views are filled, and playerStyle is read before loadArtwork and updatePlayState run, so
     * that they pick the right artwork shape and spin behaviour.
     */
    @Override
    public void setUpUI() {
        // requireActivity throws if the fragment is not attached, and the cast assumes the host is
        // XMultiRadioMainActivity.
        mainActivity = (XMultiRadioMainActivity)requireActivity();

        viewBinding.fbPlay.setBackgroundColor(mainActivity.getResources().getColor(R.color.colorAccent));
        viewBinding.fbPlay.setRippleColor(mainActivity.getResources().getColor(R.color.ripple_button_color));
        viewBinding.fbPlay.setSize(FloatingActionButton.SIZE_NORMAL);

        setClickListeners();

        // image transformation for the background view
        backgroundOptions = new BackgroundTransformation();

        // image transformation for the round artwork
        circleOptions = new CircleTransformation();
        // The bars animate over 2000 ms once started and stay stopped until updatePlayState sees
        // playback.
        viewBinding.equalizer.setAnimationDuration(2000);
        viewBinding.equalizer.stopBars(); // stop at start

        // to adjust volume bar
        audioManager = (AudioManager) mainActivity.getSystemService(Context.AUDIO_SERVICE);

        // Only onStopTracking writes the volume. Progress is used directly as a STREAM_MUSIC
        // index, which works because syncVolumeBar sets the bar's max to the stream's max. Flags 0
        // means no system volume panel or sound.
        viewBinding.seekBarVolume.setOnSeekChangeListener(new SeekChangeListener() {
            @Override
            public void onStartTracking(IndicatorSeekBar seekBar) {

            }

            @Override
            public void onStopTracking(IndicatorSeekBar seekBar) {
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
                        seekBar.getProgress(), 0);
            }

            @Override
            public void onSeeking(SeekParams seekParams) {

            }
        });

        // Moves the activity's player view into this sheet, then copies the current volume and the
        // station details; fullShow true also sets the social rows and the like button.
        attachPlayerView();
        syncVolumeBar();
        updateRadioInfo(true);

        // The like button reports each toggle, and the activity applies the new state to whatever
        // radio PlayerManager holds at that moment.
        viewBinding.btnFavorite.setOnLikeListener(new OnLikeListener() {
            @Override
            public void liked(LikeButton likeButton) {
                RadioModel currentRadio = PlayerManager.getInstance().getCurrentRadio();

                mainActivity.toggleFavorite(currentRadio, 5, true);
            }

            @Override
            public void unLiked(LikeButton likeButton) {
                RadioModel currentRadio = PlayerManager.getInstance().getCurrentRadio();

                mainActivity.toggleFavorite(currentRadio, 5, false);
            }
        });

        UIConfigModel uiConfigModel = mainActivity.dataManager.getUiConfigModel();
        playerStyle = uiConfigModel != null ? uiConfigModel.getUiPlayer() :
                4;

        // Right-to-left layouts swap the skip icons and mirror the volume row.
        if (ApplicationUtils.isRtl()) {
            initIcons();
        }

        // update views
        if (PlayerManager.getInstance().isLoading()) {
            setLoadingState(true);
        }
        else {
            viewBinding.layoutControl.setVisibility(View.VISIBLE);
            updatePlayState(PlayerManager.getInstance().isPlaying());

            StreamPlayer.Metadata currentMetaData = PlayerManager.getInstance().getCurrentMetadata();
            String imageUrl = currentMetaData != null ? currentMetaData.coverUrl : null;
            loadArtwork(imageUrl);
        }

        updateTheme();
    }

    /** The sheet opened: the volume and the station's rows may have changed meanwhile. */
    public void onSheetExpanded() {
        syncVolumeBar();
        updateRadioInfo(true);
    }

    /** Paints the player with the chosen theme's gradient, like the mini player. */
    public void updateTheme() {
        // Needs both the activity and the binding, so it returns early before setUpUI or once the
        // view is gone.
        if (mainActivity == null || viewBinding == null) {
            return;
        }
        int startColor = mainActivity.resolveThemeColor(SettingManager.getGradientStartColor(mainActivity));
        int endColor = mainActivity.resolveThemeColor(SettingManager.getGradientEndColor(mainActivity));
        // When both colors resolve to 0, the current background is kept; otherwise the root gets a
        // gradient running from the start color to the end color.
        if (startColor != 0 || endColor != 0) {
            viewBinding.getRoot().setBackground(mainActivity.createGradientDrawable(startColor, 0, endColor));
        }
    }

    /**
     * Every button listed goes to onClick, which dispatches by view id.
     */
    private void setClickListeners() {
        viewBinding.btnClose.setOnClickListener(this);
        viewBinding.fbPlay.setOnClickListener(this);
        viewBinding.btnNext.setOnClickListener(this);
        viewBinding.btnPrev.setOnClickListener(this);
        viewBinding.btnFacebook.setOnClickListener(this);
        viewBinding.btnInstagram.setOnClickListener(this);
        viewBinding.btnWebsite.setOnClickListener(this);
        viewBinding.btnTwitter.setOnClickListener(this);
        viewBinding.btnShare.setOnClickListener(this);
    }

    /**
     * Any previous animation is discarded first, so repeated play events never stack rotations on
     * the artwork.
     */
    private void startRotateAnimation() {
        try {
            // player styles 3 and 6 rotate the artwork
            if (playerStyle == 3 ||
                    playerStyle == 6) {
                if (rotateAnimation != null) {
                    viewBinding.imgArtwork.clearAnimation();
                    rotateAnimation.cancel();
                    rotateAnimation = null;
                }

                // Six full turns (2160 degrees) over 180000 ms is one turn every 30 seconds,
                // pivoting on the view centre. The subclass pins the start time to the first frame
                // it is asked for, so the spin counts from when it is first drawn.
                rotateAnimation = new RotateAnimation(0, 360F * 6, Animation.RELATIVE_TO_SELF,
                        0.5F, Animation.RELATIVE_TO_SELF, 0.5F) {
                    private boolean started = false;

                    @Override
                    public boolean getTransformation(long currentTime, Transformation outTransformation) {
                        if (!started) {
                            started = true;
                            setStartTime(currentTime);
                        }

                        return super.getTransformation(currentTime, outTransformation);
                    }
                };

                rotateAnimation.setDuration(180000L);
                // 1000 repeats of 3 minutes keep it turning for about 50 hours unless
                // stopRotateAnimation ends it.
                rotateAnimation.setRepeatCount(1000);
                viewBinding.imgArtwork.startAnimation(rotateAnimation);
            }
        } catch (Exception error) {
            error.printStackTrace();
        }
    }

    /**
     * The buttons keep their ids and actions; only the two skip icons trade places. The volume bar
     * and its icons are flipped with scaleX -1 so they read right to left.
     */
    private void initIcons() {
        viewBinding.btnNext.setImageResource(R.drawable.ic_skip_previous_white_36dp);
        viewBinding.btnPrev.setImageResource(R.drawable.ic_skip_next_white_36dp);

        viewBinding.seekBarVolume.setScaleX(-1.0f);
        viewBinding.imgVolumeDown.setScaleX(-1.0f);
        viewBinding.imgVolumeUp.setScaleX(-1.0f);
    }

    /**
     * Does nothing when no animation is stored.
     */
    private void stopRotateAnimation() {
        try {
            if (rotateAnimation != null) {
                viewBinding.imgArtwork.clearAnimation();
                rotateAnimation.cancel();
                rotateAnimation = null;
            }
        } catch (Exception error) {
            error.printStackTrace();
        }
    }

    /**
     * Used when there is no cover URL: puts back the placeholder that matches the style's shape,
     * clears the background image and hides its overlay.
     */
    private void resetArtwork() {
        // player styles 2, 3, 5 and 6 show a round artwork
        if (playerStyle == 2 ||
                playerStyle == 3  ||
                playerStyle == 5 ||
                playerStyle == 6) {
            viewBinding.imgArtwork.setImageResource(R.drawable.ic_big_circle_img_default);
        }
        else {
            viewBinding.imgArtwork.setImageResource(R.drawable.ic_big_rect_img_default);
        }

        viewBinding.imgBg.setImageResource(R.drawable.background_transparent);

        viewBinding.imgBgOverlay.setVisibility(View.GONE);
    }

    /**
     * show true hides the controls (INVISIBLE keeps their space), shows the spinner and stops the
     * equalizer bars. show false reveals the controls and hides the spinner only if it is visible;
     * restarting the bars is left to updatePlayState.
     */
    public void setLoadingState(boolean show) {
        try {
            if (mainActivity != null) {
                if (show) {
                    viewBinding.layoutControl.setVisibility(View.INVISIBLE);
                    viewBinding.progressBar.setVisibility(View.VISIBLE);
                    viewBinding.progressBar.show();

                    if (viewBinding.equalizer.isAnimating()) {
                        viewBinding.equalizer.stopBars();
                    }
                } else {
                    viewBinding.layoutControl.setVisibility(View.VISIBLE);

                    if (viewBinding.progressBar.getVisibility() == View.VISIBLE) {
                        viewBinding.progressBar.hide();
                        viewBinding.progressBar.setVisibility(View.INVISIBLE);
                    }
                }
            }
        } catch (Exception error) {
            error.printStackTrace();
        }
    }

    /**
     * Also forces the controls visible. A play-state update therefore reveals them even
     * mid-loading, though the spinner stays until setLoadingState(false).
     */
    public void updatePlayState(boolean isPlaying) {
        if (mainActivity != null) {
            viewBinding.layoutControl.setVisibility(View.VISIBLE);

            viewBinding.fbPlay.setImageResource(isPlaying ? R.drawable.ic_pause_white_36dp :
                    R.drawable.ic_play_arrow_white_36dp);

            if (isPlaying) {
                viewBinding.equalizer.animateBars();
                startRotateAnimation();
            }
            else {
                viewBinding.equalizer.stopBars();
                stopRotateAnimation();
            }
        }
    }

    /**
     * Zero or negative times hide the label and reset it to 00:00; positive values are formatted
     * by the activity.
     */
    public void updateElapsedTime(long timeInMilliseconds) {
        if (viewBinding == null) {
            return;
        }

        if (timeInMilliseconds > 0) {
            viewBinding.tvElapsedTime.setVisibility(View.VISIBLE);
            viewBinding.tvElapsedTime.setText(mainActivity.formatTime(timeInMilliseconds));
        }
        else {
            viewBinding.tvElapsedTime.setVisibility(View.INVISIBLE);
            viewBinding.tvElapsedTime.setText("00:00");
        }
    }

    /**
     * Puts an "ended" title under the station name. The subtitle says whether the device is still
     * online or the connection was lost. Bitrate is formatted without updateRadioInfo's empty
     * check, and its visibility is left as it was.
     */
    public void showRadioEnded() {
        try {
            if (mainActivity != null) {
                RadioModel currentRadio = PlayerManager.getInstance().getCurrentRadio();

                if (currentRadio != null) {
                    String radioName = currentRadio.getName();

                    viewBinding.tvRadioName.setText(radioName);
                    viewBinding.tvBitrate.setText(String.format(mainActivity.getString(R.string.format_bitrate),
                            currentRadio.getBitRate()));
                    viewBinding.tvTitle.setText(R.string.info_radio_ended_title);

                    if (ApplicationUtils.isOnline(mainActivity)) {
                        viewBinding.tvSubtitle.setText(R.string.info_radio_ended_sub);
                    } else {
                        viewBinding.tvSubtitle.setText(R.string.info_connection_lost);
                    }
                }
            }
        } catch (Exception error) {
            error.printStackTrace();
        }
    }

    /**
     * Stream metadata wins for title and subtitle. An empty metadata title falls back to the
     * station name and an empty subtitle to its tags; with no metadata, both come from the
     * station. fullShow also shows only the social rows whose URLs are set, and syncs the like
     * button.
     */
    public void updateRadioInfo(boolean fullShow) {
        try {
            if (mainActivity != null) {
                RadioModel currentRadio = PlayerManager.getInstance().getCurrentRadio();

                if (currentRadio != null) {
                    String radioName = currentRadio.getName();

                    viewBinding.tvRadioName.setText(radioName);

                    String bitRateText = currentRadio.getBitRate();

                    // An empty or null bitrate hides the row (GONE) instead of showing the format
                    // with a blank value.
                    if (!TextUtils.isEmpty(bitRateText)) {
                        viewBinding.tvBitrate.setVisibility(View.VISIBLE);
                        viewBinding.tvBitrate.setText(String.format(mainActivity.getString(R.string.format_bitrate),
                                bitRateText));
                    } else {
                        viewBinding.tvBitrate.setVisibility(View.GONE);
                    }

                    StreamPlayer.Metadata currentMetaData = PlayerManager.getInstance().getCurrentMetadata();
                    String title;
                    String subtitle;

                    if (currentMetaData != null) {
                        title = currentMetaData.title;

                        if (TextUtils.isEmpty(title)) {
                            title = currentRadio.getName();
                        }

                        subtitle = currentMetaData.subtitle;

                        if (TextUtils.isEmpty(subtitle)) {
                            subtitle = currentRadio.getTags();
                        }

                        viewBinding.tvTitle.setText(title);
                        viewBinding.tvSubtitle.setText(subtitle);
                    } else {
                        viewBinding.tvTitle.setText(currentRadio.getName());
                        viewBinding.tvSubtitle.setText(currentRadio.getTags());
                    }

                    if (fullShow) {
                        // setup social buttons
                        String urlFacebook = currentRadio.getUrlFacebook();

                        viewBinding.layoutFacebook.setVisibility(TextUtils.isEmpty(urlFacebook) ? View.GONE :
                                View.VISIBLE);

                        String urlTwitter = currentRadio.getUrlTwitter();

                        viewBinding.layoutTwitter.setVisibility(TextUtils.isEmpty(urlTwitter) ? View.GONE :
                                View.VISIBLE);

                        String urlWebsite = currentRadio.getUrlWebsite();

                        viewBinding.layoutWebsite.setVisibility(TextUtils.isEmpty(urlWebsite) ? View.GONE :
                                View.VISIBLE);

                        String urlInstagram = currentRadio.getUrlInstagram();

                        viewBinding.layoutInstagram.setVisibility(TextUtils.isEmpty(urlInstagram) ? View.GONE :
                                View.VISIBLE);

                        viewBinding.btnFavorite.setLiked(currentRadio.isFavorite());
                    }
                }
            }
        } catch (Exception error) {
            error.printStackTrace();
        }
    }

    /**
     * An empty or null URL resets to placeholders. Otherwise the artwork loads round or square by
     * style with a matching placeholder, and the same URL fills the background through
     * backgroundOptions with a transparent fallback.
     */
    public void loadArtwork(String imageUrl) {
        if (viewBinding != null && mainActivity != null) {
            if (!TextUtils.isEmpty(imageUrl)) {
                // round artwork for player styles 2, 3, 5 and 6
                if (playerStyle == 2 ||
                        playerStyle == 3  ||
                        playerStyle == 5 ||
                        playerStyle == 6) {

                    GlideImageLoader.displayImage(mainActivity, viewBinding.imgArtwork, imageUrl,
                            circleOptions, R.drawable.ic_big_circle_img_default);
                }
                else {
                    GlideImageLoader.displayImage(mainActivity, viewBinding.imgArtwork, imageUrl,
                            R.drawable.ic_big_rect_img_default);
                }

                viewBinding.imgBgOverlay.setVisibility(View.VISIBLE);

                GlideImageLoader.displayImage(mainActivity, viewBinding.imgBg, imageUrl,
                        backgroundOptions, R.drawable.background_transparent);
            }
            else {
                resetArtwork();
            }
        }
    }

    /**
     * Hands this sheet's container to the activity, which places its player view inside it.
     */
    public void attachPlayerView() {
        if (viewBinding != null && mainActivity != null) {
            mainActivity.attachView(viewBinding.layoutContainer);
        }
    }

    /**
     * Sets the max before the progress so the current index is not clamped by an older, smaller
     * max. Example: max 15 and volume 9 put the bar at 9 of 15, which onStopTracking can write
     * back unchanged.
     */
    public void syncVolumeBar() {
        try {
            AudioManager audioManager =
                    (AudioManager) mainActivity.getSystemService(Context.AUDIO_SERVICE);

            if (audioManager != null) {
                int currentVolume       = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                int currentMaxVolume    = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

                viewBinding.seekBarVolume.setMax(currentMaxVolume);
                viewBinding.seekBarVolume.setProgress(currentVolume);
            }
        }
        catch (Exception error) {
            error.printStackTrace();
        }
    }

    /**
     * Reads the current radio once. The name and URL stay null when none is selected, so the link
     * buttons do nothing then.
     */
    @Override
    public void onClick(View v) {
        RadioModel currentRadio = PlayerManager.getInstance().getCurrentRadio();
        String radioName = null;
        String url = null;

        if (currentRadio != null) {
            radioName = currentRadio.getName();
        }

        int id = v.getId();

        if (id == R.id.btn_close) {
            // collapse it
            mainActivity.collapseBottomSheetIfExpanded();
        }
        else if (id == R.id.btn_next) {
            // Blocked with a toast only when the activity has flagged a lost connection and the
            // device is still offline; otherwise the action string goes to the service.
            if (mainActivity.connectionLost && !ApplicationUtils.isOnline(mainActivity)) {
                mainActivity.showToast(R.string.info_connect_to_play);
            }
            else {
                mainActivity.sendServiceAction(".action.ACTION_NEXT");
            }
        }
        else if (id == R.id.btn_prev) {
            if (mainActivity.connectionLost && !ApplicationUtils.isOnline(mainActivity)) {
                mainActivity.showToast(R.string.info_connect_to_play);
            }
            else {
                mainActivity.sendServiceAction(".action.ACTION_PREVIOUS");
            }
        }
        else if (id == R.id.fb_play) {
            if (mainActivity.connectionLost && !ApplicationUtils.isOnline(mainActivity)) {
                mainActivity.showToast(R.string.info_connect_to_play);
            }
            else {
                mainActivity.sendServiceAction(".action.ACTION_TOGGLE_PLAYBACK");
            }
        }
        else if (id == R.id.btn_facebook) {
            if (currentRadio != null) {
                url = currentRadio.getUrlFacebook();
            }

            if (!TextUtils.isEmpty(url)) {
                mainActivity.openLink(radioName, url);
            }
        }
        else if (id == R.id.btn_instagram) {
            if (currentRadio != null) {
                url = currentRadio.getUrlInstagram();
            }

            if (!TextUtils.isEmpty(url)) {
                mainActivity.openLink(radioName, url);
            }
        }
        else if (id == R.id.btn_twitter) {
            if (currentRadio != null) {
                url = currentRadio.getUrlTwitter();
            }

            if (!TextUtils.isEmpty(url)) {
                mainActivity.openLink(radioName, url);
            }
        }
        else if (id == R.id.btn_website) {
            if (currentRadio != null) {
                url = currentRadio.getUrlWebsite();
            }

            if (!TextUtils.isEmpty(url)) {
                mainActivity.openLink(radioName, url);
            }
        }
        else if (id == R.id.btn_share) {
            mainActivity.shareStation(currentRadio);
        }
    }

    /**
     * Lowers STREAM_MUSIC by one step, never below 0, and writes the same value to the bar and to
     * the system with no UI flags. Example: 5 becomes 4, and 0 stays 0.
     */
    public void volumeDown() {
        try {
            int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

            if (currentVolume > 0) {
                currentVolume -= 1;
            }

            viewBinding.seekBarVolume.setProgress(currentVolume);
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
                    currentVolume, 0);
        } catch (Exception error) {
            error.printStackTrace();
        }
    }

    /**
     * Raises STREAM_MUSIC by one step, capped at the stream max. Example: with max 15, both 14 and
     * 15 become 15.
     */
    public void volumeUp() {
        try {
            int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

            currentVolume += 1;

            if (currentVolume >= maxVolume) {
                currentVolume = maxVolume;
            }

            viewBinding.seekBarVolume.setProgress(currentVolume);
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
                    currentVolume, 0);
        } catch (Exception error) {
            error.printStackTrace();
        }
    }

    /**
     * Applies a favorite change made elsewhere only when its id matches the station now held by
     * PlayerManager, updating both the model and the like button.
     */
    public void setFavorite(long stationId, boolean favorite) {
        if (mainActivity != null && viewBinding != null) {
            RadioModel currentRadio = PlayerManager.getInstance().getCurrentRadio();

            if (currentRadio != null && currentRadio.getId() == stationId) {
                currentRadio.setFavorite(favorite);

                // update view
                viewBinding.btnFavorite.setLiked(favorite);
            }
        }
    }

    /**
     * The animation and equalizer calls need viewBinding, so they run before super.onDestroyView.
     */
    @Override
    public void onDestroyView() {
        stopRotateAnimation();
        viewBinding.equalizer.stopBars();
        viewBinding.equalizer.release();

        super.onDestroyView();
    }
}
