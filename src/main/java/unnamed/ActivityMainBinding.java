/*
 * A hand-written view binding for the main screen: inflation yields a drawer root, and lookups
 * then run section by section, first the navigation view and the content area, then the player
 * bottom sheet inside the content. Each nested section is itself a ViewBinding whose getRoot
 * returns its own sub-layout. Every field is resolved once in a constructor and never changes.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewbinding.ViewBinding;

import com.galsato.ninetiesmusic.R;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;

/** View binding for activity_main.xml. */
public final class ActivityMainBinding implements ViewBinding {
    public final DrawerLayout drawerLayout;
    public final NavigationView navigationView;
    public final Content content;

    private ActivityMainBinding(View root) {
        // The layout's root must be a DrawerLayout; any other root type throws ClassCastException
        // here.
        drawerLayout = (DrawerLayout) root;
        navigationView = root.findViewById(R.id.navigation_view);
        // The layout_content view is passed to the content section typed as a CoordinatorLayout,
        // inferred from that constructor's parameter.
        content = new Content(root.findViewById(R.id.layout_content));
    }

    public static ActivityMainBinding inflate(LayoutInflater inflater) {
        // Inflates with no parent and attachToRoot false, so the caller must place the root
        // itself, for example with setContentView.
        return new ActivityMainBinding(inflater.inflate(R.layout.activity_main, null, false));
    }

    @Override
    public DrawerLayout getRoot() {
        // Returns the same view held in drawerLayout; there is no separate root field.
        return drawerLayout;
    }

    /** The CoordinatorLayout with the app bar, pages and player sheet. */
    public static final class Content implements ViewBinding {
        private final CoordinatorLayout root;
        public final AppBarLayout appBar;
        public final TabLayout tabLayout;
        public final YPYViewPager viewPager;
        public final FrameLayout container;
        public final View touchLayer;
        public final ImageView backgroundLayout;
        public final PlayerSheet playerSheet;

        /**
         * Lookups start from the content root, so an id that exists only outside this section
         * comes back as null.
         */
        private Content(CoordinatorLayout root) {
            this.root = root;
            appBar = root.findViewById(R.id.app_bar);
            tabLayout = root.findViewById(R.id.tab_layout);
            viewPager = root.findViewById(R.id.view_pager);
            container = root.findViewById(R.id.container);
            touchLayer = root.findViewById(R.id.touch_layer);
            backgroundLayout = root.findViewById(R.id.background_layout);
            // The player sheet is looked up inside the content section and must be a
            // RelativeLayout.
            playerSheet = new PlayerSheet(root.findViewById(R.id.layout_player_sheet));
        }

        @Override
        public CoordinatorLayout getRoot() {
            return root;
        }
    }

    /** The bottom sheet: mini player on top of the full player fragment. */
    public static final class PlayerSheet implements ViewBinding {
        private final RelativeLayout root;
        public final View sheetBackground;
        public final RelativeLayout miniPlayerLayout;
        public final FrameLayout fullPlayerLayout;
        public final TextView tvSmallTitle, tvSmallInfo;
        public final ImageView imgSmallArt;
        public final AppCompatImageButton btnSmallPrev, btnSmallPlay, btnSmallNext;
        public final ProgressBar progressSmall;

        /**
         * Each lookup is scoped to the sheet, so these ids must exist under layout_player_sheet; a
         * missing id leaves its field null.
         */
        private PlayerSheet(RelativeLayout root) {
            this.root = root;
            sheetBackground = root.findViewById(R.id.sheet_background);
            miniPlayerLayout = root.findViewById(R.id.mini_player_layout);
            fullPlayerLayout = root.findViewById(R.id.full_player_layout);
            tvSmallTitle = root.findViewById(R.id.tv_small_title);
            tvSmallInfo = root.findViewById(R.id.tv_small_info);
            imgSmallArt = root.findViewById(R.id.img_small_art);
            btnSmallPrev = root.findViewById(R.id.btn_small_prev);
            btnSmallPlay = root.findViewById(R.id.btn_small_play);
            btnSmallNext = root.findViewById(R.id.btn_small_next);
            progressSmall = root.findViewById(R.id.progress_small);
        }

        @Override
        public RelativeLayout getRoot() {
            return root;
        }
    }
}
