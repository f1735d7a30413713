/*
 * Runs playlist load, save and expand requests one at a time on the IntentService worker thread
 * and reports each outcome through local broadcasts. Progress is recorded as a PlaylistStatus in a
 * volatile field and also in private SharedPreferences, so other components can query it through
 * readStatus and the isLoading, isSaving and isExpanding helpers. A successful load or expand
 * replaces the static shared Playlist before its broadcast goes out, and ACTION_SAVE writes
 * whatever that shared Playlist holds at that moment. Cancel requests take effect in
 * onStartCommand on the main thread, which flags the running loader or expander instead of waiting
 * in the queue behind it.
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
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class Audioplayer_1587576851_8a7840c012_PlaylistManager extends IntentService
{
    /**
     * Prefix shared by incoming action names and outgoing broadcast names, such as
     * broadcast.PLAYLIST_LOADED; getActionPrefix exposes it.
     */
    private static final String ACTION_PREFIX = "com.ixlerel.dev478698.app693130.Audioplayer_1587576851_8a7840c012.PlaylistManager.";
    private static final String EXTRA_PREFIX = "com.ixlerel.dev478698.app693130.PlaylistManager.";
    /**
     * Name of the private preferences file; the code here writes only the PREF_STATUS entry to it.
     */
    private static final String PREFS_NAME = "com.ixlerel.dev478698.app693130.Audioplayer_1587576851_8a7840c012.PlaylistManager";

    private static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
    private static final String EXTRA_FILENAME = EXTRA_PREFIX + "extra.FILENAME";
    /**
     * When this extra is absent onHandleIntent uses 86400000 ms (24 hours), and a value of 0 or
     * less turns the age check off.
     */
    private static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "extra.MAX_AGE_MILLISECS";

    private static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "extra.PLAYLIST_ID";

    private static final String EXTRA_STATUS = EXTRA_PREFIX + "extra.STATUS";

    private static final String BROADCAST_PLAYLIST_NOT_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_PLAYLIST_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_LOADED";

    private static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
    private static final String BROADCAST_PLAYLIST_SAVED = ACTION_PREFIX + "broadcast.PLAYLIST_SAVED";
    private static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";

    private static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
    private static final String BROADCAST_PLAYLIST_EXPANDED = ACTION_PREFIX + "broadcast.PLAYLIST_EXPANDED";

    private static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "extra.SAVE_AFTER_EXPANDING";

    private static final String BROADCAST_ERROR = ACTION_PREFIX + "broadcast.ERROR";

    // The singleton shared between the activity and the background thread
    private static Playlist sharedPlaylist;
    /**
     * Written on the worker thread by setStatus and read in onDestroy on the main thread, hence
     * volatile; the broadcast senders copy its name into EXTRA_STATUS.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    private static final String PREF_STATUS = "STATUS";
    private LocalBroadcastManager broadcastManager;
    /**
     * Replaced by every load and save, and marked cancelled from the main thread by onStartCommand
     * and onDestroy.
     */
    private volatile Playlist.PlaylistLoader loadSaveTask;
    private volatile Playlist.PlaylistExpander expandTask;
    /**
     * Set by ACTION_CANCEL and never cleared, so every later load or expand handled by this
     * instance reports a cancellation.
     */
    private volatile boolean cancelled;

    public Audioplayer_1587576851_8a7840c012_PlaylistManager()
    {
        // The name labels the worker thread that IntentService creates.
        super("Audioplayer_1587576851_8a7840c012_PlaylistManager");
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        // LocalBroadcastManager delivers only to receivers inside this app process.
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy()
    {
        // An active load or save is marked cancelled unless status is SAVING, so a save already
        // writing is left to finish when the service is destroyed.
        if ((status != PlaylistStatus.SAVING && loadSaveTask != null) && (loadSaveTask.isLoading() || loadSaveTask.isSaving()))
        {
            loadSaveTask.loadState = Playlist.PlaylistLoader.LoadState.CANCELLED;
        }
        // The expander is cancelled only if it has not yet finished.
        if (expandTask != null)
        {
            if (expandTask.isPending() || expandTask.isRunning())
                expandTask.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent)
    {
        if (intent != null)
        {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action))
            {
                // Status is stored before any work starts, so isLoading reports true while the
                // file is being read.
                setStatus(PlaylistStatus.LOADING);
                String fileName = intent.getStringExtra(EXTRA_FILENAME);
                // Defaults to 24 hours; createLoadIntent passes 0, which loadPlaylist treats as no
                // age limit.
                long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS,
                        86400000L);
                if (fileName != null && !"".equals(fileName))
                {
                    Playlist loadedPlaylist = loadPlaylist(fileName, maxAgeMillis);
                    // Any cancellation, whether the service flag, the loader or the expander,
                    // overrides the load result. Otherwise a null result means loadPlaylist left
                    // status at STALE, NOT_FOUND, ERROR_LOADING or LOADING, and the not-loaded
                    // broadcast carries that status.
                    if (!cancelled && (loadSaveTask == null || !loadSaveTask.isCancelled()) && (expandTask == null || !expandTask.isCancelled()))
                    {
                        if (loadedPlaylist != null)
                        {
                            sendSuccessBroadcast(loadedPlaylist, fileName);
                        } else
                        {
                            sendNotLoadedBroadcast(fileName);
                        }
                    } else
                    {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        sendErrorBroadcast(fileName, null);
                    }
                } else
                {
                    // A null or empty filename never reaches the loader.
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    sendErrorBroadcast(fileName, null);
                }
            } else if (ACTION_CANCEL.equals(action))
            {
                // cancellation is handled in onStartCommand()
            } else if (ACTION_SAVE.equals(action))
            {
                setStatus(PlaylistStatus.SAVING);
                // Saves the shared playlist as it currently stands; if it is null or the filename
                // is missing, the result is ERROR_SAVING.
                savePlaylist(sharedPlaylist, intent.getStringExtra(EXTRA_FILENAME));
            } else if (ACTION_EXPAND.equals(action))
            {
                setStatus(PlaylistStatus.EXPANDING);
                // One reference is held so the whole expansion and the ids in its broadcasts use
                // the same playlist, even if the shared field is replaced meanwhile.
                Playlist oldPlaylist = sharedPlaylist;
                if (oldPlaylist != null)
                {
                    String oldPlaylistId = oldPlaylist.id;
                    // A missing resource extra defaults to id 0, which is passed to
                    // Resources.getStringArray unchanged.
                    Playlist newPlaylist = expandPlaylist(oldPlaylist, intent.getIntExtra(EXTRA_FILES_RES_ID, 0),
                            intent.getIntExtra(EXTRA_TITLES_RES_ID, 0),
                            intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0),
                            intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0));
                    if (status == PlaylistStatus.CANCELLED_EXPANDING)
                    {
                        // expandPlaylist has already reported the cancellation
                    } else if (expandTask != null && expandTask.isCancelled())
                    {
                        // The expander was cancelled while it ran, by ACTION_CANCEL or onDestroy.
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        sendErrorBroadcast(null, oldPlaylistId);
                    } else if (newPlaylist != null)
                    {
                        setStatus(PlaylistStatus.EXPANDED);
                        // AudioService is given the old playlist before the broadcast makes the
                        // new one shared.
                        AudioService.onPlaylistExpanded(oldPlaylist);
                        sendExpandedBroadcast(newPlaylist);
                        String saveFilename = intent.getStringExtra(EXTRA_FILENAME);
                        // A null filename also passes this test; if saving was requested,
                        // savePlaylist then reports ERROR_SAVING after EXPANDED has already been
                        // broadcast.
                        if (!"".equals(saveFilename)) // save to filename if provided
                        {
                            boolean shouldSave = intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                            if (shouldSave)
                                savePlaylist(newPlaylist, saveFilename);
                        }
                    } else
                    {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        sendErrorBroadcast(null, oldPlaylistId);
                    }
                } else
                {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    sendErrorBroadcast(null, null);
                }
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        if (intent != null)
        {
            String action = intent.getAction();
            if (ACTION_CANCEL.equals(action))
            {
                // This runs on the main thread before the intent is queued, so a load or expand
                // already running on the worker thread sees the cancel without waiting for its own
                // turn.
                cancelled = true;
                if (loadSaveTask != null)
                {
                    loadSaveTask.loadState = Playlist.PlaylistLoader.LoadState.CANCELLED;
                }
                if (expandTask != null)
                {
                    expandTask.cancel();
                }
                // The CANCEL intent is still handed to super.onStartCommand below, and
                // onHandleIntent does nothing with it.
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Broadcast actions are this prefix followed by broadcast. and a name, so receivers can match
     * them from it.
     */
    public static String getActionPrefix()
    {
        return ACTION_PREFIX;
    }

    /**
     * This method provides access to the Playlist singleton.
     *
     * @return The {@link Playlist Playlist} singleton shared with the
     *         {@link Audioplayer_1587576851_8a7840c012_PlaylistManager Audioplayer_1587576851_8a7840c012_PlaylistManager}
     *         service.
     */
    static Playlist getSharedPlaylist()
    {
        return sharedPlaylist;
    }

    /**
     * The broadcast senders call this before announcing a new playlist.
     */
    static void setSharedPlaylist(Playlist playlist)
    {
        sharedPlaylist = playlist;
    }

    /**
     * Reads the stored status, so any component with a context can call it, not only this service;
     * EXPANDING counts as loading.
     */
    static boolean isLoading(ContextWrapper context)
    {
        PlaylistStatus s = readStatus(context);
        return (s == PlaylistStatus.LOADING || s == PlaylistStatus.EXPANDING);
    }

    /**
     * EXPANDING also counts as saving, because an expansion can end with a save.
     */
    static boolean isSaving(ContextWrapper context)
    {
        PlaylistStatus s = readStatus(context);
        return (s == PlaylistStatus.SAVING || s == PlaylistStatus.EXPANDING);
    }

    static boolean isExpanding(ContextWrapper context)
    {
        return readStatus(context) == PlaylistStatus.EXPANDING;
    }

    private void setStatus(PlaylistStatus status)
    {
        this.status = status;
        saveStatus(PREF_STATUS, status);
    }

    /**
     * Returns UNKNOWN when the key was never written. Stored values come from
     * PlaylistStatus.name(), so valueOf maps them back; any other string would make valueOf throw
     * IllegalArgumentException.
     */
    static PlaylistStatus readStatus(ContextWrapper contextWrapper)
    {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences preferences = contextWrapper.getSharedPreferences(
                PREFS_NAME, Context.MODE_PRIVATE);
        if (preferences != null && preferences.contains(PREF_STATUS))
        {
            status = PlaylistStatus.valueOf(preferences.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }

    private void saveStatus(String statusKey, PlaylistStatus status)
    {
        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (prefs != null)
        {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null)
            {
                editor.putString(statusKey, status.name());
                // commit writes synchronously, so the status is stored before the broadcast that
                // usually follows, and readStatus in a receiver sees the new value.
                editor.commit();
            }
        }
    }

    /**
     * Returns the playlist only when the file opens, the loader is neither cancelled nor failed,
     * and the file's timestamp is within maxAgeMillis; otherwise it returns null and leaves the
     * reason in status.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillis)
    {
        Playlist result = null;

        loadSaveTask = new Playlist.PlaylistLoader();
        if (loadSaveTask != null)
        {
            try
            {
                // The time is taken before opening, so time spent opening the file does not count
                // toward its age.
                long now = System.currentTimeMillis();
                loadSaveTask.open(this, filename);
                if (!loadSaveTask.isCancelled() && !loadSaveTask.hasFailed())
                {
                    long age = now - loadSaveTask.timestamp;
                    // Example with maxAgeMillis 86400000: a file stamped 2 hours ago has age
                    // 7200000 and is read. A file stamped 25 hours ago (age 90000000), or one with
                    // a future timestamp (negative age), is STALE. A limit of 0 skips the check.
                    if (maxAgeMillis > 0 && (age < 0 || age > maxAgeMillis))
                    {
                        setStatus(PlaylistStatus.STALE);
                    } else
                    {
                        result = loadSaveTask.read(this);
                        setStatus(PlaylistStatus.FRESH);
                        // AudioService learns of the playlist on the worker thread before the
                        // loaded broadcast is sent.
                        AudioService.onPlaylistLoaded(result);
                    }
                }
            } catch (FileNotFoundException e)
            {
                // A missing file is reported as NOT_FOUND; any other IOException is reported as
                // ERROR_LOADING.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e)
            {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return result;
    }

    /**
     * On success this sets SAVED and sends a saved broadcast. A null playlist, a null or empty
     * filename, or an IOException all fall through to ERROR_SAVING and an error broadcast carrying
     * the filename.
     */
    private void savePlaylist(Playlist playlist, String filename)
    {
        if (playlist != null && filename != null && !"".equals(filename))
        {
            setStatus(PlaylistStatus.SAVING);
            // The loader is built around the playlist being written and replaces any earlier
            // loader, so a cancel now marks this save.
            loadSaveTask = new Playlist.PlaylistLoader(playlist);
            if (loadSaveTask != null)
            {
                try
                {
                    loadSaveTask.save(this, filename);
                    setStatus(PlaylistStatus.SAVED);
                    sendSavedBroadcast(filename);
                    // Returning here skips the error reporting below.
                    return;
                } catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        sendErrorBroadcast(filename, null);
    }

    /**
     * Copies id, title, description, artwork, author and category from the given playlist and adds
     * tracks from four string-array resources. It returns the built playlist, or null when
     * cancelled or when resources are unavailable. The caller must pass a non-null playlist,
     * because the cancelled branch reads its id before any null test.
     */
    private Playlist expandPlaylist(Playlist sPlaylist, int filesResId, int titlesResId, int descsResId, int typesResId)
    {
        Playlist result = null;
        if (cancelled)
        {
            // The cancellation is reported here; onHandleIntent then sees CANCELLED_EXPANDING and
            // sends nothing more.
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            sendErrorBroadcast(null, sPlaylist.id);
        } else if (sPlaylist != null)
        {
            Resources res = getResources();
            if (res != null)
            {
                // Kept in the field so that onStartCommand and onDestroy can cancel it while
                // addTracks and build run.
                expandTask = new Playlist.PlaylistExpander(sPlaylist.id, sPlaylist.title);
                if (expandTask != null)
                {
                    String[] files = res.getStringArray(filesResId);
                    String[] titles = res.getStringArray(titlesResId);
                    String[] descs = res.getStringArray(descsResId);
                    String[] types = res.getStringArray(typesResId);
                    expandTask.description = sPlaylist.description;
                    expandTask.artwork = sPlaylist.artwork;
                    expandTask.author = sPlaylist.author;
                    expandTask.category = sPlaylist.category;
                    result = expandTask.addTracks(files, titles, descs, types).build();
                }
            }
        }
        return result;
    }

    private void sendSuccessBroadcast(Playlist playlist, String filename)
    {
        if (playlist != null)
        {
            Intent i = new Intent();
            i.setAction(BROADCAST_PLAYLIST_LOADED);
            i.addCategory(Intent.CATEGORY_DEFAULT);

            // The shared playlist is replaced before sending, so a receiver calling
            // getSharedPlaylist gets the one named by EXTRA_PLAYLIST_ID.
            setSharedPlaylist(playlist);

            i.putExtra(EXTRA_FILENAME, filename);
            i.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
            broadcastManager.sendBroadcast(i);
        }
    }

    private void sendNotLoadedBroadcast(String filename)
    {
        Intent i = new Intent();
        i.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
        i.addCategory(Intent.CATEGORY_DEFAULT);

        // EXTRA_STATUS tells receivers why nothing was loaded, such as STALE or NOT_FOUND.
        i.putExtra(EXTRA_STATUS, status.name());
        i.putExtra(EXTRA_FILENAME, filename);

        broadcastManager.sendBroadcast(i);
    }

    /**
     * Carries the current status name plus whichever of filename and playlist id is non-null;
     * expand failures pass the playlist id, and load or save failures pass the filename.
     */
    private void sendErrorBroadcast(String filename, String playlistId)
    {
        Intent i = new Intent();
        i.setAction(BROADCAST_ERROR);
        i.addCategory(Intent.CATEGORY_DEFAULT);

        i.putExtra(EXTRA_STATUS, status.name());

        if (filename != null)
            i.putExtra(EXTRA_FILENAME, filename);

        if (playlistId != null)
            i.putExtra(EXTRA_PLAYLIST_ID, playlistId);

        broadcastManager.sendBroadcast(i);
    }

    private void sendSavedBroadcast(String filename)
    {
        Intent i = new Intent();
        i.setAction(BROADCAST_PLAYLIST_SAVED);
        i.addCategory(Intent.CATEGORY_DEFAULT);

        i.putExtra(EXTRA_FILENAME, filename);

        broadcastManager.sendBroadcast(i);
    }

    private void sendExpandedBroadcast(Playlist playlist)
    {
        if (playlist != null)
        {
            Intent i = new Intent();
            i.setAction(BROADCAST_PLAYLIST_EXPANDED);
            i.addCategory(Intent.CATEGORY_DEFAULT);

            // As with loads, the expanded playlist becomes the shared one before receivers are
            // told.
            setSharedPlaylist(playlist);
            i.putExtra(EXTRA_PLAYLIST_ID, playlist.id);

            broadcastManager.sendBroadcast(i);
        }
    }

    /**
     * A max age of 0 makes loadPlaylist accept the file whatever its timestamp, unlike an
     * ACTION_LOAD intent without this extra, which falls back to 24 hours.
     */
    static Intent createLoadIntent(Context context, String filename)
    {
        // create an explicit intent for this service
        Intent i = new Intent(ACTION_LOAD, null, context, Audioplayer_1587576851_8a7840c012_PlaylistManager.class);
        i.putExtra(EXTRA_FILENAME, filename);
        i.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return i;
    }
}
