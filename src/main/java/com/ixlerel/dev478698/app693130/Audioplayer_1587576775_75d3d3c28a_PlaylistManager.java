/*
 * Runs playlist load, expand, save and cancel requests as a queued background service and reports
 * each outcome as a local broadcast. Each step records a PlaylistStatus both in a field and in
 * shared preferences, so the static readStatus helpers let other components check progress without
 * binding. The loaded or expanded playlist is kept in a static field shared through
 * getCurrentPlaylist, and SAVE and EXPAND work on whatever it holds. Cancel intents are seen in
 * onStartCommand on the calling thread and flag the active loader or expander, which the worker
 * checks once loading or expanding returns.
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

public class Audioplayer_1587576775_75d3d3c28a_PlaylistManager extends IntentService
{
  /**
   * Shared by all instances and kept while the process lives, so a later EXPAND or SAVE acts on
   * the last loaded, expanded or installed playlist.
   */
  private static Playlist currentPlaylist;
  /**
   * Written by the worker thread and read from onDestroy and broadcastError, hence volatile;
   * setStatus keeps it in step with the stored copy.
   */
  private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
  /**
   * Set only by onStartCommand and never reset, so once a cancel arrives every later LOAD or
   * EXPAND handled by this instance reports cancelled.
   */
  private volatile boolean cancelled;
  /**
   * Holds the loader of the current load or save so a cancel or onDestroy on the main thread can
   * reach it.
   */
  private volatile Playlist.PlaylistLoader loader;
  private volatile Playlist.PlaylistExpander expander;
  private LocalBroadcastManager broadcastManager;
  
  /**
   * Builds a LOAD intent whose max age of zero turns off the staleness check, so any readable
   * playlist is accepted; a LOAD intent without that extra gets a one-day limit from
   * onHandleIntent.
   */
  static Intent createLoadIntent(Context context, String filename)
  {
    // This action string must match the one onHandleIntent compares against.
    Intent intent = new Intent("com.ixlerel.dev478698.app693130.Audioplayer_1587576775_75d3d3c28a.PlaylistManager.action.LOAD", null, context, Audioplayer_1587576775_75d3d3c28a_PlaylistManager.class);
    intent.putExtra("com.ixlerel.dev478698.app693130.PlaylistManager.extra.FILENAME", filename);
    intent.putExtra("com.ixlerel.dev478698.app693130.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
    return intent;
  }
  
  /**
   * Returns the loaded playlist or null; null comes with status STALE, NOT_FOUND or ERROR_LOADING,
   * or with no status change when the loader reports cancelled or failed, which leaves LOADING in
   * place.
   */
  private Playlist loadPlaylist(String filename, long maxAgeMillis)
  {
    this.loader = new Playlist.PlaylistLoader();
    Playlist.PlaylistLoader currentLoader = this.loader;
    Playlist playlist = null;
    if (currentLoader != null)
    {
      PlaylistStatus errorStatus;
      try
      {
        // Taken before load so the time spent reading does not count toward the playlist's age.
        long now = System.currentTimeMillis();
        this.loader.load(this, filename);
        if ((!this.loader.isCancelled()) && (!this.loader.isFailed()))
        {
          // A positive max age rejects playlists older than it (or dated in the future)
          long age = now - this.loader.timestamp;
          // With the default limit of 86400000 ms, a playlist stamped 90000000 ms ago gives age
          // 90000000 and is rejected; a maxAgeMillis of 0 skips the test entirely.
          if ((maxAgeMillis > 0L) && ((age < 0L) || (age > maxAgeMillis)))
          {
            setStatus(PlaylistStatus.STALE);
            return playlist;
          }
          playlist = this.loader.getPlaylist(this);
          setStatus(PlaylistStatus.FRESH);
          // The audio service is told before the PLAYLIST_LOADED broadcast is sent by
          // onHandleIntent.
          AudioService.onPlaylistLoaded(playlist);
        }
        return playlist;
      }
      catch (FileNotFoundException notFoundException)
      {
        // Caught ahead of IOException, which it extends, so a missing file gets its own status.
        errorStatus = PlaylistStatus.NOT_FOUND;
      }
      catch (IOException ioException)
      {
        ioException.printStackTrace();
        errorStatus = PlaylistStatus.ERROR_LOADING;
      }
      // Reached only after an exception; the status is set here but the broadcast is left to
      // onHandleIntent.
      setStatus(errorStatus);
    }
    return playlist;
  }
  
  /**
   * Reads the status last written by setStatus from any context; returns UNKNOWN when nothing has
   * been stored yet.
   */
  static PlaylistStatus readStatus(ContextWrapper wrapper)
  {
    SharedPreferences sharedPreferences = wrapper.getSharedPreferences("com.ixlerel.dev478698.app693130.Audioplayer_1587576775_75d3d3c28a.PlaylistManager", 0);
    if ((sharedPreferences != null) && (sharedPreferences.contains("STATUS"))) {
      return PlaylistStatus.valueOf(sharedPreferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
    }
    return PlaylistStatus.UNKNOWN;
  }
  
  static boolean isExpanding(ContextWrapper wrapper)
  {
    return readStatus(wrapper) == PlaylistStatus.EXPANDING;
  }
  
  /**
   * EXPANDING counts as loading here and as saving in isSaving, so both report true during an
   * expansion.
   */
  static boolean isLoading(ContextWrapper wrapper)
  {
    PlaylistStatus playlistStatus = readStatus(wrapper);
    return (playlistStatus == PlaylistStatus.LOADING) || (playlistStatus == PlaylistStatus.EXPANDING);
  }
  
  static boolean isSaving(ContextWrapper wrapper)
  {
    PlaylistStatus playlistStatus = readStatus(wrapper);
    return (playlistStatus == PlaylistStatus.SAVING) || (playlistStatus == PlaylistStatus.EXPANDING);
  }
  
  /**
   * Matches the start of every action and broadcast string used here, so receivers can filter on
   * it.
   */
  public static String getActionPrefix()
  {
    return "com.ixlerel.dev478698.app693130.Audioplayer_1587576775_75d3d3c28a.PlaylistManager.";
  }
  
  public Audioplayer_1587576775_75d3d3c28a_PlaylistManager()
  {
    super("Audioplayer_1587576775_75d3d3c28a_PlaylistManager");
  }
  
  /**
   * Lets other components install the playlist that a later SAVE or EXPAND request will use.
   */
  static void setCurrentPlaylist(Playlist playlist)
  {
    currentPlaylist = playlist;
  }
  
  static Playlist getCurrentPlaylist()
  {
    return currentPlaylist;
  }
  
  /**
   * A null playlist or a null or empty filename fails at once with ERROR_SAVING and an error
   * broadcast, without touching the loader.
   */
  private void savePlaylist(Playlist playlist, String filename)
  {
    if ((playlist == null) || (filename == null) || ("".equals(filename)))
    {
      setStatus(PlaylistStatus.ERROR_SAVING);
      broadcastError(filename, null);
      return;
    }
    setStatus(PlaylistStatus.SAVING);
    // Replaces the loader so a cancel during the save can find it; onDestroy leaves it alone while
    // the status is SAVING.
    this.loader = new Playlist.PlaylistLoader(playlist);
    if (this.loader == null) {
      return;
    }
    try
    {
      this.loader.save(this, filename);
      setStatus(PlaylistStatus.SAVED);
      broadcastPlaylistSaved(filename);
      return;
    }
    catch (IOException ioException)
    {
      // Any IOException falls through to the shared failure path below.
      ioException.printStackTrace();
    }
    setStatus(PlaylistStatus.ERROR_SAVING);
    broadcastError(filename, null);
  }
  
  /**
   * Keeps the field and the stored copy in step; commit writes synchronously, so readStatus
   * callers see the new value as soon as this returns.
   */
  private void setStatus(PlaylistStatus playlistStatus)
  {
    this.status = playlistStatus;
    saveStatus("STATUS", playlistStatus);
  }
  
  private void saveStatus(String key, PlaylistStatus playlistStatus)
  {
    SharedPreferences sharedPreferences = getSharedPreferences("com.ixlerel.dev478698.app693130.Audioplayer_1587576775_75d3d3c28a.PlaylistManager", 0);
    if (sharedPreferences != null)
    {
      SharedPreferences.Editor editor = sharedPreferences.edit();
      if (editor != null)
      {
        editor.putString(key, playlistStatus.name());
        editor.commit();
      }
    }
  }
  
  /**
   * Sent only after a successful save, with the filename that was written.
   */
  private void broadcastPlaylistSaved(String filename)
  {
    Intent intent = new Intent();
    intent.setAction("com.ixlerel.dev478698.app693130.Audioplayer_1587576775_75d3d3c28a.PlaylistManager.broadcast.PLAYLIST_SAVED");
    intent.addCategory("android.intent.category.DEFAULT");
    intent.putExtra("com.ixlerel.dev478698.app693130.PlaylistManager.extra.FILENAME", filename);
    this.broadcastManager.sendBroadcast(intent);
  }
  
  /**
   * Sends ERROR carrying the current status name, so setStatus must run first; filename and
   * playlist id are added only when non-null.
   */
  private void broadcastError(String filename, String playlistId)
  {
    Intent intent = new Intent();
    intent.setAction("com.ixlerel.dev478698.app693130.Audioplayer_1587576775_75d3d3c28a.PlaylistManager.broadcast.ERROR");
    intent.addCategory("android.intent.category.DEFAULT");
    intent.putExtra("com.ixlerel.dev478698.app693130.PlaylistManager.extra.STATUS", this.status.name());
    if (filename != null) {
      intent.putExtra("com.ixlerel.dev478698.app693130.PlaylistManager.extra.FILENAME", filename);
    }
    if (playlistId != null) {
      intent.putExtra("com.ixlerel.dev478698.app693130.PlaylistManager.extra.PLAYLIST_ID", playlistId);
    }
    this.broadcastManager.sendBroadcast(intent);
  }
  
  @Override
  public void onCreate()
  {
    super.onCreate();
    // Created before any intent is handled, since every broadcast helper uses it.
    this.broadcastManager = LocalBroadcastManager.getInstance(this);
  }
  
  @Override
  public void onDestroy()
  {
    // A save in progress is left to finish; a pending or running load is marked cancelled and a
    // pending or running expander is asked to stop.
    if ((this.status != PlaylistStatus.SAVING) && (this.loader != null) && ((this.loader.isPending()) || (this.loader.isRunning()))) {
      this.loader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
    }
    if ((this.expander != null) && ((this.expander.isPending()) || (this.expander.isRunning()))) {
      this.expander.cancel();
    }
    super.onDestroy();
  }
  
  @Override
  protected void onHandleIntent(Intent intent)
  {
    // Runs on the IntentService worker thread, one intent at a time in arrival order.
    if (intent == null) {
      return;
    }
    String action = intent.getAction();
    if ("com.ixlerel.dev478698.app693130.Audioplayer_1587576775_75d3d3c28a.PlaylistManager.action.LOAD".equals(action))
    {
      setStatus(PlaylistStatus.LOADING);
      String filename = intent.getStringExtra("com.ixlerel.dev478698.app693130.PlaylistManager.extra.FILENAME");
      // 86400000 ms is one day, used only when the intent lacks the extra.
      long maxAgeMillis = intent.getLongExtra("com.ixlerel.dev478698.app693130.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
      if ((filename == null) || ("".equals(filename)))
      {
        setStatus(PlaylistStatus.ERROR_LOADING);
        broadcastError(filename, null);
      }
      else
      {
        Playlist playlist = loadPlaylist(filename, maxAgeMillis);
        // Cancellation is checked before the result, so a playlist loaded just as a cancel arrived
        // is neither stored as current nor broadcast as loaded.
        if ((this.cancelled) || ((this.loader != null) && (this.loader.isCancelled())) || ((this.expander != null) && (this.expander.isCancelled())))
        {
          setStatus(PlaylistStatus.CANCELLED_LOADING);
          broadcastError(filename, null);
        }
        else if (playlist != null)
        {
          Intent loadedIntent = new Intent();
          loadedIntent.setAction("com.ixlerel.dev478698.app693130.Audioplayer_1587576775_75d3d3c28a.PlaylistManager.broadcast.PLAYLIST_LOADED");
          loadedIntent.addCategory("android.intent.category.DEFAULT");
          currentPlaylist = playlist;
          loadedIntent.putExtra("com.ixlerel.dev478698.app693130.PlaylistManager.extra.FILENAME", filename);
          loadedIntent.putExtra("com.ixlerel.dev478698.app693130.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
          this.broadcastManager.sendBroadcast(loadedIntent);
        }
        else
        {
          // Null without cancellation means stale, not found, a load error or a loader failure;
          // receivers tell them apart by the STATUS extra, which stays LOADING when the loader
          // itself failed.
          Intent notLoadedIntent = new Intent();
          notLoadedIntent.setAction("com.ixlerel.dev478698.app693130.Audioplayer_1587576775_75d3d3c28a.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
          notLoadedIntent.addCategory("android.intent.category.DEFAULT");
          notLoadedIntent.putExtra("com.ixlerel.dev478698.app693130.PlaylistManager.extra.STATUS", this.status.name());
          notLoadedIntent.putExtra("com.ixlerel.dev478698.app693130.PlaylistManager.extra.FILENAME", filename);
          this.broadcastManager.sendBroadcast(notLoadedIntent);
        }
      }
    }
    else if ("com.ixlerel.dev478698.app693130.Audioplayer_1587576775_75d3d3c28a.PlaylistManager.action.EXPAND".equals(action))
    {
      setStatus(PlaylistStatus.EXPANDING);
      // EXPAND needs a current playlist from an earlier LOAD or setCurrentPlaylist.
      Playlist source = currentPlaylist;
      if (source == null)
      {
        setStatus(PlaylistStatus.ERROR_EXPANDING);
        broadcastError(null, null);
        return;
      }
      String playlistId = source.id;
      // Each extra names a string-array resource; the four arrays are handed to addTracks
      // together.
      int filesResId = intent.getIntExtra("com.ixlerel.dev478698.app693130.PlaylistManager.extra.FILES_RES_ID", 0);
      int titlesResId = intent.getIntExtra("com.ixlerel.dev478698.app693130.PlaylistManager.extra.TITLES_RES_ID", 0);
      int descriptionsResId = intent.getIntExtra("com.ixlerel.dev478698.app693130.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
      int trackTypesResId = intent.getIntExtra("com.ixlerel.dev478698.app693130.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
      String filename = intent.getStringExtra("com.ixlerel.dev478698.app693130.PlaylistManager.extra.FILENAME");
      // Saving is considered only when the filename is not empty; a request without a filename can
      // still ask to save and is then rejected by savePlaylist.
      boolean saveAfterExpanding = false;
      if (!"".equals(filename)) {
        saveAfterExpanding = intent.getBooleanExtra("com.ixlerel.dev478698.app693130.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
      }
      Playlist expanded = null;
      if (this.cancelled)
      {
        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
        broadcastError(null, source.id);
        return;
      }
      else if (source != null)
      {
        Resources resources = getResources();
        if (resources != null)
        {
          // The expander starts from the source's id and title and copies its description,
          // artwork, author and category, so the result keeps the source's identity.
          this.expander = new Playlist.PlaylistExpander(source.id, source.title);
          if (this.expander != null)
          {
            String[] files = resources.getStringArray(filesResId);
            String[] titles = resources.getStringArray(titlesResId);
            String[] descriptions = resources.getStringArray(descriptionsResId);
            String[] trackTypes = resources.getStringArray(trackTypesResId);
            this.expander.description = source.description;
            this.expander.artwork = source.artwork;
            this.expander.author = source.author;
            this.expander.category = source.category;
            expanded = this.expander.addTracks(files, titles, descriptions, trackTypes).build();
          }
        }
      }
      // Checked before the result so an expansion cancelled midway is not published.
      if ((this.expander != null) && (this.expander.isCancelled()))
      {
        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
        broadcastError(null, playlistId);
        return;
      }
      if (expanded != null)
      {
        setStatus(PlaylistStatus.EXPANDED);
        AudioService.onPlaylistExpanded(source);
        if (expanded != null)
        {
          Intent expandedIntent = new Intent();
          expandedIntent.setAction("com.ixlerel.dev478698.app693130.Audioplayer_1587576775_75d3d3c28a.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
          expandedIntent.addCategory("android.intent.category.DEFAULT");
          // The expanded playlist replaces the source as the current playlist before the broadcast
          // goes out.
          currentPlaylist = expanded;
          expandedIntent.putExtra("com.ixlerel.dev478698.app693130.PlaylistManager.extra.PLAYLIST_ID", expanded.id);
          this.broadcastManager.sendBroadcast(expandedIntent);
        }
        // Runs after PLAYLIST_EXPANDED is sent, moving the status on to SAVED or ERROR_SAVING.
        if (saveAfterExpanding) {
          savePlaylist(expanded, filename);
        }
      }
      else
      {
        setStatus(PlaylistStatus.ERROR_EXPANDING);
        broadcastError(null, playlistId);
      }
    }
    else if ("com.ixlerel.dev478698.app693130.Audioplayer_1587576775_75d3d3c28a.PlaylistManager.action.SAVE".equals(action))
    {
      // savePlaylist sets SAVING again; a null current playlist ends in ERROR_SAVING.
      setStatus(PlaylistStatus.SAVING);
      savePlaylist(currentPlaylist, intent.getStringExtra("com.ixlerel.dev478698.app693130.PlaylistManager.extra.FILENAME"));
    }
    else if ("com.ixlerel.dev478698.app693130.Audioplayer_1587576775_75d3d3c28a.PlaylistManager.action.CANCEL".equals(action))
    {
      // Cancellation is handled in onStartCommand
      return;
    }
  }
  
  @Override
  public int onStartCommand(Intent intent, int flags, int startId)
  {
    // Cancel right away instead of waiting for the queued intents on the worker thread
    if ((intent != null) && ("com.ixlerel.dev478698.app693130.Audioplayer_1587576775_75d3d3c28a.PlaylistManager.action.CANCEL".equals(intent.getAction())))
    {
      this.cancelled = true;
      if (this.loader != null) {
        this.loader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
      }
      if (this.expander != null) {
        this.expander.cancel();
      }
      stopSelf();
    }
    // Every intent, cancel included, is passed on and queued; onHandleIntent returns at once for a
    // cancel.
    return super.onStartCommand(intent, flags, startId);
  }
}
