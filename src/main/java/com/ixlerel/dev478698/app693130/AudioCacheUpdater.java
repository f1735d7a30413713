/*
 * Runs as a queued background service that marks one entry of a stored audio cache map as
 * downloaded. For a SET_DOWNLOADED request, onHandleIntent checks the filename, key and path
 * extras and loads the map from that file into a new AudioCacheMap. It then sets the entry's path,
 * persistent flag and DOWNLOADED state and saves the map back, with the load and the save each
 * under its own CancelToken held in currentTask. Each outcome is reported as a local ERROR,
 * CANCELLED or SAVED broadcast that copies the request's extras. onStartCommand matches
 * AudioCacheSaver: it moves the service to the foreground on Android O and up, and it acts on
 * CANCEL at once by flagging the current token and stopping.
 */
package com.ixlerel.dev478698.app693130;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import java.io.FileNotFoundException;
import java.io.IOException;

public class AudioCacheUpdater extends IntentService {

    private static final String NOTIFICATION_CHANNEL_ID = "audio_cache";
    private static final int NOTIFICATION_ID = R.id.audio_cache_save_notification;

    /**
     * Token of the load or save in progress, or null between steps; onStartCommand flags it on
     * CANCEL and onDestroy flags it on teardown.
     */
    private CancelToken currentTask;
    private LocalBroadcastManager localBroadcastManager;
    /**
     * True only between startForeground in onStartCommand and the next stopForeground; it keeps
     * the stop calls from running without a promotion.
     */
    private boolean foreground;

    public AudioCacheUpdater() {
        super("AudioCacheUpdater");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        localBroadcastManager = LocalBroadcastManager.getInstance(this);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Notification channel is available in Android O and up
            CharSequence name = getString(R.string.audio_manager_notification_channel);
            int importance = NotificationManager.IMPORTANCE_LOW;

            // Same id and settings as AudioCacheSaver's channel, so either service may create it
            // first.
            NotificationChannel mChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, name, importance);
            mChannel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
            mChannel.setShowBadge(false);
            mChannel.enableLights(false);
            mChannel.enableVibration(false);
            notificationManager.createNotificationChannel(mChannel);
        }
    }

    @Override
    public void onDestroy() {
        // Flags a load or save still running when the service is torn down.
        if (currentTask != null) {
            currentTask.cancel();
            currentTask = null;
        }

        if (foreground) {
            stopForeground(true);
            foreground = false;
        }

        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(final Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            // Any other action, CANCEL included, reaches only the foreground cleanup at the end
            // and touches no file.
            if ("com.ixlerel.dev478698.app693130.AudioCacheUpdater.action.SET_DOWNLOADED".equals(action)) {
                // Mark an entry as downloaded and save the cache map to file
                String filename = intent.getStringExtra("com.ixlerel.dev478698.app693130.extra.AUDIO_CACHE_FILENAME");
                // The required extras are checked in turn, and the first one that is null or empty
                // ends the request with ERROR before any file access. For example, a request with
                // a filename but no KEY stops at the second check.
                if (filename == null || filename.length() == 0) {
                    Intent errorIntent = new Intent();
                    errorIntent.setAction("com.ixlerel.dev478698.app693130.AudioCacheUpdater.broadcast.ERROR");
                    errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    errorIntent.putExtras(intent.getExtras());
                    localBroadcastManager.sendBroadcast(errorIntent);
                    if (foreground) {
                        stopForeground(true);
                        foreground = false;
                    }
                    return;
                }
                String key = intent.getStringExtra("com.ixlerel.dev478698.app693130.extra.KEY");
                if (key == null || key.length() == 0) {
                    Intent errorIntent = new Intent();
                    errorIntent.setAction("com.ixlerel.dev478698.app693130.AudioCacheUpdater.broadcast.ERROR");
                    errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    errorIntent.putExtras(intent.getExtras());
                    localBroadcastManager.sendBroadcast(errorIntent);
                    if (foreground) {
                        stopForeground(true);
                        foreground = false;
                    }
                    return;
                }

                String path = intent.getStringExtra("com.ixlerel.dev478698.app693130.extra.PATH");
                if (path == null || path.length() == 0) {
                    Intent errorIntent = new Intent();
                    errorIntent.setAction("com.ixlerel.dev478698.app693130.AudioCacheUpdater.broadcast.ERROR");
                    errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    errorIntent.putExtras(intent.getExtras());
                    localBroadcastManager.sendBroadcast(errorIntent);
                    if (foreground) {
                        stopForeground(true);
                        foreground = false;
                    }
                    return;
                }
                // Built fresh and filled from the file rather than taken from AudioCacheService,
                // so the update is applied to the stored copy.
                final AudioCacheMap audioCache = new AudioCacheMap();

                // Load the cache map from file
                final CancelToken loadTask = new SimpleCancelToken();
                // Published before loading so that a CANCEL handled in onStartCommand can flag
                // this token.
                currentTask = loadTask;
                try {
                    audioCache.load(this, filename, loadTask);
                    // A cancelled load ends with CANCELLED before any setter or save runs, so this
                    // method writes nothing to the file.
                    if (loadTask.isCancelled()) {
                        // Canceled
                        Intent cancelledIntent = new Intent();
                        cancelledIntent.setAction("com.ixlerel.dev478698.app693130.AudioCacheUpdater.broadcast.CANCELLED");
                        cancelledIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        cancelledIntent.putExtras(intent.getExtras());
                        localBroadcastManager.sendBroadcast(cancelledIntent);
                        currentTask = null;
                        if (foreground) {
                            stopForeground(true);
                            foreground = false;
                        }
                        return;
                    }
                    currentTask = null;
                } catch (FileNotFoundException e) {
                    // Ignore
                } catch (IOException e) {
                    // FileNotFoundException is caught ahead of this handler, which Java requires
                    // because it is a subclass of IOException. Any other load failure ends with
                    // ERROR before the map is changed or saved.
                    e.printStackTrace();

                    Intent errorIntent = new Intent();
                    errorIntent.setAction("com.ixlerel.dev478698.app693130.AudioCacheUpdater.broadcast.ERROR");
                    errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    errorIntent.putExtras(intent.getExtras());
                    localBroadcastManager.sendBroadcast(errorIntent);
                    currentTask = null;
                    if (foreground) {
                        stopForeground(true);
                        foreground = false;
                    }
                    return;
                }

                // Set cache state to DOWNLOADED
                audioCache.setPath(key, path);
                // Reached after a completed load or when the file was missing; in the second case
                // the map is still empty when the key's path, persistent flag and DOWNLOADED state
                // are set.
                audioCache.setPersistent(key, true);
                audioCache.setState(key, CacheItem.CacheState.DOWNLOADED);

                // Write the updated cache map back to file
                if (filename != null && filename.length() > 0) {
                    final CancelToken saveTask = new SimpleCancelToken();
                    // Published so that a CANCEL can reach the save the same way it reached the
                    // load.
                    currentTask = saveTask;
                    try {
                        audioCache.save(this, filename, saveTask);
                        // save can return normally after the token was flagged, so the token
                        // decides between CANCELLED and SAVED.
                        if (saveTask.isCancelled()) {
                            // Canceled
                            Intent cancelledIntent = new Intent();
                            cancelledIntent.setAction("com.ixlerel.dev478698.app693130.AudioCacheUpdater.broadcast.CANCELLED");
                            cancelledIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            cancelledIntent.putExtras(intent.getExtras());
                            localBroadcastManager.sendBroadcast(cancelledIntent);
                            if (foreground) {
                                stopForeground(true);
                                foreground = false;
                            }
                            return;
                        }
                        currentTask = null;

                        // SAVED is sent only after both the load and the save ran without
                        // cancellation.
                        Intent savedIntent = new Intent();
                        savedIntent.setAction("com.ixlerel.dev478698.app693130.AudioCacheUpdater.broadcast.SAVED");
                        savedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        savedIntent.putExtras(intent.getExtras());
                        localBroadcastManager.sendBroadcast(savedIntent);
                        if (foreground) {
                            stopForeground(true);
                            foreground = false;
                        }
                        return;
                    } catch (IOException e) {
                        // A save failure is printed and falls through to the ERROR broadcast
                        // below.
                        e.printStackTrace();
                    }
                }
                Intent errorIntent = new Intent();
                errorIntent.setAction("com.ixlerel.dev478698.app693130.AudioCacheUpdater.broadcast.ERROR");
                errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
                errorIntent.putExtras(intent.getExtras());
                localBroadcastManager.sendBroadcast(errorIntent);
            }
            else if ("com.ixlerel.dev478698.app693130.AudioCacheUpdater.action.CANCEL".equals(action)) {
                // Ignore
            }
        }

        // Cleanup for paths that did not return early: the ERROR after a failed save, and actions
        // other than SET_DOWNLOADED.
        if (foreground) {
            stopForeground(true);
            foreground = false;
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {

            // Promotion happens for every non-null start, including a CANCEL request, which is
            // demoted again right below.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                Notification notification = new NotificationCompat.Builder(getApplicationContext(), NOTIFICATION_CHANNEL_ID)
                        .setContentTitle(getString(R.string.audio_notification_saving))
                        .setContentText("")
                        .setCategory(Notification.CATEGORY_SERVICE)
                        .setSmallIcon(R.drawable.ic_save_white_24dp)
                        .setShowWhen(false)
                        .build();

                foreground = true;
                startForeground(NOTIFICATION_ID, notification);
            }

            final String action = intent.getAction();
            // Acted on here, on the main thread, because a queued intent would wait behind the
            // load or save it is meant to stop.
            if (action != null && action.equals("com.ixlerel.dev478698.app693130.AudioCacheUpdater.action.CANCEL")) {
                if (currentTask != null) {
                    currentTask.cancel();
                }
                stopForeground(true);
                foreground = false;
                stopSelf();
            }
        }

        // IntentService's implementation queues the intent for onHandleIntent on its worker
        // thread.
        return super.onStartCommand(intent, flags, startId);
    }

}
