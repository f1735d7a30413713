/*
 * Runs as a queued background service that saves one audio cache map to storage for each start
 * request and reports the outcome as a local broadcast. onStartCommand runs first, on the main
 * thread. On Android O and up it moves the service to the foreground with a low-importance
 * notification, and for a CANCEL action it flags the running save's token and stops the service.
 * onHandleIntent then runs on the worker thread. It looks up the map for the FILENAME extra
 * through AudioCacheService, saves it under a fresh CancelToken, and broadcasts CANCELLED, SAVED
 * or ERROR with the request's extras copied in.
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

import java.io.IOException;

public class AudioCacheSaver extends IntentService {

    /**
     * Same channel id as AudioCacheUpdater, so both services post their notifications under one
     * channel.
     */
    private static final String NOTIFICATION_CHANNEL_ID = "audio_cache";
    /**
     * A resource id used as the notification id; AudioCacheUpdater uses the same one, so the two
     * services show the same notification slot.
     */
    private static final int NOTIFICATION_ID = R.id.audio_cache_save_notification;

    /**
     * Volatile because onHandleIntent sets it on the worker thread while onStartCommand and
     * onDestroy read it on the main thread to cancel.
     */
    private volatile CancelToken currentTask;
    private LocalBroadcastManager localBroadcastManager;
    /**
     * Set to true only by startForeground in onStartCommand; it guards every stopForeground call
     * in onHandleIntent and onDestroy so they run only after a promotion.
     */
    private boolean foreground;

    public AudioCacheSaver() {
        super("AudioCacheSaver");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        localBroadcastManager = LocalBroadcastManager.getInstance(this);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from Android O, and a notification posted there must name an
        // existing channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Notification channel is available in Android O and up
            CharSequence name = getString(R.string.audio_manager_notification_channel);
            int importance = NotificationManager.IMPORTANCE_LOW;

            NotificationChannel mChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, name, importance);
            // Hidden on the lock screen, with no badge, lights or vibration, so the save shows
            // only as a quiet notification.
            mChannel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
            mChannel.setShowBadge(false);
            mChannel.enableLights(false);
            mChannel.enableVibration(false);
            notificationManager.createNotificationChannel(mChannel);
        }
    }

    @Override
    public void onDestroy() {
        // Flags any save still in progress through its token when the service is torn down.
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
    protected void onHandleIntent(Intent intent) {
        String filename = intent.getStringExtra("com.ixlerel.dev478698.app693130.extra.FILENAME");

        // Save the cache map for this file
        AudioCacheMap audioCache = AudioCacheService.getCacheMap(filename);
        // A missing map, a null filename or an empty filename all skip the save and go to the
        // ERROR broadcast in the else branch.
        if (audioCache != null && filename != null && filename.length() > 0) {
            CancelToken task = new SimpleCancelToken();
            // Published before saving so that a CANCEL handled in onStartCommand on the main
            // thread can reach this token.
            currentTask = task;
            try {
                audioCache.save(this, filename, task);
                // save can return normally after the token was flagged, so the token decides
                // between CANCELLED and SAVED.
                if (task.isCancelled()) {
                    Intent savedIntent = new Intent();
                    savedIntent.setAction("com.ixlerel.dev478698.app693130.AudioCacheSaver.broadcast.CANCELLED");
                    savedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    if (intent != null)
                        savedIntent.putExtras(intent.getExtras());
                    localBroadcastManager.sendBroadcast(savedIntent);
                }
                else {
                    Intent savedIntent = new Intent();
                    savedIntent.setAction("com.ixlerel.dev478698.app693130.AudioCacheSaver.broadcast.SAVED");
                    savedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    if (intent != null)
                        savedIntent.putExtras(intent.getExtras());
                    localBroadcastManager.sendBroadcast(savedIntent);
                }
            }
            catch (IOException e) {
                // An I/O failure is printed and then reported as ERROR with the same extras as the
                // other outcomes.
                e.printStackTrace();

                Intent errorIntent = new Intent();
                errorIntent.setAction("com.ixlerel.dev478698.app693130.AudioCacheSaver.broadcast.ERROR");
                errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
                if (intent != null)
                    errorIntent.putExtras(intent.getExtras());
                localBroadcastManager.sendBroadcast(errorIntent);
            }
        }
        else {
            Intent errorIntent = new Intent();
            errorIntent.setAction("com.ixlerel.dev478698.app693130.AudioCacheSaver.broadcast.ERROR");
            errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
            if (intent != null)
                errorIntent.putExtras(intent.getExtras());
            localBroadcastManager.sendBroadcast(errorIntent);
        }

        // Every branch above ends here, so the foreground notification is dropped once this
        // request is finished.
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
            // CANCEL is acted on here, on the main thread, because a queued intent would wait
            // behind the very save it is meant to stop.
            if (action != null && action.equals("com.ixlerel.dev478698.app693130.AudioCacheSaver.action.CANCEL")) {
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
