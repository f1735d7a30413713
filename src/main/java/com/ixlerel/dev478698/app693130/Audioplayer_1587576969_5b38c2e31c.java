/*
 * Shows a playlist of audio tracks with a control bar (play, pause, previous, next, seek bar,
 * shuffle and repeat toggles) and drives playback through a bound AudioService, while a bound
 * AudioCacheService keeps the download state of each track. The playlist is built directly from
 * resource arrays, or it is loaded or expanded by the playlist manager service, which reports back
 * through local broadcasts that replace the playlist field. Each hand-over to the playback service
 * sets its playlist and zeroes its trackIndex, usually with autoplay off. Services and receivers
 * are set up in onStart and released in onStop, and shuffle and repeat modes persist in shared
 * preferences.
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

import java.io.File;
import java.io.IOException;

/**
 * Serves as the click listener for the control bar buttons and as both the row click and the row
 * context menu listener of the PlaylistAdapter, so button taps, row taps and long presses all end
 * up in this class.
 */
public class Audioplayer_1587576969_5b38c2e31c extends AndromoActivity implements View.OnClickListener, PlaylistAdapter.ItemClickListener, PlaylistAdapter.ContextMenuListener {

    // context menu groups
    private static final int AUDIO_RINGTONE = 1;
    /**
     * Each group ID marks the action of a context menu item, and the item ID carries the row
     * position. The three sound categories also serve as permission request codes and as
     * pendingPermissionRequest values, so onRequestPermissionsResult can tell from the code which
     * ringtone type to apply.
     */
    private static final int AUDIO_NOTIFICATION_SOUND = 2;
    private static final int AUDIO_ALARM_SOUND = 3;
    private static final int AUDIO_SHARE = 4;
    private static final int AUDIO_TRACK_INFO = 6;
    /**
     * The groups from 11 to 19 are handled in onContextItemSelected, where they download, cancel,
     * play, pause, stop, reset or delete the track at the item's position.
     */
    private static final int AUDIO_TRACK_DOWNLOAD_AND_PLAY = 11;
    private static final int AUDIO_TRACK_DOWNLOAD = 12;
    private static final int AUDIO_TRACK_CANCEL_DOWNLOAD = 13;
    private static final int AUDIO_TRACK_PLAY = 14;
    private static final int AUDIO_TRACK_PLAY_NOW = 15;
    private static final int AUDIO_TRACK_PAUSE = 16;
    private static final int AUDIO_TRACK_STOP = 17;
    private static final int AUDIO_TRACK_RESET = 18;
    private static final int AUDIO_TRACK_DELETE = 19;

    // dialogs
    private static final int DIALOG_TRACK_INFO = 2;
    /**
     * The IDs for the managed showDialog API. Showing DIALOG_GETTING_TRACK_INFO runs
     * onPrepareDialog, which starts the background lookup, and the lookup's result then shows
     * DIALOG_TRACK_INFO.
     */
    private static final int DIALOG_GETTING_TRACK_INFO = 3;

    /**
     * The request code for the system screen that grants the write-settings permission.
     * onActivityResult matches it to resume a ringtone choice.
     */
    private static final int REQUEST_WRITE_SETTINGS = 50;

    /**
     * 24 h × 60 min × 60 s × 1000 ms = 86,400,000 ms. This is passed as the maximum age in
     * playlist manager load requests, and onCreate passes 0 instead while a track info dialog is
     * being restored.
     */
    private static final long ONE_DAY_MILLIS = 86400000L;

    /**
     * The same file name goes into the load, save and expand requests and into the reload intent
     * built for download-and-play, so every path reads and writes one playlist file.
     */
    private static final String PLAYLIST_FILENAME = "Audioplayer_1587576969_5b38c2e31c_playlist.json";
    /**
     * Assigned as the expander's folder whenever this class builds a playlist, whether from
     * resources or as the placeholder for an expansion.
     */
    private static final String PLAYLIST_NAME = "Audioplayer_1587576969_5b38c2e31c/playlist_20";

    // saved instance state keys
    private static final String SHOWING_TRACK_INFO = "ShowingTrackInfo";
    private static final String LAST_BAD7_HTML = "LastBad7Html";
    private static final String GETTING_TRACK_INFO = "GettingTrackInfo";
    private static final String TRACK_INFO_TITLE = "TrackInfoTitle";
    private static final String TRACK_INFO_ALBUM = "TrackInfoAlbum";
    private static final String TRACK_INFO_ARTIST = "TrackInfoArtist";
    private static final String TRACK_INFO_YEAR = "TrackInfoYear";
    private static final String TRACK_INFO_SHOUTCAST = "TrackInfoShoutcast";
    private static final String TRACK_INFO_DESCRIPTION = "TrackInfoDescription";
    private static final String TRACK_INFO_SCROLL_Y = "TrackInfoScrollY";
    private static final String STATUS_TEXT = "StatusText";
    private static final String START_PROGRESS_WHEN_ACTION_READY = "StartProgressWhenActionReady";
    private static final String NEED_REFRESH_ACTION = "NeedRefreshAction";
    private static final String PLAYLIST_EXPANDABLE = "PlaylistIsExpandable";

    /**
     * An intent extra holding the track position to start on arrival. onCreate reads it with a
     * default of -1, which means no track.
     */
    private static final String EXTRA_AUTO_PLAY_TRACK = "AutoPlayTrack";

    // preference keys
    private static final String LIST_INDEX = "listIndex";
    private static final String PLAYER_STATE = "playerState";
    private static final String CURRENT_TRACK = "currentTrack";
    private static final String PLAYLIST_MODE = "PLAYLIST_MODE";
    private static final String REPEAT_MODE = "REPEAT_MODE";

    private static boolean debugMode = true;
    /**
     * A single static checker shared by every instance, used by isParentReachable with the
     * "material" argument.
     */
    private static AndromoActivity.ThemeChecker parentChecker = new AndromoActivity.ThemeChecker();

    private int toolbarColor;
    private String trackTitle;
    /**
     * Set when the playback connection is made and cleared in onDestroy. It stays set after
     * onServiceDisconnected, so code here tests it for null rather than relying on serviceBound.
     */
    private AudioService audioService;
    private AudioServiceReceiver audioServiceReceiver;
    /**
     * Set on the cache connection and cleared on disconnect or unbind. onStop uses it to decide
     * whether the cache connection needs unbinding.
     */
    private boolean cacheBound;
    private AudioCacheService audioCacheService;
    private SetRingtoneReceiver setRingtoneReceiver;
    private PlaylistManagerReceiver playlistManagerReceiver;
    private LocalBroadcastManager localBroadcastManager;
    /**
     * A new task is created for every cache connection and is cancelled in onStop. Its result only
     * makes the list rows redraw.
     */
    private PlaylistSyncTask syncTask;
    private View trackInfoView;
    /**
     * The vertical scroll offset of the description in the track info dialog. It is read from the
     * live view in onSaveInstanceState and re-applied after layout in onPrepareDialog.
     */
    int trackInfoScrollY;
    /**
     * These texts are filled by fillTrackInfo or by the track info listener, drawn by
     * onPrepareDialog and saved in the instance state. An empty or null entry hides its section of
     * the dialog.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * The track whose info is being fetched. It is set before the progress dialog is shown and
     * cleared once a result is delivered, and it is saved as a parcelable so that a recreated
     * activity can restart the lookup.
     */
    AudioItem pendingTrackInfoItem;
    /**
     * The running lookup, kept so that cancelling the progress dialog or destroying the activity
     * can cancel it.
     */
    TrackInfoTask trackInfoTask;
    /**
     * The last stream URI whose status page could not be read. A live stream with this URI skips
     * the network fetch, and volatile makes a write from any thread visible to later reads.
     */
    volatile String lastBadHtml;
    /**
     * True when the resource track list has to be expanded by the playlist manager rather than
     * built inline. It enables the load, save and restart-expansion paths.
     */
    private boolean playlistExpandable;
    private boolean autoPlayPending;
    private boolean retainingInstance;
    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    /**
     * Stays null until onCreateOptionsMenu finds the refresh item, and stays null when the refresh
     * action is hidden. showRefreshProgress falls back to refreshInProgress while it is null.
     */
    private MenuItem refreshMenuItem;
    private boolean refreshInProgress;
    /**
     * Chosen in onCreate and saved across recreation, this decides whether the options menu keeps
     * the refresh item.
     */
    private boolean needRefreshAction;
    /**
     * True while the track info dialog should be visible. It is cleared by the dialog's OK and
     * cancel handlers and saved so that onCreate knows a dialog is being restored.
     */
    boolean showingTrackInfo;
    private Playlist playlist;
    private BindTask pendingTrackItem;
    private SeekBar seekBar;
    private TextView currentTimeView;
    private TextView totalTimeView;
    private TextView trackTitleView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    int appIconIndex = -1;
    /**
     * -1 means no ringtone choice is pending. Both fields are set together before a permission
     * prompt and reset together once it is answered, so the result handlers know which track and
     * category to apply.
     */
    private int pendingPermissionRequest = -1;
    private int pendingPermissionTrack = -1;
    private PlayerType preferredPlayerType = PlayerType.STREAM;

    /**
     * One Toast is reused by showToast, so a new message replaces the text of the previous one
     * instead of queuing another toast.
     */
    private Toast toast = null;
    /**
     * Both colors start at the same value and are replaced by applyToolbarColors once the toolbar
     * theme or swatch is known. The first tints the playback controls, the second the shuffle and
     * repeat indicators.
     */
    private int defaultControlColor = -536870913;
    private int activeControlColor = -536870913;
    /**
     * serviceBound is set only by the connection callback. serviceBinding marks a bind request
     * that is in flight or done and is cleared only in onStop, which keeps onStart from binding
     * twice.
     */
    private boolean serviceBound = false;
    private boolean serviceBinding = false;

    // enable/disable options
    private boolean showRingtoneOption = true;
    private boolean showNotificationOption = true;
    private boolean showAlarmOption = true;
    private boolean showShareOption = true;
    private boolean showShareMenuItem = true;

    /**
     * The visibility applied on the next blink tick. Each tick flips it.
     */
    private boolean labelBlinkVisible = false;
    private final Handler handler = new Handler();
    private int lastRotation = -1;
    /**
     * The track requested by the launching intent. It is consumed once, by refreshPlaylistView or
     * onServiceConnected, whichever has both a playlist and the service first, and then reset to
     * -1.
     */
    private int autoPlayTrack = -1;

    /** AudioService connection to track playback service
     */
    private ServiceConnection playbackServiceConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName className, IBinder service) {
            // The binder carries the service through serviceRef. The steps below still test
            // audioService for null before using it.
            audioService = (AudioService)((ServiceBinder)service).serviceRef.get();
            serviceBound = true;

            // This runs before the playlist hand-over below, so the seek bar and buttons reflect
            // whichever playlist the service already holds.
            refreshPlaybackUi();

            if(audioService != null
                    && isPlayingThisPlaylist()
                    && audioService.getState() == AudioService.PlaybackState.Paused) {
                startLabelBlink();
            }

            // Either the service adopts this activity's playlist, or the activity adopts the
            // service's equivalent list, so both sides end up holding one object and shuffle or
            // index changes show on both.
            if(playlist != null && audioService != null) {
                final Playlist servicePlaylist = audioService.getPlaylist();
                if(servicePlaylist != null
                        && servicePlaylist.size() != 0) {
                    // the service already has a playlist: take it over if it is ours
                    if(playlist.isSameAs(servicePlaylist)) {
                        playlist = servicePlaylist;
                        // Clearing trackIndex and autoplay means the hand-over itself never
                        // starts or seeks playback.
                        audioService.trackIndex = 0;
                        audioService.setAutoPlay(false);

                        PlaylistAdapter adapter = (PlaylistAdapter)recyclerView.getAdapter();
                        if(adapter != null)
                            adapter.setPlaylist(servicePlaylist);
                    }
                } else {
                    // the service's playlist is empty
                    audioService.setPlaylist(playlist);
                    // The service had no tracks, so it gets this playlist with autoplay off and a
                    // zero trackIndex, and the hand-over itself starts nothing.
                    audioService.trackIndex = 0;
                    audioService.setAutoPlay(false);
                }

                // A track from the launching intent takes priority over a pending play-first
                // request. Either request is consumed here, so a later reconnection does not
                // replay it.
                if(autoPlayTrack >= 0) {
                    playTrackAt(autoPlayTrack);
                    autoPlayTrack = -1;
                    autoPlayPending = false;
                } else if(autoPlayPending) {
                    playTrackAt(0);
                    autoPlayPending = false;
                }
            }

            // This runs last so the indicators match the stored modes once the service and
            // playlist are known.
            updateModeIndicators();
        }

        @Override
        public final void onServiceDisconnected(ComponentName className) {
            // Only the flag is cleared. audioService keeps its reference, which playTrackAt relies
            // on to rebind.
            serviceBound = false;
        }
    };

    private ServiceConnection cacheServiceConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName className, IBinder service) {
            // Once the cache service is known, the cache file names are set and a sync task runs
            // right away, so the row states reflect the cache as soon as possible.
            audioCacheService = (AudioCacheService)((ServiceBinder)service).serviceRef.get();
            cacheBound = true;

            audioCacheService.setSharedCacheFile("audio_cache.dat");
            audioCacheService.setCacheFile("Audioplayer_1587576969_5b38c2e31c_cache.dat");
            // A fresh task is needed on each connection because an AsyncTask instance can be
            // executed only once.
            syncTask = new PlaylistSyncTask();
            syncTask.activity = Audioplayer_1587576969_5b38c2e31c.this;
            syncTask.execute();
        }

        @Override
        public final void onServiceDisconnected(ComponentName className) {
            cacheBound = false;
            // pendingTrackItem is dropped together with the connection.
            pendingTrackItem = null;
        }
    };

    /** Blinks the current time label
     */
    private BlinkController blinkHandler = new BlinkController(new Runnable() {
        @Override
        public final void run() {
            // Each run flips the time label between visible and invisible. stopLabelBlink makes it
            // visible again once blinking stops.
            if(currentTimeView != null) {
                currentTimeView.setVisibility(labelBlinkVisible ? View.VISIBLE : View.INVISIBLE);
                labelBlinkVisible = !labelBlinkVisible;
            }
        }
    });

    /** Updates the seek bar and the elapsed time while playing
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public final void run() {
            // The updater reschedules itself every second while the service reports playing and
            // stops on its own at the first tick that finds playback stopped or paused.
            if(audioService != null) {
                if(seekBar != null) {
                    int position = audioService.getPosition();
                    // -1 means the service has no position yet, and the label then shows 0:00.
                    if(position != -1) {
                        seekBar.setProgress(position);
                        setCurrentTimeText(TimeFormatter.format(position));
                    } else {
                        seekBar.setProgress(position);
                        setCurrentTimeText("0:00");
                    }
                    // if we are still playing, keep updating progress bar every 1sec
                    if(audioService.isPlaying()) {
                        seekBar.postDelayed(progressUpdater, 1000L);
                    }
                }
            }
        }
    };

    /**
     * Builds the share text for one track. Title, then artist, album and year in brackets, then
     * the URI. For example, title "Song", artist "A", no album and year "2001", with URI u, give
     * "Song (A, 2001) u", wrapped into the listening_to string. With no title it falls back to the
     * URI alone, and a null item is formatted with an empty string.
     */
    private String buildNowPlayingText(AudioItem item) {
        String text = "";

        if(item != null) {
            String title = item.title;
            if(title != null && title.length() > 0) {
                String artist = item.artist;
                String album = item.album;
                String year = item.year;

                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasYear = year != null && year.length() > 0;

                // The bracket lists only the fields present, separated by ", ", so an album and
                // year without an artist give "Song (Album, 2001)".
                if(hasArtist || hasAlbum || hasYear) {
                    String extra = title + " (";
                    if(hasArtist) {
                        extra += artist;
                        if(hasAlbum)
                            extra += ", " + album;
                        if(hasYear)
                            extra += ", " + year;
                    } else if(hasAlbum) {
                        extra += album;
                        if(hasYear)
                            extra += ", " + year;
                    } else if(hasYear)
                        extra += year;
                    title = extra + ")";
                }

                if(item.hasUri())
                    text = (title.length() > 0 ? title + " " : title) + item.uri;
                else
                    text = title;
            } else if(item.uri != null && item.uri.length() > 0) {
                text = item.uri;
            }
        }

        return getString(R.string.listening_to, text);
    }

    /**
     * The category and track are stored before any prompt so that the permission result or the
     * confirm dialog can finish the job. Without storage permission it either explains first
     * (rationale dialog) or asks directly, and onRequestPermissionsResult completes the choice.
     * With permission it applies the sound at once.
     */
    private void applyRingtoneChoice(int category, int index) {
        pendingPermissionRequest = category;
        pendingPermissionTrack = index;

        if(ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if(ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showConfirmDialog(getString(R.string.file_save_permission_request),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public final void onClick(DialogInterface dialog, int which) {
                                switch(which) {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        ActivityCompat.requestPermissions(Audioplayer_1587576969_5b38c2e31c.this,
                                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                pendingPermissionRequest);
                                        break;
                                    case DialogInterface.BUTTON_NEGATIVE:
                                        // fall through
                                    default:
                                        // Cancel and any other button abandon the choice, so a
                                        // later result cannot apply a stale track.
                                        pendingPermissionRequest = -1;
                                        pendingPermissionTrack = -1;
                                        break;
                                }
                            }
                        },
                        new DialogInterface.OnCancelListener() {
                            @Override
                            public final void onCancel(DialogInterface dialog) {
                                pendingPermissionRequest = -1;
                                pendingPermissionTrack = -1;
                            }
                        });
            } else {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        category);
            }
        } else {
            // Maps the menu group to the RingtoneManager type. Categories other than the three
            // sound groups only clear the pending state.
            switch(category) {
                case AUDIO_RINGTONE:
                    setRingtoneForType(index,
                            RingtoneManager.TYPE_RINGTONE);
                    break;
                case AUDIO_NOTIFICATION_SOUND:
                    setRingtoneForType(index,
                            RingtoneManager.TYPE_NOTIFICATION);
                    break;
                case AUDIO_ALARM_SOUND:
                    setRingtoneForType(index,
                            RingtoneManager.TYPE_ALARM);
                    break;
                default:
                    break;
            }

            pendingPermissionRequest = -1;
            pendingPermissionTrack = -1;
        }
    }

    /**
     * Used on API 23 and above when this app may not change system settings. OK opens the system
     * screen for this package, and onActivityResult then re-checks and continues with the stored
     * category and track into applyRingtoneChoice.
     */
    private void requestWriteSettingsPermission(int category, int index) {
        pendingPermissionRequest = category;
        pendingPermissionTrack = index;

        showConfirmDialog(getString(R.string.write_settings_permission_request),
                new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        switch(which) {
                            case DialogInterface.BUTTON_POSITIVE: {
                                Intent settingsIntent = new Intent("android.settings.action.MANAGE_WRITE_SETTINGS");
                                // The package URI makes the system screen open on this app's own
                                // entry.
                                settingsIntent.setData(Uri.parse("package:com.ixlerel.dev478698.app693130"));
                                startActivityForResult(settingsIntent, REQUEST_WRITE_SETTINGS);
                                break;
                            }
                            case DialogInterface.BUTTON_NEGATIVE:
                                // fall through
                            default:
                                pendingPermissionRequest = -1;
                                pendingPermissionTrack = -1;
                                break;
                        }
                    }
                },
                new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialog) {
                        pendingPermissionRequest = -1;
                        pendingPermissionTrack = -1;
                    }
                });
    }

    /**
     * Asks the playlist manager service to load the saved playlist file. The outcome comes back as
     * a PLAYLIST_LOADED broadcast, which installs the list, or as PLAYLIST_NOT_LOADED, which
     * starts an expansion instead.
     */
    private void loadPlaylistFromFile(long maxAgeMillis) {
        Intent loadIntent = new Intent("com.ixlerel.dev478698.app693130.Audioplayer_1587576969_5b38c2e31c.PlaylistManager.action.LOAD",
                null, this, Audioplayer_1587576969_5b38c2e31c_PlaylistManager.class);
        loadIntent.putExtra("com.ixlerel.dev478698.app693130.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
        loadIntent.putExtra("com.ixlerel.dev478698.app693130.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);

        startService(loadIntent);
    }

    /**
     * Called from the stream loader's callback. The task fields are cleared first so a cancel does
     * not act on a finished task, and the dialog work is posted to the handler to run on the UI
     * thread.
     */
    private void showShoutcastInfo(final AudioItem item, final StreamMetadata info) {
        trackInfoTask = null;
        pendingTrackInfoItem = null;
        if(handler != null) {
            handler.post(new Runnable() {
                @Override
                public final void run() {
                    // The progress dialog is removed rather than dismissed, so the next info
                    // request creates it again and onPrepareDialog runs again.
                    removeDialog(DIALOG_GETTING_TRACK_INFO);
                    fillTrackInfo(item, info);
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    showDialog(DIALOG_TRACK_INFO);
                    isNotLastBadUrl(item.uri);
                }
            });
        }
    }

    /**
     * Fills the dialog texts for a live stream or a fallback case. The identity check against
     * StreamMetadata.empty() treats that shared value like null. For example, item "Radio" with
     * song "Tune" gives the title "Radio", a blank line, then "Tune", followed by five status
     * lines: online or offline, current and unique listeners, peak, maximum and bitrate.
     */
    private void fillTrackInfo(AudioItem item, StreamMetadata info) {
        String shoutcastText;
        if(info != null && info != StreamMetadata.empty()) {
            String separator = System.getProperty("line.separator");
            trackInfoTitle = info.getSongTitle().length() > 0
                    ? item.title + separator + separator + info.getSongTitle()
                    : item.title;
            shoutcastText = new StringBuilder()
                    .append(getString(info.streamStatus != 0
                            ? R.string.metadata_status_online
                            : R.string.metadata_status_offline)).append(separator)
                    .append(getString(R.string.metadata_current_listeners,
                            Integer.valueOf(info.currentListeners), Integer.valueOf(info.uniqueListeners))).append(separator)
                    .append(getString(R.string.metadata_peak_listeners,
                            Integer.valueOf(info.peakListeners))).append(separator)
                    .append(getString(R.string.metadata_max_listeners,
                            Integer.valueOf(info.maxListeners))).append(separator)
                    .append(getString(R.string.metadata_bitrate,
                            Integer.valueOf(info.bitrate))).toString();
        } else {
            trackInfoTitle = item.title;
            shoutcastText = "";
        }
        trackInfoShoutcast = shoutcastText;
        // Artist, album and year are blanked so that onPrepareDialog hides those sections for
        // streams.
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = item.description;
    }

    /**
     * SHUFFLE only changes the tint to defaultControlColor and keeps the current drawable.
     * SEQUENTIAL and any other mode reset the shuffle icon and tint it with activeControlColor,
     * the color applyToolbarColors derives as the inactive color from the toolbar theme.
     */
    private void updateShuffleIndicator(Playlist.ShuffleMode shuffleMode) {
        ImageButton shuffleIndicator = (ImageButton)findViewById(R.id.indicator_shuffle);
        if(shuffleIndicator != null) {
            switch(shuffleMode) {
                case SEQUENTIAL:
                    shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    shuffleIndicator.setColorFilter(activeControlColor, PorterDuff.Mode.SRC_IN);
                    break;
                case SHUFFLE:
                    shuffleIndicator.setColorFilter(defaultControlColor, PorterDuff.Mode.SRC_IN);
                    break;
                default:
                    shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    shuffleIndicator.setColorFilter(activeControlColor, PorterDuff.Mode.SRC_IN);
                    break;
            }
        }
    }

    /**
     * The mode is set on both the activity's playlist and the service's, so the playing queue
     * follows the toggle. It is saved with commit, which writes synchronously, so getShuffleMode
     * reads the new value right away. A null or empty toast text shows nothing, which is how the
     * options menu stays silent.
     */
    private void setShuffleMode(Playlist.ShuffleMode shuffleMode, String toast) {
        if(playlist != null) {
            playlist.shuffleMode = shuffleMode;
            if(shuffleMode == Playlist.ShuffleMode.SHUFFLE)
                playlist.shuffle();
        }

        Playlist servicePlaylist = audioService != null ? audioService.getPlaylist() : null;
        if(servicePlaylist != null) {
            servicePlaylist.shuffleMode = shuffleMode;
            // shuffle the service list unless it already has the same order
            if(shuffleMode == Playlist.ShuffleMode.SHUFFLE
                    && (playlist != null ? !servicePlaylist.equals(playlist) : true))
                servicePlaylist.shuffle();
        }

        updateShuffleIndicator(shuffleMode);

        SharedPreferences prefs = getPrefs();
        if(prefs != null) {
            SharedPreferences.Editor ed = prefs.edit();
            if(ed != null) {
                ed.putString(PLAYLIST_MODE, shuffleMode.name());
                ed.commit();
            }
        }

        if(toast != null && toast.length() > 0)
            showToast(toast);
    }

    /**
     * OFF shows the plain repeat icon in activeControlColor. ONE_TRACK shows the repeat-one icon
     * and ALL_TRACKS the plain icon, both in defaultControlColor, so the tint tells on from off
     * and the icon tells one track from all.
     */
    private void updateRepeatIndicator(Playlist.RepeatMode repeatMode) {
        ImageView repeatIndicator = (ImageView)findViewById(R.id.indicator_repeat);
        if(repeatIndicator != null) {
            switch(repeatMode) {
                case OFF:
                    repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    repeatIndicator.setColorFilter(activeControlColor, PorterDuff.Mode.SRC_IN);
                    break;
                case ONE_TRACK:
                    repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
                    repeatIndicator.setColorFilter(defaultControlColor, PorterDuff.Mode.SRC_IN);
                    break;
                case ALL_TRACKS:
                    repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    repeatIndicator.setColorFilter(ThemeAttributes.getColor(this, R.attr.colorPrimary));
                    repeatIndicator.setColorFilter(defaultControlColor, PorterDuff.Mode.SRC_IN);
                    break;
                default:
                    repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    repeatIndicator.setColorFilter(activeControlColor, PorterDuff.Mode.SRC_IN);
                    break;
            }
        }
    }

    /**
     * The service gets the mode through its setter, and the activity's playlist through its field.
     * The mode is then saved under REPEAT_MODE, so getRepeatMode returns it on the next read.
     */
    private void setRepeatMode(Playlist.RepeatMode repeatMode, String toast) {
        if(audioService != null)
            audioService.setRepeatMode(repeatMode);

        if(playlist != null)
            playlist.repeatMode = repeatMode;

        updateRepeatIndicator(repeatMode);

        final SharedPreferences prefs = getPrefs();
        if(prefs != null) {
            final SharedPreferences.Editor ed = prefs.edit();
            if(ed != null) {
                ed.putString(REPEAT_MODE, repeatMode.name());
                ed.commit();
            }
        }

        if(toast != null && toast.length() > 0)
            showToast(toast);
    }

    /**
     * One listener handles both buttons, and callers tell them apart by the which argument. The
     * cancel listener covers back presses and taps outside, which click neither button.
     */
    private void showConfirmDialog(String message, DialogInterface.OnClickListener clickListener, DialogInterface.OnCancelListener cancelListener) {
        new AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, clickListener)
                .setNegativeButton(android.R.string.cancel, clickListener).setOnCancelListener(cancelListener).create().show();
    }

    /**
     * Exactly one of play and pause is visible. Pause shows only when started is true and the
     * service is on this activity's playlist, so playback of another playlist leaves the play
     * button showing here.
     */
    private void updatePlayPauseButtons(boolean started) {
        boolean thisPlaying = started && isPlayingThisPlaylist();

        if(playButton == null)
            playButton = (ImageButton)findViewById(R.id.play);

        if(playButton != null) {
            playButton.setVisibility(thisPlaying
                    ? View.GONE
                    : View.VISIBLE);
        }

        if(pauseButton == null)
            pauseButton = (ImageButton)findViewById(R.id.pause);

        if(pauseButton != null) {
            pauseButton.setVisibility(thisPlaying
                    ? View.VISIBLE
                    : View.GONE);
        }
    }

    /**
     * Maps a cache key to its file through getCachePath and checks that the file exists. It
     * returns false for a null or empty path and while the cache service is unbound.
     */
    private boolean hasCachedFile(String path) {
        return audioCacheService != null && path != null && path.length() > 0
                && new File(audioCacheService.getCachePath(path)).exists();
    }

    /**
     * A null URL returns false, so a live stream without a URI skips the fetch in the same way as
     * the last unreadable one.
     */
    private boolean isNotLastBadUrl(String url) {
        return url != null && !url.equals(lastBadHtml);
    }

    /** Makes the service play the given playlist, keeping the current track where possible
     */
    private void applyPlaylist(Playlist newPlaylist) {
        // If the service holds a list that differs from the activity's old playlist and is not the
        // same playlist as the new one, the service is playing something else and is left
        // untouched. Otherwise the current track is carried over into the new list.
        if(audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if(servicePlaylist != null) {
                if(!servicePlaylist.equals(playlist)) {
                    if(!servicePlaylist.isSameAs(newPlaylist)) {
                        return;
                    }
                    // The service's index is kept when it still points at the service's current
                    // item. Otherwise the current item is looked up in the new list, by item first
                    // and then by URI. For example, if the service index is -1 and its current
                    // item sits at position 5 of the new list, the new list's current index
                    // becomes 5. Invalid results leave the new list's index as it was.
                    int index = servicePlaylist.getCurrentIndex();
                    if(index == -1 || !AudioItem.areSame(servicePlaylist.getItem(index), audioService.getCurrentItem())) {
                        AudioItem currentItem = audioService.getCurrentItem();
                        if(currentItem != null) {
                            index = newPlaylist.indexOf(currentItem);
                            if(index == -1) {
                                index = newPlaylist.indexOfUri(currentItem.uri);
                            }
                        } else {
                            index = -1;
                        }
                    }
                    if(newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                // The playing, paused or stopped state is copied so the list rows show the right
                // state. trackIndex is then cleared so the hand-over does not seek.
                newPlaylist.playerState = audioService.getState();
            }
            audioService.setPlaylist(newPlaylist);
            audioService.trackIndex = 0;
        }
    }

    /**
     * An empty or null message is ignored, and the single toast is created lazily on first use.
     */
    private void showToast(String message) {
        if(message != null && message.length() > 0) {
            if(toast == null)
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            if(toast != null) {
                toast.setText(message);
                toast.show();
            }
        }
    }

    // default icon colors
    private void applyToolbarColors(int swatchTitleTextColor) {
        // -1 means no swatch color was supplied, and the title text color of the theme's toolbar
        // style is used instead. If the theme has no toolbar style, defaultControlColor keeps its
        // previous value.
        if(swatchTitleTextColor == -1) {
            int toolbarTheme = ThemeAttributes.getResourceId(this, R.attr.toolbar_theme);
            if(toolbarTheme != 0) {
                swatchTitleTextColor = ThemeAttributes.getTextColor(ThemeAttributes.getStyle(this, toolbarTheme));
                defaultControlColor = swatchTitleTextColor;
            }
        } else
            defaultControlColor = swatchTitleTextColor;

        // activeControlColor starts as the default and is replaced by the theme's inactive variant
        // of it when a toolbar style exists.
        activeControlColor = defaultControlColor;
        int toolbarTheme = ThemeAttributes.getResourceId(this, R.attr.toolbar_theme);
        if(toolbarTheme != 0) {
            activeControlColor = ThemeAttributes.getInactiveColor(ThemeAttributes.getStyle(this, toolbarTheme), defaultControlColor);
        }

        ImageView view1 = (ImageView)findViewById(R.id.play);
        if(view1 != null)
            view1.setColorFilter(defaultControlColor, PorterDuff.Mode.SRC_IN);
        view1 = (ImageView)findViewById(R.id.pause);
        if(view1 != null)
            view1.setColorFilter(defaultControlColor, PorterDuff.Mode.SRC_IN);

        TextView view2 = (TextView)findViewById(R.id.track_title);
        if(view2 != null)
            view2.setTextColor(defaultControlColor);
        view2 = (TextView)findViewById(R.id.time_current);
        if(view2 != null)
            view2.setTextColor(defaultControlColor);

        view1 = (ImageView)findViewById(R.id.prev);
        if(view1 != null)
            view1.setColorFilter(defaultControlColor, PorterDuff.Mode.SRC_IN);
        view1 = (ImageView)findViewById(R.id.next);
        if(view1 != null)
            view1.setColorFilter(defaultControlColor, PorterDuff.Mode.SRC_IN);
        // The indicators get the inactive color here, and updateShuffleIndicator and
        // updateRepeatIndicator re-tint them by mode afterwards.
        view1 = (ImageView)findViewById(R.id.indicator_shuffle);
        if(view1 != null)
            view1.setColorFilter(activeControlColor, PorterDuff.Mode.SRC_IN);
        view1 = (ImageView)findViewById(R.id.indicator_repeat);
        if(view1 != null)
            view1.setColorFilter(activeControlColor, PorterDuff.Mode.SRC_IN);

        view2 = (TextView)findViewById(R.id.time_total);
        if(view2 != null)
            view2.setTextColor(defaultControlColor);
    }

    /**
     * Checks run in order: external storage mounted, playlist present, valid index with an item,
     * not a live stream, and a telephony-capable device for ringtones. Each failure shows its own
     * toast. On success SetRingtoneService does the work, and it answers with broadcasts that
     * SetRingtoneReceiver is registered for.
     */
    private void setRingtoneForType(int trackIndex, int ringtoneType) {
        if(!isExternalStorageMounted()) {
            Toast.makeText(this,
                    getString(R.string.unable_to_set_no_external_storage,
                            getRingtoneTypeName(ringtoneType)),
                    Toast.LENGTH_LONG).show();
            return;
        }

        if(playlist != null) {
            AudioItem item = playlist.isValidIndex(trackIndex)
                    ? playlist.getItem(trackIndex)
                    : null;
            if(item != null) {
                if(item.type.isLive()) {
                    Toast.makeText(this,
                            getString(R.string.unable_to_set_live_stream,
                                    getRingtoneTypeName(ringtoneType)),
                            Toast.LENGTH_LONG).show();
                } else if(!isVoiceCapable() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
                    Toast.makeText(this,
                            R.string.unable_to_set_ringtone_on_wifi,
                            Toast.LENGTH_LONG).show();
                } else {
                    // The item, the playlist folder and the ringtone type go to the service as
                    // extras.
                    Intent setRingtoneIntent =
                            new Intent(this, SetRingtoneService.class);
                    setRingtoneIntent.putExtra("com.ixlerel.dev478698.app693130.SetRingtoneService.AUDIO_ITEM", item);
                    setRingtoneIntent.putExtra("com.ixlerel.dev478698.app693130.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
                    // the type of ringtone to apply
                    setRingtoneIntent.putExtra("com.ixlerel.dev478698.app693130.SetRingtoneService.RINGTONE_TYPE", ringtoneType);

                    startService(setRingtoneIntent);
                }
            } else {
                Toast.makeText(this,
                        R.string.error_could_not_get_selected_item,
                        Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this,
                    R.string.error_no_playlist,
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The view is looked up lazily and cached, so calls made before the controls exist are
     * ignored.
     */
    private void setTotalTimeText(String time) {
        if(totalTimeView == null)
            totalTimeView = (TextView)findViewById(R.id.time_total);
        if(totalTimeView != null)
            totalTimeView.setText(time);
    }

    /**
     * Sets the current track in the activity's playlist, reads the item through the adapter at the
     * same position, then hands the whole playlist to the service and starts the track by index.
     * It needs recyclerView to be set, which onCreate does, and it does nothing while audioService
     * is null.
     */
    private void playTrackAt(int trackIndex) {
        if(playlist != null)
            playlist.setCurrentIndex(trackIndex);

        PlaylistAdapter adapter = (PlaylistAdapter)recyclerView.getAdapter();
        AudioItem item = adapter != null ? (AudioItem)adapter.getItem(trackIndex) : null;
        if(item != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.trackIndex = 0;
            audioService.setAutoPlay(false);
            Intent startIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            // track index is the service playlist's index
            startIntent.putExtra("com.ixlerel.dev478698.app693130.extra.TRACK_INDEX", trackIndex);
            startService(startIntent);

            // Clearing the cached view makes refreshPlaybackUi rewrite the title with the new
            // track's now-playing text, because that rewrite happens only when the view is null or
            // the title is empty or no_track.
            trackTitleView = null;

            // After a disconnect audioService still refers to the service, but the connection is
            // gone. The activity rebinds with the same intent and lets onServiceConnected refresh
            // the UI.
            if(!serviceBound) {
                serviceBinding = true;
                bindService(startIntent, playbackServiceConnection, BIND_AUTO_CREATE);
                return;
            }
            refreshPlaybackUi();
        }
    }

    private void setCurrentTimeText(String time) {
        if(currentTimeView == null)
            currentTimeView = (TextView)findViewById(R.id.time_current);
        if(currentTimeView != null)
            currentTimeView.setText(time);
    }

    /**
     * Yields "audio_event".
     */
    private static String getAnalyticsEventName() {
        return "Audio".toLowerCase() + "_event";
    }

    /**
     * Turns a RingtoneManager type into its display name. Any type other than ringtone,
     * notification or alarm throws IllegalArgumentException, and callers here pass only those
     * three.
     */
    private String getRingtoneTypeName(int ringtoneType) {
        int id;

        switch(ringtoneType) {
            case RingtoneManager.TYPE_RINGTONE:
                id = R.string.ringtone;
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                id = R.string.notification_sound;
                break;
            case RingtoneManager.TYPE_ALARM:
                id = R.string.alarm_sound;
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + String.valueOf(ringtoneType));
        }

        return getString(id);
    }

    /**
     * The text is stored even when the view is missing, so it is saved under STATUS_TEXT and
     * compared against no_track in refreshPlaybackUi.
     */
    private void setTrackTitle(String title) {
        trackTitle = title;

        if(trackTitleView == null)
            trackTitleView = (TextView)findViewById(R.id.track_title);
        if(trackTitleView != null)
            trackTitleView.setText(title);
    }

    /**
     * Registers a placeholder playlist with the current modes and the class name as its id as the
     * manager's current playlist, then sends the four resource array IDs for expansion. The
     * manager saves to PLAYLIST_FILENAME afterwards and reports with PLAYLIST_EXPANDED, whose
     * handler hides the progress shown here.
     */
    private void expandPlaylist() {
        final Intent expandIntent = new Intent("com.ixlerel.dev478698.app693130.Audioplayer_1587576969_5b38c2e31c.PlaylistManager.action.EXPAND",
                null, getApplicationContext(), Audioplayer_1587576969_5b38c2e31c_PlaylistManager.class);
        Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);

        expander.folder = PLAYLIST_NAME;
        expander.source = Playlist.PlaylistSource.AUTOMATIC;
        expander.shuffleMode = getShuffleMode();
        expander.repeatMode = getRepeatMode();
        expander.id = getClass().getName();
        Audioplayer_1587576969_5b38c2e31c_PlaylistManager.setCurrentPlaylist(expander.build());

        expandIntent.putExtra("com.ixlerel.dev478698.app693130.PlaylistManager.extra.FILES_RES_ID", R.array.Audioplayer_1587576969_5b38c2e31c_track_files);
        expandIntent.putExtra("com.ixlerel.dev478698.app693130.PlaylistManager.extra.TITLES_RES_ID", R.array.Audioplayer_1587576969_5b38c2e31c_track_titles);
        expandIntent.putExtra("com.ixlerel.dev478698.app693130.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audioplayer_1587576969_5b38c2e31c_track_descriptions);
        expandIntent.putExtra("com.ixlerel.dev478698.app693130.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audioplayer_1587576969_5b38c2e31c_track_types);

        // save to our own playlist file after expanding
        expandIntent.putExtra("com.ixlerel.dev478698.app693130.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
        expandIntent.putExtra("com.ixlerel.dev478698.app693130.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);

        startService(expandIntent);

        showRefreshProgress();
    }

    /**
     * Creates the adapter on first use and later only swaps its playlist, then scrolls back to the
     * saved position. Autoplay starts only when the service is stopped, or is paused on a
     * different playlist, so an active session on this list is not interrupted. The intent track
     * is consumed either way, while a pending play-first request stays pending when the service is
     * null.
     */
    private void refreshPlaylistView() {
        if(recyclerView == null)
            return;

        if(recyclerView.getAdapter() == null)
            recyclerView.setAdapter(new PlaylistAdapter(this,
                    this,
                    this,
                    playlist,
                    R.layout.audio_list_row_audioplayer_1587576969_5b38c2e31c));
        else {
            PlaylistAdapter adapter = (PlaylistAdapter)recyclerView.getAdapter();
            if(adapter != null) {
                adapter.setPlaylist(playlist);
            }
        }

        // restore the previous list position from the shared preferences
        restoreListPosition();

        if(playlist != null && audioService != null) {
            if(autoPlayTrack >= 0) {
                boolean servicePlaylist = playlist.isSameAs(audioService.getPlaylist());
                if(audioService.isStopped()
                        || audioService.isPaused() && !servicePlaylist)
                    playTrackAt(autoPlayTrack);
                autoPlayTrack = -1;
            } else if(autoPlayPending) {
                // just play the first track
                boolean servicePlaylist = playlist.isSameAs(audioService.getPlaylist());
                if(audioService.isStopped()
                        || audioService.isPaused() && !servicePlaylist)
                    playTrackAt(0);
            } else
                return;

            autoPlayPending = false;
        }
    }

    /**
     * A fixed preference file name rather than the per-activity file, so the shuffle and repeat
     * modes come from one shared store.
     */
    private SharedPreferences getPrefs() {
        return getSharedPreferences("com.ixlerel.dev478698.app693130.AudioActivity", Context.MODE_PRIVATE);
    }

    /**
     * Because getString defaults to OFF, the preference read returns a mode whenever the
     * preferences exist. The playlist, service and OFF fallbacks apply only when getPrefs returns
     * null. valueOf throws if the stored text is not a constant name, and setRepeatMode writes
     * only names.
     */
    private Playlist.RepeatMode getRepeatMode() {
        Playlist.RepeatMode repeatMode = loadRepeatModePref();
        if(repeatMode == null) {
            if(playlist != null)
                repeatMode = playlist.repeatMode;
            else if(audioService != null)
                repeatMode = audioService.getRepeatMode();
            else
                repeatMode = Playlist.RepeatMode.OFF;
        }

        return repeatMode;
    }

    /**
     * This mirrors getRepeatMode. The stored mode wins, with SEQUENTIAL as the default, and the
     * playlist and service fallbacks apply only without preferences.
     */
    private Playlist.ShuffleMode getShuffleMode() {
        Playlist.ShuffleMode shuffleMode = loadShuffleModePref();
        if(shuffleMode == null) {
            if(playlist != null)
                shuffleMode = playlist.shuffleMode;
            else if(audioService != null)
                shuffleMode = audioService.getShuffleMode();
            else
                shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
        }

        return shuffleMode;
    }

    private Playlist.RepeatMode loadRepeatModePref() {
        final SharedPreferences prefs = getPrefs();

        return prefs != null
                ? Playlist.RepeatMode.valueOf(prefs.getString(REPEAT_MODE, Playlist.RepeatMode.OFF.name()))
                : null;
    }

    private Playlist.ShuffleMode loadShuffleModePref() {
        SharedPreferences prefs = getPrefs();

        return prefs != null
                ? Playlist.ShuffleMode.valueOf(prefs.getString(PLAYLIST_MODE, Playlist.ShuffleMode.SEQUENTIAL.name()))
                : null;
    }

    /**
     * Reads from the activity's own preferences. With no saved value, 0 scrolls to the top.
     */
    private void restoreListPosition() {
        final SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
        if(prefs != null) {
            // restore the last list position
            final int listIndex = prefs.getInt(LIST_INDEX, 0);

            if(layoutManager != null)
                layoutManager.scrollToPosition(listIndex);
        }
    }

    /**
     * The first fully visible row is saved, or 0 when RecyclerView.NO_POSITION (-1) says no row is
     * fully visible. The player state and current index are stored with it when a playlist exists.
     */
    private void saveListPosition() {
        if(layoutManager == null)
            return;

        int index = layoutManager.findFirstCompletelyVisibleItemPosition();
        if(index == RecyclerView.NO_POSITION) {
            index = 0;
        }

        // save list position and current playlist position and state to
        // shared preferences
        final SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
        if(prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if(editor != null) {
                editor.putInt(LIST_INDEX, index);

                if(playlist != null) {
                    editor.putString(PLAYER_STATE, playlist.playerState.name());
                    editor.putInt(CURRENT_TRACK, playlist.getCurrentIndex());
                }

                editor.commit();
            }
        }
    }

    /**
     * The seek bar is looked up again if onStop cleared it, and then the bar and label both return
     * to zero.
     */
    private void resetSeekBar() {
        if(seekBar == null)
            seekBar = (SeekBar)findViewById(R.id.seekbar);
        if(seekBar != null)
            seekBar.setProgress(0);
        setCurrentTimeText("0:00");
    }

    /**
     * True whenever the service holds the same playlist as this activity, whatever the playback
     * state, so it also holds while stopped or paused.
     */
    private boolean isPlayingThisPlaylist() {
        return audioService != null
                && playlist != null
                && playlist.isSameAs(audioService.getPlaylist());
    }

    /**
     * Below API 23 system settings need no runtime grant, so this returns true there.
     */
    private boolean canWriteSettings() {
        return Build.VERSION.SDK_INT >= 23 ? Settings.System.canWrite(this) : true;
    }

    /**
     * A missing TelephonyManager counts as capable. PHONE_TYPE_NONE, as on a device with no
     * telephony radio, hides the ringtone option and refuses ringtone requests.
     */
    private boolean isVoiceCapable() {
        TelephonyManager telephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    private void startLabelBlink() {
        if(blinkHandler != null)
            blinkHandler.start();
    }

    private static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * With the menu item known, its action view is expanded to show progress. Otherwise the flag
     * is set, and onCreateOptionsMenu calls back here once the item exists. The flag is also saved
     * across recreation.
     */
    private void showRefreshProgress() {
        if(refreshMenuItem != null) {
            MenuItemCompat.expandActionView(refreshMenuItem);
            refreshInProgress = false;
        } else
            // progress mode will be activated when the menu is created
            refreshInProgress = true;
    }

    private void hideRefreshProgress() {
        if(refreshMenuItem != null)
            MenuItemCompat.collapseActionView(refreshMenuItem);

        refreshInProgress = false;
    }

    /**
     * The seek bar is looked up again on every call because onStop clears it. When the service
     * holds this playlist, the bar gets the track duration as its maximum, the title, position and
     * total time are filled, the one-second updater starts if playing, and a seek listener is
     * installed. Otherwise every control is reset to its idle look.
     */
    private void refreshPlaybackUi() {
        seekBar = (SeekBar)findViewById(R.id.seekbar);

        if(seekBar != null) {
            if(audioService != null && isPlayingThisPlaylist()) {
                seekBar.setEnabled(true);

                if(audioService.hasTrack()) {
                    seekBar.setMax(audioService.getDuration());

                    // The title is rewritten only when the view has to be looked up again or
                    // nothing meaningful is shown, so a title set by a broadcast is not
                    // overwritten.
                    if(trackTitleView == null
                            || trackTitle == null
                            || trackTitle.equals(getString(R.string.no_track)))
                        setTrackTitle(audioService.getNowPlayingText());

                    int elapsed = audioService.getPosition();
                    if(elapsed != -1) {
                        seekBar.setProgress(elapsed);
                        setCurrentTimeText(TimeFormatter.format(elapsed));
                    } else {
                        seekBar.setProgress(0);
                        setCurrentTimeText("0:00");
                    }
                    int duration = audioService.getDuration();
                    if(duration != -1)
                        setTotalTimeText(TimeFormatter.format(duration));
                    else
                        setTotalTimeText("0:00");

                    // if we are still playing, keep updating progress bar every 1sec
                    if(audioService.isPlaying()) {
                        seekBar.postDelayed(progressUpdater, 1000L);
                    }
                } else {
                    seekBar.setProgress(0);
                }

                seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        // Only user drags seek, and only while the service still holds this
                        // playlist. The label follows the thumb in both cases.
                        if(fromUser && audioService != null) {
                            if(isPlayingThisPlaylist())
                                audioService.seekTo(progress);
                            setCurrentTimeText(TimeFormatter.format(progress));
                        }
                    }

                    @Override
                    public final void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public final void onStopTrackingTouch(SeekBar seekBar) {
                    }
                });

                updatePlayPauseButtons(audioService.isPlaying());
                return;
            }

            seekBar.setEnabled(false);
            seekBar.setProgress(0);
            updatePlayPauseButtons(false);
            setCurrentTimeText("0:00");
            setTotalTimeText("0:00");
            setTrackTitle(getString(R.string.no_track));
            stopLabelBlink();

            // Rows are redrawn so that no row keeps a playing or paused marker.
            RecyclerView.Adapter adapter = recyclerView.getAdapter();
            if(adapter != null)
                adapter.notifyDataSetChanged();
        }
    }

    /**
     * The manager saves whatever playlist is registered as current, so this playlist is registered
     * first. The PLAYLIST_SAVED reply is not acted on by the receiver.
     */
    private void savePlaylist() {
        Intent saveIntent = new Intent("com.ixlerel.dev478698.app693130.Audioplayer_1587576969_5b38c2e31c.PlaylistManager.action.SAVE",
                null, this, Audioplayer_1587576969_5b38c2e31c_PlaylistManager.class);
        saveIntent.putExtra("com.ixlerel.dev478698.app693130.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);

        Audioplayer_1587576969_5b38c2e31c_PlaylistManager.setCurrentPlaylist(playlist);

        startService(saveIntent);
    }

    private void updateModeIndicators() {
        updateShuffleIndicator(getShuffleMode());
        updateRepeatIndicator(getRepeatMode());
    }

    /**
     * The label is made visible again because blinking may have stopped on an invisible phase.
     * Without a time view there is nothing to restore.
     */
    private void stopLabelBlink() {
        if(blinkHandler != null
                && currentTimeView != null) {
            blinkHandler.stop();
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public final void onItemClick(int position) {
        // Negative positions, such as RecyclerView.NO_POSITION, are ignored.
        if(position < 0) {
            return;
        }

        playTrackAt(position);

        getAnalyticsEventName();
        getActivityTitleForAnalytics();
    }

    /**
     * The item ID is set to the row position so that onContextItemSelected knows the track, and
     * the group selects the action. The ringtone entry needs a telephony-capable device, and the
     * info entry appears only when the row has an item.
     */
    @Override
    public final void onCreateItemContextMenu(ContextMenu menu, int position) {
        if(playlist != null && playlist.isValidIndex(position)) {
            AudioItem item = playlist.getItem(position);
            if(item != null) {
                menu.setHeaderTitle(item.title);
                menu.add(AUDIO_TRACK_INFO, position, 0, R.string.audio_context_menu_track_info);
            } else
                menu.setHeaderTitle(R.string.audio_context_menu_title);

            if(showRingtoneOption && isVoiceCapable())
                menu.add(AUDIO_RINGTONE, position, 0, R.string.audio_context_menu_ringtone);
            if(showNotificationOption)
                menu.add(AUDIO_NOTIFICATION_SOUND, position, 0, R.string.audio_context_menu_notification_sound);
            if(showAlarmOption)
                menu.add(AUDIO_ALARM_SOUND, position, 0, R.string.audio_context_menu_alarm_sound);
            if(showShareOption)
                menu.add(AUDIO_SHARE, position, 0, R.string.audio_context_menu_share);
        }
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Audioplayer_1587576969_5b38c2e31c_activity_title);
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
        return parentChecker.check(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    /**
     * Returning from the write-settings screen. If the permission is now granted and a choice is
     * pending, the storage permission step runs next. Otherwise the pending choice is dropped.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(requestCode == REQUEST_WRITE_SETTINGS) {
            if(canWriteSettings()) {
                if(pendingPermissionRequest != -1
                        && pendingPermissionTrack != -1)
                    applyRingtoneChoice(pendingPermissionRequest, pendingPermissionTrack);
            } else {
                pendingPermissionRequest = -1;
                pendingPermissionTrack = -1;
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
        if(view == null)
            return;

        final int id = view.getId();

        // Play hands the whole playlist to the service and starts its current track, or track 0
        // without a playlist.
        if(id == R.id.play) {
            if(audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.trackIndex = 0;
                Intent playIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                playIntent.putExtra("com.ixlerel.dev478698.app693130.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
                playIntent.putExtra("com.ixlerel.dev478698.app693130.extra.PLAYER_TYPE", 0);
                startService(playIntent);
                getAnalyticsEventName();
                getActivityTitleForAnalytics();
            }
        } else if(id == R.id.pause) {
            if(audioService != null) {
                Intent pauseIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                startService(pauseIntent);
            }
        } else if(id == R.id.stop) {
            if(audioService != null) {
                Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                startService(stopIntent);
            }
        } else if(id == R.id.prev) {
            // When the service holds this playlist, it moves to the previous track itself.
            // Otherwise only the activity's current index moves, nothing plays, and the rows are
            // redrawn to show the new current track.
            if(isPlayingThisPlaylist()) {
                Intent prevIntent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                startService(prevIntent);
            } else {
                if(playlist != null) {
                    playlist.previous();
                    // force update of list item drawables
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if(adapter != null)
                        adapter.notifyDataSetChanged();
                } else
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else if(id == R.id.next) {
            if(isPlayingThisPlaylist()) {
                Intent skipIntent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                startService(skipIntent);
            } else {
                if(playlist != null) {
                    playlist.advance(Playlist.AdvanceReason.MANUAL);
                    // force update of list item drawables
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if(adapter != null)
                        adapter.notifyDataSetChanged();
                } else
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else if(id == R.id.indicator_shuffle) {
            // Toggles between SEQUENTIAL and SHUFFLE. Any mode other than SEQUENTIAL counts as on.
            if(getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL)
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
            else
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
        } else if(id == R.id.indicator_repeat) {
            // The repeat button cycles OFF → ONE_TRACK → ALL_TRACKS → OFF, each step with its
            // toast.
            switch(getRepeatMode()) {
                case OFF:
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                    break;
                case ONE_TRACK:
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                    break;
                case ALL_TRACKS:
                    setRepeatMode(Playlist.RepeatMode.OFF, getString(R.string.repeat_is_off));
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The item ID is the row position set in onCreateItemContextMenu, and NO_POSITION goes to
        // the superclass unhandled.
        int index = item.getItemId();
        if(index == RecyclerView.NO_POSITION)
            return super.onContextItemSelected(item);

        int groupId = item.getGroupId();

        // Only the pending item is stored here. Showing the progress dialog runs onPrepareDialog,
        // which starts the lookup for that item.
        if(groupId == AUDIO_TRACK_INFO) {
            if(playlist != null) {
                AudioItem item1 = playlist.getItem(index);
                if(item1 != null) {
                    pendingTrackInfoItem = item1;
                    showDialog(DIALOG_GETTING_TRACK_INFO);
                }
            }
            return true;
        }

        switch(groupId) {
            case AUDIO_RINGTONE:
                if(showRingtoneOption) {
                    // With the write-settings grant, the flow continues to the storage permission
                    // step. Without it, the system screen is requested first, and onActivityResult
                    // resumes from there.
                    if(canWriteSettings())
                        applyRingtoneChoice(AUDIO_RINGTONE, index);
                    else
                        requestWriteSettingsPermission(AUDIO_RINGTONE, index);
                }
                break;
            case AUDIO_NOTIFICATION_SOUND:
                if(showNotificationOption) {
                    if(canWriteSettings())
                        applyRingtoneChoice(AUDIO_NOTIFICATION_SOUND, index);
                    else
                        requestWriteSettingsPermission(AUDIO_NOTIFICATION_SOUND, index);
                }
                break;
            case AUDIO_ALARM_SOUND:
                if(showAlarmOption) {
                    if(canWriteSettings())
                        applyRingtoneChoice(AUDIO_ALARM_SOUND, index);
                    else
                        requestWriteSettingsPermission(AUDIO_ALARM_SOUND, index);
                }
                break;
            case AUDIO_SHARE:
                if(showShareOption) {
                    Intent shareIntent = null;

                    if(playlist != null) {
                        AudioItem item1 = playlist.getItem(index);
                        if(item1 != null) {
                            // The share text is the now-playing form of the chosen track, with an
                            // app-name text used when it comes out empty.
                            String completeText = buildNowPlayingText(item1);
                            if(completeText.length() == 0) {
                                String appName = AppColors.getAppName(this, appIconIndex);
                                completeText = getString(R.string.listening_to, appName);
                            }

                            shareIntent = new Intent(Intent.ACTION_SEND);
                            shareIntent.setType("text/plain");
                            shareIntent.putExtra(Intent.EXTRA_TEXT, completeText);
                        } else
                            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                    } else
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();

                    if(shareIntent != null)
                        startActivity(shareIntent);
                }
                break;
            case AUDIO_TRACK_DOWNLOAD_AND_PLAY:
                if(playlist != null) {
                    AudioItem item1 = playlist.getItem(index);
                    if(item1 != null && item1.isCacheable()
                            && !item1.type.isLive()) {
                        // The IDs come from RequestIdGenerator, a fresh one for each
                        // PendingIntent. PendingIntents whose intents differ only in extras are
                        // matched as one unless their request codes differ, so each download keeps
                        // its own play and reload extras.
                        final int autoPlayIntentId = RequestIdGenerator.next();
                        final Playlist currentPlaylist = playlist;
                        final String title = item1.title;
                        // this intent starts playing the cached item
                        Intent playIntent = new Intent("com.ixlerel.dev478698.app693130.audio.action.PLAY",
                                null, this, AudioService.class);
                        playIntent.putExtra("com.ixlerel.dev478698.app693130.extra.TRACK_INDEX", index);
                        playIntent.putExtra("com.ixlerel.dev478698.app693130.extra.PLAYER_TYPE", 0);
                        if(currentPlaylist != null)
                            playIntent.putExtra("com.ixlerel.dev478698.app693130.extra.PLAYLIST_ID", currentPlaylist.id);
                        playIntent.putExtra("com.ixlerel.dev478698.app693130.extra.PLAYLIST_MANAGER_PREFIX",
                                Audioplayer_1587576969_5b38c2e31c_PlaylistManager.getActionPrefix());
                        if(title != null && !title.isEmpty())
                            playIntent.putExtra("com.ixlerel.dev478698.app693130.extra.TITLE", title);
                        // Wrapped as a PendingIntent so that the playlist can be reloaded from its
                        // file when the download finishes and this activity is gone.
                        Intent loadPlaylistIntent = Audioplayer_1587576969_5b38c2e31c_PlaylistManager.createLoadIntent(this, PLAYLIST_FILENAME);
                        playIntent.putExtra("com.ixlerel.dev478698.app693130.extra.PLAYLIST_LOAD_INTENT",
                                PendingIntent.getService(this, RequestIdGenerator.next(), loadPlaylistIntent, 0));
                        // wrap the play intent into a pending intent
                        PendingIntent autoPlayIntent = PendingIntent.getService(this,
                                autoPlayIntentId,
                                playIntent,
                                0);
                        if(autoPlayIntent != null) {
                            // The bound cache service gets the play intent directly. Otherwise a
                            // DOWNLOAD intent starts the service with the same URI and autoplay
                            // intent.
                            if(audioCacheService != null)
                                audioCacheService.startDownload(item1.uri, false, true, autoPlayIntent);
                            else {
                                Intent downloadIntent = new Intent("com.ixlerel.dev478698.app693130.AudioCache.action.DOWNLOAD", null,
                                        getApplicationContext(), AudioCacheService.class);
                                downloadIntent.putExtra("com.ixlerel.dev478698.app693130.extra.FROM_URI", item1.uri);
                                downloadIntent.putExtra("com.ixlerel.dev478698.app693130.extra.AUTOPLAY", true);
                                downloadIntent.putExtra("com.ixlerel.dev478698.app693130.extra.AUTOPLAY_INTENT", autoPlayIntent);
                                startService(downloadIntent);
                            }
                            getAnalyticsEventName();
                            getActivityTitleForAnalytics();
                        } else
                            Toast.makeText(this,
                                    R.string.error_unable_to_start_audio_service,
                                    Toast.LENGTH_LONG).show();
                    }
                }
                break;
            case AUDIO_TRACK_DOWNLOAD:
                if(playlist != null) {
                    AudioItem item1 = playlist.getItem(index);
                    if(item1 != null && item1.isCacheable()
                            && !item1.type.isLive()) {
                        // A plain download without autoplay, through the bound service or a start
                        // intent. Live or non-cacheable items are skipped.
                        if(audioCacheService != null)
                            audioCacheService.download(item1.uri);
                        else {
                            Intent downloadIntent = new Intent("com.ixlerel.dev478698.app693130.AudioCache.action.DOWNLOAD", null,
                                    getApplicationContext(), AudioCacheService.class);
                            downloadIntent.putExtra("com.ixlerel.dev478698.app693130.extra.FROM_URI", item1.uri);
                            downloadIntent.putExtra("com.ixlerel.dev478698.app693130.extra.AUTOPLAY", false);
                            startService(downloadIntent);
                        }
                    }
                }
                break;
            case AUDIO_TRACK_CANCEL_DOWNLOAD:
                // Cancelling needs the bound cache service, and nothing happens without it.
                if(playlist != null && audioCacheService != null) {
                    AudioItem item1 = playlist.getItem(index);
                    if(item1 != null) {
                        audioCacheService.cancelDownload(item1.uri);
                    }
                }
                break;
            case AUDIO_TRACK_PLAY:
            case AUDIO_TRACK_PLAY_NOW:
                playTrackAt(index);
                getAnalyticsEventName();
                getActivityTitleForAnalytics();
                break;
            case AUDIO_TRACK_PAUSE:
                // Pause and stop apply only when the service holds this playlist and the row is
                // its current track, so a long press on another row cannot pause what is playing.
                if(audioService != null
                        && playlist != null
                        && playlist.isSameAs(audioService.getPlaylist())
                        && playlist.isCurrentIndex(index)) {
                    audioService.trackIndex = 0;
                    audioService.setAutoPlay(false);
                    Intent pauseIntent = new Intent(audioService.getPauseAction(), null,
                            this, audioService.getClass());
                    startService(pauseIntent);
                }
                break;
            case AUDIO_TRACK_STOP:
                if(audioService != null
                        && playlist != null
                        && playlist.isSameAs(audioService.getPlaylist())
                        && playlist.isCurrentIndex(index)) {
                    audioService.trackIndex = 0;
                    audioService.setAutoPlay(false);
                    Intent stopIntent = new Intent(audioService.getStopAction(), null,
                            this, audioService.getClass());
                    startService(stopIntent);
                }
                break;
            case AUDIO_TRACK_RESET:
                if(audioService != null
                        && playlist != null) {
                    boolean changed = false;

                    // On the current track of the active list, playback seeks back to 0 and the
                    // stored cache progress is reset. On any other track only the cache progress
                    // is reset, if the cache service is bound. Rows are redrawn only when
                    // something changed.
                    if(playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
                        audioService.trackIndex = 0;
                        audioService.setAutoPlay(false);
                        audioService.seekTo(0);
                        if(audioCacheService != null)
                            audioCacheService.setProgress(playlist.getUri(index), 0);
                        changed = true;
                    } else if(audioCacheService != null) {
                        audioCacheService.setProgress(playlist.getUri(index), 0);
                        changed = true;
                    }

                    if(changed) {
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if(adapter != null)
                            adapter.notifyDataSetChanged();
                    }
                }
                break;
            case AUDIO_TRACK_DELETE:
                if(playlist != null) {
                    AudioItem item1 = playlist.getItem(index);
                    if(item1 != null) {
                        // Deletion goes through the bound cache service, or through a DELETE start
                        // intent when it is unbound.
                        if(audioCacheService != null)
                            audioCacheService.delete(item1.uri);
                        else {
                            Intent deleteIntent = new Intent("com.ixlerel.dev478698.app693130.AudioCache.action.DELETE", null,
                                    getApplicationContext(), AudioCacheService.class);
                            deleteIntent.putExtra("com.ixlerel.dev478698.app693130.extra.FROM_URI", item1.uri);
                            startService(deleteIntent);
                        }
                    }
                }
                break;
            default:
                return super.onContextItemSelected(item);
        }

        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // keep a reference to local broadcast manager
        localBroadcastManager = LocalBroadcastManager.getInstance(this);

        setToolbarTitle(R.string.Audioplayer_1587576969_5b38c2e31c_activity_title);

        // The control bar comes from a ViewStub. NO_ID keeps the inflated layout's own root ID,
        // and an inflation that yields no view hides the stub.
        ViewStub stub = (ViewStub)findViewById(R.id.music_controls);
        if(stub != null) {
            stub.setLayoutResource(R.layout.music_controls);
            stub.setInflatedId(View.NO_ID);
            View inflatedView = stub.inflate();
            if(inflatedView == null) {
                stub.setVisibility(View.GONE);
            }
        }

        if(playButton == null)
            playButton = (ImageButton)findViewById(R.id.play);
        if(playButton != null)
            playButton.setOnClickListener(this);
        if(pauseButton == null)
            pauseButton = (ImageButton)findViewById(R.id.pause);
        if(pauseButton != null)
            pauseButton.setOnClickListener(this);

        ImageButton prevButton = (ImageButton)findViewById(R.id.prev);
        if(prevButton != null)
            prevButton.setOnClickListener(this);
        ImageButton nextButton = (ImageButton)findViewById(R.id.next);
        if(nextButton != null)
            nextButton.setOnClickListener(this);

        ImageButton indicatorShuffle = (ImageButton)findViewById(R.id.indicator_shuffle);
        if(indicatorShuffle != null)
            indicatorShuffle.setOnClickListener(this);
        ImageButton indicatorRepeat = (ImageButton)findViewById(R.id.indicator_repeat);
        if(indicatorRepeat != null)
            indicatorRepeat.setOnClickListener(this);

        recyclerView = (RecyclerView)findViewById(R.id.recycler);

        // not changing size regardless of adapter's contents
        recyclerView.setHasFixedSize(true);

        // layout manager for the recycler
        layoutManager = new LinearLayoutManager(this);

        recyclerView.setLayoutManager(layoutManager);

        // get the index of the app label for the use in sharing intent
        if(appIconIndex == -1)
            appIconIndex = AppColors.getAccentColor(this);

        boolean restoringTrackInfo;

        // A pending track item means a lookup was in progress, which counts as restoring the info
        // dialog, just like a visible dialog.
        if(savedInstanceState != null) {
            restoringTrackInfo = savedInstanceState.getBoolean(SHOWING_TRACK_INFO);
            showingTrackInfo = restoringTrackInfo;
            lastBadHtml = savedInstanceState.getString(LAST_BAD7_HTML);
            pendingTrackInfoItem = (AudioItem)savedInstanceState.getParcelable(GETTING_TRACK_INFO);
            if(pendingTrackInfoItem != null)
                restoringTrackInfo = true;

            trackInfoTitle = savedInstanceState.getString(TRACK_INFO_TITLE);
            trackInfoAlbum = savedInstanceState.getString(TRACK_INFO_ALBUM);
            trackInfoArtist = savedInstanceState.getString(TRACK_INFO_ARTIST);
            trackInfoYear = savedInstanceState.getString(TRACK_INFO_YEAR);
            trackInfoShoutcast = savedInstanceState.getString(TRACK_INFO_SHOUTCAST);
            trackInfoDescription = savedInstanceState.getString(TRACK_INFO_DESCRIPTION);
            trackInfoScrollY = savedInstanceState.getInt(TRACK_INFO_SCROLL_Y, 0);

            trackTitle = savedInstanceState.getString(STATUS_TEXT);
            if(trackTitle != null)
                setTrackTitle(trackTitle);

            refreshInProgress = savedInstanceState.getBoolean(START_PROGRESS_WHEN_ACTION_READY);
            needRefreshAction = savedInstanceState.getBoolean(NEED_REFRESH_ACTION);
            playlistExpandable = savedInstanceState.getBoolean(PLAYLIST_EXPANDABLE);
        } else {
            restoringTrackInfo = false;
        }

        final Intent intent = getIntent();

        // check if we came here to play a specific track
        if(intent != null) {
            autoPlayTrack = intent.getIntExtra(EXTRA_AUTO_PLAY_TRACK, -1);
            intent.getBooleanExtra("fromNotification", false);
        }

        autoPlayPending = false;

        // When the manager is idle, an expandable list is loaded from the saved file with the
        // refresh action shown, and anything else is built from the resource arrays right here.
        // When the manager is busy, its broadcast delivers the playlist later, and expandable is
        // computed only on a fresh start because a recreated activity already restored it.
        if(!Audioplayer_1587576969_5b38c2e31c_PlaylistManager.isLoading(this)) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Audioplayer_1587576969_5b38c2e31c_track_types, R.array.Audioplayer_1587576969_5b38c2e31c_track_files);
            if(playlistExpandable) {
                needRefreshAction = true;
                // A one-day maximum age normally. 0 when a track info dialog or lookup is being
                // restored.
                loadPlaylistFromFile(!showingTrackInfo && !restoringTrackInfo ? ONE_DAY_MILLIS : 0L);
            } else {
                // build the playlist directly from resources
                Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
                expander.folder = PLAYLIST_NAME;
                Playlist.PlaylistExpander tracks = expander.withResources(this, R.array.Audioplayer_1587576969_5b38c2e31c_track_files, R.array.Audioplayer_1587576969_5b38c2e31c_track_titles, R.array.Audioplayer_1587576969_5b38c2e31c_track_descriptions, R.array.Audioplayer_1587576969_5b38c2e31c_track_types);
                tracks.source = Playlist.PlaylistSource.AUTOMATIC;
                tracks.shuffleMode = getShuffleMode();
                tracks.repeatMode = getRepeatMode();
                tracks.id = getClass().getName();
                playlist = tracks.build();
                refreshPlaylistView();
            }
        } else {
            // the playlist manager is still working: join it by activating the progress UI
            if(savedInstanceState == null) {
                needRefreshAction = playlistExpandable = Playlist.isExpandable(this, R.array.Audioplayer_1587576969_5b38c2e31c_track_types, R.array.Audioplayer_1587576969_5b38c2e31c_track_files);
            }
            if(Audioplayer_1587576969_5b38c2e31c_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        }

        // sound from this activity is of media type and we can
        // control its volume
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        AdHelper.loadContentAd(this, (LinearLayout)findViewById(R.id.contentAdLayout));

        // The current display rotation is recorded in lastRotation.
        Display disp = ((WindowManager)getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        if(disp != null)
            lastRotation = disp.getRotation();

        // default Audio toolbar/action bar theme
        applyToolbarColors(-1);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;

        // Dialogs are created once and reused until removed, while onPrepareDialog runs on every
        // showDialog. The texts and the lookup therefore belong there, not here.
        switch(id) {
            case DIALOG_TRACK_INFO:
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this).setTitle(R.string.audio_context_menu_track_info).setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialogInterface, int which) {
                        // Clearing the flag on OK or cancel keeps a later recreation from showing
                        // the dialog again.
                        showingTrackInfo = false;
                    }
                }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialogInterface) {
                        showingTrackInfo = false;
                    }
                }).create();
                break;
            case DIALOG_GETTING_TRACK_INFO: {
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialogInterface) {
                        // Cancelling the progress dialog cancels the running lookup and removes
                        // the dialog, so the next request builds a fresh dialog and a fresh task.
                        if(trackInfoTask != null) {
                            trackInfoTask.cancel(true);
                            trackInfoTask = null;
                            pendingTrackInfoItem = null;
                            removeDialog(DIALOG_GETTING_TRACK_INFO);
                        }
                    }
                });
                break;
            }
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

        // The share item is pinned to the action bar with a share icon, or removed from the menu
        // when sharing is off.
        if(showShareMenuItem) {
            final MenuItem shareItem = menu.findItem(R.id.share);
            if(shareItem != null) {
                shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if(shareItem != null) {
                    shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    shareItem.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        } else
            menu.removeItem(R.id.share);

        // The refresh item is kept only for playlists the manager refreshes. A progress request
        // made before the menu existed is applied now.
        if(needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);

            if(refreshInProgress)
                showRefreshProgress();
        } else {
            refreshMenuItem = null;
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
        // The running lookup is cancelled and the pending item dropped. The playback connection
        // was already released in onStop, so only the reference is cleared.
        if(trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        pendingTrackInfoItem = null;

        audioService = null;

        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;

        int itemId = item.getItemId();

        // The shuffle entries set result to false, so the superclass also sees the item. A repeat
        // entry with no playlist matches no branch and falls through to the superclass.
        if(itemId == R.id.shuffle_mode_off) {
            setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
            result = false;
        } else if(itemId == R.id.shuffle_mode_on) {
            setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
            result = false;
        } else if(itemId == R.id.repeat_mode_off
                && playlist != null) {
            setRepeatMode(Playlist.RepeatMode.OFF, null);
        } else if(itemId == R.id.repeat_mode_single
                && playlist != null) {
            setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
        } else if(itemId == R.id.repeat_mode_all
                && playlist != null) {
            setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
        } else if(itemId == R.id.refresh) {
            // save list position to shared preferences
            // these will be retrieved when the refreshed list appears
            saveListPosition();

            expandPlaylist();

            getAnalyticsEventName();
            getActivityTitleForAnalytics();
        } else if(itemId == R.id.share) {
            String sharedText = "";

            // The text prefers the service's current track: the listening_to text with the
            // now-playing title, then the URI after a space. For example, title "Song" with URI u
            // gives the listening_to text for "Song", a space, then u. Without a track, the
            // activity's current item is used, and an empty result becomes the app-name text.
            if(audioService != null && audioService.hasTrack()) {
                String title = audioService.getNowPlayingText();
                if(title != null && title.length() > 0 && !title.equals(getString(R.string.no_track)))
                    sharedText += getString(R.string.listening_to, title);

                AudioItem item1 = audioService.getCurrentItem();
                if(item1 != null && item1.hasUri()) {
                    if(sharedText.length() > 0)
                        sharedText += " ";
                    sharedText += item1.uri;
                }
            } else {
                if(playlist != null && playlist.getCurrentIndex() != -1) {
                    sharedText = buildNowPlayingText(playlist.getCurrentItem());
                }
            }

            if(sharedText.length() == 0) {
                String appName = AppColors.getAppName(this, appIconIndex);
                sharedText = getString(R.string.listening_to, appName);
            }

            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_TEXT, sharedText);
            startActivity(shareIntent);
        } else if(itemId == R.id.stop) {
            if(audioService != null) {
                Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                startService(stopIntent);
            }
        } else if(itemId == R.id.goto_current_track) {
            Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
        } else
            result = false;

        return result || super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();

        // The scroll position is saved on every pause, so refreshPlaylistView can restore it after
        // recreation or a playlist reload.
        saveListPosition();

        retainingInstance = false;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        // The title falls back to track_has_no_title. Each optional section (artist, album, year,
        // stream status, description) and its heading and divider are shown only when its text is
        // non-empty.
        if(id == DIALOG_TRACK_INFO) {
            if(showingTrackInfo && trackInfoView != null) {
                TextView titleText = (TextView)trackInfoView.findViewById(R.id.title_text);
                if(titleText != null) {
                    titleText.setText(trackInfoTitle != null && trackInfoTitle.length() > 0 ? trackInfoTitle
                            : getString(R.string.track_has_no_title));
                }

                View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                View artistLine = trackInfoView.findViewById(R.id.artist_line);
                TextView artistText = (TextView)trackInfoView.findViewById(R.id.artist_text);
                if(trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if(artistHeading != null)
                        artistHeading.setVisibility(View.VISIBLE);
                    if(artistLine != null)
                        artistLine.setVisibility(View.VISIBLE);
                    if(artistText != null) {
                        artistText.setText(trackInfoArtist);
                        artistText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if(artistHeading != null)
                        artistHeading.setVisibility(View.GONE);
                    if(artistLine != null)
                        artistLine.setVisibility(View.GONE);
                    if(artistText != null)
                        artistText.setVisibility(View.GONE);
                }

                View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                View albumLine = trackInfoView.findViewById(R.id.album_line);
                TextView albumText = (TextView)trackInfoView.findViewById(R.id.album_text);
                if(trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if(albumHeading != null)
                        albumHeading.setVisibility(View.VISIBLE);
                    if(albumLine != null)
                        albumLine.setVisibility(View.VISIBLE);
                    if(albumText != null) {
                        albumText.setText(trackInfoAlbum);
                        albumText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if(albumHeading != null)
                        albumHeading.setVisibility(View.GONE);
                    if(albumLine != null)
                        albumLine.setVisibility(View.GONE);
                    if(albumText != null)
                        albumText.setVisibility(View.GONE);
                }

                View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                View yearLine = trackInfoView.findViewById(R.id.year_line);
                TextView yearText = (TextView)trackInfoView.findViewById(R.id.year_text);
                if(trackInfoYear != null && trackInfoYear.length() > 0) {
                    if(yearHeading != null)
                        yearHeading.setVisibility(View.VISIBLE);
                    if(yearLine != null)
                        yearLine.setVisibility(View.VISIBLE);
                    if(yearText != null) {
                        yearText.setText(trackInfoYear);
                        yearText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if(yearHeading != null)
                        yearHeading.setVisibility(View.GONE);
                    if(yearLine != null)
                        yearLine.setVisibility(View.GONE);
                    if(yearText != null)
                        yearText.setVisibility(View.GONE);
                }

                View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                TextView shoutcastText = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
                if(trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if(shoutcastHeading != null)
                        shoutcastHeading.setVisibility(View.VISIBLE);
                    if(shoutcastLine != null)
                        shoutcastLine.setVisibility(View.VISIBLE);
                    if(shoutcastText != null) {
                        shoutcastText.setText(trackInfoShoutcast);
                        shoutcastText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if(shoutcastHeading != null)
                        shoutcastHeading.setVisibility(View.GONE);
                    if(shoutcastLine != null)
                        shoutcastLine.setVisibility(View.GONE);
                    if(shoutcastText != null)
                        shoutcastText.setVisibility(View.GONE);
                }

                View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                View descriptionLine = trackInfoView.findViewById(R.id.description_line);
                TextView descriptionText = (TextView)trackInfoView.findViewById(R.id.description_text);
                if(trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if(descriptionHeading != null)
                        descriptionHeading.setVisibility(View.VISIBLE);
                    if(descriptionLine != null)
                        descriptionLine.setVisibility(View.VISIBLE);
                    if(descriptionText != null) {
                        descriptionText.setText(trackInfoDescription);
                        descriptionText.setVisibility(View.VISIBLE);
                        // restore the scroll position once the layout is done
                        final ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
                        if(scrollView != null) {
                            // The scroll is posted so that it runs after the dialog's layout,
                            // since scrolling before layout has no content height to scroll
                            // within.
                            scrollView.post(new Runnable() {
                                @Override
                                public final void run() {
                                    scrollView.scrollTo(0, trackInfoScrollY);
                                }
                            });
                        }
                    }
                } else {
                    if(descriptionHeading != null)
                        descriptionHeading.setVisibility(View.GONE);
                    if(descriptionLine != null)
                        descriptionLine.setVisibility(View.GONE);
                    if(descriptionText != null)
                        descriptionText.setVisibility(View.GONE);
                }
            }
        } else if(id == DIALOG_GETTING_TRACK_INFO) {
            // This branch starts the lookup that matches the item. Live streams use AudioLoader
            // for stream status, assets use AssetInfoTask on a file descriptor, and everything
            // else uses UrlInfoTask on the URI. Each result lands in a posted Runnable that
            // replaces the progress dialog with DIALOG_TRACK_INFO.
            final AudioItem trackItem = pendingTrackInfoItem;
            if(trackItem != null) {
                // Live streams are queried through AudioLoader unless their URI equals
                // lastBadHtml. In that case the dialog opens with only title and description.
                if(trackItem.type.isLive()) {
                    // live streams get their info from the Shoutcast status page
                    if(isNotLastBadUrl(trackItem.uri)) {
                        pendingTrackInfoItem = trackItem;
                        AudioLoader shoutcastTask = new AudioLoader(new AudioLoader.Listener() {
                            @Override
                            public void onError(String url, int code) {
                                // The loader reports only an unreachable page or no status line,
                                // so the next request for this stream skips the fetch.
                                lastBadHtml = url;
                            }

                            @Override
                            public void onMetadataLoaded(StreamMetadata info) {
                                showShoutcastInfo(trackItem, info);
                            }
                        });
                        trackInfoTask = shoutcastTask;
                        shoutcastTask.execute(new String[]{trackItem.uri});
                        return;
                    }
                    // The stream's URI is null or last failed, so the dialog opens straight away
                    // with only the title and description.
                    showShoutcastInfo(trackItem, StreamMetadata.empty());
                    return;
                }

                pendingTrackInfoItem = trackItem;
                TrackInfoTask.Listener listener = new TrackInfoTask.Listener() {
                    @Override
                    public void onTrackInfo(final String title, final String album, final String artist, final String year) {
                        trackInfoTask = null;
                        pendingTrackInfoItem = null;
                        if(handler != null) {
                            handler.post(new Runnable() {
                                @Override
                                public final void run() {
                                    removeDialog(DIALOG_GETTING_TRACK_INFO);
                                    trackInfoTitle = title != null && title.length() > 0 ? title : trackItem.title;
                                    trackInfoAlbum = album;
                                    trackInfoArtist = artist;
                                    trackInfoYear = year;
                                    trackInfoShoutcast = "";
                                    trackInfoDescription = trackItem.description;
                                    trackInfoScrollY = 0;
                                    showingTrackInfo = true;
                                    showDialog(DIALOG_TRACK_INFO);
                                }
                            });
                        }
                    }
                };

                // Asset files are opened here on the UI thread, and only the descriptor is read in
                // the background.
                if(trackItem.isAsset()) {
                    AssetInfoTask assetTask = new AssetInfoTask(listener);
                    trackInfoTask = assetTask;
                    try {
                        String uri = trackItem.uri;
                        String folder = playlist != null ? playlist.folder : null;
                        // Asset path is folder/uri when the playlist has a folder, otherwise just
                        // uri. Example: folder "audio" and uri "a.mp3" give "audio/a.mp3".
                        // playlist may be null here.
                        String path = folder != null && !"".equals(folder) ? folder + "/" + uri : uri;
                        assetTask.execute(new AssetFileDescriptor[]{getAssets().openFd(path)});
                        return;
                    } catch(IOException e) {
                        e.printStackTrace();
                        trackInfoTask = null;
                        pendingTrackInfoItem = null;
                        if(handler != null) {
                            handler.post(new Runnable() {
                                @Override
                                public final void run() {
                                    removeDialog(DIALOG_GETTING_TRACK_INFO);
                                    fillTrackInfo(trackItem, null);
                                    trackInfoScrollY = 0;
                                    showingTrackInfo = true;
                                    showDialog(DIALOG_TRACK_INFO);
                                }
                            });
                        }
                        return;
                    }
                }

                UrlInfoTask streamTask = new UrlInfoTask(listener);
                trackInfoTask = streamTask;
                streamTask.execute(new String[]{trackItem.uri});
                return;
            }

            // No pending item, as when a restored state had none, so the progress dialog is
            // removed and an error toast explains why.
            if(handler != null) {
                handler.post(new Runnable() {
                    @Override
                    public final void run() {
                        removeDialog(DIALOG_GETTING_TRACK_INFO);
                        Toast.makeText(Audioplayer_1587576969_5b38c2e31c.this,
                                R.string.error_could_not_get_selected_item,
                                Toast.LENGTH_LONG).show();
                    }
                });
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem item = menu.findItem(R.id.shuffle_mode);
        SubMenu sub;

        // Checks the submenu entry that matches the stored shuffle mode. Any mode other than
        // SEQUENTIAL checks the "on" entry.
        if(item != null && (sub = item.getSubMenu()) != null) {
            Playlist.ShuffleMode shuffleMode = getShuffleMode();

            int checkItemId = shuffleMode == Playlist.ShuffleMode.SEQUENTIAL
                    ? R.id.shuffle_mode_off
                    : R.id.shuffle_mode_on;

            MenuItem checkItem = sub.findItem(checkItemId);
            if(checkItem != null)
                checkItem.setChecked(true);
        }

        item = menu.findItem(R.id.repeat_mode);
        if(item != null && (sub = item.getSubMenu()) != null) {
            // OFF and any unlisted mode check the "off" entry.
            Playlist.RepeatMode repeatMode = getRepeatMode();
            int checkItemId = R.id.repeat_mode_off;

            switch(repeatMode) {
                case ALL_TRACKS:
                    checkItemId = R.id.repeat_mode_all;
                    break;
                case ONE_TRACK:
                    checkItemId = R.id.repeat_mode_single;
                    break;
                default:
                    break;
            }

            MenuItem checkItem = sub.findItem(checkItemId);
            if(checkItem != null)
                checkItem.setChecked(true);
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The request code is the sound category passed in applyRingtoneChoice. Only a grant in
        // the first result applies the sound, to the stored track.
        switch(requestCode) {
            case AUDIO_RINGTONE:
                if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setRingtoneForType(pendingPermissionTrack,
                            RingtoneManager.TYPE_RINGTONE);
                }
                break;
            case AUDIO_NOTIFICATION_SOUND:
                if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setRingtoneForType(pendingPermissionTrack,
                            RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            case AUDIO_ALARM_SOUND:
                if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setRingtoneForType(pendingPermissionTrack,
                            RingtoneManager.TYPE_ALARM);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }

        // The pending state is cleared after every result, whichever code it carried.
        pendingPermissionRequest = -1;
        pendingPermissionTrack = -1;
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        // Returning from the stopped state: if the manager reports the list as expanded it is
        // expanded again, and if it reports it as saved it is reloaded from the file with a
        // one-day maximum age. Other statuses change nothing.
        if(playlistExpandable) {
            AdHelper.reset();
            PlaylistStatus status = Audioplayer_1587576969_5b38c2e31c_PlaylistManager.getStatus(this);
            if(status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
                return;
            }
            if(status == PlaylistStatus.SAVED) {
                loadPlaylistFromFile(ONE_DAY_MILLIS);
            }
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
        retainingInstance = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Saving the pending item lets onCreate treat the activity as restoring the dialog and
        // lets onPrepareDialog restart the lookup.
        if(pendingTrackInfoItem != null)
            outState.putParcelable(GETTING_TRACK_INFO, pendingTrackInfoItem);
        outState.putString(LAST_BAD7_HTML, lastBadHtml);

        outState.putBoolean(SHOWING_TRACK_INFO, showingTrackInfo);
        // The scroll offset is read from the live dialog only while it shows. Otherwise no offset
        // is saved, and onCreate falls back to 0.
        if(showingTrackInfo && trackInfoView != null) {
            View sv = trackInfoView.findViewById(R.id.scrollview);
            if(sv != null) {
                trackInfoScrollY = sv.getScrollY();
                outState.putInt(TRACK_INFO_SCROLL_Y, trackInfoScrollY);
            }
        }

        outState.putString(TRACK_INFO_TITLE, trackInfoTitle);
        outState.putString(TRACK_INFO_ALBUM, trackInfoAlbum);
        outState.putString(TRACK_INFO_ARTIST, trackInfoArtist);
        outState.putString(TRACK_INFO_YEAR, trackInfoYear);
        outState.putString(TRACK_INFO_SHOUTCAST, trackInfoShoutcast);
        outState.putString(TRACK_INFO_DESCRIPTION, trackInfoDescription);

        outState.putBoolean(START_PROGRESS_WHEN_ACTION_READY, refreshInProgress);
        outState.putBoolean(NEED_REFRESH_ACTION, needRefreshAction);
        outState.putBoolean(PLAYLIST_EXPANDABLE, playlistExpandable);

        outState.putString(STATUS_TEXT, trackTitle);
    }

    @Override
    public void onStart() {
        super.onStart();

        preferredPlayerType = PodcastPreferences.getPlayerType(this);

        // Binding uses the START action. serviceBinding stays set until onStop clears it.
        if(!serviceBound && !serviceBinding) {
            serviceBinding = true;
            Intent startIntent = new Intent("com.ixlerel.dev478698.app693130.audio.action.START", null, this, AudioService.class);
            startIntent.putExtra("com.ixlerel.dev478698.app693130.extra.PLAYER_TYPE", 0);

            bindService(startIntent, playbackServiceConnection, BIND_AUTO_CREATE);
            // The cache bind shares the guard with the playback bind, and onStop unbinds both when
            // either bind was issued.
            bindService(new Intent(this, AudioCacheService.class), cacheServiceConnection, BIND_AUTO_CREATE);
        }

        // Each receiver is registered only when its field is null, and onStop unregisters and
        // nulls it, so a start after a stop registers exactly once.
        if(audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.ixlerel.dev478698.app693130.broadcast.STATE_CHANGED");
            filter.addAction("com.ixlerel.dev478698.app693130.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.ixlerel.dev478698.app693130.broadcast.POSITION_CHANGED");
            filter.addAction("com.ixlerel.dev478698.app693130.broadcast.TRACK_CHANGED");
            filter.addAction("com.ixlerel.dev478698.app693130.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new AudioServiceReceiver();

            if(audioServiceReceiver != null)
                localBroadcastManager.registerReceiver(audioServiceReceiver, filter);
        }

        if(setRingtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.ixlerel.dev478698.app693130.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.ixlerel.dev478698.app693130.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new SetRingtoneReceiver();

            if(setRingtoneReceiver != null)
                localBroadcastManager.registerReceiver(setRingtoneReceiver, filter);
        }

        if(playlistManagerReceiver == null) {
            IntentFilter filter = new IntentFilter(
                    "com.ixlerel.dev478698.app693130.Audioplayer_1587576969_5b38c2e31c.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.ixlerel.dev478698.app693130.Audioplayer_1587576969_5b38c2e31c.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.ixlerel.dev478698.app693130.Audioplayer_1587576969_5b38c2e31c.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.ixlerel.dev478698.app693130.Audioplayer_1587576969_5b38c2e31c.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.ixlerel.dev478698.app693130.Audioplayer_1587576969_5b38c2e31c.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new PlaylistManagerReceiver();

            if(playlistManagerReceiver != null)
                localBroadcastManager.registerReceiver(playlistManagerReceiver, filter);
        }

        // This shows the last known state before the new connection completes, and
        // onServiceConnected refreshes again.
        refreshPlaybackUi();
    }

    @Override
    public void onStop() {
        super.onStop();

        // The playlist is saved only for expandable lists and only while the manager is idle, so a
        // running load or expansion is not overwritten.
        if(playlistExpandable
                && !Audioplayer_1587576969_5b38c2e31c_PlaylistManager.isBusy(this)) {
            savePlaylist();
        }

        // end sync task
        if(syncTask != null) {
            syncTask.cancel(true);
            syncTask = null;
        }

        // A completed or a pending bind is undone here.
        boolean wasBinding = serviceBinding;
        if(serviceBound || serviceBinding) {
            unbindService(playbackServiceConnection);
            serviceBound = false;
            serviceBinding = false;
        }
        if(cacheBound || wasBinding) {
            unbindService(cacheServiceConnection);
            cacheBound = false;
        }

        if(audioServiceReceiver != null) {
            localBroadcastManager.unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }

        if(setRingtoneReceiver != null) {
            localBroadcastManager.unregisterReceiver(setRingtoneReceiver);
            setRingtoneReceiver = null;
        }

        if(playlistManagerReceiver != null) {
            localBroadcastManager.unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }

        // The cached views are dropped so that the next refresh looks them up again, and the
        // refresh progress is hidden until the menu is rebuilt.
        trackTitleView = null;
        seekBar = null;
        hideRefreshProgress();
    }

    @Override
    protected void onToolbarSwatchReady(int defaultColor, int themedColor) {
        // -1 means no swatch color. A real color paints the control bar background, and the
        // control tint follows themedColor, where -1 again means the theme default.
        if(defaultColor != -1) {
            toolbarColor = defaultColor;

            LinearLayout musicControls = (LinearLayout)findViewById(R.id.music_controls);
            if(musicControls != null) {
                musicControls.setBackgroundColor(toolbarColor);
            }
        }

        applyToolbarColors(themedColor);
    }

    @Override
    protected void onUserLeaveHint() {
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.audio_main);
    }

    // broadcast receiver for SetRingtoneService

    public class SetRingtoneReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();

            if(!"com.ixlerel.dev478698.app693130.SetRingtoneService.RINGTONE_SET".equals(action)) {
                "com.ixlerel.dev478698.app693130.SetRingtoneService.ERROR".equals(action);
            }
        }
    }

    public class PlaylistManagerReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // Whether the service queue holds this activity's playlist is decided before the field
            // is replaced, because afterwards the comparison would use the new list. The loaded
            // list gets the stored modes, since they are not in the file, goes to the service
            // through applyPlaylist, is shown and is saved back.
            if("com.ixlerel.dev478698.app693130.Audioplayer_1587576969_5b38c2e31c.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                final boolean serviceQueuePlaylist = audioService != null
                        && (audioService.getPlaylist() == null
                        || audioService.getPlaylist().isSameAs(playlist));
                // repeat and shuffle modes are not in the playlist file
                final Playlist.RepeatMode repeatMode = getRepeatMode();
                final Playlist.ShuffleMode shuffleMode = getShuffleMode();
                final Playlist pl = Audioplayer_1587576969_5b38c2e31c_PlaylistManager.getCurrentPlaylist();
                if(pl != null) {
                    playlist = pl;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;

                    applyPlaylist(playlist);
                    refreshPlaylistView();
                    updateModeIndicators();

                    savePlaylist();

                    // if the playlist is in the service, set the service queue as well
                    if(serviceQueuePlaylist) {
                        // A service that had this playlist or none gets the new object directly,
                        // with trackIndex zeroed so the swap does not seek.
                        audioService.setPlaylist(playlist);
                        audioService.trackIndex = 0;
                    }

                    refreshPlaybackUi();

                    if(audioService != null
                            && isPlayingThisPlaylist()
                            && audioService.getState() == AudioService.PlaybackState.Paused) {
                        // get the label to blink if we are paused
                        startLabelBlink();
                    }
                }
            } else if("com.ixlerel.dev478698.app693130.Audioplayer_1587576969_5b38c2e31c.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // the playlist file is not loaded, so it's time to expand it
                expandPlaylist();
            } else if("com.ixlerel.dev478698.app693130.Audioplayer_1587576969_5b38c2e31c.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                // Handled like a loaded list, without saving because the expand request already
                // asked the manager to save. The refresh progress ends either way.
                final boolean serviceQueuePlaylist = audioService != null
                        && (audioService.getPlaylist() == null
                        || audioService.getPlaylist().isSameAs(playlist));
                final Playlist.RepeatMode repeatMode = getRepeatMode();
                final Playlist.ShuffleMode shuffleMode = getShuffleMode();
                final Playlist pl = Audioplayer_1587576969_5b38c2e31c_PlaylistManager.getCurrentPlaylist();
                if(pl != null) {
                    playlist = pl;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    applyPlaylist(playlist);
                    refreshPlaylistView();
                    updateModeIndicators();
                    // if the playlist was in the service, set the service queue as well
                    if(serviceQueuePlaylist) {
                        audioService.setPlaylist(playlist);
                        audioService.trackIndex = 0;
                    }
                }

                hideRefreshProgress();
            } else if(!"com.ixlerel.dev478698.app693130.Audioplayer_1587576969_5b38c2e31c.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
                    && "com.ixlerel.dev478698.app693130.Audioplayer_1587576969_5b38c2e31c.PlaylistManager.broadcast.ERROR".equals(action)) {
                String statusString = intent.getStringExtra("com.ixlerel.dev478698.app693130.PlaylistManager.extra.STATUS");

                if(statusString != null) {
                    // valueOf throws if the extra is not a PlaylistStatus name. Only
                    // ERROR_EXPANDING needs handling, because it leaves the refresh progress
                    // showing.
                    PlaylistStatus status = PlaylistStatus.valueOf(statusString);
                    switch(status) {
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

    // broadcast receiver for AudioCacheService

    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }

    // broadcast receiver for player events

    public class AudioServiceReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Every action is ignored while the service holds another playlist or no service is
            // known.
            final String action = intent.getAction();

            // don't respond to broadcasts for other playlists
            if(!isPlayingThisPlaylist())
                return;

            if("com.ixlerel.dev478698.app693130.broadcast.STATE_CHANGED".equals(action)) {
                final String stateName = intent.getStringExtra("com.ixlerel.dev478698.app693130.extra.STATE");
                intent.getIntExtra("com.ixlerel.dev478698.app693130.extra.PLAYER_TYPE", 0);

                // Each state sets the buttons and the blink. Preparing shows pause early and
                // zeroes the bar, Stopped clears the title unless it shows no_track, Playing
                // refreshes everything including the one-second updater, and Paused shows play and
                // starts blinking.
                switch(AudioService.PlaybackState.valueOf(stateName)) {
                    case Preparing:
                        if(audioService != null)
                            setTrackTitle(audioService.getNowPlayingText());
                        updatePlayPauseButtons(true);
                        stopLabelBlink();
                        if(seekBar != null)
                            seekBar.setProgress(0);
                        setCurrentTimeText("0:00");
                        break;
                    case Stopped:
                        resetSeekBar();
                        updatePlayPauseButtons(false);
                        stopLabelBlink();
                        if(trackTitle != null
                                && !trackTitle.equals(getString(R.string.no_track)))
                            setTrackTitle("");
                        break;
                    case Playing:
                        refreshPlaybackUi();
                        updatePlayPauseButtons(true);
                        stopLabelBlink();
                        break;
                    case Paused:
                        updatePlayPauseButtons(false);
                        startLabelBlink();
                        break;
                    default:
                        break;
                }

                // Rows are redrawn after any state change so each one shows the new playback
                // state.
                RecyclerView.Adapter adapter = recyclerView.getAdapter();

                if(adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if("com.ixlerel.dev478698.app693130.broadcast.POSITION_CHANGED".equals(action)) {
                if(seekBar != null) {
                    // The extra carries the position, 0 when absent, and it moves the bar and the
                    // label together.
                    final int position = intent.getIntExtra("com.ixlerel.dev478698.app693130.extra.SEEK_POSITION", 0);

                    seekBar.setProgress(position);
                    setCurrentTimeText(TimeFormatter.format(position));
                }
            } else if("com.ixlerel.dev478698.app693130.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String nowPlaying = intent.getStringExtra("com.ixlerel.dev478698.app693130.extra.NOW_PLAYING_TEXT");
                // An empty text becomes no_track. While stopped, a new text replaces a shown title
                // with an empty one, matching the Stopped handling above.
                if(nowPlaying == null || nowPlaying.length() == 0)
                    nowPlaying = getString(R.string.no_track);
                else if(audioService != null
                        && audioService.getState() == AudioService.PlaybackState.Stopped
                        && trackTitle != null
                        && !trackTitle.equals(getString(R.string.no_track)))
                    nowPlaying = "";
                setTrackTitle(nowPlaying);
            } else if(!"com.ixlerel.dev478698.app693130.broadcast.TRACK_CHANGED".equals(action)
                    && "com.ixlerel.dev478698.app693130.broadcast.ERROR".equals(action)) {
                // The error message is shown in the title line when the broadcast carries one.
                final String error = intent.getStringExtra("com.ixlerel.dev478698.app693130.extra.ERROR_MESSAGE");
                if(error != null)
                    setTrackTitle(error);
            }
        }
    }

    /** Synchronizes the cache states of the playlist items with the network and playback state
     */
    final class PlaylistSyncTask extends AsyncTask<Void, Void, Boolean> {
        /**
         * Assigned before execute. doInBackground reads the playlist and both services through it.
         */
        Audioplayer_1587576969_5b38c2e31c activity;

        @Override
        protected final Boolean doInBackground(Void... params) {
            Playlist currentPlaylist = activity.playlist;
            boolean refreshNeeded = false;

            // isCachingEnabled is stored as networkAvailable and canDownload as streamingAllowed.
            // A persistent entry whose file is gone, or any persistent entry while caching is off,
            // loses persistence. A downloaded entry becomes persistent if its file exists and
            // reverts to NONE otherwise.
            if(currentPlaylist != null && activity.audioCacheService != null) {
                final boolean networkAvailable = CacheSettings.isCachingEnabled();
                final boolean streamingAllowed = CacheSettings.canDownload();
                final AudioCacheService cacheService = activity.audioCacheService;

                if(activity.audioService != null) {
                    // check if the playlist is tracked by the service
                    final boolean activePlaylist = currentPlaylist.isSameAs(
                            activity.audioService.getPlaylist());
                    // isCurrentItem is used only together with activePlaylist, so when the service
                    // plays another list no row counts as current.
                    final AudioItem currentTrack = activePlaylist
                            ? activity.audioService.getCurrentItem()
                            : AudioItem.empty();

                    int n = currentPlaylist.size();

                    // The loop stops early once the task is cancelled.
                    for(int i = 0; i < n && !isCancelled(); ++i) {
                        final AudioItem track = currentPlaylist.getItem(i);

                        if(track == null)
                            continue;

                        final String key = track.uri;
                        final boolean isCurrentItem = track.isSameAs(currentTrack);

                        if(cacheService.contains(key)) {
                            final CacheItem cacheItem = cacheService.getItem(key);

                            if(cacheItem.persistent) {
                                // the cached file must still be available
                                if(!(networkAvailable
                                        && activity.hasCachedFile(cacheItem.path))) {
                                    cacheService.setPersistent(key, false);
                                    refreshNeeded = true;
                                }
                            } else if(cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                // if the file exists, make it cached
                                // otherwise set to none
                                if(networkAvailable && activity.hasCachedFile(cacheItem.path))
                                    cacheService.setPersistent(key, true);
                                else
                                    cacheService.setState(key, CacheItem.CacheState.NONE);
                                refreshNeeded = true;
                            }

                            final CacheItem.CacheState cacheState = cacheItem.state;

                            // Queued entries resume downloading when downloads are allowed and the
                            // track is cacheable and not live. A PLAYING or STREAMING entry that
                            // is no longer the current track of the active list is marked STOPPED.
                            if(streamingAllowed
                                    && cacheState == CacheItem.CacheState.QUEUED) {
                                if(track.isCacheable()
                                        && !track.type.isLive())
                                    cacheService.download(track.uri);
                            } else if((cacheState == CacheItem.CacheState.PLAYING
                                    || cacheState == CacheItem.CacheState.STREAMING)
                                    && (!activePlaylist || !isCurrentItem)) {
                                // the playing item is not the current playlist item anymore
                                cacheService.setState(key,
                                        CacheItem.CacheState.STOPPED);
                                refreshNeeded = true;
                            }
                        }

                        // The current track of the active list mirrors the service: STREAMING or
                        // PLAYING while playing, PAUSED while paused. Other states leave its entry
                        // alone and do not set the refresh flag.
                        if(activePlaylist && isCurrentItem) {
                            CacheItem.CacheState state;

                            if(activity.audioService.isPlaying()) {
                                state = activity.audioService.isStreaming()
                                        ? CacheItem.CacheState.STREAMING
                                        : CacheItem.CacheState.PLAYING;
                            } else if(activity.audioService.isPaused())
                                state = CacheItem.CacheState.PAUSED;
                            else
                                // skip setting state for other possible states
                                continue;
                            cacheService.setState(key, state);
                            refreshNeeded = true;
                        }
                    }
                } else {
                    // With no playback service, only persistence is reconciled, using the same
                    // rules as the branch above.
                    int n = currentPlaylist.size();

                    for(int i = 0; i < n && !isCancelled(); ++i) {
                        final AudioItem item = currentPlaylist.getItem(i);

                        if(item == null)
                            continue;

                        final String key = item.uri;

                        if(cacheService.contains(key)) {
                            final CacheItem cacheItem = cacheService.getItem(key);
                            if(cacheItem.persistent) {
                                if(networkAvailable
                                        && activity.hasCachedFile(cacheItem.path))
                                    continue;
                                cacheService.setPersistent(key, false);
                            } else {
                                if(cacheItem.state != CacheItem.CacheState.DOWNLOADED)
                                    continue;
                                if(networkAvailable
                                        && activity.hasCachedFile(cacheItem.path))
                                    cacheService.setPersistent(key, true);
                                else
                                    cacheService.setState(key, CacheItem.CacheState.NONE);
                            }
                            refreshNeeded = true;
                        }
                    }
                }
            } else if(activity.playlist != null) {
                AudioCacheService cacheService = activity.audioCacheService;
            }

            // True means at least one cache entry changed and the rows need redrawing.
            return refreshNeeded;
        }

        @Override
        protected final void onCancelled() {
        }

        @Override
        protected final void onPostExecute(Boolean refreshPlaylist) {
            // Cancelled runs never redraw, and neither does a run whose activity has no list view.
            if(!isCancelled() && refreshPlaylist && activity.recyclerView != null) {
                RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();

                if(adapter != null)
                    adapter.notifyDataSetChanged();
            }
        }
    }
}
