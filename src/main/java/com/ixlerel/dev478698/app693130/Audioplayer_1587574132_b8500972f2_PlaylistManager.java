/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * and reports each outcome through local broadcasts. Every step records a PlaylistStatus in a
 * volatile field and in private SharedPreferences, so the static isExpanding, isLoadingOrExpanding
 * and isSavingOrExpanding helpers can read the latest state from any ContextWrapper. A loaded or
 * expanded playlist goes into the static currentPlaylist, which expand and save then use as their
 * input, so a load or setCurrentPlaylist must come first. Cancel requests are handled in
 * onStartCommand on the calling thread, where they flag the running loader or expander.
 */
package com.ixlerel.dev478698.app693130;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audioplayer_1587574132_b8500972f2_PlaylistManager extends IntentService {

	public static final String ACTION_PREFIX =
			"com.ixlerel.dev478698.app693130.Audioplayer_1587574132_b8500972f2.PlaylistManager.";

	public static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
	public static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
	public static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
	/**
	 * Only this action is handled in onStartCommand; the other three are handled in
	 * onHandleIntent.
	 */
	public static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";

	public static final String BR_PLAYLIST_LOADED =
			ACTION_PREFIX + "broadcast.PLAYLIST_LOADED";
	public static final String BR_PLAYLIST_NOT_LOADED =
			ACTION_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
	public static final String BR_PLAYLIST_EXPANDED =
			ACTION_PREFIX + "broadcast.PLAYLIST_EXPANDED";
	public static final String BR_PLAYLIST_SAVED =
			ACTION_PREFIX + "broadcast.PLAYLIST_SAVED";

	public static final String BR_ERROR = ACTION_PREFIX + "broadcast.ERROR";

	/** extras use a shorter prefix than actions and broadcasts */
	public static final String EXTRA_PREFIX = "com.ixlerel.dev478698.app693130.PlaylistManager.";

	public static final String EXTRA_FILENAME = EXTRA_PREFIX + "extra.FILENAME";
	public static final String EXTRA_SAVE_AFTER_EXPANDING =
			EXTRA_PREFIX + "extra.SAVE_AFTER_EXPANDING";
	public static final String EXTRA_STATUS = EXTRA_PREFIX + "extra.STATUS";
	public static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "extra.PLAYLIST_ID";
	public static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "extra.FILES_RES_ID";
	public static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "extra.TITLES_RES_ID";
	public static final String EXTRA_DESCRIPTIONS_RES_ID =
			EXTRA_PREFIX + "extra.DESCRIPTIONS_RES_ID";
	public static final String EXTRA_TRACK_TYPES_RES_ID =
			EXTRA_PREFIX + "extra.TRACK_TYPES_RES_ID";
	public static final String EXTRA_MAX_AGE_MILLISECS =
			EXTRA_PREFIX + "extra.MAX_AGE_MILLISECS";

	private static final String SP_NAME =
			"com.ixlerel.dev478698.app693130.Audioplayer_1587574132_b8500972f2.PlaylistManager";

	private static final String SP_STATUS = "STATUS";

	/**
	 * Assigned in onCreate, so it exists before any intent is handled; broadcasts stay inside the
	 * app process.
	 */
	private android.support.v4.content.LocalBroadcastManager broadcaster;

	/**
	 * Replaced by each load or save; volatile because onStartCommand and onDestroy read it on the
	 * main thread while the worker thread writes it.
	 */
	private volatile Playlist.PlaylistLoader store;

	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	/**
	 * Set by a cancel request and never cleared for the life of this service instance, so each
	 * later load ends as CANCELLED_LOADING and each later expand as CANCELLED_EXPANDING.
	 */
	private volatile boolean cancelled;

	private volatile Playlist.PlaylistExpander expander;

	/**
	 * Static, so it outlives a service instance and is shared with callers of setCurrentPlaylist
	 * and getCurrentPlaylist.
	 */
	private static Playlist currentPlaylist;

	public Audioplayer_1587574132_b8500972f2_PlaylistManager() {
		super("Audioplayer_1587574132_b8500972f2_PlaylistManager");
	}

	/**
	 * A max age of 0 makes loadPlaylist skip the age check, so any saved playlist loads whatever
	 * its timestamp; without this extra, onHandleIntent applies a one-day limit.
	 */
	static Intent createLoadIntent(final Context context, final String filename) {
		final Intent intentLoad = new Intent(ACTION_LOAD, null, context,
				Audioplayer_1587574132_b8500972f2_PlaylistManager.class);
		intentLoad.putExtra(EXTRA_FILENAME, filename);
		intentLoad.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return intentLoad;
	}

	/**
	 * Reads the header first and loads the full playlist only when its timestamp is young enough;
	 * returns null when the playlist is stale, cancelled, failed, missing or unreadable, and
	 * notifies AudioService only on the fresh path.
	 */
	private Playlist loadPlaylist(final String filename, final long maxAgeMillis) {
		Playlist loadedPlaylist = null;
		store = new Playlist.PlaylistLoader();
		if (store != null) {
			try {
				final long currentTime = System.currentTimeMillis();
				store.readHeader(this, filename);
				// If the loader is cancelled or failed after the header, no status is set here, so
				// the LOADING status set by onHandleIntent remains.
				if (!store.isCancelled() && !store.isFailed()) {
					final long diff = currentTime - store.timestamp;
					// With maxAgeMillis 86400000, a timestamp two hours old gives diff 7200000 and
					// the playlist loads; a timestamp in the future gives a negative diff and the
					// playlist is STALE; with maxAgeMillis 0 it always loads.
					if (maxAgeMillis <= 0 || (!(diff < 0) && !(diff > maxAgeMillis))) {
						loadedPlaylist = store.readPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
						AudioService.onPlaylistLoaded(loadedPlaylist);
					} else {
						setStatus(PlaylistStatus.STALE);
					}
				}
			} catch (final FileNotFoundException fnfe) {
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (final IOException ioe) {
				ioe.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return loadedPlaylist;
	}

	/**
	 * Reads the persisted status rather than the field, so it works without a service instance; a
	 * missing key gives UNKNOWN, and a stored name that matches no constant makes valueOf throw
	 * IllegalArgumentException.
	 */
	static PlaylistStatus readStatus(final ContextWrapper cw) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		final SharedPreferences saveSp = cw.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
		if (saveSp != null) {
			if (saveSp.contains(SP_STATUS)) {
				final String statusName = saveSp.getString(SP_STATUS, PlaylistStatus.UNKNOWN.name());
				status = PlaylistStatus.valueOf(statusName);
			}
		}
		return status;
	}

	public static String getActionPrefix() {
		return ACTION_PREFIX;
	}

	static void setCurrentPlaylist(final Playlist playlist) {
		currentPlaylist = playlist;
	}

	/**
	 * A null playlist, a null or empty filename, or an IOException while writing all end in
	 * ERROR_SAVING plus an error broadcast; success sets SAVED, then sends BR_PLAYLIST_SAVED.
	 */
	private void savePlaylist(final Playlist playlistToSave, final String filename) {

		boolean isSaved = false;
		if (playlistToSave != null && filename != null && !"".equals(filename)) {

			setStatus(PlaylistStatus.SAVING);
			store = new Playlist.PlaylistLoader(playlistToSave);
			if (store != null) {
				try {
					store.writePlaylist(this, filename);
					isSaved = true;
					setStatus(PlaylistStatus.SAVED);
				} catch (final IOException ioe) {
					ioe.printStackTrace();
				}
				if (isSaved) {
					sendPlaylistSavedBroadcast(filename);
				}
			}
		}
		if (!isSaved) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			sendErrorBroadcast(filename, null);
		}
	}

	/**
	 * Updates the field and the preferences together so in-service reads and the static helpers
	 * agree; commit blocks the worker thread until the value is written.
	 */
	private void setStatus(final PlaylistStatus status) {
		this.status = status;
		saveStatus(SP_STATUS, status);
	}

	private void sendPlaylistSavedBroadcast(final String filename) {
		final Intent intentPlaylistSaved = new Intent();
		intentPlaylistSaved.setAction(BR_PLAYLIST_SAVED);
		intentPlaylistSaved.addCategory(Intent.CATEGORY_DEFAULT);
		intentPlaylistSaved.putExtra(EXTRA_FILENAME, filename);
		broadcaster.sendBroadcast(intentPlaylistSaved);
	}

	private void saveStatus(final String key, final PlaylistStatus status) {
		final SharedPreferences saveSp = getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
		if (saveSp != null) {
			final SharedPreferences.Editor saveSpEditor = saveSp.edit();
			if (saveSpEditor != null) {
				saveSpEditor.putString(key, status.name());
				saveSpEditor.commit();
			}
		}
	}

	/**
	 * The status extra carries whatever status was set just before, such as ERROR_SAVING or
	 * CANCELLED_EXPANDING; the filename and ID extras are added only when non-null.
	 */
	private void sendErrorBroadcast(final String filename, final String playlistId) {
		final Intent intentError = new Intent();
		intentError.setAction(BR_ERROR);
		intentError.addCategory(Intent.CATEGORY_DEFAULT);
		intentError.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) {
			intentError.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistId != null) {
			intentError.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		broadcaster.sendBroadcast(intentError);
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	static boolean isExpanding(final ContextWrapper cw) {
		return readStatus(cw) == PlaylistStatus.EXPANDING;
	}

	static boolean isLoadingOrExpanding(final ContextWrapper cw) {
		final PlaylistStatus status = readStatus(cw);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}

	static boolean isSavingOrExpanding(final ContextWrapper cw) {
		final PlaylistStatus status = readStatus(cw);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		broadcaster = android.support.v4.content.LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy() {
		// While saving, the loader is left to finish; in other states a loading or saving loader
		// is marked CANCELLED before the service goes away.
		if (status != PlaylistStatus.SAVING && store != null && (store.isLoading() || store.isSaving())) {
			store.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
		}
		if (expander != null && (expander.isRunning() || expander.isPending())) {
			expander.cancel();
		}
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(final Intent intent) {

		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {

				setStatus(PlaylistStatus.LOADING);

				final String filename
						= intent.getStringExtra(EXTRA_FILENAME);

				// default maximum age is one day
				final long maxPlaylistAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS,
						86400000L);

				// A null or empty filename fails at once, and no loader is created.
				if (filename == null || "".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					sendErrorBroadcast(filename, null);
					return;
				}

				final Playlist loadedPlaylist
						= loadPlaylist(filename, maxPlaylistAgeMillis);

				// Checked after loading, so a cancel that arrives mid-read overrides a FRESH
				// status with CANCELLED_LOADING; an expander left cancelled by an earlier expand
				// also counts here.
				if (cancelled || (store != null && store.isCancelled()) ||
						(expander != null && expander.isCancelled())) {
					setStatus(PlaylistStatus.CANCELLED_LOADING);
					sendErrorBroadcast(filename, null);
					return;
				}

				// The status extra tells receivers why: STALE, NOT_FOUND, ERROR_LOADING, or
				// LOADING when the loader was cancelled or failed.
				if (loadedPlaylist == null) {
					final Intent intentPlaylistNotLoaded = new Intent();
					intentPlaylistNotLoaded.setAction(BR_PLAYLIST_NOT_LOADED);
					intentPlaylistNotLoaded.addCategory(Intent.CATEGORY_DEFAULT);
					intentPlaylistNotLoaded.putExtra(EXTRA_STATUS, status.name());
					intentPlaylistNotLoaded.putExtra(EXTRA_FILENAME, filename);
					broadcaster.sendBroadcast(intentPlaylistNotLoaded);
					return;
				}
				if (loadedPlaylist != null) {
					final Intent intentPlaylistLoaded = new Intent();
					intentPlaylistLoaded.setAction(BR_PLAYLIST_LOADED);
					intentPlaylistLoaded.addCategory(Intent.CATEGORY_DEFAULT);
					// Set before the broadcast so receivers that call getCurrentPlaylist see the
					// new playlist.
					currentPlaylist = loadedPlaylist;
					intentPlaylistLoaded.putExtra(EXTRA_FILENAME, filename);
					intentPlaylistLoaded.putExtra(EXTRA_PLAYLIST_ID,
							loadedPlaylist.id);
					broadcaster.sendBroadcast(intentPlaylistLoaded);
				}
			} else if (ACTION_EXPAND.equals(action)) {

				setStatus(PlaylistStatus.EXPANDING);

				// Snapshot of the static, so a concurrent setCurrentPlaylist does not change the
				// input midway.
				final Playlist inPlaylist = currentPlaylist;
				if (inPlaylist != null) {
					Playlist expandedPlaylist = null;
					final String inPlaylistId = inPlaylist.id;
					final int filesResId
							= intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					final int titlesReadId
							= intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					final int descriptionsResId
							= intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					final int trackTypesResId
							= intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					String filename
							= intent.getStringExtra(EXTRA_FILENAME);
					// An empty filename turns off saving after expansion; a null filename keeps
					// the flag, and savePlaylist then reports ERROR_SAVING.
					boolean saveAfter
							= (("".equals(filename)) ? false :
							intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));

					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						sendErrorBroadcast(null, inPlaylist.id);
						return;
					} else if (inPlaylist != null) {
						final Resources res = getResources();
						if (res != null) {
							// The expander takes the input's id, name and metadata, and builds
							// tracks from four parallel string-array resources.
							expander = new Playlist.PlaylistExpander(inPlaylist.id, inPlaylist.name);
							if (expander != null) {
								final String[] files = res.getStringArray(filesResId);
								final String[] titles = res.getStringArray(titlesReadId);
								final String[] descriptions
										= res.getStringArray(descriptionsResId);
								final String[] trackTypes
										= res.getStringArray(trackTypesResId);
								expander.title = inPlaylist.title;
								expander.creator = inPlaylist.creator;
								expander.description = inPlaylist.description;
								expander.imageUri = inPlaylist.imageUri;
								expandedPlaylist = expander.addTracks(files, titles, descriptions,trackTypes).build();
							}
						}
					}
					// Catches a cancel that reached the expander while addTracks or build was
					// running.
					if (expander != null && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						sendErrorBroadcast(null, inPlaylistId);
						return;
					}
					if (expandedPlaylist != null) {
						setStatus(PlaylistStatus.EXPANDED);
						AudioService.onPlaylistExpanded(inPlaylist);
						if (expandedPlaylist != null) {
							final Intent intentExpanded = new Intent();
							intentExpanded.setAction(BR_PLAYLIST_EXPANDED);
							intentExpanded.addCategory(Intent.CATEGORY_DEFAULT);
							// Replaced before the broadcast and before any save, so both see the
							// expanded playlist.
							currentPlaylist = expandedPlaylist;
							intentExpanded.putExtra(EXTRA_PLAYLIST_ID,
									expandedPlaylist.id);
							broadcaster.sendBroadcast(intentExpanded);
						}
						// The save runs on the same worker thread, so the status moves from
						// EXPANDED to SAVING and then to SAVED or ERROR_SAVING.
						if (saveAfter) {
							savePlaylist(expandedPlaylist, filename);
						}
					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						sendErrorBroadcast(null, inPlaylistId);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					sendErrorBroadcast(null, null);
				}
			} else if (ACTION_SAVE.equals(action)) {
				// Saves whatever currentPlaylist holds at this point, which can be null and would
				// then end as ERROR_SAVING.
				setStatus(PlaylistStatus.SAVING);
				final Playlist outPlaylist = currentPlaylist;
				final String filename
						= intent.getStringExtra(EXTRA_FILENAME);
				savePlaylist(outPlaylist, filename);
			}
		}
	}

	@Override
	public int onStartCommand(final Intent intent, final int flags, final int startId) {
		// Runs on the main thread, so a cancel reaches the work in progress at once instead of
		// waiting in the queue; the intent still goes to super and reaches onHandleIntent, where
		// no branch matches it.
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_CANCEL.equals(action)) {
				cancelled = true;
				if (store != null) {
					store.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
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
