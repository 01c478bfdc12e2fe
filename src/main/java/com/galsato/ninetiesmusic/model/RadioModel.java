/*
 * A station that Gson reads from backend JSON, plus transient fields Gson skips that hold what is
 * playing and UI state. getLinkRadio turns a playlist link into a stream URL through
 * ApiClient.download, getMetaData joins the current artist and song, and hasGenre matches a genre
 * id against the station's genre list.
 */
package com.galsato.ninetiesmusic.model;

import android.content.Context;
import android.text.TextUtils;

import com.galsato.ninetiesmusic.ypylibs.model.AbstractModel;
import com.google.gson.annotations.SerializedName;

import java.util.Locale;

import unnamed.ApiClient;

/**
 * A station (or a podcast episode played like one). Song, artist, favorite and counting flags
 * are runtime state and are not serialized.
 */
public class RadioModel extends AbstractModel {
    private String tags;
    @SerializedName("bitrate")
    private String bitRate;
    private String img;
    @SerializedName("link_radio")
    private String linkRadio;
    @SerializedName("user_agent")
    private String userAgent;
    @SerializedName("url_facebook")
    private String urlFacebook;
    @SerializedName("url_twitter")
    private String urlTwitter;
    @SerializedName("url_website")
    private String urlWebsite;
    @SerializedName("url_instagram")
    private String urlInstagram;
    /**
     * Genre ids from the JSON; null when the key is absent, and hasGenre then matches nothing.
     */
    private long[] genres;

    private transient boolean isPlaceholder;
    private transient boolean isFavorite;
    private transient boolean isCalculateCount;
    private transient String song;
    private transient String artist;

    public RadioModel() {
    }

    public RadioModel(boolean isPlaceholder) {
        this.isPlaceholder = isPlaceholder;
    }

    /**
     * Builds a station locally without JSON; bit rate, user agent, social links and genres stay
     * null.
     */
    public RadioModel(long id, String name, String linkRadio, String img, String tags) {
        this.id = id;
        this.name = name;
        this.linkRadio = linkRadio;
        this.img = img;
        this.tags = tags;
    }

    public boolean isPlaceholder() {
        return isPlaceholder;
    }

    public String getTags() {
        return tags;
    }

    public String getBitRate() {
        return bitRate;
    }

    public String getUrlFacebook() {
        return urlFacebook;
    }

    public String getUrlTwitter() {
        return urlTwitter;
    }

    public String getUrlWebsite() {
        return urlWebsite;
    }

    public String getUrlInstagram() {
        return urlInstagram;
    }

    public boolean isFavorite() {
        return isFavorite;
    }

    public void setFavorite(boolean favorite) {
        isFavorite = favorite;
    }

    public String getArtWork(String urlEndPoint) {
        return resolveUrl(img, urlEndPoint);
    }

    public String getSong() {
        return song;
    }

    public void setSong(String song) {
        this.song = song;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    /**
     * "artist - song", or whichever of the two is known; null when neither is.
     */
    public String getMetaData() {
        // TextUtils.isEmpty treats null and "" alike, so an empty song string counts as unknown;
        // for example, artist "A" with song "" gives "A".
        if (TextUtils.isEmpty(artist)) return TextUtils.isEmpty(song) ? null : song;
        return TextUtils.isEmpty(song) ? artist : artist + " - " + song;
    }

    public boolean isCalculateCount() {
        return isCalculateCount;
    }

    public void setCalculateCount(boolean calculateCount) {
        isCalculateCount = calculateCount;
    }

    /**
     * The stream URL. A .pls/.m3u/.m3u8 link is downloaded and its first stream URL returned
     * (null when there is none). Blocks: call it on a background thread.
     */
    public String getLinkRadio(Context context) {
        if (linkRadio == null) return null;
        // Lowercases the link and strips everything from the first ? or #, so only the path
        // decides the type; for example, "X/Live.PLS?t=1" becomes "x/live.pls".
        String path = linkRadio.toLowerCase(Locale.US).replaceAll("[?#].*$", "");
        // Any other link is returned as it is, with no network call.
        if (!path.endsWith(".pls") && !path.endsWith(".m3u") && !path.endsWith(".m3u8")) return linkRadio;
        // Fetches the playlist body with a GET; a failed download or an empty response makes the
        // method return null.
        String text = ApiClient.download(linkRadio, false);
        if (text == null) return null;
        // Scans the body line by line, splitting on LF or CRLF, and returns the first http or
        // https URL it finds.
        for (String line : text.split("\\r?\\n")) {
            line = line.trim();
            // A PLS entry of the form File1=<url> keeps only the text after the first =; plain M3U
            // lines are checked whole, and # comment lines and relative paths never match.
            if (line.toLowerCase(Locale.US).startsWith("file") && line.contains("=")) {
                line = line.substring(line.indexOf('=') + 1).trim();
            }
            if (line.startsWith("http://") || line.startsWith("https://")) return line;
        }
        return null;
    }

    public String getUserAgentRadio() {
        return userAgent;
    }

    public boolean hasGenre(long genreId) {
        if (genres != null) {
            for (long genre : genres) {
                if (genre == genreId) return true;
            }
        }
        return false;
    }
}
