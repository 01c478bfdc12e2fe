package unnamed;

import android.content.Context;
import android.view.View;

import com.galsato.ninetiesmusic.R;
import com.galsato.ninetiesmusic.model.GenreModel;
import com.galsato.ninetiesmusic.ypylibs.imageloader.GlideImageLoader;

import java.util.ArrayList;

/** Genre rows or cards: artwork and name. */
public class GenreAdapter extends BaseRecyclerAdapter<GenreModel> {
    private final String urlHost;
    private final int itemSize;
    private final int uiType;

    public GenreAdapter(Context context, ArrayList<GenreModel> listModels, String urlHost, int itemSize, int uiType) {
        super(context, listModels, null);
        this.urlHost = urlHost;
        this.itemSize = itemSize;
        this.uiType = uiType;
    }

    @Override
    protected void bindItem(ItemHolder holder, GenreModel model) {
        applyLayout(holder, uiType, itemSize);
        holder.tvName.setText(model.getName());
        holder.tvInfo.setVisibility(View.GONE);
        holder.btnFavorite.setVisibility(View.GONE);
        GlideImageLoader.displayImage(context, holder.imgArt, model.getArtWork(urlHost), R.drawable.ic_rect_img_default);
    }
}
