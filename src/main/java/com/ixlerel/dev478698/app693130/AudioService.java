/*
 * Plays one playlist with a MediaPlayer, one track at a time. onStartCommand turns PLAY, PAUSE,
 * STOP, PREVIOUS and NEXT intents into calls on the playlist and the player. playCurrent releases
 * the old player, builds a new one from an asset, a cached file or the track's uri, and calls
 * prepareAsync; onPrepared starts playback and goes to the foreground, onCompletion moves to the
 * next track, and onError stops the service. A PLAY for a playlist the service does not hold waits
 * for that playlist's manager to reach the static callbacks, which post their work onto this
 * service's handler. Every state change goes out as a local broadcast.
 */
package com.ixlerel.dev478698.app693130;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import java.io.File;
import java.io.IOException;

/**
 * Plays a playlist with MediaPlayer. Screens bind to it, send it the play, pause, stop, previous
 * and next actions, and follow it through local broadcasts; a notification shows while it plays.
 */
public class AudioService extends Service implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

    /**
     * For a track, prepareAsync sets Preparing and onPrepared sets Playing; PAUSE moves Playing to
     * Paused, and play moves Paused back to Playing. stop and fail go to Stopped.
     */
    public enum PlaybackState {
        Stopped, Preparing, Playing, Paused
    }

    /**
     * onStartCommand branches on these actions; the getters further down hand them to other
     * classes.
     */
    private static final String ACTION_PLAY = "com.ixlerel.dev478698.app693130.audio.action.PLAY";
    private static final String ACTION_PAUSE = "com.ixlerel.dev478698.app693130.audio.action.PAUSE";
    private static final String ACTION_STOP = "com.ixlerel.dev478698.app693130.audio.action.STOP";
    private static final String ACTION_PREVIOUS = "com.ixlerel.dev478698.app693130.audio.action.PREVIOUS";
    private static final String ACTION_NEXT = "com.ixlerel.dev478698.app693130.audio.action.NEXT";
    /**
     * Read from a PLAY intent: the track index (-1 when it is missing), the playlist id, and a
     * PendingIntent that is sent to have that playlist read.
     */
    private static final String EXTRA_TRACK_INDEX = "com.ixlerel.dev478698.app693130.extra.TRACK_INDEX";
    private static final String EXTRA_PLAYLIST_ID = "com.ixlerel.dev478698.app693130.extra.PLAYLIST_ID";
    private static final String EXTRA_PLAYLIST_LOAD_INTENT = "com.ixlerel.dev478698.app693130.extra.PLAYLIST_LOAD_INTENT";
    /**
     * setState always puts 0 under this key.
     */
    private static final String EXTRA_PLAYER_TYPE = "com.ixlerel.dev478698.app693130.extra.PLAYER_TYPE";
    private static final String EXTRA_STATE = "com.ixlerel.dev478698.app693130.extra.STATE";
    private static final String EXTRA_SEEK_POSITION = "com.ixlerel.dev478698.app693130.extra.SEEK_POSITION";
    private static final String EXTRA_NOW_PLAYING_TEXT = "com.ixlerel.dev478698.app693130.extra.NOW_PLAYING_TEXT";
    private static final String EXTRA_ERROR_MESSAGE = "com.ixlerel.dev478698.app693130.extra.ERROR_MESSAGE";
    /**
     * Local broadcasts for the screens; each one is built by broadcast(), which adds the default
     * category.
     */
    private static final String BROADCAST_STATE_CHANGED = "com.ixlerel.dev478698.app693130.broadcast.STATE_CHANGED";
    private static final String BROADCAST_POSITION_CHANGED = "com.ixlerel.dev478698.app693130.broadcast.POSITION_CHANGED";
    private static final String BROADCAST_NOW_PLAYING_TEXT_CHANGED = "com.ixlerel.dev478698.app693130.broadcast.NOW_PLAYING_TEXT_CHANGED";
    private static final String BROADCAST_TRACK_CHANGED = "com.ixlerel.dev478698.app693130.broadcast.TRACK_CHANGED";
    private static final String BROADCAST_ERROR = "com.ixlerel.dev478698.app693130.broadcast.ERROR";
    /**
     * Every startForeground call uses the same NOTIFICATION_ID, so each call replaces the one
     * notification instead of adding another.
     */
    private static final String CHANNEL_ID = "playback";
    private static final int NOTIFICATION_ID = 1;

    /** The running service, for the PlaylistManagers' static calls. */
    private static volatile AudioService instance;

    /** The track to play when the playlist that a PLAY intent waits for has been loaded. */
    public int trackIndex;
    /**
     * Set together with pendingPlaylistId and trackIndex when a PLAY waits for a playlist to be
     * read. It is cleared when that playlist arrives or when the PendingIntent turns out to be
     * cancelled, so a later read of the playlist does not start playback.
     */
    private boolean autoPlay;
    private String pendingPlaylistId;
    /**
     * Null until a screen calls setPlaylist or a waited-for load arrives. buildNotification reads
     * its id without a check; it runs from onPrepared and from play, after a current item was
     * found.
     */
    private Playlist playlist;
    /**
     * A new MediaPlayer for each track. releasePlayer frees it and sets the field to null, and the
     * getters only query it while hasTrack() is true.
     */
    private MediaPlayer player;
    /** The track the player was prepared for. */
    private AudioItem playerItem;
    /**
     * Only setState assigns this field, so each change is broadcast.
     */
    private PlaybackState state = PlaybackState.Stopped;
    private String nowPlayingText = "";
    /**
     * Created in onCreate on the main thread, so the work posted by the static callbacks runs
     * there and not on the manager's worker thread.
     */
    private Handler handler;
    private LocalBroadcastManager broadcastManager;

    /**
     * Called by a PlaylistManager on its worker thread after a fresh read. A PLAY intent that waits
     * for this playlist plays it now; a stopped service takes the new copy of its playlist.
     */
    static void onPlaylistLoaded(final Playlist loaded) {
        // The volatile field is read once into a local, so an onDestroy that clears it cannot fall
        // between the null check and the use.
        final AudioService service = instance;
        if (service != null) {
            service.handler.post(new Runnable() {
                @Override
                public void run() {
                    // Worked case: PLAY for track 3 of playlist B while A is held sets
                    // pendingPlaylistId to B, trackIndex to 3 and autoPlay. When B arrives here,
                    // autoPlay is cleared first and play(3) runs on the new copy.
                    if (service.autoPlay && loaded.id.equals(service.pendingPlaylistId)) {
                        service.autoPlay = false;
                        service.playlist = loaded;
                        service.play(service.trackIndex);
                    } else if (service.isStopped() && loaded.isSameAs(service.playlist)) {
                        service.playlist = loaded;
                    }
                }
            });
        }
    }

    /**
     * Called by a PlaylistManager with the playlist as it was before expanding. A stopped service
     * forgets it, so no screen takes the old tracks from the service.
     */
    static void onPlaylistExpanded(final Playlist old) {
        final AudioService service = instance;
        if (service != null) {
            service.handler.post(new Runnable() {
                @Override
                public void run() {
                    // Only when stopped; while a track is prepared, the old playlist stays in use.
                    if (service.isStopped() && old.isSameAs(service.playlist)) {
                        service.playlist = null;
                    }
                }
            });
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        handler = new Handler();
        broadcastManager = LocalBroadcastManager.getInstance(this);
        // instance is set last, so the static callbacks never reach a service whose handler or
        // broadcastManager is missing.
        instance = this;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // A new ServiceBinder is built around this service on each bind.
        return new ServiceBinder<>(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String action = intent.getAction();
            if (ACTION_PLAY.equals(action)) {
                // -1 when the extra is missing; play then falls back to the current track or the
                // first one.
                int index = intent.getIntExtra(EXTRA_TRACK_INDEX, -1);
                String playlistId = intent.getStringExtra(EXTRA_PLAYLIST_ID);
                PendingIntent loadIntent = intent.getParcelableExtra(EXTRA_PLAYLIST_LOAD_INTENT);
                // Waiting is chosen only when both the id and the PendingIntent are present and
                // the service holds no playlist or a different one. With the same playlist already
                // held, play runs at once.
                if (playlistId != null && loadIntent != null && (playlist == null || !playlistId.equals(playlist.id))) {
                    // Another screen's playlist: its manager reads it, then onPlaylistLoaded plays.
                    pendingPlaylistId = playlistId;
                    trackIndex = index;
                    autoPlay = true;
                    try {
                        loadIntent.send();
                    } catch (PendingIntent.CanceledException e) {
                        // The PendingIntent can no longer be sent, so no load will come; clearing
                        // autoPlay keeps a later read of that playlist from starting playback.
                        autoPlay = false;
                    }
                } else {
                    play(index);
                }
            } else if (ACTION_PAUSE.equals(action)) {
                // PAUSE while preparing, paused or stopped does nothing.
                if (state == PlaybackState.Playing) {
                    player.pause();
                    setState(PlaybackState.Paused);
                    // false leaves the foreground state but keeps the notification shown.
                    stopForeground(false);
                }
            } else if (ACTION_STOP.equals(action)) {
                stop();
            } else if (ACTION_PREVIOUS.equals(action)) {
                if (playlist != null) {
                    // previous and advance only move the current index; playCurrent then prepares
                    // the new current track, or stops the service if getCurrentItem now yields
                    // null.
                    playlist.previous();
                    playCurrent();
                }
            } else if (ACTION_NEXT.equals(action)) {
                if (playlist != null) {
                    // MANUAL marks a skip made by the user, as against COMPLETED in onCompletion
                    // for a track that ran to its end.
                    playlist.advance(Playlist.AdvanceReason.MANUAL);
                    playCurrent();
                }
            }
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // instance is cleared first so that static callbacks arriving now find no service, and
        // runnables already posted are dropped before the player is freed.
        instance = null;
        handler.removeCallbacksAndMessages(null);
        releasePlayer();
        super.onDestroy();
    }

    public Playlist getPlaylist() {
        return playlist;
    }

    /**
     * Does not touch the player; a prepared track goes on until the next playCurrent.
     */
    public void setPlaylist(Playlist playlist) {
        this.playlist = playlist;
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    public AudioItem getCurrentItem() {
        return playlist != null ? playlist.getCurrentItem() : null;
    }

    public PlaybackState getState() {
        return state;
    }

    public boolean isPlaying() {
        return state == PlaybackState.Playing;
    }

    public boolean isPaused() {
        return state == PlaybackState.Paused;
    }

    public boolean isStopped() {
        return state == PlaybackState.Stopped;
    }

    /** A prepared track, playing or paused. */
    public boolean hasTrack() {
        return state == PlaybackState.Playing || state == PlaybackState.Paused;
    }

    /** The current track comes from the network. */
    public boolean isStreaming() {
        AudioItem item = getCurrentItem();
        return !isStopped() && item != null && item.hasUri();
    }

    public String getNowPlayingText() {
        return nowPlayingText;
    }

    public int getDuration() {
        // The player is only asked while a track is playing or paused, never while it is preparing
        // or stopped; otherwise 0.
        return hasTrack() ? player.getDuration() : 0;
    }

    /** In ms; -1 without a prepared track. */
    public int getPosition() {
        return hasTrack() ? player.getCurrentPosition() : -1;
    }

    public void seekTo(int position) {
        if (hasTrack()) {
            // Screens hear the requested position in a POSITION_CHANGED broadcast right after the
            // seek is issued.
            player.seekTo(position);
            Intent intent = broadcast(BROADCAST_POSITION_CHANGED);
            intent.putExtra(EXTRA_SEEK_POSITION, position);
            broadcastManager.sendBroadcast(intent);
        }
    }

    public Playlist.RepeatMode getRepeatMode() {
        // With no playlist, OFF and SEQUENTIAL are reported and setRepeatMode does nothing.
        return playlist != null ? playlist.repeatMode : Playlist.RepeatMode.OFF;
    }

    public void setRepeatMode(Playlist.RepeatMode mode) {
        if (playlist != null) {
            playlist.repeatMode = mode;
        }
    }

    public Playlist.ShuffleMode getShuffleMode() {
        return playlist != null ? playlist.shuffleMode : Playlist.ShuffleMode.SEQUENTIAL;
    }

    /**
     * These getters hand out the private action strings so that screens can build command intents
     * for this service.
     */
    public String getPlayAction() {
        return ACTION_PLAY;
    }

    public String getPauseAction() {
        return ACTION_PAUSE;
    }

    public String getStopAction() {
        return ACTION_STOP;
    }

    public String getNextAction() {
        return ACTION_NEXT;
    }

    public String getPreviousAction() {
        return ACTION_PREVIOUS;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Runs when prepareAsync finishes: playback starts, the state becomes Playing, and the
        // service enters the foreground with its notification.
        mp.start();
        setState(PlaybackState.Playing);
        startForeground(NOTIFICATION_ID, buildNotification());
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // After the advance, playCurrent prepares whichever track is now current; with no
        // playlist, or no current item, it stops the service.
        if (playlist != null) {
            playlist.advance(Playlist.AdvanceReason.COMPLETED);
        }
        playCurrent();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        fail();
        // Returning true marks the error as handled, so MediaPlayer does not also call
        // onCompletion.
        return true;
    }

    /**
     * Resumes the paused or playing track at index; any other index (or the playlist's current
     * one when index is not valid, else the first) starts from the beginning.
     */
    private void play(int index) {
        if (playlist == null) {
            return;
        }
        // When this track is already prepared, a paused one resumes and a playing one is left
        // alone, so a repeated PLAY does not restart it. areSame compares uri and type, so a track
        // from a reloaded copy of the playlist still matches.
        if (hasTrack() && AudioItem.areSame(playlist.getItem(index), playerItem)) {
            if (state == PlaybackState.Paused) {
                player.start();
                setState(PlaybackState.Playing);
                startForeground(NOTIFICATION_ID, buildNotification());
            }
            return;
        }
        // Worked case: index -1 on a playlist whose current index is 2 keeps 2; if the current
        // index is not valid either, track 0 is chosen.
        if (playlist.isValidIndex(index)) {
            playlist.setCurrentIndex(index);
        } else if (!playlist.isValidIndex(playlist.getCurrentIndex())) {
            playlist.setCurrentIndex(0);
        }
        playCurrent();
    }

    /** Prepares the playlist's current track; without one, stops. */
    private void playCurrent() {
        // The old player is released before a new one is made, so this service holds at most one
        // MediaPlayer.
        releasePlayer();
        AudioItem item = getCurrentItem();
        if (item == null) {
            stop();
            return;
        }
        player = new MediaPlayer();
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        // PARTIAL_WAKE_LOCK keeps the CPU running during playback while the screen is off; it
        // needs the WAKE_LOCK permission.
        player.setWakeMode(this, PowerManager.PARTIAL_WAKE_LOCK);
        player.setOnPreparedListener(this);
        player.setOnCompletionListener(this);
        player.setOnErrorListener(this);
        // play compares against playerItem later. The track-changed and now-playing broadcasts go
        // out before the source is opened, so screens update even when opening fails.
        playerItem = item;
        nowPlayingText = item.title;
        broadcastManager.sendBroadcast(broadcast(BROADCAST_TRACK_CHANGED));
        broadcastNowPlayingText();
        try {
            if (item.isAsset()) {
                // Assets lie in the playlist's folder, as the screens open them.
                String name = playlist.folder != null && !"".equals(playlist.folder)
                        ? playlist.folder + "/" + item.uri : item.uri;
                AssetFileDescriptor afd = getAssets().openFd(name);
                try {
                    // The descriptor gives the asset's offset and length inside the app package;
                    // it is closed once setDataSource has returned.
                    player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                } finally {
                    afd.close();
                }
            } else {
                // A finished download of the track plays from its cached file.
                AudioCacheMap cache = AudioCacheService.getCacheMap("audio_cache.dat");
                // Worked case: a persistent entry whose file still exists plays from that file. A
                // missing cache map, a non-persistent entry, an empty path or a deleted file all
                // fall back to streaming item.uri.
                String path = cache != null && cache.isCached(item.uri) ? cache.getPath(item.uri) : "";
                player.setDataSource(path.length() > 0 && new File(path).exists() ? path : item.uri);
            }
        } catch (IOException e) {
            e.printStackTrace();
            fail();
            return;
        }
        // The state stays Preparing until onPrepared or onError runs.
        setState(PlaybackState.Preparing);
        player.prepareAsync();
    }

    private void stop() {
        releasePlayer();
        nowPlayingText = "";
        broadcastNowPlayingText();
        setState(PlaybackState.Stopped);
        // true also removes a notification left in place by a pause.
        stopForeground(true);
        stopSelf();
    }

    /** Reports that the current track cannot be played, and stops. */
    private void fail() {
        AudioItem item = getCurrentItem();
        String message = getString(R.string.audio_service_error, item != null ? item.title : "");
        // stop runs before the error broadcast, so listeners have already received Stopped when
        // the message arrives.
        stop();
        Intent intent = broadcast(BROADCAST_ERROR);
        intent.putExtra(EXTRA_ERROR_MESSAGE, message);
        broadcastManager.sendBroadcast(intent);
    }

    private void releasePlayer() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    private void setState(PlaybackState newState) {
        state = newState;
        Intent intent = broadcast(BROADCAST_STATE_CHANGED);
        intent.putExtra(EXTRA_STATE, newState.name());
        intent.putExtra(EXTRA_PLAYER_TYPE, 0);
        broadcastManager.sendBroadcast(intent);
    }

    private void broadcastNowPlayingText() {
        Intent intent = broadcast(BROADCAST_NOW_PLAYING_TEXT_CHANGED);
        intent.putExtra(EXTRA_NOW_PLAYING_TEXT, nowPlayingText);
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * Every broadcast from this service carries the default category, so a receiver's filter must
     * list that category to match.
     */
    private static Intent broadcast(String action) {
        Intent intent = new Intent(action);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        return intent;
    }

    /** Shows the track playing; a tap opens the screen that owns the playlist. */
    private Notification buildNotification() {
        // From Android O a notification needs a channel; creating it again with the same id keeps
        // the existing channel, so this runs on every build.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    getString(R.string.audio_service_channel), NotificationManager.IMPORTANCE_LOW));
        }
        Intent open = new Intent();
        // playlist.id is used as the class name of the activity to open, so a tap only works when
        // the id names an activity of this app.
        open.setClassName(this, playlist.id);
        open.putExtra("fromNotification", true);
        // FLAG_IMMUTABLE is only added from Android M onward; FLAG_UPDATE_CURRENT refreshes the
        // extras of an existing PendingIntent with request code 0.
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        // setOngoing keeps the user from swiping the notification away while it is shown.
        return new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.ic_media_play)
                .setContentTitle(nowPlayingText)
                .setContentIntent(PendingIntent.getActivity(this, 0, open, flags))
                .setOngoing(true)
                .build();
    }
}
