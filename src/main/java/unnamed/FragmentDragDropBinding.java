/*
 * A hand-written view binding for the full player layout. inflate creates the view tree and can
 * attach it to a parent; the constructor then looks up each child by id once and stores it in a
 * public final field, so callers reach views without repeated lookups. The layout's root must be a
 * FrameLayout, because it is cast to one. A field is null when the layout has no view with that
 * id, since findViewById returns null in that case.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.viewbinding.ViewBinding;

import com.galsato.ninetiesmusic.R;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.progressindicator.CircularProgressIndicator;
import com.like.LikeButton;
import com.warkiz.widget.IndicatorSeekBar;

/** View binding for fragment_drag_drop_player.xml (the full player in the bottom sheet). */
public final class FragmentDragDropBinding implements ViewBinding {
    private final FrameLayout root;
    public final FrameLayout layoutContainer;
    public final ImageView imgBg;
    public final View imgBgOverlay;
    public final ImageView btnClose, imgArtwork;
    public final TextView tvRadioName, tvBitrate, tvTitle, tvSubtitle, tvElapsedTime;
    public final LikeButton btnFavorite;
    public final EqualizerView equalizer;
    public final LinearLayout layoutControl;
    public final AppCompatImageButton btnPrev, btnNext;
    public final FloatingActionButton fbPlay;
    public final CircularProgressIndicator progressBar;
    public final IndicatorSeekBar seekBarVolume;
    public final ImageView imgVolumeDown, imgVolumeUp;
    public final LinearLayout layoutFacebook, layoutTwitter, layoutWebsite, layoutInstagram;
    public final ImageView btnFacebook, btnTwitter, btnWebsite, btnInstagram, btnShare;

    private FragmentDragDropBinding(View root) {
        // Throws ClassCastException if the layout root is not a FrameLayout.
        this.root = (FrameLayout) root;
        layoutContainer = root.findViewById(R.id.layout_container);
        imgBg = root.findViewById(R.id.img_bg);
        imgBgOverlay = root.findViewById(R.id.img_bg_overlay);
        btnClose = root.findViewById(R.id.btn_close);
        imgArtwork = root.findViewById(R.id.img_artwork);
        tvRadioName = root.findViewById(R.id.tv_radio_name);
        tvBitrate = root.findViewById(R.id.tv_bitrate);
        tvTitle = root.findViewById(R.id.tv_title);
        tvSubtitle = root.findViewById(R.id.tv_subtitle);
        tvElapsedTime = root.findViewById(R.id.tv_elapsed_time);
        btnFavorite = root.findViewById(R.id.btn_favorite);
        equalizer = root.findViewById(R.id.equalizer);
        layoutControl = root.findViewById(R.id.layout_control);
        btnPrev = root.findViewById(R.id.btn_prev);
        fbPlay = root.findViewById(R.id.fb_play);
        btnNext = root.findViewById(R.id.btn_next);
        progressBar = root.findViewById(R.id.progress_bar);
        seekBarVolume = root.findViewById(R.id.seek_bar_volume);
        imgVolumeDown = root.findViewById(R.id.img_volume_down);
        imgVolumeUp = root.findViewById(R.id.img_volume_up);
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

    public static FragmentDragDropBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflating against the parent without attaching still gives the root the parent's layout
        // params; attaching is done separately below.
        View root = inflater.inflate(R.layout.fragment_drag_drop_player, parent, false);
        if (attachToParent) {
            // The parent must be non-null when attachToParent is true.
            parent.addView(root);
        }
        return new FragmentDragDropBinding(root);
    }

    @Override
    public FrameLayout getRoot() {
        return root;
    }
}
