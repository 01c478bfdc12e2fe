/*
 * Maps adapter positions to models, reserving position 0 for the header view when one is given.
 * Every model row is inflated from item_model. Placeholder rows are bound with zero height and
 * hidden, and all other rows are passed to the subclass's bindItem with a click listener. Static
 * and protected helpers set the row's orientation and image size from the UI type, so subclasses
 * share one row layout.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galsato.ninetiesmusic.R;
import com.galsato.ninetiesmusic.ypylibs.imageloader.GlideImageLoader;
import com.like.LikeButton;

import java.util.ArrayList;

/**
 * Adapter over a list of models, with an optional header row at position 0. Every row uses
 * item_model; ad placeholders take no space, as no ad is shown in them.
 */
public abstract class BaseRecyclerAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Only two view types exist, so any non-header position is a model row.
     */
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;

    public interface ItemClickListener<T> {
        void onItemClick(T model);
    }

    protected final Context context;
    protected final ArrayList<T> listModels;
    private final View headerView;
    private ItemClickListener<T> itemClickListener;

    protected BaseRecyclerAdapter(Context context, ArrayList<T> listModels, View headerView) {
        this.context = context;
        this.listModels = listModels;
        this.headerView = headerView;
    }

    public void setOnItemClickListener(ItemClickListener<T> listener) {
        this.itemClickListener = listener;
    }

    /** Rows that span a whole grid line: the header and the ad placeholders. */
    public boolean isFullSpan(int position) {
        // The header check short-circuits, so isPlaceholder never receives the header's null
        // model.
        return getItemViewType(position) == TYPE_HEADER || isPlaceholder(getModel(position));
    }

    /**
     * By default no model is a placeholder.
     */
    protected boolean isPlaceholder(T model) {
        return false;
    }

    protected abstract void bindItem(ItemHolder holder, T model);

    private int headerCount() {
        return headerView != null ? 1 : 0;
    }

    /**
     * Shifts positions by the header count, e.g. with a header, position 3 maps to list index 2;
     * header positions give null.
     */
    private T getModel(int position) {
        return position < headerCount() ? null : listModels.get(position - headerCount());
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, leaving only the header, if there is one.
        return (listModels != null ? listModels.size() : 0) + headerCount();
    }

    @Override
    public int getItemViewType(int position) {
        return position < headerCount() ? TYPE_HEADER : TYPE_ITEM;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_HEADER) {
            // ViewHolder is abstract, hence the empty anonymous subclass; the one header view is
            // used as it is.
            return new RecyclerView.ViewHolder(headerView) {
            };
        }
        return new ItemHolder(LayoutInflater.from(context).inflate(R.layout.item_model, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        T model = getModel(position);
        // Header rows and null entries are left unbound.
        if (model == null) {
            return;
        }
        ItemHolder itemHolder = (ItemHolder) holder;
        boolean placeholder = isPlaceholder(model);
        ViewGroup.LayoutParams params = itemHolder.itemView.getLayoutParams();
        // Rows are recycled, so height and visibility are reset on every bind; otherwise a row
        // reused after a placeholder would stay collapsed.
        params.height = placeholder ? 0 : ViewGroup.LayoutParams.WRAP_CONTENT;
        itemHolder.itemView.setLayoutParams(params);
        itemHolder.itemView.setVisibility(placeholder ? View.INVISIBLE : View.VISIBLE);
        if (!placeholder) {
            bindItem(itemHolder, model);
            // The listener is read at click time, so setting it later also applies to rows already
            // bound.
            itemHolder.itemView.setOnClickListener(view -> {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(model);
                }
            });
        }
    }

    /**
     * Grid types (2, 4 and 5) show a vertical card whose image is itemSize wide; the others a
     * horizontal row.
     */
    protected static void applyLayout(ItemHolder holder, int uiType, int itemSize) {
        // The cast requires item_model's root to be a LinearLayout; when itemSize is 0 or less,
        // the image keeps its layout size.
        boolean grid = uiType == 2 || uiType == 4 || uiType == 5;
        ((LinearLayout) holder.itemView).setOrientation(grid ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
        if (grid && itemSize > 0) {
            ViewGroup.LayoutParams params = holder.imgArt.getLayoutParams();
            params.width = itemSize;
            params.height = itemSize;
            holder.imgArt.setLayoutParams(params);
        }
    }

    /** A card or row with only artwork and a name, as genres and themes show. */
    protected void bindNamedItem(ItemHolder holder, String name, String artwork, int uiType, int itemSize) {
        applyLayout(holder, uiType, itemSize);
        holder.tvName.setText(name);
        holder.tvInfo.setVisibility(View.GONE);
        holder.btnFavorite.setVisibility(View.GONE);
        GlideImageLoader.displayImage(context, holder.imgArt, artwork, R.drawable.ic_rect_img_default);
    }

    /**
     * Child views of item_model, looked up once per holder.
     */
    public static class ItemHolder extends RecyclerView.ViewHolder {
        public final ImageView imgArt;
        public final TextView tvName;
        public final TextView tvInfo;
        public final LikeButton btnFavorite;
        public final ImageView imgSelected;

        ItemHolder(View itemView) {
            super(itemView);
            imgArt = itemView.findViewById(R.id.img_art);
            tvName = itemView.findViewById(R.id.tv_name);
            tvInfo = itemView.findViewById(R.id.tv_info);
            btnFavorite = itemView.findViewById(R.id.btn_favorite);
            imgSelected = itemView.findViewById(R.id.img_selected);
        }
    }
}
