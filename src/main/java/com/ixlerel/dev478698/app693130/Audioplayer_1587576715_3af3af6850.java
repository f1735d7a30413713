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
 * Serves as the click listener for the control bar and as the adapter's item click and context
 * menu listener. Most state lives in instance fields; onSaveInstanceState, the preference files
 * and the PlaylistManager's saved file are what carry it across recreation.
 */
public class Audioplayer_1587576715_3af3af6850 extends AndromoActivity implements View.OnClickListener, PlaylistAdapter.ItemClickListener, PlaylistAdapter.ContextMenuListener {
    /**
     * Dialog ids for the managed showDialog and removeDialog calls; DIALOG_GETTING_INFO is a
     * progress dialog shown while a fetch runs, and each fetch path removes it before showing
     * DIALOG_TRACK_INFO.
     */
    private static final int DIALOG_TRACK_INFO = 2;
    private static final int DIALOG_GETTING_INFO = 3;
    /**
     * Request code for the system write-settings screen, checked in onActivityResult; it is kept
     * apart from the codes 1 to 3, which are used as storage permission request codes.
     */
    private static final int REQUEST_WRITE_SETTINGS = 50;
    /**
     * 86,400,000 ms is 24 hours. It is passed as the maximum age extra when the saved playlist
     * file is loaded, from onCreate and from onRestart.
     */
    private static final long MAX_PLAYLIST_AGE_MILLISECS = 86400000L;
    /**
     * Both preference keys store an enum constant's name(); the load methods turn it back with
     * valueOf, which throws IllegalArgumentException on a stored name that no constant matches, so
     * renaming a constant affects values saved before.
     */
    private static final String PREF_PLAYLIST_MODE = "PLAYLIST_MODE";
    private static final String PREF_REPEAT_MODE = "REPEAT_MODE";
    /**
     * One file name is sent to the PlaylistManager for LOAD, SAVE and EXPAND, and is given to
     * createLoadIntent, so every one of these operations works on the same saved playlist.
     */
    private static final String PLAYLIST_FILENAME = "Audioplayer_1587576715_3af3af6850_playlist.json";
    private static boolean enabled = true;
    /**
     * Shared by every instance of the activity; isParentReachable asks it about the "material"
     * case.
     */
    private static AndromoActivity.ThemeChecker parentChecker = new AndromoActivity.ThemeChecker();
    /**
     * -1 means not yet set; onCreate replaces it with the app's accent color, and the share texts
     * pass it to AppColors.getAppName.
     */
    int themeColor = -1;
    private int toolbarColor;
    /**
     * A value of -1 in either pending field means no sound request is waiting. requestSoundSetting
     * and requestWriteSettings fill them, and onActivityResult and onRequestPermissionsResult read
     * them after the user answers, because those callbacks only receive a request code. Denying or
     * cancelling at any step clears both.
     */
    private int pendingRequestCode = -1;
    private int pendingTrackIndex = -1;
    /**
     * Read again from PodcastPreferences on each onStart.
     */
    private PlayerType playerType = PlayerType.STREAM;
    /**
     * Mirrors the last text given to setTrackTitle, even when the view was missing; several places
     * compare it with the no_track string to decide whether to overwrite the title, and it is
     * saved in the instance state.
     */
    private String statusText;
    /**
     * Made once and reused, so a new message replaces the one on screen instead of waiting behind
     * it.
     */
    private Toast toast = null;
    private AudioService audioService;
    private AudioCacheService audioCacheService;
    private AudioServiceReceiver audioServiceReceiver;
    /**
     * Starting tint for the controls; applyToolbarColors replaces both colors once it finds a
     * theme color.
     */
    private int activeColor = -536870913;
    private int inactiveColor = -536870913;
    /**
     * serviceBound turns true in onServiceConnected, while serviceBinding is set just before
     * bindService is called; both are cleared only in onStop, and onStart binds only when both are
     * false, which keeps one onStart from binding twice.
     */
    private boolean serviceBound = false;
    private boolean serviceBinding = false;
    /**
     * True while the cache service is connected; the cache connection callbacks and onStop change
     * it.
     */
    private boolean cacheBound;
    private LocalBroadcastManager localBroadcastManager;
    private SetRingtoneReceiver setRingtoneReceiver;
    private PlaylistManagerReceiver playlistManagerReceiver;
    /**
     * These flags decide which context menu entries onCreateItemContextMenu adds and which of them
     * onContextItemSelected acts on; showShareItem decides whether the share option is kept in
     * onCreateOptionsMenu.
     */
    private boolean ringtoneMenuEnabled = true;
    private boolean notificationMenuEnabled = true;
    private boolean alarmMenuEnabled = true;
    private boolean shareMenuEnabled = true;
    private boolean showShareItem = true;
    /**
     * Started each time the cache service connects and cancelled in onStop.
     */
    private CacheSyncTask cacheTask;
    /**
     * Flipped on each tick of statusBlinker; whether the time text is shown on the next tick
     * depends on it.
     */
    private boolean statusBlinkOn = false;
    /**
     * Created while the activity is constructed, so it posts to the main thread; the track info
     * callbacks use it to change dialogs from whatever thread they run on.
     */
    private final Handler handler = new Handler();
    private int displayRotation = -1;
    /**
     * Inflated in onCreateDialog, filled in onPrepareDialog, and read in onSaveInstanceState for
     * its scroll position.
     */
    private View trackInfoView;
    /**
     * The track info fields hold what the info dialog shows and are saved and restored with the
     * instance state; a null or empty field hides its section in onPrepareDialog.
     */
    int trackInfoScrollY;
    String trackInfoTitle;
    String trackInfoArtist;
    String trackInfoAlbum;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * The track whose info is being fetched. It goes into the instance state as a parcelable, so a
     * recreated activity knows that a fetch was under way.
     */
    AudioItem pendingTrackItem;
    /**
     * The fetch that is running; null means none is busy. The progress dialog's cancel listener
     * and onDestroy cancel it.
     */
    TrackInfoTask trackInfoTask;
    /**
     * The uri of the last live stream whose metadata came back null; isNewHtml compares against it
     * so that stream is not asked again, and it is kept in the instance state.
     */
    volatile String lastBadHtml;
    /**
     * True when the playlist has to be built by the PlaylistManager instead of straight from the
     * resource arrays; it decides whether onStop saves and whether onRestart reloads.
     */
    private boolean playlistExpandable;
    /**
     * Asks for the first track to be played once both a playlist and the service exist; onCreate
     * sets it to false and nothing here sets it back to true.
     */
    private boolean autoPlayPending;
    /**
     * The track index from the launch intent's "AutoPlayTrack" extra, or -1; it is played once and
     * then reset to -1 so a later rebind does not play it again.
     */
    private int autoPlayTrack = -1;
    private boolean retainingInstance;
    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    private MenuItem refreshMenuItem;
    /**
     * refreshPending remembers that the refresh spinner should be shown once the menu item exists;
     * refreshNeeded decides whether the refresh menu item is kept at all.
     */
    private boolean refreshPending;
    private boolean refreshNeeded;
    /**
     * True while the info dialog is open; its close and cancel listeners clear it, and it is saved
     * so the dialog's scroll position can be kept.
     */
    boolean showingTrackInfo;
    private Playlist playlist;
    /**
     * Cleared when the cache service disconnects.
     */
    private BindTask pendingCacheItem;
    /**
     * The views are looked up lazily and kept; onStop drops trackTitleView and seekBar, and
     * playTrack drops trackTitleView, so the next use finds them again in the current layout.
     */
    private ImageButton playButton;
    private ImageButton pauseButton;
    private TextView trackTitleView;
    private TextView currentTimeView;
    private TextView totalTimeView;
    private SeekBar seekBar;
    /**
     * Connection to the player service. Its callbacks settle which playlist the service holds and
     * carry out an autoplay that was waiting for the bind.
     */
    private ServiceConnection playerConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName className, IBinder service) {
            // The binder exposes the service through serviceRef, and the code below still checks
            // audioService for null before using it.
            audioService = (AudioService) ((ServiceBinder) service).serviceRef.get();
            serviceBound = true;
            // The controls are refreshed first, so the seek bar and title show the service's state
            // before the playlists are matched.
            updatePlayerControls();
            // After a rebind the time text starts blinking again if the service is paused on this
            // activity's playlist.
            if (audioService != null && isCurrentPlaylistPlaying()
                    && audioService.getState() == AudioService.PlaybackState.Paused) {
                startStatusBlink();
            }
            // Matches the two playlists. When the service holds a non-empty playlist that isSameAs
            // ours, the service's object is adopted, so that both sides and the adapter share one
            // instance. When the service holds none or an empty one, ours is handed over. A
            // different playlist in the service is left alone.
            if (playlist != null && audioService != null) {
                Playlist newPlaylist = audioService.getPlaylist();
                if (newPlaylist != null && newPlaylist.size() != 0) {
                    if (playlist.isSameAs(newPlaylist)) {
                        playlist = newPlaylist;
                        // Each time a playlist changes hands, trackIndex is reset to 0 and
                        // autoplay turned off; the same steps follow every setPlaylist call in
                        // this activity.
                        audioService.trackIndex = 0;
                        audioService.setAutoPlay(false);
                        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.setPlaylist(newPlaylist);
                        }
                    }
                } else {
                    audioService.setPlaylist(playlist);
                    audioService.trackIndex = 0;
                    audioService.setAutoPlay(false);
                }
                // An explicit track from the launch intent takes priority over autoPlayPending.
                // Both are cleared after one play, so a later reconnect does not start the track
                // again.
                if (autoPlayTrack >= 0) {
                    playTrack(autoPlayTrack);
                    autoPlayTrack = -1;
                    autoPlayPending = false;
                } else if (autoPlayPending) {
                    playTrack(0);
                    autoPlayPending = false;
                }
            }
            // The icons are set last; they read the modes from preferences, with the playlist or
            // service as fallback.
            updateModeIcons();
        }

        @Override
        public final void onServiceDisconnected(ComponentName name) {
            // Only the flag is cleared here; audioService keeps its old reference until onDestroy
            // clears it.
            serviceBound = false;
        }
    };
    /**
     * Connection to the cache service. Each connect names the cache files and starts a new
     * CacheSyncTask.
     */
    private ServiceConnection cacheConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName className, IBinder service) {
            audioCacheService = (AudioCacheService) ((ServiceBinder) service).serviceRef.get();
            cacheBound = true;
            // The shared cache file name is the same for any player that uses it; the second name
            // is built from this activity's own name.
            audioCacheService.setSharedCacheFile("audio_cache.dat");
            audioCacheService.setCacheFile("Audioplayer_1587576715_3af3af6850_cache.dat");
            // The activity reference is set before execute because doInBackground reads the
            // playlist and both services through it on a background thread.
            cacheTask = new CacheSyncTask();
            cacheTask.activity = Audioplayer_1587576715_3af3af6850.this;
            cacheTask.execute();
        }

        @Override
        public final void onServiceDisconnected(ComponentName name) {
            // The cache item waiting for a bind is dropped together with the connection.
            cacheBound = false;
            pendingCacheItem = null;
        }
    };
    /**
     * Every run flips the time text between visible and invisible, so repeated runs by the
     * BlinkController make it blink; the Paused state starts it and stopStatusBlink ends it.
     */
    private BlinkController statusBlinker = new BlinkController(
            new Runnable() {
                @Override
                public final void run() {
                    if (currentTimeView != null) {
                        if (statusBlinkOn) {
                            currentTimeView.setVisibility(View.VISIBLE);
                        } else {
                            currentTimeView.setVisibility(View.INVISIBLE);
                        }
                        statusBlinkOn = !statusBlinkOn;
                    }
                }
            });
    /**
     * Polls the service once a second and moves the seek bar and the time text. It posts itself
     * again only while the service is playing, so pausing ends the loop, and updatePlayerControls
     * starts it again.
     */
    private Runnable progressRunnable = new Runnable() {
        @Override
        public final void run() {
            if (audioService != null) {
                if (seekBar != null) {
                    int currentPos = audioService.getPosition();
                    // -1 means the service has no position; the text then falls back to "0:00".
                    if (currentPos != -1) {
                        seekBar.setProgress(currentPos);
                        String timeString = TimeFormatter.format(currentPos);
                        setCurrentTimeText(timeString);
                    } else {
                        seekBar.setProgress(currentPos);
                        setCurrentTimeText("0:00");
                    }
                    // The next tick is scheduled on the seek bar, so it runs on the UI thread.
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressRunnable, 1000L);
                    }
                }
            }
        }
    };

    /**
     * Builds the share text for one track: the title, then the year, album and artist that are
     * present in brackets and separated by commas, then the uri when hasUri() is true, all inside
     * the listening_to string. For example, title "Song", year "1999", no album, artist "Band" and
     * uri "a.mp3" gives "Song (1999, Band) a.mp3". Without a title only the uri is used, and a
     * null track gives an empty argument.
     */
    private String describeTrack(AudioItem track) {
        String trackInfo = "";
        if (track != null) {
            String itemTitle = track.title;
            if (itemTitle != null && itemTitle.length() > 0) {
                String year = track.year;
                String album = track.album;
                String artist = track.artist;
                boolean hasYear = year != null && year.length() > 0;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasArtist = artist != null && artist.length() > 0;
                // The brackets are added only when at least one of year, album and artist is
                // present, so a bare title stays as it is.
                if (hasYear || hasAlbum || hasArtist) {
                    String details = itemTitle + " (";
                    if (hasYear) {
                        details = details + year;
                        if (hasAlbum) {
                            details = details + ", " + album;
                        }
                        if (hasArtist) {
                            details = details + ", " + artist;
                        }
                    } else if (hasAlbum) {
                        details = details + album;
                        if (hasArtist) {
                            details = details + ", " + artist;
                        }
                    } else if (hasArtist) {
                        details = details + artist;
                    }
                    itemTitle = details + ")";
                }
                // The uri is added after a space, so a title with an uri reads "title uri".
                if (track.hasUri()) {
                    if (itemTitle.length() > 0) {
                        itemTitle = itemTitle + " ";
                    }
                    itemTitle = itemTitle + track.uri;
                }
                trackInfo = itemTitle;
            } else {
                String uri = track.uri;
                if (uri != null && uri.length() > 0) {
                    trackInfo = track.uri;
                }
            }
        }
        // The result always goes through the listening_to format, so it holds that string's own
        // text even when the track part is empty.
        return getString(R.string.listening_to, trackInfo);
    }

    /**
     * The second step of setting a track as a ringtone (1), notification (2) or alarm (3): it
     * makes sure the storage write permission is there. With the permission it sets the sound at
     * once. Without it, the request goes to the system, with an explanation dialog first when the
     * platform asks for one, and the answer reaches onRequestPermissionsResult, which finds the
     * track through pendingTrackIndex.
     */
    private void requestSoundSetting(int type, int index) {
        // Save the info we need to satisfy the permission request
        this.pendingRequestCode = type;
        this.pendingTrackIndex = index;
        // Check for permission to write
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                // The rationale dialog asks again only when OK is pressed; Cancel, any other
                // button and back all drop the pending request.
                String message = getString(R.string.file_save_permission_request);
                showPermissionDialog(message,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public final void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case DialogInterface.BUTTON_POSITIVE: {
                                        // pendingRequestCode is the same value as type, so
                                        // onRequestPermissionsResult can match it to 1, 2 or 3.
                                        ActivityCompat.requestPermissions(Audioplayer_1587576715_3af3af6850.this,
                                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                pendingRequestCode);
                                        break;
                                    }
                                    // Without clearing, a later permission result would still find
                                    // the old track index.
                                    case DialogInterface.BUTTON_NEGATIVE: {
                                        // Ignore the request
                                        pendingRequestCode = -1;
                                        pendingTrackIndex = -1;
                                        break;
                                    }
                                    default: {
                                        // Ignore the request
                                        pendingRequestCode = -1;
                                        pendingTrackIndex = -1;
                                        break;
                                    }
                                }
                            }
                        },
                        new DialogInterface.OnCancelListener() {
                            @Override
                            public final void onCancel(DialogInterface dialog) {
                                // Ignore the request
                                pendingRequestCode = -1;
                                pendingTrackIndex = -1;
                            }
                        });
            } else {
                // No explanation needed, request the permission
                // 1 = ringtone
                // 2 = notification
                // 3 = alarm sound
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        type);
                // Don't clear params here, do that when the permission result is returned.
            }
        } else {
            // We already have permission
            switch (type) {
                // Maps the menu codes onto RingtoneManager types; any other code sets nothing but
                // still clears the pending fields below.
                case 1:
                    setTrackAsSound(index, RingtoneManager.TYPE_RINGTONE);
                    break;
                case 2:
                    setTrackAsSound(index, RingtoneManager.TYPE_NOTIFICATION);
                    break;
                case 3:
                    setTrackAsSound(index, RingtoneManager.TYPE_ALARM);
                    break;
            }
            // Clear the saved params
            pendingRequestCode = -1;
            // Cleared because the request was met straight away and no callback will read them.
            pendingTrackIndex = -1;
        }
    }

    /**
     * Asks the PlaylistManager service to load the saved playlist file, with maxAgeMillis as the
     * age limit. The answer arrives as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast, and
     * PlaylistManagerReceiver expands the playlist again from resources on the second.
     */
    private void loadPlaylistFile(long maxAgeMillis) {
        Intent intent = new Intent("com.ixlerel.dev478698.app693130.Audioplayer_1587576715_3af3af6850.PlaylistManager.action.LOAD",
                null, this, Audioplayer_1587576715_3af3af6850_PlaylistManager.class);
        intent.putExtra("com.ixlerel.dev478698.app693130.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
        intent.putExtra("com.ixlerel.dev478698.app693130.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        // The file name and the age travel as extras; the loaded playlist itself comes back
        // through the manager's getCurrentPlaylist.
        startService(intent);
    }

    /**
     * Finishes a live stream's info fetch: the task and pending item are cleared first, so the
     * dialogs no longer count as busy, then the progress dialog is swapped for the info dialog.
     */
    private void showTrackInfo(final AudioItem item, final StreamMetadata metadata) {
        trackInfoTask = null;
        pendingTrackItem = null;
        // Posted, because the loader callback may not run on the main thread, and managed dialogs
        // have to be changed there.
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public final void run() {
                    removeDialog(DIALOG_GETTING_INFO);
                    setTrackInfo(item, metadata);
                    // A new dialog always starts at the top; only a saved instance state brings
                    // back a scroll position.
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    showDialog(DIALOG_TRACK_INFO);
                    isNewHtml(item.uri);
                }
            });
        }
    }

    /**
     * Fills the info dialog fields for a live stream. With metadata, the song title is added to
     * the item title after two line breaks, and the metadata block lists the status, current and
     * unique listeners, peak, maximum and bitrate, one per line. Null metadata, or the very
     * StreamMetadata.empty() object, leaves only the item title and an empty block, which hides
     * that section.
     */
    private void setTrackInfo(AudioItem item, StreamMetadata metadata) {
        String metadataText;
        // Compared by identity, so only the shared empty object counts as no metadata.
        if (metadata != null && metadata != StreamMetadata.empty()) {
            String newLine = System.getProperty("line.separator");
            // An empty song title keeps the item title alone, without the blank lines.
            trackInfoTitle = metadata.getSongTitle().length() > 0
                    ? item.title + newLine + newLine + metadata.getSongTitle()
                    : item.title;
            // Any status other than 0 counts as online.
            String statusString = metadata.streamStatus != 0
                    ? getString(R.string.metadata_status_online)
                    : getString(R.string.metadata_status_offline);
            metadataText = statusString + newLine;
            metadataText += getString(R.string.metadata_current_listeners,
                    metadata.currentListeners, metadata.uniqueListeners) + newLine;
            metadataText += getString(R.string.metadata_peak_listeners,
                    metadata.peakListeners) + newLine;
            metadataText += getString(R.string.metadata_max_listeners,
                    metadata.maxListeners) + newLine;
            metadataText += getString(R.string.metadata_bitrate,
                    metadata.bitrate);
        } else {
            trackInfoTitle = item.title;
            metadataText = "";
        }
        trackInfoShoutcast = metadataText;
        // Artist, album and year are set empty so their sections are hidden; only file-based
        // tracks fill them.
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = item.description;
    }

    /**
     * Tints the shuffle button to show the mode. SEQUENTIAL and any other value set the shuffle
     * drawable with the inactive tint; SHUFFLE only switches the tint to active and keeps the
     * drawable already there.
     */
    private void updateShuffleIcon(Playlist.ShuffleMode mode) {
        ImageButton button = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (button != null) {
            switch (mode) {
                case SEQUENTIAL: {
                    button.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    button.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
                    break;
                }
                case SHUFFLE: {
                    button.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
                    break;
                }
                default: {
                    button.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    button.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
                    break;
                }
            }
        }
    }

    /**
     * Applies the mode both to this playlist and to the playlist held by the service, which may be
     * a different object. Switching to SHUFFLE reshuffles ours, and reshuffles the service's only
     * when it is not the same object as ours. The mode is then stored with
     * commit(), which writes synchronously. A null or empty toastString shows no message; the
     * options menu relies on that.
     */
    private void setShuffleMode(Playlist.ShuffleMode mode, String toastString) {
        if (playlist != null) {
            playlist.shuffleMode = mode;
            if (mode == Playlist.ShuffleMode.SHUFFLE) {
                playlist.shuffle();
            }
        }
        Playlist newPlaylist = null;
        if (audioService != null) {
            newPlaylist = audioService.getPlaylist();
        }
        if (newPlaylist != null) {
            newPlaylist.shuffleMode = mode;
            if (mode == Playlist.ShuffleMode.SHUFFLE) {
                if (playlist != null) {
                    if (!newPlaylist.equals(playlist)) {
                        newPlaylist.shuffle();
                    }
                } else {
                    newPlaylist.shuffle();
                }
            }
        }
        // The icon changes even when there is neither a playlist nor a service, and the stored
        // mode is what getShuffleMode returns from then on.
        updateShuffleIcon(mode);
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(PREF_PLAYLIST_MODE, mode.name());
                editor.commit();
            }
        }
        if (toastString != null) {
            if (toastString.length() > 0) {
                showToast(toastString);
            }
        }
    }

    /**
     * Tints the repeat indicator: OFF uses the plain repeat drawable in the inactive color,
     * ONE_TRACK the repeat-one drawable in the active color, and ALL_TRACKS the plain drawable in
     * the active color.
     */
    private void updateRepeatIcon(Playlist.RepeatMode mode) {
        ImageView imageView = (ImageView) findViewById(R.id.indicator_repeat);
        if (imageView != null) {
            // A null mode would throw here; the callers pass modes from the load methods, which
            // fall back to OFF when nothing is stored.
            switch (mode) {
                case OFF: {
                    imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    imageView.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
                    break;
                }
                case ONE_TRACK: {
                    imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
                    imageView.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
                    break;
                }
                case ALL_TRACKS: {
                    imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    imageView.setColorFilter(ThemeAttributes.getColor(this, R.attr.colorPrimary));
                    imageView.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
                    break;
                }
                default: {
                    imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    imageView.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
                    break;
                }
            }
        }
    }

    /**
     * Sets the repeat mode on the service through its own setter and on the local playlist field,
     * then updates the icon, writes the preference with a synchronous commit(), and shows the
     * toast when the text is not empty. Unlike shuffle, the service gets the mode whichever
     * playlist it holds.
     */
    private void setRepeatMode(Playlist.RepeatMode mode, String toastString) {
        // Pushed to the service first, so a track ending while the preference is being written
        // already follows the new mode.
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.repeatMode = mode;
        }
        updateRepeatIcon(mode);
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(PREF_REPEAT_MODE, mode.name());
                editor.commit();
            }
        }
        if (toastString != null) {
            if (toastString.length() > 0) {
                showToast(toastString);
            }
        }
    }

    /**
     * Builds a two-button alert. OK and Cancel share one click listener, which switches on the
     * button; back or a touch outside goes to the cancel listener, so each caller must clear its
     * pending state in both.
     */
    private void showPermissionDialog(String message,
                                      DialogInterface.OnClickListener onClickListener,
                                      DialogInterface.OnCancelListener onCancelListener) {
        new AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, onClickListener)
                .setNegativeButton(android.R.string.cancel, onClickListener)
                .setOnCancelListener(onCancelListener).create().show();
    }

    /**
     * Shows exactly one of play and pause. Pause is shown only when fromPlaying is true and the
     * service holds this activity's playlist; if the service is playing some other playlist, play
     * is shown here.
     */
    private void updatePlayPauseButtons(boolean fromPlaying) {
        // Requiring both conditions keeps this screen from showing a pause button for playback it
        // does not own.
        boolean isCurrentPlayerPlaying = (fromPlaying && isCurrentPlaylistPlaying());

        if (this.playButton == null) {
            this.playButton = (ImageButton) findViewById(R.id.play);
        }
        if (this.playButton != null) {
            if (isCurrentPlayerPlaying) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }

        if (this.pauseButton == null) {
            this.pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (this.pauseButton != null) {
            if (isCurrentPlayerPlaying) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * False without the cache service or with a null or empty path; otherwise it asks the cache
     * service for the full path and checks that the file exists.
     */
    private boolean isCachedFileAvailable(String cachedPath) {
        return audioCacheService != null && cachedPath != null && cachedPath.length() > 0
                && new File(audioCacheService.getCachePath(cachedPath)).exists();
    }

    /**
     * Returns false for a null uri and for the uri last recorded as giving no metadata;
     * onPrepareDialog then shows empty metadata without a new fetch.
     */
    private boolean isNewHtml(String webPage) {
        // Whether this page differs from the last one that returned unusable html.
        boolean isNew = (webPage != null && !webPage.equals(lastBadHtml));
        return isNew;
    }

    /**
     * The first step of setting a sound, used when canWriteSettings() is false. OK opens the
     * system screen that grants this package the right to change system settings, and
     * onActivityResult then goes on to requestSoundSetting for the storage step. Any other answer
     * drops the request.
     */
    private void requestWriteSettings(int type, int index) {
        // Save the info we need to satisfy the permission request
        this.pendingRequestCode = type;
        this.pendingTrackIndex = index;

        String message = getString(R.string.write_settings_permission_request);
        showPermissionDialog(message,
                new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE: {
                                // startActivityForResult with REQUEST_WRITE_SETTINGS makes the
                                // answer arrive in onActivityResult.
                                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                                intent.setData(Uri.parse("package:com.ixlerel.dev478698.app693130"));
                                startActivityForResult(intent, REQUEST_WRITE_SETTINGS);
                                break;
                            }
                            case DialogInterface.BUTTON_NEGATIVE: {
                                // Ignore the request, clear the params
                                pendingRequestCode = -1;
                                pendingTrackIndex = -1;
                                break;
                            }
                            default: {
                                // Ignore the request
                                pendingRequestCode = -1;
                                pendingTrackIndex = -1;
                                break;
                            }
                        }
                    }
                },
                new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialog) {
                        // Ignore the request, clear the params
                        pendingRequestCode = -1;
                        pendingTrackIndex = -1;
                    }
                });
    }

    /**
     * Gives a freshly loaded playlist to the service. A service without a playlist simply receives
     * it. When the service's playlist is not equal to this.playlist, the new one replaces it only
     * if the two are isSameAs, and the selected track is carried over; otherwise the service keeps
     * its playlist. Either way the service's player state is copied into the new playlist first.
     * With a null service or null playlist nothing happens.
     */
    private void applyPlaylistFromManager(Playlist newPlaylist) {
        if (audioService != null && newPlaylist != null) {
            Playlist oldPlaylist = audioService.getPlaylist();
            if (oldPlaylist != null) {
                // The callers assign playlist to newPlaylist before calling, so this compares the
                // service's playlist with the new one.
                if (!oldPlaylist.equals(playlist)) {
                    // A service playing a different playlist is not disturbed.
                    if (!oldPlaylist.isSameAs(newPlaylist)) {
                        return;
                    }
                    // Keep the track the service is on selected in the new playlist.
                    int index = oldPlaylist.getCurrentIndex();
                    // The old index is kept while it still points at the service's current item;
                    // otherwise the item is looked up in the new list, first as an item and then
                    // by uri. For example, with no old index and the current item at position 5 of
                    // the new list, index becomes 5.
                    if (index == -1 || !AudioItem.areSame(oldPlaylist.getItem(index), audioService.getCurrentItem())) {
                        AudioItem currentItem = audioService.getCurrentItem();
                        if (currentItem != null) {
                            index = newPlaylist.indexOf(currentItem);
                            if (index == -1) {
                                index = newPlaylist.indexOfUri(currentItem.uri);
                            }
                        } else {
                            index = -1;
                        }
                    }
                    // An index that could not be found or is out of range leaves the new
                    // playlist's own selection as it is.
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                // Copying the state keeps the list showing the right play or pause state for the
                // track the service is on.
                newPlaylist.playerState = audioService.getState();
            }
            audioService.setPlaylist(newPlaylist);
            audioService.trackIndex = 0;
        }
    }

    /**
     * Shows a short message through the single reused Toast; null or empty messages are skipped.
     */
    private void showToast(String message) {
        if (message != null) {
            if (message.length() > 0) {
                // The toast is made with empty text and then given the real message, so one
                // instance serves every call.
                if (toast == null) {
                    toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
                }
                if (toast != null) {
                    toast.setText(message);
                    toast.show();
                }
            }
        }
    }

    /**
     * Works out the active and inactive control colors and tints the bar. statusColor -1 means the
     * toolbar swatch is not ready yet, so the toolbar theme's text color is used; without a
     * toolbar theme activeColor keeps its previous value. The inactive color comes from the theme
     * when there is one, otherwise it equals the active color.
     */
    private void applyToolbarColors(int statusColor) {
        if (statusColor == -1) { // i.e. not ready yet
            int toolbarThemeStyleResId = ThemeAttributes.getResourceId(this, R.attr.toolbar_theme);
            if (toolbarThemeStyleResId != 0) {
                statusColor = ThemeAttributes.getTextColor(ThemeAttributes.getStyle(this, toolbarThemeStyleResId));
                activeColor = statusColor;
            }
        } else {
            activeColor = statusColor;
        }
        // The default for the inactive color is the active one, so without a toolbar theme the
        // shuffle and repeat indicators look the same whether on or off.
        inactiveColor = activeColor;
        int toolbarThemeStyleResId = ThemeAttributes.getResourceId(this, R.attr.toolbar_theme);
        if (toolbarThemeStyleResId != 0) {
            inactiveColor = ThemeAttributes.getInactiveColor(
                    ThemeAttributes.getStyle(this, toolbarThemeStyleResId), activeColor);
        }
        // Play, pause, prev, next and the time texts take the active color; shuffle and repeat
        // start with the inactive color until the mode icons are updated.
        ImageView button = (ImageView) findViewById(R.id.play);
        if (button != null) {
            button.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
        }
        button = (ImageView) findViewById(R.id.pause);
        if (button != null) {
            button.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
        }
        TextView textView = (TextView) findViewById(R.id.track_title);
        if (textView != null) {
            textView.setTextColor(activeColor);
        }
        textView = (TextView) findViewById(R.id.time_current);
        if (textView != null) {
            textView.setTextColor(activeColor);
        }
        button = (ImageView) findViewById(R.id.prev);
        if (button != null) {
            button.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
        }
        button = (ImageView) findViewById(R.id.next);
        if (button != null) {
            button.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
        }
        button = (ImageView) findViewById(R.id.indicator_shuffle);
        if (button != null) {
            button.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
        }
        button = (ImageView) findViewById(R.id.indicator_repeat);
        if (button != null) {
            button.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
        }
        textView = (TextView) findViewById(R.id.time_total);
        if (textView != null) {
            textView.setTextColor(activeColor);
        }
    }

    /**
     * The last step of setting a sound. It checks in turn that external storage is mounted, that
     * there is a playlist, that the index is valid, and that the track is not a live stream; for
     * ringtones it also needs telephony. It then hands the item, the playlist folder and the
     * RingtoneManager type to SetRingtoneService. Each failed check shows a long toast and stops.
     */
    private void setTrackAsSound(int trackIndex, int type) {
        if (!isExternalStorageMounted()) {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(type)), Toast.LENGTH_LONG).show();
        } else {
            if (playlist != null) {
                AudioItem track = null;
                if (playlist.isValidIndex(trackIndex)) {
                    track = playlist.getItem(trackIndex);
                }
                // A null track here means the index was invalid or the playlist had no item there.
                if (track != null) {
                    // check whether we can support this
                    if (track.type.isLive()) {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getSoundTypeName(type)), Toast.LENGTH_LONG).show();
                        return;
                    }
                    // A ringtone on a device without telephony gets a toast instead; notification
                    // and alarm sounds are still allowed.
                    if (!hasTelephony() && type == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    } else {
                        // The item goes in the intent as an extra, and the folder lets the service
                        // find asset files; the result arrives as a RINGTONE_SET or ERROR
                        // broadcast.
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.ixlerel.dev478698.app693130.SetRingtoneService.AUDIO_ITEM", track);
                        intent.putExtra("com.ixlerel.dev478698.app693130.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
                        intent.putExtra("com.ixlerel.dev478698.app693130.SetRingtoneService.RINGTONE_TYPE", type);
                        startService(intent);
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        }
    }

    //region Helpers

    private void setTotalTimeText(String timeString) {
        // Looked up only once and reused afterwards.
        if (this.totalTimeView == null) {
            this.totalTimeView = (TextView) findViewById(R.id.time_total);
        }
        if (this.totalTimeView != null) {
            totalTimeView.setText(timeString);
        }
    }

    /**
     * Plays one row. The playlist's current index is set, the track is taken from the adapter at
     * that position, and when both the track and the service exist the playlist is handed to the
     * service and a play intent with the index is sent. recyclerView must already be set, so this
     * must not be called before onCreate.
     */
    private void playTrack(int index) {
        // Set current track in playlist
        if (playlist != null) {
            playlist.setCurrentIndex(index);
        }
        // Match selected track to item from playlist
        AudioItem track = null;
        // The adapter is asked instead of the playlist so the row the user touched is the one
        // checked.
        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
        if (adapter != null) {
            track = (AudioItem) adapter.getItem(index);
        }
        // Without a bound service nothing is sent; the local selection changed above stays.
        if (track != null && audioService != null) {
            // Set service playlist
            audioService.setPlaylist(playlist);
            audioService.trackIndex = 0;
            audioService.setAutoPlay(false);
            // Start this track playing...
            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.ixlerel.dev478698.app693130.extra.TRACK_INDEX", index);
            startService(intent);
            // Dropping the cached view makes the next title update look it up again.
            this.trackTitleView = null;
            // Ensure service gets bound again
            if (!serviceBound) {
                // When not bound, the same intent is used to bind, and onServiceConnected
                // refreshes the controls; when bound they are refreshed now.
                this.serviceBinding = true;
                bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
            } else {
                updatePlayerControls();
            }
        }
    }

    private void setCurrentTimeText(String timeString) {
        if (this.currentTimeView == null) {
            this.currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (this.currentTimeView != null) {
            currentTimeView.setText(timeString);
        }
    }

    /**
     * Lower-casing "Audio" and adding "_event" gives "audio_event".
     */
    private static String getEventName() {
        String capActivityType = "Audio";
        return (capActivityType.toLowerCase() + "_event");
    }

    private static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Turns a RingtoneManager type into its display name for error toasts; any other type throws
     * IllegalArgumentException, so callers pass only the three types.
     */
    private String getSoundTypeName(int type) {
        int resid = 0;
        switch (type) {
            case RingtoneManager.TYPE_RINGTONE: {
                resid = R.string.ringtone;
                break;
            }
            case RingtoneManager.TYPE_NOTIFICATION: {
                resid = R.string.notification_sound;
                break;
            }
            case RingtoneManager.TYPE_ALARM: {
                resid = R.string.alarm_sound;
                break;
            }
            default: {
                String errorMsg = "Invalid type: " + String.valueOf(type);
                throw new IllegalArgumentException(errorMsg);
            }
        }
        String name = getString(resid);
        return name;
    }

    /**
     * A missing TelephonyManager counts as telephony present; only a device reporting
     * PHONE_TYPE_NONE is treated as lacking it. It decides whether the ringtone entry is offered
     * and whether setTrackAsSound refuses it.
     */
    private boolean hasTelephony() {
        TelephonyManager telManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        boolean modem = telManager == null || telManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
        return modem;
    }

    /**
     * Records the text before touching the view, so statusText stays right even while the view is
     * missing.
     */
    private void setTrackTitle(String text) {
        statusText = text;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(text);
        }
    }

    /**
     * Puts the current playlist into the list: on the first call it creates the adapter, later it
     * only swaps the adapter's playlist, then scrolls back to the saved row. It then carries out
     * any autoplay waiting for the playlist, provided the service is bound. Does nothing before
     * onCreate has set recyclerView.
     */
    private void refreshPlaylistView() {
        if (recyclerView == null) {
            return;
        }
        // The adapter is made with this activity as its item click and context menu listener.
        if (recyclerView.getAdapter() == null) {
            PlaylistAdapter adapter = new PlaylistAdapter(this, this, this,
                    playlist, R.layout.audio_list_row_audioplayer_1587576715_3af3af6850);
            recyclerView.setAdapter(adapter);
        } else {
            PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setPlaylist(playlist);
            }
        }
        // The scroll is restored after the data is set, so the saved row exists to scroll to.
        restoreListPosition();
        if (playlist != null && audioService != null) {
            // The launch intent's track plays only when the service is stopped, or paused on
            // another playlist; for example, a service paused on this same playlist keeps its
            // place and is not restarted.
            if (autoPlayTrack >= 0) {
                boolean playing = playlist.isSameAs(audioService.getPlaylist());
                if (audioService.isStopped() || (audioService.isPaused() && !playing)) {
                    playTrack(autoPlayTrack);
                }
                // Cleared even when nothing was played, so the request is used once.
                autoPlayTrack = -1;
            } else {
                // Without a pending autoplay the method returns here and autoPlayPending is left
                // as it is.
                if (!autoPlayPending) {
                    return;
                }
                boolean playing = playlist.isSameAs(audioService.getPlaylist());
                if (audioService.isStopped() || (audioService.isPaused() && !playing)) {
                    playTrack(0);
                }
            }
            // Reached only after one of the autoplay branches ran.
            autoPlayPending = false;
        }
    }

    /**
     * True whenever the service holds a playlist that isSameAs this one, whether it is playing,
     * paused or stopped; false without a service or a playlist.
     */
    private boolean isCurrentPlaylistPlaying() {
        return audioService != null && playlist != null && playlist.isSameAs(audioService.getPlaylist());
    }

    /**
     * Below Android 6.0 (M) the write-settings permission is treated as granted; from M on the
     * system is asked.
     */
    private boolean canWriteSettings() {
        boolean ok;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            ok = true;
        } else {
            ok = Settings.System.canWrite(this);
        }
        return ok;
    }

    /**
     * Saves the list position and playback state to this activity's own preferences with a
     * synchronous commit(): the first fully visible row (0 when no row is fully visible), the
     * playlist's player state name, and its current index.
     */
    private void saveListState() {
        if (layoutManager == null) {
            return;
        }
        // -1 comes back when no row is fully visible, and is stored as 0 so the restore scrolls to
        // the top.
        int listIndex = layoutManager.findFirstCompletelyVisibleItemPosition();
        if (listIndex == -1) {
            listIndex = 0;
        }
        // getPreferences is per activity and separate from the named file getPrefs uses for the
        // modes.
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putInt("listIndex", listIndex);
                if (playlist != null) {
                    editor.putString("playerState", playlist.playerState.name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    /**
     * Scrolls to the row saveListState stored, or to row 0 when none is stored.
     */
    private void restoreListPosition() {
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            int listIndex = prefs.getInt("listIndex", 0);
            if (this.layoutManager != null) {
                layoutManager.scrollToPosition(listIndex);
            }
        }
    }

    /**
     * The named preference file that holds the shuffle and repeat modes.
     */
    private SharedPreferences getPrefs() {
        SharedPreferences prefs = getSharedPreferences("com.ixlerel.dev478698.app693130.AudioActivity", Context.MODE_PRIVATE);
        return prefs;
    }

    /**
     * Reads the stored shuffle mode, with SEQUENTIAL when none is stored; it returns null only if
     * no preferences object is given.
     */
    private Playlist.ShuffleMode loadShuffleMode() {
        Playlist.ShuffleMode mode = null;
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            String modeName = prefs
                    .getString(PREF_PLAYLIST_MODE, Playlist.ShuffleMode.SEQUENTIAL.name());
            // An unknown stored name makes valueOf throw IllegalArgumentException.
            mode = Playlist.ShuffleMode.valueOf(modeName);
        }
        return mode;
    }

    private Playlist.RepeatMode loadRepeatMode() {
        Playlist.RepeatMode mode = null;
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            String modeName = prefs.getString(PREF_REPEAT_MODE, Playlist.RepeatMode.OFF.name());
            mode = Playlist.RepeatMode.valueOf(modeName);
        }
        return mode;
    }

    /**
     * The stored mode wins; the playlist, then the service, then OFF are used only when
     * loadRepeatMode returns null.
     */
    private Playlist.RepeatMode getRepeatMode() {
        Playlist.RepeatMode mode = loadRepeatMode();
        if (mode == null) {
            if (playlist != null) {
                mode = playlist.repeatMode;
            } else if (audioService != null) {
                mode = audioService.getRepeatMode();
            } else {
                mode = Playlist.RepeatMode.OFF;
            }
        }
        return mode;
    }

    /**
     * The same order as getRepeatMode: the preference, then the playlist, then the service, then
     * SEQUENTIAL.
     */
    private Playlist.ShuffleMode getShuffleMode() {
        Playlist.ShuffleMode mode = loadShuffleMode();
        if (mode == null) {
            if (playlist != null) {
                mode = playlist.shuffleMode;
            } else if (audioService != null) {
                mode = audioService.getShuffleMode();
            } else {
                mode = Playlist.ShuffleMode.SEQUENTIAL;
            }
        }
        return mode;
    }

    /**
     * Sets the seek bar and the current time back to zero, finding the seek bar first if onStop
     * dropped it.
     */
    private void resetProgress() {
        if (seekBar == null) {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        if (seekBar != null) {
            seekBar.setProgress(0);
        }
        setCurrentTimeText("0:00");
    }

    /**
     * Starts the time text blinking; the Paused state calls it.
     */
    private void startStatusBlink() {
        if (statusBlinker != null) {
            statusBlinker.start();
        }
    }

    /**
     * Stops the blink only when the time view exists, and then makes the text visible, so a blink
     * stopped midway does not leave the time hidden.
     */
    private void stopStatusBlink() {
        if (statusBlinker != null) {
            if (currentTimeView != null) {
                statusBlinker.stop();
                // Visible is forced because the blink may have stopped in its hidden half.
                currentTimeView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Updates both mode icons from the values the getters settle on.
     */
    private void updateModeIcons() {
        updateShuffleIcon(getShuffleMode());
        updateRepeatIcon(getRepeatMode());
    }

    /**
     * Asks the PlaylistManager to save the current playlist to the shared file name. The playlist
     * goes over through the manager's static setCurrentPlaylist, not as an extra, so it has to be
     * set before startService.
     */
    private void savePlaylistFile() {
        Intent intent = new Intent("com.ixlerel.dev478698.app693130.Audioplayer_1587576715_3af3af6850.PlaylistManager.action.SAVE",
                null, this, Audioplayer_1587576715_3af3af6850_PlaylistManager.class);
        intent.putExtra("com.ixlerel.dev478698.app693130.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
        // A null playlist is passed on as it is.
        Audioplayer_1587576715_3af3af6850_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    //endregion

    public class AudioServiceReceiver extends BroadcastReceiver {
        /**
         * Applies the service's broadcasts to the controls; every action is ignored unless the
         * service holds this activity's playlist, so playback started elsewhere does not change
         * this screen.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // This check comes first, so none of the branches below has to test for a missing
            // service or playlist.
            if (!isCurrentPlaylistPlaying()) {
                return;
            }
            if ("com.ixlerel.dev478698.app693130.broadcast.STATE_CHANGED".equals(action)) {
                String state = intent.getStringExtra("com.ixlerel.dev478698.app693130.extra.STATE");
                intent.getIntExtra("com.ixlerel.dev478698.app693130.extra.PLAYER_TYPE", 0);
                // The STATE extra must be there and match a PlaybackState name; valueOf throws on
                // null or an unknown name.
                switch (AudioService.PlaybackState.valueOf(state)) {
                    // Preparing shows the service's now-playing text and the pause button and puts
                    // the progress back to zero before playback begins.
                    case Preparing: {
                        if (audioService != null) {
                            setTrackTitle(audioService.getNowPlayingText());
                        }
                        updatePlayPauseButtons(true);
                        stopStatusBlink();
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setCurrentTimeText("0:00");
                        break;
                    }
                    // Stopped resets the progress and shows play; the title is cleared unless it
                    // is already the no_track message, which stays.
                    case Stopped: {
                        resetProgress();
                        updatePlayPauseButtons(false);
                        stopStatusBlink();
                        // A null statusText leaves the title alone.
                        if (statusText != null) {
                            if (!statusText.equals(getString(R.string.no_track))) {
                                setTrackTitle("");
                            }
                        }
                        break;
                    }
                    // Playing does a full refresh, which also starts the once-a-second progress
                    // polling again.
                    case Playing: {
                        updatePlayerControls();
                        updatePlayPauseButtons(true);
                        stopStatusBlink();
                        break;
                    }
                    // Paused shows play and starts the blinking time.
                    case Paused: {
                        updatePlayPauseButtons(false);
                        startStatusBlink();
                        break;
                    }
                    default:
                        break;
                }
                // The rows are redrawn after each state change so their play state follows the
                // service.
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.ixlerel.dev478698.app693130.broadcast.POSITION_CHANGED".equals(action)) {
                if (seekBar != null) {
                    // The time text follows the same position, formatted by TimeFormatter.
                    int position = intent.getIntExtra("com.ixlerel.dev478698.app693130.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(position);
                    String timeString = TimeFormatter.format(position);
                    setCurrentTimeText(timeString);
                }
            } else if ("com.ixlerel.dev478698.app693130.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String nowPlayingText = intent.getStringExtra("com.ixlerel.dev478698.app693130.extra.NOW_PLAYING_TEXT");
                // An empty text becomes the no_track message. A non-empty text sent while the
                // service is stopped blanks the title, unless the title already shows no_track;
                // for example, stopped with "Song A" shown gives "".
                if (nowPlayingText == null || nowPlayingText.length() == 0) {
                    nowPlayingText = getString(R.string.no_track);
                } else if (audioService != null && audioService.getState() == AudioService.PlaybackState.Stopped) {
                    if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
                        nowPlayingText = "";
                    }
                }
                setTrackTitle(nowPlayingText);
            } else if ("com.ixlerel.dev478698.app693130.broadcast.TRACK_CHANGED".equals(action)) {
                // Nothing to do.
            } else if ("com.ixlerel.dev478698.app693130.broadcast.ERROR".equals(action)) {
                // An error text replaces the title; a broadcast without a message changes nothing.
                String errorMessage = intent.getStringExtra("com.ixlerel.dev478698.app693130.extra.ERROR_MESSAGE");
                if (errorMessage != null) {
                    setTrackTitle(errorMessage);
                }
            }
        }
    }

    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }

    public class SetRingtoneReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (!"com.ixlerel.dev478698.app693130.SetRingtoneService.RINGTONE_SET".equals(action)) {
                "com.ixlerel.dev478698.app693130.SetRingtoneService.ERROR".equals(action);
            }
        }
    }

    /**
     * Handles the PlaylistManager's answers: a loaded or expanded playlist replaces the current
     * one, a missing file starts an expansion, and an expansion error hides the refresh spinner.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Loaded: the saved file gave a playlist.
            if ("com.ixlerel.dev478698.app693130.Audioplayer_1587576715_3af3af6850.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // Hand the new playlist to the service only if it holds none or this activity's playlist.
                boolean xfer = false;
                // xfer is worked out before the playlist field is replaced, because it compares
                // the service's playlist with the old one; it can be true only when audioService
                // is non-null, which the later setPlaylist relies on.
                if (audioService != null) {
                    Playlist service = audioService.getPlaylist();
                    if (service == null || service.isSameAs(playlist)) {
                        xfer = true;
                    }
                }
                // The modes are read before the playlist changes, so the stored preferences win
                // over whatever the file held.
                Playlist.RepeatMode repeatMode = getRepeatMode();
                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                // The loaded playlist is taken from the manager's static holder, not from the
                // broadcast.
                final Playlist manager = Audioplayer_1587576715_3af3af6850_PlaylistManager.getCurrentPlaylist();
                if (manager != null) {
                    playlist = manager;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    // Gives the service the new playlist if it held an equivalent one, then
                    // redraws the list and icons.
                    applyPlaylistFromManager(playlist);
                    refreshPlaylistView();
                    updateModeIcons();
                    // Saved again right after loading, with the modes that were just applied.
                    savePlaylistFile();
                    // When the service held none or the old playlist, the new one is given to it
                    // even if applyPlaylistFromManager left it out.
                    if (xfer) {
                        audioService.setPlaylist(playlist);
                        audioService.trackIndex = 0;
                    }
                    updatePlayerControls();
                    // After the swap the blink is started again if the service is paused on this
                    // playlist.
                    if (audioService != null && isCurrentPlaylistPlaying()
                            && audioService.getState() == AudioService.PlaybackState.Paused) {
                        startStatusBlink();
                    }
                }
            } else if ("com.ixlerel.dev478698.app693130.Audioplayer_1587576715_3af3af6850.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // The saved file could not be used, so the playlist is rebuilt from the resource
                // arrays.
                expandPlaylist();
            } else if ("com.ixlerel.dev478698.app693130.Audioplayer_1587576715_3af3af6850.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                // Expanded: the same adoption as for a load, without the save here, since the
                // expand request already asked the manager to save afterwards.
                boolean xfer = false;
                if (audioService != null) {
                    Playlist service = audioService.getPlaylist();
                    if (service == null || service.isSameAs(playlist)) {
                        xfer = true;
                    }
                }
                Playlist.RepeatMode repeatMode = getRepeatMode();
                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                Playlist manager = Audioplayer_1587576715_3af3af6850_PlaylistManager.getCurrentPlaylist();
                if (manager != null) {
                    playlist = manager;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    applyPlaylistFromManager(playlist);
                    refreshPlaylistView();
                    updateModeIcons();
                    if (xfer) {
                        audioService.setPlaylist(playlist);
                        audioService.trackIndex = 0;
                    }
                }
                // The spinner is hidden even when the manager had no playlist to give.
                hideRefreshAction();
            } else if ("com.ixlerel.dev478698.app693130.Audioplayer_1587576715_3af3af6850.PlaylistManager.broadcast.ERROR".equals(action)) {
                // STATUS holds a PlaylistStatus name; only ERROR_EXPANDING hides the spinner, and
                // an unknown name makes valueOf throw.
                String status = intent.getStringExtra("com.ixlerel.dev478698.app693130.PlaylistManager.extra.STATUS");
                if (status != null) {
                    PlaylistStatus statusState = PlaylistStatus.valueOf(status);
                    switch (statusState) {
                        case ERROR_EXPANDING: {
                            hideRefreshAction();
                            break;
                        }
                        default:
                            break;
                    }
                }
            }
        }
    }

    //region AndromoActivity Overrides

    @Override
    protected String getActivityTitleForAnalytics() {
        // The title string sent with analytics events.
        return getString(R.string.Audioplayer_1587576715_3af3af6850_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        // The type label sent with analytics events.
        return "Audio";
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        // false leaves the window colors to the superclass.
        return false;
    }

    @Override
    public String[] getParentClassNamesArray() {
        // The parent class names come from a resource array.
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean isParentReachable() {
        // Whether the parent is reachable is decided by the shared static checker with the
        // "material" argument.
        return parentChecker.check(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    /**
     * Handles the result of the system write-settings screen. If the right was granted and a
     * request is waiting, it goes on to the storage permission step; otherwise the waiting request
     * is dropped. Other results pass straight to the superclass.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The result code is not used: canWriteSettings() is asked instead, since the system
        // screen decides.
        if (requestCode == REQUEST_WRITE_SETTINGS) {
            // Check if there is a permission to write to system settings.
            if (canWriteSettings()) {
                // User granted the permission, satisfy the pending request
                if (pendingRequestCode != -1 && pendingTrackIndex != -1) {
                    // Both pending values must be set; one of them at -1 means the request was
                    // already dropped.
                    requestSoundSetting(pendingRequestCode, pendingTrackIndex);
                }
            } else {
                // User denied the permission, the request will not be fulfilled
                this.pendingRequestCode = -1;
                this.pendingTrackIndex = -1;
            }
        }
        // Called for every request code, after this activity has done its own handling.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Handles the control bar. Play hands this activity's playlist to the service and starts its
     * current index, or index 0 without a playlist. Pause and stop go straight to the service.
     * Previous and next move the service when it holds this playlist, otherwise only the list's
     * selection. Shuffle toggles; repeat cycles through its three modes.
     */
    @Override
    public void onClick(View v) {
        if (v != null) {
            final int id = v.getId();
            // Every branch checks the service or playlist it uses, except that prev and next rely
            // on isCurrentPlaylistPlaying having checked the service.
            if (id == R.id.play) {
                if (audioService != null) {
                    // Play always takes over the service, even if it was holding another playlist.
                    audioService.setPlaylist(playlist);
                    audioService.trackIndex = 0;
                    Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    // With a playlist the current index is sent as it is, including -1 if nothing
                    // is selected.
                    int currentTrack = 0;
                    if (playlist != null) {
                        currentTrack = playlist.getCurrentIndex();
                    }
                    intent.putExtra("com.ixlerel.dev478698.app693130.extra.TRACK_INDEX", currentTrack);
                    intent.putExtra("com.ixlerel.dev478698.app693130.extra.PLAYER_TYPE", 0);
                    startService(intent);
                    getEventName();
                    getActivityTitleForAnalytics();
                }
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(intent);
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
            } else if (id == R.id.prev) {
                // When the service holds this playlist it steps its own track; otherwise only the
                // local selection moves and the rows are redrawn, with no playback.
                if (isCurrentPlaylistPlaying()) {
                    Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                    startService(intent);
                } else {
                    if (playlist != null) {
                        playlist.previous();
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
            } else if (id == R.id.next) {
                if (isCurrentPlaylistPlaying()) {
                    Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                    startService(intent);
                } else {
                    if (playlist != null) {
                        playlist.advance(Playlist.AdvanceReason.MANUAL);
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
            } else if (id == R.id.indicator_shuffle) {
                Playlist.ShuffleMode to;
                to = Playlist.ShuffleMode.SHUFFLE;
                if (getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL) {
                    setShuffleMode(to, getString(R.string.audio_shuffle_is_on));
                } else {
                    to = Playlist.ShuffleMode.SEQUENTIAL;
                    setShuffleMode(to, getString(R.string.audio_shuffle_is_off));
                }
            } else if (id == R.id.indicator_repeat) {
                Playlist.RepeatMode to;
                Playlist.RepeatMode from;
                from = getRepeatMode();
                // Cycles OFF to ONE_TRACK, ONE_TRACK to ALL_TRACKS, ALL_TRACKS to OFF, each with a
                // toast.
                switch (from) {
                    case OFF: {
                        to = Playlist.RepeatMode.ONE_TRACK;
                        setRepeatMode(to, getString(R.string.repeating_current_song));
                        break;
                    }
                    case ONE_TRACK: {
                        to = Playlist.RepeatMode.ALL_TRACKS;
                        setRepeatMode(to, getString(R.string.repeating_all_songs));
                        break;
                    }
                    case ALL_TRACKS: {
                        to = Playlist.RepeatMode.OFF;
                        setRepeatMode(to, getString(R.string.repeat_is_off));
                        break;
                    }
                    default:
                        break;
                }
            }
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Context items carry the track index as item id and the action as group id, matching
        // onCreateItemContextMenu: 6 info, 1 to 3 sound types, 4 share, 11 to 19 download and playback
        // actions. An id of -1 goes to the superclass.
        int trackIndex = item.getItemId();
        if (trackIndex == -1) {
            return super.onContextItemSelected(item);
        }
        boolean handled = false;
        switch (item.getGroupId()) {
            // Track info
            case 6: {
                // The info entry only shows the progress dialog; onPrepareDialog starts the fetch
                // for pendingTrackItem.
                handled = true;
                if (playlist != null) {
                    AudioItem track = playlist.getItem(trackIndex);
                    if (track != null) {
                        // Recorded first, because onPrepareDialog reads it.
                        pendingTrackItem = track;
                        showDialog(DIALOG_GETTING_INFO);
                    }
                }
                break;
            }
            // Setting a ringtone, notification or alarm sound goes in up to three steps: the
            // write-settings right, then the storage permission, then SetRingtoneService. Each
            // step is skipped when already granted.
            case 1: {
                handled = true;
                if (this.ringtoneMenuEnabled) {
                    // Check if there is a permission to write to system settings.
                    if (canWriteSettings()) {
                        // The code passed here, 1 to 3, follows the request through every
                        // permission callback.
                        requestSoundSetting(1, trackIndex);
                    } else {
                        requestWriteSettings(1, trackIndex);
                    }
                }
                break;
            }
            case 2: {
                handled = true;
                if (this.notificationMenuEnabled) {
                    // Check if there is a permission to write to system settings.
                    if (canWriteSettings()) {
                        requestSoundSetting(2, trackIndex);
                    } else {
                        requestWriteSettings(2, trackIndex);
                    }
                }
                break;
            }
            case 3: {
                handled = true;
                if (this.alarmMenuEnabled) {
                    // Check if there is a permission to write to system settings.
                    if (canWriteSettings()) {
                        requestSoundSetting(3, trackIndex);
                    } else {
                        requestWriteSettings(3, trackIndex);
                    }
                }
                break;
            }
            // Sharing a row uses describeTrack's text in a plain-text ACTION_SEND intent; a
            // missing playlist or item shows a toast and nothing is sent.
            case 4: {
                handled = true;
                if (this.shareMenuEnabled) {
                    Intent shareIntent = null;
                    if (playlist != null) {
                        AudioItem track = playlist.getItem(trackIndex);
                        if (track != null) {
                            // describeTrack wraps its text in the listening_to string.
                            String trackInfo = describeTrack(track);
                            // The fallback names the app through AppColors in the same
                            // listening_to format.
                            if (trackInfo.length() == 0) {
                                trackInfo = getString(R.string.listening_to, AppColors.getAppName(this, themeColor));
                            }
                            shareIntent = new Intent(Intent.ACTION_SEND);
                            shareIntent.setType("text/plain");
                            shareIntent.putExtra(Intent.EXTRA_TEXT, trackInfo);
                        } else {
                            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                    if (shareIntent != null) {
                        startActivity(shareIntent);
                    }
                }
                break;
            }
            // Cache ops
            case 11: {
                // Download the track and play it once it is ready.
                handled = true;
                // Only cacheable tracks that are not live streams are downloaded; others are
                // silently ignored.
                if (playlist != null) {
                    AudioItem track = playlist.getItem(trackIndex);
                    if (track != null) {
                        if (track.isCacheable() && !track.type.isLive()) {
                            // PendingIntent matching ignores extras, so a new request code for
                            // each download keeps the TRACK_INDEX of one download from being
                            // replaced by another with a matching PendingIntent.
                            int requestId = RequestIdGenerator.next();
                            Playlist audioPlaylist = playlist;
                            String title = track.title;
                            // The play intent that runs when the download is ready names the track
                            // index, the playlist id and the manager prefix, so the service can
                            // find the right playlist even if this activity is gone by then.
                            Intent playIntent = new Intent("com.ixlerel.dev478698.app693130.audio.action.PLAY",
                                    null, this, AudioService.class);
                            playIntent.putExtra("com.ixlerel.dev478698.app693130.extra.TRACK_INDEX", trackIndex);
                            playIntent.putExtra("com.ixlerel.dev478698.app693130.extra.PLAYER_TYPE", 0);
                            if (audioPlaylist != null) {
                                playIntent.putExtra("com.ixlerel.dev478698.app693130.extra.PLAYLIST_ID", audioPlaylist.id);
                            }
                            // The prefix comes from the PlaylistManager class.
                            playIntent.putExtra("com.ixlerel.dev478698.app693130.extra.PLAYLIST_MANAGER_PREFIX",
                                    Audioplayer_1587576715_3af3af6850_PlaylistManager.getPrefix());
                            if (title != null && !title.isEmpty()) {
                                playIntent.putExtra("com.ixlerel.dev478698.app693130.extra.TITLE", title);
                            }
                            // The load intent is wrapped in its own PendingIntent and carried
                            // inside the play intent, so the saved playlist file can be loaded
                            // again after the download.
                            Intent intent = Audioplayer_1587576715_3af3af6850_PlaylistManager.createLoadIntent(this, PLAYLIST_FILENAME);
                            PendingIntent afterInsert = PendingIntent.getService(this, RequestIdGenerator.next(), intent, 0);
                            playIntent.putExtra("com.ixlerel.dev478698.app693130.extra.PLAYLIST_LOAD_INTENT", afterInsert);
                            // This PendingIntent is what the cache service fires when the download
                            // is ready, with the flags left at 0.
                            PendingIntent afterReady = PendingIntent.getService(this, requestId, playIntent, 0);
                            if (afterReady != null) {
                                // A bound cache service is called directly; otherwise a DOWNLOAD
                                // intent carries the uri, the autoplay flag and the PendingIntent.
                                if (audioCacheService != null) {
                                    audioCacheService.startDownload(track.uri, false, true, afterReady);
                                } else {
                                    Intent cacheIntent = new Intent("com.ixlerel.dev478698.app693130.AudioCache.action.DOWNLOAD",
                                            null, getApplicationContext(), AudioCacheService.class);
                                    cacheIntent.putExtra("com.ixlerel.dev478698.app693130.extra.FROM_URI", track.uri);
                                    cacheIntent.putExtra("com.ixlerel.dev478698.app693130.extra.AUTOPLAY", true);
                                    cacheIntent.putExtra("com.ixlerel.dev478698.app693130.extra.AUTOPLAY_INTENT", afterReady);
                                    startService(cacheIntent);
                                }
                                getEventName();
                                getActivityTitleForAnalytics();
                            } else {
                                Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                }
                break;
            }
            // Downloads the track for later, with autoplay false, under the same cacheable and
            // not-live rule.
            case 12: {
                // Download the track without playing it.
                handled = true;
                if (playlist != null) {
                    AudioItem track = playlist.getItem(trackIndex);
                    if (track != null) {
                        if (track.isCacheable() && !track.type.isLive()) {
                            // Without a bind the download is started through an intent, so the
                            // menu works before the cache service connects.
                            if (audioCacheService == null) {
                                Intent cacheIntent = new Intent("com.ixlerel.dev478698.app693130.AudioCache.action.DOWNLOAD",
                                        null, getApplicationContext(), AudioCacheService.class);
                                cacheIntent.putExtra("com.ixlerel.dev478698.app693130.extra.FROM_URI", track.uri);
                                cacheIntent.putExtra("com.ixlerel.dev478698.app693130.extra.AUTOPLAY", false);
                                startService(cacheIntent);
                            } else {
                                audioCacheService.download(track.uri);
                            }
                        }
                    }
                }
                break;
            }
            // Cancelling needs the bound cache service; without one the entry does nothing.
            case 13: {
                handled = true;
                if (playlist != null && audioCacheService != null) {
                    AudioItem track = playlist.getItem(trackIndex);
                    if (track != null) {
                        audioCacheService.cancelDownload(track.uri);
                    }
                }
                break;
            }
            // Group ids 14 and 15 both play the touched row.
            case 14: {
                handled = true;
                playTrack(trackIndex);
                getEventName();
                getActivityTitleForAnalytics();
                break;
            }
            case 15: {
                handled = true;
                playTrack(trackIndex);
                getEventName();
                getActivityTitleForAnalytics();
                break;
            }
            case 16:
            case 17: {
                // Pause (16) or stop (17) the track if it is the one being played.
                handled = true;
                // The action applies only when the service holds this playlist and the row is its
                // current track.
                boolean currentAudioItem = false;
                if (audioService != null) {
                    if (playlist != null) {
                        currentAudioItem = playlist.isSameAs(audioService.getPlaylist());
                        if (currentAudioItem) {
                            boolean mine = playlist.isCurrentIndex(trackIndex);
                            if (mine) {
                                currentAudioItem = true;
                            } else {
                                currentAudioItem = false;
                            }
                        }
                    }
                }
                if (currentAudioItem) {
                    // The service's trackIndex is reset and autoplay turned off before the pause
                    // or stop intent is sent.
                    audioService.trackIndex = 0;
                    audioService.setAutoPlay(false);
                    Intent intent;
                    if (item.getGroupId() == 16) {
                        intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    } else {
                        intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    }
                    startService(intent);
                }
                break;
            }
            case 18: {
                handled = true;
                boolean currentAudioItem = false;
                boolean removed = false;
                if (audioService != null) {
                    if (playlist != null) {
                        Playlist currentAudioPlaylist = audioService.getPlaylist();
                        currentAudioItem = playlist.isSameAs(currentAudioPlaylist);
                        if (currentAudioItem) {
                            boolean mine = playlist.isCurrentIndex(trackIndex);
                            if (mine) {
                                currentAudioItem = true;
                            } else {
                                currentAudioItem = false;
                            }
                        }
                        // For the current track the service seeks to 0 and the cache's saved
                        // progress is set to 0; for any other row only the cached progress is
                        // reset, which needs the cache service.
                        if (currentAudioItem) {
                            audioService.trackIndex = 0;
                            audioService.setAutoPlay(false);
                            audioService.seekTo(0);
                            if (audioCacheService != null) {
                                audioCacheService.setProgress(playlist.getUri(trackIndex), 0);
                            }
                            removed = true;
                        } else if (audioCacheService != null) {
                            audioCacheService.setProgress(playlist.getUri(trackIndex), 0);
                            removed = true;
                        }
                    }
                }
                // The rows are redrawn only when a progress was actually reset.
                if (removed) {
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
                break;
            }
            case 19: {
                // Delete the downloaded file.
                handled = true;
                if (playlist != null) {
                    AudioItem track = playlist.getItem(trackIndex);
                    if (track != null) {
                        // Without a bind, deletion goes through a DELETE intent to the cache
                        // service.
                        if (audioCacheService == null) {
                            Intent cacheIntent = new Intent("com.ixlerel.dev478698.app693130.AudioCache.action.DELETE",
                                    null, getApplicationContext(), AudioCacheService.class);
                            cacheIntent.putExtra("com.ixlerel.dev478698.app693130.extra.FROM_URI", track.uri);
                            startService(cacheIntent);
                        } else {
                            audioCacheService.delete(track.uri);
                        }
                    }
                }
                break;
            }
        }
        // A group id that no case handles goes to the superclass.
        if (!handled) {
            return super.onContextItemSelected(item);
        }
        return true;
    }

    /**
     * Sets up the screen in a fixed order: controls inflated from the stub and wired to this
     * listener, the list, then the track info and title state restored from a saved instance.
     * After that the launch intent is read, and the playlist is either built straight from
     * resources, requested from the PlaylistManager, or awaited from a manager already at work.
     * Last come the volume stream, the ad, the display rotation and the first color pass.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The superclass runs first; it presumably sets the layout, since the views are looked up
        // right after it.
        super.onCreate(savedInstanceState);
        // Kept for registering and unregistering the receivers in onStart and onStop.
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        setToolbarTitle(R.string.Audioplayer_1587576715_3af3af6850_activity_title);
        // The controls come from a ViewStub, so they exist only after inflate() is called here.
        ViewStub controlsStub = (ViewStub) findViewById(R.id.music_controls);
        if (controlsStub != null) {
            controlsStub.setLayoutResource(R.layout.music_controls);
            // NO_ID lets the inflated root keep the id from its own layout.
            controlsStub.setInflatedId(View.NO_ID);
            View controls = controlsStub.inflate();
            // A null result hides the stub.
            if (controls == null) {
                controlsStub.setVisibility(View.GONE);
            }
        }
        // The buttons are found once here and kept; updatePlayPauseButtons finds them again if
        // they are missing.
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            playButton.setOnClickListener(this);
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            pauseButton.setOnClickListener(this);
        }
        ImageButton prevButton = (ImageButton) findViewById(R.id.prev);
        if (prevButton != null) {
            prevButton.setOnClickListener(this);
        }
        ImageButton nextButton = (ImageButton) findViewById(R.id.next);
        if (nextButton != null) {
            nextButton.setOnClickListener(this);
        }
        ImageButton shuffleButton = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (shuffleButton != null) {
            shuffleButton.setOnClickListener(this);
        }
        ImageButton repeatButton = (ImageButton) findViewById(R.id.indicator_repeat);
        if (repeatButton != null) {
            repeatButton.setOnClickListener(this);
        }
        // The layout must contain the recycler, since it is used without a null check.
        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        // The accent color is fetched only when no color is set yet.
        if (themeColor == -1) {
            themeColor = AppColors.getAccentColor(this);
        }
        boolean gettingTrackInfo;
        // Restores the info dialog fields, the title and the refresh flags; a saved, non-null
        // pending item marks a fetch that has to be restarted.
        if (savedInstanceState != null) {
            gettingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            showingTrackInfo = gettingTrackInfo;
            // The key must be the same one onSaveInstanceState writes.
            lastBadHtml = savedInstanceState.getString("LastBad7Html");
            // onPrepareDialog starts the fetch again for this item when the managed progress
            // dialog comes back.
            pendingTrackItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            if (pendingTrackItem != null) {
                gettingTrackInfo = true;
            }
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            // A saved title is shown at once, before the service reconnects.
            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            // The refresh spinner state is brought back so onCreateOptionsMenu can show it again.
            refreshPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            refreshNeeded = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        } else {
            gettingTrackInfo = false;
        }
        Intent intent = getIntent();
        if (intent != null) {
            // -1 means the intent asked for no track.
            this.autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
            intent.getBooleanExtra("fromNotification", false);
        }
        // Reset on every create, so only the intent's track can autoplay from here.
        autoPlayPending = false;
        // While the manager is still loading for this activity no new request is started; the
        // result arrives as a broadcast.
        boolean active = Audioplayer_1587576715_3af3af6850_PlaylistManager.isLoading(this);
        if (!active) {
            this.playlistExpandable = Playlist.isExpandable(this,
                    R.array.Audioplayer_1587576715_3af3af6850_track_types, R.array.Audioplayer_1587576715_3af3af6850_track_files);
            // An expandable playlist is loaded from the saved file and the refresh action is
            // offered.
            if (this.playlistExpandable) {
                refreshNeeded = true;
                // 0 is passed instead of the 24-hour limit while a track info dialog is shown or
                // being fetched.
                long maxAge = !showingTrackInfo && !gettingTrackInfo
                        ? MAX_PLAYLIST_AGE_MILLISECS : 0L;
                loadPlaylistFile(maxAge);
            } else {
                // A playlist that cannot be expanded is built at once from the four resource
                // arrays, given the stored modes and this class's name as its id, and shown.
                Playlist.PlaylistExpander builder = new Playlist.PlaylistExpander(this);
                builder.folder = "Audioplayer_1587576715_3af3af6850/playlist_16";
                Playlist.PlaylistExpander loaded = builder.withResources(this,
                        R.array.Audioplayer_1587576715_3af3af6850_track_files,
                        R.array.Audioplayer_1587576715_3af3af6850_track_titles,
                        R.array.Audioplayer_1587576715_3af3af6850_track_descriptions,
                        R.array.Audioplayer_1587576715_3af3af6850_track_types);
                // Marked AUTOMATIC, which expandPlaylist also uses.
                loaded.source = Playlist.PlaylistSource.AUTOMATIC;
                loaded.shuffleMode = getShuffleMode();
                loaded.repeatMode = getRepeatMode();
                // The class name as id is what expandPlaylist also sets, so both ways produce the
                // same id.
                loaded.id = getClass().getName();
                playlist = loaded.build();
                refreshPlaylistView();
            }
        } else {
            // Only a fresh start works out the expandable flag here; after recreation the saved
            // flags are kept.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this,
                        R.array.Audioplayer_1587576715_3af3af6850_track_types, R.array.Audioplayer_1587576715_3af3af6850_track_files);
                this.refreshNeeded = this.playlistExpandable;
            }
            // An expansion in progress shows the spinner again, or marks it pending until the menu
            // exists.
            if (Audioplayer_1587576715_3af3af6850_PlaylistManager.isExpanding(this)) {
                showRefreshAction();
            }
        }
        // The volume keys then change the music stream while this screen is shown.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        AdHelper.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
        // The rotation at creation time is recorded.
        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            displayRotation = display.getRotation();
        }
        applyToolbarColors(-1); // callback has not been performed yet
    }

    /**
     * Creates the two managed dialogs; their contents are filled in onPrepareDialog on each show.
     * Other ids go to the superclass.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case DIALOG_TRACK_INFO: {
                LayoutInflater inflater = LayoutInflater.from(this);
                // The view is kept so onPrepareDialog can fill it and onSaveInstanceState can read
                // its scroll position.
                trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
                DialogInterface.OnClickListener onCloseListener = new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        // Closing or cancelling clears showingTrackInfo, so the dialog's state is
                        // no longer saved as open.
                        showingTrackInfo = false;
                    }
                };
                DialogInterface.OnCancelListener onCancelListener = new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialog) {
                        showingTrackInfo = false;
                    }
                };
                dialog = new AlertDialog.Builder(this).setTitle(R.string.audio_context_menu_track_info)
                        .setView(trackInfoView).setPositiveButton(android.R.string.ok, onCloseListener)
                        .setOnCancelListener(onCancelListener).create();
                break;
            }
            // An indeterminate progress dialog for the fetch; cancelling it stops the task.
            case DIALOG_GETTING_INFO: {
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);

                // Allow the user to cancel the dialog.
                DialogInterface.OnCancelListener onCancelListener = new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialog) {
                        // Only a running task is cancelled; without one the cancel leaves the
                        // pending item and dialog as they are.
                        if (trackInfoTask != null) {
                            trackInfoTask.cancel(true);
                            trackInfoTask = null;
                            pendingTrackItem = null;
                            removeDialog(DIALOG_GETTING_INFO);
                        }
                    }
                };
                progressDialog.setOnCancelListener(onCancelListener);
                break;
            }
            // Any other id is built by the superclass.
            default: {
                dialog = super.onCreateDialog(id);
                break;
            }
        }
        return dialog;
    }

    /**
     * Inflates the options menu. Share becomes an always-shown action with its icon, or is
     * removed; refresh is kept only when the playlist needs it.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);

        // showShareItem decides between showing share as an action and removing it.
        if (this.showShareItem) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (shareItem != null) {
                    shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    shareItem.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }
        // The refresh item is kept in refreshMenuItem so showRefreshAction and hideRefreshAction
        // can expand and collapse its action view.
        if (this.refreshNeeded) {
            this.refreshMenuItem = menu.findItem(R.id.refresh);
            // A spinner asked for before the menu existed is shown now.
            if (this.refreshPending) {
                showRefreshAction();
            }
        } else {
            this.refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        // Passes on to the superclass's three-argument version with false.
        return super.onCreateOptionsMenu(inflater, menu, false);
    }

    /**
     * The content ad is loaded again after the superclass's delayed load.
     */
    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdHelper.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    }

    /**
     * Cancels a running fetch and drops the pending item and the service reference, so their
     * callbacks find no state to update.
     */
    @Override
    public void onDestroy() {
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        pendingTrackItem = null;
        // Cleared here, not on disconnect, so later callbacks see no service.
        audioService = null;
        super.onDestroy();
    }

    /**
     * Handles the options menu; items left unhandled, or handled with result still false, go to
     * the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        switch (item.getItemId()) {
            // This entry only shows a no_current_track toast.
            case R.id.goto_current_track: {
                result = true;
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                break;
            }
            // The shuffle items set the mode without a toast and leave result false, so the
            // superclass also receives them.
            case R.id.shuffle_mode_off: {
                Playlist.ShuffleMode to = Playlist.ShuffleMode.SEQUENTIAL;
                setShuffleMode(to, null);
                break;
            }
            case R.id.shuffle_mode_on: {
                Playlist.ShuffleMode to = Playlist.ShuffleMode.SHUFFLE;
                setShuffleMode(to, null);
                break;
            }
            // The repeat items need a playlist; without one the mode is left as it is.
            case R.id.repeat_mode_off: {
                Playlist.RepeatMode to = Playlist.RepeatMode.OFF;
                if (playlist != null) {
                    result = true;
                    setRepeatMode(to, null);
                }
                break;
            }
            case R.id.repeat_mode_single: {
                if (playlist != null) {
                    result = true;
                    Playlist.RepeatMode to = Playlist.RepeatMode.ONE_TRACK;
                    setRepeatMode(to, null);
                }
                break;
            }
            case R.id.repeat_mode_all: {
                if (playlist != null) {
                    result = true;
                    Playlist.RepeatMode to = Playlist.RepeatMode.ALL_TRACKS;
                    setRepeatMode(to, null);
                }
                break;
            }
            // Share prefers the service's now-playing text plus the current item's uri; without a
            // service track it describes the list's current item; if nothing is found it names the
            // app.
            case R.id.share: {
                result = true;
                String trackInfo = "";
                // Try getting a track name from the service.
                if (audioService != null && audioService.hasTrack()) {
                    // The now-playing text is used only when it is not empty and not the no_track
                    // message.
                    String trackName = audioService.getNowPlayingText();
                    if (trackName != null && trackName.length() > 0
                            && !trackName.equals(getString(R.string.no_track))) {
                        trackInfo = getString(R.string.listening_to, trackName);
                    }
                    // The uri is added after a space, as describeTrack does.
                    AudioItem track = audioService.getCurrentItem();
                    if (track != null && track.hasUri()) {
                        if (trackInfo.length() > 0) {
                            trackInfo = trackInfo + " ";
                        }
                        trackInfo = trackInfo + track.uri;
                    }
                } else if (playlist != null && playlist.getCurrentIndex() != -1) {
                    // Show the track that's listed as "current".
                    trackInfo = describeTrack(playlist.getCurrentItem());
                }
                // The app-name fallback keeps the shared text from being empty.
                if (trackInfo.length() == 0) {
                    trackInfo = getString(R.string.listening_to, AppColors.getAppName(this, themeColor));
                }
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, trackInfo);
                startActivity(shareIntent);
                break;
            }
            // Refresh saves the scroll position first, then asks the manager to rebuild the
            // playlist and shows the spinner.
            case R.id.refresh: {
                result = true;
                // The position is saved before the list is replaced, so refreshPlaylistView can
                // scroll back to it.
                saveListState();
                expandPlaylist();
                getEventName();
                getActivityTitleForAnalytics();
                break;
            }
            case R.id.stop: {
                result = true;
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                break;
            }
        }
        // Items not handled here, and handled items left at false, go to the superclass.
        if (!result) {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    /**
     * Saves the list position and playback state on every pause.
     */
    @Override
    public void onPause() {
        super.onPause();
        saveListState();
        // Cleared on each pause; onRetainCustomNonConfigurationInstance sets it again.
        retainingInstance = false;
    }

    /**
     * Fills the dialogs each time they are shown. The info dialog shows the title, or
     * track_has_no_title, and shows each optional section only when its text is non-empty. The
     * progress dialog starts the fetch that fits the pending track.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog d) {
        super.onPrepareDialog(id, d);
        switch (id) {
            // The info view is filled only while showingTrackInfo is true and the view exists.
            case DIALOG_TRACK_INFO: {
                // When the flag is false, the dialog is shown with whatever the view already
                // holds.
                if (showingTrackInfo) {
                    if (trackInfoView != null) {
                        TextView textView = (TextView) trackInfoView.findViewById(R.id.title_text);
                        if (textView != null) {
                            String text;
                            // A null or empty title both give the track_has_no_title text.
                            if (trackInfoTitle != null) {
                                if (trackInfoTitle.length() > 0) {
                                    text = trackInfoTitle;
                                } else {
                                    text = getString(R.string.track_has_no_title);
                                }
                            } else {
                                text = getString(R.string.track_has_no_title);
                            }
                            textView.setText(text);
                        }

                        // Each optional section has a heading, a divider line and a text view; all
                        // three are shown or hidden together.
                        View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                        View artistDivider = trackInfoView.findViewById(R.id.artist_line);
                        TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
                        if (trackInfoArtist != null) {
                            if (trackInfoArtist.length() > 0) {
                                if (artistHeading != null) {
                                    artistHeading.setVisibility(View.VISIBLE);
                                }
                                if (artistDivider != null) {
                                    artistDivider.setVisibility(View.VISIBLE);
                                }
                                if (artistText != null) {
                                    artistText.setText(trackInfoArtist);
                                    artistText.setVisibility(View.VISIBLE);
                                }
                            } else {
                                if (artistHeading != null) {
                                    artistHeading.setVisibility(View.GONE);
                                }
                                if (artistDivider != null) {
                                    artistDivider.setVisibility(View.GONE);
                                }
                                if (artistText != null) {
                                    artistText.setVisibility(View.GONE);
                                }
                            }
                        } else {
                            if (artistHeading != null) {
                                artistHeading.setVisibility(View.GONE);
                            }
                            if (artistDivider != null) {
                                artistDivider.setVisibility(View.GONE);
                            }
                            if (artistText != null) {
                                artistText.setVisibility(View.GONE);
                            }
                        }

                        // The album section follows the same rule as the artist section.
                        View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                        View albumDivider = trackInfoView.findViewById(R.id.album_line);
                        TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
                        if (trackInfoAlbum != null) {
                            if (trackInfoAlbum.length() > 0) {
                                if (albumHeading != null) {
                                    albumHeading.setVisibility(View.VISIBLE);
                                }
                                if (albumDivider != null) {
                                    albumDivider.setVisibility(View.VISIBLE);
                                }
                                if (albumText != null) {
                                    albumText.setText(trackInfoAlbum);
                                    albumText.setVisibility(View.VISIBLE);
                                }
                            } else {
                                if (albumHeading != null) {
                                    albumHeading.setVisibility(View.GONE);
                                }
                                if (albumDivider != null) {
                                    albumDivider.setVisibility(View.GONE);
                                }
                                if (albumText != null) {
                                    albumText.setVisibility(View.GONE);
                                }
                            }
                        } else {
                            if (albumHeading != null) {
                                albumHeading.setVisibility(View.GONE);
                            }
                            if (albumDivider != null) {
                                albumDivider.setVisibility(View.GONE);
                            }
                            if (albumText != null) {
                                albumText.setVisibility(View.GONE);
                            }
                        }

                        // The year section follows the same rule.
                        View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                        View yearDivider = trackInfoView.findViewById(R.id.year_line);
                        TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
                        if (trackInfoYear != null) {
                            if (trackInfoYear.length() > 0) {
                                if (yearHeading != null) {
                                    yearHeading.setVisibility(View.VISIBLE);
                                }
                                if (yearDivider != null) {
                                    yearDivider.setVisibility(View.VISIBLE);
                                }
                                if (yearText != null) {
                                    yearText.setText(trackInfoYear);
                                    yearText.setVisibility(View.VISIBLE);
                                }
                            } else {
                                if (yearHeading != null) {
                                    yearHeading.setVisibility(View.GONE);
                                }
                                if (yearDivider != null) {
                                    yearDivider.setVisibility(View.GONE);
                                }
                                if (yearText != null) {
                                    yearText.setVisibility(View.GONE);
                                }
                            }
                        } else {
                            if (yearHeading != null) {
                                yearHeading.setVisibility(View.GONE);
                            }
                            if (yearDivider != null) {
                                yearDivider.setVisibility(View.GONE);
                            }
                            if (yearText != null) {
                                yearText.setVisibility(View.GONE);
                            }
                        }

                        // This section shows the stream metadata block that setTrackInfo builds
                        // for live streams.
                        View extraHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                        View extraDivider = trackInfoView.findViewById(R.id.shoutcast_line);
                        TextView extraText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                        if (trackInfoShoutcast != null) {
                            if (trackInfoShoutcast.length() > 0) {
                                if (extraHeading != null) {
                                    extraHeading.setVisibility(View.VISIBLE);
                                }
                                if (extraDivider != null) {
                                    extraDivider.setVisibility(View.VISIBLE);
                                }
                                if (extraText != null) {
                                    extraText.setText(trackInfoShoutcast);
                                    extraText.setVisibility(View.VISIBLE);
                                }
                            } else {
                                if (extraHeading != null) {
                                    extraHeading.setVisibility(View.GONE);
                                }
                                if (extraDivider != null) {
                                    extraDivider.setVisibility(View.GONE);
                                }
                                if (extraText != null) {
                                    extraText.setVisibility(View.GONE);
                                }
                            }
                        } else {
                            if (extraHeading != null) {
                                extraHeading.setVisibility(View.GONE);
                            }
                            if (extraDivider != null) {
                                extraDivider.setVisibility(View.GONE);
                            }
                            if (extraText != null) {
                                extraText.setVisibility(View.GONE);
                            }
                        }

                        // The description section also restores the saved scroll position.
                        View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                        View descriptionDivider = trackInfoView.findViewById(R.id.description_line);
                        TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);
                        if (trackInfoDescription != null) {
                            if (trackInfoDescription.length() > 0) {
                                if (descriptionHeading != null) {
                                    descriptionHeading.setVisibility(View.VISIBLE);
                                }
                                if (descriptionDivider != null) {
                                    descriptionDivider.setVisibility(View.VISIBLE);
                                }
                                if (descriptionText != null) {
                                    descriptionText.setText(trackInfoDescription);
                                    descriptionText.setVisibility(View.VISIBLE);
                                    // Only here, when a description is shown, is the scroll
                                    // position brought back.
                                    final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                                    if (scrollView != null) {
                                        // Posted so that the scroll happens after layout;
                                        // scrolling before the text is measured could not reach
                                        // the saved offset.
                                        scrollView.post(new Runnable() {
                                            @Override
                                            public final void run() {
                                                scrollView.scrollTo(0, trackInfoScrollY);
                                            }
                                        });
                                    }
                                }
                            } else {
                                if (descriptionHeading != null) {
                                    descriptionHeading.setVisibility(View.GONE);
                                }
                                if (descriptionDivider != null) {
                                    descriptionDivider.setVisibility(View.GONE);
                                }
                                if (descriptionText != null) {
                                    descriptionText.setVisibility(View.GONE);
                                }
                            }
                        } else {
                            if (descriptionHeading != null) {
                                descriptionHeading.setVisibility(View.GONE);
                            }
                            if (descriptionDivider != null) {
                                descriptionDivider.setVisibility(View.GONE);
                            }
                            if (descriptionText != null) {
                                descriptionText.setVisibility(View.GONE);
                            }
                        }
                    }
                }
                break;
            }
            // Starts the fetch for the pending track, picking the way by its type: stream metadata
            // for live items, the asset file's tags for assets, or the url for everything else.
            // With no pending track, the progress dialog is removed.
            case DIALOG_GETTING_INFO: {
                // A null pending item happens after recreation without a saved fetch.
                if (pendingTrackItem != null) {
                    final AudioItem item = pendingTrackItem;
                    // Call data getter based on this item's type.
                    if (item.type.isLive()) {
                        // A live uri already known to give no metadata, or a null uri, skips the
                        // request and shows empty metadata.
                        if (isNewHtml(item.uri)) {
                            pendingTrackItem = item;
                            // The listener does its work in onMetadataLoaded, which a failed fetch
                            // also reaches with null.
                            AudioLoader.Listener responseListener = new AudioLoader.Listener() {
                                @Override
                                public final void onError(String url, int code) {
                                    // A failed fetch also ends in onMetadataLoaded(null), which records it.
                                }

                                @Override
                                public final void onMetadataLoaded(StreamMetadata metadata) {
                                    // A null answer records the uri, so the next request for it
                                    // skips the fetch.
                                    if (metadata == null) {
                                        lastBadHtml = item.uri;
                                    }
                                    showTrackInfo(item, metadata);
                                }
                            };
                            // Make this the active task (so if it's ever null, we know we aren't busy).
                            AudioLoader task = new AudioLoader(responseListener);
                            // Stored before execute, so a cancel during the request finds the
                            // task.
                            trackInfoTask = task;
                            task.execute(new String[]{item.uri});
                        } else {
                            // StreamMetadata.empty() gives a dialog with only the title and
                            // description.
                            showTrackInfo(item, StreamMetadata.empty());
                        }
                    } else {
                        // File-based tracks get their title, album, artist and year from the
                        // task's listener.
                        pendingTrackItem = item;
                        // The listener is shared by the asset and url tasks.
                        TrackInfoTask.Listener responseListener = new TrackInfoTask.Listener() {
                            @Override
                            public final void onTrackInfo(final String title, final String album,
                                                          final String artist, final String year) {
                                // Cleared before posting, so the dialog no longer counts as busy
                                // once an answer is in.
                                trackInfoTask = null;
                                pendingTrackItem = null;
                                if (handler != null) {
                                    // Dialog changes are posted to the main thread.
                                    handler.post(new Runnable() {
                                        @Override
                                        public final void run() {
                                            removeDialog(DIALOG_GETTING_INFO);
                                            // An empty or missing tag title falls back to the
                                            // item's own title.
                                            trackInfoTitle = title != null && title.length() > 0 ? title : item.title;
                                            trackInfoAlbum = album;
                                            trackInfoArtist = artist;
                                            trackInfoYear = year;
                                            // An empty metadata block hides that section for file
                                            // tracks.
                                            trackInfoShoutcast = "";
                                            trackInfoDescription = item.description;
                                            trackInfoScrollY = 0;
                                            showingTrackInfo = true;
                                            showDialog(DIALOG_TRACK_INFO);
                                        }
                                    });
                                }
                            }
                        };
                        // Assets are opened through the asset manager; every other track goes to
                        // UrlInfoTask by uri.
                        if (item.isAsset()) {
                            // Make this the active task.
                            AssetInfoTask task = new AssetInfoTask(responseListener);
                            // Stored as the active task before the asset is opened, so a failed
                            // open clears it again below.
                            trackInfoTask = task;
                            try {
                                String assetName = item.uri;
                                // The asset path is the playlist folder and the uri joined by "/",
                                // unless the folder is null or empty; for example folder "f" and
                                // uri "a.mp3" give "f/a.mp3".
                                String folder = playlist != null ? playlist.folder : null;
                                // Without a playlist the uri is used alone.
                                if (folder != null) {
                                    if (!"".equals(folder)) {
                                        assetName = folder + "/" + assetName;
                                    }
                                }
                                // openFd throws IOException when the asset is missing or cannot be
                                // opened, which leads to the catch below.
                                task.execute(new AssetFileDescriptor[]{getAssets().openFd(assetName)});
                            } catch (IOException e) {
                                e.printStackTrace();
                                // On a failed open the dialog still appears, with only the item
                                // title and description.
                                trackInfoTask = null;
                                pendingTrackItem = null;
                                if (handler != null) {
                                    handler.post(new Runnable() {
                                        @Override
                                        public final void run() {
                                            removeDialog(DIALOG_GETTING_INFO);
                                            // setTrackInfo with null metadata gives the title and
                                            // an empty block.
                                            setTrackInfo(item, null);
                                            trackInfoScrollY = 0;
                                            showingTrackInfo = true;
                                            showDialog(DIALOG_TRACK_INFO);
                                        }
                                    });
                                }
                            }
                        } else {
                            // Make this the active task.
                            UrlInfoTask task = new UrlInfoTask(responseListener);
                            // Stored before execute, as with the other tasks.
                            trackInfoTask = task;
                            task.execute(new String[]{item.uri});
                        }
                    }
                } else {
                    // Nothing to get info for (e.g. the activity was recreated meanwhile).
                    if (handler != null) {
                        handler.post(new Runnable() {
                            @Override
                            public final void run() {
                                removeDialog(DIALOG_GETTING_INFO);
                            }
                        });
                    }
                }
                break;
            }
        }
    }

    /**
     * Checks the submenu entries that match the current modes before the menu opens.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem shufflemodeMenuItem = menu.findItem(R.id.shuffle_mode);
        if (shufflemodeMenuItem != null) {
            SubMenu submenu = shufflemodeMenuItem.getSubMenu();
            if (submenu != null) {
                MenuItem submenuItem = null;
                Playlist.ShuffleMode mode = getShuffleMode();
                // Any shuffle mode other than SEQUENTIAL checks the "on" entry.
                int id = (mode == Playlist.ShuffleMode.SEQUENTIAL)
                        ? R.id.shuffle_mode_off : R.id.shuffle_mode_on;
                submenuItem = submenu.findItem(id);
                if (submenuItem != null) {
                    submenuItem.setChecked(true);
                }
            }
        }
        MenuItem repeatmodeMenuItem = menu.findItem(R.id.repeat_mode);
        if (repeatmodeMenuItem != null) {
            SubMenu submenu = repeatmodeMenuItem.getSubMenu();
            if (submenu != null) {
                MenuItem submenuItem = null;
                Playlist.RepeatMode mode = getRepeatMode();
                // OFF, and any mode not listed below, checks the "off" entry.
                int id = R.id.repeat_mode_off;
                switch (mode) {
                    case ONE_TRACK:
                        id = R.id.repeat_mode_single;
                        break;
                    case ALL_TRACKS:
                        id = R.id.repeat_mode_all;
                        break;
                    default:
                        break;
                }
                submenuItem = submenu.findItem(id);
                if (submenuItem != null) {
                    submenuItem.setChecked(true);
                }
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Finishes the storage permission step for request codes 1 to 3, setting the sound when
     * permission was granted. Other codes go to the superclass. The pending fields are cleared in
     * every case.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // The request code here is the sound type passed by requestSoundSetting.
        switch (requestCode) {
            case 1: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // User granted the permission, satisfy the pending request
                    setTrackAsSound(pendingTrackIndex, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            }
            case 2: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // User granted the permission, satisfy the pending request
                    setTrackAsSound(pendingTrackIndex, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            }
            case 3: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // User granted the permission, satisfy the pending request
                    setTrackAsSound(pendingTrackIndex, RingtoneManager.TYPE_ALARM);
                }
                break;
            }
            // Unknown codes belong to the superclass; the pending fields below are still cleared.
            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
        // Done with this request, clear the related params
        this.pendingRequestCode = -1;
        // Clearing here keeps a later result from applying an old track index.
        this.pendingTrackIndex = -1;
    }

    /**
     * When coming back to an expandable playlist, the ad state is reset and the manager's stored
     * status is followed: an earlier expansion is run again, and a saved file is loaded with the
     * 24-hour age limit.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        // Playlists built straight from resources need nothing on restart.
        if (this.playlistExpandable) {
            AdHelper.reset();
            // Other statuses leave the playlist as it is.
            PlaylistStatus manager = Audioplayer_1587576715_3af3af6850_PlaylistManager.readStatus(this);
            if (manager == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (manager == PlaylistStatus.SAVED) {
                loadPlaylistFile(MAX_PLAYLIST_AGE_MILLISECS);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle inState) {
        super.onRestoreInstanceState(inState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Marks that the activity is being kept for a configuration change; onPause clears it.
     */
    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // Set before the superclass returns its object.
        retainingInstance = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    /**
     * Saves the pending fetch item, the last failed stream, the info dialog fields and scroll
     * position, the refresh flags and the title, under the keys onCreate reads back.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Working dialog state.
        if (pendingTrackItem != null) {
            // Only a fetch in progress is saved, which lets onCreate tell that one was running.
            outState.putParcelable("GettingTrackInfo", pendingTrackItem);
        }
        // The key matches the one onCreate reads.
        outState.putString("LastBad7Html", lastBadHtml);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The scroll position is read only while the dialog is open; otherwise the last known
        // value is kept.
        if (showingTrackInfo) {
            if (trackInfoView != null) {
                View v = trackInfoView.findViewById(R.id.scrollview);
                if (v != null) {
                    trackInfoScrollY = v.getScrollY();
                    outState.putInt("TrackInfoScrollY", trackInfoScrollY);
                }
            }
        }
        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);

        // The refresh flags let onCreate and onCreateOptionsMenu show the spinner and refresh item
        // again.
        outState.putBoolean("StartProgressWhenActionReady", this.refreshPending);
        outState.putBoolean("NeedRefreshAction", this.refreshNeeded);
        outState.putBoolean("PlaylistIsExpandable", this.playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    /**
     * Binds the player and cache services, registers the three receivers, then refreshes the
     * controls. Until the bind completes, the controls show the no-track state.
     */
    @Override
    public void onStart() {
        super.onStart();
        // The player type is read again on each start.
        this.playerType = PodcastPreferences.getPlayerType(this);
        // Bind to Service and register broadcast receivers.
        if (!serviceBound) {
            // serviceBinding stops a second bind from a repeated onStart before onStop runs.
            if (!serviceBinding) {
                serviceBinding = true;
                // The START action and player type travel with the bind intent.
                Intent startIntent = new Intent("com.ixlerel.dev478698.app693130.audio.action.START", null, this,
                        AudioService.class);
                startIntent.putExtra("com.ixlerel.dev478698.app693130.extra.PLAYER_TYPE", 0);
                bindService(startIntent, playerConnection, Context.BIND_AUTO_CREATE);
                // The cache service is bound together with the player, which onStop relies on when
                // it unbinds.
                bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
            }
        }

        // Each receiver is registered only when its field is null; onStop clears the fields after
        // unregistering, so every start registers exactly once.
        if (audioServiceReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.ixlerel.dev478698.app693130.broadcast.STATE_CHANGED");
            intentFilter.addAction("com.ixlerel.dev478698.app693130.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentFilter.addAction("com.ixlerel.dev478698.app693130.broadcast.POSITION_CHANGED");
            intentFilter.addAction("com.ixlerel.dev478698.app693130.broadcast.TRACK_CHANGED");
            intentFilter.addAction("com.ixlerel.dev478698.app693130.broadcast.ERROR");
            // The category is added to each filter together with its actions.
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new AudioServiceReceiver();
            if (audioServiceReceiver != null) {
                localBroadcastManager.registerReceiver(audioServiceReceiver, intentFilter);
            }
        }

        // Always listen for ringtone handler result.
        if (setRingtoneReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.ixlerel.dev478698.app693130.SetRingtoneService.RINGTONE_SET");
            intentFilter.addAction("com.ixlerel.dev478698.app693130.SetRingtoneService.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new SetRingtoneReceiver();
            if (setRingtoneReceiver != null) {
                localBroadcastManager.registerReceiver(setRingtoneReceiver, intentFilter);
            }
        }

        // Always listen for playlist handler result.
        if (playlistManagerReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.ixlerel.dev478698.app693130.Audioplayer_1587576715_3af3af6850.PlaylistManager.broadcast.PLAYLIST_LOADED");
            intentFilter.addAction("com.ixlerel.dev478698.app693130.Audioplayer_1587576715_3af3af6850.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            intentFilter.addAction("com.ixlerel.dev478698.app693130.Audioplayer_1587576715_3af3af6850.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intentFilter.addAction("com.ixlerel.dev478698.app693130.Audioplayer_1587576715_3af3af6850.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            intentFilter.addAction("com.ixlerel.dev478698.app693130.Audioplayer_1587576715_3af3af6850.PlaylistManager.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new PlaylistManagerReceiver();
            if (playlistManagerReceiver != null) {
                localBroadcastManager.registerReceiver(playlistManagerReceiver, intentFilter);
            }
        }

        // Runs before the services connect, so it shows the no-track state until
        // onServiceConnected refreshes again.
        updatePlayerControls();
    }

    /**
     * Undoes onStart. The playlist file is saved when needed, the cache sync is cancelled, both
     * services are unbound, the receivers are unregistered, and the cached views and the spinner
     * are cleared.
     */
    @Override
    public void onStop() {
        super.onStop();
        // The save is skipped while the manager is already saving or expanding.
        if (this.playlistExpandable) {
            if (!Audioplayer_1587576715_3af3af6850_PlaylistManager.isSavingOrExpanding(this)) {
                savePlaylistFile();
            }
        }
        // The sync task holds a reference to this activity and is cancelled so it stops between
        // tracks.
        if (cacheTask != null) {
            cacheTask.cancel(true);
            cacheTask = null;
        }
        // Unbinds after a completed or a pending bind.
        boolean wasBinding = serviceBinding;
        // onServiceConnected never clears serviceBinding, so it stays true from onStart's bind
        // until here, and the unbind runs whether or not the connection completed.
        if (serviceBound || serviceBinding) {
            unbindService(playerConnection);
            serviceBound = false;
            serviceBinding = false;
        }
        // wasBinding was read before the flag was cleared above; the cache service was bound in
        // the same onStart, so a pending bind also has to be undone.
        if (cacheBound || wasBinding) {
            unbindService(cacheConnection);
            cacheBound = false;
        }
        // Each receiver is unregistered and its field set to null so onStart registers a fresh
        // one.
        if (audioServiceReceiver != null) {
            localBroadcastManager.unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }
        if (setRingtoneReceiver != null) {
            localBroadcastManager.unregisterReceiver(setRingtoneReceiver);
            setRingtoneReceiver = null;
        }
        if (playlistManagerReceiver != null) {
            localBroadcastManager.unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }
        // The views are dropped so the next start finds them again.
        trackTitleView = null;
        seekBar = null;
        // The spinner is collapsed and refreshPending cleared.
        hideRefreshAction();
    }

    /**
     * Called by the superclass with the toolbar's colors. A real status color paints the controls
     * bar, and the icon color is then applied to the controls.
     */
    @Override
    protected void onToolbarSwatchReady(int statusColor, int iconsTextColor) {
        // -1 means no status color; the bar keeps its background.
        if (statusColor != -1) {
            toolbarColor = statusColor;
            LinearLayout bar = (LinearLayout) findViewById(R.id.music_controls);
            if (bar != null) {
                bar.setBackgroundColor(toolbarColor);
            }
        }
        // The icon color may itself be -1, and applyToolbarColors then falls back to the theme.
        applyToolbarColors(iconsTextColor);
    }

    @Override
    protected void onUserLeaveHint() {
    }

    /**
     * The layout used for this activity.
     */
    @Override
    protected void setContentView() {
        setContentView(R.layout.audio_main);
    }

    //endregion

    //region Playlist

    private void expandPlaylist() {
        // Asks the PlaylistManager to build the playlist from the four resource arrays and save it
        // to the shared file, then shows the refresh spinner. The answer comes back as
        // PLAYLIST_EXPANDED or ERROR.
        Intent intent = new Intent("com.ixlerel.dev478698.app693130.Audioplayer_1587576715_3af3af6850.PlaylistManager.action.EXPAND",
                null, getApplicationContext(), Audioplayer_1587576715_3af3af6850_PlaylistManager.class);
        // The builder carries the folder, source, modes and id without any tracks; the arrays go
        // to the manager as resource ids.
        Playlist.PlaylistExpander builder = new Playlist.PlaylistExpander(this);
        builder.folder = "Audioplayer_1587576715_3af3af6850/playlist_16";
        builder.source = Playlist.PlaylistSource.AUTOMATIC;
        builder.shuffleMode = getShuffleMode();
        builder.repeatMode = getRepeatMode();
        builder.id = getClass().getName();
        // Setup the service's initial playlist.
        Audioplayer_1587576715_3af3af6850_PlaylistManager.setCurrentPlaylist(builder.build());
        // Resource ids, not contents, are sent; the manager reads the arrays itself.
        intent.putExtra("com.ixlerel.dev478698.app693130.PlaylistManager.extra.FILES_RES_ID",
                R.array.Audioplayer_1587576715_3af3af6850_track_files);
        intent.putExtra("com.ixlerel.dev478698.app693130.PlaylistManager.extra.TITLES_RES_ID",
                R.array.Audioplayer_1587576715_3af3af6850_track_titles);
        intent.putExtra("com.ixlerel.dev478698.app693130.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                R.array.Audioplayer_1587576715_3af3af6850_track_descriptions);
        intent.putExtra("com.ixlerel.dev478698.app693130.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                R.array.Audioplayer_1587576715_3af3af6850_track_types);
        intent.putExtra("com.ixlerel.dev478698.app693130.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
        // Saving after expanding is why the EXPANDED handler does not save again.
        intent.putExtra("com.ixlerel.dev478698.app693130.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(intent);
        // Shown after the request is sent; the EXPANDED and ERROR_EXPANDING broadcasts hide it.
        showRefreshAction();
    }

    /**
     * Shows the spinner on the refresh item if the menu exists; otherwise it leaves refreshPending
     * set, and onCreateOptionsMenu shows it later.
     */
    private void showRefreshAction() {
        boolean needWorker = true;
        // refreshMenuItem is null before the menu is built and when the refresh item was removed.
        if (this.refreshMenuItem != null) {
            MenuItemCompat.expandActionView(this.refreshMenuItem);
            needWorker = false;
        }
        // true means the spinner still has to be shown once the item exists.
        this.refreshPending = needWorker;
    }

    /**
     * Collapses the spinner if the item exists and always clears the pending flag.
     */
    private void hideRefreshAction() {
        if (this.refreshMenuItem != null) {
            MenuItemCompat.collapseActionView(this.refreshMenuItem);
        }
        this.refreshPending = false;
    }

    //endregion

    //region Player Controls

    private void updatePlayerControls() {
        // Refreshes every control from the service and does nothing when the seek bar is missing.
        // While the service holds this playlist, the bar is enabled, shows the service's duration
        // and position, follows user drags and keeps polling while playing; otherwise the controls
        // show the no-track state.
        this.seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (this.seekBar != null) {
            // audioService is checked here as well as inside isCurrentPlaylistPlaying, because the
            // branch below calls it directly.
            if (audioService != null && isCurrentPlaylistPlaying()) {
                seekBar.setEnabled(true);
                // Without a track the bar is enabled but left at zero.
                if (audioService.hasTrack()) {
                    // The duration is the bar's maximum, so progress values are playback positions
                    // in the service's units.
                    seekBar.setMax(audioService.getDuration());
                    // The title is replaced only when there is none yet or it shows no_track, so a
                    // message already shown, such as an error, stays.
                    if (trackTitleView == null || statusText == null || statusText.equals(getString(R.string.no_track))) {
                        setTrackTitle(audioService.getNowPlayingText());
                    }
                    String timeString = "0:00";
                    // -1 means the service has no position; the bar and time then read zero.
                    int currentPos = audioService.getPosition();
                    if (currentPos != -1) {
                        seekBar.setProgress(currentPos);
                        timeString = TimeFormatter.format(currentPos);
                    } else {
                        seekBar.setProgress(0);
                    }
                    setCurrentTimeText(timeString);
                    timeString = "0:00";
                    // A duration of -1 shows "0:00" as the total.
                    int totalPos = audioService.getDuration();
                    if (totalPos != -1) {
                        timeString = TimeFormatter.format(totalPos);
                    }
                    setTotalTimeText(timeString);
                    // Polling starts again only while playing; progressRunnable stops by itself
                    // once playback stops.
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressRunnable, 1000L);
                    }
                } else {
                    seekBar.setProgress(0);
                }
                // The listener is installed again on each refresh. Only changes made by the user
                // seek, and only while the service still holds this playlist; the time text
                // follows the drag either way.
                seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public final void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                        // fromUser excludes the updates made by the polling and broadcasts.
                        if (fromUser && audioService != null) {
                            if (isCurrentPlaylistPlaying()) {
                                audioService.seekTo(progress);
                            }
                            String timeString = TimeFormatter.format(progress);
                            setCurrentTimeText(timeString);
                        }
                    }

                    @Override
                    public final void onStartTrackingTouch(SeekBar bar) {
                    }

                    @Override
                    public final void onStopTrackingTouch(SeekBar bar) {
                    }
                });
                // Pause is shown only when the service reports playing.
                updatePlayPauseButtons(audioService.isPlaying());
            } else {
                seekBar.setEnabled(false);
                seekBar.setProgress(0);
                updatePlayPauseButtons(false);
                String timeString = "0:00";
                setCurrentTimeText(timeString);
                setTotalTimeText(timeString);
                String notPlaying = getString(R.string.no_track);
                setTrackTitle(notPlaying);
                stopStatusBlink();
                // The rows are redrawn so none of them still shows a play state.
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    //endregion

    final class CacheSyncTask extends AsyncTask {
        /**
         * Set by the cache connection before execute; the background work reads the playlist and
         * both services through it.
         */
        Audioplayer_1587576715_3af3af6850 activity;

        /**
         * Runs on a background thread and brings each track's cache entry in line with the files
         * on disk and with the player. It returns true when any entry changed, and onPostExecute
         * then redraws the list. Cancellation is checked before each track.
         */
        @Override
        protected final Object doInBackground(Object[] params) {
            // Brings the cache states of the playlist's tracks in line with the files and the player.
            Playlist currentPlaylist = activity.playlist;
            // Every change sets the flag, so onPostExecute redraws only when needed.
            boolean changed = false;
            // Without a playlist or a bound cache service nothing is checked and false is
            // returned.
            if (currentPlaylist != null && activity.audioCacheService != null) {
                // Both cache settings are read once, so one pass uses consistent values.
                boolean trackCaching = CacheSettings.isCachingEnabled();
                boolean queueing = CacheSettings.canDownload();
                // With the player bound, the playback states are checked as well as the files.
                if (activity.audioService != null) {
                    boolean playing = currentPlaylist.isSameAs(activity.audioService.getPlaylist());
                    // When the service holds another playlist, an empty item stands in for the
                    // current track.
                    AudioItem currentAudioItem = playing ? activity.audioService.getCurrentItem() : AudioItem.empty();
                    int itemCount = currentPlaylist.size();
                    // The loop checks isCancelled before each track, so onStop can end a long pass
                    // early.
                    for (int i = 0; i < itemCount && !isCancelled(); i++) {
                        AudioItem cacheItem = currentPlaylist.getItem(i);
                        if (cacheItem != null) {
                            String mediaId = cacheItem.uri;
                            boolean isCurrent = cacheItem.isSameAs(currentAudioItem);
                            // Only tracks the cache service already knows are checked against the
                            // files.
                            if (activity.audioCacheService.contains(mediaId)) {
                                CacheItem item = activity.audioCacheService.getItem(mediaId);
                                if (item.persistent) {
                                    // A track marked downloaded loses the mark when caching is off
                                    // or its file is gone. For example, persistent=true with
                                    // caching on and the local file missing gives
                                    // setPersistent(false).
                                    if (!(trackCaching && activity.isCachedFileAvailable(item.path))) {
                                        activity.audioCacheService.setPersistent(mediaId, false);
                                        changed = true;
                                    }
                                } else if (item.state == CacheItem.CacheState.DOWNLOADED) {
                                    // Both conditions are needed: caching turned off or a missing
                                    // file both reset the entry.
                                    if (trackCaching && activity.isCachedFileAvailable(item.path)) {
                                        activity.audioCacheService.setPersistent(mediaId, true);
                                    } else {
                                        activity.audioCacheService.setState(mediaId, CacheItem.CacheState.NONE);
                                    }
                                    changed = true;
                                }
                                // The state is read from the item fetched before the updates
                                // above.
                                CacheItem.CacheState state = item.state;
                                // Queued tracks start downloading only when downloads are allowed,
                                // and only when they are cacheable and not live.
                                if (queueing && state == CacheItem.CacheState.QUEUED) {
                                    if (cacheItem.isCacheable() && !cacheItem.type.isLive()) {
                                        activity.audioCacheService.download(cacheItem.uri);
                                    }
                                } else if ((state == CacheItem.CacheState.PLAYING
                                        || state == CacheItem.CacheState.STREAMING) && (!playing || !isCurrent)) {
                                    // A PLAYING or STREAMING mark on a track the service is not
                                    // playing is left over from earlier and is set to STOPPED.
                                    activity.audioCacheService.setState(mediaId, CacheItem.CacheState.STOPPED);
                                    changed = true;
                                }
                            }
                            // The current track's state is set from the service: STREAMING or
                            // PLAYING while playing, PAUSED while paused; in any other state it is
                            // left as it is.
                            if (playing && isCurrent) {
                                CacheItem.CacheState restored;
                                if (activity.audioService.isPlaying()) {
                                    if (activity.audioService.isStreaming()) {
                                        restored = CacheItem.CacheState.STREAMING;
                                    } else {
                                        restored = CacheItem.CacheState.PLAYING;
                                    }
                                } else {
                                    // A stopped service leaves the current track's cache state
                                    // unchanged.
                                    if (!activity.audioService.isPaused()) {
                                        continue;
                                    }
                                    restored = CacheItem.CacheState.PAUSED;
                                }
                                // Counts as a change, so the list is redrawn.
                                activity.audioCacheService.setState(mediaId, restored);
                                changed = true;
                            }
                        }
                    }
                } else {
                    // The service is not active: only check the downloaded files.
                    int itemCount = currentPlaylist.size();
                    // With no service only the file checks run, by the same rules as above, and
                    // every track is either left alone or counted as changed.
                    for (int i = 0; i < itemCount && !isCancelled(); i++) {
                        AudioItem cacheItem = currentPlaylist.getItem(i);
                        if (cacheItem != null) {
                            String mediaId = cacheItem.uri;
                            if (activity.audioCacheService.contains(mediaId)) {
                                CacheItem item = activity.audioCacheService.getItem(mediaId);
                                // A persistent mark is kept only while caching is on and the file
                                // exists.
                                if (item.persistent) {
                                    if (trackCaching && activity.isCachedFileAvailable(item.path)) {
                                        continue;
                                    }
                                    activity.audioCacheService.setPersistent(mediaId, false);
                                } else {
                                    // Entries that are neither persistent nor downloaded are
                                    // skipped.
                                    if (item.state != CacheItem.CacheState.DOWNLOADED) {
                                        continue;
                                    }
                                    if (trackCaching && activity.isCachedFileAvailable(item.path)) {
                                        activity.audioCacheService.setPersistent(mediaId, true);
                                    } else {
                                        activity.audioCacheService.setState(mediaId, CacheItem.CacheState.NONE);
                                    }
                                }
                                // Reached only when one of the updates above was made.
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

        /**
         * Redraws the list on the UI thread when the pass reported a change and was not cancelled.
         */
        @Override
        protected final void onPostExecute(Object result) {
            // doInBackground always returns a Boolean, so the cast and the unboxing below hold.
            Boolean changed = (Boolean) result;
            // The recycler is checked because the activity may be torn down by the time the pass
            // ends.
            if (!isCancelled() && changed && activity.recyclerView != null) {
                RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }

    }

    //region ItemClickListener Overrides

    @Override
    public final void onItemClick(int position) {
        // A negative position means no row, so nothing is played.
        if (position < 0) {
            return;
        }
        // A touched row is played through the same path as the play entry in the context menu.
        playTrack(position);
        getEventName();
        getActivityTitleForAnalytics();
    }

    /**
     * Builds a row's context menu. Each entry uses the action code as its group id and the row
     * index as its item id, which is how onContextItemSelected tells action and track apart. An
     * invalid index or a missing playlist leaves the menu empty.
     */
    @Override
    public final void onCreateItemContextMenu(ContextMenu menu, int trackIndex) {
        if (playlist != null) {
            // Without a valid index no entry is added.
            if (playlist.isValidIndex(trackIndex)) {
                AudioItem track = playlist.getItem(trackIndex);
                if (track != null) {
                    menu.setHeaderTitle(track.title);
                    // The info entry is offered only for a track that exists; otherwise the menu
                    // has a generic title.
                    menu.add(6, trackIndex, 0, R.string.audio_context_menu_track_info);
                } else {
                    menu.setHeaderTitle(R.string.audio_context_menu_title);
                }
                // The ringtone entry also needs telephony, matching the check in setTrackAsSound.
                if (this.ringtoneMenuEnabled) {
                    if (hasTelephony()) {
                        menu.add(1, trackIndex, 0, R.string.audio_context_menu_ringtone);
                    }
                }
                if (this.notificationMenuEnabled) {
                    menu.add(2, trackIndex, 0, R.string.audio_context_menu_notification_sound);
                }
                if (this.alarmMenuEnabled) {
                    menu.add(3, trackIndex, 0, R.string.audio_context_menu_alarm_sound);
                }
                if (this.shareMenuEnabled) {
                    menu.add(4, trackIndex, 0, R.string.audio_context_menu_share);
                }
            }
        }
    }

    //endregion

}
