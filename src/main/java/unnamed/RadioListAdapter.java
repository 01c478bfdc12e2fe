/*
 * Binds radio models into rows or cards, with the layout type and size fixed at construction, and
 * reports star taps to an optional listener. Each bind shows the radio's song metadata, or its
 * tags when there is none, loads artwork from a URL built with the host, and sets the star from
 * the favorites-list flag or the model's own flag. The two shorter constructors pass no header
 * view, and the first also sets the favorites-list flag to false.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.galsato.ninetiesmusic.R;
import com.galsato.ninetiesmusic.model.RadioModel;
import com.galsato.ninetiesmusic.ypylibs.imageloader.GlideImageLoader;
import com.like.LikeButton;
import com.like.OnLikeListener;

import java.util.ArrayList;

/** Radio rows or cards with a favorite button; the favorites list shows every row as liked. */
public class RadioListAdapter extends BaseRecyclerAdapter<RadioModel> {

    public interface OnFavoriteListener {
        void onFavoriteChanged(RadioModel model, boolean isFavorite);
    }

    private final String urlHost;
    private final int itemSize;
    private final int uiType;
    private final boolean isFavoriteList;
    /**
     * Optional; when null, a star tap changes only the button's look and nothing is reported.
     */
    private OnFavoriteListener favoriteListener;

    public RadioListAdapter(Context context, ArrayList<RadioModel> listModels, String urlHost, int itemSize, int uiType) {
        this(context, listModels, null, urlHost, itemSize, uiType, false);
    }

    public RadioListAdapter(Context context, ArrayList<RadioModel> listModels, String urlHost, int itemSize, int uiType,
                            boolean isFavoriteList) {
        this(context, listModels, null, urlHost, itemSize, uiType, isFavoriteList);
    }

    public RadioListAdapter(Context context, ArrayList<RadioModel> listModels, View headerView, String urlHost,
                            int itemSize, int uiType, boolean isFavoriteList) {
        super(context, listModels, headerView);
        this.urlHost = urlHost;
        this.itemSize = itemSize;
        this.uiType = uiType;
        this.isFavoriteList = isFavoriteList;
    }

    public void setOnFavoriteListener(OnFavoriteListener listener) {
        this.favoriteListener = listener;
    }

    @Override
    protected boolean isPlaceholder(RadioModel model) {
        return model.isPlaceholder();
    }

    @Override
    protected void bindItem(ItemHolder holder, RadioModel model) {
        applyLayout(holder, uiType, itemSize);
        holder.tvName.setText(model.getName());
        String info = model.getMetaData();
        // TextUtils.isEmpty treats null and "" alike, so either one falls back to the tags.
        holder.tvInfo.setText(TextUtils.isEmpty(info) ? model.getTags() : info);
        GlideImageLoader.displayImage(context, holder.imgArt, model.getArtWork(urlHost), R.drawable.ic_rect_img_default);
        holder.btnFavorite.setVisibility(View.VISIBLE);
        holder.btnFavorite.setLiked(isFavoriteList || model.isFavorite());
        // A new listener is set on every bind so that a recycled holder reports the model it now
        // shows, not the one it showed before.
        holder.btnFavorite.setOnLikeListener(new OnLikeListener() {
            @Override
            public void liked(LikeButton likeButton) {
                onFavoriteClick(model, true);
            }

            @Override
            public void unLiked(LikeButton likeButton) {
                onFavoriteClick(model, false);
            }
        });
    }

    private void onFavoriteClick(RadioModel model, boolean isFavorite) {
        if (favoriteListener != null) {
            favoriteListener.onFavoriteChanged(model, isFavorite);
        }
    }
}
