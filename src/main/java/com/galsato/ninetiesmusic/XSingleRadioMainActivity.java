/*
 * Drives a single-station radio player screen: it loads configuration, wires the play button,
 * volume bar, social buttons and options menu, then either restores the shown state or starts
 * playback. Commands go out through sendServiceAction as action strings. Status comes back as
 * package-scoped broadcasts, which PlayerReceiver routes to handleServiceAction or updateCoverArt.
 * The PlayerManager singleton is the shared source for the current station, track metadata and
 * play state. uiPlayerType and fullBgFlag are set during reloadContent and then decide circular or
 * rectangular artwork, whether the cover spins, and whether artwork also fills the background.
 */
package com.galsato.ninetiesmusic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.media.AudioManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.animation.Transformation;

import androidx.core.content.ContextCompat;

import com.galsato.ninetiesmusic.model.ConfigureModel;
import com.galsato.ninetiesmusic.model.RadioModel;
import com.galsato.ninetiesmusic.model.UIConfigModel;
import com.galsato.ninetiesmusic.ypylibs.imageloader.GlideImageLoader;
import com.warkiz.widget.IndicatorSeekBar;

import java.util.ArrayList;

import unnamed.ActivitySingleRadioBinding;
import unnamed.AdConsentManager;
import unnamed.ApplicationUtils;
import unnamed.BackgroundTransformation;
import unnamed.CircleTransformation;
import unnamed.ConsentInfoManager;
import unnamed.IntentUtils;
import unnamed.PlayerManager;
import unnamed.RadioConstants;
import unnamed.SeekChangeListener;
import unnamed.SettingManager;
import unnamed.StreamPlayer;

/**
 * Acts as its own click listener for the player and social buttons, and turns hardware volume and
 * media keys into volume changes or playback commands.
 */
public class XSingleRadioMainActivity extends XRadioFragmentActivity<ActivitySingleRadioBinding> implements View.OnClickListener {

	private AudioManager audioManager;
	private PlayerReceiver playerReceiver;
	private RotateAnimation rotateAnimation;
	/**
	 * Both are filled by loadConfig and stay null when no configuration model exists; endPointUrl
	 * is passed to getArtWork to build station artwork addresses.
	 */
	public String endPointUrl, apiKey;

	/**
	 * Starts at 6 so rotation and circular artwork are active until reloadContent reads the UI
	 * config; it falls back to 6 again when that config is missing.
	 */
	private int uiPlayerType = 6;
	private CircleTransformation circleTransform;
	private BackgroundTransformation backgroundTransform;
	/**
	 * Only the value 1 turns on the full background; any other value, including the 0 used when
	 * config is missing, leaves the normal background.
	 */
	private int fullBgFlag;

	@Override
	protected ActivitySingleRadioBinding createBinding() {
		return ActivitySingleRadioBinding.inflate(getLayoutInflater());
	}

	@Override
	public void bindViews() {
		setToolbar(binding.toolbar);
	}

	@Override
	protected void reloadContent() {
		// The order below matters. loadConfig sets endPointUrl, applyFullBackground sets
		// fullBgFlag, the transformations are created, and uiPlayerType is read, all before
		// updateSocialButtons calls updateCoverArt, which uses every one of them.
		super.reloadContent();

		SettingManager.setAppRunning(this, true);
		this.setKeepScreenOn(true);
		this.cancelSleepTimer();

		this.loadConfig();
		requestReview();
		this.applyFullBackground();
		this.setClickListeners();

		circleTransform = new CircleTransformation();
		backgroundTransform = new BackgroundTransformation();

		// audioManager must be assigned before syncVolumeBar and the volume key handlers read it.
		audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
		syncVolumeBar();

		UIConfigModel uiConfig = dataManager.getUiConfigModel();
		uiPlayerType = (uiConfig != null) ? uiConfig.getUiPlayer() : 6;

		updateSocialButtons();

		binding.layoutPlayer.equalizer.setAnimationDuration(2000);
		binding.layoutPlayer.equalizer.stopBars();

		binding.layoutPlayer.seekBarVolume.setOnSeekChangeListener(new SeekChangeListener() {
			@Override
			public void onStopTracking(IndicatorSeekBar indicatorSeekBar) {
				// The volume is applied only when the user releases the thumb, not on every drag
				// step; the flags value 0 shows no system volume UI.
				audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, indicatorSeekBar.getProgress(), 0);
			}

			@Override
			public void onStartTracking(IndicatorSeekBar indicatorSeekBar) {
			}

			@Override
			public void onSeeking(com.warkiz.widget.SeekParams seekParams) {
			}
		});

		// The receiver is registered before playback starts so the first loading and play
		// broadcasts reach the screen.
		this.registerPlayerReceiver();

		// After a recreation with stations still queued, the screen only mirrors the player's
		// current state and cover. Otherwise togglePlayback either toggles a prepared player or
		// starts the default station.
		if ((savedState != null) && hasQueuedStations()) {
			updatePlayState(PlayerManager.getInstance().isPlaying());
			StreamPlayer.Metadata track = PlayerManager.getInstance().getCurrentMetadata();
			this.updateCoverArt((track != null) ? track.coverUrl : null);
		} else {
			this.togglePlayback();
		}
	}

	@Override
	protected void onReturnedToForeground() {
		super.onReturnedToForeground();
		this.syncVolumeBar();
	}

	private void loadConfig() {
		ConfigureModel configModel = dataManager.getConfigureModel();

		clearToolbarMenu();
		setActionBarColor(0);
		setActionBarTitleRes(R.string.title_home_screen);

		// A missing configuration model leaves both values null, so artwork lookups get a null
		// endpoint.
		this.endPointUrl = (configModel != null) ? configModel.getUrlEndPoint() : null;
		this.apiKey = (configModel != null) ? configModel.getApiKey() : null;
	}

	private void applyFullBackground() {
		try {
			UIConfigModel uiConfig = dataManager.getUiConfigModel();
			fullBgFlag = (uiConfig != null) ? uiConfig.getIsFullBg() : 0;

			// Making the player content and container transparent lets the artwork background
			// drawn by updateCoverArt show through.
			if (fullBgFlag == 1) {
				binding.layoutPlayer.layoutContent.setBackgroundColor(Color.TRANSPARENT);
				if (contentContainer != null) {
					contentContainer.setBackgroundColor(Color.TRANSPARENT);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void setClickListeners() {
		binding.layoutPlayer.fbPlay.setOnClickListener(this);
		binding.layoutPlayer.btnFacebook.setOnClickListener(this);
		binding.layoutPlayer.btnInstagram.setOnClickListener(this);
		binding.layoutPlayer.btnWebsite.setOnClickListener(this);
		binding.layoutPlayer.btnTwitter.setOnClickListener(this);
		binding.layoutPlayer.btnShare.setOnClickListener(this);
	}

	@Override
	public void applyRtlLayout() {
		super.applyRtlLayout();
		// A horizontal scale of -1 mirrors the volume bar and its icons so they run right to left.
		binding.layoutPlayer.seekBarVolume.setScaleX(-1);
		binding.layoutPlayer.imgVolumeDown.setScaleX(-1);
		binding.layoutPlayer.imgVolumeUp.setScaleX(-1);
	}

	@Override
	public void onClick(View view) {
		// When nothing is playing, the station from dataManager.getSingleRadio() is used. Social links do
		// nothing when the URL is null or empty.
		RadioModel radio = PlayerManager.getInstance().getCurrentRadio();
		if (radio == null) {
			radio = dataManager.getSingleRadio();
		}

		String radioName = (radio != null) ? radio.getName() : null;
		String url = null;

		int viewId = view.getId();

		// Each social button opens its link titled with the station name. Share passes the radio
		// even when it is null.
		if (viewId == R.id.fb_play) {
			this.togglePlayback();
		} else if (viewId == R.id.btn_facebook) {
			if (radio != null) {
				url = radio.getUrlFacebook();
			}
			if (!TextUtils.isEmpty(url)) {
				this.openLink(radioName, url);
			}
		} else if (viewId == R.id.btn_instagram) {
			if (radio != null) {
				url = radio.getUrlInstagram();
			}
			if (!TextUtils.isEmpty(url)) {
				this.openLink(radioName, url);
			}
		} else if (viewId == R.id.btn_twitter) {
			if (radio != null) {
				url = radio.getUrlTwitter();
			}
			if (!TextUtils.isEmpty(url)) {
				this.openLink(radioName, url);
			}
		} else if (viewId == R.id.btn_website) {
			if (radio != null) {
				url = radio.getUrlWebsite();
			}
			if (!TextUtils.isEmpty(url)) {
				this.openLink(radioName, url);
			}
		} else if (viewId == R.id.btn_share) {
			this.shareStation(radio);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		try {
			MenuInflater inflater = getMenuInflater();
			inflater.inflate(R.menu.menu_single, menu);

			// Each social item is shown only when its fixed link string is not empty.
			menu.findItem(R.id.action_search).setVisible(false);
			menu.findItem(R.id.action_facebook).setVisible(!TextUtils.isEmpty("https://www.facebook.com/example.radio.apps"));
			menu.findItem(R.id.action_insta).setVisible(!TextUtils.isEmpty("https://play.google.com/store/apps/dev?id=0000000000000000000"));
			menu.findItem(R.id.action_website).setVisible(!TextUtils.isEmpty("https://radio.example/"));
			menu.findItem(R.id.action_twitter).setVisible(!TextUtils.isEmpty("https://twitter.com/example_radio"));

			// Non-premium users see the ad privacy item only when the consent manager says privacy
			// options are required. Premium users get a member icon instead, indexed by level
			// minus one, so level 1 uses MEMBER_ICONS[0].
			if (!this.isPremiumUser()) {
				boolean hasAds = ConsentInfoManager.getInstance(this).isPrivacyOptionsRequired();
				menu.findItem(R.id.action_setting_ads).setVisible(hasAds);
				menu.findItem(R.id.action_remove_ads).setIcon(R.drawable.ic_remove_ads_24dp);
			} else {
				menu.findItem(R.id.action_setting_ads).setVisible(false);
				int member = SettingManager.getMemberLevel(this);
				menu.findItem(R.id.action_remove_ads).setIcon(RadioConstants.MEMBER_ICONS[member - 1]);
			}

			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Reached only when inflating or configuring the menu throws, so no menu is shown.
		return false;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		if (itemId == R.id.action_remove_ads) {
			int memberId = SettingManager.getMemberLevel(this);
			// The top tier is the last entry of MEMBER_IDS; for it, the tier name comes from
			// array_members at memberId minus one. The upgrade screen opens whether or not this
			// message is shown.
			boolean isGoldMember = (memberId == RadioConstants.MEMBER_IDS[RadioConstants.MEMBER_IDS.length - 1]);
			if (isGoldMember) {
				String[] arrayMembers = getResources().getStringArray(R.array.array_members);
				String memberName = arrayMembers[memberId - 1];
				String msg = String.format(getString(R.string.format_full_member), memberName);
				this.showMessage(msg);
			}
			this.openPremiumUpgrade();
		} else if (itemId == R.id.action_sleep_mode) {
			this.showSleepModeDialog();
		} else if (itemId == R.id.action_rate_me) {
			// The store page link is built from this app's package name, and the app is then
			// marked as rated.
			String linkRate = String.format("https://play.google.com/store/apps/details?id=%1$s", this.getPackageName());
			IntentUtils.openUrl(this, linkRate);
			SettingManager.setRated(this, true);
		} else if (itemId == R.id.action_share) {
			String storeUrl = String.format("https://play.google.com/store/apps/details?id=%1$s", getPackageName());
			String shareMessage = String.format(getString(R.string.info_share_app), getString(R.string.app_name), storeUrl);

			Intent shareIntent = new Intent(Intent.ACTION_SEND);
			shareIntent.setType("text/*");
			shareIntent.putExtra(Intent.EXTRA_TEXT, shareMessage);
			startActivity(Intent.createChooser(shareIntent, getString(R.string.title_menu_share)));
		} else if (itemId == R.id.action_contact_us) {
			IntentUtils.sendEmail(this, "info@radio.example", "", "");
		} else if (itemId == R.id.action_facebook) {
			this.openLink(getString(R.string.title_facebook), "https://www.facebook.com/example.radio.apps");
		} else if (itemId == R.id.action_twitter) {
			this.openLink(getString(R.string.title_twitter), "https://twitter.com/example_radio");
		} else if (itemId == R.id.action_website) {
			this.openLink(getString(R.string.title_website), "https://radio.example/");
		} else if (itemId == R.id.action_insta) {
			this.openLink(getString(R.string.title_instagram), "https://play.google.com/store/apps/dev?id=0000000000000000000");
		} else if (itemId == R.id.action_term_of_conditional) {
			this.openLink(getString(R.string.title_term_of_use), "https://radio.example/online/term_of_use.php");
		} else if (itemId == R.id.action_privacy_policy) {
			this.openLink(getString(R.string.title_privacy_policy), "https://radio.example/online/privacy_policy.php");
		} else if (itemId == R.id.action_setting_ads) {
			AdConsentManager.getInstance().showPrivacyOptionsForm(this, null);
		}

		// Every branch falls through to the superclass, so the item is never reported as consumed
		// here.
		return super.onOptionsItemSelected(item);
	}

	public void registerPlayerReceiver() {
		// Returns early when already registered, so repeated calls never register a second
		// receiver; onDestroy clears the field after unregistering.
		if (playerReceiver != null) {
			return;
		}

		playerReceiver = new PlayerReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(getPackageName() + ".action.ACTION_BROADCAST_PLAYER");
		// Registered as not exported, so only broadcasts from inside the app are delivered.
		ContextCompat.registerReceiver(this, playerReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
	}

	/**
	 * Accepts only the package-scoped player broadcast. Its KEY_ACTION extra names the event, and
	 * the value extra carries a string for cover art or a long for the other events.
	 */
	private class PlayerReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent == null) {
				return;
			}

			try {
				String action = intent.getAction();
				if ((action == null) || TextUtils.isEmpty(action)) {
					return;
				}

				if (action.equals(getPackageName() + ".action.ACTION_BROADCAST_PLAYER")) {
					String key = intent.getStringExtra("KEY_ACTION");
					if (!((key == null) || TextUtils.isEmpty(key))) {
						// Cover art events carry the image address as a string value; every other
						// key reads a long that defaults to -1 when it is absent.
						if (key.equalsIgnoreCase(".action.ACTION_UPDATE_COVER_ART")) {
							String artWork = intent.getStringExtra("value");
							updateCoverArt(artWork);
						} else {
							long value = intent.getLongExtra("value", -1L);
							handleServiceAction(key, value);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Shows each social layout only when the station has a non-empty link, and refreshes the title
	 * and artwork from the configured single radio. Nothing changes when that radio is null.
	 */
	private void updateSocialButtons() {
		try {
			RadioModel radio = dataManager.getSingleRadio();
			if (radio != null) {
				updateTitleInfo();
				this.updateCoverArt(radio.getArtWork(endPointUrl));

				String link = radio.getUrlFacebook();
				binding.layoutPlayer.layoutFacebook.setVisibility(TextUtils.isEmpty(link) ? View.GONE : View.VISIBLE);
				link = radio.getUrlTwitter();
				binding.layoutPlayer.layoutTwitter.setVisibility(TextUtils.isEmpty(link) ? View.GONE : View.VISIBLE);
				link = radio.getUrlWebsite();
				binding.layoutPlayer.layoutWebsite.setVisibility(TextUtils.isEmpty(link) ? View.GONE : View.VISIBLE);
				link = radio.getUrlInstagram();
				binding.layoutPlayer.layoutInstagram.setVisibility(TextUtils.isEmpty(link) ? View.GONE : View.VISIBLE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void updateSleepTimer(long endTime) {
		try {
			// Any non-positive value, including the -1 default from the receiver, hides the timer
			// and resets its text.
			if (endTime > 0L) {
				binding.layoutPlayer.tvSleepTimer.setVisibility(View.VISIBLE);
				binding.layoutPlayer.tvSleepTimer.setText(this.formatTime(endTime));
			} else {
				binding.layoutPlayer.tvSleepTimer.setVisibility(View.INVISIBLE);
				binding.layoutPlayer.tvSleepTimer.setText("00:00");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		// The rotation is stopped and the receiver unregistered before the superclass teardown;
		// the field is nulled so a later registerPlayerReceiver call can register again.
		this.stopRotation();

		if (playerReceiver != null) {
			unregisterReceiver(playerReceiver);
			playerReceiver = null;
		}

		super.onDestroy();
	}

	@Override
	public void onAppExit() {
		SettingManager.setAppRunning(this, false);
		this.cancelSleepTimer();

		// With stations queued, the service is asked to stop; otherwise the player is released
		// directly.
		if (this.hasQueuedStations()) {
			this.sendServiceAction(".action.ACTION_STOP");
		} else {
			PlayerManager.getInstance().release();
		}
		super.onAppExit();
	}

	public void playRadio(RadioModel radio) {
		try {
			// ACTION_PLAY is sent only when the player accepts the station. If setting it throws,
			// a stop is sent instead.
			boolean ok = PlayerManager.getInstance().setCurrentRadio(radio);
			if (ok) {
				this.sendServiceAction(".action.ACTION_PLAY");
			}
		} catch (Exception e) {
			e.printStackTrace();

			this.sendServiceAction(".action.ACTION_STOP");
		}
	}

	/**
	 * @param actionName : player action sent by the service
	 * @param endTime    : end time
	 */
	public void handleServiceAction(String actionName, long endTime) {
		// The loading, diminish-loading and reset-info checks are independent, while the remaining
		// actions form one chain where only the first match runs. endTime is used only by the
		// sleep-mode update.
		if (actionName.equalsIgnoreCase(".action.ACTION_LOADING")) {
			this.setLoading(true);
		}

		if (actionName.equalsIgnoreCase(".action.ACTION_DIMINISH_LOADING")) {
			this.setLoading(false);
		}

		if (actionName.equalsIgnoreCase(".action.ACTION_RESET_INFO")) {
			this.updateTitleInfo();
			this.updateCoverArt(null);
		}

		if (actionName.equalsIgnoreCase(".action.ACTION_COMPLETE")) {
			this.showEndedState();
			this.updateCoverArt(null);
		} else if (actionName.equalsIgnoreCase(".action.ACTION_PAUSE")) {
			this.updatePlayState(false);
		} else if (actionName.equalsIgnoreCase(".action.ACTION_PLAY")) {
			this.updatePlayState(true);
		} else if (actionName.equalsIgnoreCase(".action.ACTION_STOP") || actionName.equalsIgnoreCase(".action.ACTION_ERROR")) {
			this.updatePlayState(false);
			binding.layoutPlayer.tvSleepTimer.setVisibility(View.INVISIBLE);

			if (actionName.equalsIgnoreCase(".action.ACTION_ERROR")) {
				// An error toast reads "play error" when the device is online and "connect to
				// play" when it is offline.
				int infoRes = (ApplicationUtils.isOnline(this)) ? R.string.info_play_error : R.string.info_connect_to_play;
				this.showToast(infoRes);
			}
		} else if (actionName.equalsIgnoreCase(".action.ACTION_UPDATE_INFO")) {
			this.updateTitleInfo();
		} else if (actionName.equalsIgnoreCase(".action.ACTION_UPDATE_SLEEP_MODE")) {
			this.updateSleepTimer(endTime);
		}
	}

	public void decreaseVolume() {
		try {
			int volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
			// Clamped at zero: a volume of 0 becomes -1 and then 0 again.
			volume = (--volume < 0) ? 0 : volume;

			binding.layoutPlayer.seekBarVolume.setProgress(volume);
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void increaseVolume() {
		try {
			int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
			int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			// Clamped at the stream maximum: with a maximum of 15, a volume of 15 becomes 16 and
			// then 15.
			currentVolume = (++currentVolume < maxVolume) ? currentVolume : maxVolume;

			binding.layoutPlayer.seekBarVolume.setProgress(currentVolume);
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume, 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * @param playWhenReady whether the player is playing
	 */
	public void updatePlayState(boolean playWhenReady) {
		binding.layoutPlayer.layoutPlay.setVisibility(View.VISIBLE);
		int resId = (playWhenReady) ? R.drawable.ic_pause_white_36dp : R.drawable.ic_play_arrow_white_36dp;
		binding.layoutPlayer.fbPlay.setImageResource(resId);

		if (playWhenReady) {
			binding.layoutPlayer.equalizer.animateBars();
		} else {
			binding.layoutPlayer.equalizer.stopBars();
		}

		// Only player types 3 and 6 spin the cover, matching the check in startRotation.
		if ((uiPlayerType == 3) || (uiPlayerType == 6)) {
			if (playWhenReady) {
				this.startRotation();
			} else {
				this.stopRotation();
			}
		}
	}

	public void updateTitleInfo() {
		try {
			RadioModel radio = dataManager.getSingleRadio();

			if (radio != null) {
				StreamPlayer.Metadata track = PlayerManager.getInstance().getCurrentMetadata();

				if (track != null) {
					String title = track.title;
					String description = track.subtitle;

					// Track metadata takes priority; an empty title falls back to the station name
					// and an empty subtitle to its tags.
					String name = TextUtils.isEmpty(title) ? radio.getName() : title;
					String category = TextUtils.isEmpty(description) ? radio.getTags() : description;

					binding.layoutPlayer.tvRadioName.setText(name);
					binding.layoutPlayer.tvRadioInfo.setText(category);
				} else {
					binding.layoutPlayer.tvRadioName.setText(radio.getName());
					binding.layoutPlayer.tvRadioInfo.setText(radio.getTags());
				}
			} else {
				binding.layoutPlayer.tvRadioName.setText(R.string.title_unknown);
				binding.layoutPlayer.tvRadioInfo.setText(R.string.title_unknown);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void showEndedState() {
		try {
			binding.layoutPlayer.tvRadioName.setText(R.string.info_radio_ended_title);
			binding.layoutPlayer.tvRadioInfo.setText("");

			// The ended text is set first; the stop command is then sent to the service.
			this.sendServiceAction(".action.ACTION_STOP");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void updateCoverArt(String artUrl) {
		// With no address given, the playing station's artwork built from endPointUrl is used; if
		// that is still empty, the default artwork is shown.
		if (TextUtils.isEmpty(artUrl)) {
			RadioModel playingStation = PlayerManager.getInstance().getCurrentRadio();
			if (playingStation != null) {
				artUrl = playingStation.getArtWork(endPointUrl);
			}
		}

		if (!TextUtils.isEmpty(artUrl)) {
			// Types 2, 3, 5 and 6 draw the cover through the circle transformation with a circular
			// placeholder; every other type draws it rectangular.
			if ((uiPlayerType != 2) && (uiPlayerType != 3) && (uiPlayerType != 5) && (uiPlayerType != 6)) {
				GlideImageLoader.displayImage(this, binding.layoutPlayer.imgCover, artUrl, R.drawable.ic_big_rect_img_default);
			} else {
				GlideImageLoader.displayImage(this, binding.layoutPlayer.imgCover, artUrl, circleTransform, R.drawable.ic_big_circle_img_default);
			}

			if (fullBgFlag == 1) {
				binding.layoutBackground.setVisibility(View.VISIBLE);
				GlideImageLoader.displayImage(this, binding.imgBackground, artUrl, backgroundTransform, R.drawable.background_transparent);
			}
		} else {
			this.setDefaultArtwork();
		}
	}

	private void setDefaultArtwork() {
		if ((uiPlayerType == 2)
				|| (uiPlayerType == 3)
				|| (uiPlayerType == 5)
				|| (uiPlayerType == 6)) {
			binding.layoutPlayer.imgCover.setImageResource(R.drawable.ic_big_circle_img_default);
		} else {
			binding.layoutPlayer.imgCover.setImageResource(R.drawable.ic_big_rect_img_default);
		}

		// Clearing the background image and hiding its layout undoes anything a full-background
		// cover left behind.
		binding.imgBackground.setImageResource(R.drawable.background_transparent);
		binding.layoutBackground.setVisibility(View.GONE);
	}

	public void syncVolumeBar() {
		try {
			int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
			int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

			// The maximum is set before the progress so the current volume is not clipped to an
			// older maximum.
			binding.layoutPlayer.seekBarVolume.setMax(maxVolume);
			binding.layoutPlayer.seekBarVolume.setProgress(currentVolume);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setLoading(boolean isLoading) {
		if (isLoading) {
			binding.layoutPlayer.layoutPlay.setVisibility(View.INVISIBLE);

			binding.layoutPlayer.progressLoading.setVisibility(View.VISIBLE);
			binding.layoutPlayer.progressLoading.show();

			// The equalizer is stopped while loading. Turning loading off does not restart it;
			// updatePlayState does that.
			if (binding.layoutPlayer.equalizer.isAnimating()) {
				binding.layoutPlayer.equalizer.stopBars();
			}
		} else {
			binding.layoutPlayer.layoutPlay.setVisibility(View.VISIBLE);

			if ((binding.layoutPlayer.progressLoading.getVisibility() == View.VISIBLE)) {
				binding.layoutPlayer.progressLoading.hide();
				binding.layoutPlayer.progressLoading.setVisibility(View.INVISIBLE);
			}
		}
	}

	private void startRotation() {
		try {
			if ((uiPlayerType == 3) || (uiPlayerType == 6)) {
				// Any running rotation is cancelled first so two animations never stack on the
				// cover.
				if (rotateAnimation != null) {
					binding.layoutPlayer.imgCover.clearAnimation();
					rotateAnimation.cancel();
					rotateAnimation = null;
				}

				// 2160 degrees over 180000 ms is six full turns in three minutes, or 12 degrees
				// per second, pivoting on the view's center and repeating 1000 times.
				rotateAnimation = new RotateAnimation(0, 2160,
						Animation.RELATIVE_TO_SELF, 0.5f,
						Animation.RELATIVE_TO_SELF, 0.5f) {

					private boolean started;

					@Override
					public boolean getTransformation(long currentTime, Transformation outTransformation) {
						// The start time is pinned to the first drawn frame, so the spin begins
						// from zero degrees when the view first draws.
						if (!started) {
							started = true;
							setStartTime(currentTime);
						}
						return super.getTransformation(currentTime, outTransformation);
					}
				};

				rotateAnimation.setDuration(180000);
				rotateAnimation.setRepeatCount(1000);
				binding.layoutPlayer.imgCover.startAnimation(rotateAnimation);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private void stopRotation() {
		try {
			if (rotateAnimation != null) {
				binding.layoutPlayer.imgCover.clearAnimation();
				rotateAnimation.cancel();
				rotateAnimation = null;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public void startDefaultRadio() {
		if (!ApplicationUtils.isOnline(this)) {
			// no connection: stop the current radio if there is one
			if (PlayerManager.getInstance().isPrepared()) {
				this.sendServiceAction(".action.ACTION_STOP");
			}

			this.showToast(R.string.info_connect_to_play);
			return;
		}

		boolean isPrepared = PlayerManager.getInstance().isPrepared();
		if (isPrepared) {
			return;
		}

		// Nothing is started when the player is already prepared or when the list returned for 9
		// is null or empty; the first station of that list is played.
		ArrayList<RadioModel> trendingStations = dataManager.getListRadios(9);
		if ((trendingStations == null) || (trendingStations.size() <= 0)) {
			return;
		}

		// the player gets its own copy of the list
		ArrayList<RadioModel> cloneTrendingStations = (ArrayList<RadioModel>) trendingStations.clone();
		PlayerManager.getInstance().setRadioList(cloneTrendingStations);

		RadioModel station = trendingStations.get(0);
		this.playRadio(station);

		this.updateTitleInfo();
	}

	private void togglePlayback() {
		boolean isPrepared = PlayerManager.getInstance().isPrepared();
		if (isPrepared) {
			this.sendServiceAction(".action.ACTION_TOGGLE_PLAYBACK");
		} else {
			this.startDefaultRadio();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
			this.increaseVolume();
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
			this.decreaseVolume();
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_MEDIA_PAUSE) {
			// Each media key is handled here only when online with stations queued. Pause toggles
			// only while playing, and play toggles only when prepared and stopped; otherwise the
			// key falls through to the superclass.
			if (!ApplicationUtils.isOnline(this) || !this.hasQueuedStations()) {
				return super.onKeyDown(keyCode, event);
			}

			boolean isPlaying = PlayerManager.getInstance().isPlaying();
			if (isPlaying) {
				this.sendServiceAction(".action.ACTION_TOGGLE_PLAYBACK");
				return true;
			}
		} else if (keyCode == KeyEvent.KEYCODE_MEDIA_PLAY) {
			if (!ApplicationUtils.isOnline(this) || !this.hasQueuedStations()) {
				return super.onKeyDown(keyCode, event);
			}

			boolean isPrepared = PlayerManager.getInstance().isPrepared();
			if (isPrepared) {
				boolean isPlaying = PlayerManager.getInstance().isPlaying();
				if (!isPlaying) {
					this.sendServiceAction(".action.ACTION_TOGGLE_PLAYBACK");
					return true;
				}
			}
		} else if (keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE) {
			if (!ApplicationUtils.isOnline(this) || !this.hasQueuedStations()) {
				return super.onKeyDown(keyCode, event);
			}

			// Play/pause always toggles once the online and queue checks pass.
			this.sendServiceAction(".action.ACTION_TOGGLE_PLAYBACK");
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}
}
