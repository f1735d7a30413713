package com.ixlerel.dev478698.app693130;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One track of a playlist: its title, description, uri and track type, plus the tags that the
 * track info fills in.
 */
public class AudioItem implements Parcelable {

    /**
     * How a track is played: an asset of the app (its uri is a name in the playlist's folder), a
     * file at a URL, which can be cached, or a live stream.
     */
    public enum TrackType {
        ASSET, URL, LIVE_STREAM;

        public boolean isLive() {
            return this == LIVE_STREAM;
        }
    }

    public String title;
    public String description;
    public String uri;
    public TrackType type;
    public String album;
    public String artist;
    public String year;

    public AudioItem(String title, String description, String uri, TrackType type) {
        this.title = title;
        this.description = description;
        this.uri = uri;
        this.type = type;
    }

    /**
     * A placeholder with an empty uri, which is never the same as a real track.
     */
    public static AudioItem empty() {
        return new AudioItem("", "", "", TrackType.URL);
    }

    public boolean isAsset() {
        return type == TrackType.ASSET;
    }

    /**
     * A file at a URL can be downloaded into the cache; an asset or a live stream cannot.
     */
    public boolean isCacheable() {
        return type == TrackType.URL;
    }

    /**
     * True when the uri is a web address, worth putting in the share text.
     */
    public boolean hasUri() {
        return uri != null && (uri.startsWith("http://") || uri.startsWith("https://"));
    }

    /**
     * The same track: same uri and type, even when the item was read again from the file.
     */
    public boolean isSameAs(AudioItem other) {
        return other != null && type == other.type && uri != null && uri.equals(other.uri);
    }

    public static boolean areSame(AudioItem a, AudioItem b) {
        return a == b || (a != null && a.isSameAs(b));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(description);
        dest.writeString(uri);
        dest.writeString(type.name());
        dest.writeString(album);
        dest.writeString(artist);
        dest.writeString(year);
    }

    public static final Parcelable.Creator<AudioItem> CREATOR = new Parcelable.Creator<AudioItem>() {
        @Override
        public AudioItem createFromParcel(Parcel in) {
            AudioItem item = new AudioItem(in.readString(), in.readString(), in.readString(),
                    TrackType.valueOf(in.readString()));
            item.album = in.readString();
            item.artist = in.readString();
            item.year = in.readString();
            return item;
        }

        @Override
        public AudioItem[] newArray(int size) {
            return new AudioItem[size];
        }
    };
}
