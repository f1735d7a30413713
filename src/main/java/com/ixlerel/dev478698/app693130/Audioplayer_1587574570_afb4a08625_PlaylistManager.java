/*
 * Runs playlist load, expand and save requests as queued intents on a background worker, and
 * reports each outcome through local broadcasts. A LOAD reads a playlist file through a loader,
 * may reject it as stale, registers it with AudioService and makes it the shared current playlist.
 * An EXPAND builds a larger playlist from the current one plus track arrays taken from
 * string-array resources, and may then save it. A SAVE writes the current playlist to a file.
 * Every step records a PlaylistStatus both in a field and in shared preferences, so the static
 * queries can report progress without reaching the service instance, while a CANCEL intent is
 * acted on in onStartCommand by flagging the instance and cancelling its loader or expander.
 */
package com.ixlerel.dev478698.app693130;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;
import android.text.format.DateUtils;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audioplayer_1587574570_afb4a08625_PlaylistManager extends IntentService {

    /**
     * Playlist shared across the process: set by a successful LOAD or EXPAND or by
     * setCurrentPlaylist, and used as the source for EXPAND and SAVE; being static, it outlives
     * any one service instance.
     */
    private static Playlist currentPlaylist = null;

    /**
     * Preference file holding the last status; readStatus and saveStatus must use this same name.
     */
    private static final String PREFS_NAME = "com.ixlerel.dev478698.app693130.Audioplayer_1587574570_afb4a08625.PlaylistManager";
    private static final String PREFS_KEY_STATUS = "STATUS"; // store latest status

    /**
     * Latest status of this instance; volatile because the worker thread writes it while onDestroy
     * reads it on the main thread.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Replaced at the start of each load, save or expand; volatile so that cancellation from
     * onStartCommand or onDestroy on the main thread reaches the instance the worker is using.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;
    private LocalBroadcastManager broadcastManager;
    /**
     * Set once a CANCEL arrives and checked by LOAD and EXPAND handling; it stays set for the rest
     * of this instance's life.
     */
    private volatile boolean cancelled;

    /**
     * Base for every action and broadcast name; getPrefix exposes it with a trailing dot.
     */
    private static final  String PREFIX = "com.ixlerel.dev478698.app693130.Audioplayer_1587574570_afb4a08625.PlaylistManager";
    //  - - - LOAD constants - - -
    private static final String ACTION_LOAD  = PREFIX + ".action.LOAD";
    /**
     * Extra keys are built from a different base string than the actions, so senders must use
     * these exact constants rather than names derived from getPrefix.
     */
    private static final String EXTRA_FILENAME = "com.ixlerel.dev478698.app693130.PlaylistManager" + ".extra.FILENAME";
    private static final String EXTRA_MAX_AGE_MILLISECS = "com.ixlerel.dev478698.app693130.PlaylistManager" + ".extra.MAX_AGE_MILLISECS";
    // - - - - - - - - - - - - - -

    //  - - - EXPAND constants - - -
    private static final String ACTION_EXPAND = PREFIX + ".action.EXPAND";
    // extras:
    private static final String EXTRA_FILES_RES_ID = "com.ixlerel.dev478698.app693130.PlaylistManager" + ".extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = "com.ixlerel.dev478698.app693130.PlaylistManager" + ".extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.ixlerel.dev478698.app693130.PlaylistManager" + ".extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.ixlerel.dev478698.app693130.PlaylistManager" + ".extra.TRACK_TYPES_RES_ID";
    /* for EXPAND operations this may either be empty (if SAVE_AFTER_EXPANDING is false) or not
     * (if SAVE_AFTER_EXPANDING is true) */
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.ixlerel.dev478698.app693130.PlaylistManager" + ".extra.SAVE_AFTER_EXPANDING";
    // - - - - - - - - - - - - - -

    //  - - - SAVE constants - - -
    private static final String ACTION_SAVE  = PREFIX + ".action.SAVE";
    // - - - - - - - - - - - - - -

    private static final String ACTION_CANCEL = PREFIX + ".action.CANCEL";

    // - - - Broadcasts common constants - - -
    private static final String EXTRA_PLAYLIST_ID = "com.ixlerel.dev478698.app693130.PlaylistManager" + ".extra.PLAYLIST_ID";
    /**
     * Carries the PlaylistStatus name on error and not-loaded broadcasts.
     */
    private static final String EXTRA_STATUS  = "com.ixlerel.dev478698.app693130.PlaylistManager" + ".extra.STATUS";
    // - - - - - - - - - - - - - - - - - - - -

    // - - - Broadcast constants - - -
    private static final String BROADCAST_PREFIX = PREFIX + ".broadcast";
    /**
     * Sent through LocalBroadcastManager with the default category, so only receivers in this
     * process get them.
     */
    private static final String BROADCAST_PLAYLIST_LOADED = BROADCAST_PREFIX + ".PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED  = BROADCAST_PREFIX + ".PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_PLAYLIST_EXPANDED  = BROADCAST_PREFIX + ".PLAYLIST_EXPANDED";
    private static final String BROADCAST_ERROR = BROADCAST_PREFIX + ".ERROR";
    private static final String BROADCAST_PLAYLIST_SAVED = BROADCAST_PREFIX + ".PLAYLIST_SAVED";
    // - - - - - - - - - - - - - - - -

    public Audioplayer_1587574570_afb4a08625_PlaylistManager() {
        // The name labels the worker thread that IntentService creates.
        super("Audioplayer_1587574570_afb4a08625_PlaylistManager");
    }

    /**
     * Sets the maximum age to 0, which loadPlaylist treats as no limit, so the file is read
     * whatever its timestamp; an intent without this extra would instead default to one day.
     */
    static Intent createLoadIntent(Context appContext, String filename) {
        Intent i = new Intent(ACTION_LOAD, null, appContext, Audioplayer_1587574570_afb4a08625_PlaylistManager.class);
        i.putExtra(EXTRA_FILENAME, filename);
        i.putExtra(EXTRA_MAX_AGE_MILLISECS, (long) 0); // ignore age
        return i;
    }

    /**
     * Opens the file, checks its age, reads it and registers it with AudioService; returns null
     * whenever nothing was read, leaving the cause in status. If open leaves the loader cancelled
     * or failed, status is not changed here and stays LOADING.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMilliSecs) {
        Playlist p = null;

        loader = new Playlist.PlaylistLoader();
        if (loader == null) {
            return null;
        }

        try {
            // Taken before open, so age is measured from the moment the load began.
            long now = System.currentTimeMillis();

            loader.open(this, filename);

            if (!loader.isCancelled() && !loader.isFailed()) {
                // Example: with maxAgeMilliSecs 86,400,000 and a timestamp 90,000,000 ms before
                // now, the age exceeds the limit, so status becomes STALE and null is returned. A
                // negative age, meaning a timestamp in the future, also counts as stale.
                long fileAge = now - loader.timestamp;
                if (maxAgeMilliSecs > 0
                        && (fileAge < 0 || fileAge > maxAgeMilliSecs)) {

                    setStatus(PlaylistStatus.STALE);
                } else {
                    p = loader.read(this);
                    setStatus(PlaylistStatus.FRESH);

                    // Registers the playlist with AudioService here, before onHandleIntent checks
                    // for cancellation.
                    AudioService.addPlaylist(p);
                }
            }
        } catch (FileNotFoundException e) {
            // A missing file reports NOT_FOUND; any other I/O failure reports ERROR_LOADING.
            setStatus(PlaylistStatus.NOT_FOUND);
        } catch (IOException e) {
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_LOADING);
        }


        return p;
    }

    /**
     * Returns UNKNOWN when the key is absent. Needs only a context, so any component can call it
     * without the running service.
     */
    static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
        PlaylistStatus res = PlaylistStatus.UNKNOWN;

        SharedPreferences prefs = contextWrapper.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

        if (prefs != null) {
            if (prefs.contains(PREFS_KEY_STATUS)) {
                String name = prefs.getString(PREFS_KEY_STATUS, PlaylistStatus.UNKNOWN.name());
                res = PlaylistStatus.valueOf(name);
            }
        }
        return res;
    }

    /**
     * PREFIX plus a dot starts every ACTION_ and BROADCAST_ name declared here.
     */
    public static String getPrefix() {
        return PREFIX + ".";
    }

    static void setCurrentPlaylist(Playlist p) {
        currentPlaylist = p;
    }

    /**
     * Writes p to filename and broadcasts PLAYLIST_SAVED. A null playlist, a null or empty
     * filename, or an IOException ends with ERROR_SAVING and an error broadcast; the early return
     * keeps the success path away from those lines.
     */
    private void savePlaylist(Playlist p, String filename) {
        if (p != null && filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);

            loader = new Playlist.PlaylistLoader(p);
            if (loader != null) {
                try {
                    loader.write(this, filename);
                    setStatus(PlaylistStatus.SAVED);
                    broadcastPlaylistSaved(filename);
                    return;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    /**
     * Updates the field and persists the value on every transition, so the static queries stay in
     * step with the instance.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        saveStatus(PREFS_KEY_STATUS, status);
    }

    private void broadcastPlaylistSaved(String filename) {
        final Intent bi = new Intent();
        bi.setAction(BROADCAST_PLAYLIST_SAVED);
        bi.addCategory(Intent.CATEGORY_DEFAULT);
        bi.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(bi);
    }

    private void saveStatus(String keyName, PlaylistStatus value) {
        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor prefsEd = prefs.edit();
            if (prefsEd != null) {
                prefsEd.putString(keyName, value.name());
                // commit writes synchronously, so the stored status is current before the next
                // step or broadcast runs.
                prefsEd.commit();
            }
        }
    }

    /**
     * Includes the current status name, so receivers can tell cancellation, not-found and save or
     * expand failures apart; the status must be set before calling. Filename and id are attached
     * only when non-null.
     */
    private void broadcastError(String filename, String playlistId) {
        final Intent bi = new Intent();
        bi.setAction(BROADCAST_ERROR);
        bi.addCategory(Intent.CATEGORY_DEFAULT);
        bi.putExtra(EXTRA_STATUS, this.status.name());
        if (filename != null) {
            bi.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            bi.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcastManager.sendBroadcast(bi);
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * These checks read the stored status, so they give an answer from persisted state even when
     * no service instance exists.
     */
    static boolean isExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus s = readStatus(contextWrapper);
        return (s == PlaylistStatus.EXPANDING);
    }

    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus s = readStatus(contextWrapper);
        return (s == PlaylistStatus.LOADING) ||(s == PlaylistStatus.EXPANDING);
    }

    static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
            PlaylistStatus s = readStatus(contextWrapper);
            return (s == PlaylistStatus.SAVING) || (s == PlaylistStatus.EXPANDING);
        }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before any intent is handled, since every broadcast method uses it.
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // An active loader is cancelled unless a save is under way, which lets a running write
        // finish; an active expander is always cancelled.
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
        // Runs on the IntentService worker thread, handling one intent at a time in arrival order.
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Without this extra, files older than one day are rejected as stale.
                final long maxAgeMilliSecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS,
                        DateUtils.DAY_IN_MILLIS);

                if (filename != null && !"".equals(filename)) {
                    Playlist p = loadPlaylist(filename, maxAgeMilliSecs);
                    // Checked after loading, through the instance flag and the loader's and
                    // expander's own states, so a cancel that arrives mid-load gives
                    // CANCELLED_LOADING even if a playlist was read.
                    if (!cancelled && !(loader != null && loader.isCancelled()) && !(expander != null && expander.isCancelled())) {
                        if (p != null) {
                            if (p != null) {
                                final Intent bi = new Intent();
                                bi.setAction(BROADCAST_PLAYLIST_LOADED);
                                bi.addCategory(Intent.CATEGORY_DEFAULT);
                                // The loaded playlist becomes the shared current one only when the
                                // load was not cancelled.
                                currentPlaylist = p;
                                bi.putExtra(EXTRA_FILENAME, filename);
                                bi.putExtra(EXTRA_PLAYLIST_ID, p.id);
                                broadcastManager.sendBroadcast(bi);
                            }
                        } else {
                            final Intent bi = new Intent();
                            bi.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                            bi.addCategory(Intent.CATEGORY_DEFAULT);
                            // Receivers read the reason here, for example STALE or NOT_FOUND; it
                            // can still be LOADING when the loader itself failed.
                            bi.putExtra(EXTRA_STATUS, this.status.name());
                            bi.putExtra(EXTRA_FILENAME, filename);
                            broadcastManager.sendBroadcast(bi);
                        }
                    } else {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    }
                } else {
                    // A null or empty filename ends the load at once as ERROR_LOADING.
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);

                // Handle an "expand" operation:
                Playlist expandedPlaylist = null;
                // Snapshot of the shared playlist, so that a concurrent setCurrentPlaylist cannot
                // change the source mid-expansion.
                final Playlist playlistToBeExpanded = currentPlaylist;
                if (playlistToBeExpanded != null) {
                    String expandedPlaylistId = playlistToBeExpanded.id;
                    final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);

                    final String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // Saving needs both the flag and a filename that is not empty; a null filename
                    // passes this test, and savePlaylist then reports ERROR_SAVING.
                    final boolean saveAfterExpanding = !"".equals(filename) &&
                            intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

                    // A cancel received before this point skips expansion and reports
                    // CANCELLED_EXPANDING at once.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistToBeExpanded.id);
                    } else if (playlistToBeExpanded != null) {
                        Resources res = getResources();
                        if (res != null) {
                            expander = new Playlist.PlaylistExpander(playlistToBeExpanded.id,
                                    playlistToBeExpanded.name);

                            if (expander != null) {
                                final String[] files = res.getStringArray(filesResId);
                                final String[] titles = res.getStringArray(titlesResId);
                                final String[] descriptions = res.getStringArray(descriptionsResId);
                                final String[] trackTypes = res.getStringArray(trackTypesResId);

                                // Copies the source's metadata, so the expanded playlist keeps its
                                // description, artwork, author and category along with the same id
                                // and name.
                                expander.description = playlistToBeExpanded.description;
                                expander.artwork = playlistToBeExpanded.artwork;
                                expander.author = playlistToBeExpanded.author;
                                expander.category = playlistToBeExpanded.category;

                                expandedPlaylist = expander
                                        .addTracks(files, titles, descriptions, trackTypes)
                                        .build();
                            }
                        }
                    }

                    // Order of outcomes: an early cancel was already broadcast; a cancel during
                    // expansion reports CANCELLED_EXPANDING; a built playlist reports EXPANDED;
                    // anything else, such as null Resources, reports ERROR_EXPANDING.
                    if (status == PlaylistStatus.CANCELLED_EXPANDING) {
                        // already reported above
                    } else if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, expandedPlaylistId);
                    } else

                    if (expandedPlaylist != null) {
                        setStatus(PlaylistStatus.EXPANDED);

                        // The pre-expansion playlist leaves AudioService before the expanded one
                        // replaces it as the current playlist.
                        AudioService.removePlaylist(playlistToBeExpanded);

                        if (expandedPlaylist != null) {
                            final Intent bi = new Intent();
                            bi.setAction(BROADCAST_PLAYLIST_EXPANDED);
                            bi.addCategory(Intent.CATEGORY_DEFAULT);
                            currentPlaylist = expandedPlaylist;
                            bi.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
                            broadcastManager.sendBroadcast(bi);
                        }

                        // Saving runs after the EXPANDED broadcast, so listeners receive that
                        // broadcast before PLAYLIST_SAVED or the save error.
                        if (saveAfterExpanding) {
                            savePlaylist(expandedPlaylist, filename);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, expandedPlaylistId);
                    }
                } else {
                    // With no current playlist there is nothing to expand, so the error carries
                    // neither a filename nor an id.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                // SAVING is set here and again inside savePlaylist; a null current playlist ends
                // as ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(currentPlaylist, filename);
            } else if (ACTION_CANCEL.equals(action)) {
                // cancelling is handled in onStartCommand
            }
        }
        return;
    }

    /**
     * Runs on the main thread as each intent arrives and before it is queued, so a CANCEL takes
     * effect while the worker is still busy with an earlier intent. It sets the flag, cancels the
     * current loader and expander, and calls stopSelf; the CANCEL intent still goes to super and
     * is queued, where onHandleIntent ignores it.
     */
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

}
