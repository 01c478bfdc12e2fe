/*
 * Binds podcast models into the shared card holder, showing artwork, name and artist with the
 * favorite button hidden, and leaves placeholder detection to the model. A positive width given at
 * construction is forced onto every new card, while zero keeps the layout's own width.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.galsato.ninetiesmusic.R;
import com.galsato.ninetiesmusic.itunes.model.PodCastModel;
import com.galsato.ninetiesmusic.ypylibs.imageloader.GlideImageLoader;

import java.util.ArrayList;

/** Podcast cards: artwork, name and artist; a fixed width when given one (the top chart section). */
public class PodcastAdapter extends BaseRecyclerAdapter<PodCastModel> {
    private final int itemWidth;

    public PodcastAdapter(Context context, ArrayList<PodCastModel> listModels) {
        // Zero width means onCreateViewHolder leaves the inflated width untouched.
        this(context, listModels, 0);
    }

    public PodcastAdapter(Context context, ArrayList<PodCastModel> listModels, int itemWidth) {
        super(context, listModels, null);
        this.itemWidth = itemWidth;
    }

    @Override
    protected boolean isPlaceholder(PodCastModel model) {
        return model.isPlaceholder();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = super.onCreateViewHolder(parent, viewType);
        if (itemWidth > 0) {
            // Only the width of the holder's existing layout params changes; height and margins
            // stay as inflated.
            holder.itemView.getLayoutParams().width = itemWidth;
        }
        return holder;
    }

    @Override
    protected void bindItem(ItemHolder holder, PodCastModel model) {
        applyLayout(holder, 2, itemWidth);
        holder.tvName.setText(model.getName());
        holder.tvInfo.setText(model.getArtist());
        // Podcasts have no favorite action, so the button is hidden on every bind and a recycled
        // holder cannot show it.
        holder.btnFavorite.setVisibility(View.GONE);
        GlideImageLoader.displayImage(context, holder.imgArt, model.getArtWork(), R.drawable.ic_rect_img_default);
    }
}
