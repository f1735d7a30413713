/*
 * Keeps a working map of cached audio items keyed by uri and drives separate downloader, saver,
 * loader and updater services by intent, each of which reports back by local broadcast. The four
 * receivers registered in onCreate turn those reports into state changes on the working map and
 * re-announce them as AudioCache broadcasts. A static registry of maps by cache file name lets the
 * saver and loader reach the same map objects. Status changes stamp lastChangeTime, and a
 * confirmed save copies its start time into lastSaveTime, so saves run only after changes. Queued
 * downloads hold a counted foreground notification, dropped after a save once the count reaches
 * zero.
 */
package com.ixlerel.dev478698.app693130;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.ArraySet;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class AudioCacheService extends Service implements BindTask {

    /**
     * Set in onCreate before any receiver is registered; every report this service takes in and
     * every AudioCache broadcast it sends goes through this app-local manager.
     */
    LocalBroadcastManager localBroadcastManager;
    private FileDownloaderReceiver downloaderReceiver;

    private AudioCacheSaverReceiver saverReceiver;
    /**
     * Name of the cache file whose save is in flight, or empty. startSaver refuses a second save
     * of the same name while it is set, and only saver reports carrying this name are acted on;
     * each of SAVED, CANCELLED and ERROR clears it.
     */
    private String savingFileName;
    /**
     * Start time of the last save the saver confirmed; it is copied from saveStartTime only when
     * SAVED arrives for savingFileName.
     */
    private long lastSaveTime;
    /**
     * Stamped by startSaver just before the saver is started, so a change made while the save runs
     * is later than the value lastSaveTime will get.
     */
    private long saveStartTime;
    /**
     * Stamped by every status change and after each load or merge. Example: a change at 1000, then
     * a save started at 1200 and confirmed, sets lastSaveTime to 1200, so hasChangedSinceSave is
     * false; a further change at 1300, even during that save, makes 1300 > 1200 and the next
     * saveIfChanged saves again.
     */
    private long lastChangeTime;

    private AudioCacheLoaderReceiver loaderReceiver;
    /**
     * Name of the cache file being loaded, or empty; loadFile skips a repeat request for it.
     * Cleared by LOADED for the current file and by CANCELLED, FILE_NOT_FOUND or ERROR for a
     * normal load. Merge loads started by mergeAndDelete never set it.
     */
    private String loadingFileName;

    private AudioCacheUpdaterReceiver updaterReceiver;

    /**
     * Name the working map is saved and loaded under; empty until a file is chosen. Each download
     * carries it as AUDIO_CACHE_FILENAME so the receivers can tell whether a report belongs to
     * this map.
     */
    private String currentFileName = "";
    /**
     * A cache file name to load once the running save ends; the saver receiver loads and clears it
     * on SAVED, CANCELLED or ERROR, and loadFile and the LOADED handler clear it when they handle
     * that name themselves.
     */
    private String pendingFileName = "";

    /**
     * Uris queued by startDownload or reported as downloading, created on first use and set back
     * to null whenever the last one is removed. It decides whether an end report releases a
     * foreground slot.
     */
    private Set<String> pendingDownloads;

    /**
     * Number of downloads holding the foreground notification: raised once per queued download and
     * lowered once per finished, cancelled or failed one. Each lowering clamps it at zero, and
     * reaching zero saves if changed and leaves the foreground state.
     */
    private int foregroundCount;

    /**
     * Optional second receiver of status changes, called after the STATUS_CHANGE broadcast when it
     * is non-null.
     */
    private BindTask.StatusListener listener;
    /**
     * Built once and reused, so progress updates rebuild the same notification with new text and
     * progress rather than a fresh one.
     */
    private NotificationCompat.Builder notificationBuilder;
    private NotificationManager notificationManager;

    /**
     * Attached to every map the service adopts; a map's deletion report becomes a DELETED
     * broadcast with the uri and path, or an ERROR broadcast with a message naming the path.
     */
    private AudioCacheMap.DeleteListener deleteListener = new AudioCacheMap.DeleteListener() {
        @Override
        public final void onDeleted(String uri, String path, boolean success) {
            if (success) {
                broadcastDeleted(uri, path);
            } else {
                broadcastError(uri, getString(R.string.unable_to_delete_file, path));
            }
        }
    };

    /**
     * A map exists from construction; onCreate replaces it only when it is null or the EMPTY_CACHE
     * instance, and attaches statusListener in either case.
     */
    private AudioCacheMap cacheMap = new AudioCacheMap(defaultCacheSize(), deleteListener);

    /**
     * Size handed to every AudioCacheMap this service creates: in the field initializer, in
     * onCreate and in setCurrentFile.
     */
    static int defaultCacheSize() {
        return 1024;
    }

    /**
     * Attached to each working map. Every change stamps lastChangeTime first, which is what marks
     * the map as unsaved, then broadcasts STATUS_CHANGE with the uri and the state's enum name.
     */
    private BindTask.StatusListener statusListener = new BindTask.StatusListener() {
        @Override
        public final void onStatusChanged(String uri, CacheItem.CacheState state) {
            lastChangeTime = System.currentTimeMillis();

            Intent intent = new Intent();
            intent.setAction("com.ixlerel.dev478698.app693130.AudioCache.broadcast.STATUS_CHANGE");
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.putExtra("com.ixlerel.dev478698.app693130.extra.STATUS", state.name());
            intent.putExtra("com.ixlerel.dev478698.app693130.extra.FILE", uri);
            AudioCacheService.this.localBroadcastManager.sendBroadcast(intent);

            if (listener != null) {
                listener.onStatusChanged(uri, state);
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind gets a new ServiceBinder around this instance, through which clients call the
        // public methods here directly on the service.
        return new ServiceBinder<>(this);
    }

    /**
     * The same notification id is used on every call, so extra downloads replace the one
     * notification while only the count grows.
     */
    private void startForegroundNotification(Notification notification) {
        foregroundCount++;
        startForeground(R.id.audio_download_notification, notification);
    }

    /**
     * Static, so it outlives any one service instance and is shared with the saver and loader.
     * ConcurrentHashMap rejects null keys and values, which is why putCacheMap drops empty names
     * and turns a null map into a removal.
     */
    private static Map<String, AudioCacheMap> cacheMaps;

    /**
     * Registers cache under fileName, or removes the entry when cache is null; a null or empty
     * name is ignored, and the registry is created on first use.
     */
    public static void putCacheMap(String fileName, AudioCacheMap cache) {
        if (fileName == null || fileName.length() == 0) {
            return;
        }

        if (cacheMaps == null) {
            cacheMaps = new ConcurrentHashMap<>();
        }

        if (cacheMaps == null) {
            return;
        }

        if (cache != null) {
            cacheMaps.put(fileName, cache);
        } else {
            cacheMaps.remove(fileName);
        }
    }

    /**
     * Returns null for a null or empty name, before anything was registered, or when nothing is
     * registered under that name.
     */
    public static AudioCacheMap getCacheMap(String fileName) {
        if (fileName == null || fileName.length() == 0) {
            return null;
        }

        return cacheMaps != null ? cacheMaps.get(fileName) : null;
    }

    /**
     * Records notfound_<fileName> = true in the private preferences file "AudioCacheService" (mode
     * 0 is MODE_PRIVATE). mergeAndDelete reads this key and never again asks the loader to merge a
     * file so marked, whether it was merged already or was not found. apply writes to disk in the
     * background.
     */
    private static void markNotFound(Context context, String fileName) {
        if (fileName == null || fileName.length() == 0) {
            return;
        }

        SharedPreferences prefs = context.getSharedPreferences("AudioCacheService", 0);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                String key = "notfound_" + fileName;
                editor.putBoolean(key, true);
                editor.apply();
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Must come before the receivers below are registered, since each registration goes
        // through this manager.
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Downloaded files go to the app's external storage (CacheSettings checks that it is
        // mounted), or to its files when there is none.
        File storage = getExternalFilesDir(null);
        // The directory is a static field of AudioCacheMap, so every map, including those loaded
        // later, uses this same folder.
        AudioCacheMap.directory = new File(storage != null ? storage : getFilesDir(), "audio_cache").getAbsolutePath();

        // Notification channels exist only from Android 8.0 on; the id "audio_cache" must match
        // the one getNotificationBuilder passes, and the channel is quiet: low importance, no
        // badge, lights or vibration, hidden on the lock screen.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(
                "audio_cache",
                getString(R.string.audio_manager_notification_channel),
                NotificationManager.IMPORTANCE_LOW
            );

            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
            notificationChannel.setShowBadge(false);
            notificationChannel.enableLights(false);
            notificationChannel.enableVibration(false);

            notificationManager.createNotificationChannel(notificationChannel);
        }

        if (cacheMap == null || cacheMap == AudioCacheMap.EMPTY_CACHE) {
            cacheMap = new AudioCacheMap(AudioCacheService.defaultCacheSize(), deleteListener);
        }

        // Attaching the listener makes each change on this map stamp lastChangeTime and reach
        // broadcast listeners.
        cacheMap.statusListener = statusListener;

        // Each receiver is registered only while its field is null; onDestroy unregisters and
        // nulls all four, so a new instance registers them again. The filters add CATEGORY_DEFAULT
        // so reports sent with that category still match.
        if (downloaderReceiver == null) {
            IntentFilter filter = new IntentFilter("com.ixlerel.dev478698.app693130.FileDownloader.broadcast.DOWNLOADED");
            filter.addAction("com.ixlerel.dev478698.app693130.FileDownloader.broadcast.DOWNLOADING");
            filter.addAction("com.ixlerel.dev478698.app693130.FileDownloader.broadcast.PROGRESS");
            filter.addAction("com.ixlerel.dev478698.app693130.FileDownloader.broadcast.CANCELLED");
            filter.addAction("com.ixlerel.dev478698.app693130.FileDownloader.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            //noinspection ConstantConditions
            if ((downloaderReceiver = new FileDownloaderReceiver()) != null) {
                localBroadcastManager.registerReceiver(downloaderReceiver, filter);
            }
        }

        if (saverReceiver == null) {
            IntentFilter filter = new IntentFilter("com.ixlerel.dev478698.app693130.AudioCacheSaver.broadcast.SAVED");
            filter.addAction("com.ixlerel.dev478698.app693130.AudioCacheSaver.broadcast.CANCELLED");
            filter.addAction("com.ixlerel.dev478698.app693130.AudioCacheSaver.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            //noinspection ConstantConditions
            if ((saverReceiver = new AudioCacheSaverReceiver()) != null) {
                localBroadcastManager.registerReceiver(saverReceiver, filter);
                // A fresh saver receiver starts with no save in flight, so startSaver is not
                // blocked by a stale name.
                savingFileName = "";
            }
        }

        if (loaderReceiver == null) {
            IntentFilter filter = new IntentFilter("com.ixlerel.dev478698.app693130.AudioCacheLoader.broadcast.LOADED");
            filter.addAction("com.ixlerel.dev478698.app693130.AudioCacheLoader.broadcast.FILE_NOT_FOUND");
            filter.addAction("com.ixlerel.dev478698.app693130.AudioCacheLoader.broadcast.CANCELLED");
            filter.addAction("com.ixlerel.dev478698.app693130.AudioCacheLoader.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            //noinspection ConstantConditions
            if ((loaderReceiver = new AudioCacheLoaderReceiver()) != null) {
                localBroadcastManager.registerReceiver(loaderReceiver, filter);
                // Likewise no load is in flight yet, so loadFile accepts any non-empty name.
                loadingFileName = "";
            }
        }

        if (updaterReceiver == null) {
            IntentFilter filter = new IntentFilter("com.ixlerel.dev478698.app693130.AudioCacheUpdater.broadcast.SAVED");
            filter.addAction("com.ixlerel.dev478698.app693130.AudioCacheUpdater.broadcast.CANCELLED");
            filter.addAction("com.ixlerel.dev478698.app693130.AudioCacheUpdater.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            //noinspection ConstantConditions
            if ((updaterReceiver = new AudioCacheUpdaterReceiver()) != null) {
                localBroadcastManager.registerReceiver(updaterReceiver, filter);
            }
        }
    }

    @Override
    public void onDestroy() {
        // Receivers are removed first so no further report can change the map while the service is
        // torn down.
        if (downloaderReceiver != null) {
            localBroadcastManager.unregisterReceiver(downloaderReceiver);
            downloaderReceiver = null;
        }

        if (saverReceiver != null) {
            localBroadcastManager.unregisterReceiver(saverReceiver);
            saverReceiver = null;
            savingFileName = "";
        }

        if (loaderReceiver != null) {
            localBroadcastManager.unregisterReceiver(loaderReceiver);
            loaderReceiver = null;
            loadingFileName = "";
        }

        if (updaterReceiver != null) {
            localBroadcastManager.unregisterReceiver(updaterReceiver);
            updaterReceiver = null;
        }

        // Runs before cacheMap is cleared, because startSaver skips a null map; it registers the
        // map under currentFileName, so the saver can still reach it after this service is gone.
        saveIfChanged();

        // Detaching the listeners stops a map that stays in the registry from calling back into
        // this destroyed service.
        if (cacheMap != null) {
            cacheMap.statusListener = null;
            cacheMap.deleteListener = null;
        }

        cacheMap = null;

        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Expects a non-null intent with an action; START and SET_ITEM only get the service
        // running. SAVE_CACHE and LOAD_CACHE fall back to currentFileName when no FILENAME extra
        // is given.
        String action = intent.getAction();
        if (action.equals("com.ixlerel.dev478698.app693130.AudioCache.action.START")) {
            // nothing to do
        } else if (action.equals("com.ixlerel.dev478698.app693130.AudioCache.action.SAVE_CACHE")) {
            String fileName = intent.getStringExtra("com.ixlerel.dev478698.app693130.extra.FILENAME");

            if (fileName == null || fileName.length() == 0) {
                if (currentFileName != null && currentFileName.length() > 0) {
                    fileName = currentFileName;
                }
            }

            // With ONLY_IF_CHANGED set, the save runs only when lastChangeTime is later than
            // lastSaveTime; without it, startSaver is always asked, and it still skips an empty
            // name or a save of the same file already in flight.
            if (!intent.getBooleanExtra("com.ixlerel.dev478698.app693130.extra.ONLY_IF_CHANGED", false) || hasChangedSinceSave()) {
                saveFile(fileName);
            }
        } else if (action.equals("com.ixlerel.dev478698.app693130.AudioCache.action.LOAD_CACHE")) {
            String fileName = intent.getStringExtra("com.ixlerel.dev478698.app693130.extra.FILENAME");

            if (fileName == null || fileName.length() == 0) {
                if (currentFileName != null && currentFileName.length() > 0) {
                    fileName = currentFileName;
                }
            }

            // loadFile ignores an empty name, so with no extra and no current file nothing
            // happens.
            loadFile(fileName);
        } else if (action.equals("com.ixlerel.dev478698.app693130.AudioCache.action.SET_ITEM")) {
            // nothing to do
        } else if (action.equals("com.ixlerel.dev478698.app693130.AudioCache.action.DOWNLOAD")) {
            String uri = intent.getStringExtra("com.ixlerel.dev478698.app693130.extra.FROM_URI");
            boolean overwrite = intent.getBooleanExtra("com.ixlerel.dev478698.app693130.extra.OVERWRITE", false);
            boolean autoplay = intent.getBooleanExtra("com.ixlerel.dev478698.app693130.extra.AUTOPLAY", false);
            PendingIntent autoplayIntent = intent.getParcelableExtra("com.ixlerel.dev478698.app693130.extra.AUTOPLAY_INTENT");
            // The boolean result is dropped here; callers that use intents learn the outcome only
            // from the broadcasts.
            startDownload(uri, overwrite, autoplay, autoplayIntent);
        } else if (action.equals("com.ixlerel.dev478698.app693130.AudioCache.action.DELETE")) {
            String uri = intent.getStringExtra("com.ixlerel.dev478698.app693130.extra.FROM_URI");
            // The result is dropped; the outcome arrives as a DELETED or ERROR broadcast once the
            // file deleter finishes, or only as a status change when the file was already gone.
            delete(uri);
        }

        // START_NOT_STICKY: if the process is killed, the system does not recreate the service
        // until a new start request arrives.
        return START_NOT_STICKY;
    }

    /**
     * Adopts the map registered under fileName as the working map. With none registered, a fresh
     * map (holding the working map's items when merge is set) is registered and a load from disk
     * is started. When the loader reports LOADED for
     * the current file, this method runs again and picks up whatever is then registered under that
     * name.
     */
    private void setCurrentFile(String fileName, boolean merge) {
        AudioCacheMap oldCache = AudioCacheService.getCacheMap(fileName);
        if (oldCache == null) {
            // create new cache map
            AudioCacheMap previousCache = cacheMap;
            // The previous working map is kept aside so its items can be merged into the fresh map
            // when merge is set.
            cacheMap = new AudioCacheMap(AudioCacheService.defaultCacheSize(), deleteListener);
            if (merge && previousCache != null) {
                cacheMap.mergeFrom(previousCache);
            }
            cacheMap.statusListener = statusListener;
            // Registered before the load starts, so when LOADED arrives for this name
            // setCurrentFile finds a registered map and takes the branch below.
            putCacheMap(fileName, cacheMap);
            loadFile(fileName);
        } else {
            oldCache.deleteListener = deleteListener;
            oldCache.statusListener = statusListener;
            // The working map's items go into the adopted map unless both are the same object.
            if (merge && cacheMap != null && oldCache != cacheMap) {
                oldCache.mergeFrom(cacheMap);
            }
            cacheMap = oldCache;
        }

        // Set after the working map is switched, so the name and the map change together.
        currentFileName = fileName;
    }

    /**
     * fileName must be non-null. With a current file, the working map is registered and saved
     * under the old name and the new file's map replaces it without merging, so items stay with
     * the file they belong to. With no current file yet, the items gathered so far are merged into
     * the new file's map. Example: current "a", switchFile("b"): "a" is saved, then "b" is adopted
     * from the registry or created and loaded.
     */
    public void switchFile(String fileName) {
            /*
            First load from file.
            Simultaneously save items from memory to current file.
             */
        if (fileName.length() == 0) {
            return;
        }

        if (cacheMap != null) {
            if (fileName.equals(currentFileName)) {
                return;
            }

            if (currentFileName != null && currentFileName.length() > 0) {
                putCacheMap(currentFileName, cacheMap);
                saveFile(currentFileName);
            } else {
                setCurrentFile(fileName, true);
                return;
            }
        }

        setCurrentFile(fileName, false);
    }

    /**
     * Saves the working map under currentFileName only when something changed since the last
     * confirmed save.
     */
    private void saveIfChanged() {
        if (hasChangedSinceSave()) {
            System.currentTimeMillis();
            startSaver(currentFileName, cacheMap);
        }
    }

    /**
     * A set, so a uri recorded twice, once by startDownload and again by the DOWNLOADING report,
     * is held only once.
     */
    private void addPendingDownload(String uri) {
        if (pendingDownloads == null) {
            pendingDownloads = new ArraySet<>();
        }

        pendingDownloads.add(uri);
    }

    /**
     * False when no download is pending or uri is null.
     */
    boolean isPendingDownload(String uri) {
        return pendingDownloads != null && uri != null && pendingDownloads.contains(uri);
    }

    /**
     * Generic error for the saver, the loader or a download without a message: FILE is empty and
     * no ERROR_MESSAGE extra is set.
     */
    void broadcastError() {
        Intent intent = new Intent();
        intent.setAction("com.ixlerel.dev478698.app693130.AudioCache.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.ixlerel.dev478698.app693130.extra.FILE", "");
        localBroadcastManager.sendBroadcast(intent);
    }

    void broadcastError(String uri, String errorMessage) {
        Intent intent = new Intent();
        intent.setAction("com.ixlerel.dev478698.app693130.AudioCache.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.ixlerel.dev478698.app693130.extra.ERROR_MESSAGE", errorMessage);
        intent.putExtra("com.ixlerel.dev478698.app693130.extra.FILE", uri);
        localBroadcastManager.sendBroadcast(intent);
    }

    /**
     * Carries the cache file name under FILENAME, not a uri, since only saves and loads are
     * reported this way.
     */
    void broadcastCancelled(String fileName) {
        Intent intent = new Intent();
        intent.setAction("com.ixlerel.dev478698.app693130.AudioCache.broadcast.CANCELLED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.ixlerel.dev478698.app693130.extra.FILENAME", fileName);
        localBroadcastManager.sendBroadcast(intent);
    }

    /**
     * Sent instead of a download when the uri is cached and its file still exists.
     */
    private void broadcastAlreadyInCache(String fromUri, String toPath) {
        Intent intent = new Intent();
        intent.setAction("com.ixlerel.dev478698.app693130.AudioCache.broadcast.ALREADY_IN_CACHE");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.ixlerel.dev478698.app693130.extra.FROM_URI", fromUri);
        intent.putExtra("com.ixlerel.dev478698.app693130.extra.TO_PATH", toPath);
        localBroadcastManager.sendBroadcast(intent);
    }

    void broadcastLoaded(String fileName) {
        Intent intent = new Intent();
        intent.setAction("com.ixlerel.dev478698.app693130.AudioCache.broadcast.LOADED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.ixlerel.dev478698.app693130.extra.FILENAME", fileName);
        localBroadcastManager.sendBroadcast(intent);
    }

    void broadcastDownloaded(String uri, String path) {
        Intent intent = new Intent();
        intent.setAction("com.ixlerel.dev478698.app693130.AudioCache.broadcast.DOWNLOADED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.ixlerel.dev478698.app693130.extra.FROM_URI", uri);
        intent.putExtra("com.ixlerel.dev478698.app693130.extra.TO_PATH", path);
        localBroadcastManager.sendBroadcast(intent);
    }

    void broadcastDeleted(String uri, String path) {
        Intent intent = new Intent();
        intent.setAction("com.ixlerel.dev478698.app693130.AudioCache.broadcast.DELETED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.ixlerel.dev478698.app693130.extra.FROM_URI", uri);
        intent.putExtra("com.ixlerel.dev478698.app693130.extra.TO_PATH", path);
        localBroadcastManager.sendBroadcast(intent);
    }

    /**
     * Returning true asks the system to call onRebind, rather than onBind, when clients bind
     * again.
     */
    @Override
    public boolean onUnbind(Intent intent) {
        return true;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
    }

    /**
     * Acts only with a non-empty name, a map, and no save of that same name in flight.
     * saveStartTime is stamped here, so lastSaveTime later reflects when the save was started, not
     * when the saver finished. On Android 8.0 and later, startForegroundService requires the saver
     * to enter the foreground soon after it starts.
     */
    private void startSaver(String fileName, AudioCacheMap cache) {
        if (fileName != null && fileName.length() > 0 && cache != null && !fileName.equals(savingFileName)) {
            Intent intent = new Intent(this, AudioCacheSaver.class);

            // the saver picks the cache map up from the shared registry
            putCacheMap(fileName, cache);

            intent.putExtra("com.ixlerel.dev478698.app693130.extra.FILENAME", fileName);
            savingFileName = fileName;
            saveStartTime = System.currentTimeMillis();

            ContextCompat.startForegroundService(this, intent);
        }
    }

    private void saveFile(String fileName) {
        startSaver(fileName, cacheMap);
    }

    /**
     * Both times start at zero, so this is false until the first change.
     */
    private boolean hasChangedSinceSave() {
        return lastChangeTime > lastSaveTime;
    }

    /**
     * Skips an empty name or a repeat of the load already in flight; the loader's reply arrives at
     * AudioCacheLoaderReceiver.
     */
    void loadFile(String fileName) {
        if (fileName != null && fileName.length() > 0 && !fileName.equals(loadingFileName)) {
            Intent intent = new Intent(this, AudioCacheLoader.class);
            intent.putExtra("com.ixlerel.dev478698.app693130.extra.FILENAME", fileName);
            loadingFileName = fileName;

            startService(intent);

            // A load started directly covers a queued pending load of the same name.
            if (fileName.equals(pendingFileName)) {
                pendingFileName = "";
            }
        }
    }

    /**
     * These setters and the getters below pass straight to the working map and do nothing, or
     * return empty values, while it is null.
     */
    public void setProgress(String uri, int progress) {
        if (cacheMap != null) {
            cacheMap.setProgress(uri, progress);
        }
    }

    public void setProgress(String uri, int progress, CacheItem.CacheState state) {
        if (cacheMap != null) {
            cacheMap.setProgress(uri, progress, state);
        }
    }

    public void setState(String uri, CacheItem.CacheState state) {
        if (cacheMap != null) {
            cacheMap.setState(uri, state);
        }
    }

    public void setPersistent(String uri, boolean persistent) {
        if (cacheMap != null) {
            cacheMap.setPersistent(uri, persistent);
        }
    }

    public String getCacheDirectory() {
        return cacheMap != null ? cacheMap.getDirectory() : "";
    }

    /**
     * Returns true when the uri is already pending, already cached with its file present, or
     * queued now. Returns false for a missing map, an empty uri, or when CacheSettings forbids
     * downloads. Only a queued download starts the foreground notification and counts in
     * foregroundCount, which its end lowers again.
     */
    public boolean startDownload(String uri, boolean overwrite, boolean autoplay, PendingIntent autoplayIntent) {
        // Checked before the null checks, so a uri already pending reports true without queuing a
        // second download.
        if (isPendingDownload(uri)) {
            return true;
        }

        if (cacheMap == null || uri == null || uri.length() <= 0) {
            return false;
        }

        // Without overwrite, a cached uri whose file is still present is marked READY and
        // announced as already cached, without the notification or a foreground slot; a cached uri
        // whose file is gone falls through and is downloaded again.
        if (!overwrite && cacheMap.isCached(uri)) {
            String path = cacheMap.getPath(uri);
            File checkIfExists = new File(path);
            if (checkIfExists.exists()) {
                cacheMap.setState(uri, CacheItem.CacheState.READY);
                broadcastAlreadyInCache(uri, path);
                return true;
            }
        }

        // CacheSettings decides whether downloading is allowed at all; when it is not, nothing is
        // queued and no state changes.
        if (!CacheSettings.canDownload()) {
            return false;
        }

        // Empty text for now; PROGRESS reports fill in the file name and the bar.
        Notification notification = getNotificationBuilder()
            .setContentText("")
            .build();

        // Every download queued here raises foregroundCount by one.
        startForegroundNotification(notification);

        // The QUEUED state goes through statusListener, so it is broadcast and marks the map
        // changed.
        cacheMap.setState(uri, CacheItem.CacheState.QUEUED);

        // The mkdirs result is ignored: it is false when the folder already exists as well as on
        // failure.
        File dir = new File(cacheMap.getDirectory());
        //noinspection ResultOfMethodCallIgnored
        dir.mkdirs();

        // The path is generated and stored in the map before the intent is built, so TO_PATH reads
        // back the stored value.
        String path = cacheMap.generatePath(uri);
        cacheMap.setPath(uri, path);

        Intent intent = new Intent(this, FileDownloader.class);
        intent.putExtra("com.ixlerel.dev478698.app693130.extra.FROM_URI", uri);
        intent.putExtra("com.ixlerel.dev478698.app693130.extra.TO_PATH", cacheMap.getPath(uri));
        intent.putExtra("com.ixlerel.dev478698.app693130.extra.ACCEPT_HEADER", "audio/*");
        intent.putExtra("com.ixlerel.dev478698.app693130.extra.AUTOPLAY", autoplay);
        // Tags the download with the cache file current now; if the service switches files before
        // the download ends, the receivers see a different name and route the result to the
        // updater.
        intent.putExtra("com.ixlerel.dev478698.app693130.extra.AUDIO_CACHE_FILENAME", currentFileName);
        intent.putExtra("com.ixlerel.dev478698.app693130.extra.TIMESTAMP", System.currentTimeMillis());
        if (autoplayIntent != null) {
            intent.putExtra("com.ixlerel.dev478698.app693130.extra.AUTOPLAY_INTENT", autoplayIntent);
        }
        intent.putExtra("com.ixlerel.dev478698.app693130.extra.OVERWRITE", overwrite);

        // Handed to the downloader as the types it must not accept; text/html is the only entry.
        ArrayList<String> unacceptableMimeTypes = new ArrayList<>();
        unacceptableMimeTypes.add("text/html");

        intent.putStringArrayListExtra("com.ixlerel.dev478698.app693130.extra.UNACCEPTABLE_MIME_TYPES", unacceptableMimeTypes);

        startService(intent);

        // Only a download actually queued is recorded as pending.
        addPendingDownload(uri);
        return true;
    }

    public boolean download(String uri) {
        return startDownload(uri, false, false, null);
    }

    /**
     * Does nothing unless the uri is QUEUED or DOWNLOADING in the working map. The downloader is
     * asked through its CANCEL action; its CANCELLED report then comes back through
     * FileDownloaderReceiver, which sets the state and releases the foreground slot.
     */
    public void cancelDownload(String uri) {
        if (cacheMap == null || uri == null || uri.length() <= 0) {
            return;
        }

        CacheItem.CacheState state = cacheMap.getState(uri);
        if (state != CacheItem.CacheState.QUEUED && state != CacheItem.CacheState.DOWNLOADING) {
            return;
        }

        Intent cancelDownloadIntent = new Intent(
            "com.ixlerel.dev478698.app693130.FileDownloader.action.CANCEL",
            null,
            getApplicationContext(),
            FileDownloader.class);

        cancelDownloadIntent.putExtra("com.ixlerel.dev478698.app693130.extra.FROM_URI", uri);
        cancelDownloadIntent.putExtra("com.ixlerel.dev478698.app693130.extra.TIMESTAMP", System.currentTimeMillis());
        cancelDownloadIntent.putExtra("com.ixlerel.dev478698.app693130.extra.AUDIO_CACHE_FILENAME", currentFileName);

        startService(cancelDownloadIntent);
    }

    public boolean delete(String uri) {
        // Refuses an empty uri, a uri not cached, or any deletion while CacheSettings forbids
        // downloads.
        if (cacheMap == null || uri == null || uri.length() <= 0 || !CacheSettings.canDownload() || !cacheMap.isCached(uri)) {
            return false;
        }

        final String path = cacheMap.getPath(uri);
        // The map is captured now, so the callback updates the map that held the item even if the
        // working map has been switched by then.
        final AudioCacheMap cache = cacheMap;

        // An empty path returns true without any change; a path whose file is gone is reset in
        // place with no broadcast other than the status change.
        if (path != null && path.length() > 0) {
            File fileToDelete = new File(path);
            if (fileToDelete.exists()) {
                new FileDeleter(new FileDeleter.DeleteCallback() {
                    @Override
                    public final void onComplete(boolean success) {
                        if (success) {
                            // Deleted items stay in the map as READY but no longer persistent.
                            cache.setPersistent(uri, false);
                            cache.setState(uri, CacheItem.CacheState.READY);
                            broadcastDeleted(uri, path);
                        } else {
                            broadcastError(uri, getString(R.string.unable_to_delete_file, path));
                        }
                    }
                }).execute(path);
            } else {
                cacheMap.setPersistent(uri, false);
                cacheMap.setState(uri, CacheItem.CacheState.READY);
            }
        }

        return true;
    }

    /**
     * fileName must be non-null. Asks the loader to load a file in merge mode, unless it is the
     * current file or was already marked not found; the result comes back as LOADED with
     * MERGE_AND_DELETE and is handled in AudioCacheLoaderReceiver.
     */
    public void mergeAndDelete(String fileName) {
        if (fileName.length() > 0) {
            boolean isNotFound = false;

            if (fileName.length() > 0) {
                SharedPreferences prefs = getSharedPreferences("AudioCacheService", 0);
                if (prefs != null) {
                    String key = "notfound_" + fileName;
                    isNotFound = prefs.getBoolean(key, false);
                }
            }

            if (!isNotFound && !fileName.equals(currentFileName)) {
                Intent intent = new Intent(this, AudioCacheLoader.class);
                intent.putExtra("com.ixlerel.dev478698.app693130.extra.FILENAME", fileName);
                intent.putExtra("com.ixlerel.dev478698.app693130.extra.MERGE_AND_DELETE", true);
                startService(intent);
            }
        }
    }

    /**
     * The shared cache file is the working one: its map is loaded, kept and saved.
     */
    public void setSharedCacheFile(String fileName) {
        switchFile(fileName);
    }

    /**
     * A screen's own cache file is merged once into the working map, then deleted.
     */
    public void setCacheFile(String fileName) {
        mergeAndDelete(fileName);
    }

    /**
     * An absolute path as it is, a bare file name inside the cache directory.
     */
    public String getCachePath(String fileName) {
        return new File(fileName).isAbsolute() ? fileName : new File(getCacheDirectory(), fileName).getAbsolutePath();
    }

    public CacheItem getItem(String uri) {
        return cacheMap != null ? cacheMap.getItem(uri) : CacheItem.empty();
    }

    public boolean contains(String uri) {
        return cacheMap != null && cacheMap.contains(uri);
    }

    public boolean isCached(String uri) {
        return cacheMap != null && cacheMap.isCached(uri);
    }

    public String getPath(String uri) {
        return cacheMap != null ? cacheMap.getPath(uri) : "";
    }

    public String getKey(String fileName) {
        return cacheMap != null ? cacheMap.getKey(fileName) : "";
    }

    /**
     * Created lazily on the "audio_cache" channel; only-alert-once keeps repeated progress updates
     * silent, and ongoing keeps the user from swiping it away.
     */
    private NotificationCompat.Builder getNotificationBuilder() {
        if (notificationBuilder == null) {
            notificationBuilder = new NotificationCompat.Builder(this.getApplicationContext(), "audio_cache")
                .setContentTitle(getString(R.string.status_downloading))
                .setCategory(NotificationCompat.CATEGORY_SERVICE)
                .setSmallIcon(android.R.drawable.stat_sys_download)
                .setTicker("")
                .setOnlyAlertOnce(true)
                .setOngoing(true)
                .setShowWhen(false);
        }

        return notificationBuilder;
    }

    /**
     * Handles the downloader's reports. A report is applied to the working map when its
     * AUDIO_CACHE_FILENAME equals currentFileName or the map already contains the uri; otherwise
     * it is ignored, except DOWNLOADED, which is also forwarded to the updater for its own cache
     * file.
     */
    public class FileDownloaderReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            String audioCacheFileName = intent.getStringExtra("com.ixlerel.dev478698.app693130.extra.AUDIO_CACHE_FILENAME");

            // False for a report without a file name or from a download queued under another cache
            // file.
            boolean sameFileName = audioCacheFileName != null && audioCacheFileName.equals(currentFileName);

            if ("com.ixlerel.dev478698.app693130.FileDownloader.broadcast.DOWNLOADING".equals(action)) {
                String uri = intent.getStringExtra("com.ixlerel.dev478698.app693130.extra.FROM_URI");

                // A download seen in progress is marked DOWNLOADING and recorded as pending, then
                // re-announced with its uri and target path.
                if (uri != null && uri.length() > 0 && (sameFileName || cacheMap.contains(uri))) {
                    String path = intent.getStringExtra("com.ixlerel.dev478698.app693130.extra.TO_PATH");
                    cacheMap.setState(uri, CacheItem.CacheState.DOWNLOADING);
                    addPendingDownload(uri);

                    Intent downloadingIntent = new Intent();
                    downloadingIntent.setAction("com.ixlerel.dev478698.app693130.AudioCache.broadcast.DOWNLOADING");
                    downloadingIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    downloadingIntent.putExtra("com.ixlerel.dev478698.app693130.extra.FROM_URI", uri);
                    downloadingIntent.putExtra("com.ixlerel.dev478698.app693130.extra.TO_PATH", path);
                    localBroadcastManager.sendBroadcast(downloadingIntent);
                }
            }

            if ("com.ixlerel.dev478698.app693130.FileDownloader.broadcast.DOWNLOADED".equals(action)) {
                String uri = intent.getStringExtra("com.ixlerel.dev478698.app693130.extra.FROM_URI");
                if (uri == null || uri.length() <= 0) {
                    return;
                }

                if (sameFileName || cacheMap.contains(uri)) {
                    String path = intent.getStringExtra("com.ixlerel.dev478698.app693130.extra.TO_PATH");

                    // Marked persistent before the DOWNLOADED state change, so listeners of that
                    // change see a persistent item.
                    cacheMap.setPersistent(uri, true);

                    cacheMap.setState(uri, CacheItem.CacheState.DOWNLOADED);

                    // Autoplay runs when the download completes; a PendingIntent that was
                    // cancelled is skipped silently.
                    boolean autoplay = intent.getBooleanExtra("com.ixlerel.dev478698.app693130.extra.AUTOPLAY", false);
                    if (autoplay) {
                        PendingIntent autoplayIntent = intent.getParcelableExtra("com.ixlerel.dev478698.app693130.extra.AUTOPLAY_INTENT");
                        if (autoplayIntent != null) {
                            try {
                                autoplayIntent.send();
                            } catch (PendingIntent.CanceledException ignored) {
                            }
                        }
                    }

                    // Computed before the uri leaves pendingDownloads; removing it first would
                    // make isPendingDownload false and the foreground slot would never be
                    // released.
                    boolean isForeground = sameFileName || isPendingDownload(uri);

                    if (pendingDownloads != null) {
                        pendingDownloads.remove(uri);
                        if (pendingDownloads.isEmpty()) {
                            pendingDownloads = null;
                        }
                    }

                    broadcastDownloaded(uri, path);

                    // Example: two queued downloads give foregroundCount 2; the first completion
                    // lowers it to 1 and keeps the notification, the second lowers it to 0, saves
                    // if changed and removes the notification with stopForeground(true).
                    if (isForeground) {
                        foregroundCount--;

                        if (foregroundCount <= 0) {
                            foregroundCount = 0;
                            saveIfChanged();
                            stopForeground(true);
                        }
                    }
                }

                // A download queued under another cache file is recorded in that file by the
                // updater, also when the working map contains the uri. All extras of the report,
                // AUTOPLAY and AUTOPLAY_INTENT among them, are copied, and the updater's SAVED
                // report is handled by AudioCacheUpdaterReceiver.
                if (!sameFileName) {
                    String path = intent.getStringExtra("com.ixlerel.dev478698.app693130.extra.TO_PATH");
                    if (audioCacheFileName != null && !audioCacheFileName.isEmpty() && uri != null && !uri.isEmpty() && path != null && !path.isEmpty()) {
                        Intent updateIntent = new Intent(
                            "com.ixlerel.dev478698.app693130.AudioCacheUpdater.action.SET_DOWNLOADED",
                            null,
                            getApplicationContext(),
                            AudioCacheUpdater.class);

                        if (intent != null) {
                            Bundle extras = intent.getExtras();
                            updateIntent.putExtras(extras);
                        }

                        updateIntent.putExtra("com.ixlerel.dev478698.app693130.extra.AUDIO_CACHE_FILENAME", audioCacheFileName);
                        updateIntent.putExtra("com.ixlerel.dev478698.app693130.extra.KEY", uri);
                        updateIntent.putExtra("com.ixlerel.dev478698.app693130.extra.PATH", path);

                        ContextCompat.startForegroundService(AudioCacheService.this, updateIntent);
                    }
                }
            }

            // Progress only updates the notification; the map state is left as it is.
            if ("com.ixlerel.dev478698.app693130.FileDownloader.broadcast.PROGRESS".equals(action)) {
                String uri = intent.getStringExtra("com.ixlerel.dev478698.app693130.extra.FROM_URI");

                if (uri != null && uri.length() > 0 && (sameFileName || cacheMap.contains(uri))) {
                    long bytesDownloaded = intent.getLongExtra("com.ixlerel.dev478698.app693130.extra.PROGRESS_BYTES", 0);
                    long totalBytes = intent.getLongExtra("com.ixlerel.dev478698.app693130.extra.TOTAL_BYTES", 0);

                    String fileName = "";
                    String path = intent.getStringExtra("com.ixlerel.dev478698.app693130.extra.TO_PATH");

                    // The shown name is the last path segment, split at '/' or, failing that, '\':
                    // "/data/audio_cache/a.mp3" gives "a.mp3"; a path with neither separator is
                    // shown whole.
                    if (path != null) {
                        fileName = path;

                        int index = fileName.lastIndexOf('/');
                        if (index < 0) {
                            index = fileName.lastIndexOf('\\');
                        }
                        if (index >= 0) {
                            fileName = fileName.substring(index + 1);
                        }
                    }

                    // The byte counts become the int maximum and current values of a determinate
                    // bar.
                    Notification notification = getNotificationBuilder()
                        .setContentText(fileName)
                        .setProgress((int) totalBytes, (int) bytesDownloaded, false)
                        .build();

                    // Uses the same id as startForeground, so this updates the foreground
                    // notification itself.
                    notificationManager.notify(R.id.audio_download_notification, notification);
                }
            }

            // A cancelled download is marked CANCELLED; its pending entry and foreground slot are
            // released only if it belonged to the current file or was pending.
            if ("com.ixlerel.dev478698.app693130.FileDownloader.broadcast.CANCELLED".equals(action)) {
                String uri = intent.getStringExtra("com.ixlerel.dev478698.app693130.extra.FROM_URI");
                if (uri == null || uri.length() <= 0) {
                    return;
                }

                if (sameFileName || cacheMap.contains(uri)) {
                    cacheMap.setState(uri, CacheItem.CacheState.CANCELLED);

                    boolean isForeground = sameFileName || isPendingDownload(uri);

                    if (isForeground) {
                        if (pendingDownloads != null) {
                            pendingDownloads.remove(uri);
                            if (pendingDownloads.isEmpty()) {
                                pendingDownloads = null;
                            }
                        }

                        foregroundCount--;
                        if (foregroundCount <= 0) {
                            foregroundCount = 0;
                            saveIfChanged();
                            stopForeground(true);
                        }
                    }
                }
            }

            // A failed download is marked ERROR and announced with the downloader's message when
            // one is given, otherwise as the generic error, then its foreground slot is released
            // as for a cancellation.
            if ("com.ixlerel.dev478698.app693130.FileDownloader.broadcast.ERROR".equals(action)) {
                String uri = intent.getStringExtra("com.ixlerel.dev478698.app693130.extra.FROM_URI");
                if (uri == null || uri.length() <= 0) {
                    return;
                }

                if (sameFileName || cacheMap.contains(uri)) {
                    cacheMap.setState(uri, CacheItem.CacheState.ERROR);

                    String errorMessage = intent.getStringExtra("com.ixlerel.dev478698.app693130.extra.ERROR_MESSAGE");
                    if (errorMessage != null && errorMessage.length() > 0) {
                        Intent errorIntent = new Intent();
                        errorIntent.setAction("com.ixlerel.dev478698.app693130.AudioCache.broadcast.ERROR");
                        errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        errorIntent.putExtra("com.ixlerel.dev478698.app693130.extra.ERROR_MESSAGE", errorMessage);
                        errorIntent.putExtra("com.ixlerel.dev478698.app693130.extra.FILE", uri);
                        localBroadcastManager.sendBroadcast(errorIntent);
                    } else {
                        broadcastError();
                    }

                    boolean isForeground = sameFileName || isPendingDownload(uri);
                    //noinspection ConstantConditions
                    if (isForeground) {
                        if (pendingDownloads != null) {
                            pendingDownloads.remove(uri);
                            if (pendingDownloads.isEmpty()) {
                                pendingDownloads = null;
                            }
                        }

                        foregroundCount--;
                        if (foregroundCount <= 0) {
                            foregroundCount = 0;
                            saveIfChanged();
                            stopForeground(true);
                        }
                    }
                }
            }
        }
    }

    /**
     * Handles the saver's reports, ignoring any for a file other than savingFileName. Each outcome
     * clears savingFileName so the same file can be saved again, then starts a pending load if one
     * is recorded.
     */
    public class AudioCacheSaverReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if ("com.ixlerel.dev478698.app693130.AudioCacheSaver.broadcast.SAVED".equals(action)) {
                String fileName = intent.getStringExtra("com.ixlerel.dev478698.app693130.extra.FILENAME");
                // Only a SAVED for the file being saved counts, and lastSaveTime is set to the
                // time that save was started.
                if (fileName != null && fileName.equals(savingFileName)) {
                    lastSaveTime = saveStartTime;

                    Intent savedIntent = new Intent();
                    savedIntent.setAction("com.ixlerel.dev478698.app693130.AudioCache.broadcast.SAVED");
                    savedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    savedIntent.putExtra("com.ixlerel.dev478698.app693130.extra.FILENAME", fileName);
                    localBroadcastManager.sendBroadcast(savedIntent);

                    savingFileName = "";

                    // A load recorded in pendingFileName starts only after the save has ended.
                    if (pendingFileName != null && pendingFileName.length() > 0) {
                        loadFile(pendingFileName);
                        pendingFileName = "";
                    }
                }
            }

            // A cancelled save leaves lastSaveTime unchanged, so the map still counts as changed.
            if ("com.ixlerel.dev478698.app693130.AudioCacheSaver.broadcast.CANCELLED".equals(action)) {
                String fileName = intent.getStringExtra("com.ixlerel.dev478698.app693130.extra.FILENAME");
                if (fileName != null && fileName.equals(savingFileName)) {
                    broadcastCancelled(fileName);
                    savingFileName = "";

                    if (pendingFileName != null && pendingFileName.length() > 0) {
                        loadFile(pendingFileName);
                        pendingFileName = "";
                    }
                }
            }

            // A failed save likewise keeps the map marked changed and is announced as the generic
            // error.
            if ("com.ixlerel.dev478698.app693130.AudioCacheSaver.broadcast.ERROR".equals(action)) {
                String fileName = intent.getStringExtra("com.ixlerel.dev478698.app693130.extra.FILENAME");
                if (fileName != null && fileName.equals(savingFileName)) {
                    broadcastError();
                    savingFileName = "";

                    if (pendingFileName != null && pendingFileName.length() > 0) {
                        loadFile(pendingFileName);
                        pendingFileName = "";
                    }
                }
            }
        }
    }

    /**
     * Handles the loader's reports. A normal load of the current file adopts the loaded map; a
     * merge load folds another file into the working map, deletes that file and marks it not
     * found.
     */
    public class AudioCacheLoaderReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if ("com.ixlerel.dev478698.app693130.AudioCacheLoader.broadcast.LOADED".equals(action)) {
                String fileName = intent.getStringExtra("com.ixlerel.dev478698.app693130.extra.FILENAME");
                if (fileName != null && fileName.length() > 0) {
                    boolean mergeAndDelete = intent.getBooleanExtra("com.ixlerel.dev478698.app693130.extra.MERGE_AND_DELETE", false);
                    if (mergeAndDelete) {
                        boolean isMerged = false;

                        // Merge loads for the current file are ignored, and a merge takes place
                        // only when the loader registered a map under fileName.
                        if (fileName.length() > 0 && !fileName.equals(currentFileName)) {
                            AudioCacheMap cache = AudioCacheService.getCacheMap(fileName);
                            if (cache != null) {
                                if (cache != null) {
                                    cache.deleteListener = deleteListener;
                                    cache.statusListener = statusListener;
                                    if (cache != cacheMap && cacheMap != null) {
                                        // The working map's items are merged into the loaded map,
                                        // which then becomes the working map; with no working map
                                        // the loaded one is adopted as it is.
                                        cache.mergeFrom(cacheMap);
                                    }
                                    cacheMap = cache;
                                    // Registered under the current name so the next save writes
                                    // the merged items to the current file; with an empty
                                    // currentFileName putCacheMap does nothing.
                                    putCacheMap(currentFileName, cacheMap);
                                }

                                // The merged file lives in the app's private files folder and is
                                // deleted in the background; the outcome is not checked.
                                File file = getFileStreamPath(fileName);
                                String filePath = file.getAbsolutePath();

                                if (file.exists()) {
                                    new FileDeleter(new FileDeleter.DeleteCallback() {
                                        @Override
                                        public final void onComplete(boolean success) {
                                            // nothing to do once the merged file is gone
                                        }
                                    }).execute(filePath);
                                }

                                // Marked so mergeAndDelete never asks for this file again, and its
                                // registry entry is dropped since its items now live in the
                                // working map.
                                AudioCacheService.markNotFound(AudioCacheService.this, fileName);

                                if (fileName.length() > 0 && cacheMaps != null) {
                                    cacheMaps.remove(fileName);
                                }

                                isMerged = true;
                            }
                        }

                        // The merge stamps lastChangeTime, so a later saveIfChanged writes the
                        // merged map.
                        if (isMerged) {
                            lastChangeTime = System.currentTimeMillis();
                            broadcastLoaded(fileName);
                        }
                    } else {
                        // A normal LOADED counts only for the current file; setCurrentFile then
                        // adopts the map registered under that name and merges the working map
                        // into it.
                        if (fileName.equals(currentFileName)) {
                            setCurrentFile(fileName, true);
                            if (fileName.equals(pendingFileName)) {
                                pendingFileName = "";
                            }

                            lastChangeTime = System.currentTimeMillis();
                            broadcastLoaded(fileName);
                            // Cleared after the broadcast; a LOADED for another file leaves
                            // loadingFileName set.
                            loadingFileName = "";
                        }
                    }
                }
            }

            // Only the load in flight is reported as cancelled.
            if ("com.ixlerel.dev478698.app693130.AudioCacheLoader.broadcast.CANCELLED".equals(action)) {
                String fileName = intent.getStringExtra("com.ixlerel.dev478698.app693130.extra.FILENAME");
                if (fileName != null && fileName.equals(loadingFileName)) {
                    broadcastCancelled(fileName);
                    loadingFileName = "";
                }
            }

            // For a merge load a missing file is marked so it is not requested again; for a normal
            // load of the file in flight it becomes the generic error.
            if ("com.ixlerel.dev478698.app693130.AudioCacheLoader.broadcast.FILE_NOT_FOUND".equals(action)) {
                String fileName = intent.getStringExtra("com.ixlerel.dev478698.app693130.extra.FILENAME");

                boolean mergeAndDelete = intent.getBooleanExtra("com.ixlerel.dev478698.app693130.extra.MERGE_AND_DELETE", false);
                if (mergeAndDelete) {
                    AudioCacheService.markNotFound(AudioCacheService.this, fileName);
                } else {
                    if (fileName != null && fileName.equals(loadingFileName)) {
                        broadcastError();
                        loadingFileName = "";
                    }
                }
            }

            // Errors of merge loads are dropped without marking, so mergeAndDelete may request
            // that file again later.
            if ("com.ixlerel.dev478698.app693130.AudioCacheLoader.broadcast.ERROR".equals(action)) {
                String fileName = intent.getStringExtra("com.ixlerel.dev478698.app693130.extra.FILENAME");

                boolean mergeAndDelete = intent.getBooleanExtra("com.ixlerel.dev478698.app693130.extra.MERGE_AND_DELETE", false);
                if (!mergeAndDelete) {
                    if (fileName != null && fileName.equals(loadingFileName)) {
                        broadcastError();
                        loadingFileName = "";
                    }
                }
            }
        }
    }

    /**
     * Handles the updater's reports about downloads recorded in another cache file. SAVED runs the
     * autoplay intent and announces DOWNLOADED, and for a still pending uri also releases the
     * foreground slot. CANCELLED and ERROR only release a pending uri's slot and send no
     * broadcast.
     */
    public class AudioCacheUpdaterReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if ("com.ixlerel.dev478698.app693130.AudioCacheUpdater.broadcast.SAVED".equals(action)) {
                String uri = intent.getStringExtra("com.ixlerel.dev478698.app693130.extra.KEY");
                if (uri == null || uri.length() <= 0) {
                    return;
                }

                String path = intent.getStringExtra("com.ixlerel.dev478698.app693130.extra.PATH");

                // These AUTOPLAY extras are the ones FileDownloaderReceiver copied from the
                // downloader's report into the updater intent.
                boolean autoplay = intent.getBooleanExtra("com.ixlerel.dev478698.app693130.extra.AUTOPLAY", false);
                if (autoplay) {
                    PendingIntent autoplayIntent = intent.getParcelableExtra("com.ixlerel.dev478698.app693130.extra.AUTOPLAY_INTENT");
                    if (autoplayIntent != null) {
                        try {
                            autoplayIntent.send();
                        } catch (PendingIntent.CanceledException ignored) {
                        }
                    }
                }

                // A uri the working map did not contain kept its pending entry in the DOWNLOADED
                // handler, so its foreground slot is released here instead; one already released
                // there only gets the broadcast.
                if (isPendingDownload(uri)) {
                    if (pendingDownloads != null) {
                        pendingDownloads.remove(uri);
                        if (pendingDownloads.isEmpty()) {
                            pendingDownloads = null;
                        }
                    }

                    broadcastDownloaded(uri, path);

                    foregroundCount--;
                    if (foregroundCount <= 0) {
                        foregroundCount = 0;
                        saveIfChanged();
                        stopForeground(true);
                    }
                } else {
                    broadcastDownloaded(uri, path);
                }
            }

            if ("com.ixlerel.dev478698.app693130.AudioCacheUpdater.broadcast.CANCELLED".equals(action)) {
                String uri = intent.getStringExtra("com.ixlerel.dev478698.app693130.extra.KEY");
                if (uri == null || uri.length() <= 0) {
                    return;
                }

                if (isPendingDownload(uri)) {
                    if (pendingDownloads != null) {
                        pendingDownloads.remove(uri);
                        if (pendingDownloads.isEmpty()) {
                            pendingDownloads = null;
                        }
                    }

                    foregroundCount--;
                    if (foregroundCount <= 0) {
                        foregroundCount = 0;
                        saveIfChanged();
                        stopForeground(true);
                    }
                }
            }

            if ("com.ixlerel.dev478698.app693130.AudioCacheUpdater.broadcast.ERROR".equals(action)) {
                String uri = intent.getStringExtra("com.ixlerel.dev478698.app693130.extra.KEY");
                if (uri == null || uri.length() <= 0) {
                    return;
                }

                if (isPendingDownload(uri)) {
                    if (pendingDownloads != null) {
                        pendingDownloads.remove(uri);
                        if (pendingDownloads.isEmpty()) {
                            pendingDownloads = null;
                        }
                    }

                    foregroundCount--;
                    if (foregroundCount <= 0) {
                        foregroundCount = 0;
                        saveIfChanged();
                        stopForeground(true);
                    }
                }
            }
        }
    }
}
