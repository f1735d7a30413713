/*
 * Shows one playlist of audio tracks in a RecyclerView, drives playback through a bound
 * AudioService and tracks per-track download state through a bound AudioCacheService. onCreate
 * either builds the playlist straight from resource arrays or, when the playlist is expandable,
 * asks the playlist manager service to load a saved copy or expand a new one; those results come
 * back as local broadcasts handled by PlaylistManagerReceiver. onStart binds both services and
 * registers three local receivers, and onStop undoes all of it, so service callbacks and
 * broadcasts reach the activity only between those two calls. Playback broadcasts from
 * AudioService update the seek bar, time labels, title and play/pause buttons through
 * AudioServiceReceiver. Long-pressing a row opens a context menu that sets ringtones after
 * permission checks, shares text, shows a track info dialog or controls caching.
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
 * Acts as the click listener for the transport buttons, the row-click listener for PlaylistAdapter
 * and the builder of each row's context menu. Many fields below are views or services fetched
 * lazily and cleared in onStop, so each use checks for null first.
 */
public class Audioplayer_1587575815_de04d0779e extends AndromoActivity implements View.OnClickListener, PlaylistAdapter.ItemClickListener, PlaylistAdapter.ContextMenuListener {
    protected RecyclerView recycler;
    protected LinearLayoutManager layoutManager;
    /**
     * Static, so one ThemeChecker is shared by every instance of this activity; isParentReachable
     * asks it about the "material" theme.
     */
    private static AndromoActivity.ThemeChecker activityHelper = new AndromoActivity.ThemeChecker();
    private static boolean sFirstLaunch = true;

    /**
     * Taken from the binder in onServiceConnected and dropped in onDestroy; every use checks it
     * for null, because the reference read from the binder can itself be null.
     */
    private AudioService service;
    private PlayerType playerType = PlayerType.STREAM;
    /**
     * serviceBound turns true only once onServiceConnected runs, while bindPending turns true as
     * soon as bindService is called; onStart checks both so a second bind is not started while the
     * first is still connecting, and onStop unbinds if either is set.
     */
    private boolean serviceBound = false;
    private boolean bindPending = false;
    /**
     * The activity's own playlist; it may be replaced by the service's instance when both hold the
     * same tracks, so both then share the current index and player state.
     */
    private Playlist playlist;
    /**
     * playlistExpandable means the playlist comes from the manager service instead of being built
     * in onCreate, and it survives recreation through instance state. playFirstOnConnect asks for
     * track 0 to start once the service is available; onCreate sets it false.
     */
    private boolean playlistExpandable, playFirstOnConnect;
    /**
     * Index read from the launching intent's "AutoPlayTrack" extra; -1 means no track should
     * start. It is reset to -1 once onServiceConnected or refreshList has acted on it, so a later
     * reconnect does not restart the track.
     */
    private int autoPlayTrack = -1;
    private boolean retainingConfig;
    private BindTask pendingLoad;
    /**
     * The track* fields hold the text shown by dialog 2 (track info). They are filled before
     * showDialog(2), written out in onSaveInstanceState and read back in onCreate, so the dialog
     * shows the same content after rotation.
     */
    int trackInfoScrollY;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Item whose information is being looked up while the progress dialog 3 is up; a non-null
     * value saved in instance state makes onCreate treat the lookup as still in progress.
     */
    AudioItem trackInfoItem;
    /**
     * Lookup task for dialog 3; it is cancelled when the progress dialog is cancelled and in
     * onDestroy.
     */
    TrackInfoTask trackInfoTask;
    /**
     * Last stream URL whose metadata load failed with code -1 or -3; isNewHtml compares against it
     * so the same URL is not fetched again. It is volatile so a write from the loader's error
     * callback is seen by whichever thread reads it next.
     */
    volatile String lastBadHtml;
    /**
     * True from the moment dialog 2 is requested until its OK button or cancel clears it;
     * onPrepareDialog fills the dialog only while it is true, and onSaveInstanceState records the
     * scroll offset only then.
     */
    boolean showingTrackInfo;
    /**
     * Inflated in onCreateDialog(2) and filled by onPrepareDialog; it stays null until that dialog
     * has been created once.
     */
    private View trackInfoView;

    /**
     * View references are looked up lazily by their setters; onStop nulls seekBar and
     * trackTitleView so they are looked up again after the activity restarts.
     */
    private SeekBar seekBar;
    private TextView currentTimeView, totalTimeView;
    private TextView trackTitleView;
    private ImageButton playButton, pauseButton;
    /**
     * Each receiver is non-null exactly while it is registered: onStart creates and registers it,
     * onStop unregisters it and sets it back to null.
     */
    private AudioServiceReceiver stateReceiver;
    private PlaylistManagerReceiver playlistReceiver;
    private SetRingtoneReceiver ringtoneReceiver;
    private CacheSyncTask cacheSyncTask;
    /**
     * Text last shown as the track title. Several branches compare it with the no_track string to
     * decide whether a title may be overwritten, and it is saved and restored across recreation.
     */
    private String statusText;
    /**
     * refreshItem is the refresh menu entry when the menu keeps it; refreshNeeded says whether the
     * menu should keep it; startProgressWhenReady records a request to show refresh progress that
     * arrived before the menu existed.
     */
    private MenuItem refreshItem;
    private boolean refreshNeeded;
    private boolean startProgressWhenReady;
    /**
     * -1 means the accent colour has not been read yet; onCreate fills it from AppColors.
     */
    int accentColor = -1;

    private boolean cacheBound;
    private AudioCacheService cacheService;

    /**
     * pendingRequestCode and pendingTrackIndex carry a ringtone request across permission dialogs
     * and the system settings screen. Codes 1, 2 and 3 stand for ringtone, notification and alarm
     * sound, and -1 in either field means nothing is pending.
     */
    private int toolbarColor, pendingRequestCode = -1, pendingTrackIndex = -1;

    /**
     * Created in onCreate; onStart and onStop use it to register and unregister the receivers, so
     * it must exist before onStart runs.
     */
    private LocalBroadcastManager broadcastManager;
    private Toast toast = null;
    /**
     * Start as the same colour and are replaced by applyToolbarColors; activeTint marks an enabled
     * shuffle or repeat mode, inactiveTint a disabled one.
     */
    private int activeTint = 0xdfffffff, inactiveTint = 0xdfffffff;

    /**
     * All true here; they decide which context-menu entries are added and whether a chosen entry
     * acts, and shareVisible decides whether the toolbar share action stays in the menu.
     */
    private boolean ringtoneEnabled = true, notificationEnabled = true, alarmEnabled = true, shareEnabled = true, shareVisible = true;

    /**
     * Each run of the blinker's Runnable flips the current-time label between visible and
     * invisible, which makes the time flash while playback is paused; resetStatusBlink stops it
     * and leaves the label visible.
     */
    private boolean blinkVisible = false;
    private final Handler handler = new Handler();
    private BlinkController blinker = new BlinkController(new Runnable() {
        public void run() {
            if (currentTimeView != null) {
                currentTimeView.setVisibility(blinkVisible ? View.VISIBLE : View.INVISIBLE);
                blinkVisible = !blinkVisible;
            }
        }
    });
    private int lastRotation = -1;

    // the service connection object that will perform binding
    private ServiceConnection audioConnection = new ServiceConnection() {
        // Runs once the AudioService binding completes. It refreshes the controls, restarts the
        // pause blink if the service is paused on this playlist (pause broadcasts sent while the
        // activity was stopped were never received), reconciles the two playlists, then starts any
        // pending auto-play.
        @Override
        public final void onServiceConnected(ComponentName name, IBinder binder)
        {
            service = (AudioService) ((ServiceBinder) binder).serviceRef.get();
            serviceBound = true;
            updatePlayerState();
            if (service != null && isPlayingThisPlaylist() && service.getState() == AudioService.PlaybackState.Paused)
                if (blinker != null)
                    blinker.start();
            if (playlist != null && service != null) {
                Playlist servicePlaylist = service.getPlaylist();
                // A service with no playlist, or an empty one, takes this activity's playlist but
                // does not start playing it.
                if (servicePlaylist == null || servicePlaylist.size() == 0) {
                    service.setPlaylist(playlist);
                    service.trackIndex = 0;
                    service.setAutoPlay(false);
                } else if (playlist.isSameAs(servicePlaylist)) {
                    // The service already holds the same tracks, so the activity switches to the
                    // service's instance and gives it to the adapter; the list then shows the
                    // service's current index and state instead of a stale copy.
                    playlist = servicePlaylist;
                    service.trackIndex = 0;
                    service.setAutoPlay(false);
                    PlaylistAdapter adapter = (PlaylistAdapter) recycler.getAdapter();
                    if (adapter != null) adapter.setPlaylist(servicePlaylist);
                }
                // An explicit track from the launching intent takes precedence over playing the
                // first track, and both requests are cleared after one of them starts playback.
                if (autoPlayTrack >= 0) {
                    playTrack(autoPlayTrack);
                    autoPlayTrack = -1;
                    playFirstOnConnect = false;
                } else if (playFirstOnConnect) {
                    playTrack(0);
                    playFirstOnConnect = false;
                }
            }
            // Icons are drawn from getShuffleMode and getRepeatMode, which read the stored
            // preferences first, so they match what the user last picked even if the service's
            // playlist holds other modes.
            updateShuffleIcon(getShuffleMode());
            updateRepeatIcon(getRepeatMode());
        }

        // Only the bound flag is cleared; the service reference stays, so later null checks on
        // service still pass until onDestroy.
        @Override
        public final void onServiceDisconnected(ComponentName name) {
            serviceBound = false;
        }
    };

    // the service connection object that will perform binding
    private ServiceConnection cacheConnection = new ServiceConnection() {
        // Runs once AudioCacheService is bound. The shared and per-activity cache file names are
        // set first, then a CacheSyncTask is started that reads this activity's playlist and both
        // services to bring cache entries in line with the files on disk and with playback.
        @Override
        public final void onServiceConnected(ComponentName name, IBinder binder)
        {
            cacheService = (AudioCacheService) ((ServiceBinder) binder).serviceRef.get();
            cacheBound = true;
            cacheService.setSharedCacheFile("audio_cache.dat");

            cacheService.setCacheFile("Audioplayer_1587575815_de04d0779e_cache.dat");
            cacheSyncTask = new CacheSyncTask();
            cacheSyncTask.activity = Audioplayer_1587575815_de04d0779e.this;
            cacheSyncTask.execute();
        }

        @Override
        public final void onServiceDisconnected(ComponentName name) {
            cacheBound = false;
            // Drops any pending bind task along with the cache binding.
            pendingLoad = null;
        }
    };

    /**
     * Re-reads the seek bar and draws the controls from the service. When the service plays this
     * playlist the bar is enabled, its max is the track duration and a position of -1 is shown as
     * 0:00; otherwise every control is reset to its idle look. While playing, progressUpdater is
     * posted to tick every second.
     */
    private void updatePlayerState()
    {
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null) {
            if (service != null && isPlayingThisPlaylist()) {
                seekBar.setEnabled(true);
                if (service.hasTrack()) {
                    seekBar.setMax(service.getDuration());
                    // The title is replaced only when the title view has been dropped, no title is
                    // known, or it still shows the no_track placeholder; this keeps error text and
                    // other titles sent by broadcasts in place.
                    if (trackTitleView == null || statusText == null || statusText.equals(getString(R.string.no_track)))
                        setTrackTitle(service.getNowPlayingText());
                    int currentTime = service.getPosition();
                    String timeStr;
                    if (currentTime != -1) {
                        seekBar.setProgress(currentTime);
                        timeStr = TimeFormatter.format(currentTime);
                    } else {
                        seekBar.setProgress(0);
                        timeStr = "0:00";
                    }
                    setCurrentTime(timeStr);

                    int songTime = service.getDuration();
                    timeStr = songTime != -1 ? TimeFormatter.format(songTime) : "0:00";
                    setTotalTime(timeStr);
                    // Starts the once-a-second progressUpdater loop; progressUpdater reposts
                    // itself while the service keeps playing.
                    if (service.isPlaying()) seekBar.postDelayed(progressUpdater, 1000);
                } else {
                    seekBar.setProgress(0);
                }
                // Only user drags move playback; progress set by code arrives with fromUser false
                // and is ignored. The playlist check is repeated inside the listener because the
                // service may have switched playlists since the listener was installed.
                seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar bar, int newProgress, boolean fromUser) {
                        if (fromUser && service != null) {
                            if (isPlayingThisPlaylist()) service.seekTo(newProgress);
                            setCurrentTime(TimeFormatter.format(newProgress));
                        }
                    }
                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {}
                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {}
                });
                updatePlayPauseButtons(service.isPlaying());
            } else {
                // Not bound, or playing another playlist: the bar is disabled, times read 0:00,
                // the title becomes the no_track text, blinking stops and the list is redrawn so
                // no row looks active.
                seekBar.setEnabled(false);
                seekBar.setProgress(0);
                updatePlayPauseButtons(false);
                setCurrentTime("0:00");
                setTotalTime("0:00");
                setTrackTitle(getString(R.string.no_track));
                resetStatusBlink();
                RecyclerView.Adapter adapter = recycler.getAdapter();
                if (adapter != null) adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * The playlist goes to the manager through its static setCurrentPlaylist before the SAVE
     * intent starts, so the manager saves this exact object to the JSON file named in the extra.
     * PlaylistManagerReceiver takes no action on PLAYLIST_SAVED.
     */
    private void savePlaylist()
    {
        Intent intent = new Intent("com.ixlerel.dev478698.app693130.Audioplayer_1587575815_de04d0779e.PlaylistManager.action.SAVE", null, this, Audioplayer_1587575815_de04d0779e_PlaylistManager.class);
        intent.putExtra("com.ixlerel.dev478698.app693130.PlaylistManager.extra.FILENAME", "Audioplayer_1587575815_de04d0779e_playlist.json");
        Audioplayer_1587575815_de04d0779e_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    /**
     * Requests a LOAD of the saved JSON playlist with an age limit in milliseconds. Callers pass
     * 86400000 (24 × 60 × 60 × 1000, one day) or 0 when a track info dialog is being restored. The
     * answer arrives as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED in PlaylistManagerReceiver.
     */
    private void loadSavedPlaylist(long maxAgeMilliseconds)
    {
        Intent intent = new Intent("com.ixlerel.dev478698.app693130.Audioplayer_1587575815_de04d0779e.PlaylistManager.action.LOAD", null, this, Audioplayer_1587575815_de04d0779e_PlaylistManager.class);
        intent.putExtra("com.ixlerel.dev478698.app693130.PlaylistManager.extra.FILENAME", "Audioplayer_1587575815_de04d0779e_playlist.json");
        intent.putExtra("com.ixlerel.dev478698.app693130.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMilliseconds);
        startService(intent);
    }

    /**
     * Needs both the blinker and the label; the label is made visible again because the blinker
     * may have stopped while it was hidden.
     */
    private void resetStatusBlink()
    {
        if (blinker != null && currentTimeView != null) {
            blinker.stop();
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Creates the adapter the first time and afterwards only swaps its playlist, then scrolls to
     * the saved position. A pending auto-play starts only when the service is stopped, or paused
     * on a different playlist; if the service is playing, the request is simply dropped. With no
     * service the request is kept for onServiceConnected.
     */
    private void refreshList()
    {
        if (recycler == null) return;

        if (recycler.getAdapter() == null) {
            recycler.setAdapter(new PlaylistAdapter(this, this, this, playlist, R.layout.audio_list_row_audioplayer_1587575815_de04d0779e));
        } else {
            PlaylistAdapter adapter = (PlaylistAdapter) recycler.getAdapter();
            if (adapter != null) adapter.setPlaylist(playlist);
        }
        restoreScrollPosition();
        if (playlist != null && service != null) {
            if (autoPlayTrack >= 0) {
                boolean isSame = playlist.isSameAs(service.getPlaylist());
                if (service.isStopped() || (service.isPaused() && !isSame)) {
                    playTrack(autoPlayTrack);
                }
            } else if (playFirstOnConnect) {
                boolean isSame = playlist.isSameAs(service.getPlaylist());
                if (service.isStopped() || (service.isPaused() && !isSame)) {
                    playTrack(0);
                }
            } else
                return;
            autoPlayTrack = -1;
            playFirstOnConnect = false;
        }
    }

    /**
     * Shuffle and repeat choices live in this named preferences file, separate from the
     * activity-private getPreferences file used for the list position.
     */
    private SharedPreferences getAppPrefs()
    {
        return getSharedPreferences("com.ixlerel.dev478698.app693130.AudioActivity", Context.MODE_PRIVATE);
    }

    /**
     * The stored preference wins. readRepeatPref returns null only when no preferences object is
     * available, so the playlist, then the service, then OFF are fallbacks for that case alone;
     * with nothing stored the default in readRepeatPref already gives OFF.
     */
    private Playlist.RepeatMode getRepeatMode()
    {
        Playlist.RepeatMode repeatMode = readRepeatPref();
        if (repeatMode == null) {
            if (playlist != null) repeatMode = playlist.repeatMode;
            else if (service != null) repeatMode = service.getRepeatMode();
            else repeatMode = Playlist.RepeatMode.OFF;
        }
        return repeatMode;
    }

    private Playlist.ShuffleMode getShuffleMode()
    {
        // Works like getRepeatMode: the stored value, else the playlist's mode, else the
        // service's, else SEQUENTIAL.
        Playlist.ShuffleMode shuffleMode = readShufflePref();
        if (shuffleMode == null) {
            if (playlist != null) shuffleMode = playlist.shuffleMode;
            else if (service != null) shuffleMode = service.getShuffleMode();
            else shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
        }
        return shuffleMode;
    }

    /**
     * The stored string is the enum name written by applyRepeatMode; Enum.valueOf throws
     * IllegalArgumentException if the value is not one of RepeatMode's constants.
     */
    private Playlist.RepeatMode readRepeatPref()
    {
        Playlist.RepeatMode repeatMode = null;
        SharedPreferences prefs = getAppPrefs();
        if (prefs != null) {
            repeatMode = Playlist.RepeatMode.valueOf(prefs.getString("REPEAT_MODE",  Playlist.RepeatMode.OFF.name()));
        }
        return repeatMode;
    }

    private Playlist.ShuffleMode readShufflePref()
    {
        // Reads the PLAYLIST_MODE key written by applyShuffleMode, defaulting to SEQUENTIAL; a
        // string that matches no constant makes valueOf throw.
        Playlist.ShuffleMode shuffleMode = null;
        SharedPreferences prefs = getAppPrefs();
        if (prefs != null) {
            shuffleMode = Playlist.ShuffleMode.valueOf(prefs.getString("PLAYLIST_MODE",  Playlist.ShuffleMode.SEQUENTIAL.name()));
        }
        return shuffleMode;
    }

    /**
     * Reads the listIndex stored by saveListPosition, 0 when nothing was saved, and scrolls so
     * that row is visible.
     */
    private void restoreScrollPosition()
    {
        SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
        if (prefs != null) {
            int listIndex = prefs.getInt("listIndex", 0);
            if (layoutManager != null) layoutManager.scrollToPosition(listIndex);
        }
    }

    /**
     * Stores the first fully visible row, or 0 when none is fully visible
     * (RecyclerView.NO_POSITION), together with the playlist's player state and current index.
     * commit writes synchronously, so the values are on disk before onPause returns.
     */
    private void saveListPosition()
    {
        if (layoutManager != null) {
            final int position = layoutManager.findFirstCompletelyVisibleItemPosition();
            final int listIndex = position != RecyclerView.NO_POSITION ? position : 0;

            SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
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
    }

    /**
     * From Android 6.0 (API 23) writing system settings needs a grant the user gives on a system
     * screen; earlier versions grant it with the manifest, so true is returned.
     */
    private boolean canWriteSettings()
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Settings.System.canWrite(this);
        } else {
            return true;
        }
    }

    /**
     * Both buttons share one click listener, which tells them apart by the which argument;
     * dismissing with back goes to the cancel listener instead.
     */
    private void showPermissionDialog(String requestText, DialogInterface.OnClickListener onClickListener, DialogInterface.OnCancelListener onCancelListener)
    {
        new AlertDialog.Builder(this)
                .setMessage(requestText)
                .setPositiveButton(android.R.string.ok, onClickListener)
                .setNegativeButton(android.R.string.cancel, onClickListener)
                .setOnCancelListener(onCancelListener)
                .create()
                .show();
    }

    /**
     * A device whose phone type is PHONE_TYPE_NONE cannot ring, so ringtone entries are hidden and
     * refused. If no TelephonyManager is returned, the device is assumed to have telephony.
     */
    private boolean hasTelephony()
    {
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null) {
            int phoneType = tm.getPhoneType();
            return phoneType != TelephonyManager.PHONE_TYPE_NONE;
        }
        return true;
    }

    /**
     * Only MEDIA_MOUNTED counts; read-only or missing storage returns false, and setRingtone then
     * shows an error.
     */
    private static boolean isStorageMounted()
    {
        String state = Environment.getExternalStorageState();
        return state != null && Environment.MEDIA_MOUNTED.equals(state);
    }

    /**
     * Records the request, then follows one of three paths: show a rationale dialog before asking
     * again, ask for WRITE_EXTERNAL_STORAGE directly, or, if already granted, set the sound at
     * once. The request code passed to requestPermissions is the permission code (1, 2 or 3),
     * which onRequestPermissionsResult maps back to the sound type.
     */
    private void setSoundWithPermission(int permissionCode, int trackIndex)
    {
        pendingRequestCode = permissionCode;
        pendingTrackIndex = trackIndex;

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                // Explain why the permission is needed before asking for it again.
                showPermissionDialog(getString(R.string.file_save_permission_request),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int which) {
                                // Only OK goes on to the system permission prompt; Cancel or any
                                // other button drops the pending request.
                                switch (which) {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        ActivityCompat.requestPermissions(Audioplayer_1587575815_de04d0779e.this,
                                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                pendingRequestCode);
                                        break;
                                    default:
                                        pendingRequestCode = -1;
                                        pendingTrackIndex = -1;
                                        break;
                                }
                            }
                        },
                        new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialogInterface) {
                                pendingRequestCode = -1;
                                pendingTrackIndex = -1;
                            }
                        });

            } else {

                // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        pendingRequestCode);
            }
        } else {
            // Permission already held: the code picks the RingtoneManager type. For example code 2
            // with track index 5 sets item 5 as the notification sound. The pending fields are
            // cleared afterwards because no result callback will follow.
            switch (permissionCode) {
                case 1: // ringtone
                    setRingtone(pendingTrackIndex, RingtoneManager.TYPE_RINGTONE);
                    break;
                case 2: // notification
                    setRingtone(pendingTrackIndex, RingtoneManager.TYPE_NOTIFICATION);
                    break;
                case 3: // alarm
                    setRingtone(pendingTrackIndex, RingtoneManager.TYPE_ALARM);
                    break;
            }
            pendingRequestCode = -1;
            pendingTrackIndex = -1;
        }

    }

    /**
     * Stores the pending request and, on OK, opens the system screen for the write-settings grant.
     * That screen returns to onActivityResult with request code 50, where canWriteSettings is
     * checked again before the storage step runs.
     */
    private void requestWriteSettings(int permissionCode, int trackIndex)
    {
        pendingRequestCode = permissionCode;
        pendingTrackIndex = trackIndex;

        showPermissionDialog(getString(R.string.write_settings_permission_request),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                // Grant permission for changing system settings.
                                Intent intent = new Intent("android.settings.action.MANAGE_WRITE_SETTINGS");
                                // The package URI names the app whose grant is shown; it must
                                // match the application id for the settings screen to show this
                                // app.
                                intent.setData(Uri.parse("package:com.ixlerel.dev478698.app693130"));
                                startActivityForResult(intent, 50);
                                break;
                            default:
                                pendingRequestCode = -1;
                                pendingTrackIndex = -1;
                                break;
                        }
                    }
                },
                new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        pendingRequestCode = -1;
                        pendingTrackIndex = -1;
                    }
                });
    }

    /**
     * SEQUENTIAL and any other mode reset the shuffle drawable with the inactive tint; SHUFFLE
     * keeps the drawable it has and only switches to the active tint.
     */
    private void updateShuffleIcon(Playlist.ShuffleMode shuffleMode)
    {
        ImageButton button = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (button != null) {
            switch (shuffleMode) {
                case SEQUENTIAL:
                    button.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    button.setColorFilter(inactiveTint, PorterDuff.Mode.SRC_IN);
                    break;
                case SHUFFLE:
                    button.setColorFilter(activeTint, PorterDuff.Mode.SRC_IN);
                    break;
                default:
                    button.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    button.setColorFilter(inactiveTint, PorterDuff.Mode.SRC_IN);
                    break;
            }
        }
    }

    /**
     * Sets the mode on the activity playlist and on the service's playlist. The service playlist
     * is shuffled only when equals reports it differs from the activity playlist, so a playlist
     * object shared by both is shuffled once, not twice. The mode is then drawn, stored under
     * PLAYLIST_MODE and optionally announced in a toast.
     */
    private void applyShuffleMode(Playlist.ShuffleMode mode, String toastText)
    {
        if (playlist != null) {
            playlist.shuffleMode = mode;
            if (mode == Playlist.ShuffleMode.SHUFFLE) playlist.shuffle();
        }
        Playlist servicePlaylist = null;
        if (service != null) servicePlaylist = service.getPlaylist();
        if (servicePlaylist != null) {
            servicePlaylist.shuffleMode = mode;
            if (mode == Playlist.ShuffleMode.SHUFFLE && (playlist != null ? !servicePlaylist.equals(playlist) : true))
                servicePlaylist.shuffle();
        }
        updateShuffleIcon(mode);
        SharedPreferences prefs = getAppPrefs();
        if (prefs != null) {
            final SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", mode.name());
                editor.commit();
            }
        }
        if (toastText != null && toastText.length() > 0) showToast(toastText);
    }

    /**
     * ONE_TRACK switches to the repeat-one drawable; OFF and ALL_TRACKS use the plain repeat
     * drawable and differ only in tint.
     */
    private void updateRepeatIcon(Playlist.RepeatMode repeatMode)
    {
        ImageView view = (ImageView) findViewById(R.id.indicator_repeat);
        if (view != null) {
            switch (repeatMode) {
                case OFF:
                    view.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    view.setColorFilter(inactiveTint, PorterDuff.Mode.SRC_IN);
                    break;
                case ONE_TRACK:
                    view.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
                    view.setColorFilter(activeTint, PorterDuff.Mode.SRC_IN);
                    break;
                case ALL_TRACKS:
                    view.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    view.setColorFilter(ThemeAttributes.getColor(this, R.attr.colorPrimary));
                    view.setColorFilter(activeTint, PorterDuff.Mode.SRC_IN);
                    break;
                default:
                    view.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    view.setColorFilter(inactiveTint, PorterDuff.Mode.SRC_IN);
                    break;
            }
        }
    }

    /**
     * The service gets the mode first so the current track uses it, then the playlist, icon and
     * stored preference follow; a null or empty toastText shows no toast.
     */
    private void applyRepeatMode(Playlist.RepeatMode mode, String toastText)
    {
        if (service != null) service.setRepeatMode(mode);
        if (playlist != null) playlist.repeatMode = mode;
        updateRepeatIcon(mode);
        SharedPreferences prefs = getAppPrefs();
        if (prefs != null) {
            final SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }
        if (toastText != null && toastText.length() > 0) showToast(toastText);
    }

    private void updatePlayPauseButtons(boolean isPlaying)
    {
        // A playing service counts only if it plays this playlist; for example a service playing
        // another activity's playlist still shows the play button here. Exactly one of play and
        // pause is visible after the call.
        isPlaying = isPlaying && isPlayingThisPlaylist();
        if (playButton == null) playButton = (ImageButton) findViewById(R.id.play);
        if (playButton != null) playButton.setVisibility(isPlaying ? View.GONE : View.VISIBLE);
        if (pauseButton == null) pauseButton = (ImageButton) findViewById(R.id.pause);
        if (pauseButton != null) pauseButton.setVisibility(isPlaying ? View.VISIBLE : View.GONE);
    }

    /**
     * One Toast object is reused, so quick repeated taps replace the text on screen instead of
     * queueing a series of toasts.
     */
    private void showToast(String text)
    {
        if (text != null && text.length() > 0) {
            if (toast == null) toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            if (toast != null) {
                toast.setText(text);
                toast.show();
            }
        }
    }

    /**
     * toolbarTextColor -1 means no colour came from the toolbar swatch, so the active tint is
     * taken from the toolbar_theme style when the theme defines one. The inactive tint is always
     * derived from the active tint by that style when present. Transport controls and time labels
     * use the active tint, while the shuffle and repeat indicators start inactive.
     */
    private void applyToolbarColors(int toolbarTextColor)
    {
        if (toolbarTextColor == -1) {
            int designTypeRes = ThemeAttributes.getResourceId(this, R.attr.toolbar_theme);
            if (designTypeRes != 0) {
                activeTint = ThemeAttributes.getTextColor(ThemeAttributes.getStyle(this, designTypeRes));
            }
        } else {
            activeTint = toolbarTextColor;
        }
        inactiveTint = activeTint;
        int designTypeRes = ThemeAttributes.getResourceId(this, R.attr.toolbar_theme);
        if (designTypeRes != 0) {
            inactiveTint = ThemeAttributes.getInactiveColor(ThemeAttributes.getStyle(this, designTypeRes), activeTint);
        }
        ImageView imageView = (ImageView) findViewById(R.id.play);
        if (imageView != null) imageView.setColorFilter(activeTint, PorterDuff.Mode.SRC_IN);
        imageView = (ImageView) findViewById(R.id.pause);
        if (imageView != null) imageView.setColorFilter(activeTint, PorterDuff.Mode.SRC_IN);
        TextView textView = (TextView) findViewById(R.id.track_title);
        if (textView != null) textView.setTextColor(activeTint);
        textView = (TextView) findViewById(R.id.time_current);
        if (textView != null) textView.setTextColor(activeTint);
        imageView = (ImageView) findViewById(R.id.prev);
        if (imageView != null) imageView.setColorFilter(activeTint, PorterDuff.Mode.SRC_IN);
        imageView = (ImageView) findViewById(R.id.next);
        if (imageView != null) imageView.setColorFilter(activeTint, PorterDuff.Mode.SRC_IN);
        imageView = (ImageView) findViewById(R.id.indicator_shuffle);
        if (imageView != null) imageView.setColorFilter(inactiveTint, PorterDuff.Mode.SRC_IN);
        imageView = (ImageView) findViewById(R.id.indicator_repeat);
        if (imageView != null) imageView.setColorFilter(inactiveTint, PorterDuff.Mode.SRC_IN);
        textView = (TextView) findViewById(R.id.time_total);
        if (textView != null) textView.setTextColor(activeTint);
    }

    /**
     * Compares content with isSameAs, not object identity, so a reloaded copy of the same playlist
     * still counts as the one being played.
     */
    private boolean isPlayingThisPlaylist()
    {
        return service != null && playlist != null && playlist.isSameAs(service.getPlaylist());
    }

    private void setCurrentTime(String time)
    {
        if (currentTimeView == null) currentTimeView = (TextView) findViewById(R.id.time_current);
        if (currentTimeView != null) currentTimeView.setText(time);
    }

    private void setTotalTime(String time)
    {
        if (totalTimeView == null) totalTimeView = (TextView) findViewById(R.id.time_total);
        if (totalTimeView != null) totalTimeView.setText(time);
    }

    /**
     * Also stores the text in statusText, which survives recreation through onSaveInstanceState
     * and guides later decisions about replacing the title.
     */
    private void setTrackTitle(String title)
    {
        statusText = title;
        if (trackTitleView == null) trackTitleView = (TextView) findViewById(R.id.track_title);
        if (trackTitleView != null) trackTitleView.setText(title);
    }

    /**
     * Ticks once a second while the service is playing: it copies the position to the seek bar and
     * label and reposts itself. The loop ends when the service stops playing, when service is
     * null, or when onStop has nulled seekBar.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            if (service == null) return;
            if (seekBar != null) {
                String timeStr;
                int currentTime = service.getPosition();
                if (currentTime != -1) {
                    seekBar.setProgress(currentTime);
                    timeStr = TimeFormatter.format(currentTime);
                } else {
                    seekBar.setProgress(currentTime);
                    timeStr = "0:00";
                }
                setCurrentTime(timeStr);
                if (service.isPlaying()) seekBar.postDelayed(this, 1000);
            }
        }
    };

    /**
     * Checks in order: storage mounted, a playlist present, a valid index with an item, the item
     * is not a live stream, and, for the ringtone type alone, that the device has telephony. Only
     * then does SetRingtoneService get the item, the playlist folder and the type; each failed
     * check shows its own toast.
     */
    private void setRingtone(int clickedIndex, int type)
    {
        if (isStorageMounted()) {
            AudioItem item = null;
            if (playlist != null) {
                if (playlist.isValidIndex(clickedIndex)) item = playlist.getItem(clickedIndex);
                if (item != null) {
                    if (item.type.isLive()) {
                        // unable to set livestream as ringtone.
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, ringtoneTypeName(type)), Toast.LENGTH_LONG).show();
                    } else if (!hasTelephony() && (type == RingtoneManager.TYPE_RINGTONE)) {
                        // unable to set ringtone on device with no telephony capability
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    } else {
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.ixlerel.dev478698.app693130.SetRingtoneService.AUDIO_ITEM", item);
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
        } else {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, ringtoneTypeName(type)), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Turns a RingtoneManager type into the display name used in error messages; any type other
     * than alarm, notification or ringtone throws IllegalArgumentException.
     */
    private String ringtoneTypeName(int type)
    {
        int typeName;
        switch (type) {
            case RingtoneManager.TYPE_ALARM:
                typeName = R.string.alarm_sound;
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                typeName = R.string.notification_sound;
                break;
            case RingtoneManager.TYPE_RINGTONE:
                typeName = R.string.ringtone;
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + type);
        }
        return getString(typeName);
    }

    /**
     * Clears the pending lookup first, so cancelling the progress dialog or saving state no longer
     * sees one, then posts the rest to handler, which was created on the main thread with the
     * activity, so the dialogs change there. The progress dialog 3 is removed and dialog 2 is
     * shown with the stream's details.
     */
    private void showTrackInfo(final AudioItem itemToPlay, final StreamMetadata metadata)
    {
        trackInfoTask = null;
        trackInfoItem = null;
        if (handler != null) handler.post(new Runnable() {
            @Override
            public void run() {
                removeDialog(3);
                String metadataString = "";
                String trackTitle;
                // Reference comparison with StreamMetadata.empty(): an empty or missing result
                // shows only the item's title.
                if (metadata == null || metadata == StreamMetadata.empty()) {
                    trackTitle = itemToPlay.title;
                } else {
                    String newLine = System.getProperty("line.separator");
                    // With a song title the two are stacked with a blank line between them; for
                    // example item title "Radio" and song "Evening" become "Radio", an empty line,
                    // then "Evening".
                    if (metadata.getSongTitle().length() > 0) {
                        trackTitle = itemToPlay.title + newLine + newLine + metadata.getSongTitle();
                    } else {
                        trackTitle = itemToPlay.title;
                    }
                    // A non-zero streamStatus reads as online. The remaining lines list current
                    // and unique listeners, peak, maximum and bitrate, separated by the platform
                    // line separator.
                    metadataString = getString(metadata.streamStatus != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline) + newLine;
                    metadataString += getString(R.string.metadata_current_listeners, metadata.currentListeners, metadata.uniqueListeners) + newLine;
                    metadataString += getString(R.string.metadata_peak_listeners, metadata.peakListeners) + newLine;
                    metadataString += getString(R.string.metadata_max_listeners, metadata.maxListeners) + newLine;
                    metadataString += getString(R.string.metadata_bitrate, metadata.bitrate);
                }
                trackInfoTitle = trackTitle;
                trackInfoShoutcast = metadataString;
                trackInfoArtist = "";
                trackInfoAlbum = "";
                trackInfoYear = "";
                trackInfoDescription = itemToPlay.description;
                trackInfoScrollY = 0;
                showingTrackInfo = true;
                showDialog(2);
                isNewHtml(itemToPlay.uri);
            }
        });
    }

    /**
     * True for a non-null URL other than the last one that failed; onPrepareDialog uses it to skip
     * fetching metadata for a stream that just failed with code -1 or -3.
     */
    private boolean isNewHtml(String html)
    {
        return (html != null && !html.equals(lastBadHtml));
    }

    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        @Override public void onReceive(Context context, Intent intent) {}
    }

    /**
     * Every broadcast is dropped unless the bound service is playing this activity's playlist, so
     * another player's updates never reach these controls.
     */
    public class AudioServiceReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            if (!isPlayingThisPlaylist()) return;
            if ("com.ixlerel.dev478698.app693130.broadcast.STATE_CHANGED".equals(action)) {
                String state = intent.getStringExtra("com.ixlerel.dev478698.app693130.extra.STATE");
                intent.getIntExtra("com.ixlerel.dev478698.app693130.extra.PLAYER_TYPE", 0);

                // Enum.valueOf throws if the state extra is missing (NullPointerException) or
                // names no PlaybackState constant.
                AudioService.PlaybackState playbackState = AudioService.PlaybackState.valueOf(state);
                switch (playbackState) {
                    case Playing:
                        updatePlayerState();
                        updatePlayPauseButtons(true);
                        resetStatusBlink();
                        break;
                    case Stopped:
                        // Stopped: the bar and time are reset, the play button returns and the
                        // title is blanked, unless it already shows the no_track placeholder.
                        if (seekBar == null) seekBar = (SeekBar) findViewById(R.id.seekbar);
                        if (seekBar != null) seekBar.setProgress(0);
                        setCurrentTime("0:00");
                        updatePlayPauseButtons(false);
                        resetStatusBlink();
                        if (statusText != null && !statusText.equals(getString(R.string.no_track))) setTrackTitle("");
                        break;
                    case Preparing:
                        // While the track prepares, the pause button is already shown and the time
                        // is reset to 0:00.
                        if (service != null) setTrackTitle(service.getNowPlayingText());
                        updatePlayPauseButtons(true);
                        resetStatusBlink();
                        if (seekBar != null) seekBar.setProgress(0);
                        setCurrentTime("0:00");
                        break;
                    case Paused:
                        // Paused: the play button returns and the current time starts blinking
                        // until the next state change.
                        updatePlayPauseButtons(false);
                        if (blinker != null) blinker.start();
                        break;
                }
                // Each state change redraws the list so the row marking the current track follows
                // the new state.
                RecyclerView.Adapter adapter = recycler.getAdapter();
                if (adapter != null) adapter.notifyDataSetChanged();
            } else if ("com.ixlerel.dev478698.app693130.broadcast.POSITION_CHANGED".equals(action)) {
                if (seekBar != null) {
                    // Moves the bar and label to a position reported by the service, 0 when the
                    // extra is missing.
                    int seekPosition = intent.getIntExtra("com.ixlerel.dev478698.app693130.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(seekPosition);
                    setCurrentTime(TimeFormatter.format(seekPosition));
                }
            } else if ("com.ixlerel.dev478698.app693130.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String text = intent.getStringExtra("com.ixlerel.dev478698.app693130.extra.NOW_PLAYING_TEXT");
                // An empty text falls back to the no_track string; a stopped service blanks a real
                // title instead of showing it, matching the Stopped branch.
                if (text == null || text.length() == 0) {
                    text = getString(R.string.no_track);
                } else if (service != null && service.getState() == AudioService.PlaybackState.Stopped && statusText != null && !statusText.equals(getString(R.string.no_track))) {
                    text = "";
                }
                setTrackTitle(text);
            } else if ("com.ixlerel.dev478698.app693130.broadcast.TRACK_CHANGED".equals(action)) {
            } else if ("com.ixlerel.dev478698.app693130.broadcast.ERROR".equals(action)) {
                // An error message replaces the title; a broadcast without a message leaves the
                // title as it was.
                String message = intent.getStringExtra("com.ixlerel.dev478698.app693130.extra.ERROR_MESSAGE");
                if (message != null) setTrackTitle(message);
            }
        }

    }

    @Override
    public void onItemClick(int position) {
        // Negative positions, such as RecyclerView.NO_POSITION (-1), are ignored.
        if (position < 0) return;
        playTrack(position);
        getEventName();
        getActivityTitleForAnalytics();
    }

    /**
     * Builds the "listening to" text for the given track.
     * @param item the track to describe.
     * @return the text that describes the given track.
     */
    private String buildListeningText(AudioItem item)
    {
        // Title first, then album, artist and year in parentheses, each only when non-empty, then
        // the URI. For example title "Song", no album, artist "Band", year "1999" and URI "a.mp3"
        // give "Song (Band, 1999) a.mp3". An item without a title yields only its URI. The result
        // is always wrapped by the listening_to string.
        String listeningToText = "";
        if (item != null) {
            String title = item.title;
            if (title != null && title.length() > 0) {
                String album = item.album;
                String artist = item.artist;
                String year = item.year;
                boolean albumSet = album != null && album.length() > 0;
                boolean artistSet = artist != null && artist.length() > 0;
                boolean yearSet = year != null && year.length() > 0;
                if (albumSet || artistSet || yearSet) {
                    listeningToText = title + " (";
                    if (albumSet) {
                        listeningToText = listeningToText + album;
                        if (artistSet) {
                            listeningToText = listeningToText + ", " + artist;
                        }
                        if (yearSet) {
                            listeningToText = listeningToText + ", " + year;
                        }
                    } else if (artistSet) {
                        listeningToText = listeningToText + artist;
                        if (yearSet) {
                            listeningToText = listeningToText + ", " + year;
                        }
                    } else if (yearSet) {
                        listeningToText = listeningToText + year;
                    }
                    listeningToText = listeningToText + ")";
                } else
                    listeningToText = title;
                if (item.hasUri()) {
                    if (listeningToText.length() > 0) listeningToText += " ";
                    listeningToText += item.uri;
                }
            } else {
                String shareText = item.uri;
                if (shareText != null && shareText.length() > 0) {
                    listeningToText = item.uri;
                }
            }
        }
        return getString(R.string.listening_to, listeningToText);
    }

    /**
     * Encodes the action in the menu group id (1 ringtone, 2 notification, 3 alarm, 4 share, 6
     * track info) and the row position in the item id; onContextItemSelected decodes both. Invalid
     * positions add no entries at all.
     */
    @Override
    public void onCreateItemContextMenu(ContextMenu menu, int position) {
        if (playlist != null && playlist.isValidIndex(position)) {
            AudioItem item = playlist.getItem(position);
            if (item != null) {
                menu.setHeaderTitle(item.title);
                menu.add(6, position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            // The ringtone entry also needs telephony, matching the check setRingtone makes later.
            if (ringtoneEnabled && hasTelephony()) {
                menu.add(1, position, 0, R.string.audio_context_menu_ringtone);
            }
            if (notificationEnabled) {
                menu.add(2, position, 0, R.string.audio_context_menu_notification_sound);
            }
            if (alarmEnabled) {
                menu.add(3, position, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (shareEnabled) {
                menu.add(4, position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item)
    {
        // The item id carries the row position; -1 is not a row, so such items go to the default
        // handling.
        final int index = item.getItemId();
        if (index == -1) return super.onContextItemSelected(item);
        switch (item.getGroupId()) {
            case 1: // ringtone
                if (ringtoneEnabled) {
                    // Sound entries first need the write-settings grant; without it the user is
                    // sent to the system screen, and the storage permission step runs after that
                    // screen returns.
                    if (canWriteSettings()) {
                        setSoundWithPermission(1, index);
                    } else {
                        requestWriteSettings(1, index);
                    }
                }
                break;
            case 2: // notification
                if (notificationEnabled) {
                    if (canWriteSettings()) {
                        setSoundWithPermission(2, index);
                    } else {
                        requestWriteSettings(2, index);
                    }
                }
                break;
            case 3: // alarm
                if (alarmEnabled) {
                    if (canWriteSettings()) {
                        setSoundWithPermission(3, index);
                    } else {
                        requestWriteSettings(3, index);
                    }
                }
                break;
            case 4: // share
                if (shareEnabled) {
                    Intent intent = null;
                    // Shares the listening text for the chosen row; if that text were empty the
                    // app name would be used in the listening_to text instead.
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(index);
                        if (audioItem != null) {
                            String listeningToText = buildListeningText(audioItem);
                            String shareText = listeningToText;
                            if (shareText.length() == 0) {
                                String appName = AppColors.getAppName(this, accentColor);
                                shareText = getString(R.string.listening_to, appName);
                            }
                            intent = new Intent(android.content.Intent.ACTION_SEND);
                            intent.setType("text/plain");
                            intent.putExtra(android.content.Intent.EXTRA_TEXT, shareText);
                        } else {
                            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                    if (intent != null) startActivity(intent);
                }
                break;
            case 6: // track info
                if (playlist != null) {
                    AudioItem itemToPlay = playlist.getItem(index);
                    if (itemToPlay != null) {
                        // Stores the item and shows progress dialog 3; onPrepareDialog then starts
                        // the lookup, which replaces dialog 3 with dialog 2 when it finishes.
                        trackInfoItem = itemToPlay;
                        showDialog(3);
                    }
                }
                break;
            case 11: // cache and play
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(index);
                    if (audioItem != null && audioItem.isCacheable() && !audioItem.type.isLive()) {
                        // PendingIntent.getService with flags 0 hands back an existing
                        // PendingIntent, old extras and all, when the request code and intent
                        // match an earlier one; fresh request codes keep each download's track
                        // index and title in its own PendingIntent.
                        int resultCode = RequestIdGenerator.next();
                        // Local copy of the field, used for the playlist id extra below.
                        Playlist playlist = this.playlist;

                        String title = audioItem.title;
                        // The play request is wrapped as a PendingIntent for the cache service,
                        // together with a PendingIntent that reloads the saved playlist, and is
                        // passed either straight to the bound cache service or in a DOWNLOAD
                        // intent with AUTOPLAY true.
                        Intent playIntent = new Intent("com.ixlerel.dev478698.app693130.audio.action.PLAY", null, this, AudioService.class);
                        playIntent.putExtra("com.ixlerel.dev478698.app693130.extra.TRACK_INDEX", index);
                        playIntent.putExtra("com.ixlerel.dev478698.app693130.extra.PLAYER_TYPE", 0);
                        if (playlist != null) playIntent.putExtra("com.ixlerel.dev478698.app693130.extra.PLAYLIST_ID", playlist.id);
                        playIntent.putExtra("com.ixlerel.dev478698.app693130.extra.PLAYLIST_MANAGER_PREFIX", Audioplayer_1587575815_de04d0779e_PlaylistManager.getPrefix());
                        if (title != null && !title.isEmpty()) playIntent.putExtra("com.ixlerel.dev478698.app693130.extra.TITLE", title);
                        Intent loadIntent = Audioplayer_1587575815_de04d0779e_PlaylistManager.createLoadIntent(this, "Audioplayer_1587575815_de04d0779e_playlist.json");
                        PendingIntent loadPendIntent = PendingIntent.getService(this, RequestIdGenerator.next(), loadIntent, 0);
                        playIntent.putExtra("com.ixlerel.dev478698.app693130.extra.PLAYLIST_LOAD_INTENT", loadPendIntent);
                        PendingIntent pendIntent = PendingIntent.getService(this, resultCode, playIntent, 0);

                        if (pendIntent != null) {
                            if (cacheService != null) {
                                cacheService.startDownload(audioItem.uri, false, true, pendIntent);
                            } else {
                                Intent cacheIntent = new Intent("com.ixlerel.dev478698.app693130.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                cacheIntent.putExtra("com.ixlerel.dev478698.app693130.extra.FROM_URI", audioItem.uri);
                                cacheIntent.putExtra("com.ixlerel.dev478698.app693130.extra.AUTOPLAY", true);
                                cacheIntent.putExtra("com.ixlerel.dev478698.app693130.extra.AUTOPLAY_INTENT", pendIntent);
                                startService(cacheIntent);
                            }
                            getEventName();
                            getActivityTitleForAnalytics();
                        } else {
                            Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                        }
                    }
                }
                break;
            case 12: // cache in background
                // Downloads without playing: the bound service is called directly, otherwise a
                // DOWNLOAD intent with AUTOPLAY false is started; live streams and non-cacheable
                // items are skipped.
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(index);
                    if (audioItem != null && audioItem.isCacheable() && !audioItem.type.isLive()) {
                        if (cacheService != null) {
                            cacheService.download(audioItem.uri);
                        } else {
                            Intent cacheIntent = new Intent("com.ixlerel.dev478698.app693130.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                            cacheIntent.putExtra("com.ixlerel.dev478698.app693130.extra.FROM_URI", audioItem.uri);
                            cacheIntent.putExtra("com.ixlerel.dev478698.app693130.extra.AUTOPLAY", false);
                            startService(cacheIntent);
                        }
                    }
                }
                break;
            case 13: // cancel and delete
                // Cancelling needs the bound cache service; when it is not bound, nothing happens.
                if (playlist != null && cacheService != null) {
                    AudioItem audioItem = playlist.getItem(index);
                    if (audioItem != null) {
                        cacheService.cancelDownload(audioItem.uri);
                    }
                }
                break;
            default:
                Intent intent = null;
                switch (item.getGroupId()) {
                    // Groups 14 and 15 both just play the row.
                    case 14: // delete and play
                    case 15: // play
                        playTrack(index);
                        getEventName();
                        getActivityTitleForAnalytics();
                        break;
                    case 16: // pause
                        // Pause and stop act only if this exact row is the current track in the
                        // playlist the service is playing; on any other row they do nothing.
                        boolean playingThisTrack = false;
                        if (service != null && playlist != null)
                            playingThisTrack = playlist.isSameAs(service.getPlaylist()) && playlist.isCurrentIndex(index);
                        if (playingThisTrack) {
                            service.trackIndex = 0;
                            service.setAutoPlay(false);
                            intent = new Intent(service.getPauseAction(), null, this, service.getClass());
                            startService(intent);
                        }
                        break;
                    case 17: // stop
                        playingThisTrack = false;
                        if (service != null && playlist != null)
                            playingThisTrack = playlist.isSameAs(service.getPlaylist()) && playlist.isCurrentIndex(index);
                        if (playingThisTrack) {
                            service.trackIndex = 0;
                            service.setAutoPlay(false);
                            intent = new Intent(service.getStopAction(), null, this, service.getClass());
                            startService(intent);
                        }
                        break;
                    case 18: // delete
                        playingThisTrack = false;
                        // Resets the stored progress for the row's URI to 0; if it is the current
                        // track, playback also seeks to 0. The list is redrawn only when something
                        // changed.
                        boolean shouldRefresh = false;
                        if (service != null && playlist != null) {
                            playingThisTrack = playlist.isSameAs(service.getPlaylist()) && playlist.isCurrentIndex(index);
                            if (playingThisTrack) {
                                service.trackIndex = 0;
                                service.setAutoPlay(false);
                                service.seekTo(0);
                                if (cacheService != null) cacheService.setProgress(playlist.getUri(index), 0);
                                shouldRefresh = true;
                            } else if (cacheService != null) {
                                cacheService.setProgress(playlist.getUri(index), 0);
                                shouldRefresh = true;
                            }
                            if (shouldRefresh) {
                                RecyclerView.Adapter adapter = recycler.getAdapter();
                                if (adapter != null) adapter.notifyDataSetChanged();
                            }
                        }
                        break;
                    case 19: // delete cache
                        // Deletes the cached copy through the bound service, or sends a DELETE
                        // intent when it is not bound.
                        if (playlist != null) {
                            AudioItem audioItem = playlist.getItem(index);
                            if (audioItem != null) {
                                if (cacheService != null) {
                                    cacheService.delete(audioItem.uri);
                                } else {
                                    Intent cacheIntent = new Intent("com.ixlerel.dev478698.app693130.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                                    cacheIntent.putExtra("com.ixlerel.dev478698.app693130.extra.FROM_URI", audioItem.uri);
                                    startService(cacheIntent);
                                }
                            }
                        }
                        break;
                    default:
                        // Groups not handled here go to the default handling; every handled group
                        // returns true.
                        return super.onContextItemSelected(item);
                }
                break;
        }
        return true;
    }

    @Override
    protected void onUserLeaveHint()
    {
    }

    /**
     * Each key written here is read back in onCreate under the same name, so renaming one side
     * breaks restoration. The dialog's scroll offset is taken from the live view only while dialog
     * 2 is showing; otherwise onCreate falls back to 0.
     */
    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        if (trackInfoItem != null) outState.putParcelable("GettingTrackInfo", trackInfoItem);
        outState.putString("LastBad7Html", lastBadHtml);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo && trackInfoView != null) {
            final View scrollview = trackInfoView.findViewById(R.id.scrollview);
            if (scrollview != null) {
                trackInfoScrollY = scrollview.getScrollY();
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
        outState.putBoolean("NeedRefreshAction", refreshNeeded);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    /**
     * Request codes 1 to 3 are the ones setSoundWithPermission passes, so each maps back to its
     * sound type. An empty result array means the request was cancelled, and nothing is set. The
     * pending fields are cleared on every path, including codes handled by the default branch.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults)
    {
        switch (requestCode) {
            case 1: { // Ringtone
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setRingtone(pendingTrackIndex, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            }
            case 2: { // Notification
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setRingtone(pendingTrackIndex, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            }
            case 3: { // Alarm
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setRingtone(pendingTrackIndex, RingtoneManager.TYPE_ALARM);
                }
                break;
            }
            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
            }
        }
        pendingRequestCode = -1;
        pendingTrackIndex = -1;
    }

    /**
     * -1 means no toolbar colour; the control bar keeps its background, and the text colour is
     * applied either way.
     */
    @Override
    protected void onToolbarSwatchReady(int toolbarColor, int toolbarTextColor)
    {
        if (toolbarColor != -1) {
            this.toolbarColor = toolbarColor;
            LinearLayout layout = (LinearLayout) findViewById(R.id.music_controls);
            if (layout != null) layout.setBackgroundColor(this.toolbarColor);
        }
        applyToolbarColors(toolbarTextColor);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance()
    {
        // Marks that the activity is being recreated for a configuration change; onPause clears
        // the flag again.
        retainingConfig = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // The list position is saved on every pause, so the refresh action and
        // restoreScrollPosition find a current value.
        saveListPosition();
        retainingConfig = false;
    }

    @Override
    protected void onRestart()
    {
        // For an expandable playlist, the manager's stored status decides what happens on return:
        // EXPANDED triggers a fresh expansion, SAVED reloads the saved copy if it is under a day
        // old (86400000 ms).
        super.onRestart();
        if (playlistExpandable) {
            AdHelper.reset();
            PlaylistStatus status = Audioplayer_1587575815_de04d0779e_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                // one day in milliseconds
                loadSavedPlaylist(86400000L);
            }
        }
    }

    @Override
    public void onStart()
    {
        // Binds AudioService with a START intent and AudioCacheService in the same step, then
        // registers the three local receivers; each receiver is created only if missing, so
        // repeated starts do not register twice. updatePlayerState draws the idle controls until
        // the service connects.
        super.onStart();
        playerType = PodcastPreferences.getPlayerType(this);
        if (!serviceBound && !bindPending) {
            // bind to the service
            bindPending = true;
            Intent playerIntent = new Intent("com.ixlerel.dev478698.app693130.audio.action.START", null, this, AudioService.class);
            playerIntent.putExtra("com.ixlerel.dev478698.app693130.extra.PLAYER_TYPE", 0);
            bindService(playerIntent, audioConnection, Context.BIND_AUTO_CREATE);
            bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
        }

        if (stateReceiver == null) {
            IntentFilter filter = new IntentFilter("com.ixlerel.dev478698.app693130.broadcast.STATE_CHANGED");
            filter.addAction("com.ixlerel.dev478698.app693130.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.ixlerel.dev478698.app693130.broadcast.POSITION_CHANGED");
            filter.addAction("com.ixlerel.dev478698.app693130.broadcast.TRACK_CHANGED");
            filter.addAction("com.ixlerel.dev478698.app693130.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            stateReceiver = new AudioServiceReceiver();
            if (stateReceiver != null) broadcastManager.registerReceiver(stateReceiver, filter);
        }

        if (ringtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.ixlerel.dev478698.app693130.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.ixlerel.dev478698.app693130.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new SetRingtoneReceiver();
            if (ringtoneReceiver != null) broadcastManager.registerReceiver(ringtoneReceiver, filter);
        }

        if (playlistReceiver == null) {
            IntentFilter filter = new IntentFilter("com.ixlerel.dev478698.app693130.Audioplayer_1587575815_de04d0779e.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.ixlerel.dev478698.app693130.Audioplayer_1587575815_de04d0779e.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.ixlerel.dev478698.app693130.Audioplayer_1587575815_de04d0779e.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.ixlerel.dev478698.app693130.Audioplayer_1587575815_de04d0779e.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.ixlerel.dev478698.app693130.Audioplayer_1587575815_de04d0779e.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new PlaylistManagerReceiver();
            if (playlistReceiver != null) broadcastManager.registerReceiver(playlistReceiver, filter);
        }

        updatePlayerState();
    }

    @Override
    public void onStop()
    {
        // Saves an expandable playlist unless the manager is already saving or expanding, stops
        // the cache sync, unbinds both services, unregisters every receiver and drops the cached
        // views.
        super.onStop();
        if (playlistExpandable && !Audioplayer_1587575815_de04d0779e_PlaylistManager.isSavingOrExpanding(this))
            savePlaylist();
        if (cacheSyncTask != null) {
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }
        // The flag is read before it is cleared below; both bindings are made together in onStart,
        // so a pending audio bind also means the cache bind must be undone even if it never
        // connected.
        boolean wasBinding = bindPending;
        if (serviceBound || bindPending) {
            // unbind from the service
            unbindService(audioConnection);
            serviceBound = false;
            bindPending = false;
        }
        if (cacheBound || wasBinding) {
            unbindService(cacheConnection);
            cacheBound = false;
        }
        if (stateReceiver != null) {
            broadcastManager.unregisterReceiver(stateReceiver);
            stateReceiver = null;
        }
        if (ringtoneReceiver != null) {
            broadcastManager.unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }
        if (playlistReceiver != null) {
            broadcastManager.unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }
        // Dropping seekBar also ends the progressUpdater loop at its next tick, since it does
        // nothing without a bar.
        trackTitleView = null;
        seekBar = null;
        hideRefreshItem();
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected boolean isDetailActivity()
    {
        return false;
    }

    @Override
    protected boolean isParentReachable()
    {
        return activityHelper.check(this, "material");
    }

    @Override
    public String[] getParentClassNamesArray()
    {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean getHandleCustomWindowColor()
    {
        return false;
    }

    @Override
    protected String getActivityTitleForAnalytics()
    {
        return getString(R.string.Audioplayer_1587575815_de04d0779e_activity_title);
    }

    private static String getEventName()
    {
        // Lowercases "Audio" and appends a suffix, giving "audio_event".
        return "Audio".toLowerCase() + "_event";
    }

    @Override
    protected String getActivityTypeForAnalytics()
    {
        return "Audio";
    }

    @Override
    public void onDestroy()
    {
        // The lookup is cancelled and the references dropped before the superclass teardown.
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        trackInfoItem = null;
        service = null;
        super.onDestroy();
    }

    /**
     * Helper function to expand playlist using resources files.
     */
    private void expandPlaylist()
    {
        // Builds an empty playlist shell with the folder, current modes and the class name as id,
        // hands it to the manager, then asks the manager to fill it from the four resource arrays
        // (files, titles, descriptions, track types) and save it to the JSON file. Completion
        // arrives as PLAYLIST_EXPANDED; refresh progress is shown until then.
        Intent intent = new Intent("com.ixlerel.dev478698.app693130.Audioplayer_1587575815_de04d0779e.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audioplayer_1587575815_de04d0779e_PlaylistManager.class);
        Playlist.PlaylistExpander pe = new Playlist.PlaylistExpander(this);
        pe.folder = "Audioplayer_1587575815_de04d0779e/playlist_6";
        pe.source = Playlist.PlaylistSource.AUTOMATIC;
        pe.shuffleMode = getShuffleMode();
        pe.repeatMode = getRepeatMode();
        // The class name as id matches the id onCreate gives the playlist it builds from
        // resources.
        pe.id = getClass().getName();
        Audioplayer_1587575815_de04d0779e_PlaylistManager.setCurrentPlaylist(pe.build());
        intent.putExtra("com.ixlerel.dev478698.app693130.PlaylistManager.extra.FILES_RES_ID", R.array.Audioplayer_1587575815_de04d0779e_track_files);
        intent.putExtra("com.ixlerel.dev478698.app693130.PlaylistManager.extra.TITLES_RES_ID", R.array.Audioplayer_1587575815_de04d0779e_track_titles);
        intent.putExtra("com.ixlerel.dev478698.app693130.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audioplayer_1587575815_de04d0779e_track_descriptions);
        intent.putExtra("com.ixlerel.dev478698.app693130.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audioplayer_1587575815_de04d0779e_track_types);
        intent.putExtra("com.ixlerel.dev478698.app693130.PlaylistManager.extra.FILENAME", "Audioplayer_1587575815_de04d0779e_playlist.json");
        intent.putExtra("com.ixlerel.dev478698.app693130.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(intent);
        showRefreshItem();
    }

    /**
     * Starts playback of the track at the given index.
     */
    private void playTrack(int index)
    {
        // The playlist index moves first, even if no item or service follows. The item is looked
        // up through the adapter, so without an adapter or item nothing plays. With a service, the
        // playlist is handed over and a play action naming the index is sent; the service is bound
        // again if the binding was lost.
        if (playlist != null) playlist.setCurrentIndex(index);
        PlaylistAdapter adapter = (PlaylistAdapter) recycler.getAdapter();
        final AudioItem audioItem = adapter != null ? (AudioItem) adapter.getItem(index) : null;
        if (audioItem == null) return;
        if (service != null) {
            service.setPlaylist(playlist);
            service.trackIndex = 0;
            service.setAutoPlay(false);
            Intent intent = new Intent(service.getPlayAction(), null, this, service.getClass());
            intent.putExtra("com.ixlerel.dev478698.app693130.extra.TRACK_INDEX", index);
            startService(intent);
            // Dropping the title view makes updatePlayerState fetch it again and replace the title
            // with the service's now-playing text.
            trackTitleView = null;
            if (!serviceBound) {
                // bind to the service
                bindPending = true;
                bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
            } else {
                updatePlayerState();
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        // Checks the radio item that matches the current shuffle mode and the one that matches the
        // repeat mode; any repeat mode other than ONE_TRACK and ALL_TRACKS checks the off item.
        MenuItem menuItem = menu.findItem(R.id.shuffle_mode);
        SubMenu subMenu;
        if (menuItem != null) {
            subMenu = menuItem.getSubMenu();
            if (subMenu != null) {
                menuItem = subMenu.findItem((getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL) ? R.id.shuffle_mode_off : R.id.shuffle_mode_on);
                if (menuItem != null) menuItem.setChecked(true);
            }
        }
        menuItem = menu.findItem(R.id.repeat_mode);
        if (menuItem != null) {
            subMenu = menuItem.getSubMenu();
            if (subMenu != null) {
                Playlist.RepeatMode repeatMode = getRepeatMode();
                int resId;
                switch (repeatMode) {
                    case ONE_TRACK:
                        resId = R.id.repeat_mode_single;
                        break;
                    case ALL_TRACKS:
                        resId = R.id.repeat_mode_all;
                        break;
                    default:
                        resId = R.id.repeat_mode_off;
                        break;
                }
                menuItem = subMenu.findItem(resId);
                if (menuItem != null) menuItem.setChecked(true);
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater m = getMenuInflater();
        m.inflate(R.menu.audio_list_options_menu, menu);
        // The share action is pinned to the toolbar with its own icon, or removed when
        // shareVisible is false.
        if (shareVisible) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                shareItem.setIcon(R.drawable.ic_share_black_24dp);
            }
        } else {
            menu.removeItem(R.id.share);
        }
        // The refresh entry stays only when the playlist can be refreshed; if a refresh began
        // before the menu existed, its progress is shown now.
        if (refreshNeeded) {
            refreshItem = menu.findItem(R.id.refresh);
            if (startProgressWhenReady) showRefreshItem();
        } else {
            refreshItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(m, menu, false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Shuffle choices return consumed false, so the superclass also sees them after the mode
        // is applied. Repeat choices count as handled only when a playlist exists.
        boolean consumed = true;
        switch (item.getItemId()) {
            case R.id.refresh:
                // The list position is saved before expanding, so restoreScrollPosition returns to
                // the same row once the new playlist arrives.
                saveListPosition();
                expandPlaylist();
                getEventName();
                getActivityTitleForAnalytics();
                break;
            case R.id.shuffle_mode_on:
                applyShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
                consumed = false;
                break;
            case R.id.shuffle_mode_off:
                applyShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
                consumed = false;
                break;
            case R.id.repeat_mode_off:
                if (playlist != null) {
                    applyRepeatMode(Playlist.RepeatMode.OFF, null);
                } else {
                    consumed = false;
                }
                break;
            case R.id.repeat_mode_single:
                if (playlist != null) {
                    applyRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                } else {
                    consumed = false;
                }
                break;
            case R.id.repeat_mode_all:
                if (playlist != null) {
                    applyRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                } else {
                    consumed = false;
                }
                break;
            case R.id.stop:
                if (service != null) {
                    startService(new Intent(service.getStopAction(), null, this, service.getClass()));
                }
                break;
            case R.id.goto_current_track:
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                break;
            case R.id.share:
                // Prefers the service's now-playing text and the URI of its current item; without
                // a track in the service, the playlist's current item is described; if both give
                // nothing, the app name is shared instead.
                String shareText = "";
                if (service != null && service.hasTrack()) {
                    String nowPlaying = service.getNowPlayingText();
                    if (nowPlaying != null && nowPlaying.length() > 0 && !nowPlaying.equals(getString(R.string.no_track))) {
                        shareText = getString(R.string.listening_to, nowPlaying);
                    }
                    AudioItem audioItem = service.getCurrentItem();
                    if (audioItem != null && audioItem.hasUri()) {
                        if (shareText.length() > 0) shareText += " ";
                        shareText += audioItem.uri;
                    }
                } else {
                    if (playlist != null && playlist.getCurrentIndex() != -1) {
                        shareText = buildListeningText(playlist.getCurrentItem());
                    }
                }
                if (shareText.length() == 0) {
                    String appName = AppColors.getAppName(this, accentColor);
                    shareText = getString(R.string.listening_to, appName);
                }
                Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(android.content.Intent.EXTRA_TEXT, shareText);
                startActivity(intent);
                break;
            default:
                consumed = false;
                break;
        }
        return consumed || super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Created first, because onStart registers the receivers through it.
        broadcastManager = LocalBroadcastManager.getInstance(this);
        setToolbarTitle(R.string.Audioplayer_1587575815_de04d0779e_activity_title);
        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.music_controls);
            // -1 is View.NO_ID, so the inflated control bar keeps the id set in its own layout
            // instead of taking one from the stub.
            stub.setInflatedId(-1);
            if (stub.inflate() == null) {
                stub.setVisibility(View.GONE);
            }
        }
        // Wires the transport and mode buttons to onClick; the stop case in onClick has no button
        // wired here.
        if (playButton == null) playButton = (ImageButton) findViewById(R.id.play);
        if (playButton != null) playButton.setOnClickListener(this);
        if (pauseButton == null) pauseButton = (ImageButton) findViewById(R.id.pause);
        if (pauseButton != null) pauseButton.setOnClickListener(this);
        ImageButton button = (ImageButton) findViewById(R.id.prev);
        if (button != null) button.setOnClickListener(this);
        button = (ImageButton) findViewById(R.id.next);
        if (button != null) button.setOnClickListener(this);
        button = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (button != null) button.setOnClickListener(this);
        button = (ImageButton) findViewById(R.id.indicator_repeat);
        if (button != null) button.setOnClickListener(this);

        // Get a handle to the RecyclerView.
        recycler = (RecyclerView) findViewById(R.id.recycler);

        // Use a linear layout manager
        recycler.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recycler.setLayoutManager(layoutManager);

        if (accentColor == -1) accentColor = AppColors.getAccentColor(this);

        boolean gettingTrackInfo = false;
        // Restores the track info fields, status text and refresh flags. A non-null saved
        // trackInfoItem means a lookup was running, which onCreate passes on to loadSavedPlaylist
        // below.
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            lastBadHtml = savedInstanceState.getString("LastBad7Html");
            trackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
            if (trackInfoItem != null) gettingTrackInfo = true;
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null) setTrackTitle(statusText);
            startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            refreshNeeded = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        Intent intent = getIntent();
        if (intent != null) {
            // A track index passed by the launching intent; refreshList or onServiceConnected
            // starts it once a playlist and service exist.
            autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
            intent.getBooleanExtra("fromNotification", false);
        }
        playFirstOnConnect = false;

        // When the manager is idle, an expandable playlist is loaded from the saved copy (age
        // limit 0 while a track info dialog is being restored, otherwise one day), and any other
        // playlist is built straight from the resource arrays and shown. When the manager is
        // already loading or expanding, its result is left to arrive by broadcast.
        if (!Audioplayer_1587575815_de04d0779e_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Audioplayer_1587575815_de04d0779e_track_types, R.array.Audioplayer_1587575815_de04d0779e_track_files);
            if (playlistExpandable) {
                refreshNeeded = true;
                // reload only a playlist saved within the last day
                loadSavedPlaylist((showingTrackInfo || gettingTrackInfo) ? 0 : 86400000L);
            } else {
                Playlist.PlaylistExpander pe = new Playlist.PlaylistExpander(this);
                pe.folder = "Audioplayer_1587575815_de04d0779e/playlist_6";
                pe = pe.withResources(this,
                        R.array.Audioplayer_1587575815_de04d0779e_track_files,
                        R.array.Audioplayer_1587575815_de04d0779e_track_titles,
                        R.array.Audioplayer_1587575815_de04d0779e_track_descriptions,
                        R.array.Audioplayer_1587575815_de04d0779e_track_types);
                pe.source = Playlist.PlaylistSource.AUTOMATIC;
                pe.shuffleMode = getShuffleMode();
                pe.repeatMode = getRepeatMode();
                pe.id = getClass().getName();
                playlist = pe.build();
                refreshList();
            }
        } else {
            if (savedInstanceState == null) {
                // Only a fresh start recomputes these; after recreation the restored values are
                // kept.
                refreshNeeded = playlistExpandable = Playlist.isExpandable(this, R.array.Audioplayer_1587575815_de04d0779e_track_types, R.array.Audioplayer_1587575815_de04d0779e_track_files);
            }
            if (Audioplayer_1587575815_de04d0779e_PlaylistManager.isExpanding(this)) showRefreshItem();
        }
        // Volume keys adjust the music stream while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        AdHelper.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
        // Get the default display
        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            lastRotation = display.getRotation();
        }
        // Theme colours are applied now; onToolbarSwatchReady may replace them later.
        applyToolbarColors(-1);
    }

    /**
     * If the refresh entry exists, its action view is expanded to show progress; otherwise the
     * request is remembered and onCreateOptionsMenu acts on it.
     */
    private void showRefreshItem()
    {
        if (refreshItem != null) {
            MenuItemCompat.expandActionView(refreshItem);
            startProgressWhenReady = false;
        } else {
            startProgressWhenReady = true;
        }
    }

    private void hideRefreshItem()
    {
        if (refreshItem != null) MenuItemCompat.collapseActionView(refreshItem);
        startProgressWhenReady = false;
    }

    @Override
    public void onClick(View v)
    {
        if (v != null) {
            switch (v.getId()) {
                case R.id.play:
                    if (service != null) {
                        // Play hands the playlist to the service and starts its current index, or
                        // track 0 when there is no playlist.
                        service.setPlaylist(playlist);
                        service.trackIndex = 0;
                        Intent intent = new Intent(service.getPlayAction(), null, this, service.getClass());
                        intent.putExtra("com.ixlerel.dev478698.app693130.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
                        intent.putExtra("com.ixlerel.dev478698.app693130.extra.PLAYER_TYPE", 0);
                        startService(intent);
                        getEventName();
                        getActivityTitleForAnalytics();
                    }
                    break;
                case R.id.pause:
                    if (service != null) {
                        Intent intent = new Intent(service.getPauseAction(), null, this, service.getClass());
                        startService(intent);
                    }
                    break;
                case R.id.stop:
                    if (service != null) {
                        Intent intent = new Intent(service.getStopAction(), null, this, service.getClass());
                        startService(intent);
                    }
                    break;
                case R.id.prev:
                    // Previous and next go to the service while it plays this playlist; otherwise
                    // they only move the playlist's own index and redraw the list, and nothing
                    // plays.
                    if (isPlayingThisPlaylist()) {
                        Intent intent = new Intent(service.getPreviousAction(), null, this, service.getClass());
                        startService(intent);
                    } else if (playlist != null) {
                        playlist.previous();
                        RecyclerView.Adapter adapter = recycler.getAdapter();
                        if (adapter != null) adapter.notifyDataSetChanged();
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                    break;
                case R.id.next:
                    if (isPlayingThisPlaylist()) {
                        Intent intent = new Intent(service.getNextAction(), null, this, service.getClass());
                        startService(intent);
                    } else if (playlist != null) {
                        playlist.advance(Playlist.AdvanceReason.MANUAL);
                        RecyclerView.Adapter adapter = recycler.getAdapter();
                        if (adapter != null) adapter.notifyDataSetChanged();
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                    break;
                case R.id.indicator_shuffle:
                    // Toggles between SEQUENTIAL and SHUFFLE; any mode other than SEQUENTIAL
                    // counts as on.
                    if (getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL) {
                        applyShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                    } else {
                        applyShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                    }
                    break;
                case R.id.indicator_repeat:
                    // Cycles OFF, then ONE_TRACK, then ALL_TRACKS, then OFF again, with a toast
                    // naming the new mode.
                    Playlist.RepeatMode repeatMode = getRepeatMode();
                    switch (repeatMode) {
                        case OFF:
                            applyRepeatMode(Playlist.RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                            break;
                        case ONE_TRACK:
                            applyRepeatMode(Playlist.RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                            break;
                        case ALL_TRACKS:
                            applyRepeatMode(Playlist.RepeatMode.OFF, getString(R.string.repeat_is_off));
                            break;
                    }
                    break;
            }
        }
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog)
    {
        super.onPrepareDialog(id, dialog);
        // Dialog 2 is filled from the track* fields each time it is shown; dialog 3 starts a fresh
        // lookup each time it is shown.
        switch (id) {
            case 2:
                // Nothing is filled unless dialog 2 is meant to be showing and its view has been
                // inflated.
                if (!showingTrackInfo || trackInfoView == null) return;
                TextView textView = (TextView) trackInfoView.findViewById(R.id.title_text);
                // A missing title shows the track_has_no_title text; every other section, with its
                // heading and divider, is hidden when its text is empty.
                if (textView != null) textView.setText(trackInfoTitle != null && trackInfoTitle.length() > 0 ? trackInfoTitle : getString(R.string.track_has_no_title));
                View findViewById = trackInfoView.findViewById(R.id.artist_heading);
                View lineView = trackInfoView.findViewById(R.id.artist_line);
                TextView artistTextView = (TextView) trackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (findViewById != null) findViewById.setVisibility(View.VISIBLE);
                    if (lineView != null) lineView.setVisibility(View.VISIBLE);
                    if (artistTextView != null) {
                        artistTextView.setText(trackInfoArtist);
                        artistTextView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (findViewById != null) findViewById.setVisibility(View.GONE);
                    if (lineView != null) lineView.setVisibility(View.GONE);
                    if (artistTextView != null) artistTextView.setVisibility(View.GONE);
                }
                findViewById = trackInfoView.findViewById(R.id.album_heading);
                lineView = trackInfoView.findViewById(R.id.album_line);
                TextView albumTextView = (TextView) trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (findViewById != null) findViewById.setVisibility(View.VISIBLE);
                    if (lineView != null) lineView.setVisibility(View.VISIBLE);
                    if (albumTextView != null) {
                        albumTextView.setText(trackInfoAlbum);
                        albumTextView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (findViewById != null) findViewById.setVisibility(View.GONE);
                    if (lineView != null) lineView.setVisibility(View.GONE);
                    if (albumTextView != null) albumTextView.setVisibility(View.GONE);
                }
                findViewById = trackInfoView.findViewById(R.id.year_heading);
                lineView = trackInfoView.findViewById(R.id.year_line);
                TextView yearTextView = (TextView) trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (findViewById != null) findViewById.setVisibility(View.VISIBLE);
                    if (lineView != null) lineView.setVisibility(View.VISIBLE);
                    if (yearTextView != null) {
                        yearTextView.setText(trackInfoYear);
                        yearTextView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (findViewById != null) findViewById.setVisibility(View.GONE);
                    if (lineView != null) lineView.setVisibility(View.GONE);
                    if (yearTextView != null) yearTextView.setVisibility(View.GONE);
                }
                findViewById = trackInfoView.findViewById(R.id.shoutcast_heading);
                lineView = trackInfoView.findViewById(R.id.shoutcast_line);
                TextView shoutcastTextView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (findViewById != null) findViewById.setVisibility(View.VISIBLE);
                    if (lineView != null) lineView.setVisibility(View.VISIBLE);
                    if (shoutcastTextView != null) {
                        shoutcastTextView.setText(trackInfoShoutcast);
                        shoutcastTextView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (findViewById != null) findViewById.setVisibility(View.GONE);
                    if (lineView != null) lineView.setVisibility(View.GONE);
                    if (shoutcastTextView != null) shoutcastTextView.setVisibility(View.GONE);
                }
                findViewById = trackInfoView.findViewById(R.id.description_heading);
                lineView = trackInfoView.findViewById(R.id.description_line);
                TextView descriptionTextView = (TextView) trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription == null || trackInfoDescription.length() <= 0) {
                    if (findViewById != null) findViewById.setVisibility(View.GONE);
                    if (lineView != null) lineView.setVisibility(View.GONE);
                    if (descriptionTextView != null) descriptionTextView.setVisibility(View.GONE);
                } else {
                    if (findViewById != null) findViewById.setVisibility(View.VISIBLE);
                    if (lineView != null) lineView.setVisibility(View.VISIBLE);
                    if (descriptionTextView != null) {
                        descriptionTextView.setText(trackInfoDescription);
                        descriptionTextView.setVisibility(View.VISIBLE);
                        final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        // The scroll is posted so it runs after the dialog lays out its text;
                        // scrolling before layout would have no content height to scroll in.
                        if (scrollView != null) scrollView.post(new Runnable() {
                            @Override public void run() {
                            scrollView.scrollTo(0, trackInfoScrollY);
                        }});
                    }
                }
                break;
            case 3:
                final AudioItem itemToPlay = trackInfoItem;
                // There is no item to look up when the state was restored without one, so the
                // progress dialog is removed and an error toast is shown.
                if (itemToPlay == null) {
                    if (handler != null) handler.post(new Runnable() {
                        @Override
                        public void run() {
                            removeDialog(3);
                            Toast.makeText(Audioplayer_1587575815_de04d0779e.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }
                    });
                    return;
                }
                // Live streams fetch stream metadata unless their URL is the one that last failed;
                // in that case dialog 2 opens at once with the empty metadata.
                if (itemToPlay.type.isLive()) {
                    if (isNewHtml(itemToPlay.uri)) {
                        trackInfoItem = itemToPlay;
                        // Both callbacks are kept by the loader; the metadata path removes dialog
                        // 3 and opens dialog 2 through showTrackInfo.
                        AudioLoader.Listener listener = new AudioLoader.Listener() {
                            @Override
                            public void onMetadataLoaded(StreamMetadata metadata) {
                                showTrackInfo(itemToPlay, metadata);
                            }

                            @Override
                            public void onError(String url, int code) {
                                // Only codes -1 and -3 mark the stream's page as bad.
                                if (code == -1 || code == -3) lastBadHtml = url;
                            }
                        };
                        AudioLoader loader = new AudioLoader(listener);
                        trackInfoTask = loader;
                        loader.execute(new String[]{itemToPlay.uri});
                    } else {
                        showTrackInfo(itemToPlay, StreamMetadata.empty());
                    }
                } else {
                    // Other items are read by TrackInfoTask; each field the task leaves null or
                    // empty falls back to the value stored on the item.
                    trackInfoItem = itemToPlay;
                    TrackInfoTask.Listener listener = new TrackInfoTask.Listener() {
                        @Override
                        public void onTrackInfo(final String title, final String album, final String artist, final String year) {
                            String trackTitle = title;
                            String trackAlbum = album;
                            String trackArtist = artist;
                            String trackYear = year;
                            if (title == null || title.length() == 0) trackTitle = itemToPlay.title;
                            if (album == null || album.length() == 0) trackAlbum = itemToPlay.album;
                            if (artist == null || artist.length() == 0) trackArtist = itemToPlay.artist;
                            if (year == null || year.length() == 0) trackYear = itemToPlay.year;
                            if (handler != null) {
                                final String itemTitle = trackTitle;
                                final String itemArtist = trackArtist;
                                final String itemAlbum = trackAlbum;
                                final String itemYear = trackYear;
                                final String itemDescription = itemToPlay.description;
                                // Posted to handler so the dialogs change on the main thread:
                                // dialog 3 is removed, the fields are filled and dialog 2 is
                                // shown.
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        removeDialog(3);
                                        trackInfoTitle = itemTitle;
                                        trackInfoArtist = itemArtist;
                                        trackInfoAlbum = itemAlbum;
                                        trackInfoYear = itemYear;
                                        trackInfoShoutcast = "";
                                        trackInfoDescription = itemDescription;
                                        trackInfoScrollY = 0;
                                        showingTrackInfo = true;
                                        showDialog(2);
                                    }
                                });
                            }
                        }
                    };
                    // Asset paths are relative to the playlist folder when one is set; for example
                    // folder "Audioplayer_1587575815_de04d0779e/playlist_6" and URI "a.mp3" open
                    // "Audioplayer_1587575815_de04d0779e/playlist_6/a.mp3".
                    if (itemToPlay.isAsset()) {
                        AssetInfoTask infoTask = new AssetInfoTask(listener);
                        trackInfoTask = infoTask;
                        try {
                            String assetPath = itemToPlay.uri;
                            String audioFolder = playlist != null ? playlist.folder : null;
                            if (audioFolder != null && !"".equals(audioFolder)) {
                                assetPath = audioFolder + "/" + assetPath;
                            }
                            AssetFileDescriptor fd = getAssets().openFd(assetPath);
                            infoTask.execute(new AssetFileDescriptor[]{fd});
                        } catch (IOException e) {
                            e.printStackTrace();
                            trackInfoTask = null;
                            trackInfoItem = null;
                            if (handler != null) handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    removeDialog(3);
                                    Toast.makeText(Audioplayer_1587575815_de04d0779e.this, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
                                }
                            });
                        }
                    } else {
                        // URL items are read from their URI.
                        UrlInfoTask infoTask = new UrlInfoTask(listener);
                        trackInfoTask = infoTask;
                        infoTask.execute(new String[]{itemToPlay.uri});
                    }
                }
                break;
        }
    }

    /**
     * Dialog 2 inflates trackInfoView, which onPrepareDialog fills; its OK button and cancel clear
     * showingTrackInfo. Dialog 3 is an indeterminate progress dialog whose cancel stops the
     * running lookup and removes the dialog, so the next showDialog(3) builds it afresh.
     */
    @Override
    protected Dialog onCreateDialog(int id)
    {
        Dialog dialog;
        switch (id) {
            case 2:
                LayoutInflater layoutInflater = LayoutInflater.from(this);
                trackInfoView = layoutInflater.inflate(R.layout.audio_track_info, null);
                AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle(R.string.audio_context_menu_track_info).setView(trackInfoView);
                builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        showingTrackInfo = false;
                    }
                });
                builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        showingTrackInfo = false;
                    }
                });
                dialog = builder.create();
                break;
            case 3:
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        if (trackInfoTask != null) {
                            trackInfoTask.cancel(true);
                            trackInfoTask = null;
                            trackInfoItem = null;
                            removeDialog(3);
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
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // 50 is the request code requestWriteSettings uses for the system settings screen. If the
        // grant was given, the stored request goes on to the storage permission step; otherwise it
        // is dropped.
        if (requestCode == 50) {
            if (canWriteSettings()) {
                if (pendingRequestCode != -1 && pendingTrackIndex != -1) setSoundWithPermission(pendingRequestCode, pendingTrackIndex);
            } else {
                pendingRequestCode = -1;
                pendingTrackIndex = -1;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    @Override
    public void onDelayedAdLoad()
    {
        // Loads the content ad into the same layout used in onCreate.
        super.onDelayedAdLoad();
        AdHelper.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    }

    @Override
    protected void setContentView()
    {
        setContentView(R.layout.audio_main);
    }

    /**
     * PLAYLIST_LOADED and PLAYLIST_EXPANDED both adopt the manager's current playlist, put the
     * stored shuffle and repeat modes on it, sync it with the service and redraw. LOADED also
     * saves the playlist and refreshes the controls; EXPANDED hides the refresh progress.
     * PLAYLIST_NOT_LOADED falls back to expanding from resources.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.ixlerel.dev478698.app693130.Audioplayer_1587575815_de04d0779e.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // Worked out before playlist is replaced, so it compares the service with the old
                // playlist; a service with no playlist also counts as playing it.
                boolean playingThisPlaylist = service != null && (service.getPlaylist() == null || service.getPlaylist().isSameAs(playlist));
                Playlist.RepeatMode repeatMode = getRepeatMode();
                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                Playlist existingPlaylist = Audioplayer_1587575815_de04d0779e_PlaylistManager.getCurrentPlaylist();
                if (existingPlaylist != null) {
                    playlist = existingPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    syncServicePlaylist(playlist);
                    refreshList();
                    updateShuffleIcon(getShuffleMode());
                    updateRepeatIcon(getRepeatMode());
                    savePlaylist();
                    if (playingThisPlaylist) {
                        service.setPlaylist(playlist);
                        service.trackIndex = 0;
                    }
                    updatePlayerState();
                    if (service != null && isPlayingThisPlaylist() && service.getState() == AudioService.PlaybackState.Paused)
                        if (blinker != null)
                            blinker.start();
                }
            } else if ("com.ixlerel.dev478698.app693130.Audioplayer_1587575815_de04d0779e.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                expandPlaylist();
            } else if ("com.ixlerel.dev478698.app693130.Audioplayer_1587575815_de04d0779e.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                boolean playingThisPlaylist = service != null && (service.getPlaylist() == null || service.getPlaylist().isSameAs(playlist));
                Playlist.RepeatMode repeatMode = getRepeatMode();
                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                Playlist existingPlaylist = Audioplayer_1587575815_de04d0779e_PlaylistManager.getCurrentPlaylist();
                if (existingPlaylist != null) {
                    playlist = existingPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    syncServicePlaylist(playlist);
                    refreshList();
                    updateShuffleIcon(getShuffleMode());
                    updateRepeatIcon(getRepeatMode());
                    if (playingThisPlaylist) {
                        service.setPlaylist(playlist);
                        service.trackIndex = 0;
                    }
                }
                hideRefreshItem();
            } else if ("com.ixlerel.dev478698.app693130.Audioplayer_1587575815_de04d0779e.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            } else if ("com.ixlerel.dev478698.app693130.Audioplayer_1587575815_de04d0779e.PlaylistManager.broadcast.ERROR".equals(action)) {
                String playlistStatus = intent.getStringExtra("com.ixlerel.dev478698.app693130.PlaylistManager.extra.STATUS");
                if (playlistStatus != null) {
                    // valueOf throws if the status names no PlaylistStatus constant; only
                    // ERROR_EXPANDING hides the refresh progress.
                    PlaylistStatus status = PlaylistStatus.valueOf(playlistStatus);
                    switch (status) {
                        case ERROR_EXPANDING:
                            hideRefreshItem();
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    /**
     * When the service holds a different object with the same tracks, the service's current track
     * is carried into the activity playlist: its current index if that still points at the
     * service's current item, else the item's position found by identity, then by URI. For example
     * if the current item sat at 3 but is at 5 in the new list, index 5 is set. The service state
     * is copied and the playlist handed to the service; a service playlist with other tracks makes
     * the method return without any change.
     */
    private void syncServicePlaylist(Playlist activityPlaylist) {
        if (service != null && activityPlaylist != null) {
            Playlist servicePlaylist = service.getPlaylist();
            if (servicePlaylist != null) {
                // if this playlist is the service playlist then the activity playlist has no changes
                if (!servicePlaylist.equals(playlist)) {
                    // if the service playlist differs from the given playlist there is nothing to sync
                    if (!servicePlaylist.isSameAs(activityPlaylist)) return;
                    int servicePlaylistCurrentIndex = servicePlaylist.getCurrentIndex();
                    if (servicePlaylistCurrentIndex == -1 || !AudioItem.areSame(servicePlaylist.getItem(servicePlaylistCurrentIndex), service.getCurrentItem())) {
                        AudioItem currentAudioItem = service.getCurrentItem();
                        if (currentAudioItem != null) {
                            servicePlaylistCurrentIndex = activityPlaylist.indexOf(currentAudioItem);
                            if (servicePlaylistCurrentIndex == -1) servicePlaylistCurrentIndex = activityPlaylist.indexOfUri(currentAudioItem.uri);
                        } else {
                            servicePlaylistCurrentIndex = -1;
                        }
                    }
                    if (activityPlaylist.isValidIndex(servicePlaylistCurrentIndex)) activityPlaylist.setCurrentIndex(servicePlaylistCurrentIndex);
                }
                // pickup information from associated service playlist
                activityPlaylist.playerState = service.getState();
            }
            service.setPlaylist(activityPlaylist);
            service.trackIndex = 0;
        }
    }

    public class SetRingtoneReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.ixlerel.dev478698.app693130.SetRingtoneService.RINGTONE_SET".equals(action)) {
            } else if ("com.ixlerel.dev478698.app693130.SetRingtoneService.ERROR".equals(action)) {
            }
        }
    }

    /**
     * Walks the playlist in the background and brings each cache entry in line with the disk and
     * with playback. The loop checks isCancelled on each item, so onStop's cancel ends it early.
     * The Boolean result tells onPostExecute whether the list needs redrawing.
     */
    final class CacheSyncTask extends AsyncTask {

        Audioplayer_1587575815_de04d0779e activity;

        @Override
        protected Object doInBackground(Object[] params) {
            boolean shouldNotify = false;
            final Playlist list = activity.playlist;
            if (list != null && activity.cacheService != null) {
                final boolean shouldUseExternalFolder = CacheSettings.isCachingEnabled();
                final boolean downloadInBackground = CacheSettings.canDownload();
                if (activity.service != null) {
                    boolean playingThisPlaylist = list.isSameAs(activity.service.getPlaylist());
                    // When the service plays another playlist, AudioItem.empty() is compared
                    // instead of a real current item.
                    AudioItem audioItem = playingThisPlaylist ? activity.service.getCurrentItem() : AudioItem.empty();
                    int playlistSize = list.size();
                    for (int i = 0; i < playlistSize && !isCancelled(); i++) {
                        AudioItem playlistAudioItem = list.getItem(i);
                        if (playlistAudioItem != null) {
                            String key = playlistAudioItem.uri;
                            boolean playingThisItem = playlistAudioItem.isSameAs(audioItem);
                            // A persistent entry whose file is missing from the external cache
                            // folder loses persistence; a downloaded, non-persistent entry becomes
                            // persistent if its file exists there and is reset to NONE if it does
                            // not. With caching disabled no file counts as found.
                            if (activity.cacheService.contains(key)) {
                                CacheItem cacheItem = activity.cacheService.getItem(key);
                                if (cacheItem.persistent) {
                                    boolean externalFileFound = shouldUseExternalFolder && activity.cacheService != null && cacheItem.path != null && !cacheItem.path.isEmpty() && new File(activity.cacheService.getCachePath(cacheItem.path)).exists();
                                    if (!externalFileFound) {
                                        activity.cacheService.setPersistent(key, false);
                                        shouldNotify = true;
                                    }
                                } else {
                                    if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                        boolean externalFileFound = shouldUseExternalFolder && activity.cacheService != null && cacheItem.path != null && !cacheItem.path.isEmpty() && new File(activity.cacheService.getCachePath(cacheItem.path)).exists();
                                        if (externalFileFound) {
                                            activity.cacheService.setPersistent(key, true);
                                        } else {
                                            activity.cacheService.setState(key, CacheItem.CacheState.NONE);
                                        }
                                        shouldNotify = true;
                                    }
                                }
                                // Queued entries start downloading when background downloads are
                                // allowed; PLAYING or STREAMING entries that are not the service's
                                // current track of this playlist are set back to STOPPED.
                                if (downloadInBackground && cacheItem.state == CacheItem.CacheState.QUEUED) {
                                    if (playlistAudioItem.isCacheable() && !playlistAudioItem.type.isLive()) {
                                        activity.cacheService.download(playlistAudioItem.uri);
                                    }
                                } else if (cacheItem.state == CacheItem.CacheState.PLAYING || cacheItem.state == CacheItem.CacheState.STREAMING) {
                                    if (!playingThisPlaylist || !playingThisItem) {
                                        activity.cacheService.setState(key, CacheItem.CacheState.STOPPED);
                                        shouldNotify = true;
                                    }
                                }
                            }
                            // The service's current item gets STREAMING, PLAYING or PAUSED from
                            // the live service state; any other state leaves the entry alone.
                            if (playingThisPlaylist && playingThisItem) {
                                CacheItem.CacheState cacheState = CacheItem.CacheState.NONE;
                                if (activity.service.isPlaying()) {
                                    if (activity.service.isStreaming()) {
                                        cacheState = CacheItem.CacheState.STREAMING;
                                    } else {
                                        cacheState = CacheItem.CacheState.PLAYING;
                                    }
                                } else if (activity.service.isPaused()) {
                                    cacheState = CacheItem.CacheState.PAUSED;
                                }
                                if (cacheState != CacheItem.CacheState.NONE) {
                                    activity.cacheService.setState(key, cacheState);
                                    shouldNotify = true;
                                }
                            }
                        }
                    }
                } else {
                    // Without a service only the disk checks run; no playback state is written.
                    int playlistSize = list.size();
                    for (int i = 0; i < playlistSize && !isCancelled(); i++) {
                        AudioItem playlistAudioItem = list.getItem(i);
                        if (playlistAudioItem != null) {
                            String key = playlistAudioItem.uri;
                            if (activity.cacheService.contains(key)) {
                                CacheItem cacheItem = activity.cacheService.getItem(key);
                                boolean shouldNotifyInner = false;
                                if (cacheItem.persistent) {
                                    boolean externalFileFound = shouldUseExternalFolder && activity.cacheService != null && cacheItem.path != null && !cacheItem.path.isEmpty() && new File(activity.cacheService.getCachePath(cacheItem.path)).exists();
                                    if (!externalFileFound) {
                                        activity.cacheService.setPersistent(key, false);
                                        shouldNotifyInner = true;
                                    }
                                } else {
                                    if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                        boolean externalFileFound = shouldUseExternalFolder && activity.cacheService != null && cacheItem.path != null && !cacheItem.path.isEmpty() && new File(activity.cacheService.getCachePath(cacheItem.path)).exists();
                                        if (externalFileFound) {
                                            activity.cacheService.setPersistent(key, true);
                                        } else {
                                            activity.cacheService.setState(key, CacheItem.CacheState.NONE);
                                        }
                                        shouldNotifyInner = true;
                                    }
                                }
                                if (shouldNotifyInner) shouldNotify = true;
                            }
                        }
                    }
                }
            }
            return shouldNotify;
        }

        @Override
        protected void onCancelled() {
        }

        @Override
        protected void onPostExecute(Object result) {
            boolean shouldNotify = ((Boolean) result).booleanValue();
            // A cancelled task, or one that changed nothing, leaves the list alone.
            if (!isCancelled() && shouldNotify && activity.recycler != null) {
                RecyclerView.Adapter adapter = activity.recycler.getAdapter();
                if (adapter != null) adapter.notifyDataSetChanged();
            }
        }

    }

}
