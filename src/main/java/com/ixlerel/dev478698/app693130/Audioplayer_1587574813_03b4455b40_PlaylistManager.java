/*
 * Runs playlist loading, expanding and saving one request at a time on an IntentService worker
 * thread, and reports each outcome as a local broadcast. onHandleIntent dispatches on the intent
 * action. Loads and saves go through a Playlist.PlaylistLoader, while expands build a new playlist
 * from four string-array resources through a Playlist.PlaylistExpander. Expand and save work on
 * the static currentPlaylist, which a successful load or expand replaces. Load, expand and save
 * record a PlaylistStatus both in a field and in SharedPreferences, so getStatus and the isBusy
 * checks work without the service instance.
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

public class Audioplayer_1587574813_03b4455b40_PlaylistManager extends IntentService {



    // ACTIONS
    private static final String ACTION_PREFIX = "com.ixlerel.dev478698.app693130.Audioplayer_1587574813_03b4455b40.";
    private static final String EXTRA_PREFIX = "com.ixlerel.dev478698.app693130.";
	private static final String ACTION_LOAD_PLAYLIST = ACTION_PREFIX + "PlaylistManager.action.LOAD";
	private static final String ACTION_EXPAND_PLAYLIST = ACTION_PREFIX + "PlaylistManager.action.EXPAND";
	private static final String ACTION_SAVE_PLAYLIST = ACTION_PREFIX + "PlaylistManager.action.SAVE";
	private static final String ACTION_CANCEL = ACTION_PREFIX + "PlaylistManager.action.CANCEL";

	/**
	 * Each broadcast also carries CATEGORY_DEFAULT, so receivers register for these actions with
	 * that category.
	 */
	public static final String BCAST_PREFIX = ACTION_PREFIX + "PlaylistManager.broadcast.";
	public static final String BCAST_PLAYLIST_LOADED = BCAST_PREFIX + "PLAYLIST_LOADED";
    public static final String BCAST_PLAYLIST_NOT_LOADED = BCAST_PREFIX + "PLAYLIST_NOT_LOADED";
	public static final String BCAST_PLAYLIST_EXPANDED = BCAST_PREFIX + "PLAYLIST_EXPANDED";
	public static final String BCAST_PLAYLIST_SAVED = BCAST_PREFIX + "PLAYLIST_SAVED";
	public static final String BCAST_ERROR = BCAST_PREFIX + "ERROR";

	private static final String EXTRA_FILENAME = EXTRA_PREFIX + "PlaylistManager.extra.FILENAME";
	private static final String EXTRA_MAX_AGE_MILLISECONDS = EXTRA_PREFIX + "PlaylistManager.extra.MAX_AGE_MILLISECS";
	private static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "PlaylistManager.extra.FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "PlaylistManager.extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "PlaylistManager.extra.TRACK_TYPES_RES_ID";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	private static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "PlaylistManager.extra.PLAYLIST_ID";
	private static final String EXTRA_PLAYLIST_STATUS = EXTRA_PREFIX + "PlaylistManager.extra.STATUS";

	/**
	 * The worker thread writes this field and the main thread reads it in onDestroy, hence
	 * volatile; broadcastError copies its name into every error broadcast.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	/**
	 * Names the preferences file that saveStatus writes and the static getStatus reads.
	 */
	private static final String PREFS_NAME = ACTION_PREFIX + "PlaylistManager";
	private static final String PREFS_STATUS = "STATUS";
	/**
	 * Each load and save replaces this loader. onStartCommand and onDestroy read it from the main
	 * thread to cancel work in flight.
	 */
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistExpander expander;

    /**
     * Only a cancel intent sets this flag and nothing here clears it. So every later load or
     * expand handled by this service instance ends as cancelled.
     */
    private volatile boolean cancelled;

    /**
     * Being static, it outlives the service instance and is shared with callers of
     * getCurrentPlaylist and setCurrentPlaylist.
     */
    private static Playlist currentPlaylist;

    private LocalBroadcastManager broadcaster;


    /**
     * The name given to IntentService names its worker thread.
     */
    public Audioplayer_1587574813_03b4455b40_PlaylistManager() {
		super(Audioplayer_1587574813_03b4455b40_PlaylistManager.class.getSimpleName());
	}



    /**
     * A max age of 0 turns off the staleness check, because loadPlaylist rejects by age only when
     * maxAgeMillis > 0. The one-day default in onHandleIntent applies only to intents without this
     * extra.
     */
    static Intent createLoadIntent(Context ctx, String playlistUrl) {
		Intent intent = new Intent(ACTION_LOAD_PLAYLIST, null, ctx, Audioplayer_1587574813_03b4455b40_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, playlistUrl);
		long maxAge = 0L;
		intent.putExtra(EXTRA_MAX_AGE_MILLISECONDS, maxAge);
		return intent;
	}



	/**
	 * The next expand or save intent works on whatever playlist is set here at the time it is
	 * handled.
	 */
	static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }



	/**
	 * The field is set before the stored copy. A broadcastError sent right after reports the new
	 * status, and other components see it through getStatus once commit returns.
	 */
	private void setStatus(PlaylistStatus newStatus) {
		status = newStatus;
		saveStatus(PREFS_STATUS, newStatus);
	}



	/**
	 * Returns UNKNOWN when nothing has been stored. valueOf needs the stored text to be an exact
	 * constant name, which is how saveStatus writes it.
	 */
	static PlaylistStatus getStatus(ContextWrapper ctx) {
        PlaylistStatus result = PlaylistStatus.UNKNOWN;

        SharedPreferences prefs = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (prefs == null)
            return result;

        if (prefs.contains(PREFS_STATUS)) {
            result = PlaylistStatus.valueOf(prefs.getString(PREFS_STATUS, PlaylistStatus.UNKNOWN.name()));
        }
        return result;
    }




    /**
     * commit() writes synchronously on the calling worker thread, so the stored status is current
     * before the next broadcast goes out.
     */
    private void saveStatus(String key, PlaylistStatus status) {
        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (prefs == null)
            return;

        SharedPreferences.Editor editor = prefs.edit();
        if (editor == null)
            return;

        editor.putString(key, status.name());
        editor.commit();
    }




    /**
     * EXPANDING counts as busy for both loading and saving, since an expand can end with a save.
     */
    static boolean isBusyLoading(ContextWrapper ctx) {
        PlaylistStatus status = getStatus(ctx);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }




    static boolean isBusySaving(ContextWrapper ctx) {
        PlaylistStatus status = getStatus(ctx);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }



    static boolean isExpanding(ContextWrapper ctx) {
        PlaylistStatus status = getStatus(ctx);
        return status == PlaylistStatus.EXPANDING;
    }




	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}



	/**
	 * Every action and broadcast name in this class begins with this string, so receivers can
	 * recognise this service's broadcasts by prefix.
	 */
	public static String getActionPrefix() {
		return ACTION_PREFIX + "PlaylistManager.";
	}



	@Override
    public void onCreate() {
        super.onCreate();
        // onCreate runs before the worker handles its first intent, so this is set before any
        // broadcast is sent; those broadcasts stay inside the app process.
        broadcaster = LocalBroadcastManager.getInstance(this);
    }



	@Override
    public void onDestroy() {
        // Stop any loading or expanding still in progress
        if (status != PlaylistStatus.SAVING) {
            if (loader != null && (loader.isPending() || loader.isRunning())) {
                loader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
            }
        }
        if (expander != null && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }

		super.onDestroy();
    }



	@Override
	protected void onHandleIntent(Intent intent) {
        // IntentService can pass a null intent, which carries no action to act on.
        if(intent == null)
			return;

		String action = intent.getAction();

        // LOAD
		if (ACTION_LOAD_PLAYLIST.equals(action)) {
            // The status is set before the filename check, so isBusyLoading reports true for the
            // whole request.
            setStatus(PlaylistStatus.LOADING);
			final String filename = intent.getStringExtra(EXTRA_FILENAME);
            // The fallback of 24 * 60 * 60 * 1000 = 86,400,000 ms (one day) applies only when the
            // extra is missing.
            final long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECONDS, 24 * 60 * 60 * 1000L);

            // A filename is required for loading
            if (filename == null || "".equals(filename)) {
                setStatus(PlaylistStatus.ERROR_LOADING);
                broadcastError(filename, null);
                return;
            }

            // Try loading a playlist
            Playlist loadedPlaylist = loadPlaylist(filename, maxAge);

            // Stop right away if the service was cancelled or the loading was interrupted
            if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {
                setStatus(PlaylistStatus.CANCELLED_LOADING);
				broadcastError(filename, null);
				return;
            }

            if (loadedPlaylist != null) {
                // Notify PLAYLIST_LOADED
                if (loadedPlaylist != null) {
                    Intent loadedIntent = new Intent();
                    loadedIntent.setAction(BCAST_PLAYLIST_LOADED);
                    loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    // The playlist is replaced before sending, so a receiver calling
                    // getCurrentPlaylist gets the one this broadcast announces.
                    currentPlaylist = loadedPlaylist;
                    loadedIntent.putExtra(EXTRA_FILENAME, filename);
                    loadedIntent.putExtra(EXTRA_PLAYLIST_ID, loadedPlaylist.id);
                    broadcaster.sendBroadcast(loadedIntent);
                }
            }
            // Not found, stale or failed to load
            else {
                // Notify PLAYLIST_NOT_LOADED
                Intent notLoadedIntent = new Intent();
                notLoadedIntent.setAction(BCAST_PLAYLIST_NOT_LOADED);
                notLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                // The status tells receivers why nothing loaded: STALE, NOT_FOUND or
                // ERROR_LOADING. It stays LOADING when the loader failed.
                notLoadedIntent.putExtra(EXTRA_PLAYLIST_STATUS, status.name());
                notLoadedIntent.putExtra(EXTRA_FILENAME, filename);
                broadcaster.sendBroadcast(notLoadedIntent);
            }
        }
        ///////////////////////////////////////////////////////////////////////////////////////////////////
        // EXPAND
        ///////////////////////////////////////////////////////////////////////////////////////////////////
		else if (ACTION_EXPAND_PLAYLIST.equals(action)) {
            // The status stays EXPANDING until this branch sets another, even when there is no
            // current playlist.
            setStatus(PlaylistStatus.EXPANDING);
            Playlist playlist = currentPlaylist;
            if (playlist != null) {
				String playlistId = playlist.id;
                // Each of the four resource ids must name a string array. A missing extra yields
                // 0, which getStringArray cannot resolve.
                int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                int descsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                int tracktypeResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                String filename = intent.getStringExtra(EXTRA_FILENAME);

                // Only an explicit empty string turns the save off. A null filename with the flag
                // set still reaches savePlaylist, which then reports ERROR_SAVING.
                boolean saveAfterExpanding = !"".equals(filename)
                        && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

                Playlist expandedPlaylist;
                // Stop right away if the service was cancelled
                if (cancelled) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlist.id);
                    expandedPlaylist = null;
                    return;
                }
                else if (playlist != null) {
                    Resources res = getResources();
                    if (res != null) {
						// The expander is kept in the field so onStartCommand or onDestroy can
						// cancel it from the main thread during addTracks or build.
						expander = new Playlist.PlaylistExpander(playlist.id, playlist.folder);
						if (expander != null) {
							String[] filesUrlArray = res.getStringArray(filesResId);
							String[] titleArray = res.getStringArray(titlesResId);
							String[] descArray = res.getStringArray(descsResId);
							String[] typeFlagArray = res.getStringArray(tracktypeResId);
							// Carries the playlist's header fields into the expander, so the
							// expanded playlist keeps them.
							expander.description = playlist.description;
							expander.author = playlist.author;
							expander.imageUrl = playlist.imageUrl;
							expander.extras = playlist.extras;
                            expandedPlaylist = expander.addTracks(filesUrlArray, titleArray, descArray, typeFlagArray).build();
                        }
                        else
                            expandedPlaylist = null;
                    }
                    else
                        expandedPlaylist = null;
                }
                else
                    expandedPlaylist = null;

				// Stop right away if the expanding was interrupted
				if (expander != null && expander.isCancelled()) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, playlistId);
					return;
				}

                if (expandedPlaylist != null) {
                    setStatus(PlaylistStatus.EXPANDED);

                    AudioService.onPlaylistExpanded(playlist);

                    // UI will get the playlist and its array of audio items
                    if (expandedPlaylist != null) {
                        Intent intentPlaylist = new Intent();
                        intentPlaylist.setAction(BCAST_PLAYLIST_EXPANDED);
                        intentPlaylist.addCategory(Intent.CATEGORY_DEFAULT);
                        // The playlist is replaced before the broadcast and before any save, so
                        // receivers see the expanded playlist.
                        currentPlaylist = expandedPlaylist;
					    intentPlaylist.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
                        broadcaster.sendBroadcast(intentPlaylist);
                    }

                    // The save runs on the same worker thread after the EXPANDED broadcast.
                    // Receivers get that broadcast first, then PLAYLIST_SAVED or ERROR, and the
                    // status moves on to SAVED or ERROR_SAVING.
                    if (saveAfterExpanding)
                        savePlaylist(expandedPlaylist, filename);
				}
                else {  // expandedPlaylist == null
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, playlistId);
                }
            }
            else {  // (playlist == null)
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, null);
            }
        }
        ///////////////////////////////////////////////////////////////////////////////////////////////////
        // SAVE
        ///////////////////////////////////////////////////////////////////////////////////////////////////
		else if (ACTION_SAVE_PLAYLIST.equals(action)) {
            setStatus(PlaylistStatus.SAVING);

            // The playlist saved is the one current when this intent is handled, not when it was
            // sent.
            Playlist playlist = currentPlaylist;
            String filename = intent.getStringExtra(EXTRA_FILENAME); // passed filename, may be null or blank

            savePlaylist(playlist, filename);
        }
        ///////////////////////////////////////////////////////////////////////////////////////////////////
        // Abort
        ///////////////////////////////////////////////////////////////////////////////////////////////////
        else if (ACTION_CANCEL.equals(action)) {
            // Cancelling is handled in onStartCommand()
        }
    }



	/**
	 * Returns null on cancel or failure (status left unchanged), STALE, NOT_FOUND or an IOException.
	 * The status becomes FRESH only when a playlist is read.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillis) {
        Playlist result = null;
		loader = new Playlist.PlaylistLoader();
        if (loader == null)
            return result;

        try {
            // Taken before open(), so the age is measured from the start of the request.
            long toasterRef = System.currentTimeMillis();
            loader.open(this, filename);
			if (loader.isCancelled() || loader.hasFailed()) {
                return result;
            }

            // Reject a playlist older than maxAgeMillis, when a limit is given
            long cachedAgeMillis = toasterRef - loader.timestamp;
            if (maxAgeMillis > 0 &&
                    (cachedAgeMillis < 0 || cachedAgeMillis > maxAgeMillis)) {
                setStatus(PlaylistStatus.STALE);
                return result;
            }

            // If read throws, result stays null and the IOException handler sets the status.
            result = loader.read(this);
            setStatus(PlaylistStatus.FRESH);

            AudioService.onPlaylistLoaded(result);
        }
        catch (FileNotFoundException fnfe) {
            setStatus(PlaylistStatus.NOT_FOUND);
        }
        catch (IOException ioe) {
            ioe.printStackTrace();
            setStatus(PlaylistStatus.ERROR_LOADING);
        }

        return result;
    }




    /**
     * A null playlist, a null or empty filename and a failed write all reach the error path at the
     * end. Only a successful save returns early, after setting SAVED and broadcasting
     * PLAYLIST_SAVED.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist != null && filename != null && !filename.equals("")) {
            setStatus(PlaylistStatus.SAVING);
            // This replaces the loader field, so a cancel during the save acts on this loader
            // rather than an earlier one.
            loader = new Playlist.PlaylistLoader(playlist);
            if (loader == null)
                return;
            try {
                loader.save(this, filename);
                setStatus(PlaylistStatus.SAVED);
                broadcastPlaylistSaved(filename);
                return;
            }
            catch (IOException ioe) {
                ioe.printStackTrace();
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }




    private void broadcastPlaylistSaved(String filename) {
        Intent intent = new Intent();
        intent.setAction(BCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);
        broadcaster.sendBroadcast(intent);
    }




    /**
     * The broadcast carries the current status field, so callers set the status first. Filename
     * and id are added only when non-null, so an expand with no current playlist broadcasts only
     * ERROR_EXPANDING.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent errorIntent = new Intent();
        errorIntent.setAction(BCAST_ERROR);
        errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
		errorIntent.putExtra(EXTRA_PLAYLIST_STATUS, status.name());
        if (filename != null)
            errorIntent.putExtra(EXTRA_FILENAME, filename);
        if (playlistId != null)
            errorIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        broadcaster.sendBroadcast(errorIntent);
    }



	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// This runs on the main thread for every start, before the intent is queued for the
		// worker. So a cancel reaches work already in progress instead of waiting behind it.
		if (intent != null) {
            String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;
                // Stop any work in progress; onHandleIntent() checks for the cancellation
                if (loader != null) {
                    loader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }

                // stopSelf leads to onDestroy, which repeats the cancellation under its own
                // conditions.
                this.stopSelf();
            }
        }
		return super.onStartCommand(intent, flags, startId);
	}
}
