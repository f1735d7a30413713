/*
 * An Android activity that shows a list of audio tracks with play, pause, seek, previous, next,
 * shuffle and repeat controls. Playback is handled by a bound AudioService, and downloaded or
 * cached copies are tracked by a bound AudioCacheService. The playlist is either built directly
 * from resource arrays or loaded and expanded by the playlist manager service, which reports back
 * through local broadcasts handled by the inner receivers. The playback service also reports
 * state, position and titles through local broadcasts, which keep the controls in step. Row
 * context menus can set a track as a ringtone, notification or alarm sound through a
 * settings-then-storage permission chain, can share a track, and can open track information
 * dialogs filled by background lookups.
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

/**
 * Acts as the click listener for the control buttons and as the adapter's item-click and
 * context-menu callback, so row taps arrive in onItemClick and long-press menus in
 * onCreateItemContextMenu.
 */
public class Audioplayer_1587576544_1c2d1a2f7f extends AndromoActivity
        implements View.OnClickListener, PlaylistAdapter.ItemClickListener,
        PlaylistAdapter.ContextMenuListener {

    private static boolean loggingEnabled = true;
    /**
     * Shared by every instance; isParentReachable runs its check with the "material" key.
     */
    private static AndromoActivity.ThemeChecker parentChecker = new AndromoActivity.ThemeChecker();

    /**
     * Taken from the binder in serviceConnection and cleared in onDestroy. Binding is
     * asynchronous, so almost every use first checks for null.
     */
    private AudioService audioService;
    /**
     * serviceBound becomes true only once onServiceConnected runs. bindRequested is set as soon as
     * bindService is called, which stops onStart from binding twice while a bind is pending.
     * onStop unbinds if either flag is set and then clears both.
     */
    private boolean serviceBound = false;
    private boolean bindRequested = false;
    /**
     * The three receivers are created and registered with localBroadcastManager in onStart and
     * unregistered and set back to null in onStop. A non-null field therefore means the receiver
     * is currently registered.
     */
    private AudioServiceReceiver audioServiceReceiver;
    private SetRingtoneReceiver ringtoneReceiver;
    private PlaylistManagerReceiver playlistReceiver;
    private LocalBroadcastManager localBroadcastManager;

    /**
     * These flags gate the context menu entries and the toolbar share action. Each flag is checked
     * when the menu is built and again when the selection is handled, so turning one off removes
     * both the entry and its action.
     */
    private boolean showRingtoneItem = true;
    private boolean showNotificationItem = true;
    private boolean showAlarmItem = true;
    private boolean showShareItem = true;
    private boolean showShareAction = true;

    /**
     * Flipped on every tick of timeBlinker; it holds the visibility the current-time label will
     * get on the next tick.
     */
    private boolean timeBlinkVisible = false;

    /**
     * The playlist shown in the list. It stays null until it is built in onCreate or delivered by
     * a PLAYLIST_LOADED or PLAYLIST_EXPANDED broadcast, and it can be replaced by the service's
     * own instance in onServiceConnected when both describe the same list.
     */
    private Playlist playlist;
    private BindTask cacheObserver;

    /**
     * Re-read from PodcastPreferences in every onStart.
     */
    private PlayerType streamMode = PlayerType.STREAM;

    /**
     * The pending sound request (1 = ringtone, 2 = notification, 3 = alarm) and the row it applies
     * to. The value -1 means nothing is pending. Both values survive the trip to the system
     * settings screen and the runtime permission dialog, and every outcome of that chain resets
     * them to -1.
     */
    private int pendingRequestCode = -1;
    private int pendingPermissionIndex = -1;

    /**
     * Created once and then reused, so a new message replaces the one on screen instead of
     * stacking behind it.
     */
    private Toast toast = null;

    /**
     * These view references are looked up lazily by the setter helpers. onStop sets titleView and
     * seekBar to null so the next use looks them up again.
     */
    private TextView titleView;
    private SeekBar seekBar;
    private TextView currentTimeView;
    private TextView totalTimeView;
    private ImageButton playButton;
    private ImageButton pauseButton;

    /**
     * Created with the activity on the main thread. The track-info callbacks post through it, so
     * dialog changes run on that thread.
     */
    private final Handler handler = new Handler();

    /**
     * Set from the default display's rotation in onCreate.
     */
    private int lastRotation = -1;

    /**
     * A track index from the launching intent's "AutoPlayTrack" extra, or -1 if there is none. It
     * is consumed by onServiceConnected or refreshList, whichever first finds both a playlist and
     * a bound service. autoPlayPending asks for track 0 in the same way, and autoPlayTrack takes
     * precedence over it.
     */
    private int autoPlayTrack = -1;
    private boolean autoPlayPending;

    /**
     * Set from the toolbar swatch in onToolbarSwatchReady and used as the background of the
     * controls bar.
     */
    private int toolbarColor;
    int defaultAccentColor = -1;
    /**
     * These hold placeholders until applyThemeColors replaces them with the theme's active and
     * inactive tint colors used by the buttons and the mode indicators.
     */
    private int activeColor = -1 & 0xDFFFFFFF;
    private int inactiveColor = -1 & 0xDFFFFFFF;

    /**
     * Set to true when the activity hands over a non-configuration instance and reset to false in
     * each onPause.
     */
    private boolean retainingInstance;

    protected RecyclerView recycler;
    protected LinearLayoutManager layoutManager;
    /**
     * Holds the refresh action once the options menu is built. Until then it is null, and
     * startRefreshAnimation records the request in refreshPending instead.
     */
    private MenuItem refreshMenuItem;
    /**
     * Saved and restored under "StartProgressWhenActionReady", so a refresh that started before
     * recreation resumes its animation as soon as the menu exists again.
     */
    private boolean refreshPending;
    /**
     * Decides whether onCreateOptionsMenu keeps the refresh item. It is true when the playlist can
     * be expanded by the playlist manager.
     */
    private boolean needRefreshAction;
    /**
     * True when the resource arrays describe a playlist the manager can expand. It gates saving in
     * onStop and the reload in onRestart.
     */
    private boolean playlistExpandable;

    /**
     * The last text passed to setTrackTitle, stored even when the view is missing so that it can
     * be saved as "StatusText" and compared against the "no track" string.
     */
    private String trackTitleText;

    /**
     * cacheBound mirrors the cache binding state. cacheSyncTask is the reconcile pass started on
     * each cache connection and cancelled in onStop.
     */
    private boolean cacheBound;
    private CacheSyncTask cacheSyncTask;
    private AudioCacheService cacheService;

    /**
     * Reconciles the cache service's records with the current playlist on a background thread and
     * refreshes the list when anything changed. The audioplayer field must be set before execute,
     * because doInBackground reads the activity's playlist, services and file check through it.
     */
    final class CacheSyncTask
            extends AsyncTask<Void, Void, Boolean> {
        /**
         * The owning activity. The task is a non-static inner class but reaches state only through
         * this field.
         */
        Audioplayer_1587576544_1c2d1a2f7f audioplayer;

        @Override
        protected void onCancelled() {
            // ignore
        }

        /**
         * Runs on the main thread. It skips the adapter refresh when the task was cancelled or
         * when doInBackground reported no changes.
         */
        @Override
        protected void onPostExecute(Boolean changed) {
            if (isCancelled()) {
                return;
            }
            if (!changed) {
                return;
            }
            if (audioplayer.recycler != null) {
                RecyclerView.Adapter adapter = audioplayer.recycler.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }

        /**
         * Returns true when any cache record was changed, so that onPostExecute knows whether to
         * redraw the list. With a bound audio service it also marks play states; without one it
         * only fixes the persistent and downloaded flags.
         */
        @Override
        protected Boolean doInBackground(Void... params) {
            boolean changed = false;
            // Read once so the whole pass works on one playlist instance even if the field is
            // replaced meanwhile.
            final Playlist list = audioplayer.playlist;
            if (list != null && audioplayer.cacheService != null) {
                boolean cacheEnabled = CacheSettings.isCachingEnabled();
                boolean autoDownloadEnabled = CacheSettings.canDownload();
                if (audioplayer.audioService != null) {
                    // When the service holds a different playlist, current is AudioItem.empty(),
                    // so no row of this list is treated as the item the service is on.
                    boolean isCurrentPlaylist = list.isSameAs(audioplayer.audioService.getPlaylist());
                    AudioItem current = isCurrentPlaylist ? audioplayer.audioService.getCurrentItem() : AudioItem.empty();
                    // Checks for cancellation on every row so that onStop can stop a long pass
                    // early.
                    for (int i = 0, count = list.size(); i < count; i++) {
                        if (isCancelled()) {
                            break;
                        }
                        AudioItem item = list.getItem(i);
                        if (item == null) continue;
                        String url = item.uri;
                        boolean isCurrentItem = item.isSameAs(current);
                        // URLs the cache service has no record for are skipped by this block. They
                        // can still receive a play state in the block below.
                        if (audioplayer.cacheService.contains(url)) {
                            CacheItem cacheItem = audioplayer.cacheService.getItem(url);
                            // A persistent record stays persistent only while caching is enabled
                            // and its file still exists in the cache folder; otherwise it is
                            // demoted. For a downloaded, non-persistent record the reverse
                            // applies: with caching on and the file present it is promoted to
                            // persistent, and otherwise its state returns to NONE. For example, a
                            // DOWNLOADED record whose file was deleted becomes NONE and marks the
                            // pass as changed.
                            if (cacheItem.persistent) {
                                if (!(cacheEnabled && audioplayer.isCachedFileAvailable(cacheItem.path))) {
                                    audioplayer.cacheService.setPersistent(url, false);
                                    changed = true;
                                }
                            } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                if (cacheEnabled && audioplayer.isCachedFileAvailable(cacheItem.path)) {
                                    audioplayer.cacheService.setPersistent(url, true);
                                } else {
                                    audioplayer.cacheService.setState(url, CacheItem.CacheState.NONE);
                                }
                                changed = true;
                            }
                            // Uses the state of the record fetched at the start of this row to
                            // decide on auto-download or clearing a stale play mark.
                            CacheItem.CacheState state = cacheItem.state;
                            // Queued records start downloading only when auto-download is allowed
                            // and the item is cacheable and not a live stream.
                            if (autoDownloadEnabled && state == CacheItem.CacheState.QUEUED) {
                                if (item.isCacheable()) {
                                    if (!item.type.isLive()) {
                                        audioplayer.cacheService.download(item.uri);
                                    }
                                }
                            } else if (state == CacheItem.CacheState.PLAYING || state ==
                                    CacheItem.CacheState.STREAMING) {
                                // A PLAYING or STREAMING mark on any row other than the service's
                                // current item is stale, so it is reset to STOPPED.
                                if (!isCurrentPlaylist || !isCurrentItem) {
                                    audioplayer.cacheService.setState(url, CacheItem.CacheState.STOPPED);
                                    changed = true;
                                }
                            }
                        }
                        // The current item gets its state from the live service: STREAMING or
                        // PLAYING while it plays, and PAUSED when paused. In any other service
                        // state the row is left alone and the pass is not marked as changed.
                        if (isCurrentPlaylist && isCurrentItem) {
                            if (audioplayer.audioService.isPlaying()) {
                                CacheItem.CacheState state;
                                if (audioplayer.audioService.isStreaming()) {
                                    state = CacheItem.CacheState.STREAMING;
                                } else {
                                    state = CacheItem.CacheState.PLAYING;
                                }
                                audioplayer.cacheService.setState(url, state);
                            } else {
                                if (audioplayer.audioService.isPaused()) {
                                    audioplayer.cacheService.setState(url, CacheItem.CacheState.PAUSED);
                                } else {
                                    // A current item that is neither playing nor paused keeps its
                                    // cache state, so the change flag below is skipped.
                                    continue;
                                }
                            }
                            changed = true;
                        }
                    }
                } else {
                    // Without a playback service, only the persistent and downloaded rules run.
                    // The continue statements skip rows whose records need no change.
                    for (int i = 0, count = list.size(); i < count; i++) {
                        if (isCancelled()) {
                            break;
                        }
                        AudioItem item = list.getItem(i);
                        if (item == null) continue;
                        String url = item.uri;
                        if (audioplayer.cacheService.contains(url)) {
                            CacheItem cacheItem = audioplayer.cacheService.getItem(url);
                            if (cacheItem.persistent) {
                                if (cacheEnabled && audioplayer.isCachedFileAvailable(cacheItem.path)) {
                                    continue;
                                }
                                audioplayer.cacheService.setPersistent(url, false);
                            } else {
                                if (cacheItem.state != CacheItem.CacheState.DOWNLOADED) {
                                    continue;
                                }
                                if (cacheEnabled && audioplayer.isCachedFileAvailable(cacheItem.path)) {
                                    audioplayer.cacheService.setPersistent(url, true);
                                } else {
                                    audioplayer.cacheService.setState(url, CacheItem.CacheState.NONE);
                                }
                            }
                            changed = true;
                        }
                    }
                }
            } else if (audioplayer.playlist != null) {
                AudioCacheService cs = audioplayer.cacheService;
            }
            // False when the playlist or the cache service is missing or when no record was
            // touched, which leaves the list untouched.
            return changed;
        }
    }

    /**
     * On Android 6.0 and later, this asks the system whether the app may write system settings.
     * Earlier versions have no runtime check, so true is returned.
     */
    private boolean canWriteSettings() {
        boolean canWrite;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            canWrite = Settings.System.canWrite(this);
        } else {
            canWrite = true;
        }
        return canWrite;
    }

    /**
     * Only a device that reports PHONE_TYPE_NONE counts as having no telephony. A missing
     * TelephonyManager is treated as a phone.
     */
    private boolean hasTelephony() {
        TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        return tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Compares the external storage state with MEDIA_MOUNTED. Read-only or removed storage returns
     * false.
     */
    private static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * False for a null or empty name or when the cache service is not bound. Otherwise it tests
     * whether the file exists at the path the cache service builds for that name.
     */
    private boolean isCachedFileAvailable(String fileName) {
        return cacheService != null && fileName != null && fileName.length() > 0
                && new File(cacheService.getCachePath(fileName)).exists();
    }

    /**
     * The first step of the sound-setting chain when the app cannot write system settings. The
     * request code and row are stored before the dialog appears. OK opens the system screen for
     * this package with request code 50, and onActivityResult continues from there. Cancel, back
     * or any other button clears the pending request.
     */
    private void requestSettingsPermission(int requestCode, final int itemPosition) {
        pendingRequestCode = requestCode;
        pendingPermissionIndex = itemPosition;
        showConfirmDialog(
                getString(R.string.write_settings_permission_request),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                Intent intent =
                                        new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                                intent.setData(Uri.parse(
                                        "package:com.ixlerel.dev478698.app693130"));
                                startActivityForResult(intent, 50);
                                break;
                            // The negative button and any other button id share the reset of both
                            // pending values.
                            case DialogInterface.BUTTON_NEGATIVE:
                            default:
                                pendingRequestCode = -1;
                                pendingPermissionIndex = -1;
                                break;
                        }
                    }
                },
                new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        pendingRequestCode = -1;
                        pendingPermissionIndex = -1;
                    }
                });
    }

    /**
     * The second step: ensures the storage permission, then sets the sound. With the permission
     * missing, the user either sees a rationale dialog that leads to the system request or gets
     * the system request directly. Both end in onRequestPermissionsResult under the same request
     * code. With the permission already held, setAsSound runs at once.
     */
    private void requestSoundPermission(int requestCode, final int itemPosition) {
        pendingRequestCode = requestCode;
        pendingPermissionIndex = itemPosition;

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showConfirmDialog(
                        getString(R.string.file_save_permission_request),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        // Passes pendingRequestCode, read when OK is tapped; it
                                        // still equals requestCode because the dialog is modal for
                                        // this one request.
                                        ActivityCompat.requestPermissions(
                                                Audioplayer_1587576544_1c2d1a2f7f.this,
                                                new String[]{Manifest.permission
                                                        .WRITE_EXTERNAL_STORAGE},
                                                pendingRequestCode);
                                        break;
                                    case DialogInterface.BUTTON_NEGATIVE:
                                    default:
                                        pendingRequestCode = -1;
                                        pendingPermissionIndex = -1;
                                        break;
                                }
                            }
                        },
                        new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                pendingRequestCode = -1;
                                pendingPermissionIndex = -1;
                            }
                        });
            } else {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        requestCode);
            }
        } else {
            // Maps the request code to the RingtoneManager type: 1 is ringtone, 2 is notification
            // and 3 is alarm. Other codes do nothing.
            switch (requestCode) {
                case 1:
                    setAsSound(itemPosition, RingtoneManager.TYPE_RINGTONE);
                    break;
                case 2:
                    setAsSound(itemPosition, RingtoneManager.TYPE_NOTIFICATION);
                    break;
                case 3:
                    setAsSound(itemPosition, RingtoneManager.TYPE_ALARM);
                    break;
            }
            // The request has been handled synchronously, so nothing stays pending.
            pendingRequestCode = -1;
            pendingPermissionIndex = -1;
        }
    }

    /**
     * Builds the share line for one item. A non-empty title is followed by whichever of artist,
     * album and year exist, in parentheses and joined by commas, and then by the URI when the item
     * has one. For example, title "Song", artist "A", no album, year "1999" and URI "u" give "Song
     * (A, 1999) u". Without a title only the URI is used. The result is always wrapped in the
     * listening_to string, even when the track part is empty.
     */
    private String getNowPlayingText(AudioItem item) {
        String track = "";
        if (item != null) {
            track = item.title;
            if (track != null && track.length() > 0) {
                String artist = item.artist;
                String album = item.album;
                String year = item.year;

                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasYear = year != null && year.length() > 0;
                if (hasArtist || hasAlbum || hasYear) {
                    track += " (";
                    if (hasArtist) {
                        track += artist;
                        if (hasAlbum) {
                            track += ", " + album;
                            if (hasYear) {
                                track += ", " + year;
                            }
                        } else if (hasYear) {
                            track += ", " + year;
                        }
                    } else if (hasAlbum) {
                        track += album;
                        if (hasYear) {
                            track += ", " + year;
                        }
                    } else {
                        if (hasYear) {
                            track += year;
                        }
                    }
                    track += ")";
                }
                if (item.hasUri()) {
                    if (track.length() > 0) {
                        track += " ";
                    }
                    track += item.uri;
                }
            } else {
                track = "";
                String path = item.uri;
                if (path != null && path.length() > 0) {
                    track = item.uri;
                }
            }
        }
        return getString(R.string.listening_to, track);
    }

    /**
     * Applies a shuffle mode to the local playlist and the service's playlist, updates the
     * indicator, stores the mode under "PLAYLIST_MODE" and shows msg if it is non-empty. Choosing
     * SHUFFLE also reorders the lists.
     */
    private void setPlaylistMode(ShuffleMode mode, String msg) {
        Playlist playlist1 = playlist;
        if (playlist1 != null) {
            playlist1.shuffleMode = mode;
            if (mode == ShuffleMode.SHUFFLE) {
                playlist1.shuffle();
            }
        }
        final Playlist pl;
        if (audioService != null) {
            pl = audioService.getPlaylist();
        } else {
            pl = null;
        }
        if (pl != null) {
            pl.shuffleMode = mode;
            if (mode == ShuffleMode.SHUFFLE) {
                // The service's playlist is shuffled only when it does not equal the local one.
                // When the two are the same object, the block above has already shuffled it.
                if (null == playlist) {
                    pl.shuffle();
                } else if (!pl.equals(playlist)) {
                    pl.shuffle();
                }
            }
        }
        updateShuffleIndicator(mode);
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", mode.name());
                // commit writes synchronously, so a getShuffleMode call right after this sees the
                // new value.
                editor.commit();
            }
        }
        if (msg != null && msg.length() > 0) {
            showToast(msg);
        }
    }

    /**
     * SHUFFLE keeps the current drawable and tints it with activeColor. SEQUENTIAL resets the
     * drawable and uses inactiveColor. The default branch applies the inactive look and returns
     * before the shared tint call.
     */
    private void updateShuffleIndicator(ShuffleMode mode) {
        ImageButton indicator =
                (ImageButton) findViewById(R.id.indicator_shuffle);
        if (indicator != null) {
            int color = inactiveColor;
            switch (mode) {
                case SEQUENTIAL:
                    indicator.setImageDrawable(getResources()
                            .getDrawable(R.drawable.ic_shuffle_black_24dp));
                    break;
                case SHUFFLE:
                    color = activeColor;
                    break;
                default:
                    indicator.setImageDrawable(getResources()
                            .getDrawable(R.drawable.ic_shuffle_black_24dp));
                    indicator.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
                    return;
            }
            indicator.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * Redraws both indicators from the stored modes, for example after the service connects or a
     * new playlist arrives.
     */
    private void updateModeIndicators() {
        updateShuffleIndicator(getShuffleMode());
        updateRepeatIndicator(getRepeatMode());
    }

    /**
     * Null or empty messages are ignored. The toast is created once with an empty text and then
     * reused.
     */
    private void showToast(String msg) {
        if (msg != null && msg.length() > 0) {
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(msg);
                toast.show();
            }
        }
    }

    /**
     * A named preference file that holds only the shuffle and repeat modes. It is separate from
     * the activity-private preferences that saveScrollPosition uses.
     */
    private SharedPreferences getPrefs() {
        return getSharedPreferences("com.ixlerel.dev478698.app693130.AudioActivity", MODE_PRIVATE);
    }

    /**
     * The stored preference wins. The playlist and service fallbacks are reached only when
     * getPrefs returns null, because loadShuffleMode supplies a default name.
     */
    private ShuffleMode getShuffleMode() {
        ShuffleMode mode = loadShuffleMode();
        if (mode == null) {
            if (playlist != null) {
                mode = playlist.shuffleMode;
            } else if (audioService != null) {
                mode = audioService.getShuffleMode();
            } else {
                mode = ShuffleMode.SEQUENTIAL;
            }
        }
        return mode;
    }

    /**
     * Same order as getShuffleMode: the stored preference first, then the playlist, then the
     * service, and finally OFF.
     */
    private RepeatMode getRepeatMode() {
        RepeatMode mode = loadRepeatMode();
        if (mode == null) {
            if (playlist != null) {
                mode = playlist.repeatMode;
            } else if (audioService != null) {
                mode = audioService.getRepeatMode();
            } else {
                mode = RepeatMode.OFF;
            }
        }
        return mode;
    }

    /**
     * Returns null only when no preferences object exists. A missing key yields SEQUENTIAL.
     * valueOf throws IllegalArgumentException for a stored name that no longer matches an enum
     * constant.
     */
    private ShuffleMode loadShuffleMode() {
        ShuffleMode mode = null;
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            mode = ShuffleMode.valueOf(prefs.getString("PLAYLIST_MODE", ShuffleMode.SEQUENTIAL.name()));
        }
        return mode;
    }

    /**
     * Same as loadShuffleMode for the "REPEAT_MODE" key, with OFF as the default.
     */
    private RepeatMode loadRepeatMode() {
        RepeatMode mode = null;
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            mode = RepeatMode.valueOf(prefs.getString("REPEAT_MODE", RepeatMode.OFF.name()));
        }
        return mode;
    }

    /**
     * Stores the first fully visible row (0 when none is) in the activity's private preferences.
     * When a playlist exists it also stores the playlist's player state and current index. It runs
     * in onPause and before a manual refresh.
     */
    private void saveScrollPosition() {
        if (layoutManager != null) {
            int listIndex = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (listIndex == RecyclerView.NO_POSITION) {
                listIndex = 0;
            }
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
    }

    /**
     * Only "listIndex" is read back. The saved player state and track index are not used here.
     */
    private void restoreScrollPosition() {
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            int lastPos = prefs.getInt("listIndex", 0);
            if (layoutManager != null) {
                layoutManager.scrollToPosition(lastPos);
            }
        }
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Audioplayer_1587576544_1c2d1a2f7f_activity_title);
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    /**
     * Reacts only to user drags. It seeks the service only when the service holds this playlist,
     * but it updates the current-time label in either case. Progress uses the same units as the
     * service's getDuration, which update7SeekBar sets as the maximum.
     */
    private SeekBar.OnSeekBarChangeListener onSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (fromUser && audioService != null) {
                if (isPlayingThisPlaylist()) {
                    audioService.seekTo(progress);
                }
                setCurrentTime(TimeFormatter.format(progress));
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // unused
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // unused
        }
    };

    /**
     * Lower-cases "Audio" and appends "_event", giving "audio_event".
     */
    private static String getEventName() {
        return "Audio".toLowerCase() + "_event";
    }

    /**
     * Fully redraws the controls from the service. The seek bar is looked up again on every call.
     * The bar is enabled only when the service is bound and holds this playlist. In that case it
     * takes its maximum, position, time labels and play/pause state from the service and starts
     * the once-a-second progress polling while the service is playing. Otherwise every control is
     * reset to the idle "no track" state and the list is redrawn.
     */
    private void update7SeekBar() {
        boolean enabled = false;
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null) {
            if (audioService != null && isPlayingThisPlaylist()) {
                enabled = true;
            }
            if (enabled) {
                seekBar.setEnabled(true);
                if (audioService.hasTrack()) {
                    seekBar.setMax(audioService.getDuration());
                    // The service's title is applied only when nothing meaningful is shown yet: no
                    // view, no text, or the "no track" placeholder. Titles from broadcasts are
                    // therefore not overwritten.
                    if (titleView == null || trackTitleText == null ||
                            trackTitleText.equals(getString(R.string.no_track))) {
                        setTrackTitle(audioService.getNowPlayingText());
                    }
                    String time;
                    int totalSeekPosition = audioService.getPosition();
                    // A position of -1 from the service means none is available, so the bar goes
                    // to 0 and the label reads "0:00". The same rule applies to the duration
                    // below.
                    if (totalSeekPosition != -1) {
                        seekBar.setProgress(totalSeekPosition);
                        time = TimeFormatter.format(totalSeekPosition);
                    } else {
                        seekBar.setProgress(0);
                        time = "0:00";
                    }
                    setCurrentTime(time);
                    int totalMax = audioService.getDuration();
                    if (totalMax != -1) {
                        time = TimeFormatter.format(totalMax);
                    } else {
                        time = "0:00";
                    }
                    setTotalTime(time);
                    if (audioService.isPlaying()) {
                        // Starts the progressUpdater chain, which posts itself again while
                        // playback continues.
                        seekBar.postDelayed(progressUpdater, 1000L);
                    }
                } else {
                    seekBar.setProgress(0);
                }
                seekBar.setOnSeekBarChangeListener(onSeekBarChangeListener);
                setPlayPauseVisible(audioService.isPlaying());
            } else {
                seekBar.setEnabled(false);
                seekBar.setProgress(0);
                setPlayPauseVisible(false);
                setCurrentTime("0:00");
                setTotalTime("0:00");
                setTrackTitle(getString(R.string.no_track));
                resetTimeBlink();
                // Rows show per-track state, so the adapter is refreshed when the controls fall
                // back to idle.
                RecyclerView.Adapter adapter = recycler.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Looks up the seek bar if it is not cached, moves it to the start and resets the current-time
     * label. The total time is left as it is.
     */
    private void resetSeekBar() {
        if (seekBar == null) {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        if (seekBar != null) {
            seekBar.setProgress(0);
        }
        setCurrentTime("0:00");
    }

    /**
     * Exactly one of play and pause is visible. Pause shows only when the caller says playback is
     * on and the service holds this playlist, so playback of another playlist leaves play visible
     * here.
     */
    private void setPlayPauseVisible(boolean playing) {
        boolean isPlaying = playing && isPlayingThisPlaylist();
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (isPlaying) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (isPlaying) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Stores the text first so it is remembered even before the title view exists.
     */
    private void setTrackTitle(String title) {
        trackTitleText = title;
        if (titleView == null) {
            titleView = (TextView) findViewById(R.id.track_title);
        }
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    /**
     * True when the service's playlist isSameAs this one, whatever the playback state. False when
     * either side is missing.
     */
    private boolean isPlayingThisPlaylist() {
        boolean isPlayingPlaylist = false;
        if (audioService != null && playlist != null) {
            Playlist currentPlaylist = audioService.getPlaylist();
            isPlayingPlaylist = playlist.isSameAs(currentPlaylist);
        }
        return isPlayingPlaylist;
    }

    private void setCurrentTime(String text) {
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(text);
        }
    }

    private void setTotalTime(String text) {
        if (totalTimeView == null) {
            totalTimeView = (TextView) findViewById(R.id.time_total);
        }
        if (totalTimeView != null) {
            totalTimeView.setText(text);
        }
    }

    /**
     * Each tick applies timeBlinkVisible and then flips it. Starting from false, the first tick
     * hides the label and the second shows it again, which makes the time blink while paused.
     */
    private final BlinkController timeBlinker = new BlinkController(new Runnable() {
        @Override
        public void run() {
            if (currentTimeView != null) {
                currentTimeView.setVisibility(timeBlinkVisible ? View.VISIBLE : View.INVISIBLE);
                timeBlinkVisible = !timeBlinkVisible;
            }
        }
    });

    private void startTimeBlink() {
        if (timeBlinker != null) {
            timeBlinker.start();
        }
    }

    /**
     * Stops the blinking and forces the label visible, so a stop never leaves the time hidden.
     */
    private void resetTimeBlink() {
        if (timeBlinker != null && currentTimeView != null) {
            timeBlinker.stop();
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Polls the service position once per second while it plays. The chain ends when the service
     * is gone, when seekBar has been set to null by onStop, or when the service stops playing.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            if (audioService == null) {
                return;
            }
            if (seekBar != null) {
                String ts;
                int position = audioService.getPosition();
                if (position != -1) {
                    seekBar.setProgress(position);
                    ts = TimeFormatter.format(position);
                } else {
                    seekBar.setProgress(position);
                    ts = "0:00";
                }
                setCurrentTime(ts);
                if (audioService.isPlaying()) {
                    seekBar.postDelayed(progressUpdater, 1000);
                }
            }
        }
    };

    /**
     * A color of -1 means "derive it from the theme": the toolbar theme's text color becomes the
     * active color, and if that theme attribute is missing the previous activeColor is kept. The
     * inactive color comes from the toolbar style when it exists and otherwise equals the active
     * color. Transport buttons, the title and the time labels get the active color. Both mode
     * indicators start in the inactive color, and updateModeIndicators later re-tints the active
     * ones.
     */
    private void applyThemeColors(int color) {
        if (color == -1) {
            int attr = ThemeAttributes.getResourceId(this, R.attr.toolbar_theme);
            if (attr != 0) {
                color = ThemeAttributes.getTextColor(ThemeAttributes.getStyle(this, attr));
                activeColor = color;
            }
        } else {
            activeColor = color;
        }
        inactiveColor = activeColor;
        int attr = ThemeAttributes.getResourceId(this, R.attr.toolbar_theme);
        if (attr != 0) {
            inactiveColor = ThemeAttributes.getInactiveColor(ThemeAttributes.getStyle(this, attr), activeColor);
        }
        ImageView playIcon = (ImageView) findViewById(R.id.play);
        if (playIcon != null) {
            playIcon.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView pauseIcon = (ImageView) findViewById(R.id.pause);
        if (pauseIcon != null) {
            pauseIcon.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
        }
        TextView titleText = (TextView) findViewById(R.id.track_title);
        if (titleText != null) {
            titleText.setTextColor(activeColor);
        }
        TextView timeText = (TextView) findViewById(R.id.time_current);
        if (timeText != null) {
            timeText.setTextColor(activeColor);
        }
        ImageView prevIcon = (ImageView) findViewById(R.id.prev);
        if (prevIcon != null) {
            prevIcon.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView nextIcon = (ImageView) findViewById(R.id.next);
        if (nextIcon != null) {
            nextIcon.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView modeIcon = (ImageView) findViewById(R.id.indicator_shuffle);
        if (modeIcon != null) {
            modeIcon.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView repeatIcon = (ImageView) findViewById(R.id.indicator_repeat);
        if (repeatIcon != null) {
            repeatIcon.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
        }
        TextView totalTime = (TextView) findViewById(R.id.time_total);
        if (totalTime != null) {
            totalTime.setTextColor(activeColor);
        }
    }

    /**
     * A background color of -1 leaves the controls bar unchanged. The text color is passed through
     * unchanged, so -1 makes applyThemeColors derive the colors from the theme.
     */
    @Override
    protected void onToolbarSwatchReady(int toolbarBgColor, int toolbarTextColor) {
        if (toolbarBgColor != -1) {
            toolbarColor = toolbarBgColor;
            LinearLayout layout =
                    (LinearLayout) findViewById(R.id.music_controls);
            if (layout != null) {
                layout.setBackgroundColor(toolbarColor);
            }
        }
        applyThemeColors(toolbarTextColor);
    }

    /**
     * The final step of the sound chain. It needs mounted external storage, a playlist, a valid
     * row and a non-live item, and a ringtone also needs telephony. Each failure shows its own
     * toast. On success, SetRingtoneService receives the item, the playlist folder and the
     * RingtoneManager type and does the work outside the activity.
     */
    private void setAsSound(int itemPosition, int type) {
        if (isExternalStorageMounted()) {
            if (playlist != null) {
                AudioItem item = null;
                if (playlist.isValidIndex(itemPosition)) {
                    item = playlist.getItem(itemPosition);
                }
                if (item != null) {
                    if (item.type.isLive()) {
                        Toast.makeText(this,
                                getString(R.string.unable_to_set_live_stream,
                                        getSoundTypeName(type)),
                                Toast.LENGTH_LONG).show();
                        return;
                    }
                    if (!hasTelephony() && type == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(this,
                                R.string.unable_to_set_ringtone_on_wifi,
                                Toast.LENGTH_LONG).show();
                        return;
                    }
                    Intent setIntent = new Intent(this, SetRingtoneService.class);
                    setIntent.putExtra("com.ixlerel.dev478698.app693130.SetRingtoneService.AUDIO_ITEM", item);
                    setIntent.putExtra("com.ixlerel.dev478698.app693130.SetRingtoneService.AUDIO_FOLDER",
                            playlist.folder);
                    setIntent.putExtra("com.ixlerel.dev478698.app693130.SetRingtoneService.RINGTONE_TYPE", type);
                    startService(setIntent);
                } else {
                    Toast.makeText(this,
                            R.string.error_could_not_get_selected_item,
                            Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this,
                    getString(R.string.unable_to_set_no_external_storage,
                            getSoundTypeName(type)),
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Resolves the display name used in the failure toasts. Any type other than ringtone,
     * notification or alarm throws IllegalArgumentException.
     */
    private String getSoundTypeName(int type) {
        int resId;
        switch (type) {
            case RingtoneManager.TYPE_RINGTONE:
                resId = R.string.ringtone;
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                resId = R.string.notification_sound;
                break;
            case RingtoneManager.TYPE_ALARM:
                resId = R.string.alarm_sound;
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + type);
        }
        return getString(resId);
    }

    /**
     * On connection it caches the service, redraws the controls and starts the blink if this
     * playlist is paused. It gives the service this playlist when the service has none or an empty
     * one. When both describe the same list, the activity adopts the service's instance so both
     * share one current index and state. Finally it runs any pending auto-play, then refreshes the
     * mode indicators.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            audioService = (AudioService) ((ServiceBinder) service).serviceRef.get();
            serviceBound = true;
            update7SeekBar();
            if (audioService != null && isPlayingThisPlaylist() &&
                    audioService.getState() ==
                            AudioService.PlaybackState.Paused) {
                startTimeBlink();
            }
            if (playlist != null && audioService != null) {
                Playlist pl = audioService.getPlaylist();
                if (pl == null || pl.size() == 0) {
                    // new playlist for player service
                    audioService.setPlaylist(playlist);
                    audioService.trackIndex = 0;
                    audioService.setAutoPlay(false);
                } else {
                    if (playlist.isSameAs(pl)) {
                        // After this line the local playlist and the service's playlist are the
                        // same object, so index changes made through either side are seen by both.
                        playlist = pl;
                        audioService.trackIndex = 0;
                        audioService.setAutoPlay(false);
                        PlaylistAdapter adapter = (PlaylistAdapter) recycler.getAdapter();
                        if (adapter != null) {
                            adapter.setPlaylist(pl);
                        }
                    }
                }
                // An explicit track from the intent wins over the generic "play first track"
                // request. Both are cleared so that a reconnection does not restart playback.
                if (autoPlayTrack >= 0) {
                    playTrackAt(autoPlayTrack);
                    autoPlayTrack = -1;
                    autoPlayPending = false;
                } else if (autoPlayPending) {
                    playTrackAt(0);
                    autoPlayPending = false;
                }
            }
            updateModeIndicators();
        }

        // Only the flag changes. The stale audioService reference stays until onDestroy, so the
        // null checks elsewhere do not catch a crashed service.
        @Override
        public void onServiceDisconnected(ComponentName name) {
            serviceBound = false;
        }
    };

    /**
     * On connection it points the cache service at the shared file "audio_cache.dat" and at this
     * activity's own cache file, then starts a fresh reconcile pass. A new task is created on each
     * connection because an AsyncTask can run only once.
     */
    private ServiceConnection cacheConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            cacheService = (AudioCacheService) ((ServiceBinder) service).serviceRef.get();
            cacheBound = true;
            cacheService.setSharedCacheFile("audio_cache.dat");
            cacheService.setCacheFile("Audioplayer_1587576544_1c2d1a2f7f_cache.dat");
            cacheSyncTask = new CacheSyncTask();
            cacheSyncTask.audioplayer = Audioplayer_1587576544_1c2d1a2f7f.this;
            cacheSyncTask.execute();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            cacheBound = false;
            cacheObserver = null;
        }
    };

    /**
     * Selects the track in the local playlist, hands the playlist to the service and sends the
     * play action with TRACK_INDEX through startService, so playback keeps running after the
     * activity unbinds. The item is looked up through the adapter, so nothing happens before
     * refreshList has installed one or while the service is missing. When the service is known but
     * no longer bound, it binds again and leaves the control refresh to onServiceConnected.
     */
    private void playTrackAt(int trackIndex) {
        if (playlist != null) {
            playlist.setCurrentIndex(trackIndex);
        }
        PlaylistAdapter adapter = (PlaylistAdapter) recycler.getAdapter();
        AudioItem item = adapter != null ? (AudioItem) adapter.getItem(trackIndex) : null;
        if (item != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.trackIndex = 0;
            audioService.setAutoPlay(false);
            Intent startIntent = new Intent(audioService.getPlayAction(), null,
                    this, audioService.getClass());
            startIntent.putExtra("com.ixlerel.dev478698.app693130.extra.TRACK_INDEX", trackIndex);
            startService(startIntent);
            // Dropping the cached view makes the next setTrackTitle look it up again.
            titleView = null;
            if (!serviceBound) {
                bindRequested = true;
                bindService(startIntent, serviceConnection, BIND_AUTO_CREATE);
                return;
            }
            update7SeekBar();
        }
    }

    /**
     * Negative positions, such as a row that is no longer in the adapter, are ignored.
     */
    @Override
    public final void onItemClick(int itemPosition) {
        if (itemPosition < 0) {
            return;
        }
        playTrackAt(itemPosition);
        getEventName();
        getActivityTitleForAnalytics();
    }

    /**
     * The group id carries the action and the item id carries the row position, which
     * onContextItemSelected reads back. An invalid row gets no menu at all. A null item loses only
     * its track-info entry and gets the generic header. The ringtone entry is offered only on
     * telephony devices.
     */
    @Override
    public final void onCreateItemContextMenu(ContextMenu menu, int itemPosition) {
        if (playlist != null) {
            if (playlist.isValidIndex(itemPosition)) {
                AudioItem item = playlist.getItem(itemPosition);
                if (item != null) {
                    menu.setHeaderTitle(item.title);
                    menu.add(ID_OPTG_TRACK_INFO, itemPosition, 0, R.string.audio_context_menu_track_info);
                } else {
                    menu.setHeaderTitle(R.string.audio_context_menu_title);
                }
                if (showRingtoneItem) {
                    if (hasTelephony()) {
                        menu.add(ID_OPTG_SET_AS_RINGTONE, itemPosition, 0,
                                R.string.audio_context_menu_ringtone);
                    }
                }
                if (showNotificationItem) {
                    menu.add(ID_OPTG_SET_AS_NOTIFICATION_SOUND, itemPosition, 0,
                            R.string.audio_context_menu_notification_sound);
                }
                if (showAlarmItem) {
                    menu.add(ID_OPTG_SET_AS_ALARM_SOUND, itemPosition, 0,
                            R.string.audio_context_menu_alarm_sound);
                }
                if (showShareItem) {
                    menu.add(ID_OPTG_SHARE_TRACK, itemPosition, 0, R.string.audio_context_menu_share);
                }
            }
        }
    }

    /**
     * Context menu group ids. This file's menu builder adds group 6 and groups 1 to 4.
     * onContextItemSelected also accepts the cache and transport groups 11 to 19.
     */
    private static final int ID_OPTG_SET_AS_RINGTONE = 1;
    private static final int ID_OPTG_SET_AS_NOTIFICATION_SOUND = 2;
    private static final int ID_OPTG_SET_AS_ALARM_SOUND = 3;
    private static final int ID_OPTG_SHARE_TRACK = 4;
    private static final int ID_OPTG_CACHE_TRACK = 11;
    private static final int ID_OPTG_DOWNLOAD_TRACK = 12;
    private static final int ID_OPTG_CLEAR_CACHED_TRACK = 13;
    private static final int ID_OPTG_PLAY_TRACK = 14;
    private static final int ID_LEGACY_OPTG_PLAY_TRACK = 15;
    private static final int ID_OPTG_PAUSE_TRACK = 16;
    private static final int ID_OPTG_STOP_TRACK = 17;
    private static final int ID_OPTG_REWIND_TRACK = 18;
    private static final int ID_OPTG_DELETE_CACHED_TRACK = 19;
    private static final int ID_OPTG_TRACK_INFO = 6;

    /**
     * The share action is forced onto the toolbar with its icon, or removed. The refresh item is
     * kept only for expandable playlists, and a refresh requested before the menu existed starts
     * its animation here.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);
        if (showShareAction) {
            MenuItem item = menu.findItem(R.id.share);
            if (item != null) {
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                item.setIcon(R.drawable.ic_share_black_24dp);
            }
        } else {
            menu.removeItem(R.id.share);
        }
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (refreshPending) {
                startRefreshAnimation();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(inflater, menu, false);
    }

    /**
     * Runs before each display and checks the submenu entries that match the current stored
     * shuffle and repeat modes.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem mainItem;
        SubMenu menuItemRepeat;
        MenuItem subItem;

        mainItem = menu.findItem(R.id.shuffle_mode);
        if (mainItem != null) {
            menuItemRepeat = mainItem.getSubMenu();
            if (menuItemRepeat != null) {
                subItem = menuItemRepeat.findItem((getShuffleMode() == ShuffleMode.SEQUENTIAL) ?
                        R.id.shuffle_mode_off : R.id.shuffle_mode_on);
                if (subItem != null) {
                    subItem.setChecked(true);
                }
            }
        }

        mainItem = menu.findItem(R.id.repeat_mode);
        if (mainItem != null) {
            menuItemRepeat = mainItem.getSubMenu();
            if (menuItemRepeat != null) {
                RepeatMode mode = getRepeatMode();
                int id = R.id.repeat_mode_off;
                switch (mode) {
                    case OFF:
                        break;
                    case ONE_TRACK:
                        id = R.id.repeat_mode_single;
                        break;
                    case ALL_TRACKS:
                        id = R.id.repeat_mode_all;
                        break;
                }
                subItem = menuItemRepeat.findItem(id);
                if (subItem != null) {
                    subItem.setChecked(true);
                }
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Reads the row from the item id and dispatches on the group id. NO_POSITION and unknown
     * groups go to the superclass. Every handled group returns true, even when its guard
     * conditions skip the work.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int itemPosition = item.getItemId();
        if (itemPosition != RecyclerView.NO_POSITION) {
            switch (item.getGroupId()) {
                case ID_OPTG_TRACK_INFO:
                    if (playlist != null) {
                        AudioItem trackItem = playlist.getItem(itemPosition);
                        if (trackItem != null) {
                            // Keeps the item for onPrepareDialog(3), which starts the lookup while
                            // the progress dialog shows.
                            pendingTrackInfoItem = trackItem;
                            showDialog(3);
                        }
                    }
                    break;
                case ID_OPTG_SET_AS_RINGTONE:
                    if (showRingtoneItem) {
                        // The settings-write step comes first. Only when it is already allowed
                        // does the storage permission step run. The same pattern follows for
                        // notification (code 2) and alarm (code 3).
                        if (canWriteSettings()) {
                            requestSoundPermission(1, itemPosition);
                        } else {
                            requestSettingsPermission(1, itemPosition);
                        }
                    }
                    break;
                case ID_OPTG_SET_AS_NOTIFICATION_SOUND:
                    if (showNotificationItem) {
                        if (canWriteSettings()) {
                            requestSoundPermission(2, itemPosition);
                        } else {
                            requestSettingsPermission(2, itemPosition);
                        }
                    }
                    break;
                case ID_OPTG_SET_AS_ALARM_SOUND:
                    if (showAlarmItem) {
                        if (canWriteSettings()) {
                            requestSoundPermission(3, itemPosition);
                        } else {
                            requestSettingsPermission(3, itemPosition);
                        }
                    }
                    break;
                case ID_OPTG_SHARE_TRACK:
                    if (showShareItem) {
                        Intent intent = null;
                        String message;
                        if (playlist != null) {
                            AudioItem audioItem = playlist.getItem(itemPosition);
                            if (audioItem != null) {
                                // Shares the same text that getNowPlayingText builds for the
                                // toolbar share, as plain text through an ACTION_SEND chooser.
                                message = getNowPlayingText(audioItem);
                                if (message.length() == 0) {
                                    message = getString(R.string.listening_to,
                                            AppColors.getAppName(this, defaultAccentColor));
                                }
                                intent = new Intent(Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(Intent.EXTRA_TEXT, message);
                            } else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item,
                                        Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist,
                                    Toast.LENGTH_LONG).show();
                        }
                        if (intent != null) {
                            startActivity(intent);
                        }
                    }
                    break;
                // Downloads a track and plays it when the download finishes. The play intent
                // carries the row, player type 0, the playlist id, the manager's action prefix,
                // the title, and a PendingIntent that reloads the playlist file. It is wrapped in
                // a PendingIntent for the cache service. A bound cache service starts the download
                // directly; otherwise the cache service is started with a DOWNLOAD intent whose
                // AUTOPLAY flag is true.
                case ID_OPTG_CACHE_TRACK:
                    if (playlist != null) {
                        AudioItem trackItem = playlist.getItem(itemPosition);
                        if (trackItem != null) {
                            if (trackItem.isCacheable() && !trackItem.type.isLive()) {
                                // Each PendingIntent gets its own request code from
                                // RequestIdGenerator, because PendingIntents with the same
                                // component and request code would otherwise match and reuse each
                                // other.
                                int reqId = RequestIdGenerator.next();
                                Playlist pl = playlist;
                                String trackTitle = trackItem.title;
                                Intent playTrackIntent = new Intent(
                                        "com.ixlerel.dev478698.app693130.audio.action.PLAY",
                                        null, this, AudioService.class);
                                playTrackIntent.putExtra("com.ixlerel.dev478698.app693130.extra.TRACK_INDEX",
                                        itemPosition);
                                playTrackIntent.putExtra("com.ixlerel.dev478698.app693130.extra.PLAYER_TYPE", 0);
                                if (pl != null) {
                                    playTrackIntent.putExtra("com.ixlerel.dev478698.app693130.extra.PLAYLIST_ID",
                                            pl.id);
                                }
                                playTrackIntent.putExtra(
                                        "com.ixlerel.dev478698.app693130.extra.PLAYLIST_MANAGER_PREFIX",
                                        Audioplayer_1587576544_1c2d1a2f7f_PlaylistManager.getActionPrefix());
                                if (trackTitle != null && !trackTitle.isEmpty()) {
                                    playTrackIntent.putExtra("com.ixlerel.dev478698.app693130.extra.TITLE",
                                            trackTitle);
                                }
                                final Intent loadIntent = Audioplayer_1587576544_1c2d1a2f7f_PlaylistManager
                                        .buildLoadIntent(this, "Audioplayer_1587576544_1c2d1a2f7f_playlist.json");
                                playTrackIntent.putExtra(
                                        "com.ixlerel.dev478698.app693130.extra.PLAYLIST_LOAD_INTENT",
                                        PendingIntent.getService(
                                                this,
                                                RequestIdGenerator.next(),
                                                loadIntent,
                                                0));
                                PendingIntent pi = PendingIntent.getService(this, reqId, playTrackIntent,
                                        0);
                                if (pi != null) {
                                    if (cacheService != null) {
                                        cacheService.startDownload(trackItem.uri, false, true, pi);
                                    } else {
                                        Intent cacheIntent = new Intent(
                                                "com.ixlerel.dev478698.app693130.AudioCache.action.DOWNLOAD", null,
                                                getApplicationContext(), AudioCacheService.class);
                                        cacheIntent.putExtra("com.ixlerel.dev478698.app693130.extra.FROM_URI",
                                                trackItem.uri);
                                        cacheIntent.putExtra("com.ixlerel.dev478698.app693130.extra.AUTOPLAY",
                                                true);
                                        cacheIntent.putExtra(
                                                "com.ixlerel.dev478698.app693130.extra.AUTOPLAY_INTENT", pi);
                                        startService(cacheIntent);
                                    }
                                    getEventName();
                                    getActivityTitleForAnalytics();
                                } else {
                                    Toast.makeText(this,
                                            R.string.error_unable_to_start_audio_service,
                                            Toast.LENGTH_LONG).show();
                                }
                            }
                        }
                    }
                    break;
                // Same eligibility as the cache-and-play case: cacheable and not live. It only
                // downloads, so the fallback intent sets AUTOPLAY to false.
                case ID_OPTG_DOWNLOAD_TRACK:
                    if (playlist != null) {
                        AudioItem trackItem = playlist.getItem(itemPosition);
                        if (trackItem != null) {
                            if (trackItem.isCacheable() && !trackItem.type.isLive()) {
                                if (cacheService != null) {
                                    cacheService.download(trackItem.uri);
                                } else {
                                    Intent cacheIntent = new Intent(
                                            "com.ixlerel.dev478698.app693130.AudioCache.action.DOWNLOAD", null,
                                            getApplicationContext(), AudioCacheService.class);
                                    cacheIntent.putExtra("com.ixlerel.dev478698.app693130.extra.FROM_URI",
                                            trackItem.uri);
                                    cacheIntent.putExtra("com.ixlerel.dev478698.app693130.extra.AUTOPLAY",
                                            false);
                                    startService(cacheIntent);
                                }
                            }
                        }
                    }
                    break;
                // Cancelling requires a bound cache service. There is no intent fallback here.
                case ID_OPTG_CLEAR_CACHED_TRACK:
                    if (playlist != null) {
                        if (cacheService != null) {
                            AudioItem trackItem = playlist.getItem(itemPosition);
                            if (trackItem != null) {
                                cacheService.cancelDownload(trackItem.uri);
                            }
                        }
                    }
                    break;
                // Deletes the cached copy, through the bound service when there is one and
                // otherwise by starting the cache service with a DELETE intent.
                case ID_OPTG_DELETE_CACHED_TRACK:
                    if (playlist != null) {
                        AudioItem trackItem = playlist.getItem(itemPosition);
                        if (trackItem != null) {
                            if (cacheService != null) {
                                cacheService.delete(trackItem.uri);
                            } else {
                                Intent cacheIntent = new Intent(
                                        "com.ixlerel.dev478698.app693130.AudioCache.action.DELETE", null,
                                        getApplicationContext(), AudioCacheService.class);
                                cacheIntent.putExtra("com.ixlerel.dev478698.app693130.extra.FROM_URI",
                                        trackItem.uri);
                                startService(cacheIntent);
                            }
                        }
                    }
                    break;
                // Both the current and the legacy play group route to the same path as tapping the
                // row.
                case ID_OPTG_PLAY_TRACK:
                case ID_LEGACY_OPTG_PLAY_TRACK:
                    playTrackAt(itemPosition);
                    getEventName();
                    getActivityTitleForAnalytics();
                    break;
                // Pause and stop act only when the service holds this playlist and this row is its
                // current track. A menu opened on another row does nothing.
                case ID_OPTG_PAUSE_TRACK:
                    if (audioService != null && playlist != null &&
                            playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(itemPosition)) {
                        audioService.trackIndex = 0;
                        audioService.setAutoPlay(false);
                        Intent startIntent = new Intent(audioService.getPauseAction(), null,
                                this, audioService.getClass());
                        startService(startIntent);
                    }
                    break;
                case ID_OPTG_STOP_TRACK:
                    if (audioService != null && playlist != null &&
                            playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(itemPosition)) {
                        audioService.trackIndex = 0;
                        audioService.setAutoPlay(false);
                        Intent startIntent = new Intent(audioService.getStopAction(), null,
                                this, audioService.getClass());
                        startService(startIntent);
                    }
                    break;
                // On the track the service is on, it seeks to 0 and clears the cached resume
                // position. On any other row it only clears the cached position, which needs a
                // bound cache service. The list is redrawn only when one of these happened.
                case ID_OPTG_REWIND_TRACK:
                    if (audioService != null && playlist != null) {
                        boolean rewound = false;
                        if (playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(itemPosition)) {
                            audioService.trackIndex = 0;
                            audioService.setAutoPlay(false);
                            audioService.seekTo(0);
                            if (cacheService != null) {
                                cacheService.setProgress(playlist.getUri(itemPosition), 0);
                            }
                            rewound = true;
                        } else if (cacheService != null) {
                            cacheService.setProgress(playlist.getUri(itemPosition), 0);
                            rewound = true;
                        }
                        if (rewound) {
                            RecyclerView.Adapter adapter = recycler.getAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                default:
                    return super.onContextItemSelected(item);
            }
        } else {
            return super.onContextItemSelected(item);
        }
        return true;
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    /**
     * Delegates to the shared checker with the "material" key.
     */
    @Override
    protected boolean isParentReachable() {
        return parentChecker.check(this, "material");
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Audio";
    }

    /**
     * The same click listener serves both buttons and tells them apart by the which argument. The
     * cancel listener covers back presses and taps outside the dialog.
     */
    private void showConfirmDialog(String message, DialogInterface.OnClickListener listener,
                                   DialogInterface.OnCancelListener cancelListener) {
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, listener)
                .setNegativeButton(android.R.string.cancel, listener)
                .setOnCancelListener(cancelListener)
                .create()
                .show();
    }

    /**
     * Marks the activity as retaining before the superclass produces the retained object.
     */
    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        retainingInstance = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Always call the superclass so it can restore the view hierarchy
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * While the menu item does not exist yet, the request is only recorded; onCreateOptionsMenu
     * starts the animation later.
     */
    private void startRefreshAnimation() {
        if (refreshMenuItem != null) {
            MenuItemCompat.expandActionView(refreshMenuItem);
            refreshPending = false;
        } else {
            refreshPending = true;
        }
    }

    /**
     * Always clears the pending flag, so a stopped refresh is not restarted when the menu is
     * rebuilt.
     */
    private void stopRefreshAnimation() {
        if (refreshMenuItem != null) {
            MenuItemCompat.collapseActionView(refreshMenuItem);
        }
        refreshPending = false;
    }

    /**
     * Installs the adapter on the first call and afterwards only swaps its playlist, then restores
     * the saved scroll row. Pending auto-play runs only when the service is stopped, or paused on
     * a different playlist, so a playing or paused track of this list is never interrupted. The
     * requested track is cleared whether or not it was played.
     */
    private void refreshList() {
        if (recycler == null) {
            return;
        }

        if (recycler.getAdapter() == null) {
            recycler.setAdapter(new PlaylistAdapter(
                    this, // context
                    this, // item click listener
                    this, // context menu listener
                    playlist, // playlist
                    R.layout.audio_list_row_audioplayer_1587576544_1c2d1a2f7f // layout id
            ));
        } else {
            PlaylistAdapter adapter = (PlaylistAdapter) recycler.getAdapter();
            if (adapter != null) {
                adapter.setPlaylist(playlist);
            }
        }

        restoreScrollPosition();

        // Auto-play waits until both the playlist and the service exist. Whichever of this method
        // and onServiceConnected sees both first consumes it.
        if (playlist != null && audioService != null) {
            if (autoPlayTrack >= 0) {
                boolean isCurrentPlaylist = playlist.isSameAs(audioService.getPlaylist());
                if (audioService.isStopped() || (audioService.isPaused() && !isCurrentPlaylist)) {
                    playTrackAt(autoPlayTrack);
                }
                autoPlayTrack = -1;
            } else {
                if (!autoPlayPending) {
                    return;
                }
                boolean isCurrentPlaylist = playlist.isSameAs(audioService.getPlaylist());
                if (audioService.isStopped() || (audioService.isPaused() && !isCurrentPlaylist)) {
                    playTrackAt(0);
                }
            }
            autoPlayPending = false;
        }
    }

    /**
     * Asks the playlist manager to load the saved playlist file if it is younger than
     * durationMillis. For example, 86400000 ms is 24 hours, and onCreate passes 0 when track info
     * is being restored. The answer arrives as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast.
     */
    private void loadPlaylist(long durationMillis) {
        Intent loadIntent = new Intent(
                "com.ixlerel.dev478698.app693130.Audioplayer_1587576544_1c2d1a2f7f.PlaylistManager.action.LOAD",
                null, this, Audioplayer_1587576544_1c2d1a2f7f_PlaylistManager.class);
        loadIntent.putExtra("com.ixlerel.dev478698.app693130.PlaylistManager.extra.FILENAME",
                "Audioplayer_1587576544_1c2d1a2f7f_playlist.json");
        loadIntent.putExtra("com.ixlerel.dev478698.app693130.PlaylistManager.extra.MAX_AGE_MILLISECS",
                durationMillis);
        startService(loadIntent);
    }

    /**
     * Publishes an empty base playlist with the folder, modes and id as the manager's last
     * playlist, then asks the manager to fill it from the four resource arrays and save it
     * afterwards. The refresh animation runs until PLAYLIST_EXPANDED or an ERROR_EXPANDING status
     * arrives.
     */
    private void expandPlaylist() {
        Intent expandIntent = new Intent(
                "com.ixlerel.dev478698.app693130.Audioplayer_1587576544_1c2d1a2f7f.PlaylistManager.action.EXPAND",
                null,
                getApplicationContext(),
                Audioplayer_1587576544_1c2d1a2f7f_PlaylistManager.class);
        Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
        expander.folder = "Audioplayer_1587576544_1c2d1a2f7f/playlist_14";
        expander.source = Playlist.PlaylistSource.AUTOMATIC;
        expander.shuffleMode = getShuffleMode();
        expander.repeatMode = getRepeatMode();
        // The class name serves as the playlist id, so playlists built for this screen in
        // different places compare as the same list.
        expander.id = getClass().getName();
        Audioplayer_1587576544_1c2d1a2f7f_PlaylistManager.setLastPlaylist(expander.build());
        expandIntent.putExtra("com.ixlerel.dev478698.app693130.PlaylistManager.extra.FILES_RES_ID",
                R.array.Audioplayer_1587576544_1c2d1a2f7f_track_files);
        expandIntent.putExtra("com.ixlerel.dev478698.app693130.PlaylistManager.extra.TITLES_RES_ID",
                R.array.Audioplayer_1587576544_1c2d1a2f7f_track_titles);
        expandIntent.putExtra("com.ixlerel.dev478698.app693130.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                R.array.Audioplayer_1587576544_1c2d1a2f7f_track_descriptions);
        expandIntent.putExtra("com.ixlerel.dev478698.app693130.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                R.array.Audioplayer_1587576544_1c2d1a2f7f_track_types);
        expandIntent.putExtra("com.ixlerel.dev478698.app693130.PlaylistManager.extra.FILENAME",
                "Audioplayer_1587576544_1c2d1a2f7f_playlist.json");
        expandIntent.putExtra("com.ixlerel.dev478698.app693130.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(expandIntent);
        startRefreshAnimation();
    }

    /**
     * Turns service broadcasts into control updates. Broadcasts are ignored while the service does
     * not hold this playlist, so another screen's playback leaves these controls alone.
     */
    public class AudioServiceReceiver
            extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (!isPlayingThisPlaylist()) {
                return;
            }
            if ("com.ixlerel.dev478698.app693130.broadcast.STATE_CHANGED".equals(action)) {
                AudioService.PlaybackState state;
                String stateName = intent.getStringExtra("com.ixlerel.dev478698.app693130.extra.STATE");
                intent.getIntExtra("com.ixlerel.dev478698.app693130.extra.PLAYER_TYPE", 0);
                // valueOf throws IllegalArgumentException if the service sends a name that is not
                // a PlaybackState constant.
                state = AudioService.PlaybackState.valueOf(stateName);
                switch (state) {
                    // Preparing already shows the pause button and zeroes the bar before playback
                    // actually starts.
                    case Preparing:
                        if (audioService != null) {
                            setTrackTitle(audioService.getNowPlayingText());
                        }
                        setPlayPauseVisible(true);
                        resetTimeBlink();
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setCurrentTime("0:00");
                        break;
                    case Playing:
                        update7SeekBar();//refresh seek bar & title
                        setPlayPauseVisible(true);
                        resetTimeBlink();
                        break;
                    case Paused:
                        setPlayPauseVisible(false);
                        startTimeBlink();
                        break;
                    // On stop, the title is blanked unless it already shows the "no track"
                    // placeholder.
                    case Stopped:
                        resetSeekBar();
                        setPlayPauseVisible(false);
                        resetTimeBlink();
                        if (trackTitleText != null &&
                                !trackTitleText.equals(getString(R.string.no_track))) {
                            setTrackTitle("");
                        }
                        break;
                }
                // Rows show per-track play state, so every state change redraws the list.
                RecyclerView.Adapter adapter = recycler.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.ixlerel.dev478698.app693130.broadcast.POSITION_CHANGED".equals(action)) {
                if (seekBar != null) {
                    int seekPosition = intent.getIntExtra(
                            "com.ixlerel.dev478698.app693130.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(seekPosition);
                    setCurrentTime(TimeFormatter.format(seekPosition));
                }
            } else if ("com.ixlerel.dev478698.app693130.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                // An empty title shows the "no track" placeholder. A real title that arrives while
                // the service is stopped and a track title is still shown blanks the line instead.
                String title = intent.getStringExtra("com.ixlerel.dev478698.app693130.extra.NOW_PLAYING_TEXT");
                if (title == null || title.length() == 0) {
                    title = getString(R.string.no_track);
                } else {
                    if (audioService != null &&
                            audioService.getState() == AudioService.PlaybackState.Stopped &&
                            trackTitleText != null &&
                            !trackTitleText.equals(getString(R.string.no_track))) {
                        title = "";
                    }
                }
                setTrackTitle(title);
            } else if ("com.ixlerel.dev478698.app693130.broadcast.TRACK_CHANGED".equals(action)) {
            } else if ("com.ixlerel.dev478698.app693130.broadcast.ERROR".equals(action)) {
                // Playback errors replace the track title line. A missing message leaves the title
                // unchanged.
                String errorMsg = intent.getStringExtra("com.ixlerel.dev478698.app693130.extra.ERROR_MESSAGE");
                if (errorMsg != null) {
                    setTrackTitle(errorMsg);
                }
            }
        }
    }

    public class AudioCacheServiceReceiver
            extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }

    public class SetRingtoneReceiver
            extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (!"com.ixlerel.dev478698.app693130.SetRingtoneService.RINGTONE_SET".equals(action)) {
                "com.ixlerel.dev478698.app693130.SetRingtoneService.ERROR".equals(action);
            }
        }
    }

    /**
     * Applies the results of the playlist manager's load, expand and save requests. A load or
     * expand replaces the local playlist, re-applies the stored modes, hands the list to the
     * service and redraws. A missing saved playlist triggers an expansion, and an expansion error
     * stops the refresh animation.
     */
    public class PlaylistManagerReceiver
            extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            String statusName;
            if ("com.ixlerel.dev478698.app693130.Audioplayer_1587576544_1c2d1a2f7f.PlaylistManager.broadcast.PLAYLIST_LOADED"
                    .equals(action)) {
                // Decided before the playlist field is replaced, because the comparison has to use
                // the old list. A service without a playlist counts as playing this one.
                boolean isPlayingPlaylist = false;
                if (audioService != null) {
                    Playlist pl = audioService.getPlaylist();
                    isPlayingPlaylist = (pl == null || pl.isSameAs(playlist));
                }

                RepeatMode repeatMode = getRepeatMode();
                ShuffleMode shuffleMode = getShuffleMode();

                Playlist loadedList =
                        Audioplayer_1587576544_1c2d1a2f7f_PlaylistManager.getLastPlaylist();
                if (loadedList != null) {
                    playlist = loadedList;
                    // The stored modes override whatever the loaded file contained.
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    syncServicePlaylist(playlist);
                    refreshList();
                    updateModeIndicators();
                    // The loaded list is written back, so the saved copy carries the current
                    // modes. The expanded case skips this because the manager was told to save
                    // after expanding.
                    savePlaylist();
                    if (isPlayingPlaylist) {
                        audioService.setPlaylist(playlist);
                        audioService.trackIndex = 0;
                    }
                    update7SeekBar();
                    if (audioService != null && isPlayingThisPlaylist() &&
                            audioService.getState() ==
                                    AudioService.PlaybackState.Paused) {
                        startTimeBlink();
                    }
                }
            } else if ("com.ixlerel.dev478698.app693130.Audioplayer_1587576544_1c2d1a2f7f.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
                    .equals(action)) {
                // Nothing saved is usable, so the list is rebuilt from the resources.
                expandPlaylist();
            } else if ("com.ixlerel.dev478698.app693130.Audioplayer_1587576544_1c2d1a2f7f.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
                    .equals(action)) {
                boolean isPlayingPlaylist = false;
                if (audioService != null) {
                    Playlist pl = audioService.getPlaylist();
                    isPlayingPlaylist = (pl == null || pl.isSameAs(playlist));
                }

                RepeatMode repeatMode = getRepeatMode();
                ShuffleMode shuffleMode = getShuffleMode();

                Playlist loadedList =
                        Audioplayer_1587576544_1c2d1a2f7f_PlaylistManager.getLastPlaylist();
                if (loadedList != null) {
                    playlist = loadedList;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    syncServicePlaylist(playlist);
                    refreshList();
                    updateModeIndicators();
                    if (isPlayingPlaylist) {
                        audioService.setPlaylist(playlist);
                        audioService.trackIndex = 0;
                    }
                }
                // Runs even when no playlist came back, so the spinner cannot stay on.
                stopRefreshAnimation();
            } else if ("com.ixlerel.dev478698.app693130.Audioplayer_1587576544_1c2d1a2f7f.PlaylistManager.broadcast.PLAYLIST_SAVED"
                    .equals(action)) {
            } else if ("com.ixlerel.dev478698.app693130.Audioplayer_1587576544_1c2d1a2f7f.PlaylistManager.broadcast.ERROR"
                    .equals(action)) {
                statusName = intent.getStringExtra(
                        "com.ixlerel.dev478698.app693130.PlaylistManager.extra.STATUS");
                if (statusName != null) {
                    // valueOf throws for an unknown status name. Only ERROR_EXPANDING has a
                    // reaction here.
                    PlaylistStatus status = PlaylistStatus.valueOf(statusName);
                    switch (status) {
                        case ERROR_EXPANDING:
                            stopRefreshAnimation();
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    /**
     * Publishes the current playlist as the manager's last playlist and asks it to write the JSON
     * file. The playlist must be set before startService, because the manager reads it from there.
     */
    private void savePlaylist() {
        Intent saveIntent = new Intent(
                "com.ixlerel.dev478698.app693130.Audioplayer_1587576544_1c2d1a2f7f.PlaylistManager.action.SAVE",
                null,
                this,
                Audioplayer_1587576544_1c2d1a2f7f_PlaylistManager.class);
        saveIntent.putExtra("com.ixlerel.dev478698.app693130.PlaylistManager.extra.FILENAME",
                "Audioplayer_1587576544_1c2d1a2f7f_playlist.json");
        Audioplayer_1587576544_1c2d1a2f7f_PlaylistManager.setLastPlaylist(playlist);
        startService(saveIntent);
    }

    // Hands a newly loaded playlist to the service, keeping the current track where possible.
    private void syncServicePlaylist(Playlist newPlaylist) {
        // Nothing happens without a service or a new list. When the service has no playlist, the
        // new list is simply handed over.
        if (audioService != null && newPlaylist != null) {
            Playlist currentPlaylist = audioService.getPlaylist();
            if (currentPlaylist != null) {
                // When the service is on the list this activity showed, the new list is handed
                // over as loaded and no index is carried across.
                if (!currentPlaylist.equals(playlist)) {
                    // A service playing some other list keeps it, and this method returns early.
                    if (!currentPlaylist.isSameAs(newPlaylist)) {
                        return;
                    }
                    // The service's own index is kept when it still points at the item being
                    // played. Otherwise the item is searched for in the new list, first by
                    // equality and then by URI. For example, if the service plays item "b", which
                    // moved from index 1 to index 3, the new list's current index becomes 3. A -1
                    // result leaves the new list's index unchanged.
                    int index = currentPlaylist.getCurrentIndex();
                    if (index == -1 || !AudioItem.areSame(currentPlaylist.getItem(index),
                            audioService.getCurrentItem())) {
                        AudioItem current = audioService.getCurrentItem();
                        if (current != null) {
                            index = newPlaylist.indexOf(current);
                            if (index == -1) {
                                index = newPlaylist.indexOfUri(current.uri);
                            }
                        } else {
                            index = -1;
                        }
                    }
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                // The new list takes over the service's playback state, so the rows show play or
                // pause marks at once.
                newPlaylist.playerState = audioService.getState();
            }
            audioService.setPlaylist(newPlaylist);
            // Every hand-over to the service sets trackIndex to 0, as the other hand-over sites
            // do.
            audioService.trackIndex = 0;
        }
    }

    /**
     * Binds both services once per start and registers the three local receivers. Ending with a
     * controls refresh makes the idle state show before the service connects.
     */
    @Override
    public void onStart() {
        super.onStart();
        streamMode = PodcastPreferences.getPlayerType(this);
        if (!serviceBound && !bindRequested) {
            bindRequested = true;
            Intent startIntent = new Intent("com.ixlerel.dev478698.app693130.audio.action.START",
                    null, this, AudioService.class);
            // Player type 0 is the same value the other play intents of this activity send.
            startIntent.putExtra("com.ixlerel.dev478698.app693130.extra.PLAYER_TYPE", 0);
            bindService(startIntent, serviceConnection, BIND_AUTO_CREATE);
            // The cache service is bound under the same guard as the audio service, which is why
            // onStop uses wasBinding to decide on unbinding it.
            bindService(new Intent(this, AudioCacheService.class), cacheConnection, BIND_AUTO_CREATE);
        }

        if (audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.ixlerel.dev478698.app693130.broadcast.STATE_CHANGED");
            filter.addAction("com.ixlerel.dev478698.app693130.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.ixlerel.dev478698.app693130.broadcast.POSITION_CHANGED");
            filter.addAction("com.ixlerel.dev478698.app693130.broadcast.TRACK_CHANGED");
            filter.addAction("com.ixlerel.dev478698.app693130.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new AudioServiceReceiver();
            if (audioServiceReceiver != null) {
                localBroadcastManager.registerReceiver(audioServiceReceiver, filter);
            }
        }

        if (ringtoneReceiver == null) {
            IntentFilter filter = new IntentFilter(
                    "com.ixlerel.dev478698.app693130.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.ixlerel.dev478698.app693130.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new SetRingtoneReceiver();
            if (ringtoneReceiver != null) {
                localBroadcastManager.registerReceiver(ringtoneReceiver, filter);
            }
        }

        if (playlistReceiver == null) {
            IntentFilter filter = new IntentFilter(
                    "com.ixlerel.dev478698.app693130.Audioplayer_1587576544_1c2d1a2f7f.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction(
                    "com.ixlerel.dev478698.app693130.Audioplayer_1587576544_1c2d1a2f7f.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction(
                    "com.ixlerel.dev478698.app693130.Audioplayer_1587576544_1c2d1a2f7f.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction(
                    "com.ixlerel.dev478698.app693130.Audioplayer_1587576544_1c2d1a2f7f.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction(
                    "com.ixlerel.dev478698.app693130.Audioplayer_1587576544_1c2d1a2f7f.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new PlaylistManagerReceiver();
            if (playlistReceiver != null) {
                localBroadcastManager.registerReceiver(playlistReceiver, filter);
            }
        }
        update7SeekBar();
    }

    /**
     * Releases everything onStart acquired, in order: the playlist is saved if needed, the
     * reconcile pass cancelled, both services unbound, the receivers unregistered and the view
     * caches dropped.
     */
    @Override
    public void onStop() {
        super.onStop();

        // Only expandable playlists are saved, and only when the manager is not already writing
        // one.
        if (playlistExpandable) {
            if (!Audioplayer_1587576544_1c2d1a2f7f_PlaylistManager.isSaving(this)) {
                savePlaylist();
            }
        }

        if (cacheSyncTask != null) {
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }

        // Captured before the flags are cleared, because the cache bind was issued together with
        // the audio bind and needs the same answer.
        boolean wasBinding = bindRequested;
        if (serviceBound || bindRequested) {
            unbindService(serviceConnection);
            serviceBound = false;
            bindRequested = false;
        }

        if (cacheBound || wasBinding) {
            unbindService(cacheConnection);
            cacheBound = false;
        }

        if (audioServiceReceiver != null) {
            localBroadcastManager.unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }

        if (ringtoneReceiver != null) {
            localBroadcastManager.unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }

        if (playlistReceiver != null) {
            localBroadcastManager.unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }

        // Clearing seekBar ends the progressUpdater chain at its next tick, and both views are
        // looked up again after a restart.
        titleView = null;
        seekBar = null;

        stopRefreshAnimation();
    }

    @Override
    protected void onUserLeaveHint() {
    }

    /**
     * Request code 50 is the return from the system write-settings screen. If the permission is
     * now granted, the chain continues with the storage step for the stored request. Otherwise the
     * pending request is dropped.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 50: {
                if (canWriteSettings()) {
                    if (pendingRequestCode != -1 && pendingPermissionIndex != -1) {
                        requestSoundPermission(pendingRequestCode,
                                pendingPermissionIndex);
                    }
                } else {
                    pendingRequestCode = -1;
                    pendingPermissionIndex = -1;
                }
                break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The fields behind dialog 2. They are filled by fillTrackInfo or by the TrackInfoTask
     * callback, read in onPrepareDialog, and saved in onSaveInstanceState so the dialog can be
     * rebuilt after recreation.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    int trackInfoScrollY;

    /**
     * The URI of the last live item whose metadata lookup returned null. hasNewHtml compares
     * against it so that a URI that just failed is not looked up again.
     */
    volatile String lastBadHtml;
    /**
     * The item whose information is being fetched. Saved as "GettingTrackInfo" so that a rotation
     * during the lookup restarts it.
     */
    AudioItem pendingTrackInfoItem;
    private View trackInfoView;
    boolean showingTrackInfo;
    TrackInfoTask infoTask;

    /**
     * Called from the lookup callbacks. It posts to the main handler, which swaps the progress
     * dialog for the info dialog. The task and pending item are cleared first, so a rotation after
     * this point does not restart the lookup.
     */
    private void showTrackInfo(final AudioItem item, final StreamMetadata metadata) {
        infoTask = null;
        pendingTrackInfoItem = null;
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    removeDialog(3);
                    fillTrackInfo(item, metadata);
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    showDialog(2);
                    hasNewHtml(item.uri);
                }
            });
        }
    }

    /**
     * Fills the dialog fields for a live item or as a fallback. Only real metadata adds the song
     * title and the status block (online or offline, current and unique listeners, peak, maximum,
     * bitrate). For example, item "Radio" with song "Tune" gives the title "Radio", a blank line,
     * then "Tune". Artist, album and year are always cleared.
     */
    private void fillTrackInfo(AudioItem item, StreamMetadata metadata) {
        String shoutcast;
        // StreamMetadata.empty() is compared by reference and counts as no metadata, like null.
        if (metadata != null && metadata != StreamMetadata.empty()) {
            String newline = System.getProperty("line.separator");
            trackInfoTitle = metadata.getSongTitle().length() > 0
                    ? item.title + newline + newline + metadata.getSongTitle() : item.title;
            shoutcast =
                    getString(metadata.streamStatus != 0 ? R.string
                                    .metadata_status_online :
                            R.string.metadata_status_offline)
                            + newline +
                            getString(R.string.metadata_current_listeners,
                                    metadata.currentListeners, metadata.uniqueListeners)
                            + newline +
                            getString(R.string.metadata_peak_listeners,
                                    metadata.peakListeners) + newline +
                            getString(R.string.metadata_max_listeners,
                                    metadata.maxListeners) + newline +
                            getString(R.string.metadata_bitrate, metadata.bitrate);
        } else {
            trackInfoTitle = item.title;
            shoutcast = "";
        }
        trackInfoShoutcast = shoutcast;
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = item.description;
    }

    /**
     * True for any non-null URI other than the one that last failed, so a null URI never starts a
     * lookup.
     */
    private boolean hasNewHtml(String itemUrl) {
        return itemUrl != null && !itemUrl.equals(lastBadHtml);
    }

    /**
     * Dialog 3 is the indeterminate "getting track info" progress dialog. Cancelling it cancels
     * the running lookup. Dialog 2 is the information dialog; its inflated view is kept for
     * onPrepareDialog and onSaveInstanceState, and closing it by OK or by cancel clears
     * showingTrackInfo.
     */
    @Override
    protected Dialog onCreateDialog(final int id) {
        Dialog dialog;
        switch (id) {
            case 3:
                ProgressDialog pdlg = new ProgressDialog(this);
                dialog = pdlg;
                pdlg.setMessage(getString(R.string.getting_track_info));
                pdlg.setIndeterminate(true);
                pdlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (infoTask != null) {
                            infoTask.cancel(true);
                            infoTask = null;
                            pendingTrackInfoItem = null;
                            removeDialog(3);
                        }
                    }
                });
                break;
            case 2:
                trackInfoView = LayoutInflater.from(this).inflate(
                        R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.audio_context_menu_track_info).setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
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
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    /**
     * Preparing dialog 3 starts the lookup that fills it. Live streams are queried for stream
     * metadata. Assets and remote files go through a TrackInfoTask that reports title, album,
     * artist and year. Each path ends by replacing dialog 3 with dialog 2. Preparing dialog 2
     * copies the stored fields into its view.
     */
    @Override
    protected void onPrepareDialog(int id, final Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        switch (id) {
            case 3:
                final AudioItem item = pendingTrackInfoItem;
                // Without an item there is nothing to look up. The dialog is removed through a
                // post, because it cannot be removed while it is being prepared.
                if (item == null) {
                    if (handler != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                removeDialog(3);
                            }
                        });
                    }
                    return;
                }
                // A live stream whose URI last failed skips the network lookup and shows the plain
                // information at once.
                if (item.type.isLive()) {
                    if (hasNewHtml(item.uri)) {
                        pendingTrackInfoItem = item;
                        AudioLoader loader = new AudioLoader(new AudioLoader.Listener() {
                            @Override
                            public void onError(String url, int code) {
                                // A failed lookup also ends in onMetadataLoaded(null), which records it.
                            }

                            @Override
                            public void onMetadataLoaded(StreamMetadata metadata) {
                                // A null result records this URI as failed before the dialog is
                                // shown with the fallback text.
                                if (metadata == null) {
                                    lastBadHtml = item.uri;
                                }
                                showTrackInfo(item, metadata);
                            }
                        });
                        infoTask = loader;
                        loader.execute(item.uri);
                    } else {
                        showTrackInfo(item, StreamMetadata.empty());
                    }
                    return;
                }
                pendingTrackInfoItem = item;
                TrackInfoTask.Listener trackInfoListener = new TrackInfoTask.Listener() {
                    @Override
                    public void onTrackInfo(final String title, final String album,
                                            final String artist, final String year) {
                        infoTask = null;
                        pendingTrackInfoItem = null;
                        if (handler != null) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    removeDialog(3);
                                    // An empty tag title falls back to the playlist title. Artist,
                                    // album and year are taken as reported.
                                    trackInfoTitle = (title != null && title.length() > 0) ? title : item.title;
                                    trackInfoArtist = artist;
                                    trackInfoAlbum = album;
                                    trackInfoYear = year;
                                    trackInfoShoutcast = "";
                                    trackInfoDescription = item.description;
                                    trackInfoScrollY = 0;
                                    showingTrackInfo = true;
                                    showDialog(2);
                                }
                            });
                        }
                    }
                };
                // Assets are opened under the playlist folder, so folder "audio" and url "a.mp3"
                // give "audio/a.mp3". The playlist may be null here. Remote items go through
                // UrlInfoTask.
                if (item.isAsset()) {
                    AssetInfoTask assetTask = new AssetInfoTask(trackInfoListener);
                    infoTask = assetTask;
                    // A missing or unreadable asset throws IOException. The dialog is still shown,
                    // using the item's own title and description.
                    try {
                        String url = item.uri;
                        String folder = playlist != null ? playlist.folder : null;
                        String fileName;
                        if (folder != null && !"".equals(folder)) {
                            fileName = folder + "/" + url;
                        } else {
                            fileName = url;
                        }
                        AssetFileDescriptor afd = getAssets().openFd(fileName);
                        assetTask.execute(afd);
                    } catch (IOException e) {
                        e.printStackTrace();
                        infoTask = null;
                        pendingTrackInfoItem = null;
                        if (handler != null) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    removeDialog(3);
                                    fillTrackInfo(item, null);
                                    trackInfoScrollY = 0;
                                    showingTrackInfo = true;
                                    showDialog(2);
                                }
                            });
                        }
                    }
                } else {
                    UrlInfoTask urlTask = new UrlInfoTask(trackInfoListener);
                    infoTask = urlTask;
                    urlTask.execute(item.uri);
                }
                break;
            case 2:
                // Shows only while the info dialog is meant to be open and its view exists. Each
                // optional section (heading, divider line and text) is shown only for a non-empty
                // value and hidden otherwise.
                if (showingTrackInfo && trackInfoView != null) {
                    TextView text;
                    View heading;
                    View line;
                    text = (TextView) trackInfoView.findViewById(R.id.title_text);
                    if (text != null) {
                        // A missing title shows the "track has no title" string.
                        text.setText(
                                (trackInfoTitle != null && trackInfoTitle.length() > 0) ?
                                        trackInfoTitle :
                                        getString(R.string.track_has_no_title));
                    }
                    heading = trackInfoView.findViewById(R.id.artist_heading);
                    line = trackInfoView.findViewById(R.id.artist_line);
                    text = (TextView) trackInfoView.findViewById(R.id.artist_text);
                    if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (line != null) {
                            line.setVisibility(View.VISIBLE);
                        }
                        if (text != null) {
                            text.setText(trackInfoArtist);
                            text.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if (line != null) {
                            line.setVisibility(View.GONE);
                        }
                        if (text != null) {
                            text.setVisibility(View.GONE);
                        }
                    }
                    heading = trackInfoView.findViewById(R.id.album_heading);
                    line = trackInfoView.findViewById(R.id.album_line);
                    text = (TextView) trackInfoView.findViewById(R.id.album_text);
                    if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (line != null) {
                            line.setVisibility(View.VISIBLE);
                        }
                        if (text != null) {
                            text.setText(trackInfoAlbum);
                            text.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if (line != null) {
                            line.setVisibility(View.GONE);
                        }
                        if (text != null) {
                            text.setVisibility(View.GONE);
                        }
                    }
                    heading = trackInfoView.findViewById(R.id.year_heading);
                    line = trackInfoView.findViewById(R.id.year_line);
                    text = (TextView) trackInfoView.findViewById(R.id.year_text);
                    if (trackInfoYear != null && trackInfoYear.length() > 0) {
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (line != null) {
                            line.setVisibility(View.VISIBLE);
                        }
                        if (text != null) {
                            text.setText(trackInfoYear);
                            text.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if (line != null) {
                            line.setVisibility(View.GONE);
                        }
                        if (text != null) {
                            text.setVisibility(View.GONE);
                        }
                    }
                    heading = trackInfoView.findViewById(R.id.shoutcast_heading);
                    line = trackInfoView.findViewById(R.id.shoutcast_line);
                    text = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                    if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (line != null) {
                            line.setVisibility(View.VISIBLE);
                        }
                        if (text != null) {
                            text.setText(trackInfoShoutcast);
                            text.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if (line != null) {
                            line.setVisibility(View.GONE);
                        }
                        if (text != null) {
                            text.setVisibility(View.GONE);
                        }
                    }
                    heading = trackInfoView.findViewById(R.id.description_heading);
                    line = trackInfoView.findViewById(R.id.description_line);
                    text = (TextView) trackInfoView.findViewById(R.id.description_text);
                    if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (line != null) {
                            line.setVisibility(View.VISIBLE);
                        }
                        if (text != null) {
                            text.setText(trackInfoDescription);
                            text.setVisibility(View.VISIBLE);
                            final ScrollView scroll =
                                    (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                            if (scroll != null) {
                                // The restore is posted so that it runs after layout, once the
                                // description's height is known and the saved offset can be
                                // reached.
                                scroll.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        scroll.scrollTo(0, trackInfoScrollY);
                                    }
                                });
                            }
                        }
                    } else {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if (line != null) {
                            line.setVisibility(View.GONE);
                        }
                        if (text != null) {
                            text.setVisibility(View.GONE);
                        }
                    }
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Play hands this playlist to the service and starts at the local current index. Pause and
     * stop go straight to the service. Previous and next go to the service when it holds this
     * playlist and otherwise only move the local selection. Shuffle toggles between its two modes,
     * and repeat cycles OFF, ONE_TRACK, ALL_TRACKS, then OFF again.
     */
    @Override
    public void onClick(View view) {
        if (view == null) {
            return;
        }
        switch (view.getId()) {
            case R.id.play:
                if (audioService != null) {
                    // Playing always makes this activity's list the service's playlist, replacing
                    // whatever the service played before.
                    audioService.setPlaylist(playlist);
                    audioService.trackIndex = 0;
                    Intent startIntent = new Intent(audioService.getPlayAction(), null,
                            Audioplayer_1587576544_1c2d1a2f7f.this, audioService.getClass());
                    int index = 0;
                    if (playlist != null) {
                        index = playlist.getCurrentIndex();
                    }
                    startIntent.putExtra("com.ixlerel.dev478698.app693130.extra.TRACK_INDEX", index);
                    startIntent.putExtra("com.ixlerel.dev478698.app693130.extra.PLAYER_TYPE", 0);
                    startService(startIntent);
                    getEventName();
                    getActivityTitleForAnalytics();
                }
                break;
            case R.id.pause:
                if (audioService != null) {
                    Intent startIntent = new Intent(audioService.getPauseAction(), null,
                            Audioplayer_1587576544_1c2d1a2f7f.this, audioService.getClass());
                    startService(startIntent);
                }
                break;
            case R.id.stop:
                if (audioService != null) {
                    Intent startIntent = new Intent(audioService.getStopAction(), null,
                            Audioplayer_1587576544_1c2d1a2f7f.this, audioService.getClass());
                    startService(startIntent);
                }
                break;
            case R.id.prev:
                if (isPlayingThisPlaylist()) {
                    Intent startIntent = new Intent(audioService.getPreviousAction(), null,
                            Audioplayer_1587576544_1c2d1a2f7f.this, audioService.getClass());
                    startService(startIntent);
                } else {
                    // With no playback here, previous only moves the highlighted row and redraws
                    // the list.
                    if (playlist != null) {
                        playlist.previous();
                        RecyclerView.Adapter adapter = recycler.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(Audioplayer_1587576544_1c2d1a2f7f.this,
                                R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
                break;
            case R.id.next:
                if (isPlayingThisPlaylist()) {
                    Intent startIntent = new Intent(audioService.getNextAction(), null,
                            Audioplayer_1587576544_1c2d1a2f7f.this, audioService.getClass());
                    startService(startIntent);
                } else {
                    if (playlist != null) {
                        playlist.advance(Playlist.AdvanceReason.MANUAL);
                        RecyclerView.Adapter adapter = recycler.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(Audioplayer_1587576544_1c2d1a2f7f.this,
                                R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
                break;
            case R.id.indicator_shuffle:
                if (getShuffleMode() == ShuffleMode.SEQUENTIAL) {
                    setPlaylistMode(ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                } else {
                    setPlaylistMode(ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
                break;
            case R.id.indicator_repeat:
                RepeatMode repeatMode = getRepeatMode();
                switch (repeatMode) {
                    case OFF:
                        setRepeatMode(RepeatMode.ONE_TRACK,
                                getString(R.string.repeating_current_song));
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
                break;
        }
    }

    /**
     * Sets the mode on the service and on the playlist, updates the indicator, stores it under
     * "REPEAT_MODE" with a synchronous commit, and shows msg when it is non-empty.
     */
    private void setRepeatMode(RepeatMode mode, String msg) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.repeatMode = mode;
        }
        updateRepeatIndicator(mode);
        SharedPreferences prefs = this.getPrefs();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }
        if (msg != null && msg.length() > 0) {
            showToast(msg);
        }
    }

    /**
     * ONE_TRACK uses the repeat-one icon and ALL_TRACKS the plain repeat icon, both in
     * activeColor. OFF uses the plain icon in inactiveColor. The colorPrimary tint set for
     * ALL_TRACKS is replaced by the SRC_IN tint after the switch, so the final color is
     * activeColor.
     */
    private void updateRepeatIndicator(RepeatMode mode) {
        ImageView indicator =
                (ImageView) findViewById(R.id.indicator_repeat);
        if (indicator != null) {
            int color = inactiveColor;
            switch (mode) {
                case ONE_TRACK:
                    indicator.setImageDrawable(getResources()
                            .getDrawable(R.drawable.ic_repeat_one_black_24dp));
                    color = activeColor;
                    break;
                case ALL_TRACKS:
                    indicator.setImageDrawable(getResources()
                            .getDrawable(R.drawable.ic_repeat_black_24dp));
                    indicator.setColorFilter(
                            ThemeAttributes.getColor(this, R.attr.colorPrimary));
                    color = activeColor;
                    break;
                case OFF:
                    indicator.setImageDrawable(getResources()
                            .getDrawable(R.drawable.ic_repeat_black_24dp));
                    break;
                default:
                    indicator.setImageDrawable(getResources()
                            .getDrawable(R.drawable.ic_repeat_black_24dp));
                    indicator.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
                    return;
            }
            indicator.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * Menu items set handled to skip the superclass. The repeat items count as handled only when a
     * playlist exists. The shuffle items leave handled false, so the superclass also receives
     * them.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            // This entry always reports that there is no current track.
            case R.id.goto_current_track: {
                final String txt = getString(R.string.no_current_track);
                Toast.makeText(Audioplayer_1587576544_1c2d1a2f7f.this, txt, Toast.LENGTH_LONG).show();
                handled = true;
            }
            break;
            case R.id.repeat_mode_off:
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
            case R.id.shuffle_mode_off:
                setPlaylistMode(ShuffleMode.SEQUENTIAL, null);
                break;
            case R.id.shuffle_mode_on:
                setPlaylistMode(ShuffleMode.SHUFFLE, null);
                break;
            // The scroll position is saved first, so the expanded list reopens at the same row
            // when refreshList restores it.
            case R.id.refresh:
                saveScrollPosition();
                expandPlaylist();
                getEventName();
                getActivityTitleForAnalytics();
                handled = true;
                break;
            case R.id.share:
                String message = "";
                // Prefers the service's loaded track: its now-playing text (unless it is the "no
                // track" placeholder) followed by its URI. Otherwise it uses the local playlist's
                // current item. When both give nothing, it falls back to "listening to" with the
                // app name.
                if (audioService != null && audioService.hasTrack()) {
                    // Share the track the service has loaded.
                    String nowPlaying = audioService.getNowPlayingText();
                    if (nowPlaying != null && nowPlaying.length() > 0) {
                        if (!nowPlaying.equals(getString(R.string.no_track))) {
                            message = getString(R.string.listening_to, nowPlaying);
                        }
                    }
                    AudioItem item1 = audioService.getCurrentItem();
                    if (item1 != null) {
                        if (item1.hasUri()) {
                            if (message.length() > 0) {
                                message += " ";
                            }
                            message += item1.uri;
                        }
                    }
                } else if (playlist != null) {
                    // Otherwise share the playlist's current track, if any.
                    int trackNumber = playlist.getCurrentIndex();
                    if (trackNumber != -1) {
                        AudioItem item2 = playlist.getCurrentItem();
                        message = getNowPlayingText(item2);
                    }
                }
                if (message.length() == 0) {
                    message = getString(R.string.listening_to,
                            AppColors.getAppName(this, defaultAccentColor));
                }
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, message);
                startActivity(intent);
                handled = true;
                break;
            case R.id.stop:
                if (audioService != null) {
                    Intent startIntent = new Intent(audioService.getStopAction(), null,
                            Audioplayer_1587576544_1c2d1a2f7f.this, audioService.getClass());
                    startService(startIntent);
                }
                handled = true;
                break;
            default:
                break;
        }
        return handled || super.onOptionsItemSelected(item);
    }

    @Override
    protected void setContentView() {
        // Supplies the main layout, which must contain the controls stub, the recycler and the ad
        // container that onCreate looks up.
        setContentView(R.layout.audio_main);
    }

    /**
     * Order matters: the broadcast manager must exist before onStart registers receivers, and the
     * controls stub must be inflated before the buttons are looked up. It then restores the
     * track-info and refresh state and reads the auto-play extra. Finally it chooses the playlist
     * source: an expandable playlist is loaded from the saved file, anything else is built from
     * resources right away, and a load already in progress is left to deliver its result through
     * the broadcast registered in onStart.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        localBroadcastManager = LocalBroadcastManager.getInstance(this);

        setToolbarTitle(R.string.Audioplayer_1587576544_1c2d1a2f7f_activity_title);

        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.music_controls);
            // NO_ID keeps the id of the inflated layout's own root instead of assigning a new one.
            stub.setInflatedId(View.NO_ID);
            View v = stub.inflate();
            if (v == null) {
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

        recycler = (RecyclerView) findViewById(R.id.recycler);

        recycler.setHasFixedSize(true);

        // Specify a linear layout manager.
        layoutManager = new LinearLayoutManager(this);
        recycler.setLayoutManager(layoutManager);

        if (defaultAccentColor == -1) {
            defaultAccentColor = AppColors.getAccentColor(this);
        }

        boolean restoringTrackInfo;
        if (savedInstanceState != null) {
            restoringTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            showingTrackInfo = restoringTrackInfo;
            lastBadHtml = savedInstanceState.getString("LastBad7Html");
            pendingTrackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
            // A lookup interrupted by recreation also counts as restoring track info, which
            // affects the load age chosen below.
            if (pendingTrackInfoItem != null) {
                restoringTrackInfo = true;
            }
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            trackTitleText = savedInstanceState.getString("StatusText");
            if (trackTitleText != null) {
                setTrackTitle(trackTitleText);
            }
            refreshPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        } else {
            restoringTrackInfo = false;
        }

        Intent startIntent = getIntent();
        if (startIntent != null) {
            autoPlayTrack = startIntent.getIntExtra("AutoPlayTrack", -1);
            startIntent.getBooleanExtra("fromNotification", false);
        }

        autoPlayPending = false;

        // When the manager is idle, expandability is computed fresh from the track-type and file
        // arrays.
        if (!Audioplayer_1587576544_1c2d1a2f7f_PlaylistManager.isLoading(this)) {
            playlistExpandable =
                    Playlist.isExpandable(this,
                            R.array.Audioplayer_1587576544_1c2d1a2f7f_track_types,
                            R.array.Audioplayer_1587576544_1c2d1a2f7f_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                long expiry;
                // 86400000 ms is one day. When track info is being shown or restored, the age
                // passed is 0.
                if (!showingTrackInfo && !restoringTrackInfo) {
                    expiry = 86400000L;
                } else {
                    expiry = 0L;
                }
                loadPlaylist(expiry);
            } else {
                Playlist.PlaylistExpander builder = new Playlist.PlaylistExpander(this);
                builder.folder = "Audioplayer_1587576544_1c2d1a2f7f/playlist_14";
                Playlist.PlaylistExpander resourceBuilder = builder.withResources(this,
                        R.array.Audioplayer_1587576544_1c2d1a2f7f_track_files,
                        R.array.Audioplayer_1587576544_1c2d1a2f7f_track_titles,
                        R.array.Audioplayer_1587576544_1c2d1a2f7f_track_descriptions,
                        R.array.Audioplayer_1587576544_1c2d1a2f7f_track_types);
                resourceBuilder.source = Playlist.PlaylistSource.AUTOMATIC;
                resourceBuilder.shuffleMode = getShuffleMode();
                resourceBuilder.repeatMode = getRepeatMode();
                resourceBuilder.id = getClass().getName();
                playlist = resourceBuilder.build();
                refreshList();
            }
        } else {
            // During a running load, the saved flags are kept after recreation and only a first
            // launch computes them. An ongoing expansion resumes the refresh animation.
            if (savedInstanceState == null) {
                playlistExpandable =
                        Playlist.isExpandable(this,
                                R.array.Audioplayer_1587576544_1c2d1a2f7f_track_types,
                                R.array.Audioplayer_1587576544_1c2d1a2f7f_track_files);
                needRefreshAction = playlistExpandable;
            }
            boolean expand = Audioplayer_1587576544_1c2d1a2f7f_PlaylistManager.isExpanding(this);
            if (expand) {
                startRefreshAnimation();
            }
        }

        // Volume control will stick to the media stream type.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // Initialize activity ad helper and ad container(s).
        AdHelper.loadContentAd(Audioplayer_1587576544_1c2d1a2f7f.this,
                (LinearLayout) findViewById(R.id.contentAdLayout));

        // Keep track of the screen rotation.
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        // The rotation is recorded only when a default display is returned.
        Display d = wm.getDefaultDisplay();
        if (d != null) {
            lastRotation = d.getRotation();
        }

        // The colors come from the theme until a toolbar swatch arrives in onToolbarSwatchReady.
        applyThemeColors(-1);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        // Initialize activity ad helper and ad container(s).
        AdHelper.loadContentAd(Audioplayer_1587576544_1c2d1a2f7f.this,
                (LinearLayout) findViewById(R.id.contentAdLayout));
    }

    /**
     * Cancels any running lookup and drops the service reference before the activity goes away.
     */
    @Override
    public void onDestroy() {
        if (infoTask != null) {
            infoTask.cancel(true);
            infoTask = null;
        }
        pendingTrackInfoItem = null;
        audioService = null;
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * The scroll row is saved on every pause, so returning to the screen reopens at the same
     * place. The retaining flag is also reset here.
     */
    @Override
    public void onPause() {
        super.onPause();
        saveScrollPosition();
        retainingInstance = false;
    }

    /**
     * On return to a stopped activity with an expandable playlist, the ads are reset and the
     * manager's status is read. EXPANDED starts another expansion, and SAVED reloads the file if
     * it is at most a day old. Other statuses do nothing.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (playlistExpandable) {
            AdHelper.reset();
            PlaylistStatus status = Audioplayer_1587576544_1c2d1a2f7f_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(86400000L);
            }
        }
    }

    /**
     * The keys mirror the reads in onCreate. The description scroll offset is taken from the live
     * view only while the info dialog is showing; otherwise the last stored offset is not written.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Always call the superclass so it can save the view hierarchy state
        super.onSaveInstanceState(savedInstanceState);

        // Only an unfinished lookup is saved, so onCreate knows whether it has to restart one.
        if (pendingTrackInfoItem != null) {
            savedInstanceState.putParcelable("GettingTrackInfo", pendingTrackInfoItem);
        }

        savedInstanceState.putString("LastBad7Html", lastBadHtml);
        savedInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo && trackInfoView != null) {
            View scroll = trackInfoView.findViewById(R.id.scrollview);
            if (scroll != null) {
                trackInfoScrollY = scroll.getScrollY();
                savedInstanceState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        savedInstanceState.putString("TrackInfoTitle", trackInfoTitle);
        savedInstanceState.putString("TrackInfoAlbum", trackInfoAlbum);
        savedInstanceState.putString("TrackInfoArtist", trackInfoArtist);
        savedInstanceState.putString("TrackInfoYear", trackInfoYear);
        savedInstanceState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        savedInstanceState.putString("TrackInfoDescription", trackInfoDescription);
        savedInstanceState.putBoolean("StartProgressWhenActionReady", refreshPending);
        savedInstanceState.putBoolean("NeedRefreshAction", needRefreshAction);
        savedInstanceState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        savedInstanceState.putString("StatusText", trackTitleText);
    }

    /**
     * Answers the storage request made by requestSoundPermission under codes 1, 2 and 3. When it
     * is granted, the sound is set for the stored row. For example, a ringtone request for row 4
     * arrives as code 1 and runs setAsSound(4, TYPE_RINGTONE). The pending values are cleared
     * whatever the outcome, including denial.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 1:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsSound(pendingPermissionIndex, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            case 2:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsSound(pendingPermissionIndex, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            case 3:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsSound(pendingPermissionIndex, RingtoneManager.TYPE_ALARM);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
        pendingRequestCode = -1;
        pendingPermissionIndex = -1;
    }
}
