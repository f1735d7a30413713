/*
 * IntentService that loads, expands and saves a playlist on its worker thread, handling queued
 * intents one at a time and reporting each outcome as a local broadcast. LOAD reads a saved file
 * through Playlist.FileStore and keeps the result in the static currentPlaylist. EXPAND rebuilds
 * that playlist with Playlist.Builder from four string-array resources, and SAVE writes
 * currentPlaylist to a file, so both depend on an earlier successful LOAD or on
 * setCurrentPlaylist. Every status change is also committed to SharedPreferences, where the static
 * readStatus helpers read it. CANCEL is acted on in onStartCommand by flagging the service and
 * cancelling the current loader and expander.
 */
package com.ixlerel.dev478698.app693130;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

import static com.ixlerel.dev478698.app693130.PlaylistStatus.*;

public class Audioplayer_1587575549_22a1e432ff_PlaylistManager extends IntentService {

    // Broadcast items

    private static final String INTENT_ACTION_PREFIX = "com.ixlerel.dev478698.app693130.Audioplayer_1587575549_22a1e432ff.PlaylistManager";

    static final String ACTION_LOAD = getPrefix() + "action.LOAD";

    private static final String ACTION_SAVE = getPrefix() + "action.SAVE";

    private static final String ACTION_EXPAND = getPrefix() + "action.EXPAND";

    private static final String ACTION_CANCEL = getPrefix() + "action.CANCEL";

    public static final String INTENT_EXTRA_PREFIX = "com.ixlerel.dev478698.app693130.PlaylistManager.extra";

    public static final String EXTRA_STATUS = INTENT_EXTRA_PREFIX + ".STATUS";

    public static final String EXTRA_FILENAME = INTENT_EXTRA_PREFIX + ".FILENAME";

    public static final String EXTRA_PLAYLIST_ID = INTENT_EXTRA_PREFIX + ".PLAYLIST_ID";

    /**
     * LOAD reads this extra; when it is absent it defaults to 86400000 ms (24 hours), and a value
     * of 0 or less turns the age check off.
     */
    private static final String EXTRA_MAX_AGE_MILLISECS = INTENT_EXTRA_PREFIX + ".MAX_AGE_MILLISECS";

    public static final String EXTRA_FILES_RES_ID = INTENT_EXTRA_PREFIX + ".FILES_RES_ID";

    public static final String EXTRA_TITLES_RES_ID = INTENT_EXTRA_PREFIX + ".TITLES_RES_ID";

    public static final String EXTRA_DESCRIPTIONS_RES_ID = INTENT_EXTRA_PREFIX + ".DESCRIPTIONS_RES_ID";

    public static final String EXTRA_TRACK_TYPES_RES_ID = INTENT_EXTRA_PREFIX + ".TRACK_TYPES_RES_ID";

    /**
     * Only EXPAND reads this, and only when EXTRA_FILENAME is not the empty string.
     */
    public static final String EXTRA_SAVE_AFTER_EXPANDING = INTENT_EXTRA_PREFIX + ".SAVE_AFTER_EXPANDING";

    public static final String INTENT_BROADCAST_PREFIX = "com.ixlerel.dev478698.app693130.Audioplayer_1587575549_22a1e432ff.PlaylistManager.broadcast";

    public static final String BROADCAST_PLAYLIST_LOADED = INTENT_BROADCAST_PREFIX + ".PLAYLIST_LOADED";

    private static final String BROADCAST_PLAYLIST_NOT_LOADED = INTENT_BROADCAST_PREFIX + ".PLAYLIST_NOT_LOADED";

    private static final String BROADCAST_PLAYLIST_EXPANDED = INTENT_BROADCAST_PREFIX + ".PLAYLIST_EXPANDED";

    static final String BROADCAST_PLAYLIST_SAVED = INTENT_BROADCAST_PREFIX + ".PLAYLIST_SAVED";

    static final String BROADCAST_ERROR = INTENT_BROADCAST_PREFIX + ".ERROR";

    // Statuses

    private static final String PREFS_NAME_PREFIX = INTENT_ACTION_PREFIX;

    public static final String KEY_STATUS = "STATUS";

    private android.support.v4.content.LocalBroadcastManager broadcaster;

    /**
     * Static, so it outlives each service instance and other classes can read or replace it
     * through getCurrentPlaylist and setCurrentPlaylist. A successful LOAD or EXPAND sets it.
     */
    private static Playlist currentPlaylist;

    /**
     * Written by onStartCommand on the main thread and read in onHandleIntent on the worker
     * thread, hence volatile; once set it stays set for this instance.
     */
    private volatile boolean cancelled;

    /**
     * Holds whichever FileStore is current, the reader made by loadPlaylist or the writer made by
     * savePlaylist, so onDestroy and CANCEL act on the most recent one.
     */
    private volatile Playlist.FileStore loader;

    private volatile Playlist.Builder expander;

    /**
     * Last status set; setStatus mirrors it to SharedPreferences, and it fills EXTRA_STATUS in
     * error and not-loaded broadcasts.
     */
    private volatile PlaylistStatus status = UNKNOWN;

    /**
     * Same text as INTENT_ACTION_PREFIX plus a trailing dot; the action constants above are built
     * from it at class initialisation.
     */
    public static String getPrefix() {
        return "com.ixlerel.dev478698.app693130.Audioplayer_1587575549_22a1e432ff.PlaylistManager.";
    }

    public Audioplayer_1587575549_22a1e432ff_PlaylistManager() {
        // IntentService uses this name for its worker thread.
        super("Audioplayer_1587575549_22a1e432ff_PlaylistManager");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Local broadcast manager used for all status broadcasts.
        this.broadcaster = android.support.v4.content.LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // A store that is still reading is marked CANCELLED when the service goes away, but while
        // SAVING the writer is not marked.
        if (status != SAVING && loader != null && (loader.isPending() || loader.isRunning())) {
            loader.state = Playlist.FileStore.State.CANCELLED;
        }
        if (expander != null && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent workIntent) {

        // Runs on the worker thread for each queued intent in turn; a null intent does nothing.
        if (workIntent != null) {
            String action = workIntent.getAction();
            if (ACTION_LOAD.equals(action)) {
                setStatus(LOADING);
                String savedFileName = workIntent.getStringExtra(EXTRA_FILENAME);
                long maxAgeMillis = workIntent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
                // A null or empty name fails at once with ERROR_LOADING; with a null name the
                // error broadcast carries no EXTRA_FILENAME.
                if (savedFileName == null || "".equals(savedFileName)) {
                    setStatus(ERROR_LOADING);
                    broadcastError(savedFileName, null);
                    return;
                }

                Playlist playlist = loadPlaylist(savedFileName, maxAgeMillis);
                // CANCEL may arrive while the read runs, so the flag and both workers are checked
                // after loading returns, and cancellation wins over any result.
                if (cancelled || ((loader != null && loader.isCancelled())
                        || (expander != null && expander.isCancelled()))) {
                    setStatus(CANCELLED_LOADING);
                    broadcastError(savedFileName, null);
                } else if (playlist != null) {
                    if (playlist != null) {
                        Intent intent = new Intent();
                        intent.setAction(BROADCAST_PLAYLIST_LOADED);
                        intent.addCategory(Intent.CATEGORY_DEFAULT);
                        // Stored before the broadcast, so a receiver can fetch the playlist with
                        // getCurrentPlaylist and match it by EXTRA_PLAYLIST_ID.
                        currentPlaylist = playlist;
                        intent.putExtra(EXTRA_FILENAME, savedFileName);
                        intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                        broadcaster.a(intent);
                    }
                } else {
                    // Playlist not loaded
                    Intent intent = new Intent();
                    intent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    // Gives receivers the reason: STALE, NOT_FOUND or ERROR_LOADING as set in
                    // loadPlaylist, or still LOADING when the store reported failure without
                    // throwing.
                    intent.putExtra(EXTRA_STATUS, status.name());
                    intent.putExtra(EXTRA_FILENAME, savedFileName);
                    broadcaster.a(intent);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(EXPANDING);
                Playlist playlist = currentPlaylist;
                // Without a current playlist from an earlier LOAD or setCurrentPlaylist, EXPAND
                // reports ERROR_EXPANDING with neither filename nor id.
                if (playlist == null) {
                    setStatus(ERROR_EXPANDING);
                    broadcastError(null, null);
                    return;
                }
                Playlist expandedPlaylist = null;
                String playlistId = playlist.id;
                // A missing id extra reads as 0, and getStringArray throws
                // Resources.NotFoundException for an id that does not exist, so callers must send
                // all four.
                int filesResId = workIntent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                int titlesResId = workIntent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                int descriptionsResId = workIntent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                int trackTypesResId = workIntent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                String savedFileName = workIntent.getStringExtra(EXTRA_FILENAME);
                // True only when the boolean extra is set and the name is not "". A missing, null
                // name still passes this test, and savePlaylist then rejects it with ERROR_SAVING.
                boolean saveAfterExpanding = !"".equals(savedFileName)
                        && workIntent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

                if (cancelled) {
                    setStatus(CANCELLED_EXPANDING);
                    broadcastError(null, playlist.id);
                    return;
                } else if (playlist != null) {
                    Resources resources = getResources();
                    if (resources != null) {
                        // Stored in the field before the build so that a CANCEL from
                        // onStartCommand during addTracks or build can reach it.
                        expander = new Playlist.Builder(playlist.id, playlist.name);
                        if (expander != null) {
                            String[] files = resources.getStringArray(filesResId);
                            String[] titles = resources.getStringArray(titlesResId);
                            String[] descriptions = resources.getStringArray(descriptionsResId);
                            String[] trackTypes = resources.getStringArray(trackTypesResId);
                            // Only the source playlist's metadata is carried over; the tracks are
                            // the ones added from the four resource arrays.
                            expander.description = playlist.description;
                            expander.imageUrl = playlist.imageUrl;
                            expander.author = playlist.author;
                            expander.genre = playlist.genre;
                            expandedPlaylist = expander
                                    .addTracks(files, titles, descriptions,
                                            trackTypes).build();
                        }
                    }
                }

                // Checked before the result, so a cancelled build is reported as
                // CANCELLED_EXPANDING even when build returned a playlist.
                if (expander != null && expander.isCancelled()) {
                    setStatus(CANCELLED_EXPANDING);
                    broadcastError(null, playlistId);
                } else if (expandedPlaylist != null) {
                    setStatus(EXPANDED);
                    AudioService.onPlaylistExpanded(playlist);
                    if (expandedPlaylist != null) {
                        Intent intent = new Intent();
                        intent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                        intent.addCategory(Intent.CATEGORY_DEFAULT);
                        // Replaced before the broadcast, so receivers that call getCurrentPlaylist
                        // get the expanded playlist.
                        currentPlaylist = expandedPlaylist;
                        intent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
                        broadcaster.a(intent);
                    }
                    // The save runs on this same worker thread after the EXPANDED broadcast, so
                    // the status moves on to SAVING and then to SAVED or ERROR_SAVING.
                    if (saveAfterExpanding) {
                        savePlaylist(expandedPlaylist, savedFileName);
                    }
                } else {
                    setStatus(ERROR_EXPANDING);
                    broadcastError(null, playlistId);
                }
            } else if (ACTION_SAVE.equals(action)) {
                setStatus(SAVING);
                // Saves whatever currentPlaylist holds now; a null playlist or a null or empty
                // filename ends in ERROR_SAVING.
                savePlaylist(currentPlaylist, workIntent.getStringExtra(EXTRA_FILENAME));
            } else if (ACTION_CANCEL.equals(action)) {
                // Cancellation is handled in onStartCommand
            }

        }

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String action = intent.getAction();
            // Handled here on the main thread as soon as the intent arrives, while onHandleIntent
            // would only reach it after the current work. super still queues the intent, and
            // onHandleIntent then ignores it.
            if (ACTION_CANCEL.equals(action)) {
                this.cancelled = true;
                if (loader != null) {
                    loader.state = Playlist.FileStore.State.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                // Asks the system to stop the service, which leads to onDestroy.
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Returns null for a cancelled, failed, stale, missing or unreadable file. Only stale, missing
     * and unreadable files set a status here.
     */
    private Playlist loadPlaylist(String savedFileName, long maxAgeMillis) {
        loader = new Playlist.FileStore();
        Playlist playlistFromFile = null;
        if (loader != null) {
            try {
                // The time is taken before the read, so the time spent reading is not counted in
                // the file's age.
                long now = System.currentTimeMillis();
                loader.read(this, savedFileName);
                if (loader.isCancelled() || loader.hasFailed()) {
                    return playlistFromFile;
                }
                long age = now - loader.timestamp;
                // Example: with a max age of 86400000, a file written 90000000 ms ago is STALE,
                // and so is a timestamp 500 ms in the future (age -500). With max age 0, as
                // createLoadIntent sends, any age is accepted.
                if (maxAgeMillis > 0 && (age < 0 || age > maxAgeMillis)) {
                    setStatus(STALE);
                } else {
                    // Only a fresh file is turned into a Playlist and passed to AudioService; a
                    // stale one is never converted, so the caller gets null.
                    playlistFromFile = loader.toPlaylist(this);
                    setStatus(FRESH);
                    AudioService.onPlaylistLoaded(playlistFromFile);
                }
            } catch (FileNotFoundException fe) {
                // FileNotFoundException is a subclass of IOException, so it must be caught first
                // to give NOT_FOUND rather than ERROR_LOADING.
                setStatus(NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(ERROR_LOADING);
            }
        }
        return playlistFromFile;
    }

    /**
     * Writes through a new FileStore held in loader, with status SAVING so that onDestroy leaves
     * it alone. Success broadcasts SAVED; every other path, including null or empty input, falls
     * through to ERROR_SAVING and an error broadcast.
     */
    private void savePlaylist(Playlist playlist, String savedFileName) {
        if (playlist != null && savedFileName != null && !"".equals(savedFileName)) {
            setStatus(SAVING);
            loader = new Playlist.FileStore(playlist);
            if (loader == null) {
                return;
            }
            try {
                loader.write(this, savedFileName);
                setStatus(SAVED);
                broadcastSaved(savedFileName);
                // Returning here skips the shared error tail below.
                return;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        setStatus(ERROR_SAVING);
        broadcastError(savedFileName, null);
    }

    private void broadcastSaved(String savedFileName) {
        // Construct a local intent that references the action sent by the IntentService
        Intent intent = new Intent();
        // Set the action and add categories for the broadcast to trigger
        intent.setAction(BROADCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // Add the original filename to the broadcast Intent.
        intent.putExtra(EXTRA_FILENAME, savedFileName);
        // Broadcast the Intent
        broadcaster.a(intent);
    }

    /**
     * The field and the stored preference change together. commit is synchronous, so the new value
     * is on disk before any broadcast that follows.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        storeStatus(KEY_STATUS, status);
    }

    private void storeStatus(String key, PlaylistStatus status) {
        // The preference file is named after the action prefix and is private to the app.
        SharedPreferences sp = getSharedPreferences(PREFS_NAME_PREFIX, MODE_PRIVATE);
        if (sp != null) {
            SharedPreferences.Editor editor = sp.edit();
            if (editor != null) {
                editor.putString(key, status.name());
                editor.commit();
            }
        }
    }

    /**
     * Returns UNKNOWN if nothing has been stored yet. Stored values are only enum names written by
     * storeStatus, so valueOf maps them back.
     */
    static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
        PlaylistStatus status = UNKNOWN;
        SharedPreferences sp = contextWrapper.getSharedPreferences(PREFS_NAME_PREFIX, MODE_PRIVATE);
        if (sp != null && sp.contains(KEY_STATUS)) {
            String name = sp.getString(KEY_STATUS, UNKNOWN.name());
            status = PlaylistStatus.valueOf(name);
        }
        return status;
    }

    /**
     * Always carries the current status. Filename and playlist id are added only when non-null, so
     * receivers must handle either being absent.
     */
    private void broadcastError(String savedFileName, String playlistId) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, status.name());
        if (savedFileName != null) {
            intent.putExtra(EXTRA_FILENAME, savedFileName);
        }
        if (playlistId != null) {
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcaster.a(intent);
    }

    /**
     * Sets the max age to 0, which turns off the staleness check in loadPlaylist, so a saved
     * playlist of any age is accepted.
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1587575549_22a1e432ff_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    static void setCurrentPlaylist(Playlist currentPlaylist) {
        com.ixlerel.dev478698.app693130.Audioplayer_1587575549_22a1e432ff_PlaylistManager.currentPlaylist = currentPlaylist;
    }

    /**
     * These helpers go by the last status saved to preferences, not by whether the service is
     * running.
     */
    static boolean isExpanding(ContextWrapper contextWrapper) {
        return readStatus(contextWrapper) == EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        return status == LOADING || status == EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        return status == SAVING || status == EXPANDING;
    }

}
