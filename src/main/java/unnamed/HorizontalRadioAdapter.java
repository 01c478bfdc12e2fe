/*
 * Makes every row created by the base adapter a fixed width, for use in horizontally scrolling
 * lists. It also exposes the favorite listener setter under another name.
 */
package unnamed;

import android.content.Context;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.galsato.ninetiesmusic.model.RadioModel;

import java.util.ArrayList;

/** Radio cards of a fixed width, for the horizontal sections of the top chart. */
public class HorizontalRadioAdapter extends RadioListAdapter {
    private final int itemWidth;

    public HorizontalRadioAdapter(Context context, ArrayList<RadioModel> listModels, String urlHost, int itemWidth) {
        // The item width also goes to the base adapter as its item size, with 2 as the UI type.
        super(context, listModels, urlHost, itemWidth, 2);
        this.itemWidth = itemWidth;
    }

    /**
     * Another name for setOnFavoriteListener.
     */
    public void setOnFavoriteClickListener(OnFavoriteListener listener) {
        setOnFavoriteListener(listener);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = super.onCreateViewHolder(parent, viewType);
        // The params are changed before the row is laid out, so no setLayoutParams call is needed;
        // every view type gets this width.
        holder.itemView.getLayoutParams().width = itemWidth;
        return holder;
    }
}
