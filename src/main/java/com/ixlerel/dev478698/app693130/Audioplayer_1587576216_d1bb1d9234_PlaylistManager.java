/*
 * Runs playlist load, expand and save requests one at a time on the worker thread of an
 * IntentService, and reports each outcome with a local broadcast. Every status change goes through
 * setStatus, which keeps it in a field and in shared preferences, so static helpers such as
 * readStatus and isLoading can check progress without a service instance. The loaded or expanded
 * playlist sits in a static field that expand and save read and that callers reach through
 * getCurrentPlaylist. Cancel intents are handled in onStartCommand on the main thread, which sets
 * a flag and cancels the loader or expander the worker thread is using.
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
public class Audioplayer_1587576216_d1bb1d9234_PlaylistManager extends IntentService {

	/**
	 * Status of this service instance, set only through setStatus; broadcastError and the
	 * not-loaded broadcast send its name, and onDestroy reads it on the main thread to decide
	 * whether to leave a store alone.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Replaced for each load and save request; the main thread marks it CANCELLED from
	 * onStartCommand or onDestroy while the worker thread uses it, hence volatile.
	 */
	private volatile Playlist.PlaylistLoader playlistStore;
	private volatile Playlist.PlaylistExpander playlistExpander;
	/**
	 * Set by a cancel request on the main thread; the load path checks it after reading and the
	 * expand path checks it before building.
	 */
	private volatile boolean cancelled;
	/**
	 * Static so the playlist outlives this service instance, which stops once its queue is empty;
	 * expand and save read it, so a load or setCurrentPlaylist must come first.
	 */
	private static Playlist currentPlaylist;
	private LocalBroadcastManager broadcastManager;

	/**
	 *
	 * @param context ContextWrapper context
	 * @return PlaylistStatus status
	 */
	static PlaylistStatus readStatus(final ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		// The preference file name and the "STATUS" key must match saveStatus; mode 0 is private.
		// Without a stored value the result is UNKNOWN, and valueOf can parse the stored string
		// because saveStatus writes only enum names.
		SharedPreferences prefs = context.getSharedPreferences("com.ixlerel.dev478698.app693130."
				+ "Audioplayer_1587576216_d1bb1d9234."
				+ "PlaylistManager", 0);
		if (prefs != null && prefs.contains("STATUS")) {
			status = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
		}
		return status;
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	/**
	 *
	 * @param playlist Playlist playlist
	 */
	static void setCurrentPlaylist(Playlist playlist) {
		Audioplayer_1587576216_d1bb1d9234_PlaylistManager.currentPlaylist = playlist;
	}

	/**
	 * Builds a load intent whose maximum age of zero disables the age check.
	 *
	 * @param context
	 * @param filename
	 * @return
	 */
	static Intent createLoadIntent(final Context context, final String filename) {
		// The extras keys here must match the ones read in onHandleIntent.
		Intent intent = new Intent(ACTION_LOAD, null, context,
				Audioplayer_1587576216_d1bb1d9234_PlaylistManager.class);
		intent.putExtra("com.ixlerel.dev478698.app693130."
						+ "PlaylistManager.extra.FILENAME",
				filename);
		// Without this extra, onHandleIntent falls back to a maximum age of one day.
		intent.putExtra("com.ixlerel.dev478698.app693130."
						+ "PlaylistManager.extra.MAX_AGE_MILLISECS",
				0L);
		return intent;
	}

	/**
	 * Whether or not we currently have a playlist expanding in a separate
	 * thread.
	 * 
	 * @param context ContextWrapper Context
	 * @return boolean true for yes, false for no
	 */
	static boolean isExpanding(final ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.EXPANDING;
	}

	/**
	 * Whether or not we currently have a playlist loading in a separate thread.
	 * 
	 * @param context ContextWrapper Context
	 * @return boolean true for yes, false for no
	 */
	static boolean isLoading(final ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		// EXPANDING counts as loading here as well as in isExpanding.
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}

	/**
	 * Whether or not we currently have a playlist saving in a separate thread.
	 * 
	 * @param context ContextWrapper Context
	 * @return boolean true for yes, false for no
	 */
	static boolean isSaving(final ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		// EXPANDING also counts as saving, as an expand can end in a save.
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}

	public Audioplayer_1587576216_d1bb1d9234_PlaylistManager() {
		// The name is given to the worker thread that runs onHandleIntent.
		super("Audioplayer_1587576216_d1bb1d9234_PlaylistManager");
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Created before any intent is handled, so every broadcast helper can use it.
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy() {
		// A store still loading is marked CANCELLED, but not while status is SAVING, so a save in
		// progress keeps running; a pending or running expander is always cancelled.
		if (status != PlaylistStatus.SAVING && playlistStore != null
				&& (playlistStore.isPending() || playlistStore.isRunning())) {
			playlistStore.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
		}
		if (playlistExpander != null && (playlistExpander.isPending() || playlistExpander.isRunning())) {
			playlistExpander.cancel();
		}
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				// Set first so readStatus reports LOADING for the whole read.
				setStatus(PlaylistStatus.LOADING);
				final String filename = intent
						.getStringExtra("com.ixlerel.dev478698.app693130."
								+ "PlaylistManager.extra.FILENAME");
				// 24 * 3600 * 1000 is 86,400,000 ms and fits in an int before widening to long;
				// createLoadIntent passes 0 instead to turn the age check off.
				final long maxAgeMillis = intent
						.getLongExtra("com.ixlerel.dev478698.app693130."
										+ "PlaylistManager.extra.MAX_AGE_MILLISECS",
								24 * 3600 * 1000); // One day.
				Playlist playlist = null;

				// A null or empty filename skips loading and reports ERROR_LOADING.
				if (filename != null && !"".equals(filename)) {
					playlist = loadPlaylist(filename, maxAgeMillis);

					// Cancelled while loading.
					if (cancelled
							|| (playlistStore != null && playlistStore.isCancelled())
							|| (playlistExpander != null && playlistExpander.isCancelled())) {
						// The cancel test runs before the result test, so a playlist read just
						// before cancellation is dropped and not made current.
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					} else if (playlist != null) {
						if (playlist != null) {
							Intent wakeupIntent = new Intent();
							wakeupIntent.setAction("com.ixlerel.dev478698.app693130."
									+ "Audioplayer_1587576216_d1bb1d9234."
									+ "PlaylistManager.broadcast.PLAYLIST_LOADED");
							wakeupIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// Made current before the broadcast so receivers calling
							// getCurrentPlaylist see the new playlist.
							Audioplayer_1587576216_d1bb1d9234_PlaylistManager.currentPlaylist = playlist;
							wakeupIntent.putExtra("com.ixlerel.dev478698.app693130."
											+ "PlaylistManager.extra.FILENAME",
									filename);
							wakeupIntent.putExtra("com.ixlerel.dev478698.app693130."
											+ "PlaylistManager.extra.PLAYLIST_ID",
									playlist.id);
							broadcastManager.sendBroadcast(wakeupIntent);
						}
					} else {
						// A null playlist without cancellation carries whatever status
						// loadPlaylist left: STALE, NOT_FOUND, ERROR_LOADING, or still LOADING
						// when open reported failure.
						Intent wakeupIntent = new Intent();
						wakeupIntent
								.setAction("com.ixlerel.dev478698.app693130."
										+ "Audioplayer_1587576216_d1bb1d9234."
										+ "PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
						wakeupIntent.addCategory(Intent.CATEGORY_DEFAULT);
						wakeupIntent.putExtra("com.ixlerel.dev478698.app693130."
								+ "PlaylistManager.extra.STATUS", status.name());
						wakeupIntent.putExtra("com.ixlerel.dev478698.app693130."
										+ "PlaylistManager.extra.FILENAME",
								filename);
						broadcastManager.sendBroadcast(wakeupIntent);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
			} else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				Playlist playlist = null;
				// Expanding starts from the current static playlist; with none, ERROR_EXPANDING is
				// broadcast with neither filename nor playlist id.
				Playlist oldPlaylist = currentPlaylist;
				if (oldPlaylist != null) {
					final String oldPlaylistId = oldPlaylist.id;
					final int filesResId = intent
							.getIntExtra("com.ixlerel.dev478698.app693130."
											+ "PlaylistManager.extra.FILES_RES_ID",
									0);
					final int titlesResId = intent
							.getIntExtra("com.ixlerel.dev478698.app693130."
											+ "PlaylistManager.extra.TITLES_RES_ID",
									0);
					final int descriptionsResId = intent
							.getIntExtra("com.ixlerel.dev478698.app693130."
											+ "PlaylistManager.extra.DESCRIPTIONS_RES_ID",
									0);
					final int trackTypesResId = intent
							.getIntExtra("com.ixlerel.dev478698.app693130."
											+ "PlaylistManager.extra.TRACK_TYPES_RES_ID",
									0);
					final String filename = intent
							.getStringExtra("com.ixlerel.dev478698.app693130."
									+ "PlaylistManager.extra.FILENAME");
					// False for an empty filename or an absent flag; a null filename passes this
					// test and savePlaylist then reports ERROR_SAVING.
					final boolean saveAfterExpanding = !"".equals(filename) &&
							intent.getBooleanExtra("com.ixlerel.dev478698.app693130."
											+ "PlaylistManager.extra.SAVE_AFTER_EXPANDING",
									false);
					Resources res;

					// A cancel that arrived before expansion stops here without building anything.
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, oldPlaylist.id);
						return;
					} else if (oldPlaylist != null
							&& (res = getResources()) != null
							&& (playlistExpander = new Playlist.PlaylistExpander(
									oldPlaylist.id, oldPlaylist.folder)) != null) {
						String[] files = res.getStringArray(filesResId);
						String[] titles = res.getStringArray(titlesResId);
						String[] descriptions = res.getStringArray(descriptionsResId);
						String[] trackTypes = res.getStringArray(trackTypesResId);

						// Carry the old playlist's attributes over to the expanded one.
						playlistExpander.description = oldPlaylist.description;
						playlistExpander.author = oldPlaylist.author;
						playlistExpander.imageUrl = oldPlaylist.imageUrl;
						playlistExpander.extras = oldPlaylist.extras;
						// The result keeps the old playlist's id and folder, given to the
						// expander's constructor, plus the attributes copied above.
						playlist = playlistExpander
								.addTracks(files, titles, descriptions, trackTypes)
								.build();
					}

					// The expander may be cancelled from the main thread during addTracks or
					// build, so this test precedes the result test and a built playlist is
					// discarded.
					if (playlistExpander != null && playlistExpander.isCancelled()) {
						// Cancelled.
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, oldPlaylistId);
						return;
					} else if (playlist != null) {
						setStatus(PlaylistStatus.EXPANDED);
						// AudioService gets the old playlist before currentPlaylist is replaced
						// below.
						AudioService.onPlaylistExpanded(oldPlaylist);

						if (playlist != null) {
							Intent wakeupIntent = new Intent();
							wakeupIntent
									.setAction("com.ixlerel.dev478698.app693130."
											+ "Audioplayer_1587576216_d1bb1d9234."
											+ "PlaylistManager.broadcast.PLAYLIST_EXPANDED");
							wakeupIntent.addCategory(Intent.CATEGORY_DEFAULT);
							Audioplayer_1587576216_d1bb1d9234_PlaylistManager.currentPlaylist = playlist;
							wakeupIntent.putExtra("com.ixlerel.dev478698.app693130."
											+ "PlaylistManager.extra.PLAYLIST_ID",
									playlist.id);
							broadcastManager.sendBroadcast(wakeupIntent);
						}
						// Runs after the expanded broadcast; savePlaylist then overwrites EXPANDED
						// with SAVING and then SAVED or ERROR_SAVING.
						if (saveAfterExpanding) {
							savePlaylist(playlist, filename);
						}
					} else {
						// Error.
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, oldPlaylistId);
					}
				} else {
					// Current playlist is null. Error.
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			} else if (ACTION_SAVE.equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				final String filename = intent
						.getStringExtra("com.ixlerel.dev478698.app693130."
								+ "PlaylistManager.extra.FILENAME");
				// A null current playlist makes savePlaylist report ERROR_SAVING.
				Playlist playlist = currentPlaylist;
				savePlaylist(playlist, filename);
			} else if (ACTION_CANCEL.equals(action)) {
				// Handled in onStartCommand().
			}
		}
	}

	/**
	 * Returns null on cancellation, a failed open, a stale file, a missing file or a read error,
	 * each leaving a different status; only a fresh read returns a playlist.
	 */
	private Playlist loadPlaylist(final String filename, final long maxAgeMillis) {
		Playlist playlist = null;

		playlistStore = new Playlist.PlaylistLoader();
		if (playlistStore != null) {
			try {
				// Taken before open so the age is measured from the start of the request.
				final long currentTimeMillis = System.currentTimeMillis();

				playlistStore.open(this, filename);
				// Check if cancelled.
				if (playlistStore.isCancelled() || playlistStore.hasFailed()) {
					// Nothing is read.
				} else {
					long timeAgeMillis = currentTimeMillis - playlistStore.timestamp;
					// With one day as maximum, a file stamped 90,000,000 ms ago has an age above
					// 86,400,000 and is STALE; a future timestamp gives a negative age and is
					// stale too; a maximum of 0 skips the check.
					if (maxAgeMillis > 0L
							&& (timeAgeMillis < 0L || timeAgeMillis > maxAgeMillis)) {
						// The playlist is too old. Tell the caller.
						setStatus(PlaylistStatus.STALE);

						// Return here, null.
						return playlist;
					}

					playlist = playlistStore.read(this);
					setStatus(PlaylistStatus.FRESH);
					// AudioService is told before onHandleIntent sends the loaded broadcast.
					AudioService.onPlaylistLoaded(playlist);
				}
			} catch (FileNotFoundException e) {
				// FileNotFoundException is a subclass of IOException, so this catch must come
				// first to report NOT_FOUND.
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}

		return playlist;
	}

	private void savePlaylist(final Playlist playlist, final String filename) {
		// Starts true so every path that does not reach a successful save ends in ERROR_SAVING and
		// an error broadcast.
		boolean error = true;

		if (playlist != null && filename != null && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);
			// Status is SAVING while this store runs, which keeps onDestroy from cancelling it.
			playlistStore = new Playlist.PlaylistLoader(playlist);
			if (playlistStore != null) {
				try {
					playlistStore.save(this, filename);
					error = false;
					setStatus(PlaylistStatus.SAVED);
					broadcastSaved(filename);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		if (error) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
	}

	/**
	 * Every status change goes through here so the field and the stored copy stay equal.
	 */
	private void setStatus(final PlaylistStatus status) {
		this.status = status;
		saveStatus("STATUS", status);
	}

	private void saveStatus(final String name, final PlaylistStatus status) {
		SharedPreferences prefs = getSharedPreferences(
				"com.ixlerel.dev478698.app693130."
						+ "Audioplayer_1587576216_d1bb1d9234."
						+ "PlaylistManager", 0);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(name, status.name());
				// commit writes before returning, so the status is stored before the next step
				// runs.
				editor.commit();
			}
		}
	}

	private void broadcastSaved(final String filename) {
		Intent intent = new Intent();
		intent.setAction("com.ixlerel.dev478698.app693130."
				+ "Audioplayer_1587576216_d1bb1d9234."
				+ "PlaylistManager.broadcast.PLAYLIST_SAVED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.ixlerel.dev478698.app693130."
						+ "PlaylistManager.extra.FILENAME",
				filename);
		broadcastManager.sendBroadcast(intent);
	}

	/**
	 * Always includes the current status name; the filename and playlist id only when not null.
	 */
	private void broadcastError(final String filename, final String playlistId) {
		Intent intent = new Intent();
		intent.setAction("com.ixlerel.dev478698.app693130."
				+ "Audioplayer_1587576216_d1bb1d9234."
				+ "PlaylistManager.broadcast.ERROR");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.ixlerel.dev478698.app693130."
				+ "PlaylistManager.extra.STATUS", status.name());
		if (filename != null) {
			intent.putExtra("com.ixlerel.dev478698.app693130."
					+ "PlaylistManager.extra.FILENAME", filename);
		}
		if (playlistId != null) {
			intent.putExtra("com.ixlerel.dev478698.app693130."
					+ "PlaylistManager.extra.PLAYLIST_ID", playlistId);
		}
		broadcastManager.sendBroadcast(intent);
	}

	/**
	 * Runs on the main thread as each intent arrives, so a cancel acts at once even while the
	 * worker thread is busy; the cancel intent still goes to super and is queued, where
	 * onHandleIntent ignores it.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_CANCEL.equals(action)) {
				// Mark as cancelled.
				cancelled = true;
				// Cancel both expanding and loading of playlist.
				if (playlistStore != null) {
					playlistStore.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
				}
				if (playlistExpander != null) {
					playlistExpander.cancel();
				}
				// Stopping the service leads to onDestroy, which cancels anything still pending or
				// running.
				stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * Action and broadcast names start with this prefix; the extras keys use a shorter one without
	 * the class part.
	 */
	public static String getPackagePrefix() {
		return "com.ixlerel.dev478698.app693130."
				+ "Audioplayer_1587576216_d1bb1d9234."
				+ "PlaylistManager.";
	}

	/**
	 * onHandleIntent and onStartCommand compare incoming actions against these four names.
	 */
	private static final String ACTION_LOAD = "com.ixlerel.dev478698.app693130."
			+ "Audioplayer_1587576216_d1bb1d9234."
			+ "PlaylistManager.action.LOAD";
	private static final String ACTION_EXPAND = "com.ixlerel.dev478698.app693130."
			+ "Audioplayer_1587576216_d1bb1d9234."
			+ "PlaylistManager.action.EXPAND";
	private static final String ACTION_SAVE = "com.ixlerel.dev478698.app693130."
			+ "Audioplayer_1587576216_d1bb1d9234."
			+ "PlaylistManager.action.SAVE";
	private static final String ACTION_CANCEL = "com.ixlerel.dev478698.app693130."
			+ "Audioplayer_1587576216_d1bb1d9234."
			+ "PlaylistManager.action.CANCEL";

}
