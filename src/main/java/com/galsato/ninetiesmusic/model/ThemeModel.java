/*
 * A theme that Gson reads: a background image plus two gradient colour strings, returned as stored
 * with no parsing or checking here.
 */
package com.galsato.ninetiesmusic.model;

import com.galsato.ninetiesmusic.ypylibs.model.AbstractModel;
import com.google.gson.annotations.SerializedName;

/**
 * A theme: a background image and a gradient given as "#RRGGBB" colours.
 */
public class ThemeModel extends AbstractModel {
    private String img;
    @SerializedName("grad_start_color")
    private String gradStartColor;
    @SerializedName("grad_end_color")
    private String gradEndColor;

    /**
     * A relative image path is joined to the host; an empty or missing image gives null.
     */
    public String getArtWork(String urlEndPoint) {
        return resolveUrl(img, urlEndPoint);
    }

    public String getGradStartColor() {
        return gradStartColor;
    }

    public String getGradEndColor() {
        return gradEndColor;
    }
}
