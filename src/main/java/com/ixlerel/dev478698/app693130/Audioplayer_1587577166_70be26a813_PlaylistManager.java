/*
 * Loads a playlist file, expands the current playlist from string-array resources and saves it,
 * one intent at a time on the IntentService worker thread. Each step records a PlaylistStatus
 * twice: in a volatile field and in shared preferences, where other components poll it through
 * readStatus and the isX helpers. Each outcome is also sent as a local broadcast. The static
 * currentPlaylist carries state between intents: LOAD sets it, EXPAND reads and replaces it, and
 * SAVE writes it to a file. CANCEL is handled in onStartCommand on the main thread, so it reaches
 * work that is already running instead of waiting behind it in the queue.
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
 * PlaylistManager - IntentService for loading, expanding and saving playlists in the background
 */
public class Audioplayer_1587577166_70be26a813_PlaylistManager extends IntentService {
	// Action prefix.
	private static final String ACTION_PREFIX = "com.ixlerel.dev478698.app693130.Audioplayer_1587577166_70be26a813.PlaylistManager.";
	
	// Preference name.
	private static final String PREF_NAME = ACTION_PREFIX.substring(0, ACTION_PREFIX.length() - 1);

	// Broadcast actions.
	private static final String BROADCAST_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_LOADED";
	/**
	 * Carries EXTRA_STATUS, so receivers can tell a stale file, a missing file, a read error and a
	 * failed loader apart.
	 */
	private static final String BROADCAST_NOT_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
	private static final String BROADCAST_EXPANDED = ACTION_PREFIX + "broadcast.PLAYLIST_EXPANDED";
	private static final String BROADCAST_SAVED = ACTION_PREFIX + "broadcast.PLAYLIST_SAVED";
	/**
	 * Carries the current status name, plus the filename and playlist id when they are non-null.
	 */
	private static final String BROADCAST_ERROR = ACTION_PREFIX + "broadcast.ERROR";

	// Extra keys.
	private static final String EXTRA_FILENAME = "com.ixlerel.dev478698.app693130.PlaylistManager.extra.FILENAME";
	/**
	 * Ids of four parallel string arrays used by EXPAND; an absent extra reads as 0, so callers
	 * must supply all four.
	 */
	private static final String EXTRA_FILES_RES_ID = "com.ixlerel.dev478698.app693130.PlaylistManager.extra.FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = "com.ixlerel.dev478698.app693130.PlaylistManager.extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.ixlerel.dev478698.app693130.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = "com.ixlerel.dev478698.app693130.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.ixlerel.dev478698.app693130.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	/**
	 * Zero turns off the staleness check; when the extra is absent, onHandleIntent falls back to
	 * one day.
	 */
	private static final String EXTRA_MAX_AGE_MILLISECS = "com.ixlerel.dev478698.app693130.PlaylistManager.extra.MAX_AGE_MILLISECS";
	private static final String EXTRA_PLAYLIST_ID = "com.ixlerel.dev478698.app693130.PlaylistManager.extra.PLAYLIST_ID";
	private static final String EXTRA_STATUS = "com.ixlerel.dev478698.app693130.PlaylistManager.extra.STATUS";

	// Preference keys.
	private static final String PREF_STATUS = "STATUS";

	// Actions.
	private static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
	private static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
	private static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
	private static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";

	/**
	 * Volatile because onDestroy reads it on the main thread while the worker thread writes it.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Set only by CANCEL and never cleared, so every later intent handled by this instance is
	 * treated as cancelled.
	 */
	private volatile boolean cancelled;
	/**
	 * Static, so it outlives a single service instance and is shared with callers of the static
	 * accessors.
	 */
	private static Playlist currentPlaylist;
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistExpander expander;
	private LocalBroadcastManager broadcastManager;

	public Audioplayer_1587577166_70be26a813_PlaylistManager() {
		super("Audioplayer_1587577166_70be26a813_PlaylistManager");
	}

	/**
	 * Sets max age to 0, so the file is read however old its timestamp is.
	 */
	static Intent createLoadIntent(Context context, String filename) {
		Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1587577166_70be26a813_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;
	}

	/**
	 * Returns the playlist only on success, which is also the only path that notifies
	 * AudioService. On cancel or loader failure it returns null without changing status, and
	 * onHandleIntent's cancellation check then decides the outcome. Stale, missing and unreadable
	 * files each set their own status.
	 */
	private Playlist loadPlaylistFile(String filename, long maxAgeMillis) {
		loader = new Playlist.PlaylistLoader();
		if (loader == null) { return null; }
		Playlist playlist = null;
		PlaylistStatus newStatus;
		try {
			// Taken before open, so the time spent opening does not count toward the file's age.
			long now = System.currentTimeMillis();
			loader.open(this, filename);
			if (loader.isCancelled() || loader.hasFailed()) { return null; }
			long ageMillis = now - loader.timestamp;
			// Example: maxAge 86,400,000 and a timestamp 90,000,000 ms old gives age > max, so
			// STALE. A timestamp in the future gives a negative age and is stale too.
			if (maxAgeMillis > 0L && (ageMillis < 0L || ageMillis > maxAgeMillis)) {
				setStatus(PlaylistStatus.STALE);
				return null;
			}
			playlist = loader.read(this);
			setStatus(PlaylistStatus.FRESH);
			AudioService.onPlaylistLoaded(playlist);
			return playlist;
		} catch (FileNotFoundException ex) {
			newStatus = PlaylistStatus.NOT_FOUND;
		} catch (IOException ex) {
			ex.printStackTrace();
			newStatus = PlaylistStatus.ERROR_LOADING;
		}
		setStatus(newStatus);
		// Still null here, since every successful read returns inside the try.
		return playlist;
	}

	public static String getActionPrefix() { return ACTION_PREFIX; }

	static Playlist getCurrentPlaylist() { return currentPlaylist; }
	
	static void setCurrentPlaylist(Playlist p) { currentPlaylist = p; }
	
	/**
	 * A null playlist or a null or empty filename skips the write and goes straight to
	 * ERROR_SAVING plus an error broadcast carrying the filename.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		PlaylistStatus newStatus;
		if (playlist == null || filename == null || "".equals(filename)) {
			newStatus = PlaylistStatus.ERROR_SAVING;
		} else {
			setStatus(PlaylistStatus.SAVING);
			// Stored in the shared field, but onDestroy does not cancel the loader while status is
			// SAVING.
			loader = new Playlist.PlaylistLoader(playlist);
			if (loader == null) { return; }
			try {
				// Keeps the IOException handler legal.
				if (false) { throw (IOException) null; }
				loader.save(this, filename);
				setStatus(PlaylistStatus.SAVED);
				broadcastPlaylistSaved(filename);
				return;
			} catch (IOException ex) {
				ex.printStackTrace();
				newStatus = PlaylistStatus.ERROR_SAVING;
			}
		}
		setStatus(newStatus);
		broadcastError(filename, null);
	}

	/**
	 * Reads the status field, so callers must call setStatus before calling this.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) { intent.putExtra(EXTRA_FILENAME, filename); }
		if (playlistId != null) { intent.putExtra(EXTRA_PLAYLIST_ID, playlistId); }
		broadcastManager.sendBroadcast(intent);
	}

	private void broadcastPlaylistSaved(String filename) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(intent);
	}
	
	/**
	 * commit writes synchronously, so readStatus in another component sees the new value as soon
	 * as this returns.
	 */
	private void setStatus(PlaylistStatus newStatus) {
		status = newStatus;
		saveStatus(PREF_STATUS, newStatus);
	}
	
	private void saveStatus(String key, PlaylistStatus s) {
		// Mode 0 is Context.MODE_PRIVATE, the same mode readStatus uses.
		SharedPreferences p = getSharedPreferences(PREF_NAME, 0);
		if (p == null) { return; }
		SharedPreferences.Editor editor = p.edit();
		if (editor == null) { return; }
		editor.putString(key, s.name());
		editor.commit();
	}
	
	/**
	 * Returns UNKNOWN when no status has ever been stored.
	 */
	static PlaylistStatus readStatus(ContextWrapper context) {
		PlaylistStatus s = PlaylistStatus.UNKNOWN;
		SharedPreferences p = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		if (p != null && p.contains(PREF_STATUS)) {
			s = PlaylistStatus.valueOf(p.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name()));
		}
		return s;
	}

	static boolean isExpanding(ContextWrapper context) {
		return readStatus(context) == PlaylistStatus.EXPANDING;
	}

	/**
	 * EXPANDING counts as loading here and as saving in isSaving, because an expand can end with a
	 * save.
	 */
	static boolean isLoading(ContextWrapper context) {
		PlaylistStatus s = readStatus(context);
		return s == PlaylistStatus.LOADING || s == PlaylistStatus.EXPANDING;
	}
	
	static boolean isSaving(ContextWrapper context) {
		PlaylistStatus s = readStatus(context);
		return s == PlaylistStatus.SAVING || s == PlaylistStatus.EXPANDING;
	}

	@Override
	public void onDestroy() {
		// Leaves a save in progress alone; the expander is cancelled in every case.
		if (status != PlaylistStatus.SAVING) {
			// stop any loading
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
	public void onCreate() {
		super.onCreate();
		broadcastManager = LocalBroadcastManager.getInstance(this);
    }

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent == null) { return; }
		String action = intent.getAction();

		if (ACTION_LOAD.equals(action)) {
			// Set before validation, so isLoading reports true even for a request that is about to
			// fail.
			setStatus(PlaylistStatus.LOADING);
			String filename = intent.getStringExtra(EXTRA_FILENAME); 
			long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 24L * 60L * 60L * 1000L);
			if (filename == null || "".equals(filename)) {
				setStatus(PlaylistStatus.ERROR_LOADING);
				broadcastError(filename, null);
				return;
			}
			Playlist newPlaylist = loadPlaylistFile(filename, maxAgeMillis);
			// loadPlaylistFile returns null on cancellation too, so this check runs first to
			// report CANCELLED_LOADING instead of "not loaded". It also checks an expander left
			// over from an earlier EXPAND.
			if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {
				setStatus(PlaylistStatus.CANCELLED_LOADING);
				broadcastError(filename, null);
				return;
			}
			// Status here is STALE, NOT_FOUND, ERROR_LOADING, or still LOADING when the loader
			// failed.
			if (newPlaylist == null) {
				Intent intent2 = new Intent();
				intent2.setAction(BROADCAST_NOT_LOADED);
				intent2.addCategory(Intent.CATEGORY_DEFAULT);
				intent2.putExtra(EXTRA_STATUS, status.name());
				intent2.putExtra(EXTRA_FILENAME, filename);
				broadcastManager.sendBroadcast(intent2);
				return;
			}
			// Notify interested parties that the playlist was loaded.
			if (newPlaylist != null) {
				Intent intent2 = new Intent();
				intent2.setAction(BROADCAST_LOADED);
				intent2.addCategory(Intent.CATEGORY_DEFAULT);
				// Assigned before the broadcast, so receivers calling getCurrentPlaylist see the
				// new playlist.
				currentPlaylist = newPlaylist; 
				intent2.putExtra(EXTRA_FILENAME, filename);
				intent2.putExtra(EXTRA_PLAYLIST_ID, newPlaylist.id);
				broadcastManager.sendBroadcast(intent2);
			}
		} else if (ACTION_EXPAND.equals(action)) {
			setStatus(PlaylistStatus.EXPANDING);
			// A local copy, so the rest of the expand works on one playlist even if the static
			// field is replaced.
			final Playlist p = currentPlaylist;
			if (p == null) { 
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				broadcastError(null, null);
				return; 
			}
			String playlistId = p.id;
			int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
			int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
			int descsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
			int typesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
			String filename = intent.getStringExtra(EXTRA_FILENAME);
			// Example: a null filename with the flag true gives save = true, and savePlaylist then
			// reports ERROR_SAVING after EXPANDED.
			boolean save = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
			Playlist newPlaylist = null;
			if (cancelled) {
				setStatus(PlaylistStatus.CANCELLED_EXPANDING);
				broadcastError(null, p.id);
				return;
			} else {
				newPlaylist = (p == null) ? null : expandPlaylist(p, filesResId, titlesResId, descsResId, typesResId);
			}
			// The expander can be cancelled from the main thread while build runs, so its state is
			// checked after it returns.
			if (expander != null && expander.isCancelled()) {
				setStatus(PlaylistStatus.CANCELLED_EXPANDING);
				broadcastError(null, playlistId);
				return;
			}
			if (newPlaylist != null) {
				setStatus(PlaylistStatus.EXPANDED);
				AudioService.onPlaylistExpanded(p);
				// Notify interested parties that the playlist was expanded.
				if (newPlaylist != null) {
					Intent intent2 = new Intent();
					intent2.setAction(BROADCAST_EXPANDED);
					intent2.addCategory(Intent.CATEGORY_DEFAULT);
					currentPlaylist = newPlaylist;
					intent2.putExtra(EXTRA_PLAYLIST_ID, newPlaylist.id);
					broadcastManager.sendBroadcast(intent2);
				}
				// Runs after the EXPANDED broadcast, so status then moves on to SAVING and then to
				// SAVED or ERROR_SAVING.
				if (save) { savePlaylist(newPlaylist, filename); }
				return;
			} else {
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				broadcastError(null, playlistId);
			}
		} else if (ACTION_SAVE.equals(action)) {
			// Saves whatever the static field holds at this moment; null ends in ERROR_SAVING.
			setStatus(PlaylistStatus.SAVING);
			String filename = intent.getStringExtra(EXTRA_FILENAME);
			savePlaylist(currentPlaylist, filename);
		}
	}
	
	/**
	 * Builds a new playlist with p's id and folder and copies p's description, image URL and
	 * author. Tracks come from four parallel string arrays. The expander is stored in the field
	 * first, so CANCEL and onDestroy can cancel it.
	 */
	private Playlist expandPlaylist(Playlist p, int filesResId, int titlesResId, int descsResId, int typesResId) {
		if (p == null) { return null; }
		Resources res = getResources();
		if (res == null) { return null; }
		expander = new Playlist.PlaylistExpander(p.id, p.folder);
		if (expander == null) { return null; }
		String[] fileNames = res.getStringArray(filesResId);
		String[] titles = res.getStringArray(titlesResId);
		String[] descriptions = res.getStringArray(descsResId);
		String[] trackTypes = res.getStringArray(typesResId);
		expander.description = p.description;
		expander.imageUrl = p.imageUrl;
		expander.author = p.author; 
		return expander
				.addTracks(fileNames, titles, descriptions, trackTypes)
				.build();
	}

	/**
	 * Runs on the main thread when the intent arrives. CANCEL flags cancellation, stops the active
	 * loader and expander, and asks the service to stop. The intent still goes to super, so it is
	 * also queued, and onHandleIntent ignores it because no branch matches.
	 */
	@Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
        	cancelled = true;
			if (loader != null) {
				loader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
			}
			if (expander != null) {
				expander.cancel();
			}
			stopSelf();
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
