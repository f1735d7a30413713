/*
 * Handles playlist load, expand and save requests on the IntentService worker thread, and reports
 * outcomes as result Intents handed to the LocalBroadcastManager's a method. onHandleIntent
 * dispatches on the action: LOAD reads a file through Playlist.PlaylistLoader and checks its age,
 * EXPAND rebuilds the current playlist with tracks from string-array resources, and SAVE writes
 * the current playlist out. The static currentPlaylist links these steps, so EXPAND and SAVE use
 * whatever the last LOAD, EXPAND or setCurrentPlaylist stored. Every status change goes through
 * setStatus, which also persists it for the static readStatus helpers, while CANCEL is caught in
 * onStartCommand through volatile fields.
 */
package com.ixlerel.dev478698.app693130;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audioplayer_1587576632_2bbff75883_PlaylistManager extends IntentService {

    /**
     * Shared by every instance and handler; it is null until a successful LOAD or EXPAND, or a
     * setCurrentPlaylist call, stores a playlist, and EXPAND fails with ERROR_EXPANDING while it
     * is null.
     */
    private static Playlist currentPlaylist = null;

    // Extras (arguments) sent by clients of PlaylistManager.
    private static String getExtraPrefix() {
        return "com.ixlerel.dev478698.app693130.PlaylistManager.extra.";
    }
    public static final String EXTRA_FILENAME = getExtraPrefix() + "FILENAME";
    public static final String EXTRA_FILES_RES_ID = getExtraPrefix() + "FILES_RES_ID";
    public static final String EXTRA_TITLES_RES_ID = getExtraPrefix() + "TITLES_RES_ID";
    public static final String EXTRA_DESCRIPTIONS_RES_ID = getExtraPrefix() + "DESCRIPTIONS_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RES_ID = getExtraPrefix() + "TRACK_TYPES_RES_ID";
    public static final String EXTRA_MAX_AGE_MILLISECS = getExtraPrefix() + "MAX_AGE_MILLISECS";
    public static final String EXTRA_SAVE_AFTER_EXPANDING = getExtraPrefix() + "SAVE_AFTER_EXPANDING";
    public static final String EXTRA_STATUS = getExtraPrefix() + "STATUS";

    // Extras (results) sent by the PlaylistManager service via broadcast.
    public static final String EXTRA_PLAYLIST_ID = getExtraPrefix() + "PLAYLIST_ID";

    // PlaylistManager service actions.
    public static final String ACTION_LOAD = getActionPrefix() + "action.LOAD";
    public static final String ACTION_EXPAND = getActionPrefix() + "action.EXPAND";
    public static final String ACTION_SAVE = getActionPrefix() + "action.SAVE";
    public static final String ACTION_CANCEL = getActionPrefix() + "action.CANCEL";

    // Action Intents (broadcast) sent by PlaylistManager service.
    private static String getBroadcastActionPrefix() {
        return getActionPrefix() + "broadcast.";
    }
    public static final String ACTION_PLAYLIST_LOADED = getBroadcastActionPrefix() + "PLAYLIST_LOADED";
    public static final String ACTION_PLAYLIST_NOT_LOADED = getBroadcastActionPrefix() + "PLAYLIST_NOT_LOADED";
    public static final String ACTION_PLAYLIST_EXPANDED = getBroadcastActionPrefix() + "PLAYLIST_EXPANDED";
    public static final String ACTION_PLAYLIST_SAVED = getBroadcastActionPrefix() + "PLAYLIST_SAVED";
    public static final String ACTION_ERROR = getBroadcastActionPrefix() + "ERROR";

    /**
     * Name of the private preferences file that holds the single "STATUS" key written by putStatus
     * and read by readStatus.
     */
    private static final String PREFERENCES_NAME = "com.ixlerel.dev478698.app693130.Audioplayer_1587576632_2bbff75883.PlaylistManager";

    /**
     * In-memory copy of the last status passed to setStatus; notLoaded and broadcastError copy its
     * name into EXTRA_STATUS, and onDestroy checks it for SAVING.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * These three fields are volatile because onStartCommand runs on the main thread while
     * onHandleIntent runs on the worker thread, so a cancel written there must be visible to the
     * running request.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile boolean cancelled;
    private volatile Playlist.PlaylistExpander expander;
    private LocalBroadcastManager broadcastManager;

    public Audioplayer_1587576632_2bbff75883_PlaylistManager() {
        super(Audioplayer_1587576632_2bbff75883_PlaylistManager.class.getSimpleName());
    }

    /**
     * A maximum age of 0 makes loadPlaylist accept a playlist of any age, unlike the one-day
     * default that onHandleIntent uses when this extra is absent.
     */
    static Intent buildLoadIntent(Context context, String filename) {
        Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1587576632_2bbff75883_PlaylistManager.class);
        intent.putExtra(Audioplayer_1587576632_2bbff75883_PlaylistManager.EXTRA_FILENAME, filename);
        intent.putExtra(Audioplayer_1587576632_2bbff75883_PlaylistManager.EXTRA_MAX_AGE_MILLISECS, (long) 0);
        return intent;
    }

    /**
     * Returns the read playlist only when the file opens, is neither cancelled nor failed, and is
     * young enough; every other path returns null after recording why in the status.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
        PlaylistStatus nextStatus = null;
        Playlist playlist = null;
        loader = new Playlist.PlaylistLoader();
        if (loader != null) {
            try {
                long now = System.currentTimeMillis();
                loader.open(this, filename);
                if (!loader.isCancelled() && !loader.hasFailed()) {
                    // Example with the one-day default of 86,400,000 ms: a playlist stamped
                    // 90,000,000 ms before now is STALE; a timestamp later than now gives a
                    // negative age, which is also STALE unless the maximum is 0 or less.
                    long playlistAge = now - loader.timestamp;
                    // A non-positive maximum age accepts a playlist of any age.
                    if (maxAgeMillisecs <= 0 || (playlistAge >= 0 && playlistAge <= maxAgeMillisecs)) {
                        playlist = loader.read(this);
                        setStatus(PlaylistStatus.FRESH);
                        AudioService.playlistLoaded(playlist);
                    } else {
                        nextStatus = PlaylistStatus.STALE;
                    }
                }
            } catch (FileNotFoundException e) {
                nextStatus = PlaylistStatus.NOT_FOUND;
            } catch (IOException e) {
                e.printStackTrace();
                nextStatus = PlaylistStatus.ERROR_LOADING;
            }
            // When the loader reports cancelled or failed without throwing, nextStatus stays null
            // and the status remains LOADING; onHandleIntent then turns the cancelled case into
            // CANCELLED_LOADING.
            if (nextStatus != null) {
                setStatus(nextStatus);
            }
        }
        return playlist;
    }

    /**
     * Works from any ContextWrapper, so other components can check the persisted status; it
     * returns UNKNOWN until setStatus has stored a value.
     */
    static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
        // Default status.
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences preferences = contextWrapper.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        if (preferences != null && preferences.contains("STATUS")) {
            status = PlaylistStatus.valueOf(preferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }

    public static String getActionPrefix() {
        return "com.ixlerel.dev478698.app693130.Audioplayer_1587576632_2bbff75883.PlaylistManager.";
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * An empty or null filename, or no playlist, ends at ERROR_SAVING; a null filename is left out
     * of the error intent, while an empty one is included.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist == null || filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
            return;
        }

        setStatus(PlaylistStatus.SAVING);
        loader = new Playlist.PlaylistLoader(playlist);
        if (loader == null) {
            return;
        }

        try {
            loader.write(this, filename);
            setStatus(PlaylistStatus.SAVED);
            broadcastPlaylistSaved(filename);
        } catch (IOException e) {
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    static boolean isExpanding(ContextWrapper contextWrapper) {
        return readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    private void broadcastPlaylistSaved(String filename) {
        Intent intent = new Intent();
        intent.setAction(ACTION_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(Audioplayer_1587576632_2bbff75883_PlaylistManager.EXTRA_FILENAME, filename);
        broadcastManager.a(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // A loader that is writing during SAVING is left to finish; otherwise a running or pending
        // loader is marked CANCELLED, and a running or pending expander is cancelled.
        if (status != PlaylistStatus.SAVING && loader != null && (loader.isRunning() || loader.isPending())) {
            loader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
        }
        if (expander != null && (expander.isRunning() || expander.isPending())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }

        final String action = intent.getAction();
        if (ACTION_LOAD.equals(action)) {
            // LOADING is recorded before the filename check, so a bad request still leaves
            // ERROR_LOADING behind for readStatus.
            setStatus(PlaylistStatus.LOADING);
            final String filename = intent.getStringExtra(EXTRA_FILENAME);
            // Defaults to one day.
            long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
            if (filename == null || "".equals(filename)) {
                setStatus(PlaylistStatus.ERROR_LOADING);
                broadcastError(filename, null);
                return;
            }
            Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);
            // Checked after loading so a cancel that arrived mid-load wins: even a playlist that
            // was read is dropped, and currentPlaylist is not replaced.
            if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {
                setStatus(PlaylistStatus.CANCELLED_LOADING);
                broadcastError(filename, null);
                return;
            }
            if (playlist != null) {
                loaded(playlist, filename);
            } else {
                notLoaded(filename);
            }
        } else if (ACTION_EXPAND.equals(action)) {
            setStatus(PlaylistStatus.EXPANDING);
            String playlistId = null;
            Playlist playlist = getCurrentPlaylist();
            if (playlist == null) {
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, null);
                return;
            } else {
                playlistId = playlist.id;
            }
            Playlist expandedPlaylist = null;
            // Each resource id must name a string array; a missing extra reads as 0.
            final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
            final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
            final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
            final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
            final String filename = intent.getStringExtra(EXTRA_FILENAME);
            // A null filename passes this check, so savePlaylist is still called and then records
            // ERROR_SAVING.
            boolean saveAfterExpanding = intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false) && !"".equals(filename);

            // A cancel that arrived before expanding starts reports the current playlist's id and
            // skips the resource reads.
            if (cancelled) {
                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                broadcastError(null, playlist.id);
                return;
            } else if (playlist != null) {
                Resources res = getResources();
                if (res != null) {
                    expander = new Playlist.PlaylistExpander(playlist.id, playlist.name);
                    if (expander != null) {
                        String[] files = res.getStringArray(filesResId);
                        String[] titles = res.getStringArray(titlesResId);
                        String[] descriptions = res.getStringArray(descriptionsResId);
                        String[] tracks = res.getStringArray(trackTypesResId);
                        expander.description = playlist.description;
                        expander.artwork = playlist.artwork;
                        expander.author = playlist.author;
                        expander.copyright = playlist.copyright;
                        expandedPlaylist = expander.addTracks(files, titles, descriptions, tracks).build();
                    }
                }
            }

            // A cancel during the build takes priority over any built result and reports the
            // original playlist id.
            if (expander != null && expander.isCancelled()) {
                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                broadcastError(null, playlistId);
            } else {
                if (expandedPlaylist != null) {
                    setStatus(PlaylistStatus.EXPANDED);
                    AudioService.playlistExpanded(playlist);
                    // expanded stores the expanded playlist as currentPlaylist before the optional
                    // save, so a later SAVE request writes the expanded version.
                    expanded(expandedPlaylist);
                    if (saveAfterExpanding) {
                        // The EXPANDED result has already gone out; saving then moves the status
                        // on to SAVED or ERROR_SAVING and replaces the loader field.
                        savePlaylist(expandedPlaylist, filename);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, playlistId);
                }
            }
        } else if (ACTION_SAVE.equals(action)) {
            // savePlaylist sets SAVING again after validation, or ERROR_SAVING if the playlist or
            // filename is missing.
            setStatus(PlaylistStatus.SAVING);
            Playlist playlist = getCurrentPlaylist();
            final String filename = intent.getStringExtra(EXTRA_FILENAME);
            savePlaylist(playlist, filename);
        } else if (ACTION_CANCEL.equals(action)) {
            // Cancelling is handled in onStartCommand.
        }
    }

    /**
     * Keeps the field and the preferences in step; commit writes synchronously, so readStatus sees
     * the new value once this returns.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        putStatus("STATUS", status);
    }

    private void putStatus(String key, PlaylistStatus status) {
        SharedPreferences preferences = getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString(key, status.name());
                editor.commit();
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;
                if (loader != null) {
                    loader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                stopSelf();
            }
        }

        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Stores the loaded playlist as currentPlaylist before reporting its filename and id.
     */
    private void loaded(Playlist playlist, String filename) {
        if (playlist != null) {
            Intent intent = new Intent();
            intent.setAction(ACTION_PLAYLIST_LOADED);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            setCurrentPlaylist(playlist);
            intent.putExtra(Audioplayer_1587576632_2bbff75883_PlaylistManager.EXTRA_FILENAME, filename);
            intent.putExtra(Audioplayer_1587576632_2bbff75883_PlaylistManager.EXTRA_PLAYLIST_ID, playlist.id);
            broadcastManager.a(intent);
        }
    }

    /**
     * EXTRA_STATUS carries the reason: STALE, NOT_FOUND or ERROR_LOADING, or LOADING when the
     * loader failed without throwing.
     */
    private void notLoaded(String filename) {
        Intent intent = new Intent();
        intent.setAction(ACTION_PLAYLIST_NOT_LOADED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(Audioplayer_1587576632_2bbff75883_PlaylistManager.EXTRA_STATUS, status.name());
        intent.putExtra(Audioplayer_1587576632_2bbff75883_PlaylistManager.EXTRA_FILENAME, filename);
        broadcastManager.a(intent);
    }

    private void expanded(Playlist playlist) {
        if (playlist != null) {
            Intent intent = new Intent();
            intent.setAction(ACTION_PLAYLIST_EXPANDED);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            setCurrentPlaylist(playlist);
            intent.putExtra(Audioplayer_1587576632_2bbff75883_PlaylistManager.EXTRA_PLAYLIST_ID, playlist.id);
            broadcastManager.a(intent);
        }
    }

    /**
     * EXTRA_STATUS is always set; the filename and playlist id extras are added only when
     * non-null.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent intent = new Intent();
        intent.setAction(ACTION_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(Audioplayer_1587576632_2bbff75883_PlaylistManager.EXTRA_STATUS, status.name());
        if (filename != null) {
            intent.putExtra(Audioplayer_1587576632_2bbff75883_PlaylistManager.EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            intent.putExtra(Audioplayer_1587576632_2bbff75883_PlaylistManager.EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcastManager.a(intent);
    }

}
