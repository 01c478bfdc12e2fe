/*
 * Outer wrapper of the top-podcast feed; the list is reached through
 * getFeedModel().getListPodcast(), and either step may return null.
 */
package com.galsato.ninetiesmusic.itunes.model;

import com.google.gson.annotations.SerializedName;

/**
 * The top-podcast feed: {"feed":{"results":[...]}}.
 */
public class TopITunesModel {
    @SerializedName("feed")
    private FeedModel feedModel;

    public FeedModel getFeedModel() {
        return feedModel;
    }
}
