/*
 * Runs playlist load, expand and save requests one at a time on a background worker, and keeps the
 * result in a static current playlist that later requests and the static getters share. Each step
 * moves a status through updateStatus, which stores it in a field and in shared preferences, so
 * readStatus and the is... helpers can check progress without a service instance. Results go out
 * as local broadcasts: loaded, not loaded, expanded, saved, or an error carrying the status name.
 * A cancel is handled as it arrives in onStartCommand, while the other actions run in
 * onHandleIntent.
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

public class Audioplayer_1587575815_de04d0779e_PlaylistManager extends IntentService {
  /**
   * Prefix for action and broadcast names; getPrefix exposes it so receivers can build matching
   * action strings.
   */
  private static final String _PREFIX = "com.ixlerel.dev478698.app693130.Audioplayer_1587575815_de04d0779e.PlaylistManager.";
  private static final String _EXTRA_PREFIX = "com.ixlerel.dev478698.app693130.PlaylistManager.extra.";

  private static final String ACTION_LOAD = _PREFIX + "action.LOAD";
  private static final String EXTRA_FILENAME = _EXTRA_PREFIX + "FILENAME";
  private static final String EXTRA_MAX_AGE_MILLISECS = _EXTRA_PREFIX + "MAX_AGE_MILLISECS";
  
  /**
   * Shared by every request and by the static accessors: set by a successful load or expand, or by
   * setCurrentPlaylist, and read by expand and save. Being static, it outlives each service
   * instance between requests.
   */
  private static Playlist currentPlaylist;
  
  private static final String ACTION_PLAYLIST_LOADED = _PREFIX + "broadcast.PLAYLIST_LOADED";
  private static final String ACTION_PLAYLIST_NOT_LOADED = _PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
  
  private static final String ACTION_SAVE = _PREFIX + "action.SAVE";
  private static final String ACTION_PLAYLIST_SAVED = _PREFIX + "broadcast.PLAYLIST_SAVED";
  
  private static final String ACTION_EXPAND = _PREFIX + "action.EXPAND";
  private static final String ACTION_PLAYLIST_EXPANDED = _PREFIX + "broadcast.PLAYLIST_EXPANDED";
  private static final String ACTION_ERROR = _PREFIX + "broadcast.ERROR";
  
  private static final String EXTRA_FILES_RES_ID = _EXTRA_PREFIX + "FILES_RES_ID";
  private static final String EXTRA_TITLES_RES_ID = _EXTRA_PREFIX + "TITLES_RES_ID";
  private static final String EXTRA_DESCRIPTIONS_RES_ID = _EXTRA_PREFIX + "DESCRIPTIONS_RES_ID";
  private static final String EXTRA_TRACK_TYPES_RES_ID = _EXTRA_PREFIX + "TRACK_TYPES_RES_ID";
  
  private static final String EXTRA_PLAYLIST_ID = _EXTRA_PREFIX + "PLAYLIST_ID";
  private static final String EXTRA_STATUS = _EXTRA_PREFIX + "STATUS";
  private static final String EXTRA_SAVE_AFTER_EXPANDING = _EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";
  private static final String ACTION_CANCEL = _PREFIX + "action.CANCEL";
  
  /**
   * Key of the single preference entry that holds the last status name.
   */
  private static final String STATUS_KEY = "STATUS";
  private static final String SERVICE_NAME = "Audioplayer_1587575815_de04d0779e_PlaylistManager";
  private static final String PREFS_NAME = "com.ixlerel.dev478698.app693130.Audioplayer_1587575815_de04d0779e.PlaylistManager";
  
  /**
   * Set on the main thread in onStartCommand and read on the worker thread, hence volatile.
   */
  private volatile boolean cancelled;
  /**
   * Holds the loader of the current load or save, so a cancel or onDestroy can mark it CANCELLED
   * from another thread.
   */
  private volatile Playlist.PlaylistLoader ioTask;
  private volatile Playlist.PlaylistExpander expander;
  private android.support.v4.content.LocalBroadcastManager broadcastManager;
  
  /**
   * Last status set by updateStatus; error and not-loaded broadcasts send its name.
   */
  private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

  public Audioplayer_1587575815_de04d0779e_PlaylistManager() {
    super(SERVICE_NAME);
  }

  /**
   * Runs on the main thread as each intent arrives, before it is queued for onHandleIntent. A
   * cancel handled only there would wait behind the very task it should stop. After the flags are
   * set and stopSelf is called, the cancel intent still goes to super and is queued, and
   * onHandleIntent ignores it.
   */
  @Override
  public int onStartCommand(final Intent intent, final int flags, final int startId) {
    if (intent != null) {
      final String action = intent.getAction();
      if (ACTION_CANCEL.equals(action)) {
        cancelled = true;
        if (ioTask != null)
          ioTask.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
        if (expander != null)
          expander.cancel();
        stopSelf();
      }
    }
    return super.onStartCommand(intent, flags, startId);
  }

  @Override
  public void onCreate() {
    super.onCreate();
    broadcastManager = android.support.v4.content.LocalBroadcastManager.getInstance(this);
  }
  
  @Override
  protected void onHandleIntent(final Intent intent) {
    if (intent != null) {
      final String action = intent.getAction();
      //
      // Loading
      //
      if (ACTION_LOAD.equals(action)) {
        updateStatus(PlaylistStatus.LOADING);
        final String filename = intent.getStringExtra(EXTRA_FILENAME);
        // Falls back to a maximum age of 86400000 ms (24 hours) when the extra is absent.
        // createLoadIntent sends 0 instead, which turns the age check in loadPlaylist off.
        final long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
        // A null or empty name fails at once with ERROR_LOADING. The error broadcast leaves out
        // the filename extra when it is null.
        if (filename == null || "".equals(filename)) {
          updateStatus(PlaylistStatus.ERROR_LOADING);
          sendError(filename, null);
          return;
        }

        final Playlist playlist = loadPlaylist(filename, maxAgeMillis);
        // Cancellation is checked after the load returns, so a cancel that arrives mid-load
        // discards even a playlist that was read and reports CANCELLED_LOADING.
        if (cancelled || (ioTask != null && ioTask.isCancelled()) || (expander != null && expander.isCancelled())) {
          updateStatus(PlaylistStatus.CANCELLED_LOADING);
          sendError(filename, null);
          return;
        }

        if (playlist != null) {
          final Intent loadedIntent = new Intent();
          loadedIntent.setAction(ACTION_PLAYLIST_LOADED);
          loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
          // The playlist becomes current only on success, so a failed load leaves any earlier
          // current playlist in place for expand and save.
          currentPlaylist = playlist;
          loadedIntent.putExtra(EXTRA_FILENAME, filename);
          loadedIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
          broadcastManager.sendBroadcast(loadedIntent);
          return;
        }
        final Intent notLoadedIntent = new Intent();
        notLoadedIntent.setAction(ACTION_PLAYLIST_NOT_LOADED);
        notLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
        // Receivers tell the reason from the status: NOT_FOUND, STALE or ERROR_LOADING as set in
        // loadPlaylist. It stays LOADING if open left the loader failed without throwing.
        notLoadedIntent.putExtra(EXTRA_STATUS, status.name());
        notLoadedIntent.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(notLoadedIntent);
        return;
      }
      //
      // Expanding
      //
      if (ACTION_EXPAND.equals(action)) {
        updateStatus(PlaylistStatus.EXPANDING);
        // Expanding works on the current playlist, so a load or setCurrentPlaylist must come
        // first; otherwise the result is ERROR_EXPANDING with no ids in the error.
        final Playlist playlist = currentPlaylist;
        if (playlist == null) {
          updateStatus(PlaylistStatus.ERROR_EXPANDING);
          sendError(null, null);
          return;
        }
        final String id = playlist.id;
        final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
        final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
        final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
        final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
        final String filename = intent.getStringExtra(EXTRA_FILENAME);
        // Saving after expansion needs both the flag and a filename that is not empty. A null
        // filename passes this check, and savePlaylist then reports ERROR_SAVING.
        final boolean saveAfterExpanding = !"".equals(filename) && 
            intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
        Playlist expanded = null;
        // A cancel received before expansion starts ends here, with the playlist id in the error
        // broadcast.
        if (cancelled) {
          updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
          sendError(null, playlist.id);
          return;
        } else if (playlist != null) {
          final Resources res = getResources();
          if (res != null) {
            // The expander is kept in a field so onStartCommand and onDestroy can cancel it while
            // addTracks runs. It takes its description, author, image URL and extras from the
            // loaded playlist.
            expander = new Playlist.PlaylistExpander(playlist.id, playlist.folder);
            if (expander != null) {
              // The four arrays come from resource ids in the intent, each defaulting to 0 when
              // its extra is absent.
              final String[] files = res.getStringArray(filesResId);
              final String[] titles = res.getStringArray(titlesResId);
              final String[] descriptions = res.getStringArray(descriptionsResId);
              final String[] trackTypes = res.getStringArray(trackTypesResId);
              expander.description = playlist.description;
              expander.author = playlist.author;
              expander.imageUrl = playlist.imageUrl;
              expander.extras = playlist.extras;
              expanded = expander.addTracks(files, titles, descriptions, trackTypes).build();
            }
          }
        }
        // A cancel during addTracks wins over a built result. Only a build that was not cancelled
        // and is non-null is broadcast and becomes current.
        if (expander != null && expander.isCancelled()) {
          updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
          sendError(null, id);
        } else if (expanded != null) {
          updateStatus(PlaylistStatus.EXPANDED);
          AudioService.onPlaylistExpanded(playlist);
          final Intent expandedIntent = new Intent();
          expandedIntent.setAction(ACTION_PLAYLIST_EXPANDED);
          expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
          currentPlaylist = expanded;
          expandedIntent.putExtra(EXTRA_PLAYLIST_ID, expanded.id);
          broadcastManager.sendBroadcast(expandedIntent);
          // The save runs on this same worker thread after the expanded broadcast, so receivers
          // hear of the expansion before the save result.
          if (saveAfterExpanding) {
            savePlaylist(expanded, filename);
          }
        } else {
          updateStatus(PlaylistStatus.ERROR_EXPANDING);
          sendError(null, id);
        }
        return;
      }
      //
      // Saving
      //
      if (ACTION_SAVE.equals(action)) {
        // Saves whatever playlist is current; if that is null, savePlaylist reports ERROR_SAVING.
        updateStatus(PlaylistStatus.SAVING);
        final Playlist playlist = currentPlaylist;
        final String filename = intent.getStringExtra(EXTRA_FILENAME);
        savePlaylist(playlist, filename);
        return;
      }
      //
      // Cancel
      //
      if (ACTION_CANCEL.equals(action)) {
        // handled in onStartCommand
      }
    }
  }

  /**
   * Every status change goes through here, so the field and the stored preference stay in step.
   */
  private void updateStatus(final PlaylistStatus newStatus) {
    status = newStatus;
    saveStatus(STATUS_KEY, newStatus);
  }

  /**
   * Carries the current status name so receivers can tell which step failed; the filename and
   * playlist id are added only when non-null.
   */
  private void sendError(final String filename, final String playlistId) {
    final Intent intent = new Intent();
    intent.setAction(ACTION_ERROR);
    intent.addCategory(Intent.CATEGORY_DEFAULT);
    intent.putExtra(EXTRA_STATUS, status.name());
    if (filename != null) 
      intent.putExtra(EXTRA_FILENAME, filename);
    if (playlistId != null) 
      intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
    broadcastManager.sendBroadcast(intent);
  }

  /**
   * Opens the file, checks its age, then reads it, returning null on any failure and leaving the
   * reason in status. Example: now 10000 and a stored timestamp of 4000 give an age of 6000, which
   * is STALE against a maximum of 5000. A timestamp later than now gives a negative age and is
   * also STALE. A maximum of 0 or less skips the check.
   */
  private Playlist loadPlaylist(final String filename, final long maxAgeMillisecs) {
    ioTask = new Playlist.PlaylistLoader();
    Playlist playlist = null;
    if (ioTask != null) {
      try {
        // The clock is read before open, so the time open takes does not add to the age.
        long now = System.currentTimeMillis();
        ioTask.open(this, filename);
        if (ioTask.isCancelled() || ioTask.hasFailed()) 
          return null;
        long age = now - ioTask.timestamp;
        if (maxAgeMillisecs > 0 && 
            (age < 0 || age > maxAgeMillisecs)) {
          updateStatus(PlaylistStatus.STALE);
          return null;
        }
        
        // FRESH is set, and the audio service told, only after read returns without throwing.
        playlist = ioTask.read(this);
        updateStatus(PlaylistStatus.FRESH);
        
        AudioService.onPlaylistLoaded(playlist);
        return playlist;
      } catch (FileNotFoundException e) {
        updateStatus(PlaylistStatus.NOT_FOUND);
        return null;
      } catch (IOException e) {
        e.printStackTrace();
        updateStatus(PlaylistStatus.ERROR_LOADING);
        return null;
      }
    }
    return null;
  }

  /**
   * Lets other code supply the playlist that expand and save then use, without a load.
   */
  static void setCurrentPlaylist(final Playlist p) {
    currentPlaylist = p;
  }

  /**
   * Rejects a null playlist, or a null or empty filename, with ERROR_SAVING before writing
   * anything. The loader is kept in ioTask, and onDestroy leaves it alone while status is SAVING,
   * so stopping the service does not cut a save short.
   */
  private void savePlaylist(final Playlist playlist, final String filename) {
    if (playlist == null || filename == null || "".equals(filename)) {
      updateStatus(PlaylistStatus.ERROR_SAVING);
      sendError(filename, null);
      return;
    }
    
    updateStatus(PlaylistStatus.SAVING);
    ioTask = new Playlist.PlaylistLoader(playlist);
    if (ioTask != null) {
      try {
        ioTask.save(this, filename);
        updateStatus(PlaylistStatus.SAVED);
        sendPlaylistSaved(filename);
      } catch (IOException ioe) {
        ioe.printStackTrace();
        updateStatus(PlaylistStatus.ERROR_SAVING);
        sendError(filename, null);
      }
    }
  }

  private void sendPlaylistSaved(final String filename) {
    final Intent intent = new Intent();
    intent.setAction(ACTION_PLAYLIST_SAVED);
    intent.addCategory(Intent.CATEGORY_DEFAULT);
    intent.putExtra(EXTRA_FILENAME, filename);
    broadcastManager.sendBroadcast(intent);
  }

  /**
   * Reads the last status any instance wrote, with no running service needed, and gives UNKNOWN if
   * nothing is stored. The stored string must be an enum constant name, which saveStatus writes.
   */
  static PlaylistStatus readStatus(final ContextWrapper context) {
    PlaylistStatus status = PlaylistStatus.UNKNOWN;
    final SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, 0);
    if (prefs != null) {
      if (prefs.contains(STATUS_KEY)) {
        status = PlaylistStatus.valueOf(prefs.getString(STATUS_KEY, PlaylistStatus.UNKNOWN.name()));
      }
    }
    return status;
  }

  @Override
  public void onDestroy() {
    // Marks a load still running or pending as CANCELLED, except while status is SAVING, which
    // lets a save finish. A running or pending expander is cancelled.
    if (status != PlaylistStatus.SAVING && ioTask != null && (ioTask.isRunning() || ioTask.isPending())) 
      ioTask.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
    if (expander != null && (expander.isRunning() || expander.isPending()))
      expander.cancel();
    super.onDestroy();
  }

  /**
   * commit writes synchronously, so readStatus sees the new value as soon as this returns.
   */
  private void saveStatus(final String key, final PlaylistStatus value) {
    final SharedPreferences prefs = getSharedPreferences(PREFS_NAME, 0);
    if (prefs != null) {
      final SharedPreferences.Editor editor = prefs.edit();
      if (editor != null) {
        editor.putString(key, value.name());
        editor.commit();
      }
    }
  }
  
  public static String getPrefix() {
    return _PREFIX;
  }

  static Playlist getCurrentPlaylist() {
    return currentPlaylist;
  }

  /**
   * Reads the stored status, so the result reflects the last update even when no service instance
   * is running.
   */
  static boolean isExpanding(ContextWrapper context) {
    return readStatus(context) == PlaylistStatus.EXPANDING;
  }

  static boolean isLoadingOrExpanding(ContextWrapper context) {
    final PlaylistStatus status = readStatus(context);
    return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
  }

  static boolean isSavingOrExpanding(ContextWrapper context) {
    final PlaylistStatus status = readStatus(context);
    return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
  }

  /**
   * Builds a load request with a maximum age of 0, which disables the staleness check, so the file
   * is read whatever its timestamp.
   */
  static Intent createLoadIntent(Context context, String filename) {
    Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1587575815_de04d0779e_PlaylistManager.class);
    intent.putExtra(EXTRA_FILENAME, filename);
    intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
    return intent;
  }

}
