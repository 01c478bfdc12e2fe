/*
 * A podcast entry that Gson reads from the feed and that Android passes between components as a
 * Parcelable; its id and name live in the base model. The placeholder flag is transient, so Gson
 * never sets it, yet it still travels through the parcel.
 */
package com.galsato.ninetiesmusic.itunes.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.galsato.ninetiesmusic.ypylibs.model.AbstractModel;

/**
 * A podcast of the top-podcast feed. Its id is what the podcast lookup takes to find the
 * episode feed.
 */
public class PodCastModel extends AbstractModel implements Parcelable {
    private String artistName;
    private String artworkUrl100;
    private transient boolean isPlaceholder;

    public PodCastModel() {
    }

    public PodCastModel(boolean isPlaceholder) {
        this.isPlaceholder = isPlaceholder;
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them; changing one side without
     * the other misreads every field after the change.
     */
    private PodCastModel(Parcel in) {
        id = in.readLong();
        name = in.readString();
        artistName = in.readString();
        artworkUrl100 = in.readString();
        isPlaceholder = in.readByte() != 0;
    }

    public boolean isPlaceholder() {
        return isPlaceholder;
    }

    public String getArtist() {
        return artistName;
    }

    public String getArtWork() {
        return artworkUrl100;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(name);
        dest.writeString(artistName);
        dest.writeString(artworkUrl100);
        // The boolean is stored as one byte, 1 for true and 0 for false, and any non-zero byte
        // reads back as true.
        dest.writeByte((byte) (isPlaceholder ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PodCastModel> CREATOR = new Creator<PodCastModel>() {
        @Override
        public PodCastModel createFromParcel(Parcel in) {
            return new PodCastModel(in);
        }

        @Override
        public PodCastModel[] newArray(int size) {
            return new PodCastModel[size];
        }
    };
}
