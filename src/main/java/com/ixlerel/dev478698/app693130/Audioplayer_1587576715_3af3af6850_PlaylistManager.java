/*
 * Runs playlist loading, expansion and saving as queued background jobs and reports outcomes
 * through local broadcasts. Each request intent reaches onHandleIntent on the single worker
 * thread. A cancel request is acted on at once in onStartCommand on the main thread, by setting
 * flags that the worker checks after it finishes a step. Progress is tracked by a status that
 * setStatus keeps in memory and also writes to shared preferences, so the static status queries
 * can read it without a service instance. The loaded or expanded playlist is kept in a static
 * field that outlives the service and is the input for later expand and save jobs.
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

public class Audioplayer_1587576715_3af3af6850_PlaylistManager extends IntentService {
    /**
     * Prefix of every action and broadcast action name below; the extra keys use their own
     * separate strings.
     */
    private static final String PREFIX = "com.ixlerel.dev478698.app693130.Audioplayer_1587576715_3af3af6850.PlaylistManager.";
    /**
     * Name of the preferences file that holds the persisted status under the key STATUS.
     */
    private static final String PREFS_NAME = "com.ixlerel.dev478698.app693130.Audioplayer_1587576715_3af3af6850.PlaylistManager";
    private static final String ACTION_LOAD = PREFIX + "action.LOAD";
    private static final String ACTION_EXPAND = PREFIX + "action.EXPAND";
    private static final String ACTION_SAVE = PREFIX + "action.SAVE";
    private static final String ACTION_CANCEL = PREFIX + "action.CANCEL";
    private static final String EXTRA_FILENAME = "com.ixlerel.dev478698.app693130.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_MAX_AGE_MILLISECS = "com.ixlerel.dev478698.app693130.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_FILES_RES_ID = "com.ixlerel.dev478698.app693130.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = "com.ixlerel.dev478698.app693130.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.ixlerel.dev478698.app693130.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.ixlerel.dev478698.app693130.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.ixlerel.dev478698.app693130.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    private static final String EXTRA_PLAYLIST_ID = "com.ixlerel.dev478698.app693130.PlaylistManager.extra.PLAYLIST_ID";
    private static final String EXTRA_STATUS = "com.ixlerel.dev478698.app693130.PlaylistManager.extra.STATUS";

    private static final String ACTION_PLAYLIST_LOADED = PREFIX + "broadcast.PLAYLIST_LOADED";
    private static final String ACTION_PLAYLIST_SAVED = PREFIX + "broadcast.PLAYLIST_SAVED";
    private static final String ACTION_PLAYLIST_EXPANDED = PREFIX + "broadcast.PLAYLIST_EXPANDED";
    private static final String ACTION_PLAYLIST_NOT_LOADED = PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
    private static final String ACTION_ERROR = PREFIX + "broadcast.ERROR";

    /**
     * Most recently loaded or expanded playlist. It is static, so callers share it through the
     * getter and setter, and it stays in place across service instances while the process lives.
     */
    private static Playlist currentPlaylist;
    /**
     * Written on the worker thread and read in onDestroy and in broadcast extras; volatile makes
     * each write visible across threads.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Set by a cancel request on the main thread and checked by the worker in load and expand
     * jobs. Nothing in this class resets it, so it stays set for the rest of this instance.
     */
    private volatile boolean cancelled;
    /**
     * Replaced by each load or save job, so onDestroy and a cancel request can mark it cancelled
     * while the worker is inside it.
     */
    private volatile Playlist.PlaylistLoader playlistLoader;
    private volatile Playlist.PlaylistExpander playlistExpander;
    private LocalBroadcastManager broadcastManager;

    public Audioplayer_1587576715_3af3af6850_PlaylistManager() {
        super("Audioplayer_1587576715_3af3af6850_PlaylistManager");
    }

    /**
     * Counts an expansion as loading too. The answer comes from the persisted status, so it is
     * available even when no service instance exists.
     */
    static boolean isLoading(final ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(final ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isExpanding(final ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.EXPANDING;
    }

    public static String getPrefix() {
        return PREFIX;
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    static void setCurrentPlaylist(final Playlist currentPlaylist) {
        Audioplayer_1587576715_3af3af6850_PlaylistManager.currentPlaylist = currentPlaylist;
    }

    /**
     * Returns UNKNOWN when nothing has been stored yet. A stored name is turned back into a
     * constant with valueOf, which throws IllegalArgumentException if the name matches no
     * PlaylistStatus constant.
     */
    static PlaylistStatus readStatus(final ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (preferences != null && preferences.contains("STATUS")) {
            status = PlaylistStatus.valueOf(preferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }

    /**
     * A max age of 0 turns off the staleness check in loadPlaylist, so a file of any age is read.
     */
    static Intent createLoadIntent(Context context, final String filename) {
        Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1587576715_3af3af6850_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, (long) 0);
        return intent;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Every report goes through this manager, so it must exist before any job runs.
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // A loader is not marked cancelled while a save is in progress, but a pending or running
        // load loader is. An active expander is cancelled whatever the status.
        if (status != PlaylistStatus.SAVING && playlistLoader != null &&
                (playlistLoader.isPending() || playlistLoader.isRunning())) {
            playlistLoader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
        }

        if (playlistExpander != null &&
                (playlistExpander.isRunning() || playlistExpander.isPending())) {
            playlistExpander.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            // Load job. The status becomes LOADING first, so other components see it while the
            // file is read.
            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // The default applies only when the extra is missing; createLoadIntent always
                // passes 0.
                final long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
                // For a null filename the error broadcast carries no filename extra, because
                // broadcastError drops null values.
                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                } else {
                    Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);
                    // Cancellation is checked after loadPlaylist returns and takes priority over
                    // any result, so a playlist read just before a cancel is discarded and never
                    // published.
                    if (cancelled ||
                            (playlistLoader != null && playlistLoader.isCancelled()) ||
                            (playlistExpander != null && playlistExpander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else if (playlist == null) {
                        Intent notLoaded = new Intent();
                        notLoaded.setAction(ACTION_PLAYLIST_NOT_LOADED);
                        notLoaded.addCategory(Intent.CATEGORY_DEFAULT);
                        notLoaded.putExtra(EXTRA_STATUS, status.name());
                        notLoaded.putExtra(EXTRA_FILENAME, filename);
                        broadcastManager.sendBroadcast(notLoaded);
                    } else {
                        if (playlist != null) {
                            final Intent loaded = new Intent();
                            loaded.setAction(ACTION_PLAYLIST_LOADED);
                            loaded.addCategory(Intent.CATEGORY_DEFAULT);
                            // The static playlist is replaced only on success, and before the
                            // broadcast goes out, so receivers that call getCurrentPlaylist see
                            // the new one.
                            currentPlaylist = playlist;
                            loaded.putExtra(EXTRA_FILENAME, filename);
                            loaded.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                            broadcastManager.sendBroadcast(loaded);
                        }
                    }
                }
            } else if (ACTION_EXPAND.equals(action)) {
                // Expand job. It rebuilds the collapsed current playlist with tracks from four
                // string-array resources named by the intent.
                setStatus(PlaylistStatus.EXPANDING);
                String playlistId = null;
                Playlist expandedPlaylist = null;
                int filesResId = 0;
                int titlesResId = 0;
                int descriptionsResId = 0;
                int trackTypesResId = 0;
                String filename = null;
                boolean saveAfterExpanding = false;
                // Read once into a local, so a concurrent setCurrentPlaylist cannot swap the
                // playlist partway through the job.
                Playlist collapsed = currentPlaylist;
                if (collapsed != null) {
                    playlistId = collapsed.id;
                    // A missing res-id extra gives 0, and getStringArray throws
                    // Resources.NotFoundException for an id that names no array, so all four ids
                    // must be supplied.
                    filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    filename = intent.getStringExtra(EXTRA_FILENAME);
                    // A null filename still passes this check, and savePlaylist then reports
                    // ERROR_SAVING.
                    saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, collapsed.id);
                    } else if (collapsed != null) {
                        Resources resources = getResources();
                        if (resources != null) {
                            // Stored in the field before tracks are added, so a cancel request
                            // that arrives in the meantime can reach the expander.
                            playlistExpander = new Playlist.PlaylistExpander(collapsed.id, collapsed.folder);
                            if (playlistExpander != null) {
                                String[] files = resources.getStringArray(filesResId);
                                String[] titles = resources.getStringArray(titlesResId);
                                String[] descriptions = resources.getStringArray(descriptionsResId);
                                String[] trackTypes = resources.getStringArray(trackTypesResId);
                                Playlist.PlaylistExpander expander = playlistExpander;
                                // Metadata from the collapsed playlist is carried over to the
                                // expander before tracks are added.
                                expander.description = collapsed.description;
                                expander.author = collapsed.author;
                                expander.imageUrl = collapsed.imageUrl;
                                expander.extras = collapsed.extras;
                                expandedPlaylist = expander.addTracks(files, titles, descriptions, trackTypes).build();
                            }
                        }
                    }
                }
                // The outcome checks run in this order: an earlier cancel, then a cancel during
                // building, then success. Anything else is a failure, which also covers a null
                // current playlist.
                if (status == PlaylistStatus.CANCELLED_EXPANDING) {
                    // Already reported before expanding started.
                } else if (collapsed != null && playlistExpander != null && playlistExpander.isCancelled()) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlistId);
                } else if (expandedPlaylist != null) {
                    setStatus(PlaylistStatus.EXPANDED);
                    // The service is given the collapsed playlist, before the static field is
                    // replaced by the expanded one.
                    AudioService.onPlaylistExpanded(collapsed);
                    if (expandedPlaylist != null) {
                        final Intent expanded = new Intent();
                        expanded.setAction(ACTION_PLAYLIST_EXPANDED);
                        expanded.addCategory(Intent.CATEGORY_DEFAULT);
                        currentPlaylist = expandedPlaylist;
                        expanded.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
                        broadcastManager.sendBroadcast(expanded);
                    }
                    // Saving runs after the expanded broadcast, so the final status becomes SAVED
                    // or ERROR_SAVING instead of EXPANDED.
                    if (saveAfterExpanding) {
                        savePlaylist(expandedPlaylist, filename);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, playlistId);
                }
            } else if (ACTION_SAVE.equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Saves whatever the static playlist holds. If nothing is loaded, savePlaylist
                // reports ERROR_SAVING.
                Playlist playlist = currentPlaylist;
                savePlaylist(playlist, filename);
            } else if (ACTION_CANCEL.equals(action)) {
                // Cancellation is handled in onStartCommand.
            }
        }
    }

    /**
     * Runs on the main thread for each start request, before the intent is queued for the worker,
     * so a cancel takes effect while an earlier job is still running. The cancel intent is still
     * passed on and queued, and onHandleIntent ignores it.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;
                if (playlistLoader != null) {
                    playlistLoader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
                }
                if (playlistExpander != null) {
                    playlistExpander.cancel();
                }
                // Asks the system to stop the service; onDestroy then runs its own loader and
                // expander cancellation checks.
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Both save paths lead here. A null playlist or a null or empty filename skips writing and
     * reports ERROR_SAVING, with the filename in the error broadcast if there is one.
     */
    private void savePlaylist(final Playlist playlist, final String fileName) {
        boolean failed = false;
        if (playlist == null || fileName == null || "".equals(fileName)) {
            failed = true;
        }
        if (!failed) {
            setStatus(PlaylistStatus.SAVING);
            // Kept in the field so onDestroy can see it, and onDestroy leaves it untouched while
            // the status is SAVING.
            playlistLoader = new Playlist.PlaylistLoader(playlist);
            if (playlistLoader == null) {
                return;
            }
            try {
                playlistLoader.save(this, fileName);
                setStatus(PlaylistStatus.SAVED);
                broadcastSaved(fileName);
            } catch (IOException e) {
                failed = true;
                e.printStackTrace();
            }
        }
        if (failed) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(fileName, null);
        }
    }

    /**
     * Opens the file first to get its stored timestamp, and reads the body only if the loader is
     * neither cancelled nor failed and the age check passes. Every other case returns null, and
     * the status records why.
     */
    private Playlist loadPlaylist(final String fileName, final long maxAgeMillisecs) {
        Playlist playlist = null;
        playlistLoader = new Playlist.PlaylistLoader();
        if (playlistLoader != null) {
            try {
                // The time is taken before open, so a slow open does not count toward the file's
                // age.
                long now = System.currentTimeMillis();
                playlistLoader.open(this, fileName);
                if (!playlistLoader.isCancelled() && !playlistLoader.hasFailed()) {
                    long diff = now - playlistLoader.timestamp;
                    // With maxAgeMillisecs 60000 and now 1000000, a timestamp of 930000 gives diff
                    // 70000 and STALE, while 950000 gives 50000 and the file is read. A timestamp
                    // later than now gives a negative diff and is also STALE, and a max age of 0
                    // or less skips the check.
                    if (maxAgeMillisecs > 0 && (diff < 0 || diff > maxAgeMillisecs)) {
                        setStatus(PlaylistStatus.STALE);
                        return null;
                    } else {
                        playlist = playlistLoader.read(this);
                        setStatus(PlaylistStatus.FRESH);
                        AudioService.onPlaylistLoaded(playlist);
                    }
                }
            } catch (FileNotFoundException e) {
                // FileNotFoundException is a subclass of IOException, so its catch must stay first
                // to give NOT_FOUND instead of ERROR_LOADING.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                setStatus(PlaylistStatus.ERROR_LOADING);
                e.printStackTrace();
            }

            return playlist;
        } else {
            return playlist;
        }
    }

    /**
     * Every status change goes through here, which keeps the field and the preferences copy in
     * step.
     */
    private void setStatus(final PlaylistStatus newStatus) {
        status = newStatus;
        saveStatus("STATUS", newStatus);
    }

    /**
     * commit writes before returning, so a readStatus call made after setStatus returns sees the
     * new value; the boolean result of commit is ignored.
     */
    private void saveStatus(final String key, final PlaylistStatus status) {
        SharedPreferences preferences = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString(key, status.name());
                editor.commit(); //use synchronous version here
            }
        }
    }

    private void broadcastSaved(String fileName) {
        final Intent saved = new Intent();
        saved.setAction(ACTION_PLAYLIST_SAVED);
        saved.addCategory(Intent.CATEGORY_DEFAULT);
        saved.putExtra(EXTRA_FILENAME, fileName);
        broadcastManager.sendBroadcast(saved);
    }

    /**
     * Sends the current status field, so callers must set the error status before calling. A null
     * filename or id is left out of the extras.
     */
    private void broadcastError(final String fileName, final String playlistId) {
        Intent error = new Intent();
        error.setAction(ACTION_ERROR);
        error.addCategory(Intent.CATEGORY_DEFAULT);
        error.putExtra(EXTRA_STATUS, status.name());
        if (fileName != null) {
            error.putExtra(EXTRA_FILENAME, fileName);
        }
        if (playlistId != null) {
            error.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcastManager.sendBroadcast(error);
    }
}
