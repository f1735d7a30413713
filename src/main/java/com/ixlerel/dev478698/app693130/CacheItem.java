package com.ixlerel.dev478698.app693130;

/**
 * One entry of the audio cache map: the state of a track, whether its downloaded file is kept
 * (persistent), where that file is, and the progress stored for it.
 */
public class CacheItem {

    public enum CacheState {
        NONE, READY, QUEUED, DOWNLOADING, DOWNLOADED, CANCELLED, ERROR, PLAYING, STREAMING, PAUSED, STOPPED
    }

    public CacheState state = CacheState.NONE;
    public boolean persistent;
    public String path = "";
    public int progress;

    public static CacheItem empty() {
        return new CacheItem();
    }
}
