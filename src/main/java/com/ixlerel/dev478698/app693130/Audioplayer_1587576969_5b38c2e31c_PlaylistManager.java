/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * picking the branch from the intent action, and reports each outcome to in-process receivers
 * through LocalBroadcastManager. Each step records a PlaylistStatus both in the status field and
 * in private SharedPreferences under the key STATUS, so the static getStatus, isLoading,
 * isExpanding and isBusy helpers can read progress from any context. The resulting playlist is
 * held in the static currentPlaylist, which expand and save requests then read, so it must be set
 * first by a load or setCurrentPlaylist. Cancellation arrives through onStartCommand on the main
 * thread and flags the volatile loader, expander and cancelled fields that the worker checks
 * between steps.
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

public class Audioplayer_1587576969_5b38c2e31c_PlaylistManager extends IntentService {
	/**
	 * Action and broadcast names are built from this prefix, e.g. ACTION_LOAD is the prefix
	 * followed by "action.LOAD".
	 */
	public static final String PLAYLIST_MANAGER_ACTION_PREFIX = "com.ixlerel.dev478698.app693130.Audioplayer_1587576969_5b38c2e31c.PlaylistManager.";
	public static final String ACTION_LOAD = PLAYLIST_MANAGER_ACTION_PREFIX+"action.LOAD";
	public static final String ACTION_EXPAND = PLAYLIST_MANAGER_ACTION_PREFIX+"action.EXPAND";
	public static final String ACTION_SAVE = PLAYLIST_MANAGER_ACTION_PREFIX+"action.SAVE";
	public static final String ACTION_CANCEL = PLAYLIST_MANAGER_ACTION_PREFIX+"action.CANCEL";
	/**
	 * Extra keys use a shorter prefix than the actions, so senders must use these constants rather
	 * than build keys from PLAYLIST_MANAGER_ACTION_PREFIX.
	 */
	public static final String EXTRA_FILENAME = "com.ixlerel.dev478698.app693130.PlaylistManager.extra.FILENAME";
	public static final String EXTRA_FILES_RES_ID = "com.ixlerel.dev478698.app693130.PlaylistManager.extra.FILES_RES_ID";
	public static final String EXTRA_TITLES_RES_ID = "com.ixlerel.dev478698.app693130.PlaylistManager.extra.TITLES_RES_ID";
	public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.ixlerel.dev478698.app693130.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	public static final String EXTRA_TRACK_TYPES_RES_ID = "com.ixlerel.dev478698.app693130.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	public static final String EXTRA_PLAYLIST_ID = "com.ixlerel.dev478698.app693130.PlaylistManager.extra.PLAYLIST_ID";
	public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.ixlerel.dev478698.app693130.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	public static final String EXTRA_MAX_AGE_MILLISECS = "com.ixlerel.dev478698.app693130.PlaylistManager.extra.MAX_AGE_MILLISECS";
	public static final String EXTRA_STATUS = "com.ixlerel.dev478698.app693130.PlaylistManager.extra.STATUS";
	public static final String BROADCAST_ACTION_PREFIX = PLAYLIST_MANAGER_ACTION_PREFIX+"broadcast.";
	public static final String BROADCAST_PLAYLIST_LOADED = BROADCAST_ACTION_PREFIX+"PLAYLIST_LOADED";
	public static final String BROADCAST_PLAYLIST_SAVED = BROADCAST_ACTION_PREFIX+"PLAYLIST_SAVED";
	public static final String BROADCAST_PLAYLIST_EXPANDED = BROADCAST_ACTION_PREFIX+"PLAYLIST_EXPANDED";
	public static final String BROADCAST_PLAYLIST_NOT_LOADED = BROADCAST_ACTION_PREFIX+"PLAYLIST_NOT_LOADED";
	public static final String BROADCAST_ERROR = BROADCAST_ACTION_PREFIX+"ERROR";
	private static final String PREFS_NAME = "com.ixlerel.dev478698.app693130.Audioplayer_1587576969_5b38c2e31c.PlaylistManager";
	
	/**
	 * Static so the playlist outlives each service instance, which stops itself once its queue is
	 * empty, and so other classes can reach it through getCurrentPlaylist.
	 */
	private static Playlist currentPlaylist;
	
	/**
	 * Volatile because the worker thread writes these fields while onStartCommand and onDestroy
	 * read or change them on the main thread.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistExpander expander;
	/**
	 * Only ever set to true, so every later load or expand handled by the same instance ends as
	 * cancelled.
	 */
	private volatile boolean cancelled;
	private LocalBroadcastManager broadcastManager;
	
	public Audioplayer_1587576969_5b38c2e31c_PlaylistManager() {
		super("Audioplayer_1587576969_5b38c2e31c_PlaylistManager");
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	
	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}
	
	/**
	 * Returns UNKNOWN when the preferences or the STATUS key are missing; otherwise the stored
	 * enum name is converted back with valueOf.
	 */
	static PlaylistStatus getStatus(ContextWrapper ctx) {
		PlaylistStatus result = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = ctx.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		if(prefs != null) {
			if(prefs.contains("STATUS")) {
				String sval = prefs.getString("STATUS",PlaylistStatus.UNKNOWN.name());
				result = PlaylistStatus.valueOf(sval);
			}
		}
		return result;
	}
	
	static boolean isExpanding(ContextWrapper ctx) {
		return getStatus(ctx) == PlaylistStatus.EXPANDING;
	}
	
	/**
	 * EXPANDING counts as loading here, and isBusy counts SAVING and EXPANDING, so a plain LOADING
	 * status is not busy.
	 */
	static boolean isLoading(ContextWrapper ctx) {
		PlaylistStatus value = getStatus(ctx);
		return value == PlaylistStatus.LOADING || value == PlaylistStatus.EXPANDING;
	}

	static boolean isBusy(ContextWrapper ctx) {
		PlaylistStatus value = getStatus(ctx);
		return value == PlaylistStatus.SAVING || value == PlaylistStatus.EXPANDING;
	}
	public static String getActionPrefix() {
		return PLAYLIST_MANAGER_ACTION_PREFIX;
	}
	/**
	 * A max age of 0 turns off the staleness check in loadPlaylist, unlike the one-day default
	 * used when the extra is absent.
	 */
	static Intent createLoadIntent(Context ctx, String filename) {
		Intent result = new Intent(ACTION_LOAD, null, ctx, Audioplayer_1587576969_5b38c2e31c_PlaylistManager.class);
		result.putExtra(EXTRA_FILENAME, filename);
		result.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return result;
	}
	@Override
	public void onCreate() {
		super.onCreate();
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}
	
	@Override
	public void onDestroy() {
		// A loader that is saving is left alone so the write can finish, while any pending or
		// running expander is cancelled regardless of status.
		if(status != PlaylistStatus.SAVING) {
			if(loader != null && (loader.isPending() || loader.isRunning())) {
				loader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
			}
		}
		if(expander != null && (expander.isPending() || expander.isRunning())) {
			expander.cancel();
		}
		super.onDestroy();
	}
	
	/**
	 * Opens the file, and only reads it when it is fresh enough: with maxAge 86400000 and a stored
	 * timestamp 90000000 ms before now, age exceeds the limit, status becomes STALE and null is
	 * returned unread. If open leaves the loader cancelled or failed, null is returned and the
	 * status stays as the caller set it.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
		Playlist result = null;
		loader = new Playlist.PlaylistLoader();
		if(loader != null) {
			try {
				// Captured before open, so time spent opening does not add to the age.
				long now = System.currentTimeMillis();
				loader.open(this, filename);
				if(!loader.isCancelled() && !loader.hasFailed()) {
					long age = now - loader.timestamp;
					// A negative age, meaning a timestamp in the future, is also treated as stale;
					// maxAge of 0 or less skips the check.
					if(maxAgeMillisecs > 0 && (age < 0 || age > maxAgeMillisecs)) {
						setStatus(PlaylistStatus.STALE);
					} else {
						result = loader.read(this);
						setStatus(PlaylistStatus.FRESH);
						// AudioService hears about the playlist before onHandleIntent stores it in
						// currentPlaylist and broadcasts.
						AudioService.onPlaylistLoaded(result);
					}
				}
			} catch(FileNotFoundException e) {
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch(IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return result;
	}
	
	/**
	 * The current status name travels with the error so receivers can tell which failure occurred;
	 * filename and playlist id are added only when non-null.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent broadcast = new Intent();
		broadcast.setAction(BROADCAST_ERROR);
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		broadcast.putExtra(EXTRA_STATUS, status.name());
		if(filename != null) broadcast.putExtra(EXTRA_FILENAME, filename);
		if(playlistId != null) broadcast.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		broadcastManager.sendBroadcast(broadcast);
	}
	
	/**
	 * A null playlist or a null or empty filename skips straight to ERROR_SAVING. The loader field
	 * is replaced with one wrapping the playlist, which onDestroy will not cancel while status is
	 * SAVING; success returns early, and an IOException falls through to the error path.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		if(playlist != null && filename != null && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);
			loader = new Playlist.PlaylistLoader(playlist);
			if(loader == null) {
				return;
			}
			try {
				loader.save(this, filename);
				setStatus(PlaylistStatus.SAVED);
				broadcastSaved(filename);
				return;
			} catch(IOException e) {
				e.printStackTrace();
			}
		}
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}
	
	/**
	 * The field is set first, then commit writes synchronously, so getStatus in another component
	 * sees the new value once this returns.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		saveStatus("STATUS",status);
	}
	
	private void saveStatus(String key, PlaylistStatus status) {
		SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		if(prefs != null) {
			SharedPreferences.Editor spe = prefs.edit();
			if(spe != null) {
				spe.putString(key, status.name());
				spe.commit();
			}
		}
	}
	
	private void broadcastSaved(String filename) {
		Intent broadcast = new Intent();
		broadcast.setAction(BROADCAST_PLAYLIST_SAVED);
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		broadcast.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(broadcast);
	}
	
	/**
	 * Runs on the main thread as each intent arrives, so a cancel can reach a loader or expander
	 * that the worker is still using; the cancel intent is still queued by super and later reaches
	 * the empty ACTION_CANCEL branch.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if(intent != null) {
			String action = intent.getAction();
			if(ACTION_CANCEL.equals(action)) {
				cancelled = true;
				if(loader != null) {
					loader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
				}
				if(expander != null) {
					expander.cancel();
				}
				stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * Handles queued intents one at a time on the worker thread.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		if(intent != null) {
			final String action = intent.getAction();
			if(ACTION_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// A missing extra means one day (86400000 ms); createLoadIntent passes 0 instead.
				long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
				if(filename != null && !"".equals(filename)) {
					Playlist playlist = loadPlaylist(filename,maxAgeMillisecs);
					// Any of the three cancel signals wins over a successful read, so
					// currentPlaylist is not replaced and receivers get CANCELLED_LOADING.
					if(cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
						return;
					}
					if(playlist != null) {
						if(playlist != null) {
							Intent broadcast = new Intent();
							broadcast.setAction(BROADCAST_PLAYLIST_LOADED);
							broadcast.addCategory(Intent.CATEGORY_DEFAULT);
							// currentPlaylist is replaced before the broadcast goes out, so
							// receivers calling getCurrentPlaylist see the new playlist.
							setCurrentPlaylist(playlist);
							broadcast.putExtra(EXTRA_FILENAME, filename);
							broadcast.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
							broadcastManager.sendBroadcast(broadcast);
						}
					} else {
						Intent broadcast = new Intent();
						broadcast.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
						broadcast.addCategory(Intent.CATEGORY_DEFAULT);
						// Status is STALE, NOT_FOUND or ERROR_LOADING here, or still LOADING when
						// the loader failed without throwing.
						broadcast.putExtra(EXTRA_STATUS, status.name());
						broadcast.putExtra(EXTRA_FILENAME, filename);
						broadcastManager.sendBroadcast(broadcast);
					}
				} else {
					// A null or empty filename is reported as a load error without touching the
					// loader.
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
			} else if(ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				Playlist playlist = currentPlaylist;
				if(playlist != null) {
					final String playlistId = playlist.id;
					Playlist resultPlaylist = null;
					// All four ids are passed straight to getStringArray, so the sender must
					// supply each as a string-array resource.
					final int urls = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					final int titles = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					final int descriptions = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					final int trackTypes = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					final String filename = intent.getStringExtra(EXTRA_FILENAME);
					// An empty filename turns saving off even when the save extra is true.
					final boolean saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING,false);
					if(cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlist.id);
						return;
					} else if(playlist != null) {
						Resources res = getResources();
						if(res != null) {
							// Stored in the field so a cancel from the main thread can reach it
							// while addTracks and build run.
							expander = new Playlist.PlaylistExpander(playlist.id, playlist.folder);
							if(expander != null) {
								String[] files = res.getStringArray(urls);
								String[] titleStrings = res.getStringArray(titles);
								String[] descriptionStrings = res.getStringArray(descriptions);
								String[] trackTypeStrings = res.getStringArray(trackTypes);
								resultPlaylist = expander
									.addTracks(files, titleStrings, descriptionStrings, trackTypeStrings)
									.build();
							}
						}
					}
					// Checked again after building, so a playlist built after a cancel is
					// discarded.
					if(expander != null && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
						return;
					}
					// Order matters: EXPANDED is recorded and AudioService told first, then
					// currentPlaylist is replaced and broadcast, and only then is the optional
					// save run.
					if(resultPlaylist != null) {
						setStatus(PlaylistStatus.EXPANDED);
						AudioService.onPlaylistExpanded(playlist);
						if(resultPlaylist != null) {
							Intent broadcast = new Intent();
							broadcast.setAction(BROADCAST_PLAYLIST_EXPANDED);
							broadcast.addCategory(Intent.CATEGORY_DEFAULT);
							setCurrentPlaylist(resultPlaylist);
							broadcast.putExtra(EXTRA_PLAYLIST_ID, resultPlaylist.id);
							broadcastManager.sendBroadcast(broadcast);
						}
						if(saveAfterExpanding) {
							savePlaylist(resultPlaylist, filename);
						}
					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
					return;
				}
			} else if(ACTION_SAVE.equals(action)) {
				// savePlaylist sets SAVING again itself; on bad input it moves straight to
				// ERROR_SAVING.
				setStatus(PlaylistStatus.SAVING);
				savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
			} else if(ACTION_CANCEL.equals(action)) {
				
			}
		}
	}

}
