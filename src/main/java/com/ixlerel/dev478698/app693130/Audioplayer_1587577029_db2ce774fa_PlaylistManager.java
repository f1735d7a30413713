/*
 * Runs playlist work on an IntentService worker thread, one intent at a time: a load reads a named
 * playlist file, an expand adds tracks from string-array resources to the loaded playlist, and a
 * save writes the loaded playlist to a file. The loaded playlist lives in a static field, so an
 * expand or save acts on whatever the last successful load or expand left there. Each step writes
 * a PlaylistStatus to shared preferences, which the static is-queries read from other components,
 * and each outcome is announced through a local broadcast. Cancel intents arrive on the main
 * thread through onStartCommand and reach the worker only through the volatile fields.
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

public class Audioplayer_1587577029_db2ce774fa_PlaylistManager extends IntentService {
    // IntentService can perform, e.g. ACTION_LOAD
    public static final String ACTION_LOAD = "com.ixlerel.dev478698.app693130.Audioplayer_1587577029_db2ce774fa.PlaylistManager.action.LOAD";
    public static final String ACTION_CANCEL = "com.ixlerel.dev478698.app693130.Audioplayer_1587577029_db2ce774fa.PlaylistManager.action.CANCEL";
    public static final String ACTION_EXPAND = "com.ixlerel.dev478698.app693130.Audioplayer_1587577029_db2ce774fa.PlaylistManager.action.EXPAND";
    public static final String ACTION_SAVE = "com.ixlerel.dev478698.app693130.Audioplayer_1587577029_db2ce774fa.PlaylistManager.action.SAVE";
    
    // Broadcasts sent back to announce, for example, that the playlist is loaded
    public static final String BROADCAST_PLAYLIST_LOADED = "com.ixlerel.dev478698.app693130.Audioplayer_1587577029_db2ce774fa.PlaylistManager.broadcast.PLAYLIST_LOADED";
    /**
     * Sent with EXTRA_STATUS and EXTRA_FILENAME when a load ends without a playlist and without
     * being cancelled.
     */
    public static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.ixlerel.dev478698.app693130.Audioplayer_1587577029_db2ce774fa.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    public static final String BROADCAST_PLAYLIST_EXPANDED = "com.ixlerel.dev478698.app693130.Audioplayer_1587577029_db2ce774fa.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    public static final String BROADCAST_PLAYLIST_SAVED = "com.ixlerel.dev478698.app693130.Audioplayer_1587577029_db2ce774fa.PlaylistManager.broadcast.PLAYLIST_SAVED";
    /**
     * Sent for cancellations and for load, expand and save failures; EXTRA_STATUS carries the
     * status at that moment, and the filename or playlist id extras are present only when known.
     */
    public static final String BROADCAST_ERROR = "com.ixlerel.dev478698.app693130.Audioplayer_1587577029_db2ce774fa.PlaylistManager.broadcast.ERROR";

    // Intent data
    public static final String EXTRA_FILENAME = "com.ixlerel.dev478698.app693130.PlaylistManager.extra.FILENAME";
    public static final String EXTRA_PLAYLIST_ID = "com.ixlerel.dev478698.app693130.PlaylistManager.extra.PLAYLIST_ID";
    /**
     * The four resource id extras name string-array resources read during an expand; an absent id
     * falls back to 0, which Resources.getStringArray rejects with Resources.NotFoundException.
     */
    public static final String EXTRA_FILES_RES_ID = "com.ixlerel.dev478698.app693130.PlaylistManager.extra.FILES_RES_ID";
    public static final String EXTRA_TITLES_RES_ID = "com.ixlerel.dev478698.app693130.PlaylistManager.extra.TITLES_RES_ID";
    public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.ixlerel.dev478698.app693130.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RES_ID = "com.ixlerel.dev478698.app693130.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    /**
     * Honoured only when EXTRA_FILENAME is not the empty string.
     */
    public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.ixlerel.dev478698.app693130.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    public static final String EXTRA_STATUS = "com.ixlerel.dev478698.app693130.PlaylistManager.extra.STATUS";
    /**
     * A value of 0 or less turns off the freshness check; when the extra is absent the one-day
     * default applies.
     */
    public static final String EXTRA_MAX_AGE_MS = "com.ixlerel.dev478698.app693130.PlaylistManager.extra.MAX_AGE_MILLISECS";
    
    // Where the current status is stored
    private static final String PREFS_NAME = "com.ixlerel.dev478698.app693130.Audioplayer_1587577029_db2ce774fa.PlaylistManager";
    /**
     * Key whose value is a PlaylistStatus constant name, written by writeStatus and parsed back by
     * readStatus.
     */
    private static final String PREF_STATUS = "STATUS";

    // 1 day
    private static final long DEFAULT_MAX_FRESH_AGE = 1000 * 60 * 60 * 24;
    
    /**
     * In-memory copy of the last status set on this instance; broadcasts and onDestroy read it,
     * while other components see only the copy in shared preferences.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Set by a cancel intent and never cleared, so every later load or expand handled by this
     * instance reports a cancellation.
     */
    private volatile boolean cancelled;
    /**
     * Replaced by each load and each save, so a cancel targets the most recent one.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;

    /**
     * Static, so it outlives this service instance and is shared with callers of getLoadedPlaylist
     * and setLoadedPlaylist; loads and expands replace it, saves read it.
     */
    private static Playlist loadedPlaylist;
    
    /**
     * Assigned in onCreate; the broadcast helpers rely on it being set.
     */
    private LocalBroadcastManager broadcastManager;

    public Audioplayer_1587577029_db2ce774fa_PlaylistManager() {
        // The name is given to the worker thread IntentService creates.
        super("Audioplayer_1587577029_db2ce774fa_PlaylistManager");
    }

    /**
     * Puts a max age of 0, so loads started with this intent skip the freshness check and accept a
     * stored playlist of any age.
     */
    static Intent createLoadIntent(Context context, String playlistFileName) {
        Intent i = new Intent(ACTION_LOAD, null, context, Audioplayer_1587577029_db2ce774fa_PlaylistManager.class);
        i.putExtra(EXTRA_FILENAME, playlistFileName);
        i.putExtra(EXTRA_MAX_AGE_MS, 0L);
        return i;
    }

    /**
     * Returns the read playlist, or null after cancellation, failure, staleness or an exception;
     * the early return for cancel or failure leaves status as the caller set it. The result is not
     * stored in loadedPlaylist here; onHandleIntent does that.
     */
    private Playlist loadPlaylist(String playlistFileName, long maxAgeMilliseconds) {
        loader = new Playlist.PlaylistLoader();
        if (loader != null) {
            try {
                Playlist playlist = null;
                // The time is taken before open, so the age is measured against the moment loading
                // began.
                long now = System.currentTimeMillis();
                loader.open(this, playlistFileName);
                if (loader.isCancelled() || loader.hasFailed()) {
                    return playlist;
                }
                
                long loadedAge = now - loader.timestamp;
                // Example: with a max age of 86,400,000 and a timestamp two days old, loadedAge is
                // 172,800,000, so the load ends STALE; a negative age, from a timestamp later than
                // now, is treated as stale too.
                if (maxAgeMilliseconds > 0 && (loadedAge < 0 || loadedAge > maxAgeMilliseconds)) {
                    // Bail if the playlist is stale.
                    setStatus(PlaylistStatus.STALE);
                    return playlist;
                }
                
                // FRESH is set only after read returns, so an IOException from read still ends in
                // ERROR_LOADING.
                playlist = loader.read(this);

                setStatus(PlaylistStatus.FRESH);

                // Hand the playlist to the audio service
                AudioService.onPlaylistLoaded(playlist);

                return playlist;
            } catch (FileNotFoundException e) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return null;
    }

    static Playlist getLoadedPlaylist() {
        return loadedPlaylist;
    }

    static void setLoadedPlaylist(Playlist playlist) {
        loadedPlaylist = playlist;
    }

    /**
     * Falls back to UNKNOWN when nothing has been stored; valueOf throws IllegalArgumentException
     * if the stored text matches no PlaylistStatus constant.
     */
    static PlaylistStatus readStatus(ContextWrapper ctx) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (prefs != null && prefs.contains(PREF_STATUS)) {
            String name = prefs.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name());
            status = PlaylistStatus.valueOf(name);
        }
        return status;
    }

    /**
     * EXPANDING counts as loading here and also as saving in isSaving; an expand can end with a
     * save.
     */
    static boolean isLoading(ContextWrapper ctx) {
        PlaylistStatus status = readStatus(ctx);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isExpanding(ContextWrapper ctx) {
        PlaylistStatus status = readStatus(ctx);
        return status == PlaylistStatus.EXPANDING;
    }

    static boolean isSaving(ContextWrapper ctx) {
        PlaylistStatus status = readStatus(ctx);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    /**
     * Shared start of the action and broadcast names above, but not of the EXTRA_ keys, which use
     * a shorter prefix.
     */
    public static String getActionPrefix() {
        return "com.ixlerel.dev478698.app693130.Audioplayer_1587577029_db2ce774fa.PlaylistManager.";
    }
    
    /**
     * Sets the loader's state field directly, while the expander is cancelled through its method;
     * while status is SAVING the loader is left to run.
     */
    @Override
    public void onDestroy() {
        // Cancel unfinished work, but let a save in progress finish.
        if (status != PlaylistStatus.SAVING && loader != null && (loader.isPending() || loader.isRunning())) {
            loader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
        }
        if (expander != null && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }
        super.onDestroy();
    }
    
    /**
     * Attaches the current status field, so setStatus must be called first for the broadcast to
     * carry the right reason.
     */
    private void broadcastError(String playlistFileName, String playlistId) {
        Intent i = new Intent();
        i.setAction(BROADCAST_ERROR);
        i.addCategory(Intent.CATEGORY_DEFAULT);
        i.putExtra(EXTRA_STATUS, status.name());
        if (playlistFileName != null)
            i.putExtra(EXTRA_FILENAME, playlistFileName);
        if (playlistId != null)
            i.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        broadcastManager.sendBroadcast(i);
    }

    private void broadcastSaved(String playlistFileName) {
        Intent i = new Intent();
        i.setAction(BROADCAST_PLAYLIST_SAVED);
        i.addCategory(Intent.CATEGORY_DEFAULT);
        i.putExtra(EXTRA_FILENAME, playlistFileName);
        broadcastManager.sendBroadcast(i);
    }

    /**
     * Updates the in-memory field and the persisted copy together, keeping the two in step.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        writeStatus(PREF_STATUS, status);
    }
    
    private void writeStatus(String key, PlaylistStatus status) {
        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(key, status.name());
                // commit() writes synchronously, so once setStatus returns, readStatus in another
                // component sees the new value.
                editor.commit();
            }    
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Obtained before any intent is handled, since onHandleIntent only runs after onCreate.
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }
    
    /**
     * Runs on the worker thread, so file and resource work here does not block the main thread;
     * cancel intents act through onStartCommand instead.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                // LOADING is persisted first so isLoading reports true for the whole load.
                setStatus(PlaylistStatus.LOADING);
                String playlistFileName = intent.getStringExtra(EXTRA_FILENAME);
                // An absent extra means the one-day default; createLoadIntent always supplies 0.
                long maxFreshAge = intent.getLongExtra(EXTRA_MAX_AGE_MS, DEFAULT_MAX_FRESH_AGE);
                if (playlistFileName == null || "".equals(playlistFileName)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(playlistFileName, null);
                    return;
                }

                Playlist playlist = loadPlaylist(playlistFileName, maxFreshAge);
                // The three cancellation checks come before the null check, so a cancelled load is
                // reported through BROADCAST_ERROR with CANCELLED_LOADING rather than as not
                // loaded.
                if (cancelled) {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(playlistFileName, null);
                    return;
                }
                if (loader != null && loader.isCancelled()) {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(playlistFileName, null);
                    return;
                }
                // The expander may be left over from an earlier expand handled by this instance.
                if (expander != null && expander.isCancelled()) {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(playlistFileName, null);
                    return;
                }

                // EXTRA_STATUS carries whatever loadPlaylist last set, such as STALE, NOT_FOUND or
                // ERROR_LOADING, or LOADING if the loader reported failure without a status
                // change.
                if (playlist == null) {
                    Intent i = new Intent();
                    i.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                    i.addCategory(Intent.CATEGORY_DEFAULT);
                    i.putExtra(EXTRA_STATUS, status.name());
                    i.putExtra(EXTRA_FILENAME, playlistFileName);
                    broadcastManager.sendBroadcast(i);
                    return;
                }
                
                if (playlist != null) {
                    Intent i = new Intent();
                    i.setAction(BROADCAST_PLAYLIST_LOADED);
                    i.addCategory(Intent.CATEGORY_DEFAULT);
                    // Stored before broadcasting so receivers can fetch it at once via
                    // getLoadedPlaylist.
                    loadedPlaylist = playlist;
                    i.putExtra(EXTRA_FILENAME, playlistFileName);
                    i.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                    broadcastManager.sendBroadcast(i);
                }

            } else if (ACTION_EXPAND.equals(action)) {
                Playlist playlist = null;

                setStatus(PlaylistStatus.EXPANDING);

                String playlistId = null;

                // Expanding needs a playlist already in loadedPlaylist; without one the expand
                // ends at once with ERROR_EXPANDING.
                Playlist originalPlaylist = loadedPlaylist;
                if (originalPlaylist != null) {
                    playlistId = originalPlaylist.id;
                    int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    String playlistFileName = intent.getStringExtra(EXTRA_FILENAME);
                    // A null filename passes the empty check, so with the flag set savePlaylist
                    // still runs and ends in ERROR_SAVING; an empty filename skips saving
                    // entirely.
                    boolean savePlaylistAfterExpanding = !"".equals(playlistFileName) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

                    if (cancelled) {
                        // Cancelled before expanding started; nothing gets expanded.
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, originalPlaylist.id);
                        return;
                    } else {
                        Resources res = getResources();
                        if (res != null) {
                            expander = new Playlist.PlaylistExpander(originalPlaylist.id, originalPlaylist.folder);
                            if (expander != null) {
                                // Each id must name a string-array resource; the four arrays are
                                // handed to addTracks together.
                                String[] files = res.getStringArray(filesResId);
                                String[] titles = res.getStringArray(titlesResId);
                                String[] descriptions = res.getStringArray(descriptionsResId);
                                String[] trackTypes = res.getStringArray(trackTypesResId);


                                playlist = expander.addTracks(files, titles, descriptions, trackTypes).build();
                            }
                        }
                    }

                    if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                        return;
                    }
                    
                    if (playlist == null) {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                        return;
                    }
                    
                    // EXPANDED is set and broadcast before any save, so listeners learn of the
                    // expansion even if the save then fails.
                    setStatus(PlaylistStatus.EXPANDED);

                    AudioService.onPlaylistExpanded(originalPlaylist);

                    if (playlist != null) {
                        Intent i = new Intent();
                        i.setAction(BROADCAST_PLAYLIST_EXPANDED);
                        i.addCategory(Intent.CATEGORY_DEFAULT);
                        // The expanded playlist replaces the original, so a later save writes the
                        // expanded one.
                        loadedPlaylist = playlist;
                        i.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                        broadcastManager.sendBroadcast(i);
                    }

                    if (savePlaylistAfterExpanding) {
                        savePlaylist(playlist, playlistFileName);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, playlistId);
                }
            } else if (ACTION_SAVE.equals(action)) {
                setStatus(PlaylistStatus.SAVING);

                String playlistFileName = intent.getStringExtra(EXTRA_FILENAME);

                // Saves whatever loadedPlaylist holds now; a null playlist ends in ERROR_SAVING.
                savePlaylist(loadedPlaylist, playlistFileName);
            } else if (ACTION_CANCEL.equals(action)) {
                // Cancelling is handled in onStartCommand().
            }
        }
    }
    
    /**
     * Status moves from SAVING to SAVED with BROADCAST_PLAYLIST_SAVED, or to ERROR_SAVING with
     * BROADCAST_ERROR when the playlist or filename is missing or the write throws.
     */
    private void savePlaylist(Playlist playlist, String playlistFileName) {
        if (playlist == null || playlistFileName == null || "".equals(playlistFileName)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(playlistFileName, null);
            return;
        }
        setStatus(PlaylistStatus.SAVING);
        // Replacing the loader field lets a cancel intent or onDestroy reach this save; onDestroy
        // skips it while status is SAVING.
        loader = new Playlist.PlaylistLoader(playlist);
        if (loader != null) {
            try {
                loader.save(this, playlistFileName);
                setStatus(PlaylistStatus.SAVED);
                broadcastSaved(playlistFileName);
                return;
            } catch (IOException e) {
                // Fall through to error.
                e.printStackTrace();
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(playlistFileName, null);
    }

    /**
     * Runs on the main thread while onHandleIntent may be busy on the worker; the fields it writes
     * are volatile so the worker sees them.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
            cancelled = true;
            if (loader != null)
                loader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
            if (expander != null)
                expander.cancel();
            // The cancel intent still goes to super below, so it is queued and later reaches
            // onHandleIntent, where it does nothing.
            stopSelf();
        }
        return super.onStartCommand(intent, flags, startId);
    }

}
