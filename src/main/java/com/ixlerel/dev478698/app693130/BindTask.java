package com.ixlerel.dev478698.app693130;

/**
 * Marks the cache service that the screens bind to; its listener hears of each cache state change.
 */
public interface BindTask {

    interface StatusListener {
        void onStatusChanged(String uri, CacheItem.CacheState state);
    }
}
