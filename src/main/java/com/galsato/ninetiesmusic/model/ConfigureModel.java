/*
 * Configuration that Gson reads from JSON keys; a missing key leaves a string null and a boolean
 * false. The online and single-mode flags also have setters, so running code can change them after
 * loading.
 */
package com.galsato.ninetiesmusic.model;

import com.google.gson.annotations.SerializedName;

/**
 * The app configuration (assets/configure.json): backend, podcast feed and cover-art services.
 */
public class ConfigureModel {
    @SerializedName("url_end_point")
    private String urlEndPoint;
    @SerializedName("api_key")
    private String apiKey;
    @SerializedName("online_app")
    private boolean onlineApp;
    @SerializedName("single_mode")
    private boolean singleMode;
    @SerializedName("url_podcast")
    private String urlPodcast;
    @SerializedName("url_cover")
    private String urlCover;
    /**
     * Key sent to the cover-art lookup, kept apart from the backend apiKey.
     */
    @SerializedName("cover_api_key")
    private String coverApiKey;

    public String getUrlEndPoint() {
        return urlEndPoint;
    }

    public String getApiKey() {
        return apiKey;
    }

    public boolean isOnlineApp() {
        return onlineApp;
    }

    /**
     * Changes only this in-memory object; nothing here writes the value back to the asset.
     */
    public void setOnlineApp(boolean onlineApp) {
        this.onlineApp = onlineApp;
    }

    public boolean isSingleMode() {
        return singleMode;
    }

    public void setSingleMode(boolean singleMode) {
        this.singleMode = singleMode;
    }

    public String getUrlPodcast() {
        return urlPodcast;
    }

    public String getUrlCover() {
        return urlCover;
    }

    public String getCoverApiKey() {
        return coverApiKey;
    }
}
