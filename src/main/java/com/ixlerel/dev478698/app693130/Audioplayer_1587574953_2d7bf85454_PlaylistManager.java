/*
 * Loads, expands and saves playlists one request at a time on a worker thread, and reports each
 * outcome as a local broadcast. LOAD reads a playlist file and, if it is young enough, makes it
 * the current playlist. EXPAND builds a new playlist from the current one plus tracks taken from
 * string-array resources, and may then save it. SAVE writes the current playlist to a file. The
 * current playlist is held in a static field, and each status change is persisted to shared
 * preferences so other components can poll it through the static status helpers.
 */
package com.ixlerel.dev478698.app693130;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.Resources;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audioplayer_1587574953_2d7bf85454_PlaylistManager extends IntentService {
   private static final String PREFIX = "com.ixlerel.dev478698.app693130.Audioplayer_1587574953_2d7bf85454.PlaylistManager.";
   public static final String ACTION_LOAD;
   public static final String ACTION_EXPAND;
   public static final String ACTION_SAVE;
   public static final String ACTION_CANCEL;
   public static final String BROADCAST_PLAYLIST_LOADED;
   public static final String BROADCAST_PLAYLIST_EXPANDED;
   public static final String BROADCAST_PLAYLIST_NOT_LOADED;
   public static final String BROADCAST_PLAYLIST_SAVED;
   public static final String BROADCAST_ERROR;
   public static final String EXTRA_STATUS;
   public static final String EXTRA_FILENAME;
   public static final String EXTRA_MAX_AGE_MILLISECS;
   public static final String EXTRA_PLAYLIST_ID;
   public static final String EXTRA_SAVE_AFTER_EXPANDING;
   public static final String EXTRA_FILES_RES_ID;
   public static final String EXTRA_TITLES_RES_ID;
   public static final String EXTRA_DESCRIPTIONS_RES_ID;
   public static final String EXTRA_TRACK_TYPES_RES_ID;
   private LocalBroadcastManager broadcaster;
   /**
    * This is the playlist that EXPAND and SAVE operate on. Because it is static, it survives this
    * service's destruction and is shared with callers of getCurrentPlaylist and
    * setCurrentPlaylist; each successful load or expand replaces it.
    */
   private static Playlist lastPlaylist = null;
   /**
    * In-memory copy of the last status, which setStatus also persists. It is volatile because
    * onDestroy on the main thread reads what the worker thread wrote.
    */
   private volatile PlaylistStatus status;
   private volatile Playlist.PlaylistLoader loader;
   private volatile Playlist.PlaylistExpander expander;
   /**
    * Set from onStartCommand on the main thread and read by the worker thread. It is never reset,
    * so once it is set, later LOAD and EXPAND requests handled by this instance end as cancelled.
    */
   private volatile boolean cancelled;

   static {
      ACTION_LOAD = PREFIX + "action.LOAD";
      ACTION_EXPAND = PREFIX + "action.EXPAND";
      ACTION_SAVE = PREFIX + "action.SAVE";
      ACTION_CANCEL = PREFIX + "action.CANCEL";
      BROADCAST_PLAYLIST_LOADED = PREFIX + "broadcast.PLAYLIST_LOADED";
      BROADCAST_PLAYLIST_EXPANDED = PREFIX + "broadcast.PLAYLIST_EXPANDED";
      BROADCAST_PLAYLIST_NOT_LOADED = PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
      BROADCAST_PLAYLIST_SAVED = PREFIX + "broadcast.PLAYLIST_SAVED";
      BROADCAST_ERROR = PREFIX + "broadcast.ERROR";
      EXTRA_STATUS = "com.ixlerel.dev478698.app693130.PlaylistManager.extra.STATUS";
      EXTRA_FILENAME = "com.ixlerel.dev478698.app693130.PlaylistManager.extra.FILENAME";
      EXTRA_MAX_AGE_MILLISECS = "com.ixlerel.dev478698.app693130.PlaylistManager.extra.MAX_AGE_MILLISECS";
      EXTRA_PLAYLIST_ID = "com.ixlerel.dev478698.app693130.PlaylistManager.extra.PLAYLIST_ID";
      EXTRA_SAVE_AFTER_EXPANDING = "com.ixlerel.dev478698.app693130.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
      EXTRA_FILES_RES_ID = "com.ixlerel.dev478698.app693130.PlaylistManager.extra.FILES_RES_ID";
      EXTRA_TITLES_RES_ID = "com.ixlerel.dev478698.app693130.PlaylistManager.extra.TITLES_RES_ID";
      EXTRA_DESCRIPTIONS_RES_ID = "com.ixlerel.dev478698.app693130.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
      EXTRA_TRACK_TYPES_RES_ID = "com.ixlerel.dev478698.app693130.PlaylistManager.extra.TRACK_TYPES_RES_ID";
   }

   public Audioplayer_1587574953_2d7bf85454_PlaylistManager() {
      super("Audioplayer_1587574953_2d7bf85454_PlaylistManager");
      this.status = PlaylistStatus.UNKNOWN;
   }

   /**
    * A max age of 0 turns off the staleness check in loadPlaylist, so an existing file is accepted
    * whatever its timestamp.
    */
   static Intent createLoadIntent(Context context, String filename) {
      Intent intent = new Intent(ACTION_LOAD, (Uri)null, context, Audioplayer_1587574953_2d7bf85454_PlaylistManager.class);
      intent.putExtra(EXTRA_FILENAME, filename);
      intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
      return intent;
   }

   /**
    * Returns the read playlist, or null when the loader is cancelled or has failed, or when the
    * file is stale, missing or unreadable. Each null case except cancel or failure also sets a
    * status, which the caller reports in its not-loaded broadcast.
    */
   private Playlist loadPlaylist(String filename, long maxAgeMilliSecs) {
      Playlist playlist = null;
      this.loader = new Playlist.PlaylistLoader();
      if (this.loader != null) {
         try {
            long curTime = System.currentTimeMillis();
            this.loader.open(this, filename);
            // Returns null without changing the status, which therefore stays LOADING.
            if (this.loader.isCancelled() || this.loader.hasFailed()) {
               return playlist;
            }

            // Example: with a max age of 86,400,000 and a timestamp 90,000,000 ms before now, the
            // age of 90,000,000 exceeds the max, giving STALE. A timestamp in the future gives a
            // negative age, which is also STALE.
            long age = curTime - this.loader.timestamp;
            if (maxAgeMilliSecs > 0L && (age < 0L || age > maxAgeMilliSecs)) {
               this.setStatus(PlaylistStatus.STALE);
               return playlist;
            }

            playlist = this.loader.read(this);
            this.setStatus(PlaylistStatus.FRESH);
            AudioService.onPlaylistLoaded(playlist);
         } catch (FileNotFoundException notFound) {
            this.setStatus(PlaylistStatus.NOT_FOUND);
         } catch (IOException e) {
            e.printStackTrace();
            this.setStatus(PlaylistStatus.ERROR_LOADING);
         }
      }

      return playlist;
   }

   static void setCurrentPlaylist(Playlist playlist) {
      lastPlaylist = playlist;
   }

   /**
    * Writes the playlist with a loader built from it, then reports SAVED plus a saved broadcast,
    * or ERROR_SAVING plus an error broadcast. A null playlist, a null or empty filename and an
    * IOException all take the error path.
    */
   private void savePlaylist(Playlist playlist, String filename) {
      boolean successful = false;
      if (playlist != null && filename != null && !"".equals(filename)) {
         this.setStatus(PlaylistStatus.SAVING);
         this.loader = new Playlist.PlaylistLoader(playlist);
         if (this.loader == null) {
            return;
         }

         try {
            this.loader.save(this, filename);
            successful = true;
            this.setStatus(PlaylistStatus.SAVED);
            this.broadcastPlaylistSaved(filename);
         } catch (IOException e) {
            e.printStackTrace();
         }
      }

      if (!successful) {
         this.setStatus(PlaylistStatus.ERROR_SAVING);
         this.broadcastError(filename, null);
      }

   }

   /**
    * Reads the persisted status so code outside the service can query it. A missing key gives
    * UNKNOWN; stored text that is not a PlaylistStatus name makes valueOf throw
    * IllegalArgumentException.
    */
   static PlaylistStatus getStatus(ContextWrapper cw) {
      PlaylistStatus result = PlaylistStatus.UNKNOWN;
      SharedPreferences sp = cw.getSharedPreferences("com.ixlerel.dev478698.app693130.Audioplayer_1587574953_2d7bf85454.PlaylistManager", 0);
      if (sp != null && sp.contains("STATUS")) {
         result = PlaylistStatus.valueOf(sp.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
      }

      return result;
   }

   static boolean isExpanding(ContextWrapper cw) {
      return getStatus(cw) == PlaylistStatus.EXPANDING;
   }

   static boolean isLoading(ContextWrapper cw) {
      PlaylistStatus status = getStatus(cw);
      return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
   }

   /**
    * EXPANDING counts as both loading and saving, since an expand may be followed by a save.
    */
   static boolean isSaving(ContextWrapper cw) {
      PlaylistStatus status = getStatus(cw);
      return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
   }

   /**
    * commit writes synchronously, so getStatus sees the new value as soon as this returns.
    */
   private void setStatus(PlaylistStatus status) {
      this.status = status;
      this.saveStatus("STATUS", status);
   }

   private void saveStatus(String key, PlaylistStatus status) {
      SharedPreferences sp = this.getSharedPreferences("com.ixlerel.dev478698.app693130.Audioplayer_1587574953_2d7bf85454.PlaylistManager", 0);
      if (sp != null) {
         Editor editor = sp.edit();
         if (editor != null) {
            editor.putString(key, status.name());
            editor.commit();
         }
      }

   }

   public static String getPrefix() {
      return "com.ixlerel.dev478698.app693130.Audioplayer_1587574953_2d7bf85454.PlaylistManager.";
   }

   @Override
   public void onCreate() {
      super.onCreate();
      this.broadcaster = LocalBroadcastManager.getInstance((Context)this);
   }

   @Override
   public void onDestroy() {
      // A loader that is saving is not cancelled, so destroying the service does not cut a save
      // short. A pending or running load and a pending or running expand are cancelled.
      if (this.status != PlaylistStatus.SAVING && this.loader != null && (this.loader.isPending() || this.loader.isRunning())) {
         this.loader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
      }

      if (this.expander != null && (this.expander.isPending() || this.expander.isRunning())) {
         this.expander.cancel();
      }

      super.onDestroy();
   }

   @Override
   protected void onHandleIntent(Intent serviceIntent) {
      if (serviceIntent != null) {
         String action = serviceIntent.getAction();
         if (ACTION_LOAD.equals(action)) {
            this.setStatus(PlaylistStatus.LOADING);
            String filename = serviceIntent.getStringExtra(EXTRA_FILENAME);
            // Without the extra, the max age defaults to 86,400,000 ms (24 hours);
            // createLoadIntent always supplies 0 instead.
            long maxAgeMilliSecs = serviceIntent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
            if (filename != null && !"".equals(filename)) {
               final Playlist playlist = this.loadPlaylist(filename, maxAgeMilliSecs);
               // Any cancel, whether from the service flag, the loader or the expander, overrides
               // the result: even a loaded playlist is discarded and reported as
               // CANCELLED_LOADING.
               if (!this.cancelled && (this.loader == null || !this.loader.isCancelled()) && (this.expander == null || !this.expander.isCancelled())) {
                  if (playlist != null) {
                     if (playlist != null) {
                        Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        lastPlaylist = playlist;
                        broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                        broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                        this.broadcaster.sendBroadcast(broadcastIntent);
                     }
                  } else {
                     Intent broadcastIntent = new Intent();
                     broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                     broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                     // The status tells receivers why nothing was loaded: STALE, NOT_FOUND,
                     // ERROR_LOADING, or still LOADING when the loader failed without an
                     // exception.
                     broadcastIntent.putExtra(EXTRA_STATUS, this.status.name());
                     broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                     this.broadcaster.sendBroadcast(broadcastIntent);
                  }
               } else {
                  this.setStatus(PlaylistStatus.CANCELLED_LOADING);
                  this.broadcastError(filename, null);
               }
            } else {
               this.setStatus(PlaylistStatus.ERROR_LOADING);
               this.broadcastError(filename, null);
            }
         } else {
            Resources res;
            String[] titles;
            if (ACTION_EXPAND.equals(action)) {
               this.setStatus(PlaylistStatus.EXPANDING);
               // EXPAND needs a current playlist from an earlier LOAD or from setCurrentPlaylist;
               // without one it reports ERROR_EXPANDING with no filename or id.
               Playlist current = lastPlaylist;
               if (current == null) {
                  this.setStatus(PlaylistStatus.ERROR_EXPANDING);
                  this.broadcastError(null, null);
                  return;
               }

               Playlist playlist = null;
               String playlistId = current.id;
               int filesResId = serviceIntent.getIntExtra(EXTRA_FILES_RES_ID, 0);
               int titlesResId = serviceIntent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
               int descsResId = serviceIntent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
               int trackTypesResId = serviceIntent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
               String filename = serviceIntent.getStringExtra(EXTRA_FILENAME);
               // A null filename passes the empty check, so a save is still attempted when the
               // flag is set; savePlaylist then rejects it with ERROR_SAVING.
               boolean saveAfterExpanding = !"".equals(filename) && serviceIntent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
               if (this.cancelled) {
                  this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                  this.broadcastError(null, current.id);
                  return;
               } else if (current != null) {
                  res = this.getResources();
                  if (res != null) {
                     this.expander = new Playlist.PlaylistExpander(current.id, current.folder);
                     if (this.expander != null) {
                        // Each resource id must name a string-array resource. An id left at the
                        // default 0 matches none, so getStringArray throws
                        // Resources.NotFoundException, which is not caught here.
                        String[] files = res.getStringArray(filesResId);
                        titles = res.getStringArray(titlesResId);
                        String[] descs = res.getStringArray(descsResId);
                        String[] trackTypes = res.getStringArray(trackTypesResId);
                        this.expander.description = current.description;
                        this.expander.author = current.author;
                        this.expander.imageUrl = current.imageUrl;
                        this.expander.extras = current.extras;
                        // The expander starts from the current playlist's id and folder and copies
                        // its description, author, image URL and extras. The tracks from the four
                        // arrays are then added and the result is built.
                        playlist = this.expander.addTracks(files, titles, descs, trackTypes).build();
                     }
                  }
               }

               if (this.expander == null || !this.expander.isCancelled()) {
                  if (playlist != null) {
                     this.setStatus(PlaylistStatus.EXPANDED);
                     AudioService.onPlaylistExpanded(current);
                     if (playlist != null) {
                        Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        lastPlaylist = playlist;
                        broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                        this.broadcaster.sendBroadcast(broadcastIntent);
                     }

                     // Saving here, in the same worker pass, moves the status from EXPANDED to
                     // SAVING and then to SAVED or ERROR_SAVING, and sends a second broadcast.
                     if (saveAfterExpanding) {
                        this.savePlaylist(playlist, filename);
                        return;
                     }
                  } else {
                     this.setStatus(PlaylistStatus.ERROR_EXPANDING);
                     this.broadcastError(null, playlistId);
                  }
               } else {
                  this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                  this.broadcastError(null, playlistId);
               }
            } else if (ACTION_SAVE.equals(action)) {
               this.setStatus(PlaylistStatus.SAVING);
               Playlist playlist = lastPlaylist;
               String filename = serviceIntent.getStringExtra(EXTRA_FILENAME);
               this.savePlaylist(playlist, filename);
            } else {
               ACTION_CANCEL.equals(action);
            }
         }
      }
   }

   /**
    * Always carries the current status so receivers can tell which step failed; filename and
    * playlist id are added only when non-null.
    */
   private void broadcastError(String filename, String playlistId) {
      Intent broadcastIntent = new Intent();
      broadcastIntent.setAction(BROADCAST_ERROR);
      broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
      broadcastIntent.putExtra(EXTRA_STATUS, this.status.name());
      if (filename != null) {
         broadcastIntent.putExtra(EXTRA_FILENAME, filename);
      }

      if (playlistId != null) {
         broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
      }

      this.broadcaster.sendBroadcast(broadcastIntent);
   }

   private void broadcastPlaylistSaved(String filename) {
      Intent broadcastIntent = new Intent();
      broadcastIntent.setAction(BROADCAST_PLAYLIST_SAVED);
      broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
      broadcastIntent.putExtra(EXTRA_FILENAME, filename);
      this.broadcaster.sendBroadcast(broadcastIntent);
   }

   @Override
   public int onStartCommand(Intent intent, int flags, int startId) {
      if (intent != null) {
         String action = intent.getAction();
         if (ACTION_CANCEL.equals(action)) {
            this.cancelled = true;
            if (this.loader != null) {
               this.loader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
            }

            if (this.expander != null) {
               this.expander.cancel();
            }

            this.stopSelf();
         }
      }

      return super.onStartCommand(intent, flags, startId);
   }

   static Playlist getCurrentPlaylist() {
      return lastPlaylist;
   }
}
