/*
 * Runs an audio playlist screen. It builds or loads a playlist, shows it in a RecyclerView, and
 * controls playback through a bound AudioService, while a bound AudioCacheService handles
 * downloads. Playlists come either straight from resource arrays or from a playlist-manager
 * service that loads, expands and saves a JSON file and answers with local broadcasts, which
 * PlaylistManagerReceiver turns into a new playlist for the list and the player. Services are
 * bound and receivers registered in onStart and released in onStop. Most UI updates first check
 * isPlayingCurrentPlaylist, so the controls only reflect the service while it plays this list.
 */
package com.ixlerel.dev478698.app693130;

import android.Manifest;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.graphics.PorterDuff;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ixlerel.dev478698.app693130.Playlist.RepeatMode;
import com.ixlerel.dev478698.app693130.Playlist.ShuffleMode;

import java.io.File;
import java.io.IOException;

public class Audioplayer_1587575940_d49c3d3beb
extends AndromoActivity
implements
        View.OnClickListener,
        PlaylistAdapter.ItemClickListener,
        PlaylistAdapter.ContextMenuListener {

    /**
     * Shared-preferences file holding the shuffle and repeat mode names. The list scroll position
     * and player state go to getPreferences instead, which is a separate per-activity file.
     */
    private final static String PREF_NAME = "com.ixlerel.dev478698.app693130.AudioActivity";
    /**
     * The next three keys are written by saveListIndex into getPreferences. restoreListIndex reads
     * the list index back to restore the scroll position.
     */
    private final static String KEY_CURRENT_TRACK = "currentTrack";
    private final static String KEY_LIST_INDEX = "listIndex";
    private final static String KEY_PLAYER_STATE = "playerState";
    /**
     * Both mode keys hold an enum constant name, which savedShuffleMode and savedRepeatMode parse
     * back with valueOf.
     */
    private final static String KEY_PLAYLIST_MODE = "PLAYLIST_MODE";
    private final static String KEY_REPEAT_MODE = "REPEAT_MODE";

    /**
     * File name that the playlist manager loads from and saves to for this screen.
     */
    private static final String PLAYLIST_FILENAME = "Audioplayer_1587575940_d49c3d3beb_playlist.json";
    /**
     * 86400000 ms = 24 × 60 × 60 × 1000, one day. It is passed as the maximum age when the saved
     * playlist file is loaded.
     */
    private static final long PLAYLIST_MAX_AGE_MILLIS = 86400000L;

    /**
     * Managed dialog ids: the progress dialog is shown while track details load, and the info
     * dialog is built in onCreateDialog and filled in onPrepareDialog.
     */
    private static final int DIALOG_TRACK_INFO = 2;
    private static final int DIALOG_TRACK_INFO_PROGRESS = 3;
    /**
     * Request code for the system write-settings screen, checked in onActivityResult. It is
     * distinct from the permission request codes 1 to 3 used by setSoundWithPermission.
     */
    private static final int REQUEST_CODE_WRITE_SETTINGS = 50;

    private static AndromoActivity.ThemeChecker themeChecker = new AndromoActivity.ThemeChecker();

    /**
     * Toolbar seed color, set in onToolbarSwatchReady and used as the music-controls background.
     */
    private int toolbarColor;
    /**
     * Last text passed to setTrackTitle, kept even when the view is missing. It is saved in
     * instance state and compared with the no_track string to decide when the title may be
     * replaced or blanked.
     */
    private String statusText;
    private AudioService audioService;
    private AudioServiceReceiver audioServiceReceiver;
    /**
     * True from the cache service connection until onStop or a disconnect. isCached and the sync
     * task depend on audioCacheService being set.
     */
    private boolean cacheBound;
    private AudioCacheService audioCacheService;
    private SetRingtoneReceiver ringtoneReceiver;
    private PlaylistManagerReceiver playlistReceiver;
    private LocalBroadcastManager localBroadcast;
    /**
     * Started each time the cache service connects and cancelled in onStop.
     */
    private CacheSyncTask cacheSyncTask;
    private View trackInfoView;
    /**
     * Vertical scroll offset of the track info dialog. onSaveInstanceState captures it while the
     * dialog is showing, and onPrepareDialog restores it.
     */
    int trackInfoScrollY;
    /**
     * This and the next five strings hold the track info dialog content. They are filled by
     * setTrackInfo or the TrackInfoTask listener, read by onPrepareDialog, and carried across
     * recreation in saved state.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Track whose details are being fetched. It is saved as a parcelable, so a recreated activity
     * knows a fetch was in progress.
     */
    AudioItem pendingTrack;
    /**
     * Task currently fetching track details. It is cancelled when the progress dialog is cancelled
     * or the activity is destroyed.
     */
    TrackInfoTask infoTask;
    /**
     * Stream url whose metadata load last failed with code -1 or -3; isNewHtml makes a repeat
     * request for that url skip the network load. It is volatile, so a write made on whichever
     * thread runs the loader callback is visible to the UI thread.
     */
    volatile String lastBadHtml;
    /**
     * True when the track resources must be expanded by the playlist manager. It gates loading in
     * onRestart and saving in onStop.
     */
    private boolean playlistExpandable;
    private boolean pendingAutoPlay;
    private boolean retaining;
    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    private MenuItem refreshItem;
    /**
     * Records a spinner request made before onCreateOptionsMenu has created refreshItem, so the
     * menu can start the spinner once it exists.
     */
    private boolean startProgressWhenReady;
    /**
     * Whether the refresh menu item is kept. It is set only for expandable playlists.
     */
    private boolean needRefresh;
    /**
     * True while the track info dialog is open. It is cleared by the dialog's OK and cancel
     * handlers and saved across recreation.
     */
    boolean showingTrackInfo;
    private Playlist playlist;
    private BindTask bindTask;
    private SeekBar seekBar;
    private TextView currentTimeView;
    private TextView totalTimeView;
    private TextView trackTitleView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    /**
     * -1 means not resolved yet; onCreate fills it from AppColors. It is passed to
     * AppColors.getAppName for the share fallback text.
     */
    int accentColor = -1;
    /**
     * A system-sound request waiting on a permission step: the type is the menu group (1 ringtone,
     * 2 notification, 3 alarm) and the index is the list position. Both fields are -1 when nothing
     * is pending.
     */
    private int pendingType = -1;
    private int pendingIndex = -1;
    private PlayerType playerType = PlayerType.STREAM;
    private Toast toast = null;
    /**
     * Starting tints, replaced in applyColors from the toolbar theme or the glow color.
     */
    private int activeColor = -536870913;
    private int inactiveColor = -536870913;
    /**
     * serviceBound turns true in onServiceConnected. serviceBinding is set when bindService is
     * called and cleared only in onStop, so onStart never binds twice in one started period.
     */
    private boolean serviceBound = false;
    private boolean serviceBinding = false;
    private boolean ringtoneEnabled = true;
    private boolean notificationEnabled = true;
    private boolean alarmEnabled = true;
    private boolean shareEnabled = true;
    private boolean shareMenuEnabled = true;
    /**
     * Flipped on every blink tick, so the current-time label alternates between visible and
     * invisible.
     */
    private boolean blinkVisible = false;
    private final Handler handler = new Handler();
    /**
     * Display rotation recorded in onCreate.
     */
    private int displayRotation = -1;
    /**
     * List position from the AutoPlayTrack intent extra, or -1. It is consumed once, by
     * onServiceConnected or refreshList, and then reset to -1.
     */
    private int autoPlayTrack = -1;

    private ServiceConnection audioConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The binder carries a reference to the service object. audioService can still come
            // out null, which is why the checks below test it.
            audioService = (AudioService) ((ServiceBinder) service).serviceRef.get();
            serviceBound = true;

            // The UI is refreshed first, so a paused track on this list shows its position and
            // starts blinking straight away.
            updatePlaybackUi();
            if (audioService != null && isPlayingCurrentPlaylist() && audioService.getState() == AudioService.PlaybackState.Paused)
                startBlink();

            // This block reconciles the activity's playlist with the one the service already
            // holds.
            if (playlist != null && audioService != null) {
                Playlist servicePlaylist = audioService.getPlaylist();
                if (servicePlaylist != null && servicePlaylist.size() != 0) {
                    // When the service's list has the same contents, the activity adopts the
                    // service's instance, so both share its current index and state, and the
                    // adapter is pointed at it. A different non-empty list is left alone, and the
                    // service keeps playing it.
                    if (playlist.isSameAs(servicePlaylist)) {
                        playlist = servicePlaylist;
                        audioService.trackIndex = 0;
                        audioService.setAutoPlay(false);
                        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
                        if (adapter != null)
                            adapter.setPlaylist(servicePlaylist);
                    }
                }
                else {
                    // The service holds no list or an empty one, so it receives this activity's
                    // list. Autoplay is turned off and the track index reset, as everywhere else
                    // this activity hands over a playlist.
                    audioService.setPlaylist(playlist);
                    audioService.trackIndex = 0;
                    audioService.setAutoPlay(false);
                }
                // A requested autoplay position runs only once the service is available here, then
                // both autoplay markers are cleared.
                if (autoPlayTrack >= 0) {
                    playTrack(autoPlayTrack);
                    autoPlayTrack = -1;
                    pendingAutoPlay = false;
                }
                else if (pendingAutoPlay) {
                    playTrack(0);
                    pendingAutoPlay = false;
                }
            }

            // The icons are refreshed last, because currentShuffleMode and currentRepeatMode can
            // fall back to the service's modes.
            refreshModeIcons();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only the flag is cleared; audioService keeps its last reference until onDestroy.
            serviceBound = false;
        }
    };

    private ServiceConnection cacheConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Unlike the audio connection, nothing below checks the resolved cache service for
            // null before using it.
            audioCacheService = (AudioCacheService) ((ServiceBinder) service).serviceRef.get();
            cacheBound = true;

            // Both cache files are set before the sync task starts, so the task sees entries for
            // this screen's tracks.
            audioCacheService.setSharedCacheFile("audio_cache.dat");
            audioCacheService.setCacheFile("Audioplayer_1587575940_d49c3d3beb_cache.dat");
            // A fresh task is created on each connection, because an AsyncTask can execute only
            // once. The activity field must be set before execute, since doInBackground reads
            // everything through it.
            cacheSyncTask = new CacheSyncTask();
            cacheSyncTask.activity = Audioplayer_1587575940_d49c3d3beb.this;
            cacheSyncTask.execute();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            cacheBound = false;
            // The bind task reference is dropped along with the connection.
            bindTask = null;
        }
    };

    // Blinks the current time while playback is paused
    private BlinkController blinkController = new BlinkController(new Runnable() {
        @Override
        public void run() {
            if (currentTimeView != null) {
                currentTimeView.setVisibility(blinkVisible ? View.VISIBLE : View.INVISIBLE);
                blinkVisible = !blinkVisible;
            }
        }
    });

    private Runnable seekUpdater = new Runnable() {
        @Override
        public void run() {
            if (audioService != null) {
                if (seekBar != null) {
                    // Positions feed the seek bar directly, because updatePlaybackUi set its max
                    // to the track duration. A position of -1 means none is available, and the
                    // time then shows 0:00.
                    int seekPos = audioService.getPosition();
                    if (seekPos != -1) {
                        seekBar.setProgress(seekPos);
                        setCurrentTime(TimeFormatter.format(seekPos));
                    }
                    else {
                        seekBar.setProgress(seekPos);
                        setCurrentTime("0:00");
                    }
                    // Try again in a short while
                    if (audioService.isPlaying()) {
                        // The runnable reposts itself on the seek bar every 1000 ms only while
                        // playing, so polling ends on pause or stop until updatePlaybackUi posts
                        // it again.
                        seekBar.postDelayed(this, 1000L);
                    }
                }
            }
        }
    };

    /**
     * Builds share text for a track. With title "Song", no artist, album "Best" and year "1999"
     * the result is "Song (Best, 1999)"; an artist comes first, as in "Song (Art, Best, 1999)". A
     * track with a uri gets a space and the uri appended. With an empty title only the uri is
     * used. The text always goes through the listening_to format, so a null track still yields
     * that string with an empty argument.
     */
    private String nowPlayingText(AudioItem track) {
        String nowPlayingText = "";

        if (track != null) {
            final String title = track.title;
            if (title != null && title.length() > 0) {
                final String artist = track.artist;
                final String album = track.album;
                final String year = track.year;
                final boolean hasArtist = (artist != null && artist.length() > 0);
                final boolean hasAlbum = (album != null && album.length() > 0);
                final boolean hasYear = (year != null && year.length() > 0);
                nowPlayingText = title;
                // The parentheses are added only when at least one of artist, album or year is
                // non-empty, so a bare title stays "Song".
                if (hasArtist || hasAlbum || hasYear) {
                    nowPlayingText += " (";
                    if (hasArtist) {
                        nowPlayingText += artist;
                        if (hasAlbum)
                            nowPlayingText += ", " + album;
                        if (hasYear)
                            nowPlayingText += ", " + year;
                    }
                    else {
                        if (hasAlbum) {
                            nowPlayingText += album;
                            if (hasYear)
                                nowPlayingText += ", " + year;
                        }
                        else if (hasYear)
                            nowPlayingText += year;
                    }
                    nowPlayingText += ")";
                }
                if (track.hasUri())
                    nowPlayingText = (nowPlayingText.length() > 0 ? nowPlayingText + " " : nowPlayingText) + track.uri;
            }
            else {
                String albumUrl = track.uri;
                if (albumUrl != null && albumUrl.length() > 0)
                    nowPlayingText = track.uri;
            }
        }

        return getString(R.string.listening_to, nowPlayingText);
    }

    /**
     * Second step of setting a system sound, reached once write-settings access is available. It
     * ensures WRITE_EXTERNAL_STORAGE is granted, then calls setSystemSound. The type doubles as
     * the permission request code, so onRequestPermissionsResult can tell which sound to set,
     * while pendingIndex carries the list position across the asynchronous request.
     */
    private void setSoundWithPermission(int type, int index) {
        // The pending fields are stored before any dialog or request, because the result arrives
        // later in callbacks that read them.
        pendingType = type;
        pendingIndex = index;
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {

            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                // In the explanation dialog, the positive button requests the permission with
                // pendingType as its code. Any other button clears the pending request.
                DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                ActivityCompat.requestPermissions(Audioplayer_1587575940_d49c3d3beb.this,
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        pendingType);
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                                pendingType = -1;
                                pendingIndex = -1;
                                break;
                            default:
                                pendingType = -1;
                                pendingIndex = -1;
                                break;
                        }
                    }
                };
                // Dismissing the explanation with back or an outside tap also abandons the
                // request.
                DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        pendingType = -1;
                        pendingIndex = -1;
                    }
                };

                showConfirmDialog(getString(R.string.file_save_permission_request), okListener, cancelListener);
            } else {
                // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        type);
            }
        } else {
            // With the permission already granted, the menu group maps to the RingtoneManager
            // constants, and the pending fields are cleared. A type outside 1 to 3 sets nothing
            // but still clears them.
            switch (type) {
                case 1:
                    setSystemSound(index, RingtoneManager.TYPE_RINGTONE);
                    break;
                case 2:
                    setSystemSound(index, RingtoneManager.TYPE_NOTIFICATION);
                    break;
                case 3:
                    setSystemSound(index, RingtoneManager.TYPE_ALARM);
                    break;
            }
            pendingType = -1;
            pendingIndex = -1;
        }
    }

    /**
     * Asks the playlist manager service to load the saved JSON file, no older than maxAge. The
     * answer arrives as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast;
     * PlaylistManagerReceiver handles the second by expanding the resources instead.
     */
    private void startPlaylistLoad(long maxAge) {
        Intent intent = new Intent("com.ixlerel.dev478698.app693130.Audioplayer_1587575940_d49c3d3beb.PlaylistManager.action.LOAD",
                null, this, Audioplayer_1587575940_d49c3d3beb_PlaylistManager.class);
        intent.putExtra("com.ixlerel.dev478698.app693130.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
        intent.putExtra("com.ixlerel.dev478698.app693130.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        startService(intent);
    }

    /**
     * Finishes a live-stream info fetch, possibly called from the loader's callback. The task
     * references are cleared at once, while the dialog work is posted to the main-thread handler:
     * remove the progress dialog, fill the fields, reset the scroll and show the info dialog.
     */
    private void showTrackInfo(final AudioItem track, final StreamMetadata metadata) {
        infoTask = null;
        pendingTrack = null;
        if (handler != null)
            handler.post(new Runnable() {

                @Override
                public void run() {
                    removeDialog(DIALOG_TRACK_INFO_PROGRESS);
                    setTrackInfo(track, metadata);
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    showDialog(DIALOG_TRACK_INFO);
                    isNewHtml(track.uri);
                }

            });
    }

    private void setTrackInfo(AudioItem track, StreamMetadata metadata) {
        // Empty metadata is detected by identity with the StreamMetadata.empty() instance, so only
        // that object or null takes the plain branch.
        if (metadata != null && metadata != StreamMetadata.empty()) {
            final String lineSeparator = System.getProperty("line.separator");
            // For a station "Radio" playing "Tune", the title becomes "Radio", two line
            // separators, then "Tune". The stats text has five lines, starting with online or
            // offline depending on whether streamStatus is non-zero.
            trackInfoTitle = metadata.getSongTitle().length() > 0
                    ? track.title + lineSeparator + lineSeparator + metadata.getSongTitle()
                    : track.title;
            trackInfoShoutcast = getString(metadata.streamStatus != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline) + lineSeparator
                    + getString(R.string.metadata_current_listeners, metadata.currentListeners, metadata.uniqueListeners) + lineSeparator
                    + getString(R.string.metadata_peak_listeners, metadata.peakListeners) + lineSeparator
                    + getString(R.string.metadata_max_listeners, metadata.maxListeners) + lineSeparator
                    + getString(R.string.metadata_bitrate, metadata.bitrate);
        }
        else {
            trackInfoTitle = track.title;
            trackInfoShoutcast = "";
        }
        // Artist, album and year are always cleared here, so onPrepareDialog hides those sections
        // for live streams.
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = track.description;
    }

    /**
     * SHUFFLE keeps the current drawable and tints it with the active color. SEQUENTIAL and any
     * other value reset the shuffle drawable with the inactive tint.
     */
    private void updateShuffleIcon(ShuffleMode shuffleMode) {
        ImageButton shuffleIndicator = (ImageButton)findViewById(R.id.indicator_shuffle);
        if (shuffleIndicator != null) {
            switch (shuffleMode) {
                case SEQUENTIAL:
                    shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    shuffleIndicator.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
                    break;
                case SHUFFLE:
                    shuffleIndicator.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
                    break;
                default:
                    shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    shuffleIndicator.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
                    break;
            }
        }
    }

    /**
     * Applies a shuffle mode to the activity's playlist and the service's playlist, stores the
     * mode name, and shows the toast when a message is given; menu callers pass null to skip it.
     */
    private void setShuffleMode(ShuffleMode shuffleMode, String toastMessage) {
        if (playlist != null) {
            playlist.shuffleMode = shuffleMode;
            if (shuffleMode == ShuffleMode.SHUFFLE)
                playlist.shuffle();
        }
        Playlist p = audioService != null ? audioService.getPlaylist() : null;
        if (p != null) {
            p.shuffleMode = shuffleMode;
            // The service's list is shuffled only when it does not equal the activity's list, or
            // when there is none. A list that compares equal was already shuffled above and is not
            // shuffled twice.
            if (shuffleMode == ShuffleMode.SHUFFLE && (playlist != null ? !p.equals(playlist) : true))
                p.shuffle();
        }
        updateShuffleIcon(shuffleMode);
        SharedPreferences prefs = prefs();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(KEY_PLAYLIST_MODE, shuffleMode.name());
                // commit writes synchronously, so the next currentShuffleMode call reads the new
                // value.
                editor.commit();
            }
        }
        if (toastMessage != null && toastMessage.length() > 0)
            showToast(toastMessage);
    }

    /**
     * ONE_TRACK switches to the repeat-one drawable. ALL_TRACKS uses the plain repeat drawable
     * with the active tint. OFF and any other value use the plain drawable with the inactive tint.
     */
    private void updateRepeatIcon(RepeatMode repeatMode) {
        ImageView repeatIndicator = (ImageView)findViewById(R.id.indicator_repeat);
        if (repeatIndicator != null) {
            switch (repeatMode) {
                case OFF:
                    repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    repeatIndicator.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
                    break;
                case ONE_TRACK:
                    repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
                    repeatIndicator.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
                    break;
                case ALL_TRACKS:
                    repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    repeatIndicator.setColorFilter(ThemeAttributes.getColor(this, R.attr.colorPrimary));
                    repeatIndicator.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
                    break;
                default:
                    repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    repeatIndicator.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
                    break;
            }
        }
    }

    /**
     * Pushes the repeat mode to the service and the activity's playlist, updates the icon, stores
     * the mode name, and shows the toast only for a non-empty message.
     */
    private void setRepeatMode(RepeatMode repeatMode, String toastMessage) {
        if (audioService != null)
            audioService.setRepeatMode(repeatMode);
        if (playlist != null)
            playlist.repeatMode = repeatMode;
        updateRepeatIcon(repeatMode);
        SharedPreferences prefs = prefs();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(KEY_REPEAT_MODE, repeatMode.name());
                editor.commit();
            }
        }
        if (toastMessage != null && toastMessage.length() > 0)
            showToast(toastMessage);
    }

    /**
     * The same listener serves both buttons, so callers tell OK from Cancel by the which argument.
     * Back or an outside tap goes to cancelListener instead.
     */
    private void showConfirmDialog(String message, DialogInterface.OnClickListener listener, DialogInterface.OnCancelListener cancelListener) {
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, listener)
                .setNegativeButton(android.R.string.cancel, listener)
                .setOnCancelListener(cancelListener)
                .create()
                .show();
    }

    private void updatePlayPauseButtons(boolean isPlaying) {
        // Exactly one of the two buttons is shown. Pause appears only when isPlaying is true and
        // the service plays this list. For example, with the service playing another list, play
        // stays visible even though isPlaying is true.
        boolean playButtonVisible = !(isPlaying && isPlayingCurrentPlaylist());
        if (playButton == null) {
            playButton = (ImageButton)findViewById(R.id.play);
        }
        if (playButton != null) {
            if (!playButtonVisible)
                playButton.setVisibility(View.GONE);
            else
                playButton.setVisibility(View.VISIBLE);
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (!playButtonVisible)
                pauseButton.setVisibility(View.VISIBLE);
            else
                pauseButton.setVisibility(View.GONE);
        }
    }

    /**
     * True only when the cache service is bound, the string is non-empty, and a file exists at the
     * path getCachePath returns for it.
     */
    private boolean isCached(String albumUrl) {
        return audioCacheService != null && albumUrl != null && albumUrl.length() > 0
                && new File(audioCacheService.getCachePath(albumUrl)).exists();
    }

    /**
     * True for any non-null url other than the last failed one. onPrepareDialog uses it to avoid
     * repeating a metadata load that already failed.
     */
    private boolean isNewHtml(String html) {
        return html != null && !html.equals(lastBadHtml);
    }

    /**
     * First step when this app cannot modify system settings. It explains the need, then opens the
     * system screen for this package with REQUEST_CODE_WRITE_SETTINGS. onActivityResult continues
     * with setSoundWithPermission if access was granted; declining clears the pending request.
     */
    private void requestWriteSettings(int type, int index) {
        pendingType = type;
        pendingIndex = index;
        DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        // ACTION_MANAGE_WRITE_SETTINGS takes a "package:" uri naming the app whose
                        // page should open.
                        intent.setData(Uri.parse("package:com.ixlerel.dev478698.app693130"));
                        startActivityForResult(intent, REQUEST_CODE_WRITE_SETTINGS);
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                        pendingType = -1;
                        pendingIndex = -1;
                        break;
                    default:
                        pendingType = -1;
                        pendingIndex = -1;
                        break;
                }
            }
        };

        DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                pendingType = -1;
                pendingIndex = -1;
            }
        };

        showConfirmDialog(getString(R.string.write_settings_permission_request), okListener, cancelListener);
    }

    /**
     * Hands a freshly loaded or expanded playlist to the service without losing its current track.
     * Nothing happens without a service or a source list.
     */
    private void applyLoadedPlaylist(Playlist source) {
        if (audioService == null || source == null)
            return;
        Playlist destination = audioService.getPlaylist();
        if (destination != null) {
            // The index mapping runs only when the service holds a list other than the activity's
            // own playlist.
            if (!destination.equals(playlist)) {
                // When that list has different contents, the service keeps it untouched and source
                // is not installed.
                if (!destination.isSameAs(source))
                    return;

                // The destination's current index is kept while it still points at the service's
                // current item. Otherwise source is searched for that item, then for its uri.
                // Example: destination index 3 holds a different track, the playing item is found
                // at 5 in source, so source's current index becomes 5.
                int currIndex = destination.getCurrentIndex();
                if (currIndex == -1 || !AudioItem.areSame(destination.getItem(currIndex), audioService.getCurrentItem())) {
                    AudioItem currentItem = audioService.getCurrentItem();
                    if (currentItem != null) {
                        currIndex = source.indexOf(currentItem);
                        if (currIndex == -1)
                            currIndex = source.indexOfUri(currentItem.uri);
                    }
                    else
                        currIndex = -1;
                }
                if (source.isValidIndex(currIndex))
                    source.setCurrentIndex(currIndex);
            }

            // Copying the service state makes the list rows show the real play state.
            source.playerState = audioService.getState();
        }
        // A service with no playlist also ends up here and simply receives source.
        audioService.setPlaylist(source);
        audioService.trackIndex = 0;
    }

    private void showToast(String message) {
        if (message != null && message.length() > 0) {
            // One Toast is created and reused, so quick repeated taps replace the message instead
            // of queueing several toasts.
            if (toast == null)
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            if (toast != null) {
                toast.setText(message);
                toast.show();
            }
        }
    }

    private void applyColors(int glowColor) {
        // -1 means no glow color was supplied, so the active color comes from the toolbar theme's
        // text color. Without a toolbar theme, activeColor keeps its previous value.
        if (glowColor == -1) {
            int toolbarTheme = ThemeAttributes.getResourceId(this, R.attr.toolbar_theme);
            if (toolbarTheme != 0) {
                glowColor = ThemeAttributes.getTextColor(ThemeAttributes.getStyle(this, toolbarTheme));
                activeColor = glowColor;
            }
        }
        else {
            activeColor = glowColor;
        }

        // The inactive color starts equal to the active color and is derived from the toolbar
        // theme when one exists.
        inactiveColor = activeColor;
        int tt = ThemeAttributes.getResourceId(this, R.attr.toolbar_theme);
        if (tt != 0) {
            inactiveColor = ThemeAttributes.getInactiveColor(ThemeAttributes.getStyle(this, tt), activeColor);
        }

        ImageView ib = (ImageView)findViewById(R.id.play);
        if (ib != null)
            ib.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);

        ib = (ImageView)findViewById(R.id.pause);
        if (ib != null)
            ib.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);

        TextView tv = (TextView)findViewById(R.id.track_title);
        if (tv != null) {
            tv.setTextColor(activeColor);
        }
        tv = (TextView)findViewById(R.id.time_current);
        if (tv != null) {
            tv.setTextColor(activeColor);
        }

        ib = (ImageView)findViewById(R.id.prev);
        if (ib != null)
            ib.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);

        ib = (ImageView)findViewById(R.id.next);
        if (ib != null)
            ib.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);

        // The mode indicators start inactive. refreshModeIcons later tints them for the real
        // modes.
        ib = (ImageView)findViewById(R.id.indicator_shuffle);
        if (ib != null) {
            ib.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
        }
        ib = (ImageView)findViewById(R.id.indicator_repeat);
        if (ib != null) {
            ib.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
        }

        tv = (TextView)findViewById(R.id.time_total);
        if (tv != null) {
            tv.setTextColor(activeColor);
        }
    }

    /**
     * Runs its checks in order: storage mounted, playlist present, valid position, not a live
     * stream, and telephony for ringtones only. The first failure shows a long toast naming the
     * sound type. If all pass, it starts SetRingtoneService with the item, the playlist folder and
     * the RingtoneManager type.
     */
    private void setSystemSound(int position, int type) {
        if (!isStorageMounted()) {
            Toast.makeText(this,
                    getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(type)),
                    Toast.LENGTH_LONG).show();
        }
        else {
            if (playlist == null) {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
            else {
                AudioItem selectedItem = playlist.isValidIndex(position) ? playlist.getItem(position) : null;
                if (selectedItem == null) {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
                else {
                    if (selectedItem.type.isLive()) {
                        Toast.makeText(this,
                                getString(R.string.unable_to_set_live_stream, getSoundTypeName(type)),
                                Toast.LENGTH_LONG).show();
                    }
                    else {
                        // Devices without telephony may still set notification and alarm sounds;
                        // only the ringtone is refused.
                        if (!hasTelephony() && type == RingtoneManager.TYPE_RINGTONE)
                            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                        else {
                            Intent intent = new Intent(this, SetRingtoneService.class);
                            intent.putExtra("com.ixlerel.dev478698.app693130.SetRingtoneService.AUDIO_ITEM", selectedItem);
                            intent.putExtra("com.ixlerel.dev478698.app693130.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
                            intent.putExtra("com.ixlerel.dev478698.app693130.SetRingtoneService.RINGTONE_TYPE", type);
                            startService(intent);
                        }
                    }
                }
            }
        }
    }

    private void setTotalTime(String text) {
        if (totalTimeView == null)
            totalTimeView = (TextView)findViewById(R.id.time_total);
        if (totalTimeView != null)
            totalTimeView.setText(text);
    }

    /**
     * Sets the current index before anything else, so the index moves even if the adapter or the
     * service is missing and nothing is sent.
     */
    private void playTrack(int position) {
        if (playlist != null)
            playlist.setCurrentIndex(position);

        PlaylistAdapter adapter = (PlaylistAdapter)recyclerView.getAdapter();
        // The item comes from the adapter at the same position, which requires recyclerView to
        // have been set up in onCreate.
        final AudioItem item = adapter != null ? (AudioItem) adapter.getItem(position) : null;
        if (item != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.trackIndex = 0;
            audioService.setAutoPlay(false);

            // The play request goes through startService as well as binding, so the service keeps
            // running as a started service after this activity unbinds in onStop.
            Intent playIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            playIntent.putExtra("com.ixlerel.dev478698.app693130.extra.TRACK_INDEX", position);
            startService(playIntent);
            // Dropping the cached title view makes updatePlaybackUi replace the title with the
            // service's now-playing text.
            trackTitleView = null;
            // When the service is not bound yet, it is bound here and the method returns;
            // onServiceConnected refreshes the UI once the binding exists.
            if (!serviceBound) {
                serviceBinding = true;
                bindService(playIntent, audioConnection, Context.BIND_AUTO_CREATE);
                return;
            }
            updatePlaybackUi();
        }
    }

    private void setCurrentTime(String text) {
        if (currentTimeView == null)
            currentTimeView = (TextView)findViewById(R.id.time_current);
        if (currentTimeView != null)
            currentTimeView.setText(text);
    }

    private static String getAnalyticsEvent() {
        // Always returns "audio_event".
        return (("Audio").toLowerCase() + "_event");
    }

    /**
     * Takes RingtoneManager type constants, as setSystemSound passes them: 1 ringtone, 2
     * notification, 4 alarm. These are not the menu group ids, and any other value, such as 3,
     * throws IllegalArgumentException.
     */
    private String getSoundTypeName(int type) {
        int resId = -1;
        switch (type) {
            case 1: resId = R.string.ringtone ; break;
            case 2 : resId = R.string.notification_sound; break;
            case 4 : resId = R.string.alarm_sound; break;
            default:
                throw new IllegalArgumentException("Invalid type: " + String.valueOf(type));
        }

        return getString(resId);
    }

    private void setTrackTitle(String title) {
        // statusText is updated even when the view cannot be found, so saved state and later title
        // checks still see the text.
        statusText = title;
        if (trackTitleView == null)
            trackTitleView = (TextView)findViewById(R.id.track_title);
        if (trackTitleView != null)
            trackTitleView.setText(title);
    }

    /**
     * Asks the playlist manager to rebuild the playlist from the four resource arrays and save it
     * afterwards. The spinner stays until a PLAYLIST_EXPANDED or ERROR_EXPANDING broadcast, or
     * onStop, hides it.
     */
    private void startPlaylistExpand() {
        Intent intent = new Intent("com.ixlerel.dev478698.app693130.Audioplayer_1587575940_d49c3d3beb.PlaylistManager.action.EXPAND",
                null, getApplicationContext(), Audioplayer_1587575940_d49c3d3beb_PlaylistManager.class);
        Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
        expander.folder = "Audioplayer_1587575940_d49c3d3beb/playlist_7";
        expander.source = Playlist.PlaylistSource.AUTOMATIC;
        expander.shuffleMode = currentShuffleMode();
        expander.repeatMode = currentRepeatMode();
        expander.id = getClass().getName();
        // The playlist settings (folder, modes, id) reach the manager through its static
        // current-playlist setter before the service starts, while the resource ids travel in the
        // intent.
        Audioplayer_1587575940_d49c3d3beb_PlaylistManager.setCurrentPlaylist(expander.build());
        intent.putExtra("com.ixlerel.dev478698.app693130.PlaylistManager.extra.FILES_RES_ID",
                R.array.Audioplayer_1587575940_d49c3d3beb_track_files);
        intent.putExtra("com.ixlerel.dev478698.app693130.PlaylistManager.extra.TITLES_RES_ID",
                R.array.Audioplayer_1587575940_d49c3d3beb_track_titles);
        intent.putExtra("com.ixlerel.dev478698.app693130.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                R.array.Audioplayer_1587575940_d49c3d3beb_track_descriptions);
        intent.putExtra("com.ixlerel.dev478698.app693130.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                R.array.Audioplayer_1587575940_d49c3d3beb_track_types);
        intent.putExtra("com.ixlerel.dev478698.app693130.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
        // The manager is asked to save after expanding. Correspondingly, the EXPANDED branch of
        // PlaylistManagerReceiver, unlike the LOADED branch, does not call savePlaylist.
        intent.putExtra("com.ixlerel.dev478698.app693130.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(intent);
        showRefreshProgress();
    }

    private void refreshList() {
        if (recyclerView == null)
            return;

        if (recyclerView.getAdapter() == null) {
            // The first call creates the adapter with this activity as both click and context-menu
            // listener. Later calls only swap the playlist.
            recyclerView.setAdapter(new PlaylistAdapter(this, this, this, playlist, R.layout.audio_list_row_audioplayer_1587575940_d49c3d3beb));
        }
        else {
            PlaylistAdapter adapter = (PlaylistAdapter)recyclerView.getAdapter();
            if (adapter != null)
                adapter.setPlaylist(playlist);
        }

        // The scroll position is restored after the content is set, so the saved row exists to
        // scroll to.
        restoreListIndex();

        if (playlist != null && audioService != null) {
            if (autoPlayTrack >= 0) {
                // Autoplay starts only when the service is stopped, or paused on a list with other
                // contents. If the service is paused on this same list, nothing restarts, but
                // autoPlayTrack is still consumed.
                boolean isSame = playlist.isSameAs(audioService.getPlaylist());
                if (audioService.isStopped() || (audioService.isPaused() && !isSame))
                    playTrack(autoPlayTrack);
                autoPlayTrack = -1;
            }
            else {
                if (!pendingAutoPlay)
                    return;
                boolean isSame = playlist.isSameAs(audioService.getPlaylist());
                if (audioService.isStopped() || (audioService.isPaused() && !isSame))
                    playTrack(0);
            }
            pendingAutoPlay = false;
        }
    }

    /**
     * All mode preferences go through this private file, named by PREF_NAME.
     */
    private SharedPreferences prefs() {
        return getSharedPreferences(PREF_NAME, MODE_PRIVATE);
    }

    private RepeatMode currentRepeatMode() {
        // The stored preference wins. Because savedRepeatMode defaults to OFF, the playlist and
        // service fallbacks apply only when prefs() returns null.
        RepeatMode repeatMode = savedRepeatMode();
        if (repeatMode == null) {
            if (playlist != null)
                repeatMode = playlist.repeatMode;
            else {
                if (audioService != null)
                    repeatMode = audioService.getRepeatMode();
                else
                    repeatMode = RepeatMode.OFF;
            }
        }

        return repeatMode;
    }

    private ShuffleMode currentShuffleMode() {
        // Same order as currentRepeatMode: the stored preference, which defaults to SEQUENTIAL,
        // comes first, then the playlist, the service, and finally SEQUENTIAL.
        ShuffleMode shuffleMode = savedShuffleMode();
        if (shuffleMode == null) {
            if (playlist != null)
                shuffleMode = playlist.shuffleMode;
            else {
                if (audioService != null)
                    shuffleMode = audioService.getShuffleMode();
                else
                    shuffleMode = ShuffleMode.SEQUENTIAL;
            }
        }

        return shuffleMode;
    }

    private RepeatMode savedRepeatMode() {
        RepeatMode repeatMode = null;
        SharedPreferences preferences = prefs();
        if (preferences != null)
            repeatMode = RepeatMode.valueOf(preferences.getString(KEY_REPEAT_MODE, RepeatMode.OFF.name()));
        return repeatMode;
    }

    private ShuffleMode savedShuffleMode() {
        ShuffleMode shuffleMode = null;
        SharedPreferences preferences = prefs();
        if (preferences != null)
            shuffleMode = ShuffleMode.valueOf(preferences.getString(KEY_PLAYLIST_MODE, ShuffleMode.SEQUENTIAL.name()));
        return shuffleMode;
    }

    private void restoreListIndex() {
        SharedPreferences preferences = getPreferences(MODE_PRIVATE);
        if (preferences != null) {
            // Defaults to row 0 when nothing has been saved yet.
            final int firstVisibleItem = preferences.getInt(KEY_LIST_INDEX, 0);
            if (layoutManager != null)
                layoutManager.scrollToPosition(firstVisibleItem);
        }
    }

    private void saveListIndex() {
        if (layoutManager != null) {
            // -1 comes back when no row is fully visible, for example in an empty list, and is
            // stored as 0.
            int firstVisibleItem = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (firstVisibleItem == -1)
                firstVisibleItem = 0;
            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                SharedPreferences.Editor editor = prefs.edit();
                if (editor != null) {
                    editor.putInt(KEY_LIST_INDEX, firstVisibleItem);
                    // The player state name and current index are stored only when a playlist
                    // exists.
                    if (playlist != null) {
                        editor.putString(KEY_PLAYER_STATE, playlist.playerState.name());
                        editor.putInt(KEY_CURRENT_TRACK, playlist.getCurrentIndex());
                    }
                    editor.commit();
                }
            }
        }
    }

    private void resetSeekBar() {
        // The seek bar is looked up lazily, because onStop drops the cached reference.
        if (seekBar == null)
            seekBar = (SeekBar)findViewById(R.id.seekbar);
        if (seekBar != null)
            seekBar.setProgress(0);
        setCurrentTime("0:00");
    }

    private boolean isPlayingCurrentPlaylist() {
        // Compares contents with isSameAs rather than identity, and is false whenever either the
        // service or the playlist is missing.
        return (audioService != null && playlist != null && playlist.isSameAs(audioService.getPlaylist()));
    }

    private boolean canWriteSettings() {
        // Before API 23 there is no user-managed write-settings access, so it counts as granted.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                ? Settings.System.canWrite(this)
                : true;
    }

    private boolean hasTelephony() {
        TelephonyManager telephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);

        // True when no TelephonyManager is available, and false only when the phone type is
        // PHONE_TYPE_NONE.
        return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    private void startBlink() {
        if (blinkController != null)
            blinkController.start();
    }

    private static boolean isStorageMounted() {
        // Only MEDIA_MOUNTED passes, so read-only or absent external storage fails the check.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    private void showRefreshProgress() {
        // Expands the refresh item's action view when the menu exists. Otherwise the flag makes
        // onCreateOptionsMenu start it later.
        if (refreshItem != null) {
            MenuItemCompat.expandActionView(refreshItem);
            startProgressWhenReady = false;
        }
        else
            startProgressWhenReady = true;
    }

    private void hideRefreshProgress() {
        if (refreshItem != null)
            MenuItemCompat.collapseActionView(refreshItem);
        startProgressWhenReady = false;
    }

    private void updatePlaybackUi() {
        // The seek bar is found again on every call, because onStop nulls the field.
        seekBar = (SeekBar)findViewById(R.id.seekbar);
        if (seekBar != null) {
            // When the service is absent or busy with another list, the controls are reset to an
            // idle state, the title becomes no_track, blinking stops, and the list is redrawn.
            if (audioService == null || !isPlayingCurrentPlaylist()) {
                seekBar.setEnabled(false);
                seekBar.setProgress(0);
                updatePlayPauseButtons(false);
                setCurrentTime("0:00");
                setTotalTime("0:00");
                setTrackTitle(getString(R.string.no_track));
                stopBlink();
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null)
                    adapter.notifyDataSetChanged();
            }
            else {
                seekBar.setEnabled(true);
                if (audioService.hasTrack()) {
                    // The seek bar max is the track duration, so positions from the service map
                    // directly onto progress.
                    seekBar.setMax(audioService.getDuration());
                    // The title is replaced only when the view is uncached, no title exists yet,
                    // or it reads no_track. This keeps text that arrived through
                    // NOW_PLAYING_TEXT_CHANGED.
                    if (trackTitleView == null || statusText == null || statusText.equals(getString(R.string.no_track)))
                        setTrackTitle(audioService.getNowPlayingText());
                    int seekPos = audioService.getPosition();
                    if (seekPos != -1) {
                        seekBar.setProgress(seekPos);
                        setCurrentTime(TimeFormatter.format(seekPos));
                    }
                    else {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }
                    int duration = audioService.getDuration();
                    setTotalTime(duration != -1 ? TimeFormatter.format(duration) : "0:00");

                    // The one-second poller starts only while playing and stops itself when
                    // playback ends.
                    if (audioService.isPlaying())
                        seekBar.postDelayed(seekUpdater, 1000L);
                }
                else {
                    seekBar.setProgress(0);
                }

                // The listener is replaced on each call. Only user drags seek, and only while this
                // list is playing; the time label follows the drag either way.
                seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                    @Override
                    public void onProgressChanged(SeekBar seeker, int progress, boolean fromTouch) {
                        // Only react to changes made by the user
                        if (fromTouch && audioService != null) {
                            if (isPlayingCurrentPlaylist())
                                audioService.seekTo(progress);
                            setCurrentTime(TimeFormatter.format(progress));
                        }
                    }

                    @Override public void onStartTrackingTouch(SeekBar seeker) { }
                    @Override public void onStopTrackingTouch(SeekBar seeker) { }

                });

                updatePlayPauseButtons(audioService.isPlaying());
            }
        }
    }

    private void savePlaylist() {
        // Hands the current playlist to the manager through its static setter, then asks it to
        // save under PLAYLIST_FILENAME. The setter must run before startService.
        Intent intent = new Intent("com.ixlerel.dev478698.app693130.Audioplayer_1587575940_d49c3d3beb.PlaylistManager.action.SAVE",
                null, this, Audioplayer_1587575940_d49c3d3beb_PlaylistManager.class);
        intent.putExtra("com.ixlerel.dev478698.app693130.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
        Audioplayer_1587575940_d49c3d3beb_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    private void refreshModeIcons() {
        // Each mode comes from preferences first, so the icons match what the next toggle will
        // read.
        updateShuffleIcon(currentShuffleMode());
        updateRepeatIcon(currentRepeatMode());
    }

    private void stopBlink() {
        // After stopping, the label is forced visible, because the blink may have left it hidden.
        if (blinkController != null && currentTimeView != null) {
            blinkController.stop();
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public final void onItemClick(int position) {
        // Negative positions are ignored, so a click without a valid row does nothing.
        if (position < 0)
            return;
        playTrack(position);
        getAnalyticsEvent();
        getActivityTitleForAnalytics();
    }

    @Override
    public final void onCreateItemContextMenu(ContextMenu menu, int position) {
        // Each menu item uses its action as the group and the list position as the item id.
        // onContextItemSelected reads both back. Track info is offered only for a non-null item,
        // and ringtone also needs telephony.
        if (playlist != null && playlist.isValidIndex(position)) {
            AudioItem item = playlist.getItem(position);
            if (item != null) {
                menu.setHeaderTitle(item.title);
                menu.add(6, position, 0, R.string.audio_context_menu_track_info);
            }
            else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (ringtoneEnabled && hasTelephony())
                menu.add(1, position, 0, R.string.audio_context_menu_ringtone);
            if (notificationEnabled)
                menu.add(2, position, 0, R.string.audio_context_menu_notification_sound);
            if (alarmEnabled)
                menu.add(3, position, 0, R.string.audio_context_menu_alarm_sound);
            if (shareEnabled)
                menu.add(4, position, 0, R.string.audio_context_menu_share);
        }
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Audioplayer_1587575940_d49c3d3beb_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Audio";
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean isParentReachable() {
        return themeChecker.check(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // On return from the write-settings screen, if access is now granted and a request is
        // pending, the flow continues with the storage-permission step. Otherwise the request is
        // dropped.
        if (requestCode == REQUEST_CODE_WRITE_SETTINGS) {
            if (canWriteSettings()) {
                if (pendingType != -1 && pendingIndex != -1)
                    setSoundWithPermission(pendingType, pendingIndex);
            }
            else {
                pendingType = -1;
                pendingIndex = -1;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        if (view == null) return;
        switch (view.getId()) {
            case R.id.play: {
                if (audioService != null) {
                    // Play hands the activity's list to the service and starts at the playlist's
                    // current index, or at 0 without a playlist.
                    audioService.setPlaylist(playlist);
                    audioService.trackIndex = 0;
                    Intent playIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    playIntent.putExtra("com.ixlerel.dev478698.app693130.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
                    playIntent.putExtra("com.ixlerel.dev478698.app693130.extra.PLAYER_TYPE", 0);
                    startService(playIntent);
                    getAnalyticsEvent();
                    getActivityTitleForAnalytics();
                }
            }
            break;
            case R.id.pause: {
                if (audioService != null) {
                    Intent pauseIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(pauseIntent);
                }
            }
            break;
            case R.id.stop: {
                if (audioService != null) {
                    Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(stopIntent);
                }
            }
            break;
            case R.id.prev: {
                // When the service plays this list, it moves to the previous track. Otherwise only
                // the selection in the activity's playlist moves and the list is redrawn, without
                // starting playback.
                if (isPlayingCurrentPlaylist()) {
                    Intent prevIntent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                    startService(prevIntent);
                }
                else {
                    if (playlist != null) {
                        playlist.previous();
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null)
                            adapter.notifyDataSetChanged();
                    }
                    else
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            }
            break;
            case R.id.next: {
                // Same split as previous: the service advances while playing this list; otherwise
                // the playlist advances with reason MANUAL and only the list is redrawn.
                if (isPlayingCurrentPlaylist()) {
                    Intent nextIntent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                    startService(nextIntent);
                }
                else {
                    if (playlist != null) {
                        playlist.advance(Playlist.AdvanceReason.MANUAL);
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null)
                            adapter.notifyDataSetChanged();
                    }
                    else
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
               }
            }
            break;
            case R.id.indicator_shuffle: {
                // Toggles between the two shuffle modes, starting from the stored mode.
                if (currentShuffleMode() == ShuffleMode.SEQUENTIAL) {
                    setShuffleMode(ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                }
                else {
                    setShuffleMode(ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            }
            break;
            case R.id.indicator_repeat: {
                // Each tap moves the cycle OFF → ONE_TRACK → ALL_TRACKS → OFF, with a toast for
                // each step.
                RepeatMode repeatMode = currentRepeatMode();
                switch (repeatMode) {
                    case OFF:
                        setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                        break;
                    case ONE_TRACK:
                        setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                        break;
                    case ALL_TRACKS:
                        setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
                        break;
                    default:
                        break;
                }
            }
            break;
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // An item id of -1 is not a list position, so the base class handles it.
        if (itemId == -1)
            return super.onContextItemSelected(item);

        final int id = itemId;
        // Group ids: 6 track info, 1-3 system sounds, 4 share, 11-19 cache and playback actions
        switch (item.getGroupId()) {
            case 6:
                // Only the pending track is stored and the progress dialog shown; onPrepareDialog
                // starts the actual fetch.
                if (playlist != null) {
                    AudioItem track = playlist.getItem(id);
                    if (track != null) {
                        pendingTrack = track;
                        showDialog(DIALOG_TRACK_INFO_PROGRESS);
                    }
                }
                break;
            case 1:
                // System sounds first need write-settings access, through requestWriteSettings,
                // and then the storage permission, through setSoundWithPermission.
                if (ringtoneEnabled) {
                    if (canWriteSettings())
                        setSoundWithPermission(1, id);
                    else
                        requestWriteSettings(1, id);
                }
                break;
            case 2:
                if (notificationEnabled) {
                    if (canWriteSettings())
                        setSoundWithPermission(2, id);
                    else
                        requestWriteSettings(2, id);
                }
                break;
            case 3:
                if (alarmEnabled) {
                    if (canWriteSettings())
                        setSoundWithPermission(3, id);
                    else
                        requestWriteSettings(3, id);
                }
                break;
            case 4: {
                if (shareEnabled) {
                    Intent emailIntent = null;
                    if (playlist != null) {
                        AudioItem track = playlist.getItem(id);
                        if (track != null) {
                            String nowPlayingText = nowPlayingText(track);
                            // The fallback names the app when the track yields no text.
                            if (nowPlayingText.length() == 0)
                                nowPlayingText = getString(R.string.listening_to, AppColors.getAppName(this, accentColor));

                            emailIntent = new Intent(Intent.ACTION_SEND);
                            emailIntent.setType("text/plain");
                            emailIntent.putExtra(Intent.EXTRA_TEXT, nowPlayingText);
                        } else
                            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                    } else
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();

                    if (emailIntent != null)
                        startActivity(emailIntent);
                }
            }
            break;
            // Downloads the track, then plays it. The play intent carries the track index,
            // playlist id, manager prefix, optional title, and a nested PendingIntent that reloads
            // this playlist file. It is wrapped in a PendingIntent for the cache service to fire
            // when the download ends.
            case 11: {
                if (playlist != null) {
                    AudioItem track = playlist.getItem(id);
                    if (track != null && track.isCacheable() && !track.type.isLive()) {
                        // Each PendingIntent gets its own request id from RequestIdGenerator,
                        // because the platform returns an existing PendingIntent for the same
                        // request code and an equal intent.
                        int downloadRequestId = RequestIdGenerator.next();
                        Playlist list = playlist;
                        String trackTitle = track.title;
                        Intent intent = new Intent("com.ixlerel.dev478698.app693130.audio.action.PLAY", null, this, AudioService.class);
                        intent.putExtra("com.ixlerel.dev478698.app693130.extra.TRACK_INDEX", id);
                        intent.putExtra("com.ixlerel.dev478698.app693130.extra.PLAYER_TYPE", 0);
                        if (list != null)
                            intent.putExtra("com.ixlerel.dev478698.app693130.extra.PLAYLIST_ID", list.id);
                        intent.putExtra("com.ixlerel.dev478698.app693130.extra.PLAYLIST_MANAGER_PREFIX",
                                Audioplayer_1587575940_d49c3d3beb_PlaylistManager.getNamePrefix());
                        if (trackTitle != null && !trackTitle.isEmpty())
                            intent.putExtra("com.ixlerel.dev478698.app693130.extra.TITLE", trackTitle);
                        Intent loadIntent = Audioplayer_1587575940_d49c3d3beb_PlaylistManager.newLoadIntent(this, PLAYLIST_FILENAME);
                        intent.putExtra("com.ixlerel.dev478698.app693130.extra.PLAYLIST_LOAD_INTENT",
                                PendingIntent.getService(this, RequestIdGenerator.next(), loadIntent, 0));
                        PendingIntent pendingIntent = PendingIntent.getService(this, downloadRequestId, intent, 0);
                        if (pendingIntent != null) {
                            // The download goes through the bound cache service when available.
                            // Otherwise the service is started with a DOWNLOAD intent carrying the
                            // same autoplay PendingIntent.
                            if (audioCacheService != null)
                                audioCacheService.startDownload(track.uri, false, true, pendingIntent);
                            else {
                                Intent downloadIntent = new Intent("com.ixlerel.dev478698.app693130.AudioCache.action.DOWNLOAD",
                                        null, getApplicationContext(), AudioCacheService.class);
                                downloadIntent.putExtra("com.ixlerel.dev478698.app693130.extra.FROM_URI", track.uri);
                                downloadIntent.putExtra("com.ixlerel.dev478698.app693130.extra.AUTOPLAY", true);
                                downloadIntent.putExtra("com.ixlerel.dev478698.app693130.extra.AUTOPLAY_INTENT", pendingIntent);
                                startService(downloadIntent);
                            }
                            getAnalyticsEvent();
                            getActivityTitleForAnalytics();
                        } else
                            Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                    }
                }
            }
            break;
            case 12: {
                if (playlist != null) {
                    AudioItem track = playlist.getItem(id);
                    // Download only, with autoplay off. Live or non-cacheable tracks are skipped.
                    if (track != null && track.isCacheable() && !track.type.isLive()) {
                        if (audioCacheService == null) {
                            Intent downloadIntent = new Intent("com.ixlerel.dev478698.app693130.AudioCache.action.DOWNLOAD",
                                    null, getApplicationContext(), AudioCacheService.class);
                            downloadIntent.putExtra("com.ixlerel.dev478698.app693130.extra.FROM_URI", track.uri);
                            downloadIntent.putExtra("com.ixlerel.dev478698.app693130.extra.AUTOPLAY", false);
                            startService(downloadIntent);
                        }
                        else
                            audioCacheService.download(track.uri);
                    }
                }
            }
            break;
            case 13: {
                // A download can be cancelled only while the cache service is bound.
                if (playlist != null && audioCacheService != null) {
                    AudioItem track = playlist.getItem(id);
                    if (track != null)
                        audioCacheService.cancelDownload(track.uri);
                }
            }
            break;
            // Both groups play the track at that position.
            case 14:
            case 15:
                playTrack(id);
                getAnalyticsEvent();
                getActivityTitleForAnalytics();
                break;
            case 16:
                // Pause and stop act only when this position is the current track of the list the
                // service is playing.
                if (audioService != null && playlist != null && playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(id)) {
                    audioService.trackIndex = 0;
                    audioService.setAutoPlay(false);
                    Intent pauseIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(pauseIntent);
                }
                break;
            case 17:
                if (audioService != null && playlist != null && playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(id)) {
                    audioService.trackIndex = 0;
                    audioService.setAutoPlay(false);
                    Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(stopIntent);
                }
                break;
            case 18:
                // Restarts a track from the start. The current track seeks to 0 and its stored
                // cache progress is reset. Any other track only has its stored progress reset, and
                // only while the cache service is bound. The list is redrawn when something
                // changed.
                if (audioService != null && playlist != null) {
                    boolean changed = false;
                    if (playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(id)) {
                        audioService.trackIndex = 0;
                        audioService.setAutoPlay(false);
                        audioService.seekTo(0);
                        if (audioCacheService != null)
                            audioCacheService.setProgress(playlist.getUri(id), 0);
                        changed = true;
                    } else if (audioCacheService != null) {
                        audioCacheService.setProgress(playlist.getUri(id), 0);
                        changed = true;
                    }
                    if (changed) {
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null)
                            adapter.notifyDataSetChanged();
                    }
                }
                break;
            case 19: {
                if (playlist != null) {
                    AudioItem track = playlist.getItem(id);
                    if (track != null) {
                        // The cached file is deleted through the bound service, or by starting it
                        // with a DELETE intent when unbound.
                        if (audioCacheService == null) {
                            Intent deleteIntent = new Intent("com.ixlerel.dev478698.app693130.AudioCache.action.DELETE",
                                    null, getApplicationContext(), AudioCacheService.class);
                            deleteIntent.putExtra("com.ixlerel.dev478698.app693130.extra.FROM_URI", track.uri);
                            startService(deleteIntent);
                        }
                        else
                            audioCacheService.delete(track.uri);
                    }
                }
            }
            break;
            default:
                return super.onContextItemSelected(item);
        }
        // All handled groups report the item as consumed.
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        localBroadcast = LocalBroadcastManager.getInstance(this);

        setToolbarTitle(R.string.Audioplayer_1587575940_d49c3d3beb_activity_title);

        ViewStub stub = (ViewStub)findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.music_controls);
            // View.NO_ID (-1) leaves the inflated root with the id from its own layout.
            stub.setInflatedId(-1);
            if (stub.inflate() == null)
                stub.setVisibility(View.GONE);
        }

        if (playButton == null)
            playButton = (ImageButton)findViewById(R.id.play);
        if (playButton != null)
            playButton.setOnClickListener(this);

        if (pauseButton == null)
            pauseButton = (ImageButton)findViewById(R.id.pause);
        if (pauseButton != null)
            pauseButton.setOnClickListener(this);

        ImageButton prevButton = (ImageButton)findViewById(R.id.prev);
        if (prevButton != null)
            prevButton.setOnClickListener(this);

        ImageButton nextButton = (ImageButton)findViewById(R.id.next);
        if (nextButton != null)
            nextButton.setOnClickListener(this);

        ImageButton shuffleButton = (ImageButton)findViewById(R.id.indicator_shuffle);
        if (shuffleButton != null)
            shuffleButton.setOnClickListener(this);

        ImageButton repeatButton = (ImageButton)findViewById(R.id.indicator_repeat);
        if (repeatButton != null)
            repeatButton.setOnClickListener(this);

        recyclerView = (RecyclerView)findViewById(R.id.recycler);
        // setHasFixedSize tells RecyclerView that content changes do not alter its own size, so it
        // skips that layout pass.
        recyclerView.setHasFixedSize(true);

        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        if (accentColor == -1)
            accentColor = AppColors.getAccentColor(this);

        boolean trackInfoPending;
        // Restores dialog and refresh state after recreation, using the same keys that
        // onSaveInstanceState writes.
        if (savedInstanceState != null) {
            trackInfoPending = savedInstanceState.getBoolean("ShowingTrackInfo");
            showingTrackInfo = trackInfoPending;
            lastBadHtml = savedInstanceState.getString("LastBad7Html");

            // A saved pending track means a fetch was interrupted, which also counts as track info
            // pending for the playlist load below.
            pendingTrack = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            if (pendingTrack != null)
                trackInfoPending = true;

            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null)
                setTrackTitle(statusText);

            startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefresh = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        else {
            trackInfoPending = false;
        }

        Intent intent = getIntent();
        if (intent != null) {
            // The autoplay position request comes from the launching intent; -1 means none.
            autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
            intent.getBooleanExtra("fromNotification", false);
        }
        pendingAutoPlay = false;

        // The manager is not already expanding, so the playlist is prepared here.
        if (!Audioplayer_1587575940_d49c3d3beb_PlaylistManager.isExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Audioplayer_1587575940_d49c3d3beb_track_types, R.array.Audioplayer_1587575940_d49c3d3beb_track_files);
            if (playlistExpandable) {
                needRefresh = true;
                // While the track info dialog is open or pending, the load passes 0 instead of one
                // day as its maximum age.
                startPlaylistLoad(!showingTrackInfo && !trackInfoPending ? PLAYLIST_MAX_AGE_MILLIS : 0L);
            }
            else {
                // A non-expandable playlist is built directly from the four resource arrays with
                // the stored modes, and the list is filled immediately.
                Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
                expander.folder = "Audioplayer_1587575940_d49c3d3beb/playlist_7";
                Playlist.PlaylistExpander withResources = expander.withResources(this, R.array.Audioplayer_1587575940_d49c3d3beb_track_files, R.array.Audioplayer_1587575940_d49c3d3beb_track_titles, R.array.Audioplayer_1587575940_d49c3d3beb_track_descriptions, R.array.Audioplayer_1587575940_d49c3d3beb_track_types);
                withResources.source = Playlist.PlaylistSource.AUTOMATIC;
                withResources.shuffleMode = currentShuffleMode();
                withResources.repeatMode = currentRepeatMode();
                withResources.id = getClass().getName();
                playlist = withResources.build();
                refreshList();
            }
        }
        else {
            // The manager is already expanding. The flags are recomputed only on a fresh start,
            // since after recreation the saved ones are kept, and the spinner shows if the manager
            // is loading.
            if (savedInstanceState == null)
                needRefresh = playlistExpandable = Playlist.isExpandable(this, R.array.Audioplayer_1587575940_d49c3d3beb_track_types, R.array.Audioplayer_1587575940_d49c3d3beb_track_files);
            if (Audioplayer_1587575940_d49c3d3beb_PlaylistManager.isLoading(this))
                showRefreshProgress();
        }

        // Volume keys adjust the music stream on this screen.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        AdHelper.loadContentAd(this, (LinearLayout)findViewById(R.id.contentAdLayout));

        Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null)
            displayRotation = display.getRotation();

        // Starts with theme colors; onToolbarSwatchReady may replace them with a glow color later.
        applyColors(-1);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;

        switch(id) {
            case DIALOG_TRACK_INFO:
                // The inflated view is kept so onPrepareDialog can fill it and onSaveInstanceState
                // can read its scroll position.
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.audio_context_menu_track_info)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Both OK and cancel mark the dialog closed, so it is not restored
                                // after recreation.
                                showingTrackInfo = false;
                            }
                        }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                showingTrackInfo = false;
                            }
                        }).create();
                break;
            case DIALOG_TRACK_INFO_PROGRESS:
                ProgressDialog pdialog = new ProgressDialog(this);
                dialog = pdialog;
                pdialog.setMessage(getString(R.string.getting_track_info));
                pdialog.setIndeterminate(true);
                pdialog.setOnCancelListener( new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Cancelling the progress dialog stops the running task and forgets the
                        // track. With no task running, the cancel changes nothing here.
                        if (infoTask != null) {
                            infoTask.cancel(true);
                            infoTask = null;
                            pendingTrack = null;
                            removeDialog(DIALOG_TRACK_INFO_PROGRESS);
                        }
                    }

                });
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);

        // The share action is forced onto the toolbar with its icon, or removed entirely when
        // sharing is off.
        if (shareMenuEnabled) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (shareItem != null) {
                    shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    shareItem.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        }
        else {
            menu.removeItem(R.id.share);
        }

        // The refresh item exists only when needRefresh is set. A spinner requested before the
        // menu existed starts now.
        if (needRefresh) {
            refreshItem = menu.findItem(R.id.refresh);
            if (startProgressWhenReady) {
                showRefreshProgress();
            }
        }
        else {
            refreshItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(inflater, menu, false);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdHelper.loadContentAd(this, (LinearLayout)findViewById(R.id.contentAdLayout));
    }

    @Override
    public void onDestroy() {
        // The info task is cancelled and the service reference dropped; the binding itself is
        // released in onStop.
        if (infoTask != null) {
            infoTask.cancel(true);
            infoTask = null;
        }
        pendingTrack = null;
        audioService = null;
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        switch(item.getItemId()) {
            case R.id.goto_current_track:
                // This item always shows the no_current_track toast.
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
            case R.id.refresh:
                // The scroll position is saved before expanding, so the rebuilt list returns to
                // the same row.
                saveListIndex();
                startPlaylistExpand();
                getAnalyticsEvent();
                getActivityTitleForAnalytics();
                handled = true;
                break;
            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    handled = true;
                }
                else
                    handled = false;
                break;
            case R.id.repeat_mode_off:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.OFF, null);
                    handled = true;
                }
                else
                    handled = false;
                break;
            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                    handled = true;
                }
                else
                    handled = false;
                break;
            case R.id.share:
                // While the service has a track, the text is listening_to with its now-playing
                // title, unless that title is empty or no_track, followed by the item's uri.
                // Otherwise the playlist's current item is used, and finally the app name.
                String nowPlayingText = "";
                if (audioService != null && audioService.hasTrack()) {
                    final String nowPlayingTitle = audioService.getNowPlayingText();
                    if (nowPlayingTitle != null && nowPlayingTitle.length() > 0 && !nowPlayingTitle.equals(getString(R.string.no_track)))
                        nowPlayingText = getString(R.string.listening_to, nowPlayingTitle);
                    AudioItem item2 = audioService.getCurrentItem();
                    if (item2 != null && item2.hasUri()) {
                        if (nowPlayingText.length() > 0)
                            nowPlayingText = nowPlayingText + " ";
                        nowPlayingText = nowPlayingText + item2.uri;
                    }
                }
                else if (playlist != null && playlist.getCurrentIndex() != -1) {
                    nowPlayingText = nowPlayingText(playlist.getCurrentItem());
                }

                if (nowPlayingText.length() == 0)
                    nowPlayingText = getString(R.string.listening_to, AppColors.getAppName(this, accentColor));

                Intent emailIntent = new Intent(Intent.ACTION_SEND);
                emailIntent.setType("text/plain");
                emailIntent.putExtra(Intent.EXTRA_TEXT, nowPlayingText);
                startActivity(emailIntent);
                handled = true;
                break;
            case R.id.shuffle_mode_off:
                setShuffleMode(ShuffleMode.SEQUENTIAL, null);
                // The shuffle items report false, so super.onOptionsItemSelected also receives
                // them.
                handled = false;
                break;
            case R.id.shuffle_mode_on:
                setShuffleMode(ShuffleMode.SHUFFLE, null);
                handled = false;
                break;
            case R.id.stop:
                if (audioService != null)
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                handled = true;
                break;
            default:
                handled = false;
                break;
        }

        return handled || super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();

        // The scroll position and player state are saved whenever the activity leaves the
        // foreground.
        saveListIndex();
        retaining = false;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        if (id == DIALOG_TRACK_INFO) {
            // Fills the info dialog. Each section's heading, divider and text are shown only when
            // its string is non-empty and hidden otherwise.
            if (showingTrackInfo && trackInfoView != null) {
                TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (titleText != null) {
                    titleText.setText(trackInfoTitle != null && trackInfoTitle.length() > 0 ? trackInfoTitle : getString(R.string.track_has_no_title));
                }

                View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                View artistLine = trackInfoView.findViewById(R.id.artist_line);
                TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);

                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (artistHeading != null)
                        artistHeading.setVisibility(View.VISIBLE);
                    if (artistLine != null)
                        artistLine.setVisibility(View.VISIBLE);
                    if (artistText != null) {
                        artistText.setText(trackInfoArtist);
                        artistText.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (artistHeading != null)
                        artistHeading.setVisibility(View.GONE);
                    if (artistLine != null)
                        artistLine.setVisibility(View.GONE);
                    if (artistText != null)
                        artistText.setVisibility(View.GONE);
                }

                View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                View albumLine = trackInfoView.findViewById(R.id.album_line);
                TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);

                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (albumHeading != null)
                        albumHeading.setVisibility(View.VISIBLE);
                    if (albumLine != null)
                        albumLine.setVisibility(View.VISIBLE);
                    if (albumText != null) {
                        albumText.setText(trackInfoAlbum);
                        albumText.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (albumHeading != null)
                        albumHeading.setVisibility(View.GONE);
                    if (albumLine != null)
                        albumLine.setVisibility(View.GONE);
                    if (albumText != null)
                        albumText.setVisibility(View.GONE);
                }

                View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                View yearLine = trackInfoView.findViewById(R.id.year_line);
                TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);

                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (yearHeading != null)
                        yearHeading.setVisibility(View.VISIBLE);
                    if (yearLine != null)
                        yearLine.setVisibility(View.VISIBLE);
                    if (yearText != null) {
                        yearText.setText(trackInfoYear);
                        yearText.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (yearHeading != null)
                        yearHeading.setVisibility(View.GONE);
                    if (yearLine != null)
                        yearLine.setVisibility(View.GONE);
                    if (yearText != null)
                        yearText.setVisibility(View.GONE);
                }

                View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);

                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (shoutcastHeading != null)
                        shoutcastHeading.setVisibility(View.VISIBLE);
                    if (shoutcastLine != null)
                        shoutcastLine.setVisibility(View.VISIBLE);
                    if (shoutcastText != null) {
                        shoutcastText.setText(trackInfoShoutcast);
                        shoutcastText.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (shoutcastHeading != null)
                        shoutcastHeading.setVisibility(View.GONE);
                    if (shoutcastLine != null)
                        shoutcastLine.setVisibility(View.GONE);
                    if (shoutcastText != null)
                        shoutcastText.setVisibility(View.GONE);
                }

                View descHeading = trackInfoView.findViewById(R.id.description_heading);
                View descLine = trackInfoView.findViewById(R.id.description_line);
                TextView descText = (TextView) trackInfoView.findViewById(R.id.description_text);

                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (descHeading != null)
                        descHeading.setVisibility(View.VISIBLE);
                    if (descLine != null)
                        descLine.setVisibility(View.VISIBLE);
                    if (descText != null) {
                        descText.setText(trackInfoDescription);
                        descText.setVisibility(View.VISIBLE);
                        final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        // The scroll is posted so it runs after layout, restoring the saved
                        // offset. The method then returns, since nothing after this section
                        // remains to fill.
                        if (scrollView != null)
                            scrollView.post(new Runnable() {
                                @Override
                                public void run() {
                                    scrollView.scrollTo(0, trackInfoScrollY);
                                }
                            });
                        return;
                    }
                }
                else {
                    if (descHeading != null)
                        descHeading.setVisibility(View.GONE);
                    if (descLine != null)
                        descLine.setVisibility(View.GONE);
                    if (descText != null)
                        descText.setVisibility(View.GONE);
                }
            }
        }
        else if (id == DIALOG_TRACK_INFO_PROGRESS) {
            // Preparing the progress dialog starts the fetch for pendingTrack.
            final AudioItem track = pendingTrack;
            if (track != null) {
                // A live stream loads stream metadata, unless its url failed before; it then shows
                // the info straight away with empty metadata.
                if (track.type.isLive()) {
                    if (isNewHtml(track.uri)) {
                        pendingTrack = track;
                        AudioLoader.Listener urlInfoListener = new AudioLoader.Listener() {
                            @Override
                            public void onMetadataLoaded(StreamMetadata metadata) {
                                showTrackInfo(track, metadata);
                            }

                            @Override
                            public void onError(String url, int code) {
                                // Only codes -1 and -3 record the url as the last bad html.
                                if (code == -1 || code == -3)
                                    lastBadHtml = url;
                            }
                        };
                        AudioLoader urlTask = new AudioLoader(urlInfoListener);
                        infoTask = urlTask;
                        urlTask.execute(new String[]{track.uri});
                        // The method returns, so the error toast at the end is only reached when
                        // no track is pending.
                        return;
                    }
                    showTrackInfo(track, StreamMetadata.empty());
                    return;
                }

                pendingTrack = track;
                // The listener for file tracks posts its result to the main-thread handler before
                // touching dialogs and fields.
                TrackInfoTask.Listener l = new TrackInfoTask.Listener() {

                    @Override
                    public void onTrackInfo(final String title, final String album, final String artist, final String year) {
                        infoTask = null;
                        pendingTrack = null;
                        if (handler != null)
                            handler.post(new Runnable() {

                                @Override
                                public void run() {
                                    removeDialog(DIALOG_TRACK_INFO_PROGRESS);
                                    // An empty or null title from the file falls back to the
                                    // playlist's title for the track.
                                    trackInfoTitle = title != null && title.length() > 0 ? title : track.title;
                                    trackInfoAlbum = album;
                                    trackInfoArtist = artist;
                                    trackInfoYear = year;
                                    trackInfoShoutcast = "";
                                    trackInfoDescription = track.description;
                                    trackInfoScrollY = 0;
                                    showingTrackInfo = true;
                                    showDialog(DIALOG_TRACK_INFO);
                                }

                            });
                    }

                };

                // Asset paths are prefixed with the playlist folder: folder "f" and uri "a.mp3"
                // give "f/a.mp3", while an empty folder leaves the uri alone. An asset that cannot
                // be opened drops the fetch and shows an error toast.
                if (track.isAsset()) {
                    AssetInfoTask assetInfoTask = new AssetInfoTask(l);
                    infoTask = assetInfoTask;
                    try {
                        String url = track.uri;
                        String assetFolder = playlist != null ? playlist.folder : null;
                        String assetPath = (assetFolder != null && !"".equals(assetFolder)) ? assetFolder + "/" + url : url;
                        assetInfoTask.execute(new AssetFileDescriptor[]{getAssets().openFd(assetPath)});
                        return;
                    }
                    catch (IOException ex) {
                        ex.printStackTrace();
                        infoTask = null;
                        pendingTrack = null;
                        if (handler != null)
                            handler.post(new Runnable() {

                                @Override
                                public void run() {
                                    removeDialog(DIALOG_TRACK_INFO_PROGRESS);
                                    Toast.makeText(Audioplayer_1587575940_d49c3d3beb.this, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
                                }

                            });
                        return;
                    }
                }
                // Any other non-live track has its details read from its url.
                UrlInfoTask httpTask = new UrlInfoTask(l);
                infoTask = httpTask;
                httpTask.execute(new String[]{track.uri});
                return;
            }
            // With no pending track, the progress dialog is removed and an error toast shown.
            if (handler != null)
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        removeDialog(DIALOG_TRACK_INFO_PROGRESS);
                        Toast.makeText(Audioplayer_1587575940_d49c3d3beb.this, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
                    }
                });
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The submenu entries matching the stored modes are checked each time the menu opens.
        MenuItem shuffleItem = menu.findItem(R.id.shuffle_mode);
        if (shuffleItem != null) {
            SubMenu subMenu = shuffleItem.getSubMenu();
            if (subMenu != null) {
                MenuItem checkedItem = subMenu.findItem(currentShuffleMode() == ShuffleMode.SEQUENTIAL
                        ? R.id.shuffle_mode_off
                        : R.id.shuffle_mode_on);
                if (checkedItem != null)
                    checkedItem.setChecked(true);
            }
        }
        MenuItem repeatItem = menu.findItem(R.id.repeat_mode);
        if (repeatItem != null) {
            SubMenu subMenu = repeatItem.getSubMenu();
            if (subMenu != null) {
                RepeatMode repeatMode = currentRepeatMode();
                int checkedId = R.id.repeat_mode_off;
                switch (repeatMode) {
                    case ONE_TRACK:
                        checkedId = R.id.repeat_mode_single;
                        break;
                    case ALL_TRACKS:
                        checkedId = R.id.repeat_mode_all;
                        break;
                    default:
                        break;
                }
                MenuItem checkedItem = subMenu.findItem(checkedId);
                if (checkedItem != null)
                    checkedItem.setChecked(true);
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The request code is the menu type from setSoundWithPermission: 1 ringtone, 2
        // notification, 3 alarm. A denial sets nothing, and the pending request is cleared in
        // every case, including codes handled by super.
        switch (requestCode) {
            case 1:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    setSystemSound(pendingIndex, RingtoneManager.TYPE_RINGTONE);
                break;
            case 2:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    setSystemSound(pendingIndex, RingtoneManager.TYPE_NOTIFICATION);
                break;
            case 3:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    setSystemSound(pendingIndex, RingtoneManager.TYPE_ALARM);
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
        pendingType = -1;
        pendingIndex = -1;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Only expandable playlists are reloaded. If the manager's status is EXPANDED, it expands
        // again and returns; if SAVED, it reloads the file with a one-day maximum age.
        if (playlistExpandable) {
            AdHelper.reset();
            PlaylistStatus state = Audioplayer_1587575940_d49c3d3beb_PlaylistManager.readStatus(this);
            if (state == PlaylistStatus.EXPANDED) {
                startPlaylistExpand();
                return;
            }
            if (state == PlaylistStatus.SAVED)
                startPlaylistLoad(PLAYLIST_MAX_AGE_MILLIS);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // Marks a retained instance across a configuration change; onPause resets the flag.
        retaining = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The pending track is saved so onCreate can tell a fetch was interrupted.
        if (pendingTrack != null) {
            outState.putParcelable("GettingTrackInfo", pendingTrack);
        }

        outState.putString("LastBad7Html", lastBadHtml);

        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The scroll position is captured only while the dialog is open; otherwise onCreate reads
        // the default 0.
        if (showingTrackInfo && trackInfoView != null) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                trackInfoScrollY = scrollView.getScrollY();
                outState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }

        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);

        outState.putBoolean("StartProgressWhenActionReady", startProgressWhenReady);
        outState.putBoolean("NeedRefreshAction", needRefresh);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);

        outState.putString("StatusText", statusText);
    }

    @Override
    public void onStart() {
        super.onStart();

        // The player type is read from the podcast preferences on every start.
        playerType = PodcastPreferences.getPlayerType(this);

        // Both services are bound together, once per started period. serviceBinding blocks a
        // second bind until onStop clears it.
        if (!serviceBound && !serviceBinding) {
            serviceBinding = true;
            Intent startIntent = new Intent("com.ixlerel.dev478698.app693130.audio.action.START", null, this, AudioService.class);
            startIntent.putExtra("com.ixlerel.dev478698.app693130.extra.PLAYER_TYPE", 0);
            bindService(startIntent, audioConnection, Context.BIND_AUTO_CREATE);
            bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
        }

        // Each receiver is registered once per start. onStop nulls the fields, so the next start
        // registers fresh ones.
        if (audioServiceReceiver == null) {
            IntentFilter stateIntentFilter = new IntentFilter("com.ixlerel.dev478698.app693130.broadcast.STATE_CHANGED");
            stateIntentFilter.addAction("com.ixlerel.dev478698.app693130.broadcast.NOW_PLAYING_TEXT_CHANGED");
            stateIntentFilter.addAction("com.ixlerel.dev478698.app693130.broadcast.POSITION_CHANGED");
            stateIntentFilter.addAction("com.ixlerel.dev478698.app693130.broadcast.TRACK_CHANGED");
            stateIntentFilter.addAction("com.ixlerel.dev478698.app693130.broadcast.ERROR");
            stateIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new AudioServiceReceiver();
            if (audioServiceReceiver != null)
                localBroadcast.registerReceiver(audioServiceReceiver, stateIntentFilter);
        }
        if (ringtoneReceiver == null) {
            IntentFilter stateIntentFilter = new IntentFilter("com.ixlerel.dev478698.app693130.SetRingtoneService.RINGTONE_SET");
            stateIntentFilter.addAction("com.ixlerel.dev478698.app693130.SetRingtoneService.ERROR");
            stateIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new SetRingtoneReceiver();
            if (ringtoneReceiver != null)
                localBroadcast.registerReceiver(ringtoneReceiver, stateIntentFilter);
        }
        if (playlistReceiver == null) {
            IntentFilter stateIntentFilter = new IntentFilter("com.ixlerel.dev478698.app693130.Audioplayer_1587575940_d49c3d3beb.PlaylistManager.broadcast.PLAYLIST_LOADED");
            stateIntentFilter.addAction("com.ixlerel.dev478698.app693130.Audioplayer_1587575940_d49c3d3beb.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            stateIntentFilter.addAction("com.ixlerel.dev478698.app693130.Audioplayer_1587575940_d49c3d3beb.PlaylistManager.broadcast.PLAYLIST_SAVED");
            stateIntentFilter.addAction("com.ixlerel.dev478698.app693130.Audioplayer_1587575940_d49c3d3beb.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            stateIntentFilter.addAction("com.ixlerel.dev478698.app693130.Audioplayer_1587575940_d49c3d3beb.PlaylistManager.broadcast.ERROR");
            stateIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new PlaylistManagerReceiver();
            if (playlistReceiver != null)
                localBroadcast.registerReceiver(playlistReceiver, stateIntentFilter);
        }

        // Before the service connects this shows the idle state; onServiceConnected refreshes it
        // again.
        updatePlaybackUi();
    }

    @Override
    public void onStop() {
        super.onStop();

        // The playlist is saved only when expandable and the manager is idle, so a save does not
        // overlap a running load or expand.
        if (playlistExpandable && !Audioplayer_1587575940_d49c3d3beb_PlaylistManager.isBusy(this)) {
            savePlaylist();
        }

        if (cacheSyncTask != null) {
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }

        // serviceBinding is captured before it is cleared, because the cache connection was bound
        // in the same step. It must be unbound even when it never connected.
        boolean wasBinding = serviceBinding;
        if (serviceBound || serviceBinding) {
            unbindService(audioConnection);
            serviceBound = false;
            serviceBinding = false;
        }
        if (cacheBound || wasBinding) {
            unbindService(cacheConnection);
            cacheBound = false;
        }

        if (audioServiceReceiver != null) {
            localBroadcast.unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }
        if (ringtoneReceiver != null) {
            localBroadcast.unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }
        if (playlistReceiver != null) {
            localBroadcast.unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }

        // Cached views are dropped, so the next start looks them up again.
        trackTitleView = null;
        seekBar = null;

        hideRefreshProgress();
    }

    @Override
    protected void onToolbarSwatchReady(int seedColor, int glowColor) {
        // A seed color of -1 leaves the controls background alone. applyColors then runs with the
        // glow color, where -1 means it is derived from the theme.
        if (seedColor != -1) {
            toolbarColor = seedColor;
            LinearLayout musicControls = (LinearLayout)findViewById(R.id.music_controls);
            if (musicControls != null)
                musicControls.setBackgroundColor(toolbarColor);
        }

        applyColors(glowColor);
    }

    @Override
    protected void onUserLeaveHint() {
    }

    @Override
    protected void setContentView() {
        // The layout must contain the recycler, the music_controls stub and the content ad
        // container that onCreate looks up.
        setContentView(R.layout.audio_main);
    }

    public class SetRingtoneReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (!"com.ixlerel.dev478698.app693130.SetRingtoneService.RINGTONE_SET".equals(action)) {
                "com.ixlerel.dev478698.app693130.SetRingtoneService.ERROR".equals(action);
            }
        }

    }

    public class PlaylistManagerReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            // The service update is decided before the playlist is replaced. It goes ahead only if
            // the service has no list or one with the same contents as the old activity list.
            // Without a service the flag is false, so no call reaches a null service.
            boolean updateService = true;
            if ("com.ixlerel.dev478698.app693130.Audioplayer_1587575940_d49c3d3beb.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                if (audioService == null || audioService.getPlaylist() != null && !audioService.getPlaylist().isSameAs(playlist))
                    updateService = false;
                // The modes are read before the swap, so any playlist fallback uses the previous
                // list, and they are then copied onto the new one.
                RepeatMode repeatMode = currentRepeatMode();
                ShuffleMode shuffleMode = currentShuffleMode();
                Playlist loaded = Audioplayer_1587575940_d49c3d3beb_PlaylistManager.getCurrentPlaylist();
                if (loaded != null) {
                    playlist = loaded;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    applyLoadedPlaylist(playlist);
                    refreshList();
                    refreshModeIcons();
                    // The loaded list is written back to the playlist file.
                    savePlaylist();
                    if (updateService) {
                        audioService.setPlaylist(playlist);
                        audioService.trackIndex = 0;
                    }
                    updatePlaybackUi();
                    // A paused track on this list starts the time label blinking again.
                    if (audioService != null && isPlayingCurrentPlaylist() && audioService.getState() == AudioService.PlaybackState.Paused)
                        startBlink();
                }
            }
            else if ("com.ixlerel.dev478698.app693130.Audioplayer_1587575940_d49c3d3beb.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // A missing or stale file falls back to expanding the resources.
                startPlaylistExpand();
            }
            else if ("com.ixlerel.dev478698.app693130.Audioplayer_1587575940_d49c3d3beb.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                if (audioService == null || audioService.getPlaylist() != null && !audioService.getPlaylist().isSameAs(playlist))
                    updateService = false;
                RepeatMode repeatMode = currentRepeatMode();
                ShuffleMode shuffleMode = currentShuffleMode();
                Playlist expanded = Audioplayer_1587575940_d49c3d3beb_PlaylistManager.getCurrentPlaylist();
                if (expanded != null) {
                    playlist = expanded;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    applyLoadedPlaylist(playlist);
                    refreshList();
                    refreshModeIcons();
                    if (updateService) {
                        audioService.setPlaylist(playlist);
                        audioService.trackIndex = 0;
                    }
                }
                // The spinner is hidden even when the manager supplied no playlist.
                hideRefreshProgress();
            }
            else if (!"com.ixlerel.dev478698.app693130.Audioplayer_1587575940_d49c3d3beb.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
                    && "com.ixlerel.dev478698.app693130.Audioplayer_1587575940_d49c3d3beb.PlaylistManager.broadcast.ERROR".equals(action)) {
                // The STATUS extra is looked at only for ERROR broadcasts; PLAYLIST_SAVED needs no
                // handling.
                String statusText = intent.getStringExtra("com.ixlerel.dev478698.app693130.PlaylistManager.extra.STATUS");
                if (statusText != null) {
                    // The STATUS extra must be a PlaylistStatus name. Only ERROR_EXPANDING stops
                    // the refresh spinner.
                    PlaylistStatus state = PlaylistStatus.valueOf(statusText);
                    switch (state) {
                        case ERROR_EXPANDING:
                            hideRefreshProgress();
                            break;
                        default:
                            break;
                    }
                }
            }
        }

    }

    public class AudioCacheServiceReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }

    public class AudioServiceReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();

            // Broadcasts are ignored while the service plays a list other than this one.
            if (!isPlayingCurrentPlaylist())
                return;

            if ("com.ixlerel.dev478698.app693130.broadcast.STATE_CHANGED".equals(action)) {
                String stateText = intent.getStringExtra("com.ixlerel.dev478698.app693130.extra.STATE");
                intent.getIntExtra("com.ixlerel.dev478698.app693130.extra.PLAYER_TYPE", 0);
                // valueOf throws if the STATE extra is missing or not a PlaybackState name.
                AudioService.PlaybackState state = AudioService.PlaybackState.valueOf(stateText);
                switch (state) {
                    case Preparing:
                        // While preparing, pause is shown early and the position is zeroed.
                        if (audioService != null)
                            setTrackTitle(audioService.getNowPlayingText());
                        updatePlayPauseButtons(true);
                        stopBlink();
                        if (seekBar != null)
                            seekBar.setProgress(0);
                        setCurrentTime("0:00");
                        break;

                    case Stopped:
                        resetSeekBar();
                        updatePlayPauseButtons(false);
                        stopBlink();
                        // On stop the title is blanked, unless it already reads no_track.
                        if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
                            setTrackTitle("");
                        }
                        break;

                    case Playing:
                        // Playing triggers a full refresh, which also restarts the position
                        // poller.
                        updatePlaybackUi();
                        updatePlayPauseButtons(true);
                        stopBlink();
                        break;

                    case Paused:
                        updatePlayPauseButtons(false);
                        startBlink();
                        break;

                    default:
                        break;
                }
                // Every state change redraws the list, so row indicators follow playback.
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null)
                    adapter.notifyDataSetChanged();
            }
            else if ("com.ixlerel.dev478698.app693130.broadcast.POSITION_CHANGED".equals(action)) {
                if (seekBar != null) {
                    // Position broadcasts set the seek bar and the time label directly.
                    int seekPos = intent.getIntExtra("com.ixlerel.dev478698.app693130.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(seekPos);
                    setCurrentTime(TimeFormatter.format(seekPos));
                }
            }
            else if ("com.ixlerel.dev478698.app693130.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String nowPlayingText = intent.getStringExtra("com.ixlerel.dev478698.app693130.extra.NOW_PLAYING_TEXT");
                // A stopped player blanks a showing title instead of taking the new text. Empty or
                // missing text shows no_track.
                if (nowPlayingText != null && nowPlayingText.length() != 0) {
                    if (audioService != null && audioService.getState() == AudioService.PlaybackState.Stopped
                            && statusText != null && !statusText.equals(getString(R.string.no_track))) {
                        nowPlayingText = "";
                    }
                }
                else {
                    nowPlayingText = getString(R.string.no_track);
                }
                setTrackTitle(nowPlayingText);
            }
            else if (!"com.ixlerel.dev478698.app693130.broadcast.TRACK_CHANGED".equals(action)
                    && "com.ixlerel.dev478698.app693130.broadcast.ERROR".equals(action)) {
                // Error messages replace the title text.
                String errorText = intent.getStringExtra("com.ixlerel.dev478698.app693130.extra.ERROR_MESSAGE");
                if (errorText != null) {
                    setTrackTitle(errorText);
                }
            }
        }

    }

    // Brings the cache states of the playlist tracks in line with the files and the player state
    final class CacheSyncTask extends AsyncTask {
        /**
         * Must be set before execute, because doInBackground reads the playlist and both services
         * through it.
         */
        Audioplayer_1587575940_d49c3d3beb activity;

        @Override
        protected final Object doInBackground(Object[] params) {
            Playlist currentPlaylist = activity.playlist;
            AudioService audioService = activity.audioService;
            boolean changed = false;
            // Nothing is synced without a playlist and a bound cache service.
            if (currentPlaylist != null && activity.audioCacheService != null) {
                boolean storageAvailable = CacheSettings.isCachingEnabled();
                boolean downloadAllowed = CacheSettings.canDownload();
                if (audioService != null) {
                    // The playing-track checks apply only when the service plays a list with the
                    // same contents.
                    boolean isCurrent = currentPlaylist.isSameAs(audioService.getPlaylist());
                    AudioItem currentItem = isCurrent ? audioService.getCurrentItem() : AudioItem.empty();
                    int size = currentPlaylist.size();
                    changed = false;
                    for (int i = 0; i < size && !isCancelled(); i++) {
                        AudioItem track = currentPlaylist.getItem(i);
                        if (track != null) {
                            String uri = track.uri;
                            boolean isPlayingTrack = track.isSameAs(currentItem);
                            if (activity.audioCacheService.contains(uri)) {
                                CacheItem cacheItem = activity.audioCacheService.getItem(uri);
                                // A persistent entry whose file is gone, or whose caching is
                                // disabled, loses its persistent flag.
                                if (cacheItem.persistent) {
                                    if (!(storageAvailable && activity.isCached(cacheItem.path))) {
                                        activity.audioCacheService.setPersistent(uri, false);
                                        changed = true;
                                    }
                                } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                    if (storageAvailable && activity.isCached(cacheItem.path)) {
                                        activity.audioCacheService.setPersistent(uri, true);
                                    } else {
                                        activity.audioCacheService.setState(uri, CacheItem.CacheState.NONE);
                                    }
                                    changed = true;
                                }
                                CacheItem.CacheState state = cacheItem.state;
                                // Queued entries resume downloading when downloads are allowed,
                                // without counting as a change.
                                if (downloadAllowed && state == CacheItem.CacheState.QUEUED) {
                                    if (track.isCacheable() && !track.type.isLive()) {
                                        activity.audioCacheService.download(track.uri);
                                    }
                                } else if ((state == CacheItem.CacheState.PLAYING || state == CacheItem.CacheState.STREAMING) && (!isCurrent || !isPlayingTrack)) {
                                    activity.audioCacheService.setState(uri, CacheItem.CacheState.STOPPED);
                                    changed = true;
                                }
                            }
                            // The track being played gets STREAMING, PLAYING or PAUSED from the
                            // service. If the service is neither playing nor paused, the track is
                            // skipped.
                            if (isCurrent && isPlayingTrack) {
                                AudioCacheService service;
                                CacheItem.CacheState newState;
                                if (audioService.isPlaying()) {
                                    if (audioService.isStreaming()) {
                                        service = activity.audioCacheService;
                                        newState = CacheItem.CacheState.STREAMING;
                                    } else {
                                        service = activity.audioCacheService;
                                        newState = CacheItem.CacheState.PLAYING;
                                    }
                                } else {
                                    if (!audioService.isPaused()) {
                                        continue;
                                    }
                                    service = activity.audioCacheService;
                                    newState = CacheItem.CacheState.PAUSED;
                                }
                                service.setState(uri, newState);
                                changed = true;
                            }
                        }
                    }
                } else {
                    // Without a service only the persistence rules run; no playback states are
                    // touched.
                    int size = currentPlaylist.size();
                    changed = false;
                    for (int i = 0; i < size && !isCancelled(); i++) {
                        AudioItem track = currentPlaylist.getItem(i);
                        if (track != null) {
                            String uri = track.uri;
                            if (activity.audioCacheService.contains(uri)) {
                                CacheItem cacheItem = activity.audioCacheService.getItem(uri);
                                if (cacheItem.persistent) {
                                    if (storageAvailable && activity.isCached(cacheItem.path)) {
                                        continue;
                                    }
                                    activity.audioCacheService.setPersistent(uri, false);
                                } else {
                                    if (cacheItem.state != CacheItem.CacheState.DOWNLOADED) {
                                        continue;
                                    }
                                    if (storageAvailable && activity.isCached(cacheItem.path)) {
                                        activity.audioCacheService.setPersistent(uri, true);
                                    } else {
                                        activity.audioCacheService.setState(uri, CacheItem.CacheState.NONE);
                                    }
                                }
                                changed = true;
                            }
                        }
                    }
                }
            } else if (activity.playlist != null) {
                AudioCacheService service = activity.audioCacheService;
            }
            return changed;
        }

        @Override
        protected final void onCancelled() {
        }

        @Override
        protected final void onPostExecute(Object result) {
            Boolean changed = (Boolean) result;
            // The list is redrawn only when something changed and the task was not cancelled; a
            // cancelled task skips this.
            if (!isCancelled() && changed && activity.recyclerView != null) {
                RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
                if (adapter != null)
                    adapter.notifyDataSetChanged();
            }
        }
    }
}
