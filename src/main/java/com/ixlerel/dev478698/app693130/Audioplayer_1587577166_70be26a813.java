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
 * Acts as its own click listener for the transport buttons and as the adapter's item-click and
 * context-menu listener, so a row tap goes to playTrackAt and a long press to
 * onCreateItemContextMenu, whose group and item ids come back through onContextItemSelected.
 */
public class Audioplayer_1587577166_70be26a813 extends AndromoActivity
        implements
        View.OnClickListener,
        PlaylistAdapter.ItemClickListener,
        PlaylistAdapter.ContextMenuListener {

    /**
     * One ThemeChecker is shared by every instance of this screen; isParentReachable is the only
     * reader here and asks it whether the "material" theme applies.
     */
    private static AndromoActivity.ThemeChecker themeChecker = new AndromoActivity.ThemeChecker();

    private static boolean sEnabled = true;

    private ImageButton playButton;
    private ImageButton pauseButton;
    private SeekBar seekBar;

    private TextView trackTitleView;
    /**
     * Mirrors the last text put in the title view through setTrackTitle, is written to and read
     * from saved state, and is compared with the no_track string to decide whether an incoming
     * title may overwrite the current one.
     */
    private String statusText;
    private TextView currentTimeView;
    private TextView totalTimeView;

    protected LinearLayoutManager layoutManager;
    protected RecyclerView recyclerView;

    /**
     * This screen's list; null until built in onCreate or delivered by PlaylistManagerReceiver,
     * and it may become the very instance the service holds after onServiceConnected adopts the
     * service's matching list.
     */
    private Playlist playlist;
    private AudioServiceReceiver audioServiceReceiver;
    private SetRingtoneReceiver setRingtoneReceiver;
    private PlaylistManagerReceiver playlistManagerReceiver;

    /**
     * True while the track-info dialog is meant to be visible; saved in state so a recreated
     * screen can refill it, and set false by the dialog's OK button or cancel.
     */
    boolean showingTrackInfo;
    private View trackInfoView;
    /**
     * Vertical scroll offset of the track-info dialog's scroll view, captured in
     * onSaveInstanceState and reapplied by a posted scrollTo in onPrepareDialog; reset to 0 when
     * new info arrives.
     */
    int trackInfoScrollY;

    /**
     * Text fields of the track-info dialog. showTrackInfo or the tag listener fills them before
     * showDialog, and onPrepareDialog hides any section whose text is null or empty. All of them
     * survive recreation through saved state.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;

    /**
     * Item whose info is being fetched; non-null means a fetch is pending. It is saved as a
     * parcelable, and on restore it forces loadPlaylist with a zero age limit.
     */
    AudioItem trackInfoItem;
    /**
     * The fetch currently running for the info dialog; cancelled from the progress dialog's cancel
     * listener and from onDestroy, and cleared as each path delivers its result.
     */
    TrackInfoTask trackInfoTask;
    /**
     * URL of the last live stream whose metadata came back null or empty; isDifferentFromLastBad
     * compares against it so the loader is not run again for that stream. Declared volatile so a
     * write from any thread is seen by later reads.
     */
    volatile String lastBadHtml;

    private BindTask cacheConnectionItem;
    /**
     * A new sync task is started on every cache-service connection and cancelled in onStop, so at
     * most the latest one is referenced here.
     */
    private CacheSyncTask cacheSyncTask;
    /**
     * The bound flag is set in the connection callback, while the binding flag is set as soon as
     * bindService is called; onStop unbinds when either is set, so a bind still in progress is
     * released too.
     */
    private boolean cacheServiceBound;
    private boolean cacheServiceBinding;
    private AudioCacheService audioCacheService;
    private MenuItem refreshMenuItem;
    /**
     * Remembers a request to show the refresh progress made before the options menu existed;
     * onCreateOptionsMenu replays it once refreshMenuItem is found, and it is saved across
     * recreation.
     */
    private boolean startProgressWhenReady;
    /**
     * Whether the options menu keeps its refresh item; set true when the playlist is expandable,
     * otherwise the item is removed in onCreateOptionsMenu.
     */
    private boolean needRefreshAction;
    /**
     * Set from Playlist.isExpandable in onCreate or from saved state; when true, onStop saves the
     * list and onRestart may reload or re-expand it.
     */
    private boolean playlistExpandable;
    /**
     * When true, refreshAdapter or the service connection plays track 0 once both the list and the
     * service are present, then clears it.
     */
    private boolean autoPlayPending;
    /**
     * Set true when the base class is asked to retain a non-configuration instance and back to
     * false in onPause.
     */
    private boolean retainingInstance;

    /**
     * -1 until onCreate fills it from AppColors.getAccentColor.
     */
    int accentColor = -1;
    /**
     * Both colours are replaced by applyToolbarTheme; the active one tints the transport buttons,
     * title and times, the inactive one tints shuffle and repeat indicators when their mode is
     * off.
     */
    private int activeColor = 0xDFFFFFFF;
    private int inactiveColor = 0xDFFFFFFF;
    /**
     * These flags decide which context-menu entries onCreateItemContextMenu adds and whether
     * onContextItemSelected acts on them; the ringtone entry also needs a phone.
     */
    private boolean ringtoneMenuEnabled = true;
    private boolean notificationMenuEnabled = true;
    private boolean alarmMenuEnabled = true;
    private boolean shareMenuEnabled = true;

    /**
     * Controls whether the toolbar share item is pinned as an action or removed from the options
     * menu.
     */
    private boolean shareActionEnabled = true;

    /**
     * Created on first use by showToast and reused afterwards, with its text replaced for each new
     * message.
     */
    private Toast toast = null;

    /**
     * Flipped on each blink tick; it starts false, so the first tick hides the current time and
     * the next one shows it.
     */
    private boolean titleBlinkVisible = false;

    /**
     * Created while the activity is constructed, so it posts to that thread's looper; fetch
     * results are routed through it before touching dialogs and fields.
     */
    private final Handler handler = new Handler();
    /**
     * Rotation of the default display read once in onCreate; stays -1 if no display is returned.
     */
    private int displayRotation = -1;
    /**
     * Track index from the launch intent's "AutoPlayTrack" extra, -1 when absent; it is consumed
     * once, by whichever of onServiceConnected or refreshAdapter first has both list and service.
     */
    private int autoPlayTrack = -1;

    /**
     * Connection for AudioService, bound in onStart and in playTrackAt when not yet bound, and
     * released in onStop.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {

        // Runs when the audio service binding completes. If the service has no list, it takes this
        // screen's. If its list matches, this screen adopts the service's instance so both share
        // one current index and state. In both cases autoplay is switched off and trackIndex
        // reset, so binding alone never starts a track.
        @Override
        public void onServiceConnected(final ComponentName name, final IBinder service) {

            final ServiceBinder binder = (ServiceBinder) service;
            audioService = (AudioService) binder.serviceRef.get();
            serviceBound = true;

            // Called before the list handling so the seek bar, times, buttons and title reflect
            // the service at once; with no matching list it resets them to zeros and the no-track
            // title.
            updateSeekBar();

            // Reconnecting while this screen's list is paused restarts the blinking current time,
            // matching what the Paused broadcast does while the screen is up.
            if (audioService != null &&
                    isPlayingCurrentPlaylist() &&
                    audioService.getState() == AudioService.PlaybackState.Paused) {

                if (titleBlinker != null) {
                    titleBlinker.start();
                }
            }

            if (playlist != null && audioService != null) {
                final Playlist servicePlaylist = audioService.getPlaylist();
                if (servicePlaylist == null || servicePlaylist.size() == 0) {

                    audioService.setPlaylist(playlist);
                    audioService.trackIndex = 0;
                    audioService.setAutoPlay(false);

                } else {
                    // If the contents do not match, nothing changes here: the service keeps
                    // playing its own list and this screen keeps showing its own.
                    boolean match = playlist.isSameAs(servicePlaylist);
                    if (match) {
                        playlist = servicePlaylist;
                        audioService.trackIndex = 0;
                        audioService.setAutoPlay(false);

                        // The adapter is moved to the adopted instance so rows read the same
                        // current index and state the service updates.
                        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.setPlaylist(servicePlaylist);
                        }
                    }
                }

                // A launch-requested track takes priority over a pending autoplay of track 0; both
                // are consumed so a later reconnect does not start them again.
                if (autoPlayTrack >= 0) {
                    playTrackAt(autoPlayTrack);
                    autoPlayTrack = -1;
                    autoPlayPending = false;
                } else if (autoPlayPending) {
                    playTrackAt(0);
                    autoPlayPending = false;
                }
            }

            // sets up the shuffle/repeat buttons whether or not the service is playing
            updateShuffleIcon(getShuffleMode());
            updateRepeatIcon(getRepeatMode());
        }

        @Override
        public void onServiceDisconnected(final ComponentName name) {
            // Only the flag is cleared; audioService keeps its reference until onDestroy sets it
            // to null.
            serviceBound = false;
        }
    };

    /**
     * Connection for AudioCacheService; each connect names the cache files and starts a fresh
     * CacheSyncTask that reconciles this list's cache records.
     */
    private ServiceConnection cacheServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(final ComponentName name, final IBinder service) {

            final ServiceBinder binder = (ServiceBinder) service;
            audioCacheService = (AudioCacheService) binder.serviceRef.get();
            cacheServiceBound = true;

            // The shared and per-screen cache files are named before the sync task runs, since the
            // task reads records through this service.
            audioCacheService.setSharedCacheFile("audio_cache.dat");
            audioCacheService.setCacheFile("Audioplayer_1587577166_70be26a813_cache.dat");
            cacheSyncTask = new CacheSyncTask();
            // The task reaches the screen's list and both services through this reference, so it
            // must be set before execute.
            cacheSyncTask.player = Audioplayer_1587577166_70be26a813.this;
            cacheSyncTask.execute();
        }

        @Override
        public void onServiceDisconnected(final ComponentName name) {
            // Clearing the flag lets onStop skip unbinding a connection that is already gone.
            cacheServiceBound = false;
            cacheConnectionItem = null;
        }
    };

    /**
     * Builds "title (artist, album, year)" with empty parts and their commas left out, then a
     * space and the item's uri when hasUri is true, all wrapped in the listening_to string.
     * Example: title "Song", artist empty, album "Live", year "2001", no uri gives "Song (Live,
     * 2001)". An item with no title yields just its uri, and a null item wraps an empty text.
     */
    private String getListeningToText(AudioItem item) {

        String text = "";
        if (item != null) {
            String itemTitle = item.title;
            if ((itemTitle != null) && (itemTitle.length() > 0)) {
                String description = item.artist;
                String extra1 = item.album;
                String extra2 = item.year;

                boolean hasDescription = ((description != null) && (description.length() > 0));
                boolean hasExtra1 = ((extra1 != null) && (extra1.length() > 0));
                boolean hasExtra2 = ((extra2 != null) && (extra2.length() > 0));
                // With a title but none of the three extras the parentheses are skipped and the
                // text is the bare title.
                if (hasDescription || hasExtra1 || hasExtra2) {
                    text = itemTitle + " (";
                    if (hasDescription) {
                        text += description;
                        if (hasExtra1) {
                            text += ", " + extra1;
                        }
                        if (hasExtra2) {
                            text += ", " + extra2;
                        }
                    } else if (hasExtra1) {
                        text += extra1;
                        if (hasExtra2) {
                            text += ", " + extra2;
                        }
                    } else if (hasExtra2) {
                        text += extra2;
                    }
                    text += ")";
                } else {
                    text = itemTitle;
                }

                // The uri is appended after the title part whenever the item says it has one,
                // separated by one space.
                if (item.hasUri()) {
                    if (text.length() > 0) {
                        text += " ";
                    }
                    text += item.uri;
                }
            } else {
                String url = item.uri;
                if ((url != null) && (url.length() > 0)) {
                    text = item.uri;
                }
            }
        }

        String result = getString(R.string.listening_to, text);
        return result;
    }

    /**
     * Type 1, 2 or 3 selects ringtone, notification or alarm and doubles as the permission request
     * code, so onRequestPermissionsResult can map the answer back. The type and track index are
     * parked in the pending fields across the asynchronous prompt, and each path that ends the
     * flow resets them to -1.
     */
    private void requestRingtonePermission(final int type, final int index) {

        pendingRequestCode = type;
        pendingTrackIndex = index;

        final String permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        int result = ContextCompat.checkSelfPermission(this, permission);
        if (result != PackageManager.PERMISSION_GRANTED) {

            // When the platform asks for a rationale, a confirm dialog explains first; OK issues
            // the request with the parked type, while Cancel or dismissing the dialog drops the
            // pending request.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {

                final String message = getString(R.string.file_save_permission_request);
                DialogInterface.OnClickListener confirmListener = new Dialog.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // showConfirmDialog passes this same listener for both buttons, so the
                        // switch on which tells OK from Cancel.
                        switch (which) {
                            case Dialog.BUTTON_POSITIVE:
                                ActivityCompat.requestPermissions(
                                        Audioplayer_1587577166_70be26a813.this,
                                        new String[] {
                                                Manifest.permission.WRITE_EXTERNAL_STORAGE
                                        },
                                        pendingRequestCode);
                                break;
                            case Dialog.BUTTON_NEGATIVE:
                                pendingRequestCode = -1;
                                pendingTrackIndex = -1;
                                break;
                            default:
                                pendingRequestCode = -1;
                                pendingTrackIndex = -1;
                                break;
                        }
                    }
                };
                DialogInterface.OnCancelListener cancelListener = new Dialog.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        pendingRequestCode = -1;
                        pendingTrackIndex = -1;
                    }
                };
                showConfirmDialog(message, confirmListener, cancelListener);

            } else {
                // Without a rationale the request goes straight out; the answer arrives in
                // onRequestPermissionsResult with the type as its request code.
                ActivityCompat.requestPermissions(this, new String[] {
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                }, type);
            }
        } else {
            // the permission to write external storage is granted
            switch (type) {
                // Permission already held: the type picks the RingtoneManager kind directly; any
                // other value falls through and nothing is set.
                case 1:
                    setAsRingtone(index, RingtoneManager.TYPE_RINGTONE);
                    break;

                case 2:
                    setAsRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
                    break;

                case 3:
                    setAsRingtone(index, RingtoneManager.TYPE_ALARM);
                    break;
            }
            // The flow finished synchronously, so nothing is left pending.
            pendingRequestCode = -1;
            pendingTrackIndex = -1;
        }
    }

    /**
     * Parks the type and index, then asks the user to open the system write-settings screen for
     * this package with request code 50. onActivityResult with code 50 checks canWriteSettings
     * again and, if allowed, continues into requestRingtonePermission with the parked values.
     */
    private void requestWriteSettingsPermission(final int type, final int index) {

        pendingRequestCode = type;
        pendingTrackIndex = index;

        final String message = getString(R.string.write_settings_permission_request);
        DialogInterface.OnClickListener confirmListener = new Dialog.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case Dialog.BUTTON_POSITIVE:
                        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        // The settings screen opens for the package named in this URI.
                        intent.setData(Uri.parse("package:com.ixlerel.dev478698.app693130"));
                        startActivityForResult(intent, 50);
                        break;
                    case Dialog.BUTTON_NEGATIVE:
                        pendingRequestCode = -1;
                        pendingTrackIndex = -1;
                        break;
                    default:
                        pendingRequestCode = -1;
                        pendingTrackIndex = -1;
                        break;
                }
            }
        };
        DialogInterface.OnCancelListener cancelListener = new Dialog.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                pendingRequestCode = -1;
                pendingTrackIndex = -1;
            }
        };
        showConfirmDialog(message, confirmListener, cancelListener);
    }

    /**
     * Asks the PlaylistManager service to load the saved list file, passing the age limit as an
     * extra. Its answer comes back as PLAYLIST_LOADED, handled by adopting the list, or
     * PLAYLIST_NOT_LOADED, which triggers expandPlaylist. Callers pass 0 when a dialog must be
     * restored and 86400000 ms, one day, otherwise.
     */
    private void loadPlaylist(final long maxAgeInMillis) {
        final Intent serviceIntent = new Intent(
                "com.ixlerel.dev478698.app693130.Audioplayer_1587577166_70be26a813.PlaylistManager.action.LOAD",
                null, this, Audioplayer_1587577166_70be26a813_PlaylistManager.class);

        serviceIntent.putExtra("com.ixlerel.dev478698.app693130.PlaylistManager.extra.FILENAME",
                PLAYLIST_FILENAME);

        serviceIntent.putExtra("com.ixlerel.dev478698.app693130.PlaylistManager.extra.MAX_AGE_MILLISECS",
                maxAgeInMillis);

        startService(serviceIntent);
    }

    /**
     * Clears the pending-fetch fields first, then posts the dialog work through handler so it runs
     * on the handler's thread. Given usable stream metadata, it fills the title and a status
     * block; otherwise just the item title. Artist, album and year are blanked so those sections
     * are hidden. showDialog then leads to onPrepareDialog, which copies the fields into the view.
     */
    private void showTrackInfo(final AudioItem item, final StreamMetadata metadata) {

        trackInfoTask = null;
        trackInfoItem = null;

        if (handler != null) {
            handler.post(new Runnable() {

                @Override
                public void run() {

                    // The progress dialog is removed, not just dismissed, so the next showDialog
                    // for it builds a new one through onCreateDialog.
                    removeDialog(DIALOG_GETTING_TRACK_INFO);

                    String shoutcast;
                    // Metadata is compared by reference with StreamMetadata.empty(), so only that
                    // instance or null counts as having no stream data.
                    if ((metadata != null) && (metadata != StreamMetadata.empty())) {

                        final String newLine = System.getProperty("line.separator");

                        if (metadata.getSongTitle().length() > 0) {
                            // The current song is put under the item title after two line
                            // separators; for example "Radio" and song "Tune" give "Radio", a
                            // blank line, then "Tune".
                            trackInfoTitle = item.title + newLine + newLine + metadata.getSongTitle();
                        } else {
                            trackInfoTitle = item.title;
                        }

                        StringBuilder sb = new StringBuilder();
                        final int status = metadata.streamStatus;
                        String statusText;
                        // Any nonzero streamStatus is reported as online, zero as offline.
                        if (status != 0) {
                            statusText = getString(R.string.metadata_status_online);
                        } else {
                            statusText = getString(R.string.metadata_status_offline);
                        }
                        statusText += newLine;

                        sb.append(statusText);
                        // Listener counts, peak, maximum and bitrate follow, one per line, each
                        // formatted through its string resource.
                        sb.append(getString(R.string.metadata_current_listeners, metadata.currentListeners,
                                metadata.uniqueListeners));
                        sb.append(newLine);
                        sb.append(getString(R.string.metadata_peak_listeners, metadata.peakListeners));
                        sb.append(newLine);
                        sb.append(getString(R.string.metadata_max_listeners, metadata.maxListeners));
                        sb.append(newLine);
                        sb.append(getString(R.string.metadata_bitrate, metadata.bitrate));
                        shoutcast = sb.toString();

                    } else {
                        trackInfoTitle = item.title;
                        shoutcast = "";
                    }
                    trackInfoShoutcast = shoutcast;

                    // Stream metadata supplies no artist, album or year, so these are blanked and
                    // onPrepareDialog hides their sections.
                    trackInfoArtist = "";
                    trackInfoAlbum = "";
                    trackInfoYear = "";

                    trackInfoDescription = item.description;
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    showDialog(DIALOG_TRACK_INFO);

                    isDifferentFromLastBad(item.uri);
                }
            });
        }
    }

    /**
     * Applies the mode to this screen's list and to the service's list, then persists it. When
     * both fields refer to one instance, the first shuffle has already reordered it and
     * they are equal, so the list is not shuffled a second time.
     */
    private void setShuffleMode(final Playlist.ShuffleMode mode, final String message) {

        if (playlist != null) {
            playlist.shuffleMode = mode;
            if (mode == Playlist.ShuffleMode.SHUFFLE) {
                playlist.shuffle();
            }
        }
        Playlist servicePlaylist = (audioService != null) ? audioService.getPlaylist() : null;
        if (servicePlaylist != null) {
            servicePlaylist.shuffleMode = mode;
            if (mode == Playlist.ShuffleMode.SHUFFLE) {
                boolean match = (playlist != null) ? servicePlaylist.equals(playlist) : false;
                if (!match) {
                    servicePlaylist.shuffle();
                }
            }
        }

        // The icon reflects the requested mode even when neither list exists.
        updateShuffleIcon(mode);

        // Stored under PLAYLIST_MODE_KEY in the named preferences file, which getShuffleMode reads
        // first, so this value wins over whatever a loaded list carries.
        SharedPreferences preferences = getPreferences2();
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString(PLAYLIST_MODE_KEY, mode.name());
                editor.commit();
            }
        }

        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * SHUFFLE keeps the current drawable and uses the active colour; SEQUENTIAL and any other
     * value reset to the shuffle drawable in the inactive colour.
     */
    private void updateShuffleIcon(final Playlist.ShuffleMode mode) {
        ImageButton indicator = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (indicator != null) {
            int color;
            switch (mode) {
                case SEQUENTIAL:
                    indicator.setImageDrawable(getResources().getDrawable(
                            R.drawable.ic_shuffle_black_24dp));
                    color = inactiveColor;
                    break;
                case SHUFFLE:
                    color = activeColor;
                    break;
                default:
                    indicator.setImageDrawable(getResources().getDrawable(
                            R.drawable.ic_shuffle_black_24dp));
                    color = inactiveColor;
                    indicator.setColorFilter(color, PorterDuff.Mode.SRC_IN);
                    return;
            }
            indicator.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * The service gets the mode through its setter, and this screen's list through its field,
     * before the icon update and persisting under REPEAT_MODE_KEY, the key getRepeatMode reads
     * first.
     */
    private void setRepeatMode(final Playlist.RepeatMode mode, final String message) {

        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.repeatMode = mode;
        }

        updateRepeatIcon(mode);

        SharedPreferences preferences = getPreferences2();
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString(REPEAT_MODE_KEY, mode.name());
                editor.commit();
            }
        }

        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * OFF and unknown modes show the plain repeat drawable in the inactive colour, ONE_TRACK the
     * repeat-one drawable in the active colour, ALL_TRACKS the plain drawable in the active
     * colour, since the SRC_IN filter applied after the switch is the one left on the view.
     */
    private void updateRepeatIcon(final Playlist.RepeatMode mode) {
        ImageView indicator = (ImageView) findViewById(R.id.indicator_repeat);
        if (indicator != null) {
            int color;
            switch (mode) {
                case OFF:
                    indicator.setImageDrawable(getResources().getDrawable(
                            R.drawable.ic_repeat_black_24dp));
                    color = inactiveColor;
                    break;
                case ONE_TRACK:
                    indicator.setImageDrawable(getResources().getDrawable(
                            R.drawable.ic_repeat_one_black_24dp));
                    color = activeColor;
                    break;
                case ALL_TRACKS:
                    indicator.setImageDrawable(getResources().getDrawable(
                            R.drawable.ic_repeat_black_24dp));
                    indicator.setColorFilter(ThemeAttributes.getColor(this,
                            R.attr.colorPrimary));
                    color = activeColor;
                    break;
                default:
                    indicator.setImageDrawable(getResources().getDrawable(
                            R.drawable.ic_repeat_black_24dp));
                    color = inactiveColor;
                    indicator.setColorFilter(color, PorterDuff.Mode.SRC_IN);
                    return;
            }
            indicator.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * Both buttons share confirmListener, which receives the button constant as which; the cancel
     * listener covers back presses and touches outside the dialog.
     */
    private void showConfirmDialog(final String message,
                                   final DialogInterface.OnClickListener confirmListener,
                                   final DialogInterface.OnCancelListener cancelListener) {

        final AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setMessage(message)
                .setPositiveButton(android.R.string.ok, confirmListener)
                .setNegativeButton(android.R.string.cancel, confirmListener)
                .setOnCancelListener(cancelListener);

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Pause is shown only when the caller reports playing and this screen's list is the one the
     * service holds; otherwise play is shown. Either button is looked up once and cached.
     */
    private void updatePlayPauseButtons(boolean isPlaying) {

        boolean playing = isPlaying && isPlayingCurrentPlaylist();

        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {

            if (playing) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }

        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (playing) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * False for a null URL and for the URL that last produced empty metadata, so a stream already
     * known to return nothing is not fetched again.
     */
    private boolean isDifferentFromLastBad(String urlStr) {
        return (urlStr != null) && !urlStr.equals(lastBadHtml);
    }

    /**
     * Needs a connected cache service and a non-empty name, and checks the path the cache service
     * builds for that name on the file system.
     */
    private boolean cachedFileExists(final String fileName) {
        return (audioCacheService != null) && (fileName != null) && (fileName.length() > 0)
                && new File(audioCacheService.getCachePath(fileName)).exists();
    }

    /**
     * Hands newPlaylist to the service while keeping the service's current track. If the service's
     * list equals the list this screen now holds, index mapping is skipped. If it differs and is
     * not the same content as newPlaylist, the service keeps its own list untouched. Otherwise the
     * service's current index is reused when its item matches the service's current item, else the
     * item is searched in newPlaylist by object, then by uri. Example: service index -1, current
     * item found by uri at 2, so newPlaylist's current index becomes 2.
     */
    private void syncServicePlaylist(final Playlist newPlaylist) {
        if ((audioService != null) && (newPlaylist != null)) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                if (!servicePlaylist.equals(playlist)) {
                    if (!servicePlaylist.isSameAs(newPlaylist)) {
                        return;
                    }
                    int index = servicePlaylist.getCurrentIndex();
                    if (index == -1 || !AudioItem.areSame(servicePlaylist.getItem(index), audioService.getCurrentItem())) {
                        AudioItem item = audioService.getCurrentItem();
                        if (item != null) {
                            index = newPlaylist.indexOf(item);
                            if (index == -1) {
                                index = newPlaylist.indexOfUri(item.uri);
                            }
                        } else {
                            index = -1;
                        }
                    }
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                // Playback state is copied whenever the service had a list, so rows can show the
                // right play or pause marker.
                newPlaylist.playerState = audioService.getState();
            }
            // A service with no list receives newPlaylist directly, without any index mapping.
            audioService.setPlaylist(newPlaylist);
            audioService.trackIndex = 0;
        }
    }

    /**
     * Checks in order, each failing with a toast and return: external storage mounted, a list
     * present, a valid index with an item, not a live stream, and a phone when the type is
     * ringtone. Then the item, folder and type go to SetRingtoneService. getRingtoneTypeName
     * throws for any type other than the three RingtoneManager kinds, so only those may be passed.
     */
    private void setAsRingtone(final int index, final int ringtoneType) {

        if (!isExternalStorageMounted()) {
            Toast.makeText(
                    this,
                    getString(
                            R.string.unable_to_set_no_external_storage, getRingtoneTypeName(ringtoneType)),
                    Toast.LENGTH_LONG).show();
            return;
        }

        if (playlist == null) {
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            return;
        }

        final AudioItem audioItem = (playlist.isValidIndex(index)) ? playlist.getItem(index) : null;

        if (audioItem == null) {
            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG)
                    .show();
            return;
        }

        if (audioItem.type.isLive()) {
            Toast.makeText(this,
                    getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
            return;
        }

        // Only the ringtone kind needs a phone; notification and alarm sounds are still allowed on
        // devices without one.
        if (!hasPhoneService() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi,
                    Toast.LENGTH_LONG).show();
            return;
        }

        final Intent serverIntent = new Intent(this, SetRingtoneService.class);

        final String audioFolder = playlist.folder;

        serverIntent.putExtra("com.ixlerel.dev478698.app693130.SetRingtoneService.AUDIO_ITEM", audioItem);
        serverIntent.putExtra("com.ixlerel.dev478698.app693130.SetRingtoneService.AUDIO_FOLDER", audioFolder);
        serverIntent.putExtra("com.ixlerel.dev478698.app693130.SetRingtoneService.RINGTONE_TYPE", ringtoneType);

        startService(serverIntent);
    }

    /**
     * Looked up lazily and cached; a missing view leaves the call without effect.
     */
    private void setTotalTimeText(final String text) {
        if (totalTimeView == null) {
            totalTimeView = (TextView) findViewById(R.id.time_total);
        }
        if (totalTimeView != null) {
            totalTimeView.setText(text);
        }
    }

    /**
     * Use for setting the correct contrast for items placed on the toolbar.
     */
    private void applyToolbarTheme(int color) {

        // -1 means no explicit colour: the text colour of the toolbar_theme style is used, and if
        // that attribute is absent activeColor keeps its previous value.
        if (color == -1) {
            int theme = ThemeAttributes.getResourceId(this, R.attr.toolbar_theme);
            if (theme != 0) {
                color = ThemeAttributes.getTextColor(ThemeAttributes.getStyle(this, theme));
                activeColor = color;
            }
        } else {
            activeColor = color;
        }

        // The inactive colour starts equal to the active one and is derived from the toolbar style
        // when the theme provides one.
        inactiveColor = activeColor;
        int theme;
        theme = ThemeAttributes.getResourceId(this, R.attr.toolbar_theme);
        if (theme != 0) {
            inactiveColor = ThemeAttributes.getInactiveColor(ThemeAttributes.getStyle(this, theme),
                    activeColor);
        }

        ImageView button = (ImageView)findViewById(R.id.play);
        if (button != null) {
            button.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
        }
        button = (ImageView)findViewById(R.id.pause);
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

        button = (ImageView)findViewById(R.id.prev);
        if (button != null) {
            button.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
        }
        button = (ImageView)findViewById(R.id.next);
        if (button != null) {
            button.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
        }
        // Shuffle and repeat start in the inactive tint; updateShuffleIcon and updateRepeatIcon
        // retint them for the current mode later.
        button = (ImageView)findViewById(R.id.indicator_shuffle);
        if (button != null) {
            button.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
        }
        button = (ImageView)findViewById(R.id.indicator_repeat);
        if (button != null) {
            button.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
        }

        textView = (TextView)findViewById(R.id.time_total);
        if (textView != null) {
            textView.setTextColor(activeColor);
        }
    }

    /**
     * Background pass over this screen's list that reconciles the cache service's records with the
     * files on disk and with what the service is playing. It returns true if any record was
     * changed, and onPostExecute then redraws the rows. The player field must be set before
     * execute, and cancellation is checked before each item.
     */
    final class CacheSyncTask extends AsyncTask {

        Audioplayer_1587577166_70be26a813 player;

        @Override
        protected final Object doInBackground(final Object... params) {

            boolean result = false;
            final Playlist list = player.playlist;

            if ((list != null) && (player.audioCacheService != null)) {

                // With reading disabled every file counts as absent, so persistent records lose
                // that flag and downloaded ones drop back to NONE.
                final boolean readCache = CacheSettings.isCachingEnabled();
                final boolean writeCache = CacheSettings.canDownload();

                if (player.audioService != null) {
                    // Only when this list is the service's list can an item be the current one;
                    // otherwise an empty item is used so no item matches.
                    boolean currentList = list.isSameAs(player.audioService.getPlaylist());
                    AudioItem currentItem = (currentList)
                            ? (player.audioService.getCurrentItem()) : AudioItem.empty();
                    int count = list.size();
                    for (int i = 0; i < count; i++) {
                        if (isCancelled()) {
                            break;
                        }
                        AudioItem item = list.getItem(i);
                        if (item != null) {
                            String url = item.uri;
                            boolean isCurrentItem = item.isSameAs(currentItem);
                            if (player.audioCacheService.contains(url)) {
                                CacheItem cacheItem = player.audioCacheService.getItem(url);

                                // A persistent record whose file is gone, or cannot be read, loses
                                // the persistent flag.
                                if (cacheItem.persistent) {
                                    boolean fileExists = readCache && player.cachedFileExists(cacheItem.path);
                                    if (!fileExists) {
                                        player.audioCacheService.setPersistent(url, false);
                                        result = true;
                                    }
                                } else {
                                    // A downloaded record that is not yet persistent becomes
                                    // persistent if its file exists and goes back to NONE if not;
                                    // either way the rows need a redraw.
                                    if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {

                                        boolean fileExists = readCache && player.cachedFileExists(cacheItem.path);
                                        if (fileExists) {
                                            player.audioCacheService.setPersistent(url, true);
                                        } else {
                                            player.audioCacheService.setState(url, CacheItem.CacheState.NONE);
                                        }
                                        result = true;
                                    }
                                }

                                CacheItem.CacheState cacheState = cacheItem.state;

                                // Queued records start downloading only when downloads are allowed
                                // and the item is cacheable and not a live stream.
                                if (writeCache && cacheState == CacheItem.CacheState.QUEUED) {
                                    if (item.isCacheable()
                                            && !item.type.isLive()) {
                                        player.audioCacheService.download(item.uri);
                                    }
                                } else if (cacheState == CacheItem.CacheState.PLAYING
                                        || cacheState == CacheItem.CacheState.STREAMING) {

                                    // Records still marked playing or streaming are set to STOPPED
                                    // unless they belong to the current item of the playing list.
                                    if (!currentList || !isCurrentItem) {
                                        player.audioCacheService.setState(url, CacheItem.CacheState.STOPPED);
                                        result = true;
                                    }

                                }
                            }

                            // The current item's record follows the service: STREAMING or PLAYING
                            // while playing, PAUSED while paused, unchanged otherwise; this runs
                            // even when the cache had no record for it.
                            if (currentList && isCurrentItem) {
                                if (player.audioService.isPlaying()) {
                                    if (player.audioService.isStreaming()) {
                                        player.audioCacheService.setState(url, CacheItem.CacheState.STREAMING);
                                        result = true;
                                    } else {
                                        player.audioCacheService.setState(url, CacheItem.CacheState.PLAYING);
                                        result = true;
                                    }
                                } else if (player.audioService.isPaused()) {
                                    player.audioCacheService.setState(url, CacheItem.CacheState.PAUSED);
                                    result = true;
                                }
                            }
                        }
                    }
                } else {
                    // Without the audio service only the file-existence checks run, with no
                    // play-state updates.
                    int count = list.size();
                    for (int i = 0; i < count; i++) {
                        if (isCancelled()) {
                            break;
                        }
                        AudioItem item = list.getItem(i);
                        if (item != null) {
                            String url = item.uri;
                            if (player.audioCacheService.contains(url)) {
                                CacheItem cacheItem = player.audioCacheService.getItem(url);

                                if (cacheItem.persistent) {
                                    boolean fileExists = readCache && player.cachedFileExists(cacheItem.path);
                                    if (!fileExists) {
                                        player.audioCacheService.setPersistent(url, false);
                                        result = true;
                                    }
                                } else {
                                    if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {

                                        boolean fileExists = readCache && player.cachedFileExists(cacheItem.path);
                                        if (fileExists) {
                                            player.audioCacheService.setPersistent(url, true);
                                        } else {
                                            player.audioCacheService.setState(url, CacheItem.CacheState.NONE);
                                        }
                                        result = true;
                                    }
                                }
                            }
                        }
                    }
                }
            }

            return result;
        }

        /**
         * The background result is a Boolean; rows are redrawn only when it is true and the task
         * was not cancelled.
         */
        @Override
        protected final void onPostExecute(final Object result) {

            if (!isCancelled()
                    && ((Boolean)result).booleanValue()) {
                if (player.recyclerView != null) {
                    RecyclerView.Adapter<?> adapter = player.recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }

        @Override
        protected final void onCancelled() {
        }
    }

    /**
     * True only with a service, a list, and the service's list matching this one in content; most
     * broadcast handling and the seek bar depend on it.
     */
    private boolean isPlayingCurrentPlaylist() {
        return (audioService != null) && (playlist != null)
                && playlist.isSameAs(audioService.getPlaylist());
    }

    /**
     * Records the text in statusText as well, so it is saved with state and can be compared
     * against no_track later.
     */
    private void setTrackTitle(final String title) {
        statusText = title;

        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(title);
        }
    }

    private void setCurrentTimeText(final String text) {
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(text);
        }
    }

    /**
     * Marks the index current, takes the item from the adapter, hands this list to the service
     * with autoplay off, and sends the play action carrying the index. It does nothing when no
     * adapter item exists at that index. recyclerView must already be set, as onCreate does.
     */
    private void playTrackAt(final int index) {

        if (playlist != null) {
            playlist.setCurrentIndex(index);
        }

        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
        AudioItem audioItem = (adapter != null) ? (AudioItem) adapter.getItem(index) : null;
        if (audioItem != null) {

            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.trackIndex = 0;
                audioService.setAutoPlay(false);

                final Intent serviceIntent = new Intent(audioService.getPlayAction(), null, this,
                        audioService.getClass());
                serviceIntent.putExtra("com.ixlerel.dev478698.app693130.extra.TRACK_INDEX", index);
                startService(serviceIntent);

                // Dropping the cached title view makes the next updateSeekBar treat the title as
                // unset and refill it from the service.
                trackTitleView = null;

                // When not bound yet, the same play intent is used to bind, and the seek bar is
                // refreshed by onServiceConnected instead.
                if (!serviceBound) {
                    serviceBinding = true;
                    bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
                } else {
                    updateSeekBar();
                }
            }
        }
    }

    /**
     * Lower-cases "Audio" and appends "_event", giving "audio_event".
     */
    private static String getEventName() {
        String result = "Audio";
        result = result.toLowerCase();
        result += "_event";
        return result;
    }

    /**
     * Maps the three RingtoneManager kinds to display names and throws IllegalArgumentException
     * for any other value.
     */
    private String getRingtoneTypeName(final int ringtoneType) {
        final int id;
        switch (ringtoneType) {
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
                throw new IllegalArgumentException("Invalid type: " + ringtoneType);
        }
        return getString(id);
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.audio_main);
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Audioplayer_1587577166_70be26a813_activity_title);
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    protected boolean isToolbarEnabled() {
        boolean res = true;
        return res;
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Audio";
    }

    @Override
    protected boolean isParentReachable() {
        // True only when the shared ThemeChecker reports the "material" theme for this activity.
        final AndromoActivity.ThemeChecker themeChecker = Audioplayer_1587577166_70be26a813.themeChecker;
        return themeChecker.check(this, "material");
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    /**
     * Builds an empty list shell with folder, source, modes and this class's name as id, stores it
     * in the manager's static slot, then asks the manager service to expand it from the four
     * resource arrays and save afterwards. The reply is PLAYLIST_EXPANDED, which reads the slot
     * back through getCurrentPlaylist, or ERROR; both hide the refresh progress shown here.
     */
    private void expandPlaylist() {

        final Intent serviceIntent = new Intent(
                "com.ixlerel.dev478698.app693130.Audioplayer_1587577166_70be26a813.PlaylistManager.action.EXPAND", null,
                getApplicationContext(),
                Audioplayer_1587577166_70be26a813_PlaylistManager.class);

        Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
        expander.folder = PLAYLIST_ID;

        expander.source = Playlist.PlaylistSource.AUTOMATIC;
        expander.shuffleMode = getShuffleMode();
        expander.repeatMode = getRepeatMode();
        expander.id = getClass().getName();

        Audioplayer_1587577166_70be26a813_PlaylistManager.setCurrentPlaylist(expander.build());

        serviceIntent.putExtra("com.ixlerel.dev478698.app693130.PlaylistManager.extra.FILES_RES_ID",
                R.array.Audioplayer_1587577166_70be26a813_track_files);
        serviceIntent.putExtra("com.ixlerel.dev478698.app693130.PlaylistManager.extra.TITLES_RES_ID",
                R.array.Audioplayer_1587577166_70be26a813_track_titles);
        serviceIntent.putExtra("com.ixlerel.dev478698.app693130.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                R.array.Audioplayer_1587577166_70be26a813_track_descriptions);
        serviceIntent.putExtra("com.ixlerel.dev478698.app693130.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                R.array.Audioplayer_1587577166_70be26a813_track_types);
        serviceIntent.putExtra("com.ixlerel.dev478698.app693130.PlaylistManager.extra.FILENAME",
                PLAYLIST_FILENAME);
        serviceIntent.putExtra("com.ixlerel.dev478698.app693130.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);

        startService(serviceIntent);

        showRefreshAction();
    }

    /**
     * Creates the adapter on first use with this screen as its click and context-menu listener,
     * otherwise swaps in the current list, then restores the scroll. A requested track, or track 0
     * when autoplay is pending, starts only if the service is stopped, or paused on a different
     * list. The requested track is cleared even when it did not start, and if list or service is
     * missing nothing is consumed.
     */
    private void refreshAdapter() {

        if (recyclerView == null) {
            return;
        }

        if (recyclerView.getAdapter() == null) {
            recyclerView.setAdapter(new PlaylistAdapter(this, this, this, playlist,
                    R.layout.audio_list_row_audioplayer_1587577166_70be26a813));
        } else {
            PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setPlaylist(playlist);
            }
        }

        restoreScrollPosition();

        if ((playlist != null) && (audioService != null)) {
            if (autoPlayTrack >= 0) {
                boolean match = playlist.isSameAs(audioService.getPlaylist());
                if (audioService.isStopped()
                        || (audioService.isPaused() && !match)) {
                    playTrackAt(autoPlayTrack);
                }
                autoPlayTrack = -1;
            } else if (autoPlayPending) {
                boolean match = playlist.isSameAs(audioService.getPlaylist());
                if (audioService.isStopped()
                        || (audioService.isPaused() && !match)) {
                    playTrackAt(0);
                }
            } else {
                // Nothing was requested, so the pending flag is left as it is.
                return;
            }
            autoPlayPending = false;
        }
    }

    /**
     * Saves the first fully visible row; -1, when no row is fully visible, is stored as 0.
     */
    private void saveScrollPosition() {
        if (layoutManager != null) {
            int first = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (first == -1) {
                first = 0;
            }
            _saveScrollPosition(first);
        }
    }

    /**
     * Writes to this activity's own preferences, not the named file used for modes, and also
     * records the list's player state and current index when a list exists.
     */
    private void _saveScrollPosition(final int topViewIndex) {
        final SharedPreferences preferences = getPreferences(MODE_PRIVATE);
        if (preferences != null) {
            final SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putInt(LIST_INDEX_KEY, topViewIndex);

                if (playlist != null) {
                    editor.putString(PLAYER_STATE_KEY,
                            playlist.playerState.name());
                    editor.putInt(CURRENT_TRACK_KEY, playlist.getCurrentIndex());
                }

                editor.commit();
            }
        }
    }

    private void restoreScrollPosition() {
        final SharedPreferences preferences = getPreferences(MODE_PRIVATE);
        if (preferences != null) {
            // Defaults to row 0 when nothing has been saved yet.
            int index = preferences.getInt(LIST_INDEX_KEY, 0);
            if (layoutManager != null) {
                layoutManager.scrollToPosition(index);
            }
        }
    }

    /**
     * The saved value comes first; loadRepeatMode returns null only when the preferences file is
     * unavailable, and only then do the list, the service and finally OFF serve as fallbacks.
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
     * Same order as getRepeatMode, ending at SEQUENTIAL.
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

    private Playlist.RepeatMode loadRepeatMode() {
        Playlist.RepeatMode mode = null;
        SharedPreferences preferences = getPreferences2();
        if (preferences != null) {
            // Defaults to OFF when nothing is stored; valueOf throws IllegalArgumentException if
            // the stored text is not an enum constant name.
            String persisted = preferences.
                    getString(REPEAT_MODE_KEY, Playlist.RepeatMode.OFF.name());
            mode = Playlist.RepeatMode.valueOf(persisted);
        }
        return mode;
    }

    private Playlist.ShuffleMode loadShuffleMode() {
        Playlist.ShuffleMode mode = null;
        SharedPreferences preferences = getPreferences2();
        if (preferences != null) {
            // Defaults to SEQUENTIAL when nothing is stored; an unknown stored name makes valueOf
            // throw.
            String persisted = preferences.
                    getString(PLAYLIST_MODE_KEY, Playlist.ShuffleMode.SEQUENTIAL.name());
            mode = Playlist.ShuffleMode.valueOf(persisted);
        }
        return mode;
    }

    /**
     * Expands the refresh item's action view when the menu exists; otherwise
     * startProgressWhenReady keeps the request for onCreateOptionsMenu.
     */
    private void showRefreshAction() {
        boolean pending = true;
        if (refreshMenuItem != null) {
            MenuItem menuItem = refreshMenuItem;
            MenuItemCompat.expandActionView(menuItem);
            pending = false;
        }
        startProgressWhenReady = pending;
    }

    /**
     * Also clears the deferred request, so a menu created later does not show progress.
     */
    private void hideRefreshAction() {
        if (refreshMenuItem != null) {
            MenuItem menuItem = refreshMenuItem;
            MenuItemCompat.collapseActionView(menuItem);
        }
        startProgressWhenReady = false;
    }

    /**
     * A preferences file named by SHARED_PREFERENCES_NAME, separate from getPreferences, which is
     * keyed to this activity class.
     */
    private SharedPreferences getPreferences2() {
        return getSharedPreferences(SHARED_PREFERENCES_NAME, MODE_PRIVATE);
    }

    /**
     * Copies the service position to the seek bar and current time, and reschedules itself one
     * second later on the seek bar while the service is playing. A position of -1 shows "0:00".
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            if (audioService != null && seekBar != null) {
                int progress = audioService.getPosition();
                if (progress != -1) {
                    seekBar.setProgress(progress);
                    setCurrentTimeText(TimeFormatter.format(progress));
                } else {
                    seekBar.setProgress(progress);
                    setCurrentTimeText("0:00");
                }
                if (audioService.isPlaying()) {
                    seekBar
                            .postDelayed(progressUpdater, 1000);
                }
            }
        }
    };

    /**
     * Looks the seek bar up afresh each call. With a matching playing list it sets max to the
     * duration, shows the position and totals, and starts the once-per-second updater while
     * playing; otherwise it disables the bar, zeros the times, shows no_track, stops the blink and
     * redraws the rows. recyclerView must be set for the idle branch.
     */
    private void updateSeekBar() {

        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null) {
            if ((audioService != null) && isPlayingCurrentPlaylist()) {
                seekBar.setEnabled(true);
                if (audioService.hasTrack()) {

                    seekBar.setMax(audioService.getDuration());

                    // The title is replaced only when there is no cached view or the current text
                    // is unset or no_track, so an error message or stream title already shown is
                    // kept.
                    if ((trackTitleView == null)
                            || ((statusText == null)
                            || (statusText
                            .equals(getString(R.string.no_track))))) {
                        setTrackTitle(audioService.getNowPlayingText());
                    }

                    int progress = audioService.getPosition();
                    if (progress != -1) {
                        seekBar.setProgress(progress);
                        setCurrentTimeText(TimeFormatter.format(progress));
                    } else {
                        seekBar.setProgress(0);
                        setCurrentTimeText("0:00");
                    }
                    int total = audioService.getDuration();
                    // An unknown duration, -1, shows "0:00".
                    setTotalTimeText(total != -1 ? TimeFormatter.format(total) : "0:00");

                    if (audioService.isPlaying()) {
                        seekBar
                                .postDelayed(progressUpdater, 1000);
                    }
                } else {
                    seekBar.setProgress(0);
                }

                seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                    @Override
                    public void onStopTrackingTouch(final SeekBar seekBar) {
                    }

                    @Override
                    public void onStartTrackingTouch(final SeekBar seekBar) {
                    }

                    @Override
                    public void onProgressChanged(final SeekBar v, final int progress,
                                                  final boolean changed) {

                        // Only user-driven changes seek, and only when this list is the one the
                        // service plays; the time label updates either way.
                        if (changed && audioService != null) {
                            if (isPlayingCurrentPlaylist()) {
                                audioService.seekTo(progress);
                            }
                            setCurrentTimeText(TimeFormatter.format(progress));
                        }
                    }
                });

                updatePlayPauseButtons(audioService.isPlaying());
            } else {

                seekBar.setEnabled(false);
                seekBar.setProgress(0);

                updatePlayPauseButtons(false);

                setCurrentTimeText("0:00");
                setTotalTimeText("0:00");
                setTrackTitle(getString(R.string.no_track));

                stopTitleBlink();

                RecyclerView.Adapter<?> adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Stores the current list in the manager's static slot and asks the manager service to save it
     * under PLAYLIST_FILENAME.
     */
    private void savePlaylist() {

        final Intent serviceIntent = new Intent(
                "com.ixlerel.dev478698.app693130.Audioplayer_1587577166_70be26a813.PlaylistManager.action.SAVE",
                null, this, Audioplayer_1587577166_70be26a813_PlaylistManager.class);

        serviceIntent.putExtra("com.ixlerel.dev478698.app693130.PlaylistManager.extra.FILENAME",
                PLAYLIST_FILENAME);

        Audioplayer_1587577166_70be26a813_PlaylistManager.setCurrentPlaylist(playlist);

        startService(serviceIntent);
    }

    /**
     * From Android 6.0 (API 23) writing system settings needs the user's grant, checked by
     * Settings.System.canWrite; on older versions it is treated as granted.
     */
    private boolean canWriteSettings() {
        boolean result;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            result = Settings.System.canWrite(this);
        } else {
            result = true;
        }
        return result;
    }

    /**
     * A device counts as having no phone only when a TelephonyManager exists and reports
     * PHONE_TYPE_NONE; a missing manager is treated as a phone.
     */
    private boolean hasPhoneService() {
        TelephonyManager telephonyManager = ((TelephonyManager) getSystemService(
                Context.TELEPHONY_SERVICE));
        return telephonyManager == null
                || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    @Override
    protected void onUserLeaveHint() {
    }

    /**
     * Request codes 1, 2 and 3 are the ringtone types sent by requestRingtonePermission; on a
     * grant the parked track index is set as that sound. Other codes go to the base class, and the
     * pending fields are cleared after every result.
     */
    @Override
    public void onRequestPermissionsResult(final int requestCode,
                                           final String[] permissions,
                                           final int[] grantResults) {

        switch (requestCode) {
            case 1: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsRingtone(pendingTrackIndex, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            }

            case 2: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsRingtone(pendingTrackIndex, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            }

            case 3: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsRingtone(pendingTrackIndex, RingtoneManager.TYPE_ALARM);
                }
                break;
            }

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
        pendingRequestCode = -1;
        pendingTrackIndex = -1;
    }

    /**
     * True only when the external storage state equals MEDIA_MOUNTED.
     */
    private static boolean isExternalStorageMounted() {
        final String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state);
    }

    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }

    /**
     * Ignores every broadcast unless this screen's list is the one the service plays.
     * STATE_CHANGED updates buttons, seek bar, title and blink for each playback state and then
     * redraws rows. POSITION_CHANGED moves the bar, NOW_PLAYING_TEXT_CHANGED sets the title, and
     * ERROR shows the error message as the title.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(final Context context, final Intent intent) {

            final String action = intent.getAction();

            if (!isPlayingCurrentPlaylist()) {
                return;
            }

            if ("com.ixlerel.dev478698.app693130.broadcast.STATE_CHANGED".equals(action)) {
                final String state = intent.getStringExtra("com.ixlerel.dev478698.app693130.extra.STATE");
                final int playerType = intent.getIntExtra(
                        "com.ixlerel.dev478698.app693130.extra.PLAYER_TYPE", 0);

                // valueOf throws NullPointerException when the state extra is missing and
                // IllegalArgumentException for an unknown name.
                AudioService.PlaybackState playbackState = AudioService.PlaybackState.valueOf(state);
                switch (playbackState) {
                    // A new track is starting: its title is shown, pause is offered, the blink
                    // stops and the position goes back to zero before playback begins.
                    case Preparing:
                        if (audioService != null) {
                            setTrackTitle(audioService.getNowPlayingText());
                        }
                        updatePlayPauseButtons(true);

                        stopTitleBlink();

                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setCurrentTimeText("0:00");
                        break;

                    case Playing:
                        // updateSeekBar sets the new duration and restarts the once-per-second
                        // position updater.
                        updateSeekBar();
                        updatePlayPauseButtons(true);
                        stopTitleBlink();
                        break;

                    case Paused:
                        updatePlayPauseButtons(false);
                        // While paused the current time blinks until a later state stops it.
                        if (titleBlinker != null) {
                            titleBlinker.start();
                        }
                        break;

                    case Stopped:
                        if (seekBar == null) {
                            seekBar = (SeekBar) findViewById(R.id.seekbar);
                        }
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setCurrentTimeText("0:00");

                        updatePlayPauseButtons(false);

                        stopTitleBlink();

                        // The title is blanked only when it holds something other than no_track,
                        // so no_track stays in place once shown.
                        if (statusText != null
                                && !statusText.equals(getString(R.string.no_track))) {
                            setTrackTitle("");
                        }
                        break;
                }

                RecyclerView.Adapter<?> adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }

            } else if ("com.ixlerel.dev478698.app693130.broadcast.POSITION_CHANGED".equals(action)) {
                if (seekBar != null) {
                    // A missing position extra is read as 0.
                    int seekPosition = intent.getIntExtra(
                            "com.ixlerel.dev478698.app693130.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(seekPosition);
                    setCurrentTimeText(TimeFormatter.format(seekPosition));
                }

            } else if ("com.ixlerel.dev478698.app693130.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String text = intent
                        .getStringExtra("com.ixlerel.dev478698.app693130.extra.NOW_PLAYING_TEXT");
                // An empty text shows no_track; a real text is blanked instead when the service is
                // already stopped and the title holds something other than no_track.
                if (text == null || text.length() == 0) {
                    text = getString(R.string.no_track);

                } else if (audioService != null) {
                    AudioService.PlaybackState state = audioService.getState();
                    if ((state == AudioService.PlaybackState.Stopped) &&
                            (statusText != null) &&
                            !statusText.equals(getString(R.string.no_track))) {
                        text = "";
                    }
                }
                setTrackTitle(text);

            } else if (!"com.ixlerel.dev478698.app693130.broadcast.TRACK_CHANGED".equals(action)
                    && "com.ixlerel.dev478698.app693130.broadcast.ERROR".equals(action)) {

                final String errorMessage = intent
                        .getStringExtra("com.ixlerel.dev478698.app693130.extra.ERROR_MESSAGE");
                if (errorMessage != null) {
                    setTrackTitle(errorMessage);
                }
            }
        }
    }

    /**
     * Handles PlaylistManager replies. LOADED and EXPANDED replace this screen's list with the
     * manager's, reapply the saved modes, sync it into the service and refresh the rows and icons.
     * NOT_LOADED falls back to expanding from resources, and an ERROR with status ERROR_EXPANDING
     * hides the refresh progress.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(final Context context, final Intent intent) {

            final String action = intent.getAction();
            if ("com.ixlerel.dev478698.app693130.Audioplayer_1587577166_70be26a813.PlaylistManager.broadcast.PLAYLIST_LOADED"
                    .equals(action)) {
                // Computed before the list is replaced: true when the service has no list or holds
                // one matching the old list, so the service is only moved to the new list if it
                // was not busy with another.
                boolean adviseReload = (audioService != null)
                        && ((audioService.getPlaylist() == null)
                        || audioService.getPlaylist().isSameAs(playlist));

                Playlist.RepeatMode repeatMode = getRepeatMode();
                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                Playlist remotePlaylist = Audioplayer_1587577166_70be26a813_PlaylistManager.getCurrentPlaylist();
                if (remotePlaylist != null) {
                    playlist = remotePlaylist;
                    // The saved modes override whatever the loaded file carried.
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;

                    syncServicePlaylist(playlist);

                    refreshAdapter();
                    updateShuffleIcon(getShuffleMode());
                    updateRepeatIcon(getRepeatMode());

                    // The just-loaded list is saved back through the manager with its modes
                    // reapplied.
                    savePlaylist();

                    if (adviseReload) {
                        audioService.setPlaylist(playlist);
                        audioService.trackIndex = 0;
                    }

                    updateSeekBar();

                    if ((audioService != null) && isPlayingCurrentPlaylist()
                            && audioService.getState() == AudioService.PlaybackState.Paused) {

                        if (titleBlinker != null) {
                            titleBlinker.start();
                        }
                    }
                }

            } else if ("com.ixlerel.dev478698.app693130.Audioplayer_1587577166_70be26a813.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
                    .equals(action)) {

                // No saved list could be loaded, so it is rebuilt from the resource arrays.
                expandPlaylist();

            } else if ("com.ixlerel.dev478698.app693130.Audioplayer_1587577166_70be26a813.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
                    .equals(action)) {

                boolean adviseReload = (audioService != null)
                        && ((audioService.getPlaylist() == null)
                        || audioService.getPlaylist().isSameAs(playlist));

                Playlist.RepeatMode repeatMode = getRepeatMode();
                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                Playlist remotePlaylist = Audioplayer_1587577166_70be26a813_PlaylistManager.getCurrentPlaylist();
                if (remotePlaylist != null) {
                    playlist = remotePlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;

                    syncServicePlaylist(playlist);

                    refreshAdapter();
                    updateShuffleIcon(getShuffleMode());
                    updateRepeatIcon(getRepeatMode());
                    if (adviseReload) {
                        audioService.setPlaylist(playlist);
                        audioService.trackIndex = 0;
                    }
                }

                // Hidden even when the manager returned no list, ending the progress started by
                // expandPlaylist.
                hideRefreshAction();

            } else if (!"com.ixlerel.dev478698.app693130.Audioplayer_1587577166_70be26a813.PlaylistManager.broadcast.PLAYLIST_SAVED"
                    .equals(action)
                    && "com.ixlerel.dev478698.app693130.Audioplayer_1587577166_70be26a813.PlaylistManager.broadcast.ERROR"
                    .equals(action)) {
                String statusName = intent.getStringExtra("com.ixlerel.dev478698.app693130.PlaylistManager.extra.STATUS");
                if (statusName != null) {
                    // valueOf throws for an unknown status name; only ERROR_EXPANDING has an
                    // effect here.
                    PlaylistStatus status = PlaylistStatus.valueOf(statusName);
                    switch (status) {
                        case ERROR_EXPANDING:
                            hideRefreshAction();
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    /**
     * Ids for the activity's managed-dialog calls showDialog, removeDialog, onCreateDialog and
     * onPrepareDialog.
     */
    static final int DIALOG_TRACK_INFO = 2;
    static final int DIALOG_GETTING_TRACK_INFO = 3;

    /**
     * Name of the preferences file getPreferences2 opens for the shuffle and repeat modes.
     */
    final static String SHARED_PREFERENCES_NAME = "com.ixlerel.dev478698.app693130.AudioActivity";

    /**
     * LIST_INDEX_KEY, CURRENT_TRACK_KEY and PLAYER_STATE_KEY are written to the activity's own
     * preferences, while REPEAT_MODE_KEY and PLAYLIST_MODE_KEY go to the named file.
     */
    final static String LIST_INDEX_KEY = "listIndex";
    final static String REPEAT_MODE_KEY = "REPEAT_MODE";
    final static String PLAYLIST_MODE_KEY = "PLAYLIST_MODE";

    /**
     * Folder given to lists built or expanded here; onPrepareDialog prefixes it to asset paths
     * when opening a track's file.
     */
    final static String PLAYLIST_ID = "Audioplayer_1587577166_70be26a813/playlist_23";
    final static String CURRENT_TRACK_KEY = "currentTrack";
    final static String PLAYER_STATE_KEY = "playerState";

    /**
     * File name the manager service loads from and saves to for this screen.
     */
    final static String PLAYLIST_FILENAME = "Audioplayer_1587577166_70be26a813_playlist.json";

    private boolean serviceBound = false;
    private boolean serviceBinding = false;

    private AudioService audioService;

    /**
     * -1 means no ringtone request is waiting; otherwise they hold the type 1 to 3 and the track
     * index across permission prompts and the settings screen.
     */
    private int pendingRequestCode = -1;
    private int pendingTrackIndex = -1;
    /**
     * Refreshed from PodcastPreferences in each onStart.
     */
    private PlayerType playerType = PlayerType.STREAM;
    /**
     * Obtained in onCreate; all three receivers are registered on it, so they see only broadcasts
     * sent within this app.
     */
    private LocalBroadcastManager localBroadcastManager;

    /**
     * Empty or null messages are ignored.
     */
    private void showToast(final String message) {
        if (message != null && message.length() > 0) {
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(message);
                toast.show();
            }
        }
    }

    /**
     * Does nothing until currentTimeView has been looked up; otherwise it stops the blinker and
     * forces the time visible in case a tick left it hidden.
     */
    private void stopTitleBlink() {
        if (titleBlinker != null && currentTimeView != null) {
            titleBlinker.stop();
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    // toggles the visibility of the current time while paused
    private BlinkController titleBlinker = new BlinkController(new Runnable() {

        @Override
        public void run() {

            if (currentTimeView != null) {
                currentTimeView.setVisibility(titleBlinkVisible ? View.VISIBLE : View.INVISIBLE);
                titleBlinkVisible = !titleBlinkVisible;
            }
        }
    });

    /**
     * Each entry's group id names the action (6 info, 1 ringtone, 2 notification, 3 alarm, 4
     * share) and its item id carries the row position, which onContextItemSelected decodes. An
     * invalid position adds nothing, and the ringtone entry needs a phone.
     */
    @Override
    public void onCreateItemContextMenu(ContextMenu contextMenu, int position) {
        if (playlist != null && playlist.isValidIndex(position)) {
            final AudioItem audioItem = playlist.getItem(position);
            if (audioItem != null) {
                contextMenu.setHeaderTitle(audioItem.title);

                contextMenu.add(6, position, 0, R.string.audio_context_menu_track_info);
            } else {
                contextMenu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (ringtoneMenuEnabled && hasPhoneService()) {
                contextMenu.add(1, position, 0, R.string.audio_context_menu_ringtone);
            }
            if (notificationMenuEnabled) {
                contextMenu.add(2, position, 0, R.string.audio_context_menu_notification_sound);
            }
            if (alarmMenuEnabled) {
                contextMenu.add(3, position, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (shareMenuEnabled) {
                contextMenu.add(4, position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * Negative positions are ignored; any other row starts playing at once.
     */
    @Override
    public void onItemClick(int position) {
        if (position < 0)
            return;
        playTrackAt(position);

        String eventName = getEventName();

        String activityTitle = getActivityTitleForAnalytics();

    }

    /**
     * A swatch of -1 leaves the controls background unchanged; the body text colour goes to
     * applyToolbarTheme, where -1 falls back to the theme's colours.
     */
    @Override
    protected void onToolbarSwatchReady(final int swatchColor, final int bodyTextColor) {

        if (swatchColor != -1) {
            toolbarColor = swatchColor;
            LinearLayout layout = (LinearLayout)findViewById(R.id.music_controls);
            if (layout != null) {
                layout.setBackgroundColor(toolbarColor);
            }
        }
        applyToolbarTheme(bodyTextColor);
    }

    private int toolbarColor;

    public class SetRingtoneReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            final String action = intent.getAction();

            if (!"com.ixlerel.dev478698.app693130.SetRingtoneService.RINGTONE_SET".equals(action)) {
                "com.ixlerel.dev478698.app693130.SetRingtoneService.ERROR".equals(action);
            }
        }
    }

    /**
     * The item id is the row position set in onCreateItemContextMenu, and the group id selects the
     * action; an id of -1 or an unknown group goes to the base class. Groups 11 to 19 drive
     * playback and cache commands.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {

        final int itemId = item.getItemId();
        if (itemId != -1) {
            final int groupId = item.getGroupId();
            boolean updateScreen = false;
            switch (groupId) {
                case 1:
                    if (ringtoneMenuEnabled) {
                        // When system settings can be written, the flow goes straight to the
                        // storage permission; otherwise the settings screen is shown first and the
                        // flow resumes in onActivityResult.
                        if (canWriteSettings()) {
                            requestRingtonePermission(1, itemId);
                        } else {
                            requestWriteSettingsPermission(1, itemId);
                        }
                    }
                    break;

                case 2:
                    if (notificationMenuEnabled) {
                        if (canWriteSettings()) {
                            requestRingtonePermission(2, itemId);
                        } else {
                            requestWriteSettingsPermission(2, itemId);
                        }
                    }
                    break;

                case 3:
                    if (alarmMenuEnabled) {
                        if (canWriteSettings()) {
                            requestRingtonePermission(3, itemId);
                        } else {
                            requestWriteSettingsPermission(3, itemId);
                        }
                    }
                    break;

                case 4:
                    if (shareMenuEnabled) {
                        Intent shareIntent = null;
                        if (playlist != null) {
                            AudioItem audioItem = playlist.getItem(itemId);
                            if (audioItem != null) {
                                String listeningToText = getListeningToText(audioItem);
                                // An empty text falls back to the listening_to string filled with
                                // the app name.
                                if (listeningToText.length() == 0) {
                                    listeningToText = getString(R.string.listening_to,
                                            AppColors.getAppName(this, accentColor));
                                }
                                shareIntent = new Intent(Intent.ACTION_SEND);
                                shareIntent.setType("text/plain");
                                shareIntent.putExtra(Intent.EXTRA_TEXT, listeningToText);
                            } else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item,
                                        Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG)
                                    .show();
                        }
                        if (shareIntent != null) {
                            startActivity(shareIntent);
                        }
                    }
                    break;

                case 6:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(itemId);
                        if (audioItem != null) {
                            trackInfoItem = audioItem;
                            // Only the item is stored here; showing the progress dialog runs
                            // onPrepareDialog, which starts the fetch.
                            showDialog(DIALOG_GETTING_TRACK_INFO);
                        }
                    }
                    break;

                // Download-then-play for a cacheable, non-live item. A play intent for this track,
                // with playlist id, manager prefix, title and a PendingIntent that reloads the
                // playlist file, is wrapped in a PendingIntent and handed to the cache service to
                // fire after the download. The bound cache service is used when connected,
                // otherwise a DOWNLOAD intent starts it. Each PendingIntent gets its own request
                // code from RequestIdGenerator.
                case 11:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(itemId);
                        if (audioItem != null && audioItem.isCacheable() && !audioItem.type.isLive()) {
                            final int requestCode = RequestIdGenerator.next();
                            Playlist currentPlaylist = playlist;
                            final String title = audioItem.title;
                            final Intent serviceIntent = new Intent(
                                    "com.ixlerel.dev478698.app693130.audio.action.PLAY",
                                    null, this, AudioService.class);
                            serviceIntent.putExtra("com.ixlerel.dev478698.app693130.extra.TRACK_INDEX", itemId);
                            serviceIntent.putExtra("com.ixlerel.dev478698.app693130.extra.PLAYER_TYPE", 0);
                            if (currentPlaylist != null) {
                                serviceIntent.putExtra("com.ixlerel.dev478698.app693130.extra.PLAYLIST_ID",
                                        currentPlaylist.id);
                            }
                            serviceIntent.putExtra(
                                    "com.ixlerel.dev478698.app693130.extra.PLAYLIST_MANAGER_PREFIX",
                                    Audioplayer_1587577166_70be26a813_PlaylistManager.getActionPrefix());
                            if (title != null && !title.isEmpty()) {
                                serviceIntent.putExtra("com.ixlerel.dev478698.app693130.extra.TITLE", title);
                            }
                            Intent loadIntent = Audioplayer_1587577166_70be26a813_PlaylistManager
                                    .createLoadIntent(this, PLAYLIST_FILENAME);
                            PendingIntent loadPendingIntent = PendingIntent.getService(this,
                                    RequestIdGenerator.next(), loadIntent, 0);
                            serviceIntent.putExtra("com.ixlerel.dev478698.app693130.extra.PLAYLIST_LOAD_INTENT",
                                    loadPendingIntent);
                            PendingIntent autoPlayIntent = PendingIntent.getService(this,
                                    requestCode, serviceIntent, 0);
                            // getService can return null, in which case no download starts and an
                            // error toast is shown.
                            if (autoPlayIntent != null) {
                                if (audioCacheService != null) {
                                    audioCacheService.startDownload(audioItem.uri, false, true, autoPlayIntent);
                                } else {
                                    final Intent cacheIntent = new Intent(
                                            "com.ixlerel.dev478698.app693130.AudioCache.action.DOWNLOAD",
                                            null, getApplicationContext(), AudioCacheService.class);
                                    cacheIntent.putExtra("com.ixlerel.dev478698.app693130.extra.FROM_URI",
                                            audioItem.uri);
                                    cacheIntent.putExtra("com.ixlerel.dev478698.app693130.extra.AUTOPLAY", true);
                                    cacheIntent.putExtra("com.ixlerel.dev478698.app693130.extra.AUTOPLAY_INTENT",
                                            autoPlayIntent);
                                    startService(cacheIntent);
                                }
                                getEventName();
                                getActivityTitleForAnalytics();
                            } else {
                                Toast.makeText(this, R.string.error_unable_to_start_audio_service,
                                        Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                    break;

                case 12:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(itemId);
                        // Download only, without autoplay, through the bound cache service if
                        // connected or a DOWNLOAD intent otherwise.
                        if (audioItem != null && audioItem.isCacheable() && !audioItem.type.isLive()) {
                            if (audioCacheService != null) {
                                audioCacheService.download(audioItem.uri);
                            } else {
                                final Intent serviceIntent = new Intent(
                                        "com.ixlerel.dev478698.app693130.AudioCache.action.DOWNLOAD",
                                        null, getApplicationContext(), AudioCacheService.class);
                                serviceIntent.putExtra("com.ixlerel.dev478698.app693130.extra.FROM_URI",
                                        audioItem.uri);
                                serviceIntent.putExtra("com.ixlerel.dev478698.app693130.extra.AUTOPLAY", false);
                                startService(serviceIntent);
                            }
                        }
                    }
                    break;

                // Cancelling a download needs the bound cache service; without it nothing happens.
                case 13:
                    if (playlist != null && audioCacheService != null) {
                        AudioItem audioItem = playlist.getItem(itemId);
                        if (audioItem != null) {
                            audioCacheService.cancelDownload(audioItem.uri);
                        }
                    }
                    break;

                case 14:
                case 15:
                    // Both groups simply play the chosen row.
                    playTrackAt(itemId);

                    getEventName();
                    getActivityTitleForAnalytics();

                    break;

                case 16:
                    // Pause is sent only when this list is the service's and the chosen row is its
                    // current track; other rows are ignored.
                    if (audioService != null && playlist != null) {
                        boolean playing = playlist.isSameAs(audioService.getPlaylist());
                        if (playing && playlist.isCurrentIndex(itemId)) {
                            audioService.trackIndex = 0;
                            audioService.setAutoPlay(false);
                            final Intent serviceIntent = new Intent(audioService.getPauseAction(), null,
                                    this, audioService.getClass());
                            startService(serviceIntent);
                        }
                    }
                    break;

                case 17:
                    // Stop follows the same rule as pause: only the current track of the playing
                    // list is affected.
                    if (audioService != null && playlist != null) {
                        boolean playing = playlist.isSameAs(audioService.getPlaylist());
                        if (playing && playlist.isCurrentIndex(itemId)) {
                            audioService.trackIndex = 0;
                            audioService.setAutoPlay(false);
                            final Intent serviceIntent = new Intent(audioService.getStopAction(), null,
                                    this, audioService.getClass());
                            startService(serviceIntent);
                        }
                    }
                    break;

                // For the playing track it seeks to 0 and clears the stored progress; for any
                // other row it clears only the stored progress, which needs the cache service.
                // Rows are redrawn when something changed.
                case 18:
                    if (audioService != null && playlist != null) {
                        boolean playing = playlist.isSameAs(audioService.getPlaylist())
                                && playlist.isCurrentIndex(itemId);
                        if (playing) {
                            audioService.trackIndex = 0;
                            audioService.setAutoPlay(false);
                            audioService.seekTo(0);
                            if (audioCacheService != null) {
                                audioCacheService.setProgress(playlist.getUri(itemId), 0);
                            }
                            updateScreen = true;
                        } else if (audioCacheService != null) {
                            audioCacheService.setProgress(playlist.getUri(itemId), 0);
                            updateScreen = true;
                        }
                        if (updateScreen) {
                            RecyclerView.Adapter<?> adapter = recyclerView.getAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;

                case 19:
                    // Deletes the cached file through the bound service, or by starting the
                    // service with a DELETE intent when not connected.
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(itemId);
                        if (audioItem != null) {
                            if (audioCacheService != null) {
                                audioCacheService.delete(audioItem.uri);
                            } else {
                                final Intent serviceIntent = new Intent(
                                        "com.ixlerel.dev478698.app693130.AudioCache.action.DELETE", null,
                                        getApplicationContext(), AudioCacheService.class);
                                serviceIntent.putExtra("com.ixlerel.dev478698.app693130.extra.FROM_URI",
                                        audioItem.uri);
                                startService(serviceIntent);
                            }
                        }
                    }
                    break;

                default:
                    return super.onContextItemSelected(item);
            }

            // Every handled group reports the event consumed, even when its guard skipped the
            // action.
            return true;
        }

        return super.onContextItemSelected(item);
    }

    /**
     * Play hands this list to the service and plays its current index, or 0 without a list.
     * Previous and next go through the service only while this list is playing, otherwise they
     * move the list's own current index and redraw. Shuffle toggles, and repeat cycles OFF,
     * ONE_TRACK, ALL_TRACKS, then OFF again.
     */
    @Override
    public void onClick(View v) {
        if (v == null)
            return;
        String eventName;
        String activityTitle;
        int id = v.getId();
        if (id == R.id.play) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.trackIndex = 0;
                final Intent serviceIntent = new Intent(audioService.getPlayAction(), null, this,
                        audioService.getClass());
                int index = playlist != null ? playlist.getCurrentIndex() : 0;
                serviceIntent.putExtra("com.ixlerel.dev478698.app693130.extra.TRACK_INDEX", index);
                serviceIntent.putExtra("com.ixlerel.dev478698.app693130.extra.PLAYER_TYPE", 0);

                startService(serviceIntent);

                eventName = getEventName();
                activityTitle = getActivityTitleForAnalytics();
            }

        } else if (id == R.id.pause) {
            if (audioService != null) {
                final Intent serviceIntent = new Intent(audioService.getPauseAction(), null, this,
                        audioService.getClass());
                startService(serviceIntent);
            }
        } else if (id == R.id.stop) {
            if (audioService != null) {
                final Intent serviceIntent = new Intent(audioService.getStopAction(), null, this,
                        audioService.getClass());
                startService(serviceIntent);
            }
        } else if (id == R.id.prev) {
            // When another list is playing, only this screen's selection moves; the service is not
            // told.
            if (isPlayingCurrentPlaylist()) {
                final Intent serviceIntent = new Intent(audioService.getPreviousAction(), null, this,
                        audioService.getClass());
                startService(serviceIntent);
            } else if (playlist != null) {
                playlist.previous();
                RecyclerView.Adapter<?> adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else if (id == R.id.next) {
            if (isPlayingCurrentPlaylist()) {
                final Intent serviceIntent = new Intent(audioService.getNextAction(), null, this,
                        audioService.getClass());
                startService(serviceIntent);
            } else if (playlist != null) {
                playlist.advance(Playlist.AdvanceReason.MANUAL);
                RecyclerView.Adapter<?> adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }

        } else if (id == R.id.indicator_shuffle) {
            Playlist.ShuffleMode mode = getShuffleMode();
            if (mode == Playlist.ShuffleMode.SEQUENTIAL) {
                mode = Playlist.ShuffleMode.SHUFFLE;
                setShuffleMode(mode, getString(R.string.audio_shuffle_is_on));
            } else {
                mode = Playlist.ShuffleMode.SEQUENTIAL;
                setShuffleMode(mode, getString(R.string.audio_shuffle_is_off));
            }

        } else if (id == R.id.indicator_repeat) {
            String message;
            Playlist.RepeatMode mode = getRepeatMode();
            switch (mode) {
                case OFF:
                    mode = Playlist.RepeatMode.ONE_TRACK;
                    message = getString(R.string.repeating_current_song);
                    setRepeatMode(mode, message);
                    break;

                case ONE_TRACK:
                    mode = Playlist.RepeatMode.ALL_TRACKS;
                    message = getString(R.string.repeating_all_songs);
                    setRepeatMode(mode, message);
                    return;

                case ALL_TRACKS:
                    mode = Playlist.RepeatMode.OFF;
                    message = getString(R.string.repeat_is_off);
                    setRepeatMode(mode, message);
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Inflates the menu, pins or removes the share item, and keeps the refresh item only when a
     * refresh action is needed, replaying a progress request that arrived before the menu existed.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);
        if (shareActionEnabled) {
            MenuItem menuItem = menu.findItem(R.id.share);
            if (menuItem != null) {
                menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (menuItem != null) {
                    menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    menuItem
                            .setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (startProgressWhenReady) {
                showRefreshAction();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(inflater, menu, false);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdHelper.loadContentAd(this,
                (LinearLayout) findViewById(R.id.contentAdLayout));
    }

    /**
     * Code 50 is the return from the write-settings screen: if writing is now allowed and a
     * request is parked, it continues with the storage permission; otherwise the parked request is
     * dropped.
     */
    @Override
    public void onActivityResult(final int requestCode, final int resultCode,
                                 final Intent data) {

        if (requestCode == 50) {
            if (canWriteSettings()) {
                if (pendingRequestCode != -1 && pendingTrackIndex != -1) {
                    requestRingtonePermission(pendingRequestCode, pendingTrackIndex);
                }
            } else {
                pendingRequestCode = -1;
                pendingTrackIndex = -1;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Wires the inflated controls and list first, so later steps can call refreshAdapter, then
     * restores saved fields and reads the autoplay extra. When the manager reports no load in
     * progress, an expandable list is loaded from file, otherwise the list is built directly from
     * resources and shown. When a load is in progress, expandability is computed on a fresh start
     * and progress shown if it is expanding.
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        localBroadcastManager = LocalBroadcastManager.getInstance(this);

        setToolbarTitle(R.string.Audioplayer_1587577166_70be26a813_activity_title);

        // The stub is replaced by the music_controls layout; NO_ID leaves the inflated root with
        // the id from its own layout.
        ViewStub stub = (ViewStub)this.findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.music_controls);
            stub.setInflatedId(View.NO_ID);
            View inflated = stub.inflate();
            if (inflated == null) {
                stub.setVisibility(View.GONE);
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

        ImageButton button = (ImageButton) findViewById(R.id.prev);
        if (button != null) {
            button.setOnClickListener(this);
        }
        button = (ImageButton) findViewById(R.id.next);
        if (button != null) {
            button.setOnClickListener(this);
        }

        button = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (button != null) {
            button.setOnClickListener(this);
        }
        button = (ImageButton) findViewById(R.id.indicator_repeat);
        if (button != null) {
            button.setOnClickListener(this);
        }

        recyclerView = (RecyclerView) findViewById(R.id.recycler);

        recyclerView.setHasFixedSize(true);

        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        if (accentColor == -1) {
            accentColor = AppColors.getAccentColor(this);
        }

        boolean userFeedback = false;
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            // The key must match the one written in onSaveInstanceState.
            lastBadHtml = savedInstanceState.getString("LastBad7Html");

            trackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            // A fetch was pending when the state was saved, which later makes loadPlaylist use a
            // zero age limit.
            userFeedback |= trackInfoItem != null;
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

            startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        final Intent intent = getIntent();
        if (intent != null) {
            autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
            intent.getBooleanExtra("fromNotification", false);
        }

        autoPlayPending = false;
        // Holds the negation of isLoading: true when the manager reports no load in progress.
        boolean loading = !Audioplayer_1587577166_70be26a813_PlaylistManager.isLoading(this);
        if (loading) {
            playlistExpandable = Playlist.isExpandable(this,
                    R.array.Audioplayer_1587577166_70be26a813_track_types, R.array.Audioplayer_1587577166_70be26a813_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                // The age limit is 0 when a pending fetch or open info dialog must be restored,
                // otherwise 86400000 ms, one day.
                loadPlaylist(userFeedback || showingTrackInfo ? 0L : 86400000L);
            } else {
                Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
                expander.folder = PLAYLIST_ID;

                Playlist.PlaylistExpander builder = expander.withResources(this,
                        R.array.Audioplayer_1587577166_70be26a813_track_files,
                        R.array.Audioplayer_1587577166_70be26a813_track_titles,
                        R.array.Audioplayer_1587577166_70be26a813_track_descriptions,
                        R.array.Audioplayer_1587577166_70be26a813_track_types);
                builder.source = Playlist.PlaylistSource.AUTOMATIC;
                builder.shuffleMode = getShuffleMode();
                builder.repeatMode = getRepeatMode();
                builder.id = getClass().getName();

                // Built synchronously, so the rows appear at once without waiting for any manager
                // reply.
                playlist = builder.build();
                refreshAdapter();
            }
        } else {
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this,
                        R.array.Audioplayer_1587577166_70be26a813_track_types, R.array.Audioplayer_1587577166_70be26a813_track_files);
                needRefreshAction = playlistExpandable;
            }
            if (Audioplayer_1587577166_70be26a813_PlaylistManager.isExpanding(this)) {
                showRefreshAction();
            }
        }

        // Volume keys adjust the music stream while this screen has focus.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        LinearLayout adLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdHelper.loadContentAd(this, adLayout);

        final WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        if (display != null) {
            displayRotation = display.getRotation();
        }

        // -1 takes the toolbar colours from the theme until onToolbarSwatchReady supplies others.
        applyToolbarTheme(-1);
    }

    /**
     * Cancels any running info fetch, with interruption allowed, and drops the service reference.
     */
    @Override
    public void onDestroy() {

        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        trackInfoItem = null;

        audioService = null;

        super.onDestroy();
    }

    /**
     * Repeat items need a list and report the event handled; shuffle items work without one but
     * leave handled false, so the base class also sees them. Refresh saves the scroll and expands
     * again, and stop sends the service's stop action.
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {

        boolean handled = false;
        Playlist.RepeatMode repeatMode;
        Playlist.ShuffleMode shuffleMode;

        switch (item.getItemId()) {

            case R.id.repeat_mode_off:
                if (playlist != null) {
                    repeatMode = Playlist.RepeatMode.OFF;
                    setRepeatMode(repeatMode, null);
                    handled = true;
                }
                break;

            case R.id.repeat_mode_all:
                if (playlist != null) {
                    repeatMode = Playlist.RepeatMode.ALL_TRACKS;
                    setRepeatMode(repeatMode, null);
                    handled = true;
                }
                break;

            case R.id.repeat_mode_single:
                if (playlist != null) {
                    repeatMode = Playlist.RepeatMode.ONE_TRACK;
                    setRepeatMode(repeatMode, null);
                    handled = true;
                }
                break;

            case R.id.shuffle_mode_on:
                shuffleMode = Playlist.ShuffleMode.SHUFFLE;
                setShuffleMode(shuffleMode, null);
                break;

            case R.id.shuffle_mode_off:
                shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
                setShuffleMode(shuffleMode, null);
                break;

            case R.id.goto_current_track:
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;

            case R.id.refresh:
                saveScrollPosition();
                expandPlaylist();

                String eventName = getEventName();
                String activityTitle = getActivityTitleForAnalytics();

                handled = true;
                break;

            // Share prefers the service's now-playing text while the service is active, appending
            // the URL when the item allows it. Otherwise it uses the current item of this list,
            // and failing both, the app text from AppColors.
            case R.id.share:
                String listeningToText = "";
                if ((audioService != null) && audioService.hasTrack()) {
                    String text = audioService.getNowPlayingText();
                    // The no_track placeholder is not shared as if it were a title.
                    if ((text != null) && (text.length() > 0)
                            && (!text.equals(getString(R.string.no_track)))) {
                        listeningToText = getString(R.string.listening_to, text);
                    }
                    AudioItem item2 = audioService.getCurrentItem();
                    if (item2 != null && item2.hasUri()) {
                        if (listeningToText.length() > 0) {
                            listeningToText += " ";
                        }
                        listeningToText += item2.uri;
                    }
                } else if (playlist != null) {
                    // A list with no current index contributes nothing, and the app-name fallback
                    // is used.
                    int playingIndex = playlist.getCurrentIndex();
                    if (playingIndex != -1) {
                        AudioItem item2 = playlist.getCurrentItem();
                        listeningToText = getListeningToText(item2);
                    }
                }
                if (listeningToText.length() == 0) {
                    listeningToText = getString(R.string.listening_to,
                            AppColors.getAppName(this, accentColor));
                }
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, listeningToText);
                startActivity(shareIntent);
                handled = true;
                break;

            case R.id.stop:
                if (audioService != null) {
                    final Intent serviceIntent = new Intent(audioService.getStopAction(), null, this,
                            audioService.getClass());
                    startService(serviceIntent);
                }
                handled = true;
                break;
        }

        return handled || super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();

        // The scroll, current track and state are saved each time the screen leaves the
        // foreground.
        saveScrollPosition();

        retainingInstance = false;
    }

    /**
     * Checks the shuffle and repeat radio items matching the saved modes before the base class
     * prepares the menu.
     */
    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {

        boolean handled = false;

        boolean shuffleOff = (getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL);

        MenuItem mi = menu.findItem(R.id.shuffle_mode);
        if (mi != null) {
            SubMenu menuShuffleMode = mi.getSubMenu();
            if (menuShuffleMode != null) {
                // Only the item for the active mode is checked; the platform clears the others in
                // a checkable group.
                int id = shuffleOff ? R.id.shuffle_mode_off : R.id.shuffle_mode_on;
                mi = menuShuffleMode.findItem(id);
                if (mi != null) {
                    mi.setChecked(true);
                }
            }
        }

        mi = menu.findItem(R.id.repeat_mode);
        if (mi != null) {
            SubMenu menuRepeatMode = mi.getSubMenu();
            if (menuRepeatMode != null) {

                int id = R.id.repeat_mode_off;
                switch (getRepeatMode()) {
                    case ONE_TRACK:
                        id = R.id.repeat_mode_single;
                        break;

                    case ALL_TRACKS:
                        id = R.id.repeat_mode_all;
                        break;

                    default:
                        break;
                }

                mi = menuRepeatMode.findItem(id);
                if (mi != null) {
                    mi.setChecked(true);
                }

            }
        }

        handled = super.onPrepareOptionsMenu(menu);

        return handled;
    }

    /**
     * Runs on every showDialog. For the info dialog it copies the fields into the view, showing
     * each section only when its text is non-empty and using track_has_no_title for an empty
     * title. For the progress dialog it starts the fetch.
     */
    @Override
    protected void onPrepareDialog(final int id, final Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        switch (id) {
            case DIALOG_TRACK_INFO: {
                if (showingTrackInfo && trackInfoView != null) {

                    TextView textView = (TextView) trackInfoView.findViewById(R.id.title_text);
                    if (textView != null) {
                        textView.setText(trackInfoTitle != null && trackInfoTitle.length() > 0
                                ? trackInfoTitle : getString(R.string.track_has_no_title));
                    }

                    View view = trackInfoView.findViewById(R.id.artist_heading);
                    View view2 = trackInfoView.findViewById(R.id.artist_line);
                    TextView tv = (TextView) trackInfoView.findViewById(R.id.artist_text);
                    if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                        if (view != null) {
                            view.setVisibility(View.VISIBLE);
                        }
                        if (view2 != null) {
                            view2.setVisibility(View.VISIBLE);
                        }
                        if (tv != null) {
                            tv.setText(trackInfoArtist);
                            tv.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (view != null) {
                            view.setVisibility(View.GONE);
                        }
                        if (view2 != null) {
                            view2.setVisibility(View.GONE);
                        }
                        if (tv != null) {
                            tv.setVisibility(View.GONE);
                        }
                    }

                    view = trackInfoView.findViewById(R.id.album_heading);
                    view2 = trackInfoView.findViewById(R.id.album_line);
                    tv = (TextView) trackInfoView.findViewById(R.id.album_text);
                    if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                        if (view != null) {
                            view.setVisibility(View.VISIBLE);
                        }
                        if (view2 != null) {
                            view2.setVisibility(View.VISIBLE);
                        }
                        if (tv != null) {
                            tv.setText(trackInfoAlbum);
                            tv.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (view != null) {
                            view.setVisibility(View.GONE);
                        }
                        if (view2 != null) {
                            view2.setVisibility(View.GONE);
                        }
                        if (tv != null) {
                            tv.setVisibility(View.GONE);
                        }
                    }

                    view = trackInfoView.findViewById(R.id.year_heading);
                    view2 = trackInfoView.findViewById(R.id.year_line);
                    tv = (TextView) trackInfoView.findViewById(R.id.year_text);
                    if (trackInfoYear != null && trackInfoYear.length() > 0) {
                        if (view != null) {
                            view.setVisibility(View.VISIBLE);
                        }
                        if (view2 != null) {
                            view2.setVisibility(View.VISIBLE);
                        }
                        if (tv != null) {
                            tv.setText(trackInfoYear);
                            tv.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (view != null) {
                            view.setVisibility(View.GONE);
                        }
                        if (view2 != null) {
                            view2.setVisibility(View.GONE);
                        }
                        if (tv != null) {
                            tv.setVisibility(View.GONE);
                        }
                    }

                    view = trackInfoView.findViewById(R.id.shoutcast_heading);
                    view2 = trackInfoView.findViewById(R.id.shoutcast_line);
                    tv = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                    if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                        if (view != null) {
                            view.setVisibility(View.VISIBLE);
                        }
                        if (view2 != null) {
                            view2.setVisibility(View.VISIBLE);
                        }
                        if (tv != null) {
                            tv.setText(trackInfoShoutcast);
                            tv.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (view != null) {
                            view.setVisibility(View.GONE);
                        }
                        if (view2 != null) {
                            view2.setVisibility(View.GONE);
                        }
                        if (tv != null) {
                            tv.setVisibility(View.GONE);
                        }
                    }

                    view = trackInfoView.findViewById(R.id.description_heading);
                    view2 = trackInfoView.findViewById(R.id.description_line);
                    tv = (TextView) trackInfoView.findViewById(R.id.description_text);
                    if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                        if (view != null) {
                            view.setVisibility(View.VISIBLE);
                        }
                        if (view2 != null) {
                            view2.setVisibility(View.VISIBLE);
                        }
                        if (tv != null) {
                            tv.setText(trackInfoDescription);
                            tv.setVisibility(View.VISIBLE);

                            // restores the saved scroll position of the dialog
                            final ScrollView sv = (ScrollView) trackInfoView
                                    .findViewById(R.id.scrollview);
                            if (sv != null) {
                                // Posted so the scroll runs after the view has been laid out with
                                // the new text.
                                sv.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        sv.scrollTo(0, trackInfoScrollY);
                                    }
                                });
                            }
                        }
                    } else {
                        if (view != null) {
                            view.setVisibility(View.GONE);
                        }
                        if (view2 != null) {
                            view2.setVisibility(View.GONE);
                        }
                        if (tv != null) {
                            tv.setVisibility(View.GONE);
                        }
                    }
                }
                break;
            }

            // Showing the progress dialog starts the fetch. Live streams use AudioLoader unless
            // the URL is the last one that came back empty. Assets open a file descriptor under
            // the playlist's folder, and everything else uses UrlInfoTask. Each path ends in
            // showTrackInfo or the tag listener, which remove this dialog.
            case DIALOG_GETTING_TRACK_INFO: {
                final AudioItem item = trackInfoItem;
                if (item != null) {
                    final String url = item.uri;
                    boolean isLive = item.type.isLive();
                    // A known-empty live URL skips the loader and shows the item with no stream
                    // data.
                    if (isLive) {
                        if (isDifferentFromLastBad(url)) {
                            trackInfoItem = item;
                            final AudioLoader.Listener listener = new AudioLoader.Listener() {
                                @Override
                                public void onError(final String url, final int code) {
                                    // A failed fetch also ends in onMetadataLoaded(null), which
                                    // records it.
                                }

                                @Override
                                public void onMetadataLoaded(final StreamMetadata metadata) {

                                    if (metadata == null
                                            || metadata == StreamMetadata.empty()) {
                                        // Null or empty metadata records the URL, so later
                                        // requests for it skip the fetch.
                                        lastBadHtml = url;
                                    }
                                    showTrackInfo(item, metadata);
                                }
                            };
                            final AudioLoader audioLoader = new AudioLoader(listener);
                            trackInfoTask = audioLoader;
                            audioLoader.execute(url);
                        } else {
                            showTrackInfo(item, StreamMetadata.empty());
                        }
                    } else {
                        trackInfoItem = item;
                        // The file's tags are shown; showTrackInfo would blank them.
                        final TrackInfoTask.Listener listener = new TrackInfoTask.Listener() {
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
                                            trackInfoTitle = title != null && title.length() > 0 ? title : item.title;
                                            trackInfoAlbum = album;
                                            trackInfoArtist = artist;
                                            trackInfoYear = year;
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
                        if (item.isAsset()) {
                            final AssetInfoTask assetInfoTask = new AssetInfoTask(listener);
                            trackInfoTask = assetInfoTask;
                            String path = url;
                            String folder = playlist != null ? playlist.folder : null;
                            if (folder != null && !"".equals(folder)) {
                                // A relative asset path is placed under the list's folder; for
                                // example folder "f" and url "a.mp3" open "f/a.mp3".
                                path = folder + '/' + path;
                            }
                            try {
                                assetInfoTask.execute(getAssets().openFd(path));
                            } catch (final IOException e) {
                                e.printStackTrace();

                                trackInfoTask = null;
                                trackInfoItem = null;
                                if (handler != null) {
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            showTrackInfo(item, StreamMetadata.empty());
                                        }
                                    });
                                }
                            }
                        } else {
                            final UrlInfoTask urlInfoTask = new UrlInfoTask(listener);
                            trackInfoTask = urlInfoTask;
                            urlInfoTask.execute(url);
                        }
                    }
                } else {
                    // No pending item, as after a recreate that cleared it, so the progress dialog
                    // is just removed.
                    if (handler != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                removeDialog(DIALOG_GETTING_TRACK_INFO);
                            }
                        });
                    }
                }
                break;
            }
        }
    }

    /**
     * The info dialog's view is inflated here and kept in trackInfoView for onPrepareDialog; OK
     * and cancel both clear showingTrackInfo. Cancelling the progress dialog cancels the running
     * fetch and removes the dialog, so the next request builds a new one.
     */
    @Override
    protected Dialog onCreateDialog(final int id) {
        Dialog dialog = null;
        switch (id) {
            case DIALOG_TRACK_INFO: {
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                AlertDialog.Builder builder = new AlertDialog.Builder(this)
                        .setTitle(R.string.audio_context_menu_track_info);
                builder.setView(trackInfoView);
                builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        showingTrackInfo = false;
                    }
                });
                builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(final DialogInterface dialog) {
                        showingTrackInfo = false;
                    }
                });
                dialog = builder.create();
                break;
            }

            case DIALOG_GETTING_TRACK_INFO: {
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // With no task running, cancel leaves the fields as they are.
                        if (trackInfoTask != null) {
                            trackInfoTask.cancel(true);
                            trackInfoTask = null;
                            trackInfoItem = null;

                            removeDialog(DIALOG_GETTING_TRACK_INFO);
                        }
                    }
                });

                break;
            }

            default: {
                dialog = super.onCreateDialog(id);
                break;
            }
        }

        return dialog;
    }

    /**
     * For expandable lists the manager's saved status decides: EXPANDED expands again, SAVED
     * reloads with a one-day age limit, and other statuses do nothing.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (playlistExpandable) {
            AdHelper.reset();
            PlaylistStatus status = Audioplayer_1587577166_70be26a813_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
                return;
            }
            if (status == PlaylistStatus.SAVED) {
                loadPlaylist(86400000L);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(final Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // Recorded so the rest of the screen can tell a configuration change from a real exit;
        // onPause resets it.
        retainingInstance = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Saves the fetch and info-dialog fields, refresh flags and title under the keys onCreate
     * reads; the dialog scroll is captured only while the dialog is showing.
     */
    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);

        if (trackInfoItem != null) {
            outState.putParcelable("GettingTrackInfo", trackInfoItem);
        }
        outState.putString("LastBad7Html", lastBadHtml);

        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo && (trackInfoView != null)) {
            View view = trackInfoView.findViewById(R.id.scrollview);
            if (view != null) {
                trackInfoScrollY = view.getScrollY();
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
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);

        outState.putString("StatusText", statusText);
    }

    /**
     * Binds the audio and cache services together, only when the audio service is neither bound
     * nor binding, with a START action and player type 0. Each receiver is registered once,
     * guarded by its null field, and the seek bar is refreshed from whatever the service already
     * reports.
     */
    @Override
    public void onStart() {
        super.onStart();

        playerType = PodcastPreferences.getPlayerType(this);
        if (!serviceBound && !serviceBinding) {
            serviceBinding = true;
            final Intent serviceIntent = new Intent(
                    "com.ixlerel.dev478698.app693130.audio.action.START", null, this, AudioService.class);
            serviceIntent.putExtra("com.ixlerel.dev478698.app693130.extra.PLAYER_TYPE", 0);
            bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
            bindService(new Intent(this, AudioCacheService.class), cacheServiceConnection, Context.BIND_AUTO_CREATE);
            cacheServiceBinding = true;
        }

        if (audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter(
                    "com.ixlerel.dev478698.app693130.broadcast.STATE_CHANGED");
            filter.addAction("com.ixlerel.dev478698.app693130.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.ixlerel.dev478698.app693130.broadcast.POSITION_CHANGED");
            filter.addAction("com.ixlerel.dev478698.app693130.broadcast.TRACK_CHANGED");
            filter.addAction("com.ixlerel.dev478698.app693130.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new AudioServiceReceiver();
            if (audioServiceReceiver != null) {
                localBroadcastManager.registerReceiver(audioServiceReceiver,
                        filter);
            }
        }

        if (setRingtoneReceiver == null) {
            IntentFilter filter = new IntentFilter(
                    "com.ixlerel.dev478698.app693130.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.ixlerel.dev478698.app693130.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new SetRingtoneReceiver();
            if (setRingtoneReceiver != null) {
                localBroadcastManager.registerReceiver(setRingtoneReceiver,
                        filter);
            }
        }

        if (playlistManagerReceiver == null) {
            IntentFilter filter = new IntentFilter(
                    "com.ixlerel.dev478698.app693130.Audioplayer_1587577166_70be26a813.PlaylistManager.broadcast.PLAYLIST_LOADED"
            );
            filter.addAction(
                    "com.ixlerel.dev478698.app693130.Audioplayer_1587577166_70be26a813.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
            );
            filter.addAction(
                    "com.ixlerel.dev478698.app693130.Audioplayer_1587577166_70be26a813.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction(
                    "com.ixlerel.dev478698.app693130.Audioplayer_1587577166_70be26a813.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
            );
            filter.addAction(
                    "com.ixlerel.dev478698.app693130.Audioplayer_1587577166_70be26a813.PlaylistManager.broadcast.ERROR"
            );
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new PlaylistManagerReceiver();
            if (playlistManagerReceiver != null) {
                localBroadcastManager.registerReceiver(playlistManagerReceiver,
                        filter);
            }
        }

        updateSeekBar();
    }

    /**
     * Saves an expandable list unless the manager is already saving, cancels cache syncing,
     * unbinds both services and unregisters the receivers, then drops cached views so they are
     * looked up again after the next start.
     */
    @Override
    public void onStop() {
        super.onStop();

        if (playlistExpandable
                && !Audioplayer_1587577166_70be26a813_PlaylistManager.isSaving(this)) {
            savePlaylist();
        }

        if (cacheSyncTask != null) {
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }
        if (serviceBound || serviceBinding) {
            unbindService(serviceConnection);
            serviceBound = false;
            serviceBinding = false;
        }
        if (cacheServiceBound || cacheServiceBinding) {
            unbindService(cacheServiceConnection);
            cacheServiceBound = false;
            cacheServiceBinding = false;
        }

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

        // These views are found again on the next use, which also makes updateSeekBar refresh the
        // title from the service.
        trackTitleView = null;
        seekBar = null;

        // Collapses the refresh progress and clears any deferred request to show it.
        hideRefreshAction();
    }

}
