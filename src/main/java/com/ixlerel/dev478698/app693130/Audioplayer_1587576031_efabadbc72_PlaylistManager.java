/*
 * Loads, expands and saves playlists on the IntentService worker thread, one intent at a time, and
 * announces each outcome through local broadcasts. Each stage is recorded as a PlaylistStatus both
 * in a field and in SharedPreferences, so other components can poll it through the static readers
 * without binding to the service. The current playlist sits in a static field that load and expand
 * replace and that save and expand read, so an expand only works after a load or a call to
 * setCurrentPlaylist. Cancel intents are handled on the main thread in onStartCommand, and the
 * worker checks the shared flag, loader and expander after its work.
 */
package com.ixlerel.dev478698.app693130;

import static com.ixlerel.dev478698.app693130.PlaylistStatus.*;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audioplayer_1587576031_efabadbc72_PlaylistManager extends IntentService {
	/**
	 * Mirrors the last value passed to setStatus; the error and not-loaded broadcasts copy its
	 * name into EXTRA_STATUS.
	 */
	private volatile PlaylistStatus status = UNKNOWN;
	private android.support.v4.content.LocalBroadcastManager broadcastManager;
	/**
	 * Static, so it outlives a single service instance and is shared by the worker thread and
	 * callers of the static accessors.
	 */
	private static Playlist currentPlaylist = null;
	/**
	 * Set on the main thread by onStartCommand and read on the worker thread, hence volatile;
	 * loader and expander cross threads the same way.
	 */
	private volatile boolean cancelled;
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistExpander expander;
	/**
	 * Also serves as the prefix of every action and broadcast name below and of getPackagePrefix.
	 */
	private static final String PREFS_NAME = "com.ixlerel.dev478698.app693130.Audioplayer_1587576031_efabadbc72.PlaylistManager";
	private static final String KEY_STATUS = "STATUS";
	private static final String ACTION_LOAD = PREFS_NAME + ".action.LOAD";
	private static final String ACTION_EXPAND = PREFS_NAME + ".action.EXPAND";
	private static final String ACTION_SAVE = PREFS_NAME + ".action.SAVE";
	private static final String ACTION_CANCEL = PREFS_NAME + ".action.CANCEL";
	private static final String ACTION_PLAYLIST_LOADED = PREFS_NAME + ".broadcast.PLAYLIST_LOADED";
	private static final String ACTION_PLAYLIST_NOT_LOADED = PREFS_NAME + ".broadcast.PLAYLIST_NOT_LOADED";
	private static final String ACTION_PLAYLIST_EXPANDED = PREFS_NAME + ".broadcast.PLAYLIST_EXPANDED";
	private static final String ACTION_PLAYLIST_SAVED = PREFS_NAME + ".broadcast.PLAYLIST_SAVED";
	private static final String ACTION_ERROR = PREFS_NAME + ".broadcast.ERROR";
	private static final String EXTRA_FILENAME = "com.ixlerel.dev478698.app693130.PlaylistManager.extra.FILENAME";
	private static final String EXTRA_MAX_AGE_MILLISECS = "com.ixlerel.dev478698.app693130.PlaylistManager.extra.MAX_AGE_MILLISECS";
	private static final String EXTRA_STATUS = "com.ixlerel.dev478698.app693130.PlaylistManager.extra.STATUS";
	private static final String EXTRA_PLAYLIST_ID = "com.ixlerel.dev478698.app693130.PlaylistManager.extra.PLAYLIST_ID";
	private static final String EXTRA_FILES_RES_ID = "com.ixlerel.dev478698.app693130.PlaylistManager.extra.FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = "com.ixlerel.dev478698.app693130.PlaylistManager.extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.ixlerel.dev478698.app693130.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = "com.ixlerel.dev478698.app693130.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.ixlerel.dev478698.app693130.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	/** Maximum age of a loaded playlist when the intent does not give one: one day. */
	private static final long DEFAULT_MAX_AGE_MILLISECS = 86400000L;
	/**
	 * The @IntentService implementation requires a default (empty) constructor to be available.
	 */
	@SuppressWarnings({"unused", "RedundantNoArgConstructor"})
	public Audioplayer_1587576031_efabadbc72_PlaylistManager() {
		super("Audioplayer_1587576031_efabadbc72_PlaylistManager");
	}

	/**
	 * Builds an intent that loads the given playlist file regardless of its age.
	 */
	static Intent createLoadIntent(Context context, String filename) {
		// An explicit component is set, so the intent is delivered only to this service.
		Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1587576031_efabadbc72_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		// A max age of 0 makes loadPlaylist skip its age check, so the file is read however old it
		// is.
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Broadcasts go through LocalBroadcastManager, so only receivers in this app process get
		// them.
		broadcastManager = android.support.v4.content.LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy() {
		// The loader is left alone while saving, because savePlaylist reuses the same field for
		// writing.
		if (status != SAVING && loader != null && (loader.isPending() || loader.isRunning())) {
			loader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
		}
		if (expander != null && (expander.isPending() || expander.isRunning())) {
			expander.cancel();
		}
		super.onDestroy();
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
		// The cancel intent is still queued here, but onHandleIntent matches no branch for it and
		// does nothing.
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				setStatus(LOADING);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// Falls back to one day when the extra is absent; createLoadIntent always passes 0
				// instead.
				final long maxAgeMilliSecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DEFAULT_MAX_AGE_MILLISECS);
				if (filename == null || "".equals(filename)) {
					setStatus(ERROR_LOADING);
					broadcastError(filename, null);
				} else {
					final Playlist playlist = loadPlaylist(filename, maxAgeMilliSecs);
					// Any of the three cancel sources turns the result into CANCELLED_LOADING,
					// even if a playlist was read.
					if (!cancelled && (loader == null || !loader.isCancelled()) && (expander == null || !expander.isCancelled())) {
						if (playlist != null) {
							broadcastPlaylistLoaded(filename, playlist);
						} else {
							// The not-loaded broadcast carries the status loadPlaylist left:
							// STALE, NOT_FOUND, ERROR_LOADING, or LOADING if the loader failed or
							// was cancelled.
							broadcastPlaylistNotLoaded(filename);
						}
					} else {
						setStatus(CANCELLED_LOADING);
						broadcastError(filename, null);
					}
				}
			} else if (ACTION_SAVE.equals(action)) {
				setStatus(SAVING);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// Saves the static current playlist; with none set, savePlaylist reports
				// ERROR_SAVING.
				savePlaylist(currentPlaylist, filename);
			} else if (ACTION_EXPAND.equals(action)) {
				setStatus(EXPANDING);
				Playlist expanded = null;
				Playlist unexpanded = getCurrentPlaylist();
				if (unexpanded == null) {
					setStatus(ERROR_EXPANDING);
					broadcastError(null, null);
					return;
				}
				// Kept separately so the error broadcasts after expansion can still name the
				// playlist.
				String playlistId = unexpanded.id;
				// A missing extra leaves 0, which is not a valid resource id, so getStringArray
				// would throw Resources.NotFoundException; callers must pass all four ids.
				final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
				final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
				final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
				final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// A null filename passes this test, because "".equals(null) is false, and then
				// savePlaylist reports ERROR_SAVING.
				boolean saveAfterExpanding = !("".equals(filename)) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
				if (cancelled) {
					setStatus(CANCELLED_EXPANDING);
					broadcastError(null, unexpanded.id);
					return;
				} else {
					Resources resources = getResources();
					if (resources != null) {
						// The expander takes the id and folder of the unexpanded playlist and,
						// below, a copy of its description, author, image URL and extras.
						expander = new Playlist.PlaylistExpander(unexpanded.id, unexpanded.folder);
						if (expander != null) {
							String[] files = resources.getStringArray(filesResId);
							String[] titles = resources.getStringArray(titlesResId);
							String[] descriptions = resources.getStringArray(descriptionsResId);
							String[] trackTypes = resources.getStringArray(trackTypesResId);
							expander.description = unexpanded.description;
							expander.author = unexpanded.author;
							expander.imageUrl = unexpanded.imageUrl;
							expander.extras = unexpanded.extras;
							expanded = expander.addTracks(files, titles, descriptions, trackTypes).build();
						}
					}
				}
				// Cancellation during addTracks or build is checked before the result is used.
				if (expander != null && expander.isCancelled()) {
					setStatus(CANCELLED_EXPANDING);
					broadcastError(null, playlistId);
				} else {
					if (expanded != null) {
						setStatus(EXPANDED);
						// AudioService is told about the unexpanded playlist, and only then does
						// broadcastPlaylistExpanded make the expanded one current.
						AudioService.onPlaylistExpanded(unexpanded);
						broadcastPlaylistExpanded(expanded);
						if (saveAfterExpanding) {
							// The status moves from EXPANDED to SAVING and then to SAVED or
							// ERROR_SAVING.
							savePlaylist(expanded, filename);
						}
					} else {
						setStatus(ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}
				}
			}
		}
	}

	/**
	 * These readers report the last persisted status, which may belong to a run that ended long
	 * ago.
	 */
	static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus playlistStatus = readStatus(contextWrapper);
		return (playlistStatus == LOADING || playlistStatus == EXPANDING);
	}

	static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus playlistStatus = readStatus(contextWrapper);
		return (playlistStatus == SAVING || playlistStatus == EXPANDING);
	}

	static boolean isExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus playlistStatus = readStatus(contextWrapper);
		return (playlistStatus == EXPANDING);
	}

	/**
	 * Returns a playlist only when the file opens and is young enough; otherwise it returns null
	 * with the reason left in the status. Example: with a max age of 86400000 and a file timestamp
	 * two hours old, the age is 7200000, so the playlist is read and marked FRESH. A timestamp in
	 * the future gives a negative age and is STALE.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMilliSecs) {
		Playlist playlist = null;
		loader = new Playlist.PlaylistLoader();
		if (loader != null) {
			try {
				// Taken before open, so the time spent opening the file does not count toward the
				// age.
				long createdOnMilliSecs = System.currentTimeMillis();
				loader.open(this, filename);
				// A cancelled or failed open returns null and leaves the status at LOADING.
				if (!loader.isCancelled() && !loader.hasFailed()) {
					long ageMilliSecs = createdOnMilliSecs - loader.timestamp;
					if (maxAgeMilliSecs <= 0 || (ageMilliSecs >= 0 && ageMilliSecs <= maxAgeMilliSecs)) {
						playlist = loader.read(this);
						setStatus(FRESH);
						AudioService.onPlaylistLoaded(playlist);
					} else {
						setStatus(STALE);
					}
				}
			} catch (FileNotFoundException e) {
				// FileNotFoundException extends IOException, so it has to be caught first to be
				// told apart.
				setStatus(NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(ERROR_LOADING);
			}
		}
		return playlist;
	}

	public static String getPackagePrefix() {
		return PREFS_NAME + '.';
	}

	/**
	 * Returns UNKNOWN when nothing has been stored yet. In this class the key is written only
	 * through setStatus using name(), so valueOf gets a matching constant.
	 */
	static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
		PlaylistStatus playlistStatus = UNKNOWN;
		SharedPreferences preferences = contextWrapper.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		if (preferences != null && preferences.contains(KEY_STATUS)) {
			playlistStatus = PlaylistStatus.valueOf(preferences.getString(KEY_STATUS, UNKNOWN.name()));
		}
		return playlistStatus;
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}

	/**
	 * Writes through a PlaylistLoader wrapped around the playlist. It replaces the loader field,
	 * which onDestroy then skips because the status is SAVING.
	 */
	private void savePlaylist(Playlist playlist, final String filename) {
		if (playlist == null || filename == null || "".equals(filename)) {
			setStatus(ERROR_SAVING);
			broadcastError(filename, null);
		} else {
			// Needed on the expand-then-save path, where the status is EXPANDED on entry.
			setStatus(SAVING);
			loader = new Playlist.PlaylistLoader(playlist);
			if (loader == null) {
				return;
			}
			try {
				loader.save(this, filename);
				setStatus(SAVED);
				broadcastPlaylistSaved(filename);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(ERROR_SAVING);
				broadcastError(filename, null);
			}
		}
	}

	/**
	 * The field serves the broadcasts of this instance, and the persisted copy serves readStatus
	 * in other components.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		writeStatus(KEY_STATUS, status);
	}

	private void broadcastPlaylistSaved(String filename) {
		Intent intent = new Intent();
		intent.setAction(ACTION_PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(intent);
	}

	private void broadcastPlaylistLoaded(String filename, Playlist playlist) {
		if (playlist != null) {
			Intent intent = new Intent();
			intent.setAction(ACTION_PLAYLIST_LOADED);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			// Set before sending, so a receiver that calls getCurrentPlaylist gets the new
			// playlist.
			currentPlaylist = playlist;
			intent.putExtra(EXTRA_FILENAME, filename);
			intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
			broadcastManager.sendBroadcast(intent);
		}
	}

	private void broadcastPlaylistExpanded(Playlist playlist) {
		if (playlist != null) {
			Intent intent = new Intent();
			intent.setAction(ACTION_PLAYLIST_EXPANDED);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			// Same ordering as for a load: the expanded playlist becomes current before receivers
			// hear of it.
			currentPlaylist = playlist;
			intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
			broadcastManager.sendBroadcast(intent);
		}
	}

	private void broadcastPlaylistNotLoaded(String filename) {
		Intent intent = new Intent();
		intent.setAction(ACTION_PLAYLIST_NOT_LOADED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// The status name lets receivers tell STALE, NOT_FOUND and ERROR_LOADING apart.
		intent.putExtra(EXTRA_STATUS, status.name());
		intent.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(intent);
	}

	private void broadcastError(String filename, String playlistId) {
		Intent intent = new Intent();
		intent.setAction(ACTION_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_STATUS, status.name());
		// Filename and playlist id are added only when known, so receivers must allow for either
		// being absent.
		if (filename != null) {
			intent.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistId != null) {
			intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		broadcastManager.sendBroadcast(intent);
	}

	private void writeStatus(String prefKey, PlaylistStatus status) {
		SharedPreferences preferences = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		if (preferences != null) {
			SharedPreferences.Editor edit = preferences.edit();
			if (edit != null) {
				edit.putString(prefKey, status.name());
				// commit writes synchronously, so the status is stored by the time setStatus
				// returns.
				edit.commit();
			}
		}
	}

}
