package com.ixlerel.dev478698.app693130;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Loads a cache map file on a worker thread, registers the map with AudioCacheService under the
 * file's name, and reports LOADED, FILE_NOT_FOUND, CANCELLED or ERROR as a local broadcast that
 * carries the request's extras (FILENAME, MERGE_AND_DELETE).
 */
public class AudioCacheLoader extends IntentService {

    private volatile CancelToken currentTask;
    private LocalBroadcastManager localBroadcastManager;

    public AudioCacheLoader() {
        super("AudioCacheLoader");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // Stops a load still running when the service goes away.
        CancelToken task = currentTask;
        if (task != null) {
            task.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String fileName = intent.getStringExtra("com.ixlerel.dev478698.app693130.extra.FILENAME");
        AudioCacheMap audioCache = new AudioCacheMap();

        String result;
        currentTask = new SimpleCancelToken();
        try {
            audioCache.load(this, fileName, currentTask);
            if (currentTask.isCancelled()) {
                result = "CANCELLED";
            } else {
                AudioCacheService.putCacheMap(fileName, audioCache);
                result = "LOADED";
            }
        } catch (FileNotFoundException e) {
            result = "FILE_NOT_FOUND";
        } catch (IOException e) {
            e.printStackTrace();
            result = "ERROR";
        }
        currentTask = null;

        Intent resultIntent = new Intent();
        resultIntent.setAction("com.ixlerel.dev478698.app693130.AudioCacheLoader.broadcast." + result);
        resultIntent.addCategory(Intent.CATEGORY_DEFAULT);
        resultIntent.putExtras(intent.getExtras());
        localBroadcastManager.sendBroadcast(resultIntent);
    }
}
