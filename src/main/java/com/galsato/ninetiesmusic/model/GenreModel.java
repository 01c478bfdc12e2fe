/*
 * A genre whose image path is resolved against the backend host into an absolute URL.
 */
package com.galsato.ninetiesmusic.model;

import com.galsato.ninetiesmusic.ypylibs.model.AbstractModel;

public class GenreModel extends AbstractModel {
    private String img;

    public String getArtWork(String urlEndPoint) {
        return resolveUrl(img, urlEndPoint);
    }
}
