/*
 * An IntentService that loads, expands and saves a playlist on its worker thread, one queued
 * intent at a time, and reports each outcome through local broadcasts. Each step records a
 * PlaylistStatus in a volatile field and in a shared preferences file, so the static isLoading,
 * isBusy and isExpanding checks can read it without a service instance. The most recently loaded
 * or expanded playlist is held in a static field, and EXPAND and SAVE read it. A LOAD or a
 * setCurrentPlaylist call must therefore come first, or those actions fail. CANCEL is acted on in
 * onStartCommand on the calling thread, which sets volatile flags that the worker checks between
 * steps.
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

public class Audioplayer_1587575940_d49c3d3beb_PlaylistManager extends IntentService
{
	/**
	 * readStatus opens the same preferences file by this name, so persisted status is shared by
	 * the service and static callers.
	 */
	public static final String PREFS_FILE = "com.ixlerel.dev478698.app693130.Audioplayer_1587575940_d49c3d3beb.PlaylistManager";
	private LocalBroadcastManager broadcastManager;

	private static final String ACTION_LOAD = "com.ixlerel.dev478698.app693130.Audioplayer_1587575940_d49c3d3beb.PlaylistManager.action.LOAD";
	private static final String ACTION_EXPAND = "com.ixlerel.dev478698.app693130.Audioplayer_1587575940_d49c3d3beb.PlaylistManager.action.EXPAND";
	private static final String ACTION_SAVE = "com.ixlerel.dev478698.app693130.Audioplayer_1587575940_d49c3d3beb.PlaylistManager.action.SAVE";
	
	private static final String ACTION_CANCEL = "com.ixlerel.dev478698.app693130.Audioplayer_1587575940_d49c3d3beb.PlaylistManager.action.CANCEL";
	
	private static final String EXTRA_FILENAME = "com.ixlerel.dev478698.app693130.PlaylistManager.extra.FILENAME";
	private static final String EXTRA_PLAYLIST_ID = "com.ixlerel.dev478698.app693130.PlaylistManager.extra.PLAYLIST_ID";
	private static final String EXTRA_MAX_AGE_MILLISECS = "com.ixlerel.dev478698.app693130.PlaylistManager.extra.MAX_AGE_MILLISECS";
	private static final String EXTRA_FILES_RES_ID = "com.ixlerel.dev478698.app693130.PlaylistManager.extra.FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = "com.ixlerel.dev478698.app693130.PlaylistManager.extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.ixlerel.dev478698.app693130.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = "com.ixlerel.dev478698.app693130.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.ixlerel.dev478698.app693130.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	private static final String EXTRA_STATUS = "com.ixlerel.dev478698.app693130.PlaylistManager.extra.STATUS";

	// key of the persisted status in the preferences file
	private static final String KEY_STATUS = "STATUS";

	// default maximum playlist age: one day
	private static final long PLAYLIST_MAX_AGE_MILLISECS = 86400000L;
	
	private static final String BROADCAST_PLAYLIST_LOADED = "com.ixlerel.dev478698.app693130.Audioplayer_1587575940_d49c3d3beb.PlaylistManager.broadcast.PLAYLIST_LOADED";
	private static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.ixlerel.dev478698.app693130.Audioplayer_1587575940_d49c3d3beb.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";

	private static final String BROADCAST_PLAYLIST_SAVED = "com.ixlerel.dev478698.app693130.Audioplayer_1587575940_d49c3d3beb.PlaylistManager.broadcast.PLAYLIST_SAVED";

	private static final String BROADCAST_PLAYLIST_EXPANDED = "com.ixlerel.dev478698.app693130.Audioplayer_1587575940_d49c3d3beb.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	private static final String BROADCAST_ERROR = "com.ixlerel.dev478698.app693130.Audioplayer_1587575940_d49c3d3beb.PlaylistManager.broadcast.ERROR";

	/**
	 * The name passed to super names the worker thread. Status starts as UNKNOWN only in memory
	 * until the first setStatus writes it.
	 */
	public Audioplayer_1587575940_d49c3d3beb_PlaylistManager() 
	{
		super(Audioplayer_1587575940_d49c3d3beb_PlaylistManager.class.getSimpleName());
		this.status = PlaylistStatus.UNKNOWN;
	}

	/**
	 * Builds a LOAD intent aimed at this service. The max age of 0 turns off the staleness check
	 * in loadPlaylist, whereas a LOAD intent without this extra gets the one-day default.
	 */
	static Intent newLoadIntent(Context context, String filename) 
	{
		final Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1587575940_d49c3d3beb_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;
	}

	/**
	 * Returns the prefix shared by the action and broadcast names. The extra keys use a shorter
	 * prefix and do not start with it.
	 */
	public static String getNamePrefix()
	{
		return "com.ixlerel.dev478698.app693130.Audioplayer_1587575940_d49c3d3beb.PlaylistManager.";
	}

	/**
	 * These fields are volatile because onStartCommand writes them on the main thread while
	 * onHandleIntent reads them on the worker thread.
	 */
	private volatile boolean cancelled;
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistExpander expander;
	private volatile PlaylistStatus status;
	private static Playlist currentPlaylist;
	
	/**
	 * Returns null when the loader is cancelled or fails after open, when the playlist is stale,
	 * or on an IOException. In the cancelled or failed case the status stays at the LOADING value
	 * set by the caller.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillisecs)
	{
		loader = new Playlist.PlaylistLoader();
		
		if (loader == null)
		{
			return null;
		}

		Playlist loadedPlaylist = null;
		
		try
		{
			// The time is taken before open, so the age is measured from when the load began.
			long currentTimeMillis = System.currentTimeMillis();
			loader.open(this, filename);

			if (loader.isCancelled() || loader.hasFailed())
			{
				return null;
			}

			// Example with a limit of 86,400,000: a timestamp 90,000,000 ms before now gives an
			// age over the limit, so the result is STALE. A timestamp after now gives a negative
			// age and is also STALE.
			long playlistAgeMillisecs = currentTimeMillis - loader.timestamp;
			
			// playlist is too old
			if (maxAgeMillisecs > 0
				&& (playlistAgeMillisecs < 0 || playlistAgeMillisecs > maxAgeMillisecs))
			{
				setStatus(PlaylistStatus.STALE);
				return null;
			}
			
			loadedPlaylist = loader.read(this);
			setStatus(PlaylistStatus.FRESH);
			// AudioService is told before the caller sends the loaded broadcast.
			AudioService.onPlaylistLoaded(loadedPlaylist);
		}
		catch (FileNotFoundException fileNotFound)
		{
			setStatus(PlaylistStatus.NOT_FOUND);
		}
		catch (IOException ioe)
		{
			ioe.printStackTrace();
			setStatus(PlaylistStatus.ERROR_LOADING);
		}

		return loadedPlaylist;
	}

	/**
	 * Null or empty input gives ERROR_SAVING and an error broadcast without a playlist id.
	 * Otherwise the playlist is wrapped in a new loader that replaces the loader field, so a
	 * CANCEL that arrives during the save targets this loader.
	 */
	private void savePlaylist(Playlist playlist, String filename)
	{
		if (playlist == null
			|| filename == null || "".equals(filename))
		{
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
			return;
		}
	
		
		setStatus(PlaylistStatus.SAVING);
		loader = new Playlist.PlaylistLoader(playlist);

		
		if (loader == null)
		{
			return;
		}

		try
		{
			loader.save(this, filename);
			setStatus(PlaylistStatus.SAVED);
			broadcastPlaylistSaved(filename);
		}
		catch (IOException ioe)
		{
			ioe.printStackTrace();
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
	}

	/**
	 * commit writes synchronously, so static readers see the new status as soon as setStatus
	 * returns.
	 */
	private void setStatus(PlaylistStatus newStatus)
	{
		status = newStatus;
		persistStatus(KEY_STATUS, newStatus);
	}

	private void persistStatus(String key, PlaylistStatus status)
	{
		SharedPreferences prefs = getSharedPreferences(PREFS_FILE, 0);
		
		if (prefs != null)
		{
			SharedPreferences.Editor editor = prefs.edit();
			
			if (editor != null)
			{
				editor.putString(key, status.name());
				editor.commit();
			}
		}
	}
	
	/**
	 * Returns UNKNOWN when no status has been stored. A stored name that matches no constant makes
	 * valueOf throw IllegalArgumentException.
	 */
	static PlaylistStatus readStatus(ContextWrapper context)
	{
		PlaylistStatus ret = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE, 0);

		if (prefs != null && prefs.contains(KEY_STATUS))
		{
			String persistedStatus = prefs.getString(KEY_STATUS,
				PlaylistStatus.UNKNOWN.name());

			ret = PlaylistStatus.valueOf(persistedStatus);
		}
		
		return ret;
	}
	
	/**
	 * Carries the current status name so receivers can tell which step failed. Filename and
	 * playlist id are added only when they are non-null.
	 */
	private void broadcastError(String filename, String playlistId)
	{
		final Intent intent = new Intent();
		intent.setAction(BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_STATUS, status.name());

		if (filename != null)
		{
			intent.putExtra(EXTRA_FILENAME, filename);
		}

		if (playlistId != null)
		{
			intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}

		broadcastManager.sendBroadcast(intent);
	}
	
	private void broadcastPlaylistSaved(String filename)
	{
		final Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(intent);
	}
	
	private void broadcastPlaylistExpanded(Playlist playlist)
	{
		final Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_EXPANDED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// As a side effect the expanded playlist becomes the current one, so a later SAVE writes
		// it.
		currentPlaylist = playlist;
		
		if (playlist != null)
		{
			intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
		}

		broadcastManager.sendBroadcast(intent);
	}

	private void broadcastPlaylistLoaded(String filename, Playlist playlist)
	{
		final Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_LOADED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// Records the loaded playlist as current so that EXPAND and SAVE can use it.
		currentPlaylist = playlist;
		intent.putExtra(EXTRA_FILENAME, filename);

		if (playlist != null)
		{
			intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
		}

		broadcastManager.sendBroadcast(intent);
	}
	
	private void broadcastPlaylistNotLoaded(String filename)
	{
		final Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// The status tells receivers why nothing was loaded: STALE, NOT_FOUND, ERROR_LOADING, or
		// LOADING when the loader was cancelled or failed.
		intent.putExtra(EXTRA_STATUS, status.name());
		intent.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(intent);
	}
	
	
	static Playlist getCurrentPlaylist()
	{
		return currentPlaylist ;		
	}

	
	static void setCurrentPlaylist(Playlist playlist)
	{
		currentPlaylist = playlist;
	}


	
	static boolean isExpanding(ContextWrapper context)
	{
		return readStatus(context) == PlaylistStatus.EXPANDING;
	}
	

	/**
	 * EXPANDING also counts as loading here.
	 */
	static boolean isLoading(ContextWrapper context)
	{
		PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}
	
	static boolean isBusy(ContextWrapper context)
	{
		PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}
	

	@Override
	public void onCreate()
	{
		super.onCreate();
		// Every broadcast method needs this manager, so no intent may be handled before onCreate
		// runs.
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}
	
	
	@Override
	public void onDestroy()
	{
		// While a save is running its loader is left alone so the write can finish. Any expander
		// that is still running is always cancelled.
		if (status != PlaylistStatus.SAVING)
		{
			if (loader != null && (loader.isRunning() || loader.isPending()))
			{
				loader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
			}
		}

		if (expander != null && (expander.isRunning() || expander.isPending()))
		{
			expander.cancel();
		}
		
		super.onDestroy();
	}

	
	@Override
	protected void onHandleIntent(Intent intent)
	{
		if (intent == null)
		{
			return;
		}
		
		final String action = intent.getAction();
		
		if (ACTION_LOAD.equals(action))
		{
			setStatus(PlaylistStatus.LOADING);
			
			final String filename = intent.getStringExtra(EXTRA_FILENAME);
			final long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, PLAYLIST_MAX_AGE_MILLISECS);
			
			if (filename == null || "".equals(filename))
			{
				setStatus(PlaylistStatus.ERROR_LOADING);
				broadcastError(filename, null);
				return;
			}

			Playlist loadedPlaylist = loadPlaylist(filename, maxAgeMillisecs);

			// A cancel seen after the load overrides any playlist that was read. The cancelled
			// flag is never cleared in this class, so later LOAD intents handled by the same
			// instance also end here.
			if (cancelled
				|| (loader != null && loader.isCancelled())
				|| (expander != null && expander.isCancelled()))
			{
				setStatus(PlaylistStatus.CANCELLED_LOADING);
				broadcastError(filename, null);
				return;
			}
			
			if (loadedPlaylist != null)
			{
				broadcastPlaylistLoaded(filename, loadedPlaylist);
			}
			else
			{
				broadcastPlaylistNotLoaded(filename);
			}
		}

		else if (ACTION_EXPAND.equals(action))
		{
			setStatus(PlaylistStatus.EXPANDING);

			Playlist playlist = null;
			// Works on a snapshot of the static playlist, so a concurrent setCurrentPlaylist does
			// not change this run.
			Playlist p = currentPlaylist;

			if (p == null)
			{
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				broadcastError(null, null);
				return;
			}

			String playlistId = p.id;
			
			// Each resource id defaults to 0 when its extra is missing.
			int langFilesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
			int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
			int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
			int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);

			String filename = intent.getStringExtra(EXTRA_FILENAME);
			boolean saveAfterExpanding = false;			
			
			// The save flag is read only when the filename is not the empty string. savePlaylist
			// still rejects a null filename.
			if (!"".equals(filename))
			{
				saveAfterExpanding = intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
			}

			if (cancelled)
			{
				setStatus(PlaylistStatus.CANCELLED_EXPANDING);
				broadcastError(null, playlistId);
				return;
			}
			else
			{
				Resources resources = getResources();

				if (resources != null)
				{
					// The expander is seeded with the source id and folder. The description,
					// author, image URL and extras are then copied over so the expanded playlist
					// keeps them.
					expander = new Playlist.PlaylistExpander(p.id, p.folder);
					
					if (expander != null)
					{
						String[] filenamesFromRes = resources.getStringArray(langFilesResId);
						String[] titlesFromRes = resources.getStringArray(titlesResId);
						String[] descriptionsFromRes = resources.getStringArray(descriptionsResId);
						String[] trackTypesFromRes = resources.getStringArray(trackTypesResId);
						
						expander.description = p.description;
						expander.author = p.author;
						expander.imageUrl = p.imageUrl;
						expander.extras = p.extras;

						playlist = expander
							.addTracks(filenamesFromRes, titlesFromRes, descriptionsFromRes, trackTypesFromRes)
							.build();
					}
				}
			}
			
			if (expander != null && expander.isCancelled())
			{
				setStatus(PlaylistStatus.CANCELLED_EXPANDING);
				broadcastError(null, playlistId);
				return;
			}

			if (playlist != null)
			{
				setStatus(PlaylistStatus.EXPANDED);
				// AudioService receives the source playlist p. The broadcast and the optional save
				// use the expanded playlist.
				AudioService.onPlaylistExpanded(p);
				
				if (playlist != null)
				{
					broadcastPlaylistExpanded(playlist);
				}

				if (saveAfterExpanding)
				{
					savePlaylist(playlist, filename);
				}
			}
			else
			{
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				broadcastError(null, playlistId);
			}
		}
		
		else if (ACTION_SAVE.equals(action))
		{
			// A null current playlist or filename ends in ERROR_SAVING inside savePlaylist.
			setStatus(PlaylistStatus.SAVING);
			Playlist p = currentPlaylist;
			final String filename = intent.getStringExtra(EXTRA_FILENAME);
			savePlaylist(p, filename);
		}
		
		else if (ACTION_CANCEL.equals(action))
		{
			// cancelling is handled in onStartCommand()
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		if (intent != null)
		{
			final String action = intent.getAction();

			if (ACTION_CANCEL.equals(action))
			{
				cancelled = true;
	
				if (loader != null)
				{
					loader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
				}
	
				if (expander != null)
				{
					expander.cancel();
				}

				stopSelf();
			}
		}
	
		return super.onStartCommand(intent, flags, startId);
	}
}
