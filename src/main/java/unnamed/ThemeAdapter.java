/*
 * Binds theme models through the shared named-item binding and marks the stored theme with a check
 * image.
 */
package unnamed;

import android.content.Context;
import android.view.View;

import com.galsato.ninetiesmusic.model.ThemeModel;

import java.util.ArrayList;

/** Theme cards; the chosen theme carries a check mark. */
public class ThemeAdapter extends BaseRecyclerAdapter<ThemeModel> {
    private final String urlHost;
    private final int itemSize;
    private final int uiType;

    public ThemeAdapter(Context context, ArrayList<ThemeModel> listModels, String urlHost, int itemSize, int uiType) {
        super(context, listModels, null);
        this.urlHost = urlHost;
        this.itemSize = itemSize;
        this.uiType = uiType;
    }

    @Override
    protected void bindItem(ItemHolder holder, ThemeModel model) {
        bindNamedItem(holder, model.getName(), model.getArtWork(urlHost), uiType, itemSize);
        // Each bind reads the stored theme id, which defaults to -1, so with no theme chosen a
        // card is checked only if its model id is -1.
        holder.imgSelected.setVisibility(SettingManager.getThemeId(context) == model.getId() ? View.VISIBLE : View.GONE);
    }
}
