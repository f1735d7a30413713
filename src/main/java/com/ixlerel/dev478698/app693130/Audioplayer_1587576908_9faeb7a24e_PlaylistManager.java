/*
 * An IntentService that loads, expands and saves a playlist on its worker thread. It reports each
 * outcome through local broadcasts and stores its status in shared preferences, so other
 * components can query it with the static getStatus helpers. Intents are handled one at a time in
 * onHandleIntent. A cancel intent is caught earlier, in onStartCommand on the main thread, so it
 * can flag the loader or expander that is running at that moment. The playlist that was loaded or
 * expanded is kept in a static field, which later expand and save requests read.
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

public class Audioplayer_1587576908_9faeb7a24e_PlaylistManager extends IntentService {
	private static final String PACKAGE_PREFIX=
			"com.ixlerel.dev478698.app693130.Audioplayer_1587576908_9faeb7a24e.PlaylistManager.";

	public static String getActionPrefix() {
		return PACKAGE_PREFIX;
	}

	public static final String ACTION_LOAD=
		PACKAGE_PREFIX+"action.LOAD";
	public static final String ACTION_EXPAND=
		PACKAGE_PREFIX+"action.EXPAND";
	public static final String ACTION_SAVE=
		PACKAGE_PREFIX+"action.SAVE";
	public static final String ACTION_CANCEL=
		PACKAGE_PREFIX+"action.CANCEL";

	public static final String BROADCAST_PLAYLIST_LOADED=
		PACKAGE_PREFIX+"broadcast.PLAYLIST_LOADED";
	public static final String BROADCAST_PLAYLIST_NOT_LOADED=
		PACKAGE_PREFIX+"broadcast.PLAYLIST_NOT_LOADED";
	public static final String BROADCAST_PLAYLIST_EXPANDED=
		PACKAGE_PREFIX+"broadcast.PLAYLIST_EXPANDED";
	public static final String BROADCAST_PLAYLIST_SAVED=
		PACKAGE_PREFIX+"broadcast.PLAYLIST_SAVED";
	public static final String BROADCAST_ERROR=
		PACKAGE_PREFIX+"broadcast.ERROR";

	/**
	 * The preferences file name is the prefix with its final dot removed.
	 */
	public static final String PREFS_PLAYLIST_MANAGER=
		PACKAGE_PREFIX.substring(0, PACKAGE_PREFIX.length()-1); // without trailing dot

	/**
	 * Key under which setStatus stores the status name in the preferences file.
	 */
	static final String STATUS="STATUS";

	public static final String EXTRA_PLAYLIST_ID=
		"com.ixlerel.dev478698.app693130.PlaylistManager.extra.PLAYLIST_ID";
	public static final String EXTRA_MAX_AGE_MILLISECS=
		"com.ixlerel.dev478698.app693130.PlaylistManager.extra.MAX_AGE_MILLISECS";
	public static final String EXTRA_FILENAME=
		"com.ixlerel.dev478698.app693130.PlaylistManager.extra.FILENAME";
	public static final String EXTRA_FILES_RES_ID=
		"com.ixlerel.dev478698.app693130.PlaylistManager.extra.FILES_RES_ID";
	public static final String EXTRA_TITLES_RES_ID=
		"com.ixlerel.dev478698.app693130.PlaylistManager.extra.TITLES_RES_ID";
	public static final String EXTRA_DESCRIPTIONS_RES_ID=
		"com.ixlerel.dev478698.app693130.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	public static final String EXTRA_TRACK_TYPES_RES_ID=
		"com.ixlerel.dev478698.app693130.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	public static final String EXTRA_SAVE_AFTER_EXPANDING=
		"com.ixlerel.dev478698.app693130.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	public static final String EXTRA_STATUS=
		"com.ixlerel.dev478698.app693130.PlaylistManager.extra.STATUS";
	
	/**
	 * Static, so it outlives this service instance between intents. The loaded and expanded
	 * broadcasts and setCurrentPlaylist set it; expand and save read it.
	 */
	private static Playlist currentPlaylist;
	/**
	 * These fields are volatile because onStartCommand writes them on the main thread while
	 * onHandleIntent reads them on the worker thread.
	 */
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistExpander expander;
	private volatile PlaylistStatus status=PlaylistStatus.UNKNOWN;
	
	private LocalBroadcastManager broadcastManager;
	/**
	 * Only the cancel path sets this, and only to true, so it stays set for the rest of this
	 * instance's life.
	 */
	private volatile boolean cancelled;
	
	public Audioplayer_1587576908_9faeb7a24e_PlaylistManager() {
		super(Audioplayer_1587576908_9faeb7a24e_PlaylistManager.class.getSimpleName());
	}

	@Override
	public void onCreate() {
		super.onCreate();
		broadcastManager=LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy() {
		// While saving, the loader wraps the playlist being saved, so it is left alone here;
		// otherwise a running or finished loader or expander is marked cancelled.
		if (status!=PlaylistStatus.SAVING && loader!=null && (loader.isRunning() || loader.isDone()))
			loader.state=Playlist.PlaylistLoader.State.CANCELLED;
		if (expander!=null && (expander.isRunning() || expander.isFinished()))
			expander.cancel();
		super.onDestroy();
	}

	static Intent createLoadIntent(Context context, String filename) {
		final Intent intent=new Intent(ACTION_LOAD);
		intent.setClass(context, Audioplayer_1587576908_9faeb7a24e_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		// A max age of 0 turns off the staleness check in loadPlaylist, so a file of any age is
		// accepted.
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;
	}

	@Override
	protected void onHandleIntent(final Intent intent) {
		String action;
		if (intent!=null && (action=intent.getAction())!=null) {
			if (ACTION_LOAD.equals(action)) {
				
				setStatus(PlaylistStatus.LOADING);

				final String filename=intent.getStringExtra(EXTRA_FILENAME);
				// Without the extra, files older than 24 hours count as stale.
				final long maxAge=intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L /* 24h */);

				if (filename==null || "".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
				else {
					final Playlist playlist=loadPlaylist(filename, maxAge);
					// Cancellation is checked after the load returns, because a cancel can arrive
					// on the main thread during the load. It wins even if a playlist was read.
					if (cancelled || (loader!=null && loader.isCancelled()) || (expander!=null && expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					}
					else if (playlist!=null)
						broadcastPlaylistLoaded(filename, playlist);
					else {
						// Reached with a null playlist and no cancel. The status sent is whatever
						// loadPlaylist left, e.g. STALE, NOT_FOUND or ERROR_LOADING.
						final Intent broadcast=new Intent();
						broadcast.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
						broadcast.addCategory(Intent.CATEGORY_DEFAULT);
						broadcast.putExtra(EXTRA_STATUS, status.name());
						broadcast.putExtra(EXTRA_FILENAME, filename);
						broadcastManager.sendBroadcast(broadcast);
					}
				}
			}
			else if (ACTION_EXPAND.equals(action)) {
				
				setStatus(PlaylistStatus.EXPANDING);
				
				Playlist playlist=null;
				// Takes a local copy so the static field cannot change under this expansion.
				final Playlist original=currentPlaylist;

				if (original!=null) {
					// A missing extra leaves the resource id at 0.
					int filesResId=0, titlesResId=0, descriptionsResId=0, trackTypesResId=0;
					filesResId=intent.getIntExtra(EXTRA_FILES_RES_ID, filesResId);
					titlesResId=intent.getIntExtra(EXTRA_TITLES_RES_ID, titlesResId);
					descriptionsResId=intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, descriptionsResId);
					trackTypesResId=intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, trackTypesResId);
					final String filename=intent.getStringExtra(EXTRA_FILENAME);
					// An empty filename turns off saving. A null filename still passes here and is
					// rejected later by savePlaylist with ERROR_SAVING.
					boolean saveAfterExpanding="".equals(filename) ? false : intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
					
					if (cancelled) {
						playlist=null;
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, original.id);
						// Returns early, so none of the result broadcasts below are sent.
						return;
					}
					else if (original!=null) {
						final Resources res=getResources();
						
						if (res!=null) {
							expander=new Playlist.PlaylistExpander(original.id, original.title);
							if (expander!=null) {
								final String[] files=res.getStringArray(filesResId);
								final String[] titles=res.getStringArray(titlesResId);
								final String[] descriptions=res.getStringArray(descriptionsResId);
								final String[] trackTypes=res.getStringArray(trackTypesResId);
								// The expanded list takes its location and flag fields from the
								// original.
								expander.directory=original.directory;
								expander.extension=original.extension;
								expander.baseUrl=original.baseUrl;
								expander.flags=original.flags;

								playlist=expander.expand(files, titles, descriptions, trackTypes).build();
							}
						}
					}
					
					// A cancel that lands during expand takes precedence even if build returned a
					// playlist.
					if (expander!=null && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, original.id);
					}
					else if (playlist!=null) {
						setStatus(PlaylistStatus.EXPANDED);
						// AudioService receives the original playlist; the broadcast that follows
						// replaces currentPlaylist with the expanded one.
						AudioService.onPlaylistExpanded(original);
						broadcastPlaylistExpanded(playlist);
						// The save runs only after the expanded broadcast, moving the status on to
						// SAVED or ERROR_SAVING.
						if (saveAfterExpanding)
							savePlaylist(playlist, filename);
					}
					else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, original.id);
					}
				}
				else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}

			}
			else if (ACTION_SAVE.equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				// Saves whatever currentPlaylist holds. If it is null or the filename is missing
				// or empty, the status becomes ERROR_SAVING.
				savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
			}
			else if (ACTION_CANCEL.equals(action)) {
				// handled in onStartCommand
			}
		}
	}

	@Override
	public int onStartCommand(final Intent intent, int flags, int startId) {
		// This runs before the intent is queued, so a cancel reaches the active loader or expander
		// while onHandleIntent is still busy. The intent is still passed to super, and
		// onHandleIntent then ignores it.
		if (intent!=null && ACTION_CANCEL.equals(intent.getAction())) {
			cancelled=true;
			if (loader!=null)
				loader.state=Playlist.PlaylistLoader.State.CANCELLED;
			if (expander!=null)
				expander.cancel();
			stopSelf();
		}
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * Returns null unless the file loads and is fresh. Example: maxAge 86400000 and a timestamp 25
	 * hours old give age 90000000 > maxAge, so the status is STALE and null is returned. A
	 * timestamp in the future gives a negative age, which also counts as stale.
	 */
	private Playlist loadPlaylist(final String filename, final long maxAge) {
		loader=new Playlist.PlaylistLoader();
		Playlist playlist=null;
		if (loader!=null) {
			try {
				// The time is taken before loading, so a slow load does not add to the age.
				final long now=System.currentTimeMillis();
				loader.load(this, filename);
				if (!loader.isCancelled() && !loader.hasFailed()) {
					final long age=now-loader.timestamp;
					if (maxAge>0 && (age<0 || age>maxAge))
						setStatus(PlaylistStatus.STALE);
					else {
						playlist=loader.read(this);
						setStatus(PlaylistStatus.FRESH);
						AudioService.onPlaylistLoaded(playlist);
					}
				}
			}
			catch (final FileNotFoundException e) {
				setStatus(PlaylistStatus.NOT_FOUND);
			}
			catch (final IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return playlist;
	}

	private void savePlaylist(final Playlist playlist, final String filename) {
		if (playlist==null || filename==null || "".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
		else {
			setStatus(PlaylistStatus.SAVING);
			// Replaces the loader field with one that wraps this playlist, so onDestroy and cancel
			// act on the save from now on.
			loader=new Playlist.PlaylistLoader(playlist);
			if (loader==null)
				return;
			try {
				loader.save(this, filename);
				setStatus(PlaylistStatus.SAVED);
				broadcastSaved(filename);
			}
			catch (final IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_SAVING);
				broadcastError(filename, null);
			}
		}
	}

	/**
	 * The status is kept both in memory and in preferences; commit writes synchronously, so a
	 * later getStatus from another component sees it.
	 */
	private void setStatus(PlaylistStatus newStatus) {
		status=newStatus;
		saveStatus(STATUS, newStatus);
	}
	
	private void saveStatus(String key, PlaylistStatus status) {
		final SharedPreferences prefs=getSharedPreferences(PREFS_PLAYLIST_MANAGER, MODE_PRIVATE);
		if (prefs!=null) {
			final SharedPreferences.Editor edit = prefs.edit();
			if (edit!=null) {
				edit.putString(key, status.name());
				edit.commit();
			}
		}
	}

	/**
	 * Returns UNKNOWN when no status was ever stored. valueOf throws if the stored string is not a
	 * constant name.
	 */
	static PlaylistStatus getStatus(ContextWrapper context) {
		PlaylistStatus status=PlaylistStatus.UNKNOWN;
		final SharedPreferences prefs=context.getSharedPreferences(PREFS_PLAYLIST_MANAGER, MODE_PRIVATE);
		if (prefs!=null && prefs.contains(STATUS))
			status=PlaylistStatus.valueOf(prefs.getString(STATUS, PlaylistStatus.UNKNOWN.name()));
		return status;
	}
	
	static boolean isLoading(ContextWrapper context) {
		final PlaylistStatus status=getStatus(context);
		// Expansion counts as loading here.
		return (status==PlaylistStatus.LOADING || status==PlaylistStatus.EXPANDING);
	}
	
	static boolean isExpanding(ContextWrapper context) {
		final PlaylistStatus status=getStatus(context);
		return (status==PlaylistStatus.EXPANDING);
	}
	
	static boolean isSavingOrExpanding(ContextWrapper context) {
		final PlaylistStatus status=getStatus(context);
		return (status==PlaylistStatus.SAVING || status==PlaylistStatus.EXPANDING);
	}
	
	/**
	 * The current status name is included so receivers can tell which stage failed. The filename
	 * and id are added only when they are non-null.
	 */
	private void broadcastError(String filename, String id) {
		final Intent broadcast=new Intent();
		broadcast.setAction(BROADCAST_ERROR);
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		broadcast.putExtra(EXTRA_STATUS, status.name());
		if (filename!=null)
			broadcast.putExtra(EXTRA_FILENAME, filename);
		if (id!=null)
			broadcast.putExtra(EXTRA_PLAYLIST_ID, id);
		broadcastManager.sendBroadcast(broadcast);
	}

	private void broadcastPlaylistLoaded(final String filename, final Playlist playlist) {
		if (playlist!=null) {
			final Intent broadcast=new Intent();
			broadcast.setAction(BROADCAST_PLAYLIST_LOADED);
			broadcast.addCategory(Intent.CATEGORY_DEFAULT);
			// Set before sending, so receivers that call getCurrentPlaylist get the new list.
			currentPlaylist=playlist;
			broadcast.putExtra(EXTRA_FILENAME, filename);
			broadcast.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
			broadcastManager.sendBroadcast(broadcast);
		}
	}

	private void broadcastPlaylistExpanded(final Playlist newPlaylist) {
		if (newPlaylist!=null) {
			final Intent broadcast=new Intent();
			broadcast.setAction(BROADCAST_PLAYLIST_EXPANDED);
			broadcast.addCategory(Intent.CATEGORY_DEFAULT);
			// The expanded list replaces the original as the current playlist before receivers are
			// told.
			currentPlaylist=newPlaylist;
			broadcast.putExtra(EXTRA_PLAYLIST_ID, newPlaylist.id);
			broadcastManager.sendBroadcast(broadcast);
		}
	}

	private void broadcastSaved(String filename) {
		final Intent broadcast=new Intent();
		broadcast.setAction(BROADCAST_PLAYLIST_SAVED);
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		broadcast.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(broadcast);
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	
	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist=playlist;
	}
}
