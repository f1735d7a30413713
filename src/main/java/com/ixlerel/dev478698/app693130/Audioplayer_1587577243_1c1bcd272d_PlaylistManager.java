/*
 * Runs playlist load, expand and save requests as queued intents on an IntentService worker
 * thread, and reports each outcome through local broadcasts. Progress is kept in a volatile status
 * field and mirrored into private SharedPreferences, so the static readStatus, isLoading,
 * isExpanding and isSaving helpers can query it from any context. The playlist last set by a load,
 * an expansion or setLastPlaylist is held in a static field. That field is the seed for expansion
 * and the source for saving, so one of those must come before an expand or save request.
 * Cancellation arrives through onStartCommand on the main thread and sets flags that the worker
 * checks between steps.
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

/**
 * Handles loading, expanding and saving of playlists.
 */
public class Audioplayer_1587577243_1c1bcd272d_PlaylistManager extends IntentService {

    /**
     * The current status of this instance. setStatus also persists it, and broadcastError and the
     * not-loaded broadcast read it, so it must be set before they run.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Written by the worker thread and read by onStartCommand and onDestroy on the main thread,
     * hence volatile. It holds the loader or expander of the current or last job so that
     * cancellation can reach it.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander builder;
    /**
     * Set only by a CANCEL intent in onStartCommand, and checked by the load and expand handlers
     * before they report a result.
     */
    private volatile boolean cancelled;
    /**
     * Local broadcaster.
     */
    private LocalBroadcastManager broadcaster;
    /**
     * Static, so it is shared across service instances and with callers of getLastPlaylist and
     * setLastPlaylist. Expansion uses it as the seed, and saving writes it.
     */
    private static Playlist lastPlaylist;

    public static String getActionPrefix() {
        return "com.ixlerel.dev478698.app693130.Audioplayer_1587577243_1c1bcd272d.PlaylistManager.";
    }

    /**
     * Incoming request actions are dispatched in onHandleIntent, while CANCEL is intercepted
     * earlier in onStartCommand.
     */
    private static final String ACTION_LOAD = getActionPrefix() + "action.LOAD";
    static final String ACTION_EXPAND = getActionPrefix() + "action.EXPAND";
    static final String ACTION_SAVE = getActionPrefix() + "action.SAVE";
    private static final String ACTION_CANCEL = getActionPrefix() + "action.CANCEL";

    /**
     * Every outgoing local broadcast carries CATEGORY_DEFAULT. ERROR also carries the status name
     * in EXTRA_STATUS, plus the filename or playlist id when known.
     */
    public static final String ACTION_PLAYLIST_LOADED = getActionPrefix() + "broadcast.PLAYLIST_LOADED";
    public static final String ACTION_PLAYLIST_NOT_LOADED = getActionPrefix() + "broadcast.PLAYLIST_NOT_LOADED";
    public static final String ACTION_PLAYLIST_EXPANDED = getActionPrefix() + "broadcast.PLAYLIST_EXPANDED";
    public static final String ACTION_PLAYLIST_SAVED = getActionPrefix() + "broadcast.PLAYLIST_SAVED";
    public static final String ACTION_ERROR = getActionPrefix() + "broadcast.ERROR";

    public static final String EXTRA_STATUS = "com.ixlerel.dev478698.app693130.PlaylistManager.extra.STATUS";
    public static final String EXTRA_FILENAME = "com.ixlerel.dev478698.app693130.PlaylistManager.extra.FILENAME";
    public static final String EXTRA_FILES_RES_ID = "com.ixlerel.dev478698.app693130.PlaylistManager.extra.FILES_RES_ID";
    public static final String EXTRA_TITLES_RES_ID = "com.ixlerel.dev478698.app693130.PlaylistManager.extra.TITLES_RES_ID";
    public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.ixlerel.dev478698.app693130.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RES_ID = "com.ixlerel.dev478698.app693130.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.ixlerel.dev478698.app693130.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    public static final String EXTRA_PLAYLIST_ID = "com.ixlerel.dev478698.app693130.PlaylistManager.extra.PLAYLIST_ID";
    // max age in milliseconds
    private static final String EXTRA_MAX_AGE_MILLISECS = "com.ixlerel.dev478698.app693130.PlaylistManager.extra.MAX_AGE_MILLISECS";

    /**
     * SharedPreferences file that holds the last status under PREF_STATUS as the enum constant
     * name.
     */
    private static final String PREFS_NAME = "com.ixlerel.dev478698.app693130.Audioplayer_1587577243_1c1bcd272d.PlaylistManager";
    private static final String PREF_STATUS = "STATUS";

    /**
     * @param context  context used to address this service
     * @param filename playlist file to load
     */
    static Intent createLoadIntent(final Context context, final String filename) {
        final Intent settingsIntent = new Intent(ACTION_LOAD, null, context, Audioplayer_1587577243_1c1bcd272d_PlaylistManager.class);
        settingsIntent.putExtra(EXTRA_FILENAME, filename);
        // A max age of 0 disables the age check in loadPlaylist, so intents built here load the
        // file however old it is.
        settingsIntent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return settingsIntent;

    }

    public Audioplayer_1587577243_1c1bcd272d_PlaylistManager() {
        // The class simple name becomes the name of the IntentService worker thread.
        super(Audioplayer_1587577243_1c1bcd272d_PlaylistManager.class.getSimpleName());
    }

    /**
     * Returns the loaded playlist, or null when the file is missing, unreadable or too old, or
     * when the header check skips loading. In every null case except the skip, the reason is
     * stored as the status.
     */
    private Playlist loadPlaylist(final String filename, final long maxAgeMillis) {
        Playlist playlist = null;
        loader = new Playlist.PlaylistLoader();
        if (loader != null) {
            try {
                long startMillis = System.currentTimeMillis();
                loader.readHeader(this, filename);
                if (!loader.isAvailable() && !loader.isAvailableSharing()) {
                    // Age is measured from the moment loading began. For example, a file modified
                    // two hours earlier gives 7,200,000 ms, which is within the one-day default of
                    // 86,400,000 ms, so it loads.
                    long ageMillis = startMillis - loader.lastModified;
                    // A negative age, from a modification time later than startMillis, counts as
                    // stale unless the limit is 0 or less.
                    if (maxAgeMillis <= 0 || (ageMillis >= 0 && ageMillis <= maxAgeMillis)) {
                        playlist = loader.load(this);
                        setStatus(PlaylistStatus.FRESH);
                        // The audio service is told about the new playlist before onHandleIntent
                        // sends the LOADED broadcast.
                        AudioService.onPlaylistLoaded(playlist);
                    } else {
                        setStatus(PlaylistStatus.STALE);
                    }
                }
            } catch (final FileNotFoundException e) {
                // A missing file gets its own status, so receivers of the NOT_LOADED broadcast can
                // tell it apart from a read error.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (final IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    /**
     * Each status change goes to both the field and the preferences, so instance code and the
     * static readers agree.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        saveStatus(PREF_STATUS, status);
    }

    private void saveStatus(final String key, final PlaylistStatus status) {
        final SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if (prefs != null) {
            final SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(key, status.name());
                // commit() writes synchronously on the worker thread, so a status read right after
                // setStatus returns sees the new value.
                editor.commit();
            }
        }
    }

    /**
     * Returns UNKNOWN when nothing has been stored yet. A stored name that is not a PlaylistStatus
     * constant makes valueOf throw IllegalArgumentException.
     */
    static PlaylistStatus readStatus(final ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        final SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if (prefs != null && prefs.contains(PREF_STATUS)) {
            String str = prefs.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name());
            status = PlaylistStatus.valueOf(str);
        }
        return status;
    }

    static boolean isExpanding(final ContextWrapper context) {
        return readStatus(context) == PlaylistStatus.EXPANDING;
    }

    /**
     * EXPANDING counts as loading here, and also as saving below, because an expansion may end
     * with a save.
     */
    static boolean isLoading(final ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSaving(final ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    /**
     * Returns the playlist last set by a load, an expansion or setLastPlaylist, or null if none
     * has been set.
     */
    static Playlist getLastPlaylist() {
        return lastPlaylist;
    }

    static void setLastPlaylist(Playlist playlist) {
        lastPlaylist = playlist;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Local broadcasts are delivered only within this app's process.
        broadcaster = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // A loader in the middle of a save is left alone so the file is still written, while a
        // load that is started or running is marked cancelled.
        if (status != PlaylistStatus.SAVING && loader != null && (loader.isStarted() || loader.isRunning())) {
            // cancel loading the playlist
            loader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
        }
        if (builder != null && (builder.isStarted() || builder.isRunning())) {
            // cancel expanding the playlist
            builder.cancel();
        }
        super.onDestroy();
    }

    /**
     * On success this stores SAVED and broadcasts SAVED. A null playlist, a null or empty
     * filename, or an IOException all end in ERROR_SAVING with an error broadcast, whose filename
     * may be null.
     */
    private void savePlaylist(final Playlist playlist, final String filename) {
        if (playlist != null && filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            // Here a loader built around an existing playlist only writes. It replaces the field
            // so that onDestroy and cancellation see the save.
            loader = new Playlist.PlaylistLoader(playlist);
            if (loader == null) {
                return;
            }
            try {
                loader.save(this, filename);
                setStatus(PlaylistStatus.SAVED);
                broadcastSaved(filename);
                // Returning here skips the error path below.
                return;
            } catch (final IOException e) {
                e.printStackTrace();
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    private void broadcastSaved(String filename) {
        final Intent i = new Intent();
        i.setAction(ACTION_PLAYLIST_SAVED);
        i.addCategory(Intent.CATEGORY_DEFAULT);
        i.putExtra(EXTRA_FILENAME, filename);
        broadcaster.sendBroadcast(i);
    }

    private void broadcastError(final String filename, final String playlistId) {
        final Intent i = new Intent();
        i.setAction(ACTION_ERROR);
        i.addCategory(Intent.CATEGORY_DEFAULT);
        // Reads the current field, so callers must set the failure status first.
        i.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            i.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            i.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcaster.sendBroadcast(i);
    }

    @Override
    protected void onHandleIntent(final Intent intent) {
        // IntentService delivers intents one at a time on its worker thread, so a load, an
        // expansion and a save never run in parallel within one instance.
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // defaults to one day
                final long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
                Playlist playlist = null;
                if (filename != null && !"".equals(filename)) {
                    // Receives the max age read above. A value of 0 from createLoadIntent means no
                    // limit, and an absent extra means 86,400,000 ms.
                    playlist = loadPlaylist(filename, maxAgeMillis);
                    // Checked after loading returns, so a cancel that arrived mid-load turns any
                    // result into CANCELLED_LOADING and no LOADED broadcast is sent.
                    if (cancelled || (loader != null && loader.isAvailable()) || (builder != null && builder.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                        return;
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                    return;
                }
                if (playlist != null) {
                    // send broadcast if new playlist was loaded
                    if (playlist != null) {
                        final Intent i = new Intent();
                        i.setAction(ACTION_PLAYLIST_LOADED);
                        i.addCategory(Intent.CATEGORY_DEFAULT);
                        // The loaded playlist becomes the seed for a later EXPAND and the source
                        // for a later SAVE.
                        lastPlaylist = playlist;
                        i.putExtra(EXTRA_FILENAME, filename);
                        i.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                        broadcaster.sendBroadcast(i);
                    }
                } else {
                    // send broadcast if loading playlist failed
                    final Intent i = new Intent();
                    i.setAction(ACTION_PLAYLIST_NOT_LOADED);
                    i.addCategory(Intent.CATEGORY_DEFAULT);
                    // The status here is whatever loadPlaylist stored (STALE, NOT_FOUND or
                    // ERROR_LOADING), or still LOADING when the header check skipped the load.
                    i.putExtra(EXTRA_STATUS, status.name());
                    i.putExtra(EXTRA_FILENAME, filename);
                    broadcaster.sendBroadcast(i);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // Expansion needs an earlier load or setLastPlaylist; without one, the request
                // ends in ERROR_EXPANDING with no filename or id.
                Playlist seedPlaylist = lastPlaylist;
                if (seedPlaylist != null) {
                    // Kept separately so that the error broadcasts below still name the seed.
                    final String seedId = seedPlaylist.id;
                    Playlist playlist = null;
                    // A missing resource id extra stays 0, and getStringArray throws
                    // Resources.NotFoundException for that id.
                    int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    boolean saveAfterExpanding = false;
                    final String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // Save-after-expanding is read only when the filename extra is not empty.
                    // savePlaylist rejects a null filename itself.
                    if (!"".equals(filename)) {
                        saveAfterExpanding = intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                    }
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, seedPlaylist.id);
                        return;
                    } else if (seedPlaylist != null) {
                        Resources res = getResources();
                        if (res != null) {
                            // The builder takes the seed's id and name, then its description,
                            // creator, image and info, so the expanded playlist keeps the seed's
                            // id.
                            builder = new Playlist.PlaylistExpander(seedPlaylist.id, seedPlaylist.name);
                            if (builder != null) {
                                // retrieve arrays and build playlist
                                String[] fileNames = res.getStringArray(filesResId);
                                String[] titles = res.getStringArray(titlesResId);
                                String[] descriptions = res.getStringArray(descriptionsResId);
                                String[] trackTypes = res.getStringArray(trackTypesResId);
                                builder.description = seedPlaylist.description;
                                builder.creator = seedPlaylist.creator;
                                builder.image = seedPlaylist.image;
                                builder.info = seedPlaylist.info;
                                // The four arrays go to addTracks side by side.
                                playlist = builder
                                        .addTracks(fileNames, titles, descriptions, trackTypes)
                                        .build();
                            }
                        }
                    }
                    // handle cancellation at the last check-off
                    if (builder != null && builder.isCancelled()) {
                        // A cancel during building takes precedence over a built playlist.
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, seedId);
                        return;
                    } else if (playlist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        // The audio service receives the seed playlist, not the expanded one.
                        AudioService.onPlaylistExpanded(seedPlaylist);
                    } else {
                        // or if playlist expansion has failed
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, seedId);
                        return;
                    }
                    if (playlist != null) {
                        // send broadcast if new playlist was built
                        final Intent i = new Intent();
                        i.setAction(ACTION_PLAYLIST_EXPANDED);
                        i.addCategory(Intent.CATEGORY_DEFAULT);
                        // The expanded playlist replaces the seed, so a repeated EXPAND starts
                        // from the expanded result.
                        lastPlaylist = playlist;
                        i.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                        broadcaster.sendBroadcast(i);
                    }
                    // Saving happens after the EXPANDED broadcast, so receivers see EXPANDED first
                    // and then SAVED or ERROR.
                    if (saveAfterExpanding) {
                        savePlaylist(playlist, filename);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null,null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                // savePlaylist sets SAVING again and writes the static last playlist, so nothing
                // is saved unless a load, an expansion or setLastPlaylist came first.
                setStatus(PlaylistStatus.SAVING);
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(lastPlaylist, filename);
            } else if (ACTION_CANCEL.equals(action)) {
                // cancellation is handled in onStartCommand()
            }
        }
    }

    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        // Runs on the main thread before the intent is queued, so CANCEL takes effect at once on
        // the job the worker is running.
        if (intent != null) {
            String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;
                if (loader != null) {
                    // cancel the running playlist loading
                    loader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
                }
                if (builder != null) {
                    // cancel the running playlist building
                    builder.cancel();
                }
                // The cancel intent is still queued by the super call below and reaches
                // onHandleIntent, where it does nothing.
                stopSelf();
            }
        }
        // The super call queues the intent for onHandleIntent and returns the IntentService's
        // redelivery mode.
        return super.onStartCommand(intent, flags, startId);
    }
}
