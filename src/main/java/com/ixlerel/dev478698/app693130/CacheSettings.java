package com.ixlerel.dev478698.app693130;

import android.os.Environment;

/**
 * Whether the audio cache can be used: its files live in the app's external storage, so kept files
 * can be read while that storage is mounted, and files can be downloaded or deleted while it is
 * writable.
 */
public class CacheSettings {

    public static boolean isCachingEnabled() {
        String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
    }

    public static boolean canDownload() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
