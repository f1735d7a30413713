/*
 * Runs playlist loading, expansion and saving on the IntentService worker thread, one queued
 * intent at a time, and reports each outcome as a local broadcast. Loading reads a compact
 * playlist and stores it in a process-wide static field. Expansion and saving then work on
 * whatever that field holds, so a load has to succeed before an expand or save can do anything
 * useful. Every status change is written both to a volatile field and to private
 * SharedPreferences, which lets the static isLoading, isSaving and isExpanding checks answer from
 * any context. Cancel requests are caught on the main thread in onStartCommand, which flags the
 * loader and expander that the worker thread checks.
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

public class Audioplayer_1587577108_464118111d_PlaylistManager extends IntentService {
    /**
     * Shared by every instance of the service and by other classes in the process; a load sets it
     * to the compact playlist and an expansion replaces it with the expanded one.
     */
    private static Playlist loadedPlaylist = null;
    /**
     * Sends local broadcasts to notify listeners about the playlist status.
     */
    private LocalBroadcastManager broadcaster;
    /**
     * Set on the main thread by onStartCommand and read on the worker thread in onHandleIntent,
     * hence volatile; nothing shown here resets it to false.
     */
    private volatile boolean cancelled;
    /**
     * The last status set, kept in memory so the broadcasts can attach its name as EXTRA_STATUS.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Holds the loader for the current load or save, replaced on each run, so a cancel or
     * onDestroy reaches the operation that is running now.
     */
    private volatile Playlist.PlaylistLoader playlistIo;
    private volatile Playlist.PlaylistExpander expander;

    public Audioplayer_1587577108_464118111d_PlaylistManager() {
        // IntentService uses this name for its worker thread.
        super("Audioplayer_1587577108_464118111d_PlaylistManager");
    }

    /**
     * Creates an intent that loads the given playlist file without any age limit.
     *
     * @param context  The context used to address this service.
     * @param filename The filename of the playlist to load.
     * @return The load intent.
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1587577108_464118111d_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        // If this extra were missing, onHandleIntent would fall back to the one-day default, so
        // the explicit 0 is what turns the age check in loadPlaylist off.
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    /**
     * Get the last playlist that was loaded/expanded.
     *
     * @return The last (loaded and expanded) playlist.
     */
    static Playlist getLoadedPlaylist() {
        return loadedPlaylist;
    }

    static void setLoadedPlaylist(Playlist loadedPlaylist) {
        // Receivers of the loaded and expanded broadcasts rely on this being set before the
        // broadcast is sent.
        Audioplayer_1587577108_464118111d_PlaylistManager.loadedPlaylist = loadedPlaylist;
    }


    /**
     * Currently loading or expanding a playlist?
     *
     * @param ctx The context to retrieve the last status from the PlaylistManager preferences.
     * @return True if loading or expanding, false otherwise.
     */
    static boolean isLoading(final ContextWrapper ctx) {
        final PlaylistStatus status = readStatus(ctx);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSaving(final ContextWrapper ctx) {
        final PlaylistStatus status = readStatus(ctx);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isExpanding(final ContextWrapper ctx) {
        final PlaylistStatus status = readStatus(ctx);
        return status == PlaylistStatus.EXPANDING;
    }

    static PlaylistStatus readStatus(final ContextWrapper ctx) {
        PlaylistStatus retValue = PlaylistStatus.UNKNOWN;
        // Reads the same preferences file and key that writeStatus fills, so a status set by the
        // service can be seen from any component of the app.
        final SharedPreferences settings = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (settings != null && settings.contains(SHARED_PREFS_KEY_STATUS)) {
            final String statusStr = settings.getString(SHARED_PREFS_KEY_STATUS, PlaylistStatus.UNKNOWN.name());
            // If the stored text matches no PlaylistStatus constant, Enum.valueOf throws
            // IllegalArgumentException, so only names written by writeStatus should ever be stored
            // under this key.
            retValue = PlaylistStatus.valueOf(statusStr);
        }
        return retValue;
    }

    public static String getActionPrefix() {
        // Every ACTION_ constant below begins with this prefix, while the EXTRA_ keys use a
        // shorter one without the class part.
        return "com.ixlerel.dev478698.app693130.Audioplayer_1587577108_464118111d.PlaylistManager.";
    }

    /**
     * Instantiates the local broadcaster before any intent is handled.
     */
    @Override public void onCreate() {
        super.onCreate();

        // Initializes the broadcaster that will send local broadcasts
        broadcaster = LocalBroadcastManager.getInstance(this);
    }

    /**
     * Receives every intent before it is queued, so a cancel request stops the running work
     * and the service immediately.
     *
     * @param intent  the intent passed to startService.
     * @param flags   the start flags.
     * @param startId the start id.
     * @return The result of the default implementation.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent is passed straight to the default implementation.
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                // The worker thread may be busy in the middle of an earlier intent, so the cancel
                // is signalled through shared state rather than queued behind it.
                cancelled = true;
                if (playlistIo != null) {
                    playlistIo.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                stopSelf();
            }
        }
        // The cancel intent is still passed on and queued, but onHandleIntent ignores it.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Loads, expands or saves a playlist, depending on the action of the intent, and
     * broadcasts the result.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Falls back to a one-day limit when the caller sets no age.
                final long maxAgeMs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DEFAULT_MAX_AGE_MILLISECS);
                // A null filename is simply left out of the error broadcast by broadcastError.
                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                    return;
                }
                // By this point a successful load has already set FRESH and added the playlist to
                // AudioService, even if the cancel check below then discards it.
                final Playlist playlist = loadPlaylist(filename, maxAgeMs);
                // Was the loading cancelled while or after loading the playlist?
                if (cancelled ||
                        (playlistIo != null && playlistIo.isCancelled()) ||
                        (expander != null && expander.isCancelled())) {
                    // Overrides whatever status loadPlaylist set, so the error broadcast reports
                    // the cancellation.
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);
                    return;
                }
                // The playlist may be null if the max age for the cached playlist expired.
                if (playlist != null) {
                    if (playlist != null) {
                        // Broadcast an intent to indicate that the playlist is loaded.
                        final Intent plLoadedIntent = new Intent();
                        plLoadedIntent.setAction(ACTION_PLAYLIST_LOADED);
                        plLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        setLoadedPlaylist(playlist);
                        plLoadedIntent.putExtra(EXTRA_FILENAME, filename);
                        plLoadedIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                        broadcaster.sendBroadcast(plLoadedIntent);
                    }
                } else {
                    // Broadcast an intent to indicate that the playlist could not be loaded.
                    final Intent plNotLoadedIntent = new Intent();
                    plNotLoadedIntent.setAction(ACTION_PLAYLIST_NOT_LOADED);
                    plNotLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    // Carries the status loadPlaylist left: STALE, NOT_FOUND or ERROR_LOADING, or
                    // still LOADING when the loader reported an error without throwing.
                    plNotLoadedIntent.putExtra(EXTRA_STATUS, status.name());
                    plNotLoadedIntent.putExtra(EXTRA_FILENAME, filename);
                    broadcaster.sendBroadcast(plNotLoadedIntent);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // Expansion needs a playlist that an earlier load left in the static field.
                final Playlist compactPlaylist = getLoadedPlaylist();
                if (compactPlaylist == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                    return;
                }
                final String plId = compactPlaylist.id;
                // Each id must name a string-array resource, because Resources.getStringArray
                // throws Resources.NotFoundException for an id it cannot find, such as the default
                // 0.
                int fileIdsResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // A missing filename passes the empty-string test: with the flag set, shouldSave
                // is true and savePlaylist later reports ERROR_SAVING.
                final boolean shouldSave = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

                final Playlist expandedPlaylist;
                // This catches a cancel that arrived before expansion began.
                if (cancelled) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, compactPlaylist.id);
                    expandedPlaylist = null;
                    return;

                } else if (compactPlaylist != null) {
                    Resources res = getResources();
                    // If getResources returns null, expandedPlaylist stays null and the else
                    // branch below reports ERROR_EXPANDING.
                    expandedPlaylist = res != null ? expandPlaylist(compactPlaylist, res, fileIdsResId, titlesResId,
                            descriptionsResId, trackTypesResId) : null;
                } else {
                    expandedPlaylist = null;
                }
                // The expander may be cancelled from the main thread while it is building, so this
                // is checked again after the build.
                if (expander != null && expander.isCancelled()) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, plId);
                    return;
                }
                if (expandedPlaylist != null) {
                    setStatus(PlaylistStatus.EXPANDED);
                    // AudioService receives the compact playlist here, before the expanded one
                    // replaces it as the loaded playlist.
                    AudioService.onPlaylistExpanded(compactPlaylist);
                    if (expandedPlaylist != null) {
                        // Broadcast an intent to indicate that the playlist is expanded.
                        final Intent plLoadedIntent = new Intent();
                        plLoadedIntent.setAction(ACTION_PLAYLIST_EXPANDED);
                        plLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // From now on a later ACTION_SAVE writes the expanded playlist.
                        setLoadedPlaylist(expandedPlaylist);
                        plLoadedIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
                        broadcaster.sendBroadcast(plLoadedIntent);
                    }
                    // Save the playlist after expanding (if the flag indicates it)
                    if (shouldSave) {
                        // The status then moves on to SAVING and ends as SAVED or ERROR_SAVING, so
                        // the stored status no longer reads EXPANDED.
                        savePlaylist(expandedPlaylist, filename);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, plId);
                }
            } else if (ACTION_SAVE.equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                // NOTE: This intent is used to save the loaded playlist.
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                final Playlist loadedPl = getLoadedPlaylist();

                // If no playlist is loaded, savePlaylist reports ERROR_SAVING with the given
                // filename.
                savePlaylist(loadedPl, filename);
            } else if (ACTION_CANCEL.equals(action)) {
                // Handled by onStartCommand()
            }
        }
    }

    /**
     * Loads the specified playlist.
     *
     * @param filename The filename of the (compact) playlist to load.
     * @param maxAgeMs The maximum age of the playlist file; 0 or less means no limit.
     * @return The loaded playlist, or null if it couldn't be loaded or is too old.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMs) {
        Playlist.PlaylistLoader loader = null;
        Playlist playlist = null;
        // Reinitialize these objects for every run.
        playlistIo = new Playlist.PlaylistLoader();
        loader = playlistIo;
        if (loader != null) {
            try {
                // The age is measured from the moment the read began, not from when it finished.
                final long startTime = System.currentTimeMillis();
                loader.readFile(this, filename);
                if (loader.isCancelled() || loader.hasError()) {
                    // Returns with the status still LOADING; the caller then decides between a
                    // cancel and a not-loaded broadcast.
                    return null;
                }
                final long fileAge = startTime - loader.timestamp;
                // Example: with the one-day default of 86400000 ms, a file stamped 90000000 ms
                // before startTime gives fileAge 90000000 > 86400000, so the result is STALE and
                // null. A timestamp later than startTime gives a negative age, which is also
                // treated as stale.
                if (maxAgeMs > 0 && (fileAge < 0 || fileAge > maxAgeMs)) {
                    setStatus(PlaylistStatus.STALE);
                    return null;
                }
                playlist = loader.createPlaylist(this);
                setStatus(PlaylistStatus.FRESH);
                AudioService.addPlaylist(playlist);
            } catch (FileNotFoundException e) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    private Playlist expandPlaylist(final Playlist playlist, final Resources res, int fileIdsResId, int titlesResId,
                                    int descriptionsResId, int trackTypesResId) {
        Playlist expandedPlaylist = null;
        // Stored in a field so that onStartCommand and onDestroy can cancel this expansion from
        // the main thread.
        expander = new Playlist.PlaylistExpander(playlist.id, playlist.title);
        if (expander == null) {
            return null;
        }
        // All four arrays are read before the expander gets any of them, so a bad resource id
        // throws before any track is added.
        final String[] trackIds = res.getStringArray(fileIdsResId);
        final String[] titles = res.getStringArray(titlesResId);
        final String[] descriptions = res.getStringArray(descriptionsResId);
        final String[] trackTypes = res.getStringArray(trackTypesResId);
        // Sync some properties
        expander.description = playlist.description;
        expander.author = playlist.author;
        expander.category = playlist.category;
        expander.artwork = playlist.artwork;
        expandedPlaylist = expander.addTracks(trackIds, titles, descriptions, trackTypes).build();
        return expandedPlaylist;
    }

    private void savePlaylist(Playlist expandedPlaylist, String filename) {
        // Rejects the request before any loader is created, so the loader from an earlier load
        // stays in playlistIo.
        if (expandedPlaylist == null || filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
            return;
        }
        setStatus(PlaylistStatus.SAVING);
        // Reinitialize these objects for every run.
        playlistIo = new Playlist.PlaylistLoader(expandedPlaylist);

        Playlist.PlaylistLoader loader = null;
        loader = playlistIo;
        if (loader == null) {
            return;
        }
        try {
            loader.writeFile(this, filename);
            Audioplayer_1587577108_464118111d_PlaylistManager.this.setStatus(PlaylistStatus.SAVED);
            // The saved broadcast goes out only after writeFile returns without throwing.
            broadcastPlaylistSaved(filename);
        } catch (IOException e) {
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    private void broadcastError(String filename, String playlistId) {
        // Broadcast an intent to indicate that the playlist couldn't be loaded, expanded or saved.
        final Intent trackErrorIntent = new Intent();
        trackErrorIntent.setAction(ACTION_ERROR);
        trackErrorIntent.addCategory(Intent.CATEGORY_DEFAULT);
        // Sends the status that is current at the time of the call, which is why each caller sets
        // the error status first.
        trackErrorIntent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            trackErrorIntent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            trackErrorIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcaster.sendBroadcast(trackErrorIntent);
    }

    private void broadcastPlaylistSaved(String filename) {
        // Broadcast an intent to indicate that the playlist is saved.
        final Intent plLoadedIntent = new Intent();
        plLoadedIntent.setAction(ACTION_PLAYLIST_SAVED);
        plLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
        plLoadedIntent.putExtra(EXTRA_FILENAME, filename);
        broadcaster.sendBroadcast(plLoadedIntent);
    }

    private void setStatus(PlaylistStatus status) {
        this.status = status;
        // The preference copy serves the static readers; the field serves this instance's
        // broadcasts.
        writeStatus(SHARED_PREFS_KEY_STATUS, status);
    }

    private void writeStatus(final String key, final PlaylistStatus status) {
        final SharedPreferences settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (settings != null) {
            final SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putString(key, status.name());
                // commit writes synchronously, so a readStatus call made right after this returns
                // sees the new value.
                editor.commit();
            }
        }
    }

    @Override
    public void onDestroy() {
        // A loader is left alone while a save is running, so a write in progress is not
        // interrupted when the service is destroyed.
        if (status != PlaylistStatus.SAVING && (playlistIo != null && (playlistIo.isRunning() || playlistIo.isPending()))) {
            // Cancel
            playlistIo.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
        }
        if (expander != null && (expander.isRunning() || expander.isPending())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    /**
     * One preferences file shared by readStatus and writeStatus.
     */
    private static final String PREFS_NAME = "com.ixlerel.dev478698.app693130.Audioplayer_1587577108_464118111d.PlaylistManager";
    private static final String SHARED_PREFS_KEY_STATUS = "STATUS";
    // One day
    private static final long DEFAULT_MAX_AGE_MILLISECS = 86400000L;

    /**
     * Package-visible so that createLoadIntent and other classes in the package can build load
     * intents.
     */
    static final String ACTION_LOAD = "com.ixlerel.dev478698.app693130.Audioplayer_1587577108_464118111d.PlaylistManager.action.LOAD";
    static final String EXTRA_STATUS = "com.ixlerel.dev478698.app693130.PlaylistManager.extra.STATUS";
    static final String EXTRA_FILENAME = "com.ixlerel.dev478698.app693130.PlaylistManager.extra.FILENAME";
    static final String EXTRA_FILES_RES_ID = "com.ixlerel.dev478698.app693130.PlaylistManager.extra.FILES_RES_ID";
    static final String EXTRA_MAX_AGE_MILLISECS = "com.ixlerel.dev478698.app693130.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String ACTION_EXPAND = "com.ixlerel.dev478698.app693130.Audioplayer_1587577108_464118111d.PlaylistManager.action.EXPAND";
    private static final String ACTION_SAVE = "com.ixlerel.dev478698.app693130.Audioplayer_1587577108_464118111d.PlaylistManager.action.SAVE";
    private static final String ACTION_CANCEL = "com.ixlerel.dev478698.app693130.Audioplayer_1587577108_464118111d.PlaylistManager.action.CANCEL";
    private static final String ACTION_PLAYLIST_LOADED = "com.ixlerel.dev478698.app693130.Audioplayer_1587577108_464118111d.PlaylistManager.broadcast.PLAYLIST_LOADED";
    private static final String ACTION_PLAYLIST_NOT_LOADED = "com.ixlerel.dev478698.app693130.Audioplayer_1587577108_464118111d.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private static final String ACTION_PLAYLIST_EXPANDED = "com.ixlerel.dev478698.app693130.Audioplayer_1587577108_464118111d.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    private static final String ACTION_PLAYLIST_SAVED = "com.ixlerel.dev478698.app693130.Audioplayer_1587577108_464118111d.PlaylistManager.broadcast.PLAYLIST_SAVED";

    private static final String EXTRA_TITLES_RES_ID = "com.ixlerel.dev478698.app693130.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.ixlerel.dev478698.app693130.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.ixlerel.dev478698.app693130.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_PLAYLIST_ID = "com.ixlerel.dev478698.app693130.PlaylistManager.extra.PLAYLIST_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.ixlerel.dev478698.app693130.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    private static final String ACTION_ERROR = "com.ixlerel.dev478698.app693130.Audioplayer_1587577108_464118111d.PlaylistManager.broadcast.ERROR";
}
