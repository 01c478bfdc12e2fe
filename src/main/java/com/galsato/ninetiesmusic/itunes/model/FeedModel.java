/*
 * Holds the "results" array of the top-podcast feed as podcast models, filled by Gson; it is null
 * when the key is absent.
 */
package com.galsato.ninetiesmusic.itunes.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class FeedModel {
    @SerializedName("results")
    private ArrayList<PodCastModel> listPodcast;

    public ArrayList<PodCastModel> getListPodcast() {
        return listPodcast;
    }
}
