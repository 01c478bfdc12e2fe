/*
 * Binds genres in rows or cards through the shared named-item layout, with no header. The artwork
 * address comes from the model's getArtWork(urlHost).
 */
package unnamed;

import android.content.Context;

import com.galsato.ninetiesmusic.model.GenreModel;

import java.util.ArrayList;

/** Genre rows or cards: artwork and name. */
public class GenreAdapter extends BaseRecyclerAdapter<GenreModel> {
    /**
     * Passed to getArtWork on every bind.
     */
    private final String urlHost;
    private final int itemSize;
    private final int uiType;

    /**
     * itemSize and uiType go to applyLayout; only grid types use itemSize.
     */
    public GenreAdapter(Context context, ArrayList<GenreModel> listModels, String urlHost, int itemSize, int uiType) {
        super(context, listModels, null);
        this.urlHost = urlHost;
        this.itemSize = itemSize;
        this.uiType = uiType;
    }

    @Override
    protected void bindItem(ItemHolder holder, GenreModel model) {
        bindNamedItem(holder, model.getName(), model.getArtWork(urlHost), uiType, itemSize);
    }
}
