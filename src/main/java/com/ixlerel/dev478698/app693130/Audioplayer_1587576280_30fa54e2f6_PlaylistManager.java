package com.ixlerel.dev478698.app693130;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Runs load, expand and save requests one at a time on the IntentService worker thread and reports
 * results as local broadcasts. Cancel requests are caught in onStartCommand on the main thread, so
 * they can reach a job that is already running. The status is kept in shared preferences so the
 * static query methods work from any context.
 */
public class Audioplayer_1587576280_30fa54e2f6_PlaylistManager extends IntentService {
    /**
     * Actions and broadcasts share this prefix, while extras use EXTRA_PREFIX, which lacks the
     * class segment, so names must be built from these constants.
     */
    private static final String PREFIX = "com.ixlerel.dev478698.app693130.Audioplayer_1587576280_30fa54e2f6.PlaylistManager.";

    /**
     * Prefix of all intent extras.
     */
    private static final String EXTRA_PREFIX = "com.ixlerel.dev478698.app693130.PlaylistManager.extra.";

    /**
     * Name of the shared preferences that hold the status.
     */
    private static final String PREFS_NAME = "com.ixlerel.dev478698.app693130.Audioplayer_1587576280_30fa54e2f6.PlaylistManager";

    /**
     * Receives actions to load a playlist. Extras are:
     *
     * @see #EXTRA_FILENAME
     * @see #EXTRA_MAX_AGE_MILLISECS
     */
    private static final String ACTION_LOAD = PREFIX + "action.LOAD";

    /**
     * Receives actions to expand the current playlist. Extras are:
     *
     * @see #EXTRA_FILES_RES_ID
     * @see #EXTRA_TITLES_RES_ID
     * @see #EXTRA_DESCRIPTIONS_RES_ID
     * @see #EXTRA_TRACK_TYPES_RES_ID
     * @see #EXTRA_FILENAME
     * @see #EXTRA_SAVE_AFTER_EXPANDING
     */
    private static final String ACTION_EXPAND = PREFIX + "action.EXPAND";

    /**
     * Receives actions to save a playlist. Extras are:
     *
     * @see #EXTRA_FILENAME
     */
    private static final String ACTION_SAVE = PREFIX + "action.SAVE";

    /**
     * Receives actions to cancel the current load/save/expand action.
     */
    private static final String ACTION_CANCEL = PREFIX + "action.CANCEL";

    /**
     * A playlist has been loaded. Extras are:
     *
     * @see #EXTRA_FILENAME
     * @see #EXTRA_PLAYLIST_ID
     */
    private static final String BROADCAST_PLAYLIST_LOADED = PREFIX + "broadcast.PLAYLIST_LOADED";

    /**
     * A playlist could not be loaded. Extras are:
     *
     * @see #EXTRA_STATUS
     * @see #EXTRA_FILENAME
     */
    private static final String BROADCAST_PLAYLIST_NOT_LOADED = PREFIX + "broadcast.PLAYLIST_NOT_LOADED";

    /**
     * A playlist has been saved. Extras are:
     *
     * @see #EXTRA_FILENAME
     */
    private static final String BROADCAST_PLAYLIST_SAVED = PREFIX + "broadcast.PLAYLIST_SAVED";

    /**
     * A playlist has been expanded. Extras are:
     *
     * @see #EXTRA_PLAYLIST_ID
     */
    private static final String BROADCAST_PLAYLIST_EXPANDED = PREFIX + "broadcast.PLAYLIST_EXPANDED";

    /**
     * An error occurred during playlist loading/saving/expanding. Extras are:
     *
     * @see #EXTRA_STATUS
     * @see #EXTRA_FILENAME
     * @see #EXTRA_PLAYLIST_ID
     */
    private static final String BROADCAST_ERROR = PREFIX + "broadcast.ERROR";

    /**
     * The playlist filename.
     */
    private static final String EXTRA_FILENAME = EXTRA_PREFIX + "FILENAME";

    /**
     * The maximum age of a stored playlist (in milliseconds) before it is considered stale.
     */
    private static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "MAX_AGE_MILLISECS";

    /**
     * A resource ID for the track files array.
     */
    private static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "FILES_RES_ID";

    /**
     * A resource ID for tracks titles array.
     */
    private static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "TITLES_RES_ID";

    /**
     * A resource ID for tracks descriptions array.
     */
    private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "DESCRIPTIONS_RES_ID";

    /**
     * A resource ID for track types array.
     */
    private static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "TRACK_TYPES_RES_ID";

    /**
     * A playlist ID.
     */
    private static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "PLAYLIST_ID";

    /**
     * A boolean flag indicating whether the playlist should be saved after expanding.
     */
    private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";

    /**
     * The current status of this PlaylistManager.
     */
    private static final String STATUS = "STATUS";


    /**
     * The status of this PlaylistManager, sent with broadcasts.
     */
    private static final String EXTRA_STATUS = EXTRA_PREFIX + "STATUS";

    /**
     * The default maximum age of a stored playlist (in milliseconds) before it is considered stale.
     * This is equivalent to 24 hours.
     */
    private static final long DEFAULT_STORED_PLAYLIST_LIFETIME_MILLIS = 24 * 60 * 60 * 1000;

    /**
     * The loader that handles loading/saving.
     */
    private volatile Playlist.PlaylistLoader playlistStorage;

    /**
     * The expander of the current playlist.
     */
    private volatile Playlist.PlaylistExpander expander;

    /**
     * Current status of this manager.
     */
    private volatile PlaylistStatus status;

    /**
     * Holds the currently open playlist.
     */
    private static Playlist currentPlaylist = null;

    /**
     * Set to true when a user cancels the playlist loading/saving/expanding via the
     * {@link #ACTION_CANCEL} intent.
     */
    private volatile boolean cancelled;

    /**
     * The local manager for sending and receiving internal broadcast intents.
     */
    private android.support.v4.content.c broadcastManager;

    /**
     * Default constructor.
     */
    public Audioplayer_1587576280_30fa54e2f6_PlaylistManager() {
        // The name labels the worker thread. UNKNOWN applies only to this instance; getStatus
        // reports the persisted value.
        super("Audioplayer_1587576280_30fa54e2f6_PlaylistManager");
        status = PlaylistStatus.UNKNOWN;
    }

    /**
     * @return The prefix used for all actions.
     */
    public static String getActionPrefix() {
        return PREFIX;
    }

    /**
     * Gets the current status of this manager.
     *
     * @return the status.
     */
    static PlaylistStatus getStatus(ContextWrapper cw) {
        // Reads the persisted status rather than the field because callers hold only a context.
        // valueOf throws IllegalArgumentException if the stored string matches no constant, so
        // renaming a PlaylistStatus constant breaks values already stored.
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = cw.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (prefs != null) {
            if (prefs.contains(STATUS))
                status = PlaylistStatus.valueOf(
                        prefs.getString(STATUS, PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }

    /**
     * Creates an intent to load a playlist.
     *
     * @param context The context we want to use.
     * @param filename The playlist filename.
     * @return The created intent.
     */
    static Intent createLoadIntent(Context context, String filename) {
        // A max age of 0 disables the staleness check.
        Intent loadIntent = new Intent(ACTION_LOAD, null, context,
                Audioplayer_1587576280_30fa54e2f6_PlaylistManager.class);
        loadIntent.putExtra(EXTRA_FILENAME, filename);
        // Without this extra, onHandleIntent would fall back to the 24-hour default.
        loadIntent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return loadIntent;
    }

    /**
     * Sets the current playlist.
     */
    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * Loads a playlist from disk. If the loader could load the playlist, the status is set to
     * {@link PlaylistStatus#FRESH}.
     *
     * @param filename the playlist file to load.
     * @param maxAgeMillis the maximum age of the playlist that is allowed. Pass 0 to disable
     *                     the age check.
     * @return the Playlist object loaded from disk, or null if loader did not exist, the playlist
     * could not be read or the playlist was stale.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillis) {
        Playlist played = null;
        // A new loader per call, kept in the field so onStartCommand and onDestroy can cancel it
        // while read runs.
        playlistStorage = new Playlist.PlaylistLoader();
        if (playlistStorage != null) {
            try {
                // The time is taken before reading, so read time does not add to the age. Example:
                // timestamp 1,000 and now 5,000 give an age of 4,000, which is stale with
                // maxAgeMillis 3,000.
                long now = System.currentTimeMillis();
                // Read file.
                playlistStorage.read(this, filename);
                // A cancelled or failed read sets no status here and returns null, leaving the
                // caller to decide what to report.
                if (!playlistStorage.isCancelled() && !playlistStorage.isFailed()) {
                    long ageMillis = now - (playlistStorage.timestamp);
                    // Stale if maxAgeMillis is greater than zero and the playlist is either too
                    // old or dated in the future.
                    if (maxAgeMillis > 0 && (ageMillis < 0 || ageMillis > maxAgeMillis)) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        played = playlistStorage.toPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                        // Set playlist for player service.
                        AudioService.setPlaylist(played);
                    }
                }
            } catch (FileNotFoundException e) {
                // FileNotFoundException is a subclass of IOException, so this catch has to stay
                // ahead of the general one.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return played;
    }

    /**
     * Sets this manager's status to the given status and persists it.
     */
    private void setStatus(final PlaylistStatus status) {
        // The field is set first because the broadcast helpers read status.name() from it, not
        // from preferences.
        this.status = status;
        saveStatus(STATUS, status);
    }

    /**
     * Saves the status to shared preferences so it will live even after this process is killed.
     * @param key preferences key.
     * @param status the status to save.
     */
    private void saveStatus(String key, PlaylistStatus status) {
        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(key, status.name());
                // commit writes synchronously, so the stored status is current before any
                // broadcast about it is sent and before other components call getStatus.
                editor.commit();
            }
        }
    }

    /**
     * Returns the playlist currently being used.
     *
     * @return the currentPlaylist or null if none.
     */
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * @return true is a playlist is being expanded.
     */
    static boolean isExpanding(ContextWrapper cw) {
        return getStatus(cw) == PlaylistStatus.EXPANDING;
    }

    /**
     * @return true is a playlist is being loaded or expanded.
     */
    static boolean isLoadingOrExpanding(ContextWrapper cw) {
        PlaylistStatus status = getStatus(cw);
        return status == PlaylistStatus.LOADING
                || status == PlaylistStatus.EXPANDING;
    }

    /**
     * @return true is a playlist is being saved or expanded.
     */
    static boolean isSavingOrExpanding(ContextWrapper cw) {
        PlaylistStatus status = getStatus(cw);
        return status == PlaylistStatus.SAVING
                || status == PlaylistStatus.EXPANDING;
    }

    /**
     * Encodes a data object and stores it in a file with a given filename.
     * Status is set to {@link PlaylistStatus#SAVED} on success, {@link PlaylistStatus#ERROR_SAVING}
     * otherwise.
     *
     * @see #broadcastError(String, String)
     *
     * @param playlist the playlist that the user may currently have.
     * @param filename the new filename to use.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        // If a playlist is not provided for some reason, fail.
        if (playlist == null || filename == null || "".equals(filename)) {
            // Status is set before broadcastError because that method sends the current status. A
            // null filename is left out of the broadcast.
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
            return;
        }
        // Save the file.
        setStatus(PlaylistStatus.SAVING);
        // While status is SAVING, onDestroy leaves this loader alone.
        playlistStorage = new Playlist.PlaylistLoader(playlist);
        if (playlistStorage == null)
            return;
        try {
            playlistStorage.write(this, filename);
            setStatus(PlaylistStatus.SAVED);
            broadcastPlaylistSaved(filename);
        } catch (IOException e) {
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    /**
     * Sets playlist as the new current playlist and notifies all listeners that it has been
     * expanded.
     *
     * @param playlist the expanded playlist.
     */
    private void broadcastPlaylistExpanded(Playlist playlist) {
        // A null playlist sends nothing.
        if (playlist != null) {
            Intent intent = new Intent();
            intent.setAction(BROADCAST_PLAYLIST_EXPANDED);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            // The current playlist is replaced before the broadcast is sent, so receivers calling
            // getCurrentPlaylist get the expanded one.
            setCurrentPlaylist(playlist);
            // Send the playlist ID so the UI knows if it shall discard the result.
            intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
            broadcastManager.a(intent);
        }
    }

    /**
     * Sends the {@link #BROADCAST_PLAYLIST_SAVED} local broadcast.
     */
    private void broadcastPlaylistSaved(String filename) {
        Intent intent = new Intent();
        // Send the filename so anyone interested knows which playlist was saved.
        intent.setAction(BROADCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.a(intent);
    }

    /**
     * Sets playlist as the new current playlist and notifies all listeners that it has been
     * loaded. If playlist is null, the {@link #BROADCAST_PLAYLIST_NOT_LOADED} intent is broadcast.
     *
     * @param filename the filename to broadcast.
     * @param playlist the loaded playlist.
     */
    private void broadcastPlaylistLoaded(String filename, Playlist playlist) {
        if (playlist != null) {
            Intent intent = new Intent();
            intent.setAction(BROADCAST_PLAYLIST_LOADED);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            // The current playlist is replaced before the broadcast is sent, so receivers see the
            // loaded one.
            setCurrentPlaylist(playlist);
            // Send the filename so the UI knows if it shall discard the result.
            // Also send the playlist ID so the UI knows if it shall discard the result.
            intent.putExtra(EXTRA_FILENAME, filename);
            intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
            broadcastManager.a(intent);
        } else {
            Intent intent = new Intent();
            intent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            // Include the status, e.g. stale or not found.
            intent.putExtra(EXTRA_STATUS, status.name());
            // Include the name of the file we tried to load.
            intent.putExtra(EXTRA_FILENAME, filename);
            broadcastManager.a(intent);
        }
    }

    /**
     * Sends the {@link #BROADCAST_ERROR} local broadcast.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // Sends whatever status was set last, so callers set the error status first.
        intent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null)
            intent.putExtra(EXTRA_FILENAME, filename);
        if (playlistId != null)
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        broadcastManager.a(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Get an instance of the local broadcast manager.
        broadcastManager = android.support.v4.content.c.a(this);
    }

    @Override
    public void onDestroy() {
        // Stop loading unless we are saving; always stop expanding.
        if (status != PlaylistStatus.SAVING) {
            if (playlistStorage != null) {
                if (playlistStorage.isRunning() || playlistStorage.isPending()) {
                    // Only a running or pending loader is marked cancelled. A finished one keeps
                    // its state.
                    playlistStorage.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
                }
            }
        }
        if (expander != null) {
            if (expander.isRunning() || expander.isPending()) {
                expander.cancel();
            }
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
            // Persisting LOADING first makes isLoadingOrExpanding report true for the whole
            // request, including the filename check.
            setStatus(PlaylistStatus.LOADING);
            String filename = intent.getStringExtra(EXTRA_FILENAME);
            // If the extra is absent, the 24-hour default applies. createLoadIntent always passes
            // 0, which turns the check off.
            long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS,
                    DEFAULT_STORED_PLAYLIST_LIFETIME_MILLIS);
            // A missing or empty filename fails at once. broadcastError leaves a null filename
            // out.
            if (filename == null || "".equals(filename)) {
                setStatus(PlaylistStatus.ERROR_LOADING);
                broadcastError(filename, null);
                return;
            }
            Playlist playlist = loadPlaylist(filename, maxAge);
            // Enforce canceled status.
            if (cancelled
                    || ((playlistStorage != null) && playlistStorage.isCancelled())
                    || ((expander != null) && expander.isCancelled())) {
                // Cancellation overrides whatever loadPlaylist set, FRESH included, so no loaded
                // broadcast is sent even if the read finished. A null result that was not
                // cancelled goes out as PLAYLIST_NOT_LOADED with the status loadPlaylist left.
                setStatus(PlaylistStatus.CANCELLED_LOADING);
                broadcastError(filename, null);
            } else {
                broadcastPlaylistLoaded(filename, playlist);
            }
        } else if (ACTION_EXPAND.equals(action)) {
            setStatus(PlaylistStatus.EXPANDING);
            // Expanding works on the playlist set by an earlier load or by setCurrentPlaylist.
            // Without one, it fails with neither filename nor ID.
            final Playlist original = getCurrentPlaylist();
            if (original == null) {
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                // No filename or playlistId to broadcast.
                broadcastError(null, null);
                return;
            }
            // The ID is taken now so that error broadcasts can name the playlist.
            String pid = original.id;
            // Get resource parameters.
            int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
            int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
            int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
            int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
            // Get save parameters.
            String filename = intent.getStringExtra(EXTRA_FILENAME);
            // An empty filename turns saving off. A null filename passes this test, and
            // savePlaylist then reports ERROR_SAVING.
            boolean saveAfterExpanding = (!"".equals(filename) && intent.getBooleanExtra(
                    EXTRA_SAVE_AFTER_EXPANDING, false));
            Playlist expanded = null;
            // Enforce canceled status.
            if (cancelled) {
                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                // No filename to broadcast.
                broadcastError(null, original.id);
                return;
            } else {
                // Expand the existing playlist.
                Resources res = getResources();
                if (res != null) {
                    // The expander keeps the original ID and title, so PLAYLIST_EXPANDED carries
                    // the same ID the UI already holds.
                    expander = new Playlist.PlaylistExpander(original.id, original.title);
                    if (expander != null) {
                        String[] files = res.getStringArray(filesResId);
                        String[] titles = res.getStringArray(titlesResId);
                        String[] descriptions = res.getStringArray(descriptionsResId);
                        String[] trackTypes = res.getStringArray(trackTypesResId);
                        expander.description = original.description;
                        expander.category = original.category;
                        expander.author = original.author;
                        expander.artwork = original.artwork;
                        expanded = expander.expand(files, titles, descriptions, trackTypes).build();
                    }
                }
            }
            // Enforce canceled status.
            if (expander != null && expander.isCancelled()) {
                // Checked again after expanding, since a cancel can arrive on the main thread
                // while expand runs.
                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                // No filename to broadcast.
                broadcastError(null, pid);
            } else {
                if (expanded != null) {
                    setStatus(PlaylistStatus.EXPANDED);
                    // AudioService receives the original playlist. The expanded one becomes
                    // current in broadcastPlaylistExpanded.
                    AudioService.onPlaylistExpanded(original);
                    broadcastPlaylistExpanded(expanded);
                    // Saving runs after the expanded broadcast, so the status moves on from
                    // EXPANDED to SAVING and then to SAVED or ERROR_SAVING.
                    if (saveAfterExpanding) {
                        savePlaylist(expanded, filename);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    // No filename to broadcast.
                    broadcastError(null, pid);
                }
            }
        } else if (ACTION_SAVE.equals(action)) {
            // savePlaylist sets SAVING again. A missing current playlist or filename ends in
            // ERROR_SAVING.
            setStatus(PlaylistStatus.SAVING);
            String filename = intent.getStringExtra(EXTRA_FILENAME);
            final Playlist original = getCurrentPlaylist();
            savePlaylist(original, filename);
        } else if (ACTION_CANCEL.equals(action)) {
            // Cancellation is handled in onStartCommand.
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                // Written on the main thread and read on the worker thread, hence volatile.
                // Nothing in this class resets it, so later intents handled by this instance are
                // reported as cancelled.
                cancelled = true;
                // Stop both loader and expander.
                if (playlistStorage != null) {
                    playlistStorage.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                stopSelf();
            }
        }
        // The super call still queues the CANCEL intent, and onHandleIntent does nothing with it.
        return super.onStartCommand(intent, flags, startId);
    }
}
