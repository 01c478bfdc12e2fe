/*
 * A hand-written view binding for the single-station screen: a frame root holding the toolbar, the
 * background views and the player section. The player section is a nested ViewBinding whose fields
 * are all found under the layout_content view, so its lookups cannot reach the toolbar or the
 * background. Every field is set once in a constructor.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;

import com.galsato.ninetiesmusic.R;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.progressindicator.CircularProgressIndicator;
import com.warkiz.widget.IndicatorSeekBar;

/** View binding for activity_single_radio.xml. */
public final class ActivitySingleRadioBinding implements ViewBinding {
    private final FrameLayout root;
    public final Toolbar toolbar;
    public final FrameLayout layoutBackground;
    public final ImageView imgBackground;
    public final LayoutPlayer layoutPlayer;

    private ActivitySingleRadioBinding(View root) {
        // The root must be a FrameLayout; any other root type throws ClassCastException.
        this.root = (FrameLayout) root;
        toolbar = root.findViewById(R.id.my_toolbar);
        layoutBackground = root.findViewById(R.id.layout_background);
        imgBackground = root.findViewById(R.id.img_background);
        // layout_content must be a LinearLayout; the nested binding keeps it as both its content
        // field and its root.
        layoutPlayer = new LayoutPlayer(root.findViewById(R.id.layout_content));
    }

    public static ActivitySingleRadioBinding inflate(LayoutInflater inflater) {
        // Inflated with no parent and not attached, so the caller must place the returned root.
        return new ActivitySingleRadioBinding(inflater.inflate(R.layout.activity_single_radio, null, false));
    }

    @Override
    public FrameLayout getRoot() {
        return root;
    }

    /** The player part: artwork, texts, play button, volume and social rows. */
    public static final class LayoutPlayer implements ViewBinding {
        public final LinearLayout layoutContent;
        public final FrameLayout layoutPlay;
        public final FloatingActionButton fbPlay;
        public final CircularProgressIndicator progressLoading;
        public final ImageView imgCover;
        public final TextView tvRadioName, tvRadioInfo, tvSleepTimer;
        public final EqualizerView equalizer;
        public final IndicatorSeekBar seekBarVolume;
        public final ImageView imgVolumeDown, imgVolumeUp;
        public final LinearLayout layoutFacebook, layoutTwitter, layoutWebsite, layoutInstagram;
        public final ImageView btnFacebook, btnTwitter, btnWebsite, btnInstagram, btnShare;

        /**
         * A missing id leaves its field null instead of failing here, so the problem shows only
         * when a caller uses that view.
         */
        private LayoutPlayer(LinearLayout root) {
            layoutContent = root;
            layoutPlay = root.findViewById(R.id.layout_play);
            fbPlay = root.findViewById(R.id.fb_play);
            progressLoading = root.findViewById(R.id.progress_loading);
            imgCover = root.findViewById(R.id.img_cover);
            tvRadioName = root.findViewById(R.id.tv_radio_name);
            tvRadioInfo = root.findViewById(R.id.tv_radio_info);
            tvSleepTimer = root.findViewById(R.id.tv_sleep_timer);
            equalizer = root.findViewById(R.id.equalizer);
            seekBarVolume = root.findViewById(R.id.seek_bar_volume);
            imgVolumeDown = root.findViewById(R.id.img_volume_down);
            imgVolumeUp = root.findViewById(R.id.img_volume_up);
            // Each social link has a row layout with an icon inside it, for Facebook, Twitter,
            // website and Instagram; the share icon has no row of its own.
            layoutFacebook = root.findViewById(R.id.layout_facebook);
            btnFacebook = root.findViewById(R.id.btn_facebook);
            layoutTwitter = root.findViewById(R.id.layout_twitter);
            btnTwitter = root.findViewById(R.id.btn_twitter);
            layoutWebsite = root.findViewById(R.id.layout_website);
            btnWebsite = root.findViewById(R.id.btn_website);
            layoutInstagram = root.findViewById(R.id.layout_instagram);
            btnInstagram = root.findViewById(R.id.btn_instagram);
            btnShare = root.findViewById(R.id.btn_share);
        }

        @Override
        public LinearLayout getRoot() {
            // The root is the same view as layoutContent.
            return layoutContent;
        }
    }
}
