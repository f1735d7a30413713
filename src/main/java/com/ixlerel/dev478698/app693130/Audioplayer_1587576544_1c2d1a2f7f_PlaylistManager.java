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
 * Runs each LOAD, EXPAND and SAVE intent one at a time on the IntentService worker thread, while
 * CANCEL is handled in onStartCommand on the main thread. The current status is also stored in
 * shared preferences, so other components can read it through readStatus without binding.
 */
public class Audioplayer_1587576544_1c2d1a2f7f_PlaylistManager extends IntentService {

	/**
	 * Volatile because onStartCommand and onDestroy read these on the main thread while
	 * onHandleIntent replaces them on the worker thread.
	 */
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistExpander expander;

	
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Set only by ACTION_CANCEL on the main thread. The worker checks it between steps.
	 */
	private volatile boolean cancelled;

	/**
	 * Playlist shared between service instances
	 */
	private static Playlist lastPlaylist;

	private LocalBroadcastManager broadcastManager;

	/**
	 * Notes:
	 * - setStatus() must always be called first, before any broadcastError() calls
	 * - intentService handles only one intent at a time
	 */

	private static final String action_prefix                     = "com.ixlerel.dev478698.app693130.Audioplayer_1587576544_1c2d1a2f7f.PlaylistManager";
	private static final String ACTION_LOAD                       = action_prefix + ".action.LOAD";
	private static final String ACTION_SAVE                       = action_prefix + ".action.SAVE";
	private static final String ACTION_EXPAND                     = action_prefix + ".action.EXPAND";
	private static final String ACTION_CANCEL                     = action_prefix + ".action.CANCEL";

	private static final String EXTRA_FILENAME                    = "com.ixlerel.dev478698.app693130.PlaylistManager.extra.FILENAME";
	private static final String EXTRA_MAX_AGE_MILLISECS           = "com.ixlerel.dev478698.app693130.PlaylistManager.extra.MAX_AGE_MILLISECS";
	private static final String EXTRA_FILES_RES_ID                = "com.ixlerel.dev478698.app693130.PlaylistManager.extra.FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID               = "com.ixlerel.dev478698.app693130.PlaylistManager.extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID         = "com.ixlerel.dev478698.app693130.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID          = "com.ixlerel.dev478698.app693130.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	private static final String EXTRA_SAVE_AFTER_EXPANDING        = "com.ixlerel.dev478698.app693130.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	private static final String EXTRA_STATUS                      = "com.ixlerel.dev478698.app693130.PlaylistManager.extra.STATUS";
	private static final String EXTRA_PLAYLIST_ID                 = "com.ixlerel.dev478698.app693130.PlaylistManager.extra.PLAYLIST_ID";

	private static final String broadcast_prefix                  = "com.ixlerel.dev478698.app693130.Audioplayer_1587576544_1c2d1a2f7f.PlaylistManager.broadcast";
	private static final String BROADCAST_PLAYLIST_LOADED         = broadcast_prefix + ".PLAYLIST_LOADED";
	private static final String BROADCAST_PLAYLIST_SAVED          = broadcast_prefix + ".PLAYLIST_SAVED";
	private static final String BROADCAST_PLAYLIST_EXPANDED       = broadcast_prefix + ".PLAYLIST_EXPANDED";
	private static final String BROADCAST_ERROR                   = broadcast_prefix + ".ERROR";
	private static final String BROADCAST_PLAYLIST_NOT_LOADED     = broadcast_prefix + ".PLAYLIST_NOT_LOADED";

	private static final String status_prefix                     = "com.ixlerel.dev478698.app693130.Audioplayer_1587576544_1c2d1a2f7f.PlaylistManager";
	private static final String PREF_STATUS                       = "STATUS";

	/**
	 * Includes the trailing dot, so callers can match any of this service's actions by prefix.
	 */
	public static String getActionPrefix() {
		return action_prefix + ".";
	}

	public Audioplayer_1587576544_1c2d1a2f7f_PlaylistManager() {
		super("Audioplayer_1587576544_1c2d1a2f7f_PlaylistManager");
	}

	/**
	 * A max age of 0 turns off the staleness check, because loadPlaylist compares ages only when
	 * maxAge is above zero.
	 */
	static Intent buildLoadIntent(Context context, String filename) {
		Intent intent = new Intent(Audioplayer_1587576544_1c2d1a2f7f_PlaylistManager.ACTION_LOAD,
				null, context, Audioplayer_1587576544_1c2d1a2f7f_PlaylistManager.class);
		intent.putExtra(Audioplayer_1587576544_1c2d1a2f7f_PlaylistManager.EXTRA_FILENAME, filename);
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy() {
		// cancel loading
		if (status != PlaylistStatus.SAVING) {
			// Reached only when status isn't SAVING, so a save in progress is not marked cancelled
			// during teardown.
			if (loader != null) {
				if (loader.isPending() || loader.isRunning()) {
					loader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
				}
			}
		}

		if (expander != null) {
			if (expander.isPending() || expander.isRunning()) {
				expander.cancel();
			}
		}
		super.onDestroy();

	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Runs on the main thread as soon as the intent arrives. onHandleIntent would see CANCEL
		// only after the current job finished. The intent is still passed to super and queued,
		// where no branch handles it.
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

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				// Status must be set before any broadcastError call, because the error broadcast
				// carries the current status.
				setStatus(PlaylistStatus.LOADING);
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				// Without the extra, a file older than 86,400,000 ms (24 hours) is treated as
				// stale.
				long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
				if(filename == null || "".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
					return;
				}

				Playlist playlist = loadPlaylist(filename, maxAge);

				// was the service cancelled while we were loading?
				if(cancelled || (loader != null && loader.isCancelled())
						|| (expander != null && expander.isCancelled())) {

					// Any cancel signal seen after the load wins over its result, even when a
					// playlist did load.
					setStatus(PlaylistStatus.CANCELLED_LOADING);
					broadcastError(filename, null);
					return;
				}

				// A null result covers NOT_FOUND, ERROR_LOADING and STALE. If the loader failed
				// after open, the status is still LOADING.
				if(playlist == null) {
					// status is set in loadPlaylist
					Intent bcIntent = new Intent();
					bcIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
					bcIntent.addCategory(Intent.CATEGORY_DEFAULT);
					bcIntent.putExtra(EXTRA_STATUS, status.name());
					bcIntent.putExtra(Audioplayer_1587576544_1c2d1a2f7f_PlaylistManager.EXTRA_FILENAME, filename);
					broadcastManager.sendBroadcast(bcIntent);
				} else {
					// status is set in loadPlaylist

					// return the playlist
					if(playlist != null) {
						// Stored before broadcasting, so receivers can fetch it with
						// getLastPlaylist.
						lastPlaylist = playlist;

						Intent bcIntent = new Intent();
						bcIntent.setAction(BROADCAST_PLAYLIST_LOADED);
						bcIntent.addCategory(Intent.CATEGORY_DEFAULT);
						bcIntent.putExtra(EXTRA_FILENAME, filename);
						bcIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
						broadcastManager.sendBroadcast(bcIntent);
					}
				}

			} else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				String playlistId = null;
				Playlist playlist = null;
				int filesResId = 0;
				int titlesResId = 0;
				int descriptionsResId = 0;
				int trackTypesResId = 0;
				String saveFilename = null;
				boolean saveAfterExpanding = false;

				// Read once into a local, so a concurrent setLastPlaylist can't swap the source in
				// the middle of the expand.
				Playlist oldPlaylist = lastPlaylist;
				if(oldPlaylist != null) {
					// remember the playlistId in case we need it
					// later to broadcast errorCancelled status
					playlistId = oldPlaylist.id;

					// Each id must name a string-array resource. getStringArray throws
					// Resources.NotFoundException for 0 or an unknown id.
					filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					saveFilename = intent.getStringExtra(EXTRA_FILENAME);
					// An empty filename turns off saving after expanding. A null one passes this
					// check, but savePlaylist then reports ERROR_SAVING.
					if(!"".equals(saveFilename)) {
						saveAfterExpanding = intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
					}

					if (cancelled) {
						// cancelled before expanding
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, oldPlaylist.id);
						return;
					} else {

						if (oldPlaylist != null) {
							final Resources res = getResources();
							if (res != null) {
								expander = new Playlist.PlaylistExpander(oldPlaylist.id, oldPlaylist.folder);
								if (expander != null) {
									// build playlist files contents
									final String[] _files = res.getStringArray(filesResId);
									final String[] _titles = res.getStringArray(titlesResId);
									final String[] _descriptions = res.getStringArray(descriptionsResId);
									final String[] _trackTypes = res.getStringArray(trackTypesResId);

									// Carries the old playlist's header fields over.
									expander.description = oldPlaylist.description;
									expander.author = oldPlaylist.author;
									expander.imageUrl = oldPlaylist.imageUrl;
									expander.extras = oldPlaylist.extras;

									// expand the playlist
									playlist = expander.addTracks(_files, _titles, _descriptions, _trackTypes).build();
								}
							}
						}
					}
				}

				// was the service cancelled while we were expanding?
				if(oldPlaylist != null && expander != null && expander.isCancelled()) {
					// The expander can be cancelled by ACTION_CANCEL or onDestroy while expand
					// runs.
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, playlistId);
					return;
				}

				// Null when there was no previous playlist, when resources were unavailable, or
				// when the expand was skipped after a cancel.
				if(playlist == null) {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, playlistId);
				} else {
					// AudioService is passed the old playlist, not the expanded one.
					setStatus(PlaylistStatus.EXPANDED);
					// tell the AudioService which playlist has been expanded
					AudioService.onPlaylistExpanded(oldPlaylist);

					// return the playlist
					if(playlist != null) {
						lastPlaylist = playlist;
						
						Intent bcIntent = new Intent();
						bcIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
						bcIntent.addCategory(Intent.CATEGORY_DEFAULT);
						bcIntent.putExtra(Audioplayer_1587576544_1c2d1a2f7f_PlaylistManager.EXTRA_PLAYLIST_ID, playlist.id);
						broadcastManager.sendBroadcast(bcIntent);
					}

					// Saves within the same intent, so the status moves EXPANDED, SAVING, then
					// SAVED or ERROR_SAVING before the next intent runs.
					if(saveAfterExpanding)
						savePlaylist(playlist, saveFilename);
				}
			} else if (ACTION_SAVE.equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				String filename = intent.getStringExtra(EXTRA_FILENAME);

				// Saves whatever was last loaded, expanded or set through setLastPlaylist. If
				// there is none, the status becomes ERROR_SAVING.
				savePlaylist(lastPlaylist, filename);
			}
		}
	}

	/**
	 * Load playlist from a file.
	 * 
	 * @param filename - name of the playlist file
	 * 
	 * @return returns playlist object or null (if error/cancelled)
	 */
	private Playlist loadPlaylist(String filename, long maxAge) {
		Playlist playlist = null;
		loader = new Playlist.PlaylistLoader();
		if(loader != null) {
			try {
				long now = System.currentTimeMillis();

				// do we need to reload the playlist?
				loader.open(this, filename);
				if(!loader.isCancelled() && !loader.hasFailed()) {
					// Example: a maxAge of 86,400,000 and a timestamp 25 hours before now give an
					// age of 90,000,000, so the file is STALE and null is returned. A maxAge of 0
					// or less always loads.
					long age = now - loader.timestamp;
					// a negative age means the system time went back
					if(maxAge > 0 && (age < 0 || age > maxAge)) {
						// consider the file stale
						setStatus(PlaylistStatus.STALE);
					} else {
						playlist = loader.read(this);
						// consider the file fresh
						setStatus(PlaylistStatus.FRESH);
						// tell the AudioService that we have a new playlist
						AudioService.onPlaylistLoaded(playlist);
					}
				}
			} catch (FileNotFoundException e) {
				// FileNotFoundException is caught first because it is a subclass of IOException.
				playlist = null;
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				playlist = null;
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}

		return playlist;
	}

	/**
	 * Needs a non-null playlist and a non-empty filename. Otherwise ERROR_SAVING is set and
	 * broadcast. Replaces the loader field, so a later cancel or onDestroy targets this saver.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		if(playlist == null || filename == null || "".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
			return;
		}

		setStatus(PlaylistStatus.SAVING);
		
		loader = new Playlist.PlaylistLoader(playlist);
		if(loader == null)
			return;

		try {
			loader.save(this, filename);

			setStatus(PlaylistStatus.SAVED);
			broadcastPlaylistSaved(filename);

		} catch (IOException e) {
			e.printStackTrace();
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
	}

	/**
	 * commit() writes synchronously, so the status is stored before the broadcast that follows.
	 * This is acceptable because it runs on the worker thread.
	 */
	private void saveStatus(String key, PlaylistStatus value) {
		SharedPreferences prefs = null;
		SharedPreferences.Editor editor = null;
		prefs = getSharedPreferences(status_prefix, MODE_PRIVATE);
		if(prefs != null) {
			editor = prefs.edit();
			if(editor != null) {
				editor.putString(key, value.name());
				editor.commit();
			}
		}
	}

	/**
	 * Keeps two copies in step: the in-memory field used by broadcasts and the persisted one used
	 * by readStatus.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		saveStatus(PREF_STATUS, status);
	}

	static void setLastPlaylist(Playlist playlist) {
		lastPlaylist = playlist;
	}

	private void broadcastPlaylistSaved(String filename) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(intent);
	}


	/**
	 * Broadcast error only
	 * @param filename
	 * @param playlistId
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_STATUS, status.name());
		if(filename != null)
			intent.putExtra(EXTRA_FILENAME, filename);
		if(playlistId != null)
			intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		broadcastManager.sendBroadcast(intent);
	}

	/**
	 * Get last playlist loaded or created
	 * @return playlist object or null if none available
	 */
	static Playlist getLastPlaylist() {
		return lastPlaylist;
	}

	/**
	 * Return true if the last status shows that we're still
	 * expanding a playlist, false otherwise.
	 */
	static boolean isExpanding(ContextWrapper cw) {
		// check the status preference
		PlaylistStatus status = readStatus(cw);

		if(status == PlaylistStatus.EXPANDING) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Return true if the last status shows that we're still
	 * loading our playlist, false otherwise.
	 */
	static boolean isLoading(ContextWrapper cw) {
		// check the status preference
		PlaylistStatus status = readStatus(cw);

		// EXPANDING counts as loading as well.
		if(status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Return true if the last status shows that we're still
	 * saving a playlist, false otherwise.
	 */
	static boolean isSaving(ContextWrapper cw) {
		PlaylistStatus status = readStatus(cw);

		// EXPANDING counts as saving too, because an expand may end with a save.
		if(status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Gets the last status of the playlist being handled (loaded
	 * or saved).
	 */
	static PlaylistStatus readStatus(ContextWrapper cw) {
		// Returns UNKNOWN until the service has stored a status. The stored string must be an enum
		// name, as saveStatus writes, or valueOf throws IllegalArgumentException.
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = cw.getSharedPreferences(status_prefix, MODE_PRIVATE);
		if(prefs != null && prefs.contains(PREF_STATUS)) {
			status = PlaylistStatus.valueOf(
					prefs.getString(PREF_STATUS,
					PlaylistStatus.UNKNOWN.name()));
		}

		return status;
	}

	
}
