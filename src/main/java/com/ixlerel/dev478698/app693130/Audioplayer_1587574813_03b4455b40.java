/*
 * Runs a screen that shows a list of audio tracks and lets the user play them through a bound
 * AudioService, cache them through a bound AudioCacheService, and set them as ringtone,
 * notification or alarm sound. The list is built directly from resource arrays, or requested from
 * the playlist manager service, which reports back through local broadcasts. The receiver for
 * those broadcasts adopts the list handed over in the manager's static current playlist and passes
 * it on to the playback service. Transport buttons send action intents to the service, and the
 * service's state, position and title broadcasts drive the seek bar, time labels, title and
 * play/pause buttons. Shuffle and repeat modes are kept in shared preferences and applied to both
 * the screen's list and the service's list. onStart binds both services and registers the
 * receivers, and onStop saves the list, unbinds and unregisters, so the two calls must stay
 * paired.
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

import com.ixlerel.dev478698.app693130.AudioService.PlaybackState;
import com.ixlerel.dev478698.app693130.Playlist.PlaylistSource;
import com.ixlerel.dev478698.app693130.Playlist.RepeatMode;
import com.ixlerel.dev478698.app693130.Playlist.ShuffleMode;

import java.io.File;
import java.io.IOException;

/**
 * Serves as its own click listener for the transport buttons, and as the item click and
 * context-menu listener that refreshList hands to PlaylistAdapter, so every row tap and long press
 * comes back to onItemClick, onCreateItemContextMenu and onContextItemSelected.
 */
public class Audioplayer_1587574813_03b4455b40
        extends AndromoActivity
        implements View.OnClickListener, PlaylistAdapter.ItemClickListener, PlaylistAdapter.ContextMenuListener {

    /**
     * Receives the outcome broadcasts of SetRingtoneService, which setRingtone starts. It is
     * registered in onStart and removed in onStop, so outcomes that arrive while the screen is
     * stopped are not delivered here.
     */
    public class SetRingtoneReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String intentAction = intent.getAction();
            if ("com.ixlerel.dev478698.app693130.SetRingtoneService.RINGTONE_SET".equals(intentAction)) {
            } else if ("com.ixlerel.dev478698.app693130.SetRingtoneService.ERROR".equals(intentAction)) {
            }
        }
    }

    /**
     * Handles the playback service's local broadcasts: state changes, position ticks, now-playing
     * text and errors. It drives the seek bar, time labels, title and play/pause buttons through
     * the same helpers that updateUi uses.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String intentAction = intent.getAction();
            // Every broadcast is dropped unless the service's current list matches this screen's
            // list by isSameAs. Without this check, events from a list started elsewhere would
            // overwrite this screen's controls.
            if (!isPlayingThisPlaylist()) {
                return;
            }
            if ("com.ixlerel.dev478698.app693130.broadcast.STATE_CHANGED".equals(intentAction)) {
                String stateString = intent.getStringExtra("com.ixlerel.dev478698.app693130.extra.STATE");
                intent.getIntExtra("com.ixlerel.dev478698.app693130.extra.PLAYER_TYPE", 0);
                // The extra must hold the exact name of a PlaybackState constant. valueOf throws
                // IllegalArgumentException for an unknown name and NullPointerException when the
                // extra is missing.
                PlaybackState state = PlaybackState.valueOf(stateString);
                switch (state) {
                    case Playing:
                        // updateUi reloads duration, position and title, and queues
                        // progressRunnable because the service now reports isPlaying. The pause
                        // button is then shown, and any blinking left over from a pause is
                        // stopped.
                        updateUi();
                        updatePlayPause(true);
                        resetBlink();
                        break;
                    case Paused:
                        updatePlayPause(false);
                        // While paused, the blinker toggles the current-time label on each tick,
                        // so the frozen position flashes until resetBlink runs.
                        if (blinker != null) {
                            blinker.start();
                        }
                        break;
                    case Stopped:
                        // onStop clears seekBar, so the view is looked up again before it is
                        // rewound to zero.
                        if (seekBar == null) {
                            seekBar = (SeekBar) findViewById(R.id.seekbar);
                        }
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setCurrentTime("0:00");
                        updatePlayPause(false);
                        resetBlink();
                        // The title is blanked only when it shows a track name. If it already
                        // shows the no-track text, that text stays.
                        if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
                            setTrackTitle("");
                        }
                        break;
                    case Preparing:
                        // While the service prepares the next track, the title already shows its
                        // now-playing text. The pause button is shown so the user can stop
                        // buffering, and the seek bar and time label restart at zero.
                        if (audioService != null) {
                            setTrackTitle(audioService.getNowPlayingText());
                        }
                        updatePlayPause(true);
                        resetBlink();
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setCurrentTime("0:00");
                        break;
                    default:
                        break;
                }

                // Rows draw each track's playing state, so every state change redraws the whole
                // list. recyclerView must already be set, which onCreate does.
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }

            } else if ("com.ixlerel.dev478698.app693130.broadcast.POSITION_CHANGED".equals(intentAction)) {
                if (seekBar != null) {
                    // The position uses the same units as the seek bar's maximum, which updateUi
                    // sets from getDuration, and TimeFormatter turns it into the label text.
                    int position = intent.getIntExtra("com.ixlerel.dev478698.app693130.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(position);
                    setCurrentTime(TimeFormatter.format(position));
                }
            } else if ("com.ixlerel.dev478698.app693130.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(intentAction)) {
                String nowPlayingText = intent.getStringExtra("com.ixlerel.dev478698.app693130.extra.NOW_PLAYING_TEXT");
                // An empty or missing text shows the no-track string. When the service is stopped
                // and the title currently shows a track name, the new text is replaced by an empty
                // title, as in the Stopped branch.
                if (nowPlayingText == null || nowPlayingText.length() == 0) {
                    nowPlayingText = getString(R.string.no_track);
                } else if (audioService != null &&
                        audioService.getState() == PlaybackState.Stopped &&
                        statusText != null &&
                        !statusText.equals(getString(R.string.no_track))) {
                    nowPlayingText = "";
                }

                setTrackTitle(nowPlayingText);
            } else if ("com.ixlerel.dev478698.app693130.broadcast.TRACK_CHANGED".equals(intentAction)) {
            } else if ("com.ixlerel.dev478698.app693130.broadcast.ERROR".equals(intentAction)) {
                String errorMessage = intent.getStringExtra("com.ixlerel.dev478698.app693130.extra.ERROR_MESSAGE");
                // The error message takes the title slot. A missing message leaves the current
                // title in place.
                if (errorMessage != null) {
                    setTrackTitle(errorMessage);
                }
            }
        }
    }

    /**
     * Handles the playlist manager's results. LOADED and EXPANDED both adopt the list that the
     * manager left in its static current playlist. LOADED also saves it and restarts blinking,
     * NOT_LOADED starts an expansion from resources, and EXPANDED and expansion errors take down
     * the refresh spinner.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String intentAction = intent.getAction();
            if ("com.ixlerel.dev478698.app693130.Audioplayer_1587574813_03b4455b40.PlaylistManager.broadcast.PLAYLIST_LOADED"
                    .equals(intentAction)) {
                // Computed against the old list, before playlist is replaced. It is true when the
                // service has no list, or when its list matches the old one, meaning the service
                // is free for or already on this screen's tracks.
                boolean alreadyPlaying = audioService != null &&
                        (audioService.getPlaylist() == null || audioService.getPlaylist().isSameAs(playlist));

                // Read before the swap so the loaded list gets the modes the screen uses now.
                // Saved preferences come first, then the old list, then the service.
                RepeatMode repeatMode = getRepeatMode();
                ShuffleMode shuffleMode = getShuffleMode();
                Playlist loadedList = Audioplayer_1587574813_03b4455b40_PlaylistManager.getCurrentPlaylist();
                if (loadedList != null) {
                    playlist = loadedList;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;

                    // Playlist has already been replaced at this point, so syncServicePlaylist
                    // compares the service's list with the loaded one and carries the service's
                    // current track and player state over before handing the list to the service.
                    syncServicePlaylist(playlist);

                    refreshList();

                    updateShuffleIcon(getShuffleMode());
                    updateRepeatIcon(getRepeatMode());

                    // Writes the merged list back through the manager, so the repeat and shuffle
                    // modes just applied are saved with it.
                    savePlaylist();

                    if (alreadyPlaying) {
                        // When the service was free or on this screen's list, it is given the new
                        // list again and its trackIndex is reset to 0, the same pairing every
                        // hand-off in this class uses.
                        audioService.setPlaylist(playlist);
                        audioService.trackIndex = 0;
                    }

                    updateUi();

                    // After a reload, a service that is paused on this list gets its blinking time
                    // label back, because updateUi does not restart the blinker.
                    if (audioService != null) {
                        if (isPlayingThisPlaylist()) {
                            if (audioService.getState() == PlaybackState.Paused) {
                                if (blinker != null) {
                                    blinker.start();
                                }
                            }
                        }
                    }
                }

            } else if ("com.ixlerel.dev478698.app693130.Audioplayer_1587574813_03b4455b40.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
                    .equals(intentAction)) {
                // No saved list could be loaded, so the list is rebuilt from the resource arrays.
                // The manager answers later with PLAYLIST_EXPANDED or ERROR.
                expandPlaylist();
            } else if ("com.ixlerel.dev478698.app693130.Audioplayer_1587574813_03b4455b40.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
                    .equals(intentAction)) {
                boolean alreadyPlaying = audioService != null &&
                        (audioService.getPlaylist() == null || audioService.getPlaylist().isSameAs(playlist));

                RepeatMode repeatMode = getRepeatMode();
                ShuffleMode shuffleMode = getShuffleMode();
                Playlist loadedList = Audioplayer_1587574813_03b4455b40_PlaylistManager.getCurrentPlaylist();
                if (loadedList != null) {
                    playlist = loadedList;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;

                    syncServicePlaylist(playlist);

                    refreshList();

                    updateShuffleIcon(getShuffleMode());
                    updateRepeatIcon(getRepeatMode());

                    if (alreadyPlaying) {
                        audioService.setPlaylist(playlist);
                        audioService.trackIndex = 0;
                    }
                }

                // The refresh spinner is collapsed whether or not the manager handed over a list.
                hideRefreshItem();
            } else if ("com.ixlerel.dev478698.app693130.Audioplayer_1587574813_03b4455b40.PlaylistManager.broadcast.PLAYLIST_SAVED"
                    .equals(intentAction)) {
            } else if ("com.ixlerel.dev478698.app693130.Audioplayer_1587574813_03b4455b40.PlaylistManager.broadcast.ERROR"
                    .equals(intentAction)) {
                String statusString = intent.getStringExtra("com.ixlerel.dev478698.app693130.PlaylistManager.extra.STATUS");
                if (statusString != null) {
                    // The status string must be a PlaylistStatus constant name. Only
                    // ERROR_EXPANDING has an effect here: it ends the spinner that expandPlaylist
                    // started.
                    PlaylistStatus status = PlaylistStatus.valueOf(statusString);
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

    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }

    private static boolean firstRun = true;

    /**
     * -1 means not resolved yet. onCreate fills it with the accent colour, and the share paths
     * pass it to AppColors.getAppName for the fallback text.
     */
    int appColor = -1;

    /**
     * Set in onServiceConnected and cleared in onDestroy, but not cleared on disconnect. Nearly
     * every use checks it for null because it stays null until the first bind completes.
     */
    private AudioService audioService;
    /**
     * Set when the cache service connects. Paths that find it null fall back to starting the
     * service with an action intent.
     */
    private AudioCacheService cacheService;
    private boolean cacheBound;
    private BindTask bindTask;
    private PlaylistManagerReceiver playlistReceiver;
    private AudioServiceReceiver audioReceiver;
    private SetRingtoneReceiver ringtoneReceiver;
    /**
     * Obtained in onCreate. It must exist before onStart registers the three receivers, and before
     * onStop unregisters them.
     */
    private LocalBroadcastManager broadcastManager;

    /**
     * The sound request that waits while the user grants permissions, with -1 meaning none.
     * pendingType also serves as the runtime-permission request code, so
     * onRequestPermissionsResult receives it back as requestCode.
     */
    private int pendingType = -1, pendingIndex = -1;
    /**
     * Each value names a kind of sound and is also a permission request code.
     * setSoundWithPermission and onRequestPermissionsResult both map it to a RingtoneManager type.
     */
    private static final int
            PERM_SET_RINGTONE = 1,
            PERM_SET_NOTIFICATION_SOUND = 2,
            PERM_SET_ALARM_SOUND = 3;

    /**
     * Lower-cases the literal and appends a suffix, giving "audio_event".
     */
    private static String getEventName() {
        return "Audio".toLowerCase() + "_event";
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Audioplayer_1587574813_03b4455b40_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Audio";
    }

    private static AndromoActivity.ThemeChecker themeChecker = new AndromoActivity.ThemeChecker();

    @Override
    protected boolean isParentReachable() {
        // Whether the parent screen is reachable is decided by the shared ThemeChecker for the
        // "material" theme name.
        return themeChecker.check(this, "material");
    }

    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    /**
     * The list this screen shows. After onServiceConnected it may be the very object the service
     * holds, so changes to its index or modes then also reach the player.
     */
    private Playlist playlist;

    /**
     * playlistExpandable is true when the resource arrays must be expanded by the manager service
     * rather than built in place. It decides whether onStop saves the list and whether onRestart
     * reloads it.
     */
    private boolean playlistExpandable, autoPlayFirst;
    private boolean retainingInstance;
    /**
     * Track to start once both the list and the service exist, taken from the launching intent's
     * "AutoPlayTrack" extra. -1 means none, and it is cleared after one attempt.
     */
    private int autoPlayIndex = -1;
    private MenuItem refreshItem;
    /**
     * refreshInProgress records that the spinner should be running even if the menu item does not
     * exist yet. needRefreshAction decides whether the refresh item stays in the menu at all.
     */
    private boolean refreshInProgress, needRefreshAction;

    /**
     * State of the track-info dialog. It is saved in onSaveInstanceState and restored in onCreate
     * so the dialog can be rebuilt after the screen is recreated.
     */
    boolean showingTrackInfo;
    int trackInfoScrollY;
    String trackInfoTitle, trackInfoArtist, trackInfoAlbum, trackInfoYear, trackInfoShoutcast,
           trackInfoDescription;
    AudioItem trackInfoItem;
    /**
     * The running metadata fetch, kept so the progress dialog's cancel action and onDestroy can
     * cancel it.
     */
    TrackInfoTask trackInfoTask;

    /**
     * Stream URI whose metadata page last failed with code -1 or -3. volatile makes the loader
     * callback's write visible to the UI thread that reads it in isNewHtml.
     */
    volatile String lastBadHtml;

    private View trackInfoView;

    /**
     * Builds share text as the title, then the non-empty album, artist and year in parentheses,
     * then the stream URI. For example, title "Song", no album, artist "Band", year "1999" and
     * stream URI "s1" give "Song (Band, 1999) s1". An untitled item uses only its URI, and a null
     * item uses an empty description. The result is always wrapped in the listening_to format
     * string.
     */
    private String describeItem(AudioItem item) {
        String desc = "";
        if (item != null) {
            String itemTitle = item.title;
            if (itemTitle != null && itemTitle.length() > 0) {
                String itemAlbum = item.album;
                String itemArtist = item.artist;
                String itemYear = item.year;
                boolean hasAlbum = itemAlbum != null && itemAlbum.length() > 0;
                boolean hasArtist = itemArtist != null && itemArtist.length() > 0;
                boolean hasYear = itemYear != null && itemYear.length() > 0;
                // Parentheses are added only when at least one of the three fields is present, and
                // commas are added only between fields that exist, so no empty "()" or stray ", "
                // appears.
                if (hasAlbum || hasArtist || hasYear) {
                    itemTitle += " (";
                    if (hasAlbum) {
                        itemTitle += itemAlbum;
                        if (hasArtist) {
                            itemTitle += ", " + itemArtist;
                        }
                        if (hasYear) {
                            itemTitle += ", " + itemYear;
                        }
                    } else if (hasArtist) {
                        itemTitle += itemArtist;
                        if (hasYear) {
                            itemTitle += ", " + itemYear;
                        }
                    } else if (hasYear) {
                        itemTitle += itemYear;
                    }
                    itemTitle += ")";
                }

                // Items with a URI also get the link, so the receiver of the share can open the
                // stream.
                boolean isStream = item.hasUri();
                if (isStream) {
                    if (itemTitle.length() > 0) {
                        itemTitle += " ";
                    }
                    itemTitle += item.uri;
                }
                desc = itemTitle;
            } else {
                String itemUri = item.uri;
                if (itemUri != null && itemUri.length() > 0) {
                    desc = item.uri;
                } else {
                    desc = "";
                }
            }
        }
        return getString(R.string.listening_to, desc);
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    /**
     * Needs WRITE_EXTERNAL_STORAGE before asking SetRingtoneService to copy the file. The request
     * is stored first so the permission callbacks can resume it. A granted permission acts at
     * once, a refused-before permission shows a rationale, and otherwise the system prompt is
     * shown directly.
     */
    private void setSoundWithPermission(int type, int index) {
        pendingType = type;
        pendingIndex = index;
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                // The rationale's OK button launches the system prompt. Cancel, back or tapping
                // outside clears the pending request so a later grant does nothing.
                showAlert(getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                // pendingType is passed as the request code, so the result comes
                                // back in the matching PERM_ case of onRequestPermissionsResult
                                // together with pendingIndex.
                                ActivityCompat.requestPermissions(Audioplayer_1587574813_03b4455b40.this,
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        pendingType);
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                            default:
                                pendingType = -1;
                                pendingIndex = -1;
                                break;
                        }
                    }
                }, new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialog) {
                        pendingType = -1;
                        pendingIndex = -1;
                    }
                });
            } else {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        type);
            }
        } else {
            // With the permission already held, the kind of sound is mapped straight to its
            // RingtoneManager type and the pending request is cleared, since no callback will
            // follow.
            switch (type) {
                case PERM_SET_RINGTONE:
                    setRingtone(index, RingtoneManager.TYPE_RINGTONE);
                    break;
                case PERM_SET_NOTIFICATION_SOUND:
                    setRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
                    break;
                case PERM_SET_ALARM_SOUND:
                    setRingtone(index, RingtoneManager.TYPE_ALARM);
                    break;
                default:
                    break;
            }
            pendingType = -1;
            pendingIndex = -1;
        }
    }

    /**
     * Asks the manager service to read the saved JSON list. maxAge is in milliseconds, and the
     * answer arrives as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED.
     */
    private void startPlaylistLoad(long maxAge) {
        Intent intent = new Intent("com.ixlerel.dev478698.app693130.Audioplayer_1587574813_03b4455b40.PlaylistManager.action.LOAD",
                null, this, Audioplayer_1587574813_03b4455b40_PlaylistManager.class);
        intent.putExtra("com.ixlerel.dev478698.app693130.PlaylistManager.extra.FILENAME",
                "Audioplayer_1587574813_03b4455b40_playlist.json");
        intent.putExtra("com.ixlerel.dev478698.app693130.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        startService(intent);
    }

    /**
     * True for any non-null URI other than the one recorded as failing, so a stream page that
     * failed is not fetched again and shows empty metadata instead.
     */
    private boolean isNewHtml(String html) {
        return html != null && !html.equals(lastBadHtml);
    }

    /**
     * Fills the track-info fields for a live stream and opens the dialog. The work is posted to
     * the handler so the dialog calls run on the thread that created the activity, whichever
     * thread the loader calls back on.
     */
    private void showTrackInfo(AudioItem audioItem, StreamMetadata metadata) {
        trackInfoTask = null;
        trackInfoItem = null;
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    removeDialog(DIALOG_GETTING_TRACK_INFO);
                    String status = "";
                    // The comparison is by identity, so only the shared instance from
                    // StreamMetadata.empty(), or null, counts as having no metadata. The title is
                    // then the item's own title, and the status section stays empty.
                    if (metadata == null || metadata == StreamMetadata.empty()) {
                        trackInfoTitle = audioItem.title;
                    } else {
                        String lineSep = System.getProperty("line.separator");
                        // The stream's current song title is shown below the item title after a
                        // blank line, and only when it is non-empty.
                        trackInfoTitle = metadata.getSongTitle().length() > 0 ?
                                audioItem.title + lineSep + lineSep + metadata.getSongTitle() :
                                audioItem.title;
                        // A non-zero streamStatus reads as online. The listener counts and bitrate
                        // follow on separate lines.
                        status = getString(metadata.streamStatus != 0 ?
                                R.string.metadata_status_online : R.string.metadata_status_offline);
                        status += lineSep +
                                getString(R.string.metadata_current_listeners, metadata.currentListeners, metadata.uniqueListeners) +
                                lineSep +
                                getString(R.string.metadata_peak_listeners, metadata.peakListeners) +
                                lineSep +
                                getString(R.string.metadata_max_listeners, metadata.maxListeners) +
                                lineSep +
                                getString(R.string.metadata_bitrate, metadata.bitrate);
                    }
                    trackInfoShoutcast = status;

                    // Streams carry no artist, album or year, so those sections are blanked, and
                    // onPrepareDialog hides them.
                    trackInfoArtist = "";
                    trackInfoAlbum = "";
                    trackInfoYear = "";
                    trackInfoDescription = audioItem.description;

                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    showDialog(DIALOG_TRACK_INFO);

                    isNewHtml(audioItem.uri);
                }
            });
        }
    }

    /**
     * Looked up lazily and cached. updatePlayPause and onCreate both fill them on first use.
     */
    private ImageButton playButton, pauseButton;

    /**
     * SEQUENTIAL resets the plain shuffle drawable and uses inactiveColor. SHUFFLE keeps the
     * current drawable and uses activeColor. Any other mode gets the inactive look and returns
     * early.
     */
    private void updateShuffleIcon(ShuffleMode mode) {
        ImageButton button = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (button != null) {
            int color;
            switch (mode) {
                case SEQUENTIAL:
                    button.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    color = inactiveColor;
                    break;
                case SHUFFLE:
                    color = activeColor;
                    break;
                default:
                    button.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    button.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
                    return;
            }
            button.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * Applies a shuffle mode to the screen's list and to the service's list, reshuffling each when
     * SHUFFLE is chosen. The icon is then updated and the mode is saved under "PLAYLIST_MODE". The
     * toast is shown only for a non-empty message, so the menu entries pass null and change the
     * mode silently.
     */
    private void setShuffleMode(ShuffleMode mode, String message) {
        if (playlist != null) {
            playlist.shuffleMode = mode;
            if (mode == ShuffleMode.SHUFFLE) {
                playlist.shuffle();
            }
        }
        if (audioService != null) {
            Playlist playerList = audioService.getPlaylist();
            if (playerList != null) {
                playerList.shuffleMode = mode;
                // The service's list is not shuffled again when it equals the screen's list. That
                // is the case after onServiceConnected adopts the service's object, so one shuffle
                // covers both and the order is not scrambled twice.
                if (mode == ShuffleMode.SHUFFLE &&
                        (playlist == null || !playerList.equals(playlist))) {
                    playerList.shuffle();
                }
            }
        }
        updateShuffleIcon(mode);

        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", mode.name());
                // commit writes synchronously, so a getSavedShuffleMode call right after this
                // returns the new mode.
                editor.commit();
            }
        }

        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * Saved preferences take priority. getSavedRepeatMode returns null only when there are no
     * preferences, and defaults to OFF otherwise, so the list, service and OFF fallbacks apply
     * only in that case.
     */
    private RepeatMode getRepeatMode() {
        RepeatMode repeatMode = getSavedRepeatMode();
        if (repeatMode == null) {
            if (playlist != null) {
                repeatMode = playlist.repeatMode;
            } else if (audioService != null) {
                repeatMode = audioService.getRepeatMode();
            } else {
                repeatMode = RepeatMode.OFF;
            }
        }
        return repeatMode;
    }

    /**
     * Same lookup order as getRepeatMode, with SEQUENTIAL as the default both in preferences and
     * at the end.
     */
    private ShuffleMode getShuffleMode() {
        ShuffleMode shuffleMode = getSavedShuffleMode();
        if (shuffleMode == null) {
            if (playlist != null) {
                shuffleMode = playlist.shuffleMode;
            } else if (audioService != null) {
                shuffleMode = audioService.getShuffleMode();
            } else {
                shuffleMode = ShuffleMode.SEQUENTIAL;
            }
        }
        return shuffleMode;
    }

    /**
     * OFF shows the plain repeat drawable in inactiveColor, ONE_TRACK shows the repeat-one
     * drawable in activeColor, and ALL_TRACKS shows the plain drawable. Any other mode gets the
     * inactive look and returns early.
     */
    private void updateRepeatIcon(RepeatMode mode) {
        ImageView view = (ImageView) findViewById(R.id.indicator_repeat);
        if (view != null) {
          int color;
          switch (mode) {
            case OFF:
              view.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
              color = inactiveColor;
              break;
            case ONE_TRACK:
              view.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
              color = activeColor;
              break;
            case ALL_TRACKS:
              view.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
              view.setColorFilter(ThemeAttributes.getColor(this, R.attr.colorPrimary));
              color = activeColor;
              break;
            default:
              view.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
              view.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
              return;
          }

            view.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * Sets the repeat mode on the service and on the screen's list, redraws the icon and saves it
     * under "REPEAT_MODE". As with shuffle, the toast appears only for a non-empty message.
     */
    private void setRepeatMode(RepeatMode mode, String message) {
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
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }

        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * Both buttons share one click listener, which tells them apart by the which argument. The
     * cancel listener covers back and outside taps, which press neither button.
     */
    private void showAlert(String text, DialogInterface.OnClickListener listener,
                   DialogInterface.OnCancelListener cancelListener) {
        new AlertDialog.Builder(this)
                .setMessage(text)
                .setPositiveButton(android.R.string.ok, listener)
                .setNegativeButton(android.R.string.cancel, listener)
                .setOnCancelListener(cancelListener)
                .create()
                .show();
    }

    /**
     * Polls the service once a second while it is playing, moving the seek bar and label. It
     * reschedules itself through seekBar.postDelayed and stops on the first tick that finds
     * playback stopped, the service missing or the seek bar missing.
     */
    private Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            if (audioService != null) {
                if (seekBar != null) {
                    int position = audioService.getPosition();
                    // -1 means the service has no position. The bar is still given that value and
                    // the label falls back to 0:00.
                    if (position != -1) {
                        seekBar.setProgress(position);
                        setCurrentTime(TimeFormatter.format(position));
                    } else {
                        seekBar.setProgress(position);
                        setCurrentTime("0:00");
                    }
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressRunnable, 1000L);
                    }
                }
            }
        }
    };

    /**
     * Shows exactly one of the two buttons. Pause appears only when playback is running and the
     * service is on this screen's list, so playback of another list leaves the play button visible
     * here.
     */
    private void updatePlayPause(boolean playing) {
        boolean showPause = playing && isPlayingThisPlaylist();
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (showPause) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (showPause) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    private boolean showRingtoneOption = true;
    private boolean showNotificationOption = true;
    private boolean showAlarmOption = true;
    private boolean showShareOption = true;
    private boolean showShareMenuItem = true;
    private boolean serviceBound = false, binding = false;

    /**
     * Uses isSameAs rather than identity, so a reloaded copy of the same list still counts as
     * playing here.
     */
    private boolean isPlayingThisPlaylist() {
        return audioService != null && playlist != null &&
                playlist.isSameAs(audioService.getPlaylist());
    }

    /**
     * From API 23, changing system sounds needs the user's WRITE_SETTINGS grant, which
     * Settings.System.canWrite reports. Earlier versions grant it at install time, so true is
     * returned.
     */
    private boolean canWriteSettings() {
        if (Build.VERSION.SDK_INT >= 23) {
            return Settings.System.canWrite(this);
        } else {
            return true;
        }
    }

    /**
     * Mirrors the text last put in the title view, even when the view was missing. It is saved
     * across recreation, and comparisons against the no-track string use it.
     */
    private String statusText;
    private int toolbarColor;
    private TextView trackTitle, timeCurrent, timeTotal;
    private SeekBar seekBar;
    private boolean timeVisible = false;
    /**
     * Each tick flips the current-time label between visible and invisible. The blinker is started
     * on pause and stopped by resetBlink, which also forces the label back to visible.
     */
    private BlinkController blinker = new BlinkController(new Runnable() {
        @Override
        public void run() {
            if (timeCurrent != null) {
                timeCurrent.setVisibility(timeVisible ? View.VISIBLE : View.INVISIBLE);
                timeVisible = !timeVisible;
            }
        }
    });

    private CacheSyncTask cacheSyncTask;

    /**
     * Bound to the looper of the thread that constructs the activity. Track-info callbacks post
     * through it to reach that thread.
     */
    private final Handler handler = new Handler();

    private int lastRotation = -1;

    /**
     * Replaced in onStart with the value from PodcastPreferences.
     */
    private PlayerType playerType = PlayerType.STREAM;

    /**
     * The list is stored in the manager's static current playlist before the service starts,
     * because the SAVE intent carries only the file name and the manager takes the list from
     * there.
     */
    private void savePlaylist() {
        Intent intent = new Intent("com.ixlerel.dev478698.app693130.Audioplayer_1587574813_03b4455b40.PlaylistManager.action.SAVE",
                null, this, Audioplayer_1587574813_03b4455b40_PlaylistManager.class);
        intent.putExtra("com.ixlerel.dev478698.app693130.PlaylistManager.extra.FILENAME",
                "Audioplayer_1587574813_03b4455b40_playlist.json");
        Audioplayer_1587574813_03b4455b40_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    // Hands the loaded list to the service, keeping the service's current track where possible.
    private void syncServicePlaylist(Playlist loadedList) {
        // Callers assign playlist to the loaded list first, so the equals test below compares the
        // service's list with the loaded one. When they are equal, only the player state is
        // copied. A service list that belongs to another playlist (isSameAs false) is left alone
        // and the method returns without handing anything over.
        if (audioService != null && loadedList != null) {
            Playlist oldList = audioService.getPlaylist();
            if (oldList != null) {
                if (!oldList.equals(playlist)) {
                    if (!oldList.isSameAs(loadedList)) {
                        return;
                    }
                    // The old list's index is kept when its item is the one the service is
                    // playing. Otherwise the service's current item is searched for in the loaded
                    // list, first by item and then by URI. For example, old index 3 pointing at a
                    // different item than the player's, with the player's item found at 5 in the
                    // loaded list, sets the loaded list to 5.
                    int activeIndex = oldList.getCurrentIndex();
                    if (activeIndex == -1 ||
                            !AudioItem.areSame(oldList.getItem(activeIndex), audioService.getCurrentItem())) {
                        AudioItem playerItem = audioService.getCurrentItem();
                        if (playerItem != null) {
                            activeIndex = loadedList.indexOf(playerItem);
                            if (activeIndex == -1) {
                                activeIndex = loadedList.indexOfUri(playerItem.uri);
                            }
                        } else {
                            activeIndex = -1;
                        }
                    }
                    // An index of -1, or one outside the loaded list, leaves the loaded list's own
                    // index unchanged.
                    if (loadedList.isValidIndex(activeIndex)) {
                        loadedList.setCurrentIndex(activeIndex);
                    }
                }
                // The player state moves with the list, so rows and saveScroll see the service's
                // real state rather than the freshly loaded default.
                loadedList.playerState = audioService.getState();
            }

            audioService.setPlaylist(loadedList);
            audioService.trackIndex = 0;
        }
    }

    /**
     * True only when the cache service is bound, the path is non-empty, and the file at the cache
     * location for that path exists on disk.
     */
    private boolean cachedFileExists(String path) {
        return cacheService != null && path != null && path.length() > 0
                && new File(cacheService.getCachePath(path)).exists();
    }

    private ServiceConnection cacheConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // The binder holds a reference to the service object. The file names are set before
            // the sync task starts, because the task reads cache entries right away.
            cacheService = (AudioCacheService) ((ServiceBinder) service).serviceRef.get();
            cacheBound = true;
            cacheService.setSharedCacheFile("audio_cache.dat");
            cacheService.setCacheFile("Audioplayer_1587574813_03b4455b40_cache.dat");
            // owner must be set before execute. doInBackground reaches the activity's list and
            // services only through it.
            cacheSyncTask = new CacheSyncTask();
            cacheSyncTask.owner = Audioplayer_1587574813_03b4455b40.this;
            cacheSyncTask.execute();
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            // The cache service reference itself is not cleared. cacheBound going false is what
            // makes onStop skip the unbind, unless a bind is still being requested.
            cacheBound = false;
            bindTask = null;
        }
    };

    /**
     * Background pass that reconciles each list item's cache entry with the caching settings, the
     * presence of the file on disk, and what the player is doing. It reads the activity's fields
     * through owner from a worker thread and returns a Boolean telling onPostExecute whether rows
     * need redrawing.
     */
    final class CacheSyncTask
            extends AsyncTask {
        Audioplayer_1587574813_03b4455b40 owner;

        @Override
        protected final Object doInBackground(Object[] args) {
            Playlist ownerPlaylist = owner.playlist;
            boolean modified = false;
            // Both the list and a bound cache service are needed. Without either, the pass changes
            // nothing and reports false.
            if (ownerPlaylist != null && owner.cacheService != null) {
                // cacheAllowed decides whether downloaded files may be kept. queueEnabled decides
                // whether queued entries may start downloading now.
                boolean cacheAllowed = CacheSettings.isCachingEnabled();
                boolean queueEnabled = CacheSettings.canDownload();
                if (owner.audioService != null) {
                    boolean samePlaylist = ownerPlaylist.isSameAs(owner.audioService.getPlaylist());
                    // With another list playing, playerItem is the empty item, so sameItem is
                    // false for every row and all PLAYING or STREAMING marks on this list are
                    // reset below.
                    AudioItem playerItem = samePlaylist ? owner.audioService.getCurrentItem() : AudioItem.empty();
                    int count = ownerPlaylist.size();
                    // isCancelled is checked on every item, so the cancel in onStop stops the pass
                    // between items instead of finishing the whole list.
                    for (int index = 0; index < count && !isCancelled(); ++index) {
                        AudioItem item = ownerPlaylist.getItem(index);
                        if (item != null) {
                            String uri = item.uri;
                            boolean sameItem = item.isSameAs(playerItem);
                            if (owner.cacheService.contains(uri)) {
                                CacheItem cacheItem = owner.cacheService.getItem(uri);
                                // A persistent entry stays persistent only while caching is
                                // allowed and its file exists. A downloaded entry that is not
                                // persistent is promoted when its file is there, and reset to NONE
                                // when it is not.
                                if (cacheItem.persistent) {
                                    if (!(cacheAllowed && owner.cachedFileExists(cacheItem.path))) {
                                        owner.cacheService.setPersistent(uri, false);
                                        modified = true;
                                    }
                                } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                    if (cacheAllowed && owner.cachedFileExists(cacheItem.path)) {
                                        owner.cacheService.setPersistent(uri, true);
                                    } else {
                                        owner.cacheService.setState(uri, CacheItem.CacheState.NONE);
                                    }
                                    modified = true;
                                }
                                // cacheItem was fetched before the updates above, so this is the
                                // state as it was at the start of this pass, not after
                                // setState.
                                CacheItem.CacheState state = cacheItem.state;
                                // Queued entries start downloading only when downloads are
                                // allowed, the item is cacheable, and it is not a live stream,
                                // because a live stream has no end to download.
                                if (queueEnabled && state == CacheItem.CacheState.QUEUED) {
                                    if (item.isCacheable() && !item.type.isLive()) {
                                        owner.cacheService.download(item.uri);
                                    }
                                } else if ((state == CacheItem.CacheState.PLAYING ||
                                        state == CacheItem.CacheState.STREAMING) &&
                                        (!samePlaylist || !sameItem)) {
                                    owner.cacheService.setState(uri, CacheItem.CacheState.STOPPED);
                                    modified = true;
                                }
                            }

                            // The row the player is on gets its live state. STREAMING or PLAYING
                            // depends on whether the service streams, PAUSED applies when it is
                            // paused, and any other player state leaves the entry as it is.
                            if (samePlaylist && sameItem) {
                                if (owner.audioService.isPlaying()) {
                                    if (owner.audioService.isStreaming()) {
                                        owner.cacheService.setState(uri, CacheItem.CacheState.STREAMING);
                                    } else {
                                        owner.cacheService.setState(uri, CacheItem.CacheState.PLAYING);
                                    }
                                    modified = true;
                                } else if (owner.audioService.isPaused()) {
                                    owner.cacheService.setState(uri, CacheItem.CacheState.PAUSED);
                                    modified = true;
                                }
                            }
                        }
                    }
                } else {
                    int count = ownerPlaylist.size();
                    for (int index = 0; index < count && !isCancelled(); ++index) {
                        AudioItem item = ownerPlaylist.getItem(index);
                        if (item != null) {
                            String uri = item.uri;
                            if (owner.cacheService.contains(uri)) {
                                CacheItem cacheItem = owner.cacheService.getItem(uri);
                                if (cacheItem.persistent) {
                                    // A persistent entry whose file is still valid needs no
                                    // change, so it is skipped without setting modified.
                                    if (cacheAllowed && owner.cachedFileExists(cacheItem.path)) {
                                        continue;
                                    }
                                    owner.cacheService.setPersistent(uri, false);
                                } else {
                                    if (cacheItem.state != CacheItem.CacheState.DOWNLOADED) {
                                        continue;
                                    }
                                    if (cacheAllowed && owner.cachedFileExists(cacheItem.path)) {
                                        owner.cacheService.setPersistent(uri, true);
                                    } else {
                                        owner.cacheService.setState(uri, CacheItem.CacheState.NONE);
                                    }
                                }
                                modified = true;
                            }
                        }
                    }
                }
            } else if (owner.playlist != null) {
                AudioCacheService cacheSvc = owner.cacheService;
            }
            return modified;
        }

        @Override
        protected final void onPostExecute(Object result) {
            // The result is the Boolean from doInBackground. Rows are redrawn only when something
            // changed and the task was not cancelled while onStop was running.
            if (!isCancelled() && ((Boolean) result).booleanValue() && owner.recyclerView != null) {
                RecyclerView.Adapter adapter = owner.recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }

        @Override
        protected final void onCancelled() {
        }
    }

    /**
     * When the playback service connects, the connection syncs the UI, restores blinking for a
     * paused state, reconciles the two lists and runs any pending autoplay. Autoplay waits for
     * this moment because playTrack needs the service.
     */
    private ServiceConnection playbackConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            audioService = (AudioService) ((ServiceBinder) service).serviceRef.get();
            serviceBound = true;
            updateUi();

            if (audioService != null) {
                if (isPlayingThisPlaylist()) {
                    if (audioService.getState() == PlaybackState.Paused) {
                        if (blinker != null) {
                            blinker.start();
                        }
                    }
                }
            }

            if (playlist != null) {
                if (audioService != null) {
                    Playlist oldList = audioService.getPlaylist();
                    // A non-empty service list that matches this screen's list replaces the
                    // screen's own object. From then on both sides share index, modes and state,
                    // and the adapter is switched to that object.
                    if (oldList != null && oldList.size() != 0) {
                        if (playlist.isSameAs(oldList)) {
                            playlist = oldList;
                            audioService.trackIndex = 0;
                            audioService.setAutoPlay(false);
                            PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
                            if (adapter != null) {
                                adapter.setPlaylist(oldList);
                            }
                        }
                    } else {
                        audioService.setPlaylist(playlist);
                        audioService.trackIndex = 0;
                        audioService.setAutoPlay(false);
                    }

                    // An explicit autoplay index wins over autoPlayFirst. Each is cleared once
                    // used so a later rebind does not start the track again.
                    if (autoPlayIndex >= 0) {
                        playTrack(autoPlayIndex);
                        autoPlayIndex = -1;
                        autoPlayFirst = false;
                    } else if (autoPlayFirst) {
                        playTrack(0);
                        autoPlayFirst = false;
                    }
                }
            }
            // The icons are redrawn because getShuffleMode and getRepeatMode can now fall back to
            // the service's modes.
            updateShuffleIcon(getShuffleMode());
            updateRepeatIcon(getRepeatMode());
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only the flag is cleared. audioService keeps its reference until onDestroy.
            serviceBound = false;
        }
    };

    /**
     * Replaced by applyColors during onCreate and when the toolbar swatch arrives.
     */
    private int activeColor = -536870913;
    private int inactiveColor = -536870913;

    /**
     * -1 means no toolbar colour was found, so the control bar keeps its background. The colours
     * are still recomputed from the dominant colour.
     */
    @Override
    protected void onToolbarSwatchReady(int toolbarColor, int dominantToolbarColor) {
        if (toolbarColor != -1) {
            this.toolbarColor = toolbarColor;
            LinearLayout controlLayout = (LinearLayout) findViewById(R.id.music_controls);
            if (controlLayout != null) {
                controlLayout.setBackgroundColor(this.toolbarColor);
            }
        }
        applyColors(dominantToolbarColor);
    }

    /**
     * Resolves the active tint from the dominant toolbar colour, or, when that is -1, from the
     * text colour of the toolbar theme if one is set. Otherwise activeColor keeps its previous
     * value. inactiveColor is derived from activeColor by the theme, or equals it when there is no
     * theme.
     */
    private void applyColors(int dominantToolbarColor) {
        if (dominantToolbarColor == -1) {
            int toolbarTheme = ThemeAttributes.getResourceId(this, R.attr.toolbar_theme);
            if (toolbarTheme != 0) {
                dominantToolbarColor = ThemeAttributes.getTextColor(ThemeAttributes.getStyle(this, toolbarTheme));
                activeColor = dominantToolbarColor;
            }
        } else {
            activeColor = dominantToolbarColor;
        }
        inactiveColor = activeColor;

        int toolbarTheme = ThemeAttributes.getResourceId(this, R.attr.toolbar_theme);
        if (toolbarTheme != 0) {
            inactiveColor = ThemeAttributes.getInactiveColor(ThemeAttributes.getStyle(this, toolbarTheme),
                                                        activeColor);
        }

        // Buttons and time and title texts take the active colour. Shuffle and repeat start
        // inactive, and their update methods retint them when a mode is on.
        ImageView playImageView = (ImageView) findViewById(R.id.play);
        if (playImageView != null) {
            playImageView.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
        }

        ImageView pauseImageView = (ImageView) findViewById(R.id.pause);
        if (pauseImageView != null) {
            pauseImageView.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
        }

        TextView titleView = (TextView) findViewById(R.id.track_title);
        if (titleView != null) {
            titleView.setTextColor(activeColor);
        }

        TextView currentTimeView = (TextView) findViewById(R.id.time_current);
        if (currentTimeView != null) {
            currentTimeView.setTextColor(activeColor);
        }

        ImageView prevImageView = (ImageView) findViewById(R.id.prev);
        if (prevImageView != null) {
            prevImageView.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
        }

        ImageView nextImageView = (ImageView) findViewById(R.id.next);
        if (nextImageView != null) {
            nextImageView.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
        }

        ImageView shuffleView = (ImageView) findViewById(R.id.indicator_shuffle);
        if (shuffleView != null) {
            shuffleView.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
        }

        ImageView repeatView = (ImageView) findViewById(R.id.indicator_repeat);
        if (repeatView != null) {
            repeatView.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
        }

        TextView totalTimeView = (TextView) findViewById(R.id.time_total);
        if (totalTimeView != null) {
            totalTimeView.setTextColor(activeColor);
        }
    }

    /**
     * Checks, in order, mounted external storage, a list, a valid index, and a non-live item, each
     * failure showing its own toast. It then starts SetRingtoneService with the item, the list's
     * folder and the RingtoneManager type. The outcome comes back as a broadcast to
     * SetRingtoneReceiver.
     */
    private void setRingtone(int itemIndex, int type) {
        if (isExternalStorageMounted()) {
            if (playlist != null) {
                AudioItem audioItem = playlist.isValidIndex(itemIndex) ?
                        playlist.getItem(itemIndex) :
                        null;
                if (audioItem != null) {
                    if (audioItem.type.isLive()) {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getSoundTypeName(type)),
                                Toast.LENGTH_LONG).show();
                    } else if (isWifiOnly() || type != RingtoneManager.TYPE_RINGTONE) {
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.ixlerel.dev478698.app693130.SetRingtoneService.AUDIO_ITEM", audioItem);
                        intent.putExtra("com.ixlerel.dev478698.app693130.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
                        intent.putExtra("com.ixlerel.dev478698.app693130.SetRingtoneService.RINGTONE_TYPE", type);
                        startService(intent);
                    } else {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi,
                                Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item,
                            Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(type)),
                    Toast.LENGTH_LONG).show();
        }
    }

    private void setTotalTime(String time) {
        if (timeTotal == null) {
            timeTotal = (TextView) findViewById(R.id.time_total);
        }
        if (timeTotal != null) {
            timeTotal.setText(time);
        }
    }

    /**
     * Moves the list's cursor, hands the whole list to the service and sends the play action with
     * the row index. recyclerView must be set, since its adapter supplies the item. Without a
     * bound service, only the cursor moves.
     */
    private void playTrack(int position) {
        if (playlist != null) {
            playlist.setCurrentIndex(position);
        }
        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
        AudioItem audioItem = adapter != null ? (AudioItem) adapter.getItem(position) : null;
        if (audioItem != null) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.trackIndex = 0;
                audioService.setAutoPlay(false);

                Intent intent = new Intent(audioService.getPlayAction(), null, this,
                        audioService.getClass());
                intent.putExtra("com.ixlerel.dev478698.app693130.extra.TRACK_INDEX", position);
                startService(intent);

                // Clearing the cached title view makes updateUi replace the title with the
                // service's now-playing text, since its check treats a null view as no title.
                trackTitle = null;
                // The play intent doubles as the bind intent when no connection exists yet.
                // binding stops onStart from binding a second time and tells onStop to unbind.
                if (!serviceBound) {
                    binding = true;
                    bindService(intent, playbackConnection, Context.BIND_AUTO_CREATE);
                } else {
                    updateUi();
                }
            }
        }
    }

    private void setCurrentTime(String time) {
        if (timeCurrent == null) {
            timeCurrent = (TextView) findViewById(R.id.time_current);
        }
        if (timeCurrent != null) {
            timeCurrent.setText(time);
        }
    }

    /**
     * Returns true when no telephony service is available, or when the reported phone type is
     * anything other than PHONE_TYPE_NONE. This result gates the ringtone menu entry and the
     * ringtone path in setRingtone.
     */
    private boolean isWifiOnly() {
        TelephonyManager telManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

        return telManager == null ||
                telManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    private static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * One Toast is reused by showToast, so quick repeated mode changes replace the text instead of
     * queueing several toasts.
     */
    private Toast toast = null;

    /**
     * The group id encodes the action and the item id encodes the row position, and
     * onContextItemSelected decodes both. Here group 6 is track info, 1 ringtone, 2 notification,
     * 3 alarm and 4 share. An invalid position adds nothing.
     */
    @Override
    public void onCreateItemContextMenu(ContextMenu menu, int position) {
        if (playlist != null && playlist.isValidIndex(position)) {
            AudioItem audioItem = playlist.getItem(position);

            if (audioItem != null) {
                menu.setHeaderTitle(audioItem.title);

                menu.add(6, position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            if (showRingtoneOption) {
                // The ringtone entry depends on isWifiOnly returning true, matching the rule
                // setRingtone enforces.
                if (isWifiOnly()) {
                    menu.add(1, position, 0, R.string.audio_context_menu_ringtone);
                }
            }

            if (showNotificationOption) {
                menu.add(2, position, 0, R.string.audio_context_menu_notification_sound);
            }

            if (showAlarmOption) {
                menu.add(3, position, 0, R.string.audio_context_menu_alarm_sound);
            }

            if (showShareOption) {
                menu.add(4, position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The item id holds the row position from onCreateItemContextMenu. -1, or an unknown
        // group, goes to the superclass, while every handled group returns true.
        int position = item.getItemId();
        if (position != -1) {
            switch (item.getGroupId()) {
                case 1:
                    if (showRingtoneOption) {
                        // Sound changes need two grants in turn. WRITE_SETTINGS is requested first
                        // through the system settings screen, then storage through
                        // setSoundWithPermission.
                        if (canWriteSettings()) {
                            setSoundWithPermission(PERM_SET_RINGTONE, position);
                        } else {
                            requestWriteSettingsPermission(PERM_SET_RINGTONE, position);
                        }
                    }
                    break;
                case 2:
                    if (showNotificationOption) {
                        if (canWriteSettings()) {
                            setSoundWithPermission(PERM_SET_NOTIFICATION_SOUND, position);
                        } else {
                            requestWriteSettingsPermission(PERM_SET_NOTIFICATION_SOUND, position);
                        }
                    }
                    break;
                case 3:
                    if (showAlarmOption) {
                        if (canWriteSettings()) {
                            setSoundWithPermission(PERM_SET_ALARM_SOUND, position);
                        } else {
                            requestWriteSettingsPermission(PERM_SET_ALARM_SOUND, position);
                        }
                    }
                    break;
                case 4:
                    // Shares the item's description as plain text, or the app name when the
                    // description is empty. A missing list or item shows an error instead of
                    // opening a chooser.
                    if (showShareOption) {
                        Intent intent = null;
                        if (playlist != null) {
                            AudioItem selectedItem = playlist.getItem(position);
                            if (selectedItem != null) {
                                String text = describeItem(selectedItem);
                                if (text.length() == 0) {
                                    text = getString(R.string.listening_to, AppColors.getAppName(this, appColor));
                                }
                                intent = new Intent(Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(Intent.EXTRA_TEXT, text);
                            } else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item,
                                        Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }
                        if (intent != null) {
                            startActivity(intent);
                        }
                    }
                    break;
                case 11:
                    if (playlist != null) {
                        AudioItem selectedItem = playlist.getItem(position);
                        if (selectedItem != null) {
                            // Downloads the item and starts playback when the download allows it.
                            // The service is given a pending PLAY intent that carries the row,
                            // list id, manager prefix, title and a pending load intent, so the
                            // playback service can reload this list from its saved file later.
                            if (selectedItem.isCacheable() && !selectedItem.type.isLive()) {
                                // Each PendingIntent gets its own request code from
                                // RequestIdGenerator, because the system reuses an existing
                                // PendingIntent whose request code and intent match.
                                int reqCode = RequestIdGenerator.next();
                                Playlist testPlaylist = playlist;
                                String title = selectedItem.title;

                                Intent playIt = new Intent("com.ixlerel.dev478698.app693130.audio.action.PLAY", null, this,
                                        AudioService.class);
                                playIt.putExtra("com.ixlerel.dev478698.app693130.extra.TRACK_INDEX", position);
                                playIt.putExtra("com.ixlerel.dev478698.app693130.extra.PLAYER_TYPE", 0);
                                if (testPlaylist != null) {
                                    playIt.putExtra("com.ixlerel.dev478698.app693130.extra.PLAYLIST_ID", testPlaylist.id);
                                }
                                playIt.putExtra("com.ixlerel.dev478698.app693130.extra.PLAYLIST_MANAGER_PREFIX",
                                        Audioplayer_1587574813_03b4455b40_PlaylistManager.getActionPrefix());
                                if (title != null && !title.isEmpty()) {
                                    playIt.putExtra("com.ixlerel.dev478698.app693130.extra.TITLE", title);
                                }
                                Intent loadIt = Audioplayer_1587574813_03b4455b40_PlaylistManager.createLoadIntent(this,
                                        "Audioplayer_1587574813_03b4455b40_playlist.json");
                                playIt.putExtra("com.ixlerel.dev478698.app693130.extra.PLAYLIST_LOAD_INTENT",
                                        PendingIntent.getService(this, RequestIdGenerator.next(), loadIt, 0));
                                PendingIntent intent = PendingIntent.getService(this, reqCode, playIt, 0);
                                if (intent != null) {
                                    // A bound cache service starts the download directly.
                                    // Otherwise a DOWNLOAD intent carries the same autoplay
                                    // PendingIntent to a freshly started service.
                                    if (cacheService != null) {
                                        cacheService.startDownload(selectedItem.uri, false, true, intent);
                                    } else {
                                        Intent cacheIntent = new Intent("com.ixlerel.dev478698.app693130.AudioCache.action.DOWNLOAD",
                                                null, getApplicationContext(), AudioCacheService.class);
                                        cacheIntent.putExtra("com.ixlerel.dev478698.app693130.extra.FROM_URI", selectedItem.uri);
                                        cacheIntent.putExtra("com.ixlerel.dev478698.app693130.extra.AUTOPLAY", true);
                                        cacheIntent.putExtra("com.ixlerel.dev478698.app693130.extra.AUTOPLAY_INTENT",
                                                intent);
                                        startService(cacheIntent);
                                    }

                                    getEventName();
                                    getActivityTitleForAnalytics();
                                } else {
                                    Toast.makeText(this,
                                            R.string.error_unable_to_start_audio_service,
                                            Toast.LENGTH_LONG)
                                            .show();
                                }
                            }
                        }
                    }
                    break;
                case 12:
                    if (playlist != null) {
                        AudioItem selectedItem = playlist.getItem(position);
                        if (selectedItem != null) {
                            // Download without autoplay, either through the bound service or, when
                            // it is not bound, through a started DOWNLOAD intent with AUTOPLAY
                            // false.
                            if (selectedItem.isCacheable() && !selectedItem.type.isLive()) {
                                if (cacheService == null) {
                                    Intent cacheIntent = new Intent("com.ixlerel.dev478698.app693130.AudioCache.action.DOWNLOAD",
                                            null, getApplicationContext(), AudioCacheService.class);
                                    cacheIntent.putExtra("com.ixlerel.dev478698.app693130.extra.FROM_URI", selectedItem.uri);
                                    cacheIntent.putExtra("com.ixlerel.dev478698.app693130.extra.AUTOPLAY", false);
                                    startService(cacheIntent);
                                } else {
                                    cacheService.download(selectedItem.uri);
                                }
                            }
                        }
                    }
                    break;
                case 19:
                    // Deletes the cached copy, directly when the cache service is bound and
                    // through a DELETE intent otherwise.
                    if (playlist != null && cacheService != null) {
                        AudioItem selectedItem = playlist.getItem(position);
                        if (selectedItem != null) {
                            cacheService.delete(selectedItem.uri);
                        }
                    } else {
                        if (playlist != null) {
                            AudioItem selectedItem = playlist.getItem(position);
                            if (selectedItem != null) {
                                Intent cacheIntent = new Intent("com.ixlerel.dev478698.app693130.AudioCache.action.DELETE", null,
                                        getApplicationContext(), AudioCacheService.class);
                                cacheIntent.putExtra("com.ixlerel.dev478698.app693130.extra.FROM_URI", selectedItem.uri);
                                startService(cacheIntent);
                            }
                        }
                    }
                    break;
                case 13:
                    // Cancelling is only possible through the bound cache service. When it is not
                    // bound, nothing happens.
                    if (playlist != null && cacheService != null) {
                        AudioItem selectedItem = playlist.getItem(position);
                        if (selectedItem != null) {
                            cacheService.cancelDownload(selectedItem.uri);
                        }
                    }
                    break;
                case 16:
                    // Pause applies only when the long-pressed row is the current track of the
                    // list the service is playing. Any other row is ignored.
                    if (audioService != null) {
                        if (playlist != null) {
                            boolean matchedPlaylist = playlist.isSameAs(audioService.getPlaylist());
                            boolean matchedItem = matchedPlaylist && playlist.isCurrentIndex(position);
                            if (matchedPlaylist && matchedItem) {
                                audioService.trackIndex = 0;
                                audioService.setAutoPlay(false);

                                Intent intent = new Intent(audioService.getPauseAction(), null, this,
                                        audioService.getClass());
                                startService(intent);
                            }
                        }
                    }
                    break;
                case 17:
                    // Stop follows the same rule as pause: only the current row of the list being
                    // played.
                    if (audioService != null) {
                        if (playlist != null) {
                            boolean matchedPlaylist = playlist.isSameAs(audioService.getPlaylist());
                            boolean matchedItem = matchedPlaylist && playlist.isCurrentIndex(position);
                            if (matchedPlaylist && matchedItem) {
                                audioService.trackIndex = 0;
                                audioService.setAutoPlay(false);

                                Intent intent = new Intent(audioService.getStopAction(), null, this,
                                        audioService.getClass());
                                startService(intent);
                            }
                        }
                    }
                    break;
                case 18:
                    if (audioService != null) {
                        // Rewinds in two independent ways. The player seeks to 0 when the row is
                        // its current track, and the cache progress for the row's URI is reset
                        // whenever the cache service is bound. Rows are redrawn only if either
                        // happened.
                        boolean stopPlayer = false;
                        boolean stopCache = false;
                        if (playlist != null) {
                            boolean matchedPlaylist = playlist.isSameAs(audioService.getPlaylist());
                            boolean matchedItem = matchedPlaylist && playlist.isCurrentIndex(position);
                            if (matchedPlaylist && matchedItem) {
                                stopPlayer = true;
                            }
                            if (cacheService != null) {
                                stopCache = true;
                            }
                        }
                        if (stopPlayer || stopCache) {
                            if (stopPlayer) {
                                audioService.trackIndex = 0;
                                audioService.setAutoPlay(false);
                                audioService.seekTo(0);
                            }
                            if (stopCache) {
                                // playlist is known to be non-null here, because stopCache is set
                                // only inside the playlist check above.
                                String itemId = playlist.getUri(position);
                                cacheService.setProgress(itemId, 0);
                            }
                            RecyclerView.Adapter adapter = recyclerView.getAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                case 14:
                case 15:
                    // Both play groups start the row through the same path as a plain row tap.
                    playTrack(position);

                    getEventName();
                    getActivityTitleForAnalytics();
                    break;
                case 6:
                    // Only the item is stored here. showDialog then calls onPrepareDialog, which
                    // starts the matching fetch for trackInfoItem.
                    if (playlist != null) {
                        AudioItem selectedItem = playlist.getItem(position);
                        if (selectedItem != null) {
                            trackInfoItem = selectedItem;
                            showDialog(DIALOG_GETTING_TRACK_INFO);
                        }
                    }
                    break;
                default:
                    return super.onContextItemSelected(item);
            }
            return true;
        }
        return super.onContextItemSelected(item);
    }

    /**
     * statusText is updated even when the view cannot be found, so saved state and later
     * comparisons still see the intended title.
     */
    private void setTrackTitle(String s) {
        statusText = s;
        if (trackTitle == null) {
            trackTitle = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitle != null) {
            trackTitle.setText(s);
        }
    }

    /**
     * Maps a RingtoneManager type to its display name for toasts. Any other type throws, but
     * callers pass only the three types used by setRingtone.
     */
    private String getSoundTypeName(int type) {
        int resourceId;
        switch (type) {
            case RingtoneManager.TYPE_RINGTONE:
                resourceId = R.string.ringtone;
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                resourceId = R.string.notification_sound;
                break;
            case RingtoneManager.TYPE_ALARM:
                resourceId = R.string.alarm_sound;
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + type);
        }
        return getString(resourceId);
    }

    @Override
    public void onItemClick(int position) {
        // Negative positions, such as a row no longer bound to the list, are ignored.
        if (position < 0) {
            return;
        }

        playTrack(position);

        getEventName();
        getActivityTitleForAnalytics();
    }

    /**
     * Defaults to OFF when nothing is stored. A stored string that is not a RepeatMode name makes
     * valueOf throw IllegalArgumentException.
     */
    private Playlist.RepeatMode getSavedRepeatMode() {
        SharedPreferences prefs = getPrefs();
        return prefs != null ?
                RepeatMode.valueOf(
                        prefs.getString("REPEAT_MODE", RepeatMode.OFF.name())) :
                null;
    }

    private Playlist.ShuffleMode getSavedShuffleMode() {
        SharedPreferences prefs = getPrefs();
        return prefs != null ?
                ShuffleMode.valueOf(
                        prefs.getString("PLAYLIST_MODE", ShuffleMode.SEQUENTIAL.name())) :
                null;
    }

    /**
     * A fixed file name, unlike the per-activity getPreferences file used for scroll state, so the
     * modes are shared by every screen that opens this name.
     */
    private SharedPreferences getPrefs() {
        return getSharedPreferences("com.ixlerel.dev478698.app693130.AudioActivity", MODE_PRIVATE);
    }

    /**
     * Reads the per-activity scroll index that saveScroll wrote. The default 0 scrolls to the top.
     */
    private void restoreScroll() {
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            int index = prefs.getInt("listIndex", 0);
            if (layoutManager != null) {
                layoutManager.scrollToPosition(index);
            }
        }
    }

    /**
     * The adapter is created once and afterwards only given the new list. A pending autoplay
     * replaces playback only while the service is stopped, or while it is paused on a different
     * playlist. When it is playing or preparing, the request is dropped.
     */
    private void refreshList() {
        // Without the list view nothing is done, including the autoplay step.
        if (recyclerView == null) {
            return;
        }
        if (recyclerView.getAdapter() == null) {
            recyclerView.setAdapter(
                    new PlaylistAdapter(this, this, this, playlist,
                            R.layout.audio_list_row_audioplayer_1587574813_03b4455b40));
        } else {
            PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setPlaylist(playlist);
            }
        }
        // The saved scroll position is reapplied on every refresh, so reloading or expanding the
        // list keeps the user's place.
        restoreScroll();
        // Without a list or a bound service, the pending autoplay is kept untouched so
        // onServiceConnected can run it later.
        if (playlist != null && audioService != null) {
            boolean changePlayingTrack = false;
            if (autoPlayIndex >= 0) {
                boolean samePlaylist = playlist.isSameAs(audioService.getPlaylist());
                if (audioService.isStopped()) {
                    changePlayingTrack = true;
                } else if (audioService.isPaused()) {
                    if (!samePlaylist) {
                        changePlayingTrack = true;
                    }
                }
                if (changePlayingTrack) {
                    playTrack(autoPlayIndex);
                }
                autoPlayIndex = -1;
            } else if (autoPlayFirst) {
                boolean samePlaylist = playlist.isSameAs(audioService.getPlaylist());
                if (audioService.isStopped()) {
                    changePlayingTrack = true;
                } else if (audioService.isPaused()) {
                    if (!samePlaylist) {
                        changePlayingTrack = true;
                    }
                }
                if (changePlayingTrack) {
                    playTrack(0);
                }
            } else {
                // Nothing was pending, so the autoplay flags are left as they are.
                return;
            }
            autoPlayFirst = false;
        }
    }

    /**
     * Stores the first fully visible row, or 0 when no row is fully visible (for example, in an
     * empty list), with the list's player state and current index, in the per-activity preference
     * file.
     */
    private void saveScroll() {
        if (layoutManager != null) {
            int index = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (index == -1) {
                index = 0;
            }
            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                SharedPreferences.Editor editor = prefs.edit();
                if (editor != null) {
                    editor.putInt("listIndex", index);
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
     * If the menu item does not exist yet, refreshInProgress remembers the request and
     * onCreateOptionsMenu expands the item later. When it exists, the flag ends up false.
     */
    private void showRefreshItem() {
        if (refreshItem != null) {
            MenuItemCompat.expandActionView(refreshItem);
        }
        refreshInProgress = refreshItem == null;
    }

    private void hideRefreshItem() {
        if (refreshItem != null) {
            MenuItemCompat.collapseActionView(refreshItem);
        }
        refreshInProgress = false;
    }

    /**
     * Stops blinking and forces the time label visible, so a stop or resume never leaves the label
     * hidden mid-blink. It needs the label view to have been looked up already.
     */
    private void resetBlink() {
        if (blinker != null && timeCurrent != null) {
            blinker.stop();
            timeCurrent.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        // Play hands the screen's list to the service and plays its current index (0 without a
        // list). Pause and stop are sent unconditionally. Previous and next go to the service only
        // when it is on this list, and otherwise just move this list's cursor.
        if (v != null) {
            int viewId = v.getId();
            if (viewId == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.trackIndex = 0;

                    Intent intent = new Intent(audioService.getPlayAction(), null, this,
                            audioService.getClass());
                    intent.putExtra("com.ixlerel.dev478698.app693130.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
                    intent.putExtra("com.ixlerel.dev478698.app693130.extra.PLAYER_TYPE", 0);
                    startService(intent);

                    getEventName();
                    getActivityTitleForAnalytics();
                }
            } else if (viewId == R.id.pause) {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getPauseAction(), null, this,
                            audioService.getClass());
                    startService(intent);
                }
            } else if (viewId == R.id.stop) {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null, this,
                            audioService.getClass());
                    startService(intent);
                }
            } else {
                // When another list is playing, previous only moves this list's cursor and
                // redraws, without touching the player.
                if (viewId == R.id.prev) {
                    if (isPlayingThisPlaylist()) {
                        Intent intent = new Intent(audioService.getPreviousAction(), null, this,
                                audioService.getClass());
                        startService(intent);
                    } else if (playlist != null) {
                        playlist.previous();
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG)
                                .show();
                    }
                } else {
                    // The same rule applies to next. The cursor advances with reason MANUAL, so
                    // the list applies its own rules for a user-requested skip.
                    if (viewId == R.id.next) {
                        if (isPlayingThisPlaylist()) {
                            Intent intent = new Intent(audioService.getNextAction(), null, this,
                                    audioService.getClass());
                            startService(intent);
                        } else if (playlist != null) {
                            playlist.advance(Playlist.AdvanceReason.MANUAL);
                            RecyclerView.Adapter adapter = recyclerView.getAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG)
                                    .show();
                        }
                    } else {
                        if (viewId == R.id.indicator_shuffle) {
                            // Shuffle toggles between SEQUENTIAL and SHUFFLE. Any other mode
                            // counts as on and turns shuffle off.
                            if (getShuffleMode() == ShuffleMode.SEQUENTIAL) {
                                setShuffleMode(ShuffleMode.SHUFFLE,
                                               getString(R.string.audio_shuffle_is_on));
                            } else {
                                setShuffleMode(ShuffleMode.SEQUENTIAL,
                                               getString(R.string.audio_shuffle_is_off));
                            }
                        } else if (viewId == R.id.indicator_repeat) {
                            // The repeat button cycles OFF, then ONE_TRACK, then ALL_TRACKS, then
                            // back to OFF, with a toast at each step.
                            RepeatMode mode = getRepeatMode();
                            switch (mode) {
                                case OFF:
                                    setRepeatMode(RepeatMode.ONE_TRACK,
                                                  getString(R.string.repeating_current_song));
                                    break;
                                case ONE_TRACK:
                                    setRepeatMode(RepeatMode.ALL_TRACKS,
                                                  getString(R.string.repeating_all_songs));
                                    break;
                                case ALL_TRACKS:
                                    setRepeatMode(RepeatMode.OFF,
                                                  getString(R.string.repeat_is_off));
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onUserLeaveHint() {
    }

    /**
     * Binds both services once, registers the three receivers on the local broadcast manager and
     * syncs the UI. onStop undoes each of these, so the lists of actions here and there must stay
     * in step.
     */
    @Override
    public void onStart() {
        super.onStart();

        playerType = PodcastPreferences.getPlayerType(this);

        // binding guards the window between the request and onServiceConnected, so a second
        // onStart in that window does not bind twice.
        if (!serviceBound) {
            if (!binding) {
                binding = true;
                Intent intent = new Intent("com.ixlerel.dev478698.app693130.audio.action.START", null, this,
                        AudioService.class);
                intent.putExtra("com.ixlerel.dev478698.app693130.extra.PLAYER_TYPE", 0);
                bindService(intent, playbackConnection, Context.BIND_AUTO_CREATE);
                // The cache service shares the binding flag with the playback service, and
                // onStop's unbind of the cache connection also checks that flag.
                bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
            }
        }

        if (audioReceiver == null) {
            IntentFilter audioFilter = new IntentFilter("com.ixlerel.dev478698.app693130.broadcast.STATE_CHANGED");
            audioFilter.addAction("com.ixlerel.dev478698.app693130.broadcast.NOW_PLAYING_TEXT_CHANGED");
            audioFilter.addAction("com.ixlerel.dev478698.app693130.broadcast.POSITION_CHANGED");
            audioFilter.addAction("com.ixlerel.dev478698.app693130.broadcast.TRACK_CHANGED");
            audioFilter.addAction("com.ixlerel.dev478698.app693130.broadcast.ERROR");

            // The default category is added to each filter, so the services must send their
            // broadcasts with that category for them to match.
            audioFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioReceiver = new AudioServiceReceiver();
            if (audioReceiver != null) {
                broadcastManager.registerReceiver(audioReceiver, audioFilter);
            }
        }

        if (ringtoneReceiver == null) {
            IntentFilter ringFilter = new IntentFilter("com.ixlerel.dev478698.app693130.SetRingtoneService.RINGTONE_SET");
            ringFilter.addAction("com.ixlerel.dev478698.app693130.SetRingtoneService.ERROR");
            ringFilter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new SetRingtoneReceiver();
            if (ringtoneReceiver != null) {
                broadcastManager.registerReceiver(ringtoneReceiver, ringFilter);
            }
        }

        if (playlistReceiver == null) {
            IntentFilter filter = new IntentFilter("com.ixlerel.dev478698.app693130.Audioplayer_1587574813_03b4455b40.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.ixlerel.dev478698.app693130.Audioplayer_1587574813_03b4455b40.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.ixlerel.dev478698.app693130.Audioplayer_1587574813_03b4455b40.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.ixlerel.dev478698.app693130.Audioplayer_1587574813_03b4455b40.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.ixlerel.dev478698.app693130.Audioplayer_1587574813_03b4455b40.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new PlaylistManagerReceiver();
            if (playlistReceiver != null) {
                broadcastManager.registerReceiver(playlistReceiver, filter);
            }
        }

        updateUi();
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.audio_main);
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // Set when the framework retains state for a configuration change, and cleared again in
        // onPause.
        retainingInstance = true;

        return super.onRetainCustomNonConfigurationInstance();
    }

    @Override
    protected void onRestoreInstanceState(Bundle instanceState) {
        super.onRestoreInstanceState(instanceState);
    }

    /**
     * Rebuilds the playback controls from the service. When the service is on this list, the seek
     * bar is enabled, duration, position and title are filled, polling starts, and a seek listener
     * is attached. Otherwise every control is reset to the no-track state.
     */
    private void updateUi() {
        // Looked up on every call because onStop clears the field.
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null) {
            if (audioService != null && isPlayingThisPlaylist()) {
                seekBar.setEnabled(true);
                if (audioService.hasTrack()) {
                    seekBar.setMax(audioService.getDuration());
                    // The service's now-playing text replaces the title only when no title view is
                    // cached, no text is known, or the title shows the no-track string, so an
                    // error message already shown is kept.
                    if (trackTitle == null || statusText == null || statusText.equals(getString(R.string.no_track))) {
                        setTrackTitle(audioService.getNowPlayingText());
                    }
                    String timeLabel;
                    int position = audioService.getPosition();
                    if (position != -1) {
                        seekBar.setProgress(position);
                        timeLabel = TimeFormatter.format(position);
                    } else {
                        seekBar.setProgress(0);
                        timeLabel = "0:00";
                    }
                    setCurrentTime(timeLabel);

                    int duration = audioService.getDuration();
                    setTotalTime(duration != -1 ? TimeFormatter.format(duration) : "0:00");

                    // Each call while playing queues another progressRunnable, which then keeps
                    // itself alive until playback stops.
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressRunnable, 1000L);
                    }
                } else {
                    seekBar.setProgress(0);
                }

                // Only user drags seek. The listener is replaced on each updateUi call and checks
                // the list again before seeking, but the label always follows the drag.
                seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        if (fromUser && audioService != null) {
                            if (isPlayingThisPlaylist()) {
                                audioService.seekTo(progress);
                            }
                            setCurrentTime(TimeFormatter.format(progress));
                        }
                    }
                });
                updatePlayPause(audioService.isPlaying());
            } else {
                seekBar.setEnabled(false);
                seekBar.setProgress(0);
                updatePlayPause(false);
                setCurrentTime("0:00");
                setTotalTime("0:00");
                setTrackTitle(getString(R.string.no_track));
                resetBlink();
                // Rows are redrawn so no row stays marked as playing. recyclerView must be set,
                // which onCreate does before any onStart.
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Expandable lists are saved on stop unless the manager is still writing a save, so a
        // reorder or mode change made here survives.
        if (playlistExpandable && !Audioplayer_1587574813_03b4455b40_PlaylistManager.isBusySaving(this)) {
            savePlaylist();
        }

        if (cacheSyncTask != null) {
            // The cache pass is cancelled so it does not touch cache entries after the screen has
            // stopped. The pass checks isCancelled between items.
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }

        // binding means a bind was requested but may not have connected yet, so the unbind happens
        // in that case too, and binding is cleared afterwards.
        if (cacheBound || binding) {
            unbindService(cacheConnection);
            cacheBound = false;
        }
        if (serviceBound || binding) {
            unbindService(playbackConnection);
            serviceBound = false;
            binding = false;
        }

        if (audioReceiver != null) {
            broadcastManager.unregisterReceiver(audioReceiver);
            audioReceiver = null;
        }

        if (ringtoneReceiver != null) {
            broadcastManager.unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }

        if (playlistReceiver != null) {
            broadcastManager.unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }

        // Cleared so the next updateUi or setTrackTitle call finds the views again instead of
        // using stale ones.
        trackTitle = null;
        seekBar = null;

        hideRefreshItem();
    }

    /**
     * Sets up the controls and the list, restores dialog and refresh state, reads the autoplay
     * extra, and starts getting the list. An expandable list is loaded through the manager, a
     * plain one is built from resource arrays at once, and while the manager is busy only the
     * flags are set.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before onStart, which registers receivers through it.
        broadcastManager = LocalBroadcastManager.getInstance(this);

        setToolbarTitle(R.string.Audioplayer_1587574813_03b4455b40_activity_title);

        ViewStub controlsStub = (ViewStub) findViewById(R.id.music_controls);
        if (controlsStub != null) {
            controlsStub.setLayoutResource(R.layout.music_controls);
            // NO_ID leaves the inflated layout's root with its own id instead of the stub's.
            controlsStub.setInflatedId(View.NO_ID);
            View buttonLayout = controlsStub.inflate();
            if (buttonLayout == null) {
                controlsStub.setVisibility(View.GONE);
            }
        }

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

        ImageButton shuffleView = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (shuffleView != null) {
            shuffleView.setOnClickListener(this);
        }

        ImageButton repeatView = (ImageButton) findViewById(R.id.indicator_repeat);
        if (repeatView != null) {
            repeatView.setOnClickListener(this);
        }

        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(
                layoutManager
        );

        if (appColor == -1) {
            appColor = AppColors.getAccentColor(this);
        }

        // true when a track info dialog was showing or being fetched before recreation
        boolean trackInfoPending;
        // Restores the track-info dialog state, the title text and the refresh flags written by
        // onSaveInstanceState. The key strings must match that method exactly.
        if (savedInstanceState != null) {
            trackInfoPending = savedInstanceState.getBoolean("ShowingTrackInfo");
            showingTrackInfo = trackInfoPending;
            lastBadHtml = savedInstanceState.getString("LastBad7Html");

            // A non-null item means a fetch was under way when the screen was recreated, so the
            // dialog is treated as pending even if it was not showing.
            trackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            if (trackInfoItem != null) {
                trackInfoPending = true;
            }
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");

            if (statusText != null) {
                setTrackTitle(statusText);
            }

            refreshInProgress = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        } else {
            trackInfoPending = false;
        }

        Intent intent = getIntent();
        if (intent != null) {
            // -1 means no autoplay. The notification flag is read but does not change any state.
            autoPlayIndex = intent.getIntExtra("AutoPlayTrack", -1);
            intent.getBooleanExtra("fromNotification", false);
        }
        autoPlayFirst = false;

        // While the manager is busy loading, no new load is started. The running one reports to
        // the receiver registered in onStart.
        if (!Audioplayer_1587574813_03b4455b40_PlaylistManager.isBusyLoading(this)) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Audioplayer_1587574813_03b4455b40_track_types,
                                                            R.array.Audioplayer_1587574813_03b4455b40_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                // A list saved within the last 86,400,000 ms (24 hours) is accepted. When a
                // track-info dialog is showing or pending, 0 is passed instead.
                startPlaylistLoad(!showingTrackInfo && !trackInfoPending ? 86400000L : 0L);
            } else {
                // Non-expandable lists are built in place from the four resource arrays, with the
                // current modes and the class name as id, the same id expandPlaylist gives its
                // list.
                Playlist.PlaylistExpander builder = new Playlist.PlaylistExpander(this);
                builder.folder = "Audioplayer_1587574813_03b4455b40/playlist_2";
                Playlist.PlaylistExpander resourceBuilder = builder.withResources(this,
                                      R.array.Audioplayer_1587574813_03b4455b40_track_files,
                                      R.array.Audioplayer_1587574813_03b4455b40_track_titles,
                                      R.array.Audioplayer_1587574813_03b4455b40_track_descriptions,
                                      R.array.Audioplayer_1587574813_03b4455b40_track_types);
                resourceBuilder.source = PlaylistSource.AUTOMATIC;
                resourceBuilder.shuffleMode = getShuffleMode();
                resourceBuilder.repeatMode = getRepeatMode();
                resourceBuilder.id = getClass().getName();
                playlist = resourceBuilder.build();
                refreshList();
            }
        } else {
            // With no saved state, the expandable flags are worked out again. After recreation,
            // the restored values are kept.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this, R.array.Audioplayer_1587574813_03b4455b40_track_types,
                                                                R.array.Audioplayer_1587574813_03b4455b40_track_files);
                needRefreshAction = playlistExpandable;
            }
            // If the manager is expanding, the spinner is shown, or remembered until the menu
            // exists.
            if (Audioplayer_1587574813_03b4455b40_PlaylistManager.isExpanding(this)) {
                showRefreshItem();
            }
        }

        // Volume keys adjust the music stream on this screen, not the ringer.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        AdHelper.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));

        Display defaultDisplay = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (defaultDisplay != null) {
            this.lastRotation = defaultDisplay.getRotation();
        }

        // Theme-derived tints are applied now, and onToolbarSwatchReady replaces them when the
        // swatch is ready.
        applyColors(-1);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Coming back to an expandable list re-runs whatever the manager last finished: EXPANDED
        // expands again and SAVED reloads with the 24-hour age limit.
        if (playlistExpandable) {
            AdHelper.reset();
        }
        if (playlistExpandable) {
            PlaylistStatus status = Audioplayer_1587574813_03b4455b40_PlaylistManager.getStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                startPlaylistLoad(86400000L);
            }
        }
    }

    /**
     * Explains why WRITE_SETTINGS is needed, and on OK opens the system screen for this package.
     * onActivityResult then checks the grant and resumes the pending request. Any other answer
     * clears it.
     */
    private void requestWriteSettingsPermission(int type, int index) {
        pendingType = type;
        pendingIndex = index;
        showAlert(getString(R.string.write_settings_permission_request),
                new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                                intent.setData(Uri.parse("package:com.ixlerel.dev478698.app693130"));
                                startActivityForResult(intent, REQ_SYSTEM_SETTINGS);
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                            default:
                                pendingType = -1;
                                pendingIndex = -1;
                                break;
                        }
                    }
                },
                new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialog) {
                        pendingType = -1;
                        pendingIndex = -1;
                    }
                });
    }

    static final int REQ_SYSTEM_SETTINGS = 50;

    /**
     * The result code is ignored because the system screen reports nothing useful.
     * canWriteSettings is checked again, and the storage-permission stage follows only with a full
     * pending request.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQ_SYSTEM_SETTINGS:
                if (canWriteSettings()) {
                    if (pendingType != -1 && pendingIndex != -1) {
                        setSoundWithPermission(pendingType, pendingIndex);
                    }
                } else {
                    pendingType = -1;
                    pendingIndex = -1;
                }
                break;
            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Empty or null text is ignored. The single Toast is created once and its text replaced each
     * time.
     */
    private void showToast(String s) {
        if (s != null && s.length() > 0) {
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(s);
                toast.show();
            }
        }
    }

    /**
     * Seeds the manager's current playlist with an empty list carrying the folder, modes and id.
     * The intent gives the resource array ids, and the manager fills in the tracks, saves the
     * result and answers with PLAYLIST_EXPANDED or ERROR while the spinner runs.
     */
    private void expandPlaylist() {
        Intent intent = new Intent("com.ixlerel.dev478698.app693130.Audioplayer_1587574813_03b4455b40.PlaylistManager.action.EXPAND",
                null, getApplicationContext(), Audioplayer_1587574813_03b4455b40_PlaylistManager.class);

        Playlist.PlaylistExpander builder = new Playlist.PlaylistExpander(this);
        builder.folder = "Audioplayer_1587574813_03b4455b40/playlist_2";
        builder.source = PlaylistSource.AUTOMATIC;
        builder.shuffleMode = getShuffleMode();
        builder.repeatMode = getRepeatMode();
        builder.id = getClass().getName();
        Audioplayer_1587574813_03b4455b40_PlaylistManager.setCurrentPlaylist(builder.build());

        intent.putExtra("com.ixlerel.dev478698.app693130.PlaylistManager.extra.FILES_RES_ID",
                R.array.Audioplayer_1587574813_03b4455b40_track_files);
        intent.putExtra("com.ixlerel.dev478698.app693130.PlaylistManager.extra.TITLES_RES_ID",
                R.array.Audioplayer_1587574813_03b4455b40_track_titles);
        intent.putExtra("com.ixlerel.dev478698.app693130.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                R.array.Audioplayer_1587574813_03b4455b40_track_descriptions);
        intent.putExtra("com.ixlerel.dev478698.app693130.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                R.array.Audioplayer_1587574813_03b4455b40_track_types);
        intent.putExtra("com.ixlerel.dev478698.app693130.PlaylistManager.extra.FILENAME",
                "Audioplayer_1587574813_03b4455b40_playlist.json");
        intent.putExtra("com.ixlerel.dev478698.app693130.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(intent);
        showRefreshItem();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);

        // The share entry is forced into the toolbar with its icon. When sharing is off, it is
        // removed.
        if (showShareMenuItem) {
            MenuItem item = menu.findItem(R.id.share);
            if (item != null) {
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (item != null) {
                    item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    item.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }

        // The refresh entry exists only for expandable lists. A spinner requested before the menu
        // existed is shown now that the item is available.
        if (needRefreshAction) {
            refreshItem = menu.findItem(R.id.refresh);
            if (refreshInProgress) {
                showRefreshItem();
            }
        } else {
            refreshItem = null;
            menu.removeItem(R.id.refresh);
        }

        // A superclass overload is called with the inflater and the flag false.
        return super.onCreateOptionsMenu(inflater, menu, false);
    }

    private static final int
            DIALOG_TRACK_INFO = 2,
            DIALOG_GETTING_TRACK_INFO = 3;

    /**
     * Creates the managed dialogs. The info view is inflated once per dialog and kept in
     * trackInfoView so onPrepareDialog can fill it. Closing the info dialog clears
     * showingTrackInfo, so it is not restored after recreation.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case DIALOG_TRACK_INFO:
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.audio_context_menu_track_info)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                showingTrackInfo = false;
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                showingTrackInfo = false;
                            }
                        })
                        .create();
                break;
            case DIALOG_GETTING_TRACK_INFO:
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Cancelling the progress dialog stops a running fetch, clears the pending
                        // item and removes the dialog, so it is built again for the next request.
                        if (trackInfoTask != null) {
                            trackInfoTask.cancel(true);
                            trackInfoTask = null;
                            trackInfoItem = null;
                            removeDialog(DIALOG_GETTING_TRACK_INFO);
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

    /**
     * Runs on every showDialog call. For the info dialog, it fills the title (falling back to the
     * no-title string) and shows or hides each section's heading, divider and text by whether its
     * value is non-empty.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == DIALOG_TRACK_INFO) {
            if (showingTrackInfo && trackInfoView != null) {
                TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (titleText != null) {
                    titleText.setText(trackInfoTitle != null && trackInfoTitle.length() > 0 ?
                                      trackInfoTitle :
                                      getString(R.string.track_has_no_title));
                }

                View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                View artistLine = trackInfoView.findViewById(R.id.artist_line);
                TextView artistView = (TextView) trackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.VISIBLE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.VISIBLE);
                    }
                    if (artistView != null) {
                        artistView.setText(trackInfoArtist);
                        artistView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.GONE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.GONE);
                    }
                    if (artistView != null) {
                        artistView.setVisibility(View.GONE);
                    }
                }

                View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                View albumLine = trackInfoView.findViewById(R.id.album_line);
                TextView albumView = (TextView) trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.VISIBLE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.VISIBLE);
                    }
                    if (albumView != null) {
                        albumView.setText(trackInfoAlbum);
                        albumView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.GONE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.GONE);
                    }
                    if (albumView != null) {
                        albumView.setVisibility(View.GONE);
                    }
                }

                View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                View yearLine = trackInfoView.findViewById(R.id.year_line);
                TextView yearView = (TextView) trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.VISIBLE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.VISIBLE);
                    }
                    if (yearView != null) {
                        yearView.setText(trackInfoYear);
                        yearView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.GONE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.GONE);
                    }
                    if (yearView != null) {
                        yearView.setVisibility(View.GONE);
                    }
                }

                View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                TextView shoutcastView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastView != null) {
                        shoutcastView.setText(trackInfoShoutcast);
                        shoutcastView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.GONE);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.GONE);
                    }
                    if (shoutcastView != null) {
                        shoutcastView.setVisibility(View.GONE);
                    }
                }

                View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                View descriptionLine = trackInfoView.findViewById(R.id.description_line);
                TextView descriptionView = (TextView) trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.VISIBLE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.VISIBLE);
                    }
                    if (descriptionView != null) {
                        descriptionView.setText(trackInfoDescription);
                        descriptionView.setVisibility(View.VISIBLE);

                        final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            // The scroll is posted so it runs after layout, when the restored
                            // offset from trackInfoScrollY can be reached.
                            scrollView.post(new Runnable() {
                                @Override
                                public void run() {
                                    scrollView.scrollTo(0, trackInfoScrollY);
                                }
                            });
                        }
                    }
                } else {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.GONE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.GONE);
                    }
                    if (descriptionView != null) {
                        descriptionView.setVisibility(View.GONE);
                    }
                }
            }
        } else if (id == DIALOG_GETTING_TRACK_INFO) {
            // The fetch is chosen by item kind. For a live stream, AudioLoader runs unless
            // isNewHtml says the URI was already seen, in which case empty metadata is shown. For
            // an asset, AssetInfoTask runs. Anything else goes to UrlInfoTask.
            AudioItem audioItem = trackInfoItem;
            if (audioItem != null) {
                if (audioItem.type.isLive()) {
                    if (isNewHtml(audioItem.uri)) {
                        trackInfoItem = audioItem;
                        // The listener hands metadata to showTrackInfo, which posts back to the UI
                        // thread.
                        AudioLoader.Listener processor = new AudioLoader.Listener() {
                            @Override
                            public void onMetadataLoaded(StreamMetadata metadata) {
                                showTrackInfo(audioItem, metadata);
                                trackInfoTask = null;
                            }

                            @Override
                            public void onError(String url, int code) {
                                // A page that cannot be fetched (-1) or is no status line (-3)
                                // is not asked for again.
                                if (code == -1 || code == -3) {
                                    lastBadHtml = url;
                                }
                            }
                        };
                        AudioLoader loader = new AudioLoader(processor);
                        trackInfoTask = loader;
                        loader.execute(new String[]{audioItem.uri});
                    } else {
                        showTrackInfo(audioItem, StreamMetadata.empty());
                    }
                } else {
                    trackInfoItem = audioItem;
                    // One listener serves both the asset and the URL task. It clears the task and
                    // item, then posts the dialog update to the UI thread.
                    TrackInfoTask.Listener processor = new TrackInfoTask.Listener() {
                        @Override
                        public void onTrackInfo(final String title, final String album,
                                                final String artist, final String year) {
                            trackInfoTask = null;
                            trackInfoItem = null;
                            if (handler != null) {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        removeDialog(DIALOG_GETTING_TRACK_INFO);
                                        // The file's own title wins; the item's title stands in.
                                        trackInfoTitle = title != null && title.length() > 0 ?
                                                title : audioItem.title;
                                        trackInfoArtist = artist;
                                        trackInfoAlbum = album;
                                        trackInfoYear = year;
                                        trackInfoShoutcast = "";
                                        trackInfoDescription = audioItem.description;
                                        trackInfoScrollY = 0;
                                        showingTrackInfo = true;
                                        showDialog(DIALOG_TRACK_INFO);
                                    }
                                });
                            }
                        }
                    };
                    if (audioItem.isAsset()) {
                        AssetInfoTask assetTask = new AssetInfoTask(processor);
                        trackInfoTask = assetTask;
                        try {
                            String urlString = audioItem.uri;
                            // Assets inside a playlist folder are opened by relative path.
                            // Example: folder "music" and uri "a.mp3" give "music/a.mp3". playlist
                            // may be null here.
                            String folder = playlist != null ? playlist.folder : null;
                            if (folder != null && !"".equals(folder)) {
                                urlString = folder + "/" + urlString;
                            }
                            // openFd throws IOException when the asset cannot be opened as a file
                            // descriptor, for example when it is missing, and that leads to the
                            // toast below instead of a fetch.
                            assetTask.execute(new AssetFileDescriptor[]{getAssets().openFd(urlString)});
                        } catch (IOException ioe) {
                            // On failure, the pending state is cleared and the progress dialog is
                            // replaced by a toast naming the item.
                            ioe.printStackTrace();
                            trackInfoTask = null;
                            trackInfoItem = null;
                            if (handler != null) {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        removeDialog(DIALOG_GETTING_TRACK_INFO);
                                        String msg = describeItem(audioItem);
                                        Toast.makeText(Audioplayer_1587574813_03b4455b40.this,
                                                msg + " " +
                                                        getString(R.string.could_not_load_track_info),
                                                Toast.LENGTH_LONG)
                                                .show();
                                    }
                                });
                            }
                        }
                    } else {
                        // Items that are neither live nor assets are read from their URI by
                        // UrlInfoTask.
                        UrlInfoTask urlTask = new UrlInfoTask(processor);
                        trackInfoTask = urlTask;
                        urlTask.execute(new String[]{audioItem.uri});
                    }
                }
            } else {
                // Without a stored item, for example after recreation with nothing pending, the
                // progress dialog is removed and the track-not-available toast is shown.
                if (handler != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            removeDialog(DIALOG_GETTING_TRACK_INFO);
                            Toast.makeText(Audioplayer_1587574813_03b4455b40.this,
                                    R.string.error_track_is_not_available, Toast.LENGTH_LONG).show();
                        }
                    });
                }
            }
        }
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        // The content ad is reloaded into the same layout that onCreate used.
        AdHelper.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    }

    @Override
    public void onDestroy() {
        // A running metadata fetch is cancelled so it does not post dialogs to a destroyed screen.
        // The service reference is dropped as well.
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        trackInfoItem = null;
        audioService = null;

        super.onDestroy();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Checks the submenu entries that match the current modes. SEQUENTIAL maps to off and any
        // other shuffle mode to on, and unknown repeat modes fall back to off.
        MenuItem shuffleMenuItem = menu.findItem(R.id.shuffle_mode);
        if (shuffleMenuItem != null) {
            SubMenu shuffleSubMenu = shuffleMenuItem.getSubMenu();
            if (shuffleSubMenu != null) {
                ShuffleMode mode = getShuffleMode();
                int optionId;
                if (mode == ShuffleMode.SEQUENTIAL) {
                    optionId = R.id.shuffle_mode_off;
                } else {
                    optionId = R.id.shuffle_mode_on;
                }
                MenuItem modeItem = shuffleSubMenu.findItem(optionId);
                if (modeItem != null) {
                    modeItem.setChecked(true);
                }
            }
        }
        MenuItem repeatMenuItem = menu.findItem(R.id.repeat_mode);
        if (repeatMenuItem != null) {
            SubMenu repeatSubMenu = repeatMenuItem.getSubMenu();
            if (repeatSubMenu != null) {
                RepeatMode mode = getRepeatMode();
                int optionId;
                switch (mode) {
                    case OFF:
                        optionId = R.id.repeat_mode_off;
                        break;
                    case ONE_TRACK:
                        optionId = R.id.repeat_mode_single;
                        break;
                    case ALL_TRACKS:
                        optionId = R.id.repeat_mode_all;
                        break;
                    default:
                        optionId = R.id.repeat_mode_off;
                        break;
                }
                MenuItem modeItem = repeatSubMenu.findItem(optionId);
                if (modeItem != null) {
                    modeItem.setChecked(true);
                }
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The scroll position is saved on every pause so restoreScroll can return to it after
        // reloads or recreation.
        saveScroll();
        retainingInstance = false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            // Always reports that there is no current track.
            case R.id.goto_current_track:
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
            case R.id.share:
                // Share text comes first from the service's now-playing text (ignoring the
                // no-track string) plus the item URI, then from this list's current item through
                // describeItem, and finally from the app name. For example, text "Song" with
                // stream URI "s1" gives the listening_to text for "Song" followed by " s1".
                String info = "";
                if (audioService != null && audioService.hasTrack()) {
                    String trackTitle = audioService.getNowPlayingText();
                    if (trackTitle != null && trackTitle.length() > 0 &&
                            !trackTitle.equals(getString(R.string.no_track))) {
                        info = getString(R.string.listening_to, trackTitle);
                    }
                    AudioItem trackItem = audioService.getCurrentItem();
                    if (trackItem != null && trackItem.hasUri()) {
                        if (info.length() > 0) {
                            info += " ";
                        }
                        info += trackItem.uri;
                    }
                } else if (playlist != null && playlist.getCurrentIndex() != -1) {
                    info = describeItem(playlist.getCurrentItem());
                }
                if (info.length() == 0) {
                    info = getString(R.string.listening_to, AppColors.getAppName(this, appColor));
                }
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, info);
                startActivity(shareIntent);

                handled = true;
                break;
            case R.id.stop:
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null, this,
                            audioService.getClass());
                    startService(intent);
                }
                handled = true;
                break;
            case R.id.shuffle_mode_on:
                setShuffleMode(ShuffleMode.SHUFFLE, null);
                break;
            case R.id.shuffle_mode_off:
                setShuffleMode(ShuffleMode.SEQUENTIAL, null);
                break;
            case R.id.repeat_mode_off:
                // Repeat entries act only when a list exists. Otherwise they fall through to the
                // superclass.
                if (playlist != null) {
                    setRepeatMode(RepeatMode.OFF, null);
                    handled = true;
                }
                break;
            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                    handled = true;
                }
                break;
            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    handled = true;
                }
                break;
            case R.id.refresh:
                // The scroll position is saved before re-expanding, so refreshList can return to
                // the same row once PLAYLIST_EXPANDED arrives.
                saveScroll();
                expandPlaylist();

                getEventName();
                getActivityTitleForAnalytics();

                handled = true;
                break;
            default:
                break;
        }
        return handled || super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The request code is the sound kind set in setSoundWithPermission, and the row comes from
        // pendingIndex. The pending request is cleared for every code, whether granted or not.
        switch (requestCode) {
            case PERM_SET_RINGTONE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setRingtone(pendingIndex, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            case PERM_SET_NOTIFICATION_SOUND:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setRingtone(pendingIndex, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            case PERM_SET_ALARM_SOUND:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setRingtone(pendingIndex, RingtoneManager.TYPE_ALARM);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
        pendingType = -1;
        pendingIndex = -1;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Keys must match those read in onCreate. The scroll offset is read live from the open
        // dialog so it survives recreation.
        super.onSaveInstanceState(outState);
        if (trackInfoItem != null) {
            outState.putParcelable("GettingTrackInfo", trackInfoItem);
        }
        outState.putString("LastBad7Html", lastBadHtml);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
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
        outState.putBoolean("StartProgressWhenActionReady", refreshInProgress);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }
}
