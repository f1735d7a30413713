/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * while cancel requests are intercepted in onStartCommand. Each request moves a PlaylistStatus
 * forward through setStatus. setStatus keeps the status in a field and also in private shared
 * preferences, so the static getStatus helpers can read it from any ContextWrapper. Results go out
 * as intents handed to broadcastManager, carrying the filename, the playlist id or the status
 * name. The current playlist lives in a static field, which LOAD and EXPAND fill and
 * setCurrentPlaylist can also set; EXPAND and SAVE work on it, so they fail when it is null.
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

public class Audioplayer_1587576381_29be48b77e_PlaylistManager extends IntentService {

	private static final String PREFIX = "com.ixlerel.dev478698.app693130.Audioplayer_1587576381_29be48b77e" + ".PlaylistManager.";
	/**
	 * Extras use this shorter prefix, so extra keys do not share PREFIX with the action and
	 * broadcast names.
	 */
	private static final String EXTRA_PREFIX = "com.ixlerel.dev478698.app693130.PlaylistManager.";
	
	private static final String ACTION_LOAD = PREFIX + "action.LOAD";
	private static final String EXTRA_FILENAME = EXTRA_PREFIX + "extra.FILENAME";
	private static final String ACTION_SAVE = PREFIX + "action.SAVE";
	private static final String ACTION_EXPAND = PREFIX + "action.EXPAND";
	private static final String ACTION_CANCEL = PREFIX + "action.CANCEL";
	private static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "extra.FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "extra.TRACK_TYPES_RES_ID";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "extra.SAVE_AFTER_EXPANDING";
	private static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "extra.MAX_AGE_MILLISECS";
	
	static final String BROADCAST_LOADED = PREFIX + "broadcast.PLAYLIST_LOADED";
	static final String BROADCAST_NOT_LOADED = PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
	static final String BROADCAST_ERROR = PREFIX + "broadcast.ERROR";
	static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "extra.PLAYLIST_ID";
	static final String EXTRA_STATUS = EXTRA_PREFIX + "extra.STATUS";
	static final String BROADCAST_SAVED = PREFIX + "broadcast.PLAYLIST_SAVED";
	private static final String PM_PREFS = "com.ixlerel.dev478698.app693130.Audioplayer_1587576381_29be48b77e" + ".PlaylistManager";
	private static final String PM_PREFS_KEY_STATUS = "STATUS";
	static final String BROADCAST_EXPANDED = PREFIX + "broadcast.PLAYLIST_EXPANDED";

	// one day
	private static final long DEFAULT_MAX_AGE_MILLISECS = 86400000L;
	
	/**
	 * Shared by every instance of the service and by the static accessors; a successful LOAD or
	 * EXPAND replaces it, and SAVE writes whatever it holds.
	 */
	private static Playlist currentPlaylist;
	/**
	 * These are volatile because onStartCommand and onDestroy change them on the main thread while
	 * onHandleIntent reads them on the worker thread.
	 */
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistExpander expander;
	private volatile boolean cancelled;
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	private android.support.v4.content.c broadcastManager;

	/**
	 * A constructor is required, and must call the super IntentService(String)
	 * constructor with a name for the worker thread.
	 */
	public Audioplayer_1587576381_29be48b77e_PlaylistManager() {
		super("Audioplayer_1587576381_29be48b77e_PlaylistManager");
	}

	/**
	 * A max age of 0 turns off the staleness check in loadPlaylist; an intent without this extra
	 * gets the one-day default instead.
	 */
	static Intent createLoadIntent(Context context, String filename) {
		Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1587576381_29be48b77e_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;
	}

	/** Prefix shared by the actions and broadcasts of this service. */
	public static String getPrefix() {
		return PREFIX;
	}

	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	/**
	 * Keeps two copies of the status in step: the field, which goes into outgoing intents, and the
	 * stored copy, which the static getStatus helpers read.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		putStatus(PM_PREFS_KEY_STATUS, status);
	}

	private void putStatus(String key, PlaylistStatus status) {
        SharedPreferences prefs = getSharedPreferences(PM_PREFS, MODE_PRIVATE);
	    SharedPreferences.Editor editor;
        if (prefs != null) {
            editor = prefs.edit();
            if (editor != null) {
                editor.putString(key, status.name());
                // commit writes synchronously, so the new status is stored before the worker goes
                // on to its next step.
                editor.commit();
            }
        }		
	}
	
	/**
	 * Returns UNKNOWN when nothing has been stored yet; a stored string that names no
	 * PlaylistStatus constant makes valueOf throw IllegalArgumentException.
	 */
	static PlaylistStatus getStatus(ContextWrapper contextWrapper) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = contextWrapper.getSharedPreferences(PM_PREFS, MODE_PRIVATE);
        if (prefs != null && prefs.contains(PM_PREFS_KEY_STATUS)) {
            final String val = prefs.getString(PM_PREFS_KEY_STATUS, PlaylistStatus.UNKNOWN.name());
            status = PlaylistStatus.valueOf(val);
        }
        return status;
	}

	static boolean isExpanding(ContextWrapper contextWrapper) {
	    return getStatus(contextWrapper) == PlaylistStatus.EXPANDING;
	}
	
	static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = getStatus(contextWrapper);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

	static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = getStatus(contextWrapper);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

	private void broadcastSaved(final String fileName) {
		Intent broadcast = new Intent();
		broadcast.setAction(BROADCAST_SAVED);
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		broadcast.putExtra(EXTRA_FILENAME, fileName);
		broadcastManager.a(broadcast);
	}

	private void broadcastError(final String fileName, final String playlistId) {
		Intent broadcast = new Intent();
		broadcast.setAction(BROADCAST_ERROR);
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		broadcast.putExtra(EXTRA_STATUS, status.name());
		if (fileName != null) {
		    broadcast.putExtra(EXTRA_FILENAME, fileName);
		}
		if (playlistId != null) {
		    broadcast.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		broadcastManager.a(broadcast);
	}

	/**
	 * Returns the playlist only when it was read. Null means cancelled, failed, stale, not found
	 * or an I/O error, and callers tell these apart through status and the loader state. When the
	 * loader reports cancelled or failed after open, status is left as it was.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMilliSecs) {
		Playlist playlist = null;
		loader = new Playlist.PlaylistLoader();
		if (loader == null) { return playlist; }
		try {
			// now is sampled before open, so age is measured from the start of this request.
			long now = System.currentTimeMillis();
			loader.open(this, filename);
			if (loader.isCancelled() || loader.hasFailed()) { return null; }
			// Example: with a max age of 86400000 and a timestamp 90000000 ms before now, age is
			// 90000000, so the result is STALE; a timestamp ahead of now gives a negative age,
			// which is also STALE. A max age of 0 or less skips both tests.
			long age = now - loader.timestamp;
			if (maxAgeMilliSecs > 0) {
				if (age < 0 || age > maxAgeMilliSecs) {
					setStatus(PlaylistStatus.STALE);
					return null;
				}
			}
			playlist = loader.read(this);
			setStatus(PlaylistStatus.FRESH);
            // AudioService is told about the playlist before onHandleIntent stores it in
            // currentPlaylist.
            AudioService.onPlaylistLoaded(playlist);
		} catch (FileNotFoundException e) {
			setStatus(PlaylistStatus.NOT_FOUND);
		} catch (IOException e) {
			e.printStackTrace();
			setStatus(PlaylistStatus.ERROR_LOADING);
		}
		return playlist;
	}
	
	/**
	 * A null playlist or a null or empty filename skips the write and ends as ERROR_SAVING, with a
	 * BROADCAST_ERROR that carries the filename. A successful write ends as SAVED and sends
	 * BROADCAST_SAVED; an IOException ends as ERROR_SAVING.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		boolean gotError = false;
		if (playlist == null || filename == null || "".equals(filename)) {
			gotError = true;
		} else {
			setStatus(PlaylistStatus.SAVING);
			loader = new Playlist.PlaylistLoader(playlist);
			if (loader != null) {
				try {
					loader.write(this, filename);
					setStatus(PlaylistStatus.SAVED);
					broadcastSaved(filename);
				} catch (IOException e) {
					e.printStackTrace();
					gotError = true;
				}
			}
		}
		if (gotError) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
	}
	
	@Override
    public void onCreate() {
        super.onCreate();
        broadcastManager = android.support.v4.content.c.a(this);
    }
	
	@Override
	public void onDestroy() {
		// The loader is left uncancelled while a save is in progress; the expander is cancelled
		// either way.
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
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				final long maxAgeMilliSecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DEFAULT_MAX_AGE_MILLISECS);
				boolean gotError = false;
				Playlist playlist = null;
				if (filename == null || "".equals(filename)) {
					gotError = true;
				} else {
					playlist = loadPlaylist(filename, maxAgeMilliSecs);
					// A cancelled load returns early with CANCELLED_LOADING and BROADCAST_ERROR.
					// The expander test also covers an expander left over from an earlier EXPAND
					// in this instance.
					if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
						return;
					}				
					if (playlist == null) {
						gotError = true;
					}
				}
				// When a filename was given, a failed load sends BROADCAST_NOT_LOADED, and its
				// status says why (for example STALE, NOT_FOUND or ERROR_LOADING). Only a missing
				// or empty filename sends BROADCAST_ERROR.
				if (gotError) {
					if (filename != null && !"".equals(filename)) {
						Intent notLoadedMsg = new Intent();
						notLoadedMsg.setAction(BROADCAST_NOT_LOADED);
						notLoadedMsg.addCategory(Intent.CATEGORY_DEFAULT);
						notLoadedMsg.putExtra(EXTRA_STATUS, status.name());
						notLoadedMsg.putExtra(EXTRA_FILENAME, filename);
						broadcastManager.a(notLoadedMsg);		
					} else {
						setStatus(PlaylistStatus.ERROR_LOADING);
						broadcastError(filename, null);
					}
				} else {
					if (playlist != null) {
						Intent loaded = new Intent();
						loaded.setAction(BROADCAST_LOADED);
						loaded.addCategory(Intent.CATEGORY_DEFAULT);
						currentPlaylist = playlist;
						loaded.putExtra(EXTRA_FILENAME, filename);
						loaded.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
						broadcastManager.a(loaded);
					}
				}
			} else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);				
				String playlistId = null;
                Playlist playlist = null, oldPlaylist = null;
                boolean gotError = false;
			    // EXPAND works on currentPlaylist; if none is loaded it ends as ERROR_EXPANDING
			    // with a null playlist id.
			    oldPlaylist = currentPlaylist;
				if (oldPlaylist != null) {
                    playlistId = oldPlaylist.id;
			        // Each id is 0 when its extra is absent, and getStringArray cannot resolve 0,
			        // so callers must pass all four array ids.
			        final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
			        final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
			        final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
			        final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
			        final String filename = intent.getStringExtra(EXTRA_FILENAME);
		            // A null filename is not equal to the empty string, so it still turns saving
		            // on, and savePlaylist then reports ERROR_SAVING.
		            boolean saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
			        // Once a CANCEL has arrived, cancelled stays true for the rest of this service
			        // instance, because nothing shown resets it.
			        if (cancelled) {
			            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
	                    broadcastError(null, oldPlaylist.id);
	                    return;
			        } else if (oldPlaylist != null) {
			            Resources res = getResources();
			            if (res != null) {
			                // The new playlist keeps the id and title of the old one and copies
			                // its description, artwork, author and genre; only the track arrays
			                // come from resources.
			                expander = new Playlist.PlaylistExpander(oldPlaylist.id,  oldPlaylist.title);
			                if (expander != null) {
	                            String[] files = res.getStringArray(filesResId);
	                            String[] titles = res.getStringArray(titlesResId);
	                            String[] descriptions = res.getStringArray(descriptionsResId);
	                            String[] trackTypes = res.getStringArray(trackTypesResId);
	                            expander.description = oldPlaylist.description;
	                            expander.artwork = oldPlaylist.artwork;
	                            expander.author = oldPlaylist.author;
	                            expander.genre = oldPlaylist.genre;
	                            playlist = expander.expand(files, titles, descriptions, trackTypes).build();
			                }
			            }
			        }
			        if (expander != null && expander.isCancelled()) {
	                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, oldPlaylist.id);
                        return;
			        }
			        if (playlist == null) {
			            gotError = true;
			        } else {
			            setStatus(PlaylistStatus.EXPANDED);
                        // AudioService receives the old playlist, before currentPlaylist is
                        // replaced with the expanded one.
                        AudioService.onPlaylistExpanded(oldPlaylist);
                        if (playlist != null) {
                            Intent expanded = new Intent();
                            expanded.setAction(BROADCAST_EXPANDED);
                            expanded.addCategory(Intent.CATEGORY_DEFAULT);
                            currentPlaylist = playlist;
                            expanded.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                            broadcastManager.a(expanded);                          
                        }
			            // Saving goes through savePlaylist, so status moves on to SAVING and then
			            // to SAVED or ERROR_SAVING; the return skips the error block below.
			            if (saveAfterExpanding) {
			                savePlaylist(playlist, filename);
			                return;
			            }
			        }
				} else {
					gotError = true;
				}
				if (gotError) {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, playlistId);
				}
			} else if (ACTION_SAVE.equals(action)) {
				// Saves whatever currentPlaylist holds; savePlaylist sets SAVING again itself.
				setStatus(PlaylistStatus.SAVING);
				savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
			} else if (ACTION_CANCEL.equals(action)) {
				// cancellation is handled in onStartCommand
			}
		}
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
	    // onStartCommand runs on the main thread when the intent arrives, before it is queued, so
	    // a CANCEL reaches a load or expand already running on the worker. The CANCEL intent is
	    // still passed to super, and onHandleIntent then ignores it.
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
