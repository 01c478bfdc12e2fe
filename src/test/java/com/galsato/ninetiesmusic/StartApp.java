package com.galsato.ninetiesmusic;

import static com.galsato.ninetiesmusic.TestSupport.texts;
import static com.galsato.ninetiesmusic.TestSupport.waitFor;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import unnamed.AppConfig;
import unnamed.PlayerManager;

/**
 * The README's start: the host's part only. It starts the stand-in server, launches the app's
 * launcher in Robolectric, lets it settle and prints what the screen shows. -Dmode=single picks
 * the single-station configuration. The screen is a tall phone's, so that more rows show.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1600dp")
public class StartApp {

    @Test
    public void start() throws Exception {
        TestSupport.setUpHost();
        boolean single = "single".equals(System.getProperty("mode"));
        AppConfig.getInstance(TestSupport.app()).getConfigureModel().setSingleMode(single);
        XRadioFragmentActivity<?> screen = TestSupport.<XRadioFragmentActivity<?>>launch().get();
        System.out.println("== " + screen.getClass().getSimpleName() + ": " + screen.getSupportActionBar().getTitle());
        if (single) {
            waitForSong();
            System.out.println("player: " + texts(((XSingleRadioMainActivity) screen).binding.layoutPlayer.getRoot()));
            return;
        }
        XMultiRadioMainActivity multi = (XMultiRadioMainActivity) screen;
        for (int i = 0; i < multi.binding.content.tabLayout.getTabCount(); i++) {
            RecyclerView rows = TestSupport.list(TestSupport.tab(multi, i));
            waitFor("tab " + i, () -> rows.getAdapter() != null);
            System.out.println("tab " + multi.binding.content.tabLayout.getTabAt(i).getText() + ": " + texts(rows));
        }
        TestSupport.clickRow(TestSupport.list(TestSupport.tab(multi, 0)), 1);
        waitForSong();
        System.out.println("mini player: " + texts(multi.binding.content.playerSheet.miniPlayerLayout));
        TestSupport.reset();
    }

    private static void waitForSong() {
        waitFor("a song from the stream", () -> PlayerManager.getInstance().isPlaying()
                && PlayerManager.getInstance().getCurrentMetadata() != null);
        TestSupport.idle();
    }
}
