/*
 * Checks the single-station screen. With single mode set in AppConfig before launch, the launcher
 * opens XSingleRadioMainActivity, which plays its one station without a tap. These tests read that
 * screen's player layout, its volume key handling and its remove-ads menu. TestSupport.reset after
 * each test destroys the service, releases PlayerManager and clears the purchased flag.
 */
package com.galsato.ninetiesmusic;

import static com.galsato.ninetiesmusic.TestSupport.app;
import static com.galsato.ninetiesmusic.TestSupport.texts;
import static com.galsato.ninetiesmusic.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.media.AudioManager;
import android.view.KeyEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import unnamed.ActivitySingleRadioBinding;
import unnamed.AppConfig;
import unnamed.BillingManager;
import unnamed.PlayerManager;

@RunWith(RobolectricTestRunner.class)
public class SingleScreenTest {
    private XSingleRadioMainActivity activity;
    /**
     * The launched screen's player layout; the tests read its views directly.
     */
    private ActivitySingleRadioBinding.LayoutPlayer player;

    @Before
    public void setUp() throws Exception {
        TestSupport.setUpHost();
        // Set before launch so that the launcher opens the single-station screen, which the next
        // line casts to.
        AppConfig.getInstance(app()).getConfigureModel().setSingleMode(true);
        activity = TestSupport.<XSingleRadioMainActivity>launch().get();
        player = activity.binding.layoutPlayer;
    }

    @After
    public void tearDown() {
        TestSupport.reset();
    }

    @Test
    public void theSingleScreenPlaysItsStationWithTheStreamsSongAndCover() {
        // Before metadata arrives, the fields show the station's name and genres.
        assertEquals("Nineties Hits FM", player.tvRadioName.getText().toString());
        assertEquals("Pop, Dance", player.tvRadioInfo.getText().toString());
        // Once a song arrives, the name field shows the song and the info field shows the artist.
        waitFor("the song from the stream", () -> PlayerManager.getInstance().isPlaying()
                && PlayerManager.getInstance().getCurrentMetadata() != null
                && player.tvRadioName.getText().toString().equals(PlayerManager.getInstance().getCurrentMetadata().song));
        assertEquals(PlayerManager.getInstance().getCurrentMetadata().artist, player.tvRadioInfo.getText().toString());
        // Wannabe and The Sign have covers on the stand-in lookup.
        waitFor("the cover", () -> PlayerManager.getInstance().getCurrentMetadata() != null
                && PlayerManager.getInstance().getCurrentMetadata().coverUrl != null);
        // The cover URL must point under the configured backend's covers/ path.
        assertTrue(PlayerManager.getInstance().getCurrentMetadata().coverUrl.startsWith(TestSupport.backend() + "covers/"));
    }

    @Test
    public void theVolumeKeysSetTheStreamVolume() {
        AudioManager audio = (AudioManager) app().getSystemService(Context.AUDIO_SERVICE);
        // Volume down at 0 must stay at 0, while one volume-up step gives 1, and the seek bar must
        // follow.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
        activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        assertEquals(1, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(1, player.seekBarVolume.getProgress());
    }

    @Test
    public void removeAdsOpensTheUpgradeAndLeavesTheUserUnpaid() {
        activity.onOptionsItemSelected(TestSupport.menuItem(R.id.action_remove_ads));
        // The latest dialog must carry the not-completed message, and isPremiumUser must stay
        // false.
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("The purchase was not completed"));
        assertFalse(activity.isPremiumUser());
    }
}
