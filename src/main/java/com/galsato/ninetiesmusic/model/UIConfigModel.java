/*
 * List style codes per screen, which Gson reads as ints; a missing key leaves 0, which is none of
 * the listed codes. The getters return the codes unchanged, so callers do any mapping from code to
 * layout.
 */
package com.galsato.ninetiesmusic.model;

import com.google.gson.annotations.SerializedName;

/**
 * List styles per screen (assets/ui_config.json). 1 list, 2 grid 2 cols, 3 list card,
 * 4 grid 3 cols, 5 grid by width.
 */
public class UIConfigModel {
    @SerializedName("ui_top_chart")
    private int uiTopChart;
    @SerializedName("ui_genre")
    private int uiGenre;
    @SerializedName("ui_favorite")
    private int uiFavorite;
    @SerializedName("ui_themes")
    private int uiThemes;
    @SerializedName("ui_detail_genre")
    private int uiDetailGenre;
    @SerializedName("ui_search")
    private int uiSearch;
    @SerializedName("ui_player")
    private int uiPlayer;
    /**
     * Read as an int, not as a boolean, in the same way as the style codes.
     */
    @SerializedName("is_full_bg")
    private int isFullBg;

    public int getUiTopChart() {
        return uiTopChart;
    }

    public int getUiGenre() {
        return uiGenre;
    }

    public int getUiFavorite() {
        return uiFavorite;
    }

    public int getUiThemes() {
        return uiThemes;
    }

    public int getUiDetailGenre() {
        return uiDetailGenre;
    }

    public int getUiSearch() {
        return uiSearch;
    }

    public int getUiPlayer() {
        return uiPlayer;
    }

    public int getIsFullBg() {
        return isFullBg;
    }
}
