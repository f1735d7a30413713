/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * and reports each outcome through in-process local broadcasts. Every state change goes through
 * setStatus, which keeps the volatile status field and a SharedPreferences entry in step, so the
 * static readStatus, isLoading, isExpanding and isSaving queries work from any component. The
 * static loadedPlaylist links the requests: a successful load or expand stores its result there,
 * and a later expand or save reads it back. Cancel intents are acted on in onStartCommand, which
 * flags the loader and expander the worker is using.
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

public class Audioplayer_1587576100_51615a6ed3_PlaylistManager extends IntentService {
	private static final String PREFS_NAME = "com.ixlerel.dev478698.app693130.Audioplayer_1587576100_51615a6ed3." +
		"PlaylistManager";
	/**
	 * Receivers build full action names from this prefix plus a suffix such as broadcast.ERROR;
	 * getActionPrefix exposes it for that.
	 */
	private static final String ACTION_PREFIX =
		"com.ixlerel.dev478698.app693130.Audioplayer_1587576100_51615a6ed3.PlaylistManager.";

	private static final String EXTRA_PREFIX =
		"com.ixlerel.dev478698.app693130.PlaylistManager.";

	private static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
	private static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
	private static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
	private static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";

	private static final String EXTRA_FILENAME = EXTRA_PREFIX + "extra.FILENAME";
	private static final String EXTRA_STATUS = EXTRA_PREFIX + "extra.STATUS";

	private static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "extra.PLAYLIST_ID";
	private static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "extra.MAX_AGE_MILLISECS";
	private static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "extra.FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "extra.TRACK_TYPES_RES_ID";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "extra.SAVE_AFTER_EXPANDING";

	private static final String ACTION_PLAYLIST_SAVED = ACTION_PREFIX + "broadcast.PLAYLIST_SAVED";
	private static final String PREF_STATUS = "STATUS";

	/**
	 * One day, 24 × 60 × 60 × 1000 = 86,400,000 ms, used only when a load intent has no max-age
	 * extra; createLoadIntent always supplies 0, which turns the age check off.
	 */
	private static final long MAX_PLAYLIST_AGE_MILLISECS = 86400000L;

    /**
     * Shared by every instance and the static accessors; written on a successful load or expand
     * and read as the input to expand and save.
     */
    private static Playlist loadedPlaylist;

    /**
     * Volatile because onStartCommand and onDestroy run on the main thread while onHandleIntent
     * runs on the worker thread.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Set only by a cancel intent and never cleared in this class, so it stays true for the rest
     * of this service instance.
     */
    private volatile boolean cancelled;

    /**
     * Replaced by each load and each save; cancelling acts on whichever loader is current.
     */
    private volatile Playlist.PlaylistLoader storage;
    private volatile Playlist.PlaylistExpander expander;

    private LocalBroadcastManager broadcaster;

    /**
     * IntentService uses this name for its worker thread.
     */
    public Audioplayer_1587576100_51615a6ed3_PlaylistManager() {
        super(Audioplayer_1587576100_51615a6ed3_PlaylistManager.class.getSimpleName());
    }

    static Intent createLoadIntent(Context context, String filename) {
        Intent intent = new Intent(ACTION_LOAD,
            null, context, Audioplayer_1587576100_51615a6ed3_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

	/**
	 * Opens the file, drops it if stale, otherwise reads it and notifies AudioService; returns
	 * null on cancel, failure, staleness or IOException, and leaves the caller's LOADING status
	 * untouched when the loader reports cancelled or failed.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillis) {
        Playlist playlist = null;

        storage = new Playlist.PlaylistLoader();
        if (storage != null) {
            try {
                long loadStartTime = System.currentTimeMillis();
                storage.open(Audioplayer_1587576100_51615a6ed3_PlaylistManager.this, filename);

	            if (storage.isCancelled() || storage.hasFailed()) {
	                playlist = null;
                } else {
					// The timestamp is only read after open succeeds. Example: start 1,000,000 and
					// timestamp 900,000 give age 100,000, under a one-day limit, so the playlist
					// is read.
					long age = loadStartTime - storage.timestamp;

					// A negative age means timestamp lies after the start time, and it is also
					// treated as stale. A max age of zero or less skips the check entirely.
					if (maxAgeMillis > 0 && (age < 0 || age > maxAgeMillis)) {
						playlist = null;
						setStatus(PlaylistStatus.STALE);
					} else {
						playlist = storage.read(Audioplayer_1587576100_51615a6ed3_PlaylistManager.this);

						setStatus(PlaylistStatus.FRESH);
                        AudioService.onPlaylistLoaded(playlist);
					}
	            }
            } catch (FileNotFoundException e) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return playlist;
    }

	/**
	 * Falls back to UNKNOWN when no status was ever stored. Enum.valueOf throws
	 * IllegalArgumentException if the stored name matches no PlaylistStatus constant.
	 */
	static PlaylistStatus readStatus(ContextWrapper ctxWrapper) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = ctxWrapper.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		if (prefs != null && prefs.contains(PREF_STATUS)) {
			String statusName = prefs.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name());
			status = PlaylistStatus.valueOf(statusName);
		}
		return status;
	}

	static boolean isExpanding(ContextWrapper ctxWrapper) {
		return readStatus(ctxWrapper) == PlaylistStatus.EXPANDING;
	}

	/**
	 * EXPANDING counts as loading here and as saving in isSaving, since an expand can end in a
	 * save.
	 */
	static boolean isLoading(ContextWrapper ctxWrapper) {
		PlaylistStatus status = readStatus(ctxWrapper);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}

	static boolean isSaving(ContextWrapper ctxWrapper) {
		PlaylistStatus status = readStatus(ctxWrapper);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}

	public static String getActionPrefix() {
		return ACTION_PREFIX;
	}

    static void setLoadedPlaylist(Playlist playlist) {
        loadedPlaylist = playlist;
    }

    static Playlist getLoadedPlaylist() {
        return loadedPlaylist;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before any intent is handled, since every broadcast method uses it.
        broadcaster = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
		// A save in progress is left alone so the file write can finish; a pending or running load
		// is flagged cancelled.
		if (status != PlaylistStatus.SAVING && storage != null && (storage.isPending() || storage.isRunning())) {
			storage.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
		}

        if (expander != null && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }

        super.onDestroy();
    }

    /**
     * Runs on the main thread as each start arrives, so a cancel takes effect while the worker is
     * still busy with an earlier intent.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;
				if (storage != null) storage.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
                if (expander != null) expander.cancel();
                stopSelf();
            }
        }

        return super.onStartCommand(intent, flags, startId);
    }

	/**
	 * LOAD and EXPAND set a working status first, so isLoading and isExpanding report true while
	 * the work runs.
	 */
	@Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();

            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);

                String filename = intent.getStringExtra(EXTRA_FILENAME);
                long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS,
					MAX_PLAYLIST_AGE_MILLISECS);

                // A null or empty name fails at once; a null name leaves the error broadcast
                // without a filename extra.
                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                    return;
                }

                Playlist playlist = loadPlaylist(filename, maxAgeMillis);

                // Cancellation is checked before the result, so a playlist read just before a
                // cancel is reported as CANCELLED_LOADING, not as loaded.
                if (cancelled || (storage != null && storage.isCancelled()) ||
                    (expander != null && expander.isCancelled())) {

                    setStatus(PlaylistStatus.CANCELLED_LOADING);
	                broadcastError(filename, null);
                }
                else if (playlist != null) {
                    if (playlist != null) {
                        broadcastPlaylistLoaded(playlist, filename);
                    }
                }
                else {
                    // Reached for stale, missing, unreadable or failed files; the broadcast
                    // carries whatever status loadPlaylist left.
                    broadcastPlaylistNotLoaded(filename);
                }
            }
            else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                Playlist expanded = null;
				Playlist origin = loadedPlaylist; // get the latest static reference
                // Taken before the null check so error broadcasts below can still name the
                // playlist.
                String playlistId = origin != null ? origin.id : null;
                int tabsDefRes = 0;

                if (origin != null) {
                    tabsDefRes = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int tabTitlesDefRes = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int tabDescrentsDefRes = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int trackTypesDefRes = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					String filename = intent.getStringExtra(EXTRA_FILENAME);
	                // An empty filename turns saving off even when the extra asks for it.
	                boolean saveAfterExpanding = !"".equals(filename) &&
		                intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, origin.id);
                        return;
                    }
                    else if (origin != null) {
                        Resources res = Audioplayer_1587576100_51615a6ed3_PlaylistManager.this.getResources();
                        if (res != null) {
                            // Kept in a field so onStartCommand and onDestroy can cancel it during
                            // addTracks or build.
                            expander = new Playlist.PlaylistExpander(origin.id, origin.folder);
                            if (expander != null) {
                                String files[];
                                String titles[];
                                String descrents[];
                                String trackTypes[];

                                // Each resource ID comes from the intent and is 0 when its extra
                                // is absent.
                                files = res.getStringArray(tabsDefRes);
                                titles = res.getStringArray(tabTitlesDefRes);
                                descrents = res.getStringArray(tabDescrentsDefRes);
                                trackTypes = res.getStringArray(trackTypesDefRes);

                                // The expanded playlist inherits the origin's header fields.
                                expander.description = origin.description;
                                expander.author = origin.author;
                                expander.imageUrl = origin.imageUrl;
                                expander.extras = origin.extras;

                                expanded = expander.addTracks(files, titles, descrents,
                                    trackTypes).build();
                            }
                        }
                    }

					// A null expander means getResources returned null, so expanded is also null
					// and the result is ERROR_EXPANDING.
					if (expander == null || !expander.isCancelled()) {
						if (expanded != null) {
	                        setStatus(PlaylistStatus.EXPANDED);
                            AudioService.onPlaylistExpanded(origin);
                            // This also makes the expanded list the static loadedPlaylist.
                            broadcastPlaylistExpanded(expanded);
							if (saveAfterExpanding) {
								savePlaylist(expanded, filename);
							}
						} else {
							setStatus(PlaylistStatus.ERROR_EXPANDING);

							broadcastError(null, playlistId);
						}
					} else {
	                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
	                    broadcastError(null, playlistId);
                    }

                } else {
                    // Nothing has been loaded to expand from.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            }
			else if (ACTION_SAVE.equals(action)) {
				setStatus(PlaylistStatus.SAVING);

				// Saves whatever the last load or expand left in loadedPlaylist; null ends in
				// ERROR_SAVING.
				Playlist playlist = loadedPlaylist;
				String filename = intent.getStringExtra(EXTRA_FILENAME);

				savePlaylist(playlist, filename);
			}
            else if (ACTION_CANCEL.equals(action)) {
                // cancelling is handled in onStartCommand
            }
        }
    }

	/**
	 * Wraps the playlist in a new loader and writes it; success sets SAVED and sends
	 * PLAYLIST_SAVED, while a null playlist, a null or empty name or an IOException falls through
	 * to ERROR_SAVING and an error broadcast.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		if (playlist != null && filename != null && !"".equals(filename)) {
			// Set again because the expand path arrives with status EXPANDED; SAVING also keeps
			// onDestroy from cancelling this loader.
			setStatus(PlaylistStatus.SAVING);
			storage = new Playlist.PlaylistLoader(playlist);
			if (storage != null) {
				try {
					storage.save(this, filename);
					setStatus(PlaylistStatus.SAVED);
					broadcastPlaylistSaved(filename);
					return;
				} catch (IOException ex) {
					ex.printStackTrace();
				}
			}
		}

		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}

    private void broadcastPlaylistSaved(String filename) {
        Intent broadcast = new Intent();
        broadcast.setAction(ACTION_PLAYLIST_SAVED);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra(EXTRA_FILENAME, filename);
		// LocalBroadcastManager delivers only to receivers in this app's process.
		broadcaster.sendBroadcast(broadcast);
    }

    private void broadcastPlaylistLoaded(Playlist playlist, String filename) {
        if (playlist != null) {
			Intent broadcast = new Intent();
			broadcast.setAction(ACTION_PREFIX + "broadcast.PLAYLIST_LOADED");
            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
            // Stored before sending so a receiver calling getLoadedPlaylist sees this playlist.
            loadedPlaylist = playlist; // update static reference
			broadcast.putExtra(EXTRA_FILENAME, filename);
            broadcast.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
			broadcaster.sendBroadcast(broadcast);
        }
    }

    private void broadcastPlaylistExpanded(Playlist playlist) {
        if (playlist != null) {
			Intent broadcast = new Intent();
			broadcast.setAction(ACTION_PREFIX + "broadcast.PLAYLIST_EXPANDED");
            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
            loadedPlaylist = playlist; // update static reference
            broadcast.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
			broadcaster.sendBroadcast(broadcast);
        }
    }

    private void broadcastPlaylistNotLoaded(String filename) {
        Intent broadcast = new Intent();
        broadcast.setAction(ACTION_PREFIX + "broadcast.PLAYLIST_NOT_LOADED");
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        // The status name, such as STALE or NOT_FOUND, tells receivers why nothing was loaded.
        broadcast.putExtra(EXTRA_STATUS, status.name());
        broadcast.putExtra(EXTRA_FILENAME, filename);
		broadcaster.sendBroadcast(broadcast);
    }

    private void broadcastError(String filename, String playlistId) {
        Intent broadcast = new Intent();
		broadcast.setAction(ACTION_PREFIX + "broadcast.ERROR");
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra(EXTRA_STATUS, status.name());
        // Filename and playlist ID are added only when non-null, so receivers must treat both as
        // optional.
        if (filename != null) {
            broadcast.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            broadcast.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
		broadcaster.sendBroadcast(broadcast);
    }

    private void setStatus(PlaylistStatus status) {
        this.status = status;
		saveStatus(PREF_STATUS, status);
    }

	private void saveStatus(String key, PlaylistStatus status) {
		SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(key, status.name());
				// commit writes synchronously, so readStatus called after setStatus returns sees
				// the new value.
				editor.commit();
			}
		}
	}
}
