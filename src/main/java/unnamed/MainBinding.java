/*
 * Inflates the list-screen layout and keeps its root and four child views, so a fragment can reach
 * the swipe-to-refresh wrapper, the recycler, the progress bar and the no-result text without
 * looking them up again.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;

import com.galsato.ninetiesmusic.R;

/** View binding for fragment_list.xml, the list screen of every list fragment. */
public final class MainBinding implements ViewBinding {
    private final FrameLayout root;
    public final SwipeRefreshLayout swipeRefresh;
    public final RecyclerView recyclerView;
    public final ProgressBar progressBar;
    public final TextView tvNoResult;

    private MainBinding(View root) {
        // The cast requires the layout's root to be a FrameLayout; any other root type throws
        // ClassCastException here.
        this.root = (FrameLayout) root;
        swipeRefresh = root.findViewById(R.id.swipe_refresh);
        recyclerView = root.findViewById(R.id.recycler_view);
        progressBar = root.findViewById(R.id.progress_bar);
        tvNoResult = root.findViewById(R.id.tv_no_result);
    }

    public static MainBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflating with the parent but attach false gives the root layout params built from the
        // parent; it is then added by hand only when asked.
        View root = inflater.inflate(R.layout.fragment_list, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return new MainBinding(root);
    }

    @Override
    public FrameLayout getRoot() {
        return root;
    }
}
