package com.ixlerel.dev478698.app693130;

/**
 * The seven values of a SHOUTcast status line (the server's 7.html page): listeners, stream status,
 * peak, max, unique listeners, bitrate and the song title.
 */
public final class StreamMetadata {

    private static final StreamMetadata EMPTY = new StreamMetadata(0, 0, 0, 0, 0, 0, "");

    public final int currentListeners;
    public final int streamStatus;
    public final int peakListeners;
    public final int maxListeners;
    public final int uniqueListeners;
    public final int bitrate;
    private final String songTitle;

    public StreamMetadata(int currentListeners, int streamStatus, int peakListeners, int maxListeners,
                          int uniqueListeners, int bitrate, String songTitle) {
        this.currentListeners = currentListeners;
        this.streamStatus = streamStatus;
        this.peakListeners = peakListeners;
        this.maxListeners = maxListeners;
        this.uniqueListeners = uniqueListeners;
        this.bitrate = bitrate;
        this.songTitle = songTitle;
    }

    /** The shared instance that stands for "no metadata"; the screens compare it by identity. */
    public static StreamMetadata empty() {
        return EMPTY;
    }

    /** The song now playing, never null ("" when the server gives none). */
    public String getSongTitle() {
        return songTitle;
    }
}
