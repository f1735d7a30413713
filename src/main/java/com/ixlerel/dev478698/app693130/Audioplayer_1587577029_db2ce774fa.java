/*
 * Runs an Android screen that lists audio tracks, drives a bound AudioService with play, pause,
 * skip, shuffle and repeat controls, and mirrors the service's state back through local
 * broadcasts. The playlist is either built at once from resource arrays or, when expandable,
 * loaded, expanded and saved by the playlist manager service, whose broadcasts replace it. onStart
 * binds the player and cache services and registers the receivers; onStop saves, unbinds and
 * unregisters them. Side features fetch track metadata into a dialog, set a track as ringtone,
 * notification or alarm sound after permission checks, and reconcile cache entries in a background
 * task.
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
 * Acts as its own click listener for the control buttons and as the adapter's row-click and
 * context-menu callback, so PlaylistAdapter reports taps and long-presses straight back into
 * onItemClick and onCreateItemContextMenu.
 */
public class Audioplayer_1587577029_db2ce774fa
	extends AndromoActivity
	implements View.OnClickListener, PlaylistAdapter.ItemClickListener, PlaylistAdapter.ContextMenuListener
{
    private static boolean enabled = true;
    /**
     * Shared by every instance; isParentReachable asks it, with this activity and the string
     * "material", whether up-navigation to a parent is offered.
     */
    private static AndromoActivity.ThemeChecker navigationHelper = new AndromoActivity.ThemeChecker();

    /**
     * The list this screen shows and hands to the service. It is replaced whenever the playlist
     * manager broadcasts a loaded or expanded list, may be swapped for the service's own instance
     * on connection, and is read off the UI thread by CacheSyncTask.
     */
    private Playlist playlist;
    /**
     * Last text put in the track title by setTrackTitle; it is saved and restored with the
     * instance state and compared with the no_track string to decide whether a newer title may
     * overwrite it.
     */
    private String statusText;
    private int toolbarColor;
    /**
     * These three codes serve as permission request codes, as context menu group ids and as the
     * pendingRequestType value, so one number identifies the sound type through the whole menu,
     * settings and permission round trip.
     */
    private static final int SET_AS_RINGTONE_PERMISSION_REQUEST = 1;
    private static final int SET_AS_NOTIFICATION_SOUND_PERMISSION_REQUEST = 2;
    private static final int SET_AS_ALARM_SOUND_PERMISSION_REQUEST = 3;
    /**
     * Request code for the system write-settings screen; it is kept apart from the values 1 to 3
     * so onActivityResult can tell it from the sound types.
     */
    private static final int WRITE_SETTINGS_REQUEST = 50;
    /**
     * Managed dialog ids for showDialog. They live in a separate namespace from the request codes,
     * so DIALOG_INFO sharing the value 2 with the notification request does not clash.
     */
    private static final int DIALOG_INFO = 2;
    private static final int DIALOG_GET_INFO = 3;
    private AudioServiceReceiver audioServiceReceiver;
    private SetRingtoneReceiver setRingtoneReceiver;
    private PlaylistManagerReceiver playlistManagerReceiver;
    private LocalBroadcastManager localBroadcastManager;
    /**
     * Inflated view of the info dialog, kept so onPrepareDialog can fill it and
     * onSaveInstanceState can read its scroll position.
     */
    private View trackInfoView;
    int trackInfoScrollY;
    boolean showingTrackInfo;
    int appInfoCode = -1;
    /**
     * Contents for the info dialog. They are filled before showDialog(DIALOG_INFO), read each time
     * onPrepareDialog runs, and saved and restored with the instance state; an empty or null value
     * hides that row.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Item whose info is being fetched. It is non-null from the moment the info menu item is
     * chosen until the fetch ends, fails or is cancelled, and it is saved as a parcelable so a
     * recreated screen knows a fetch was under way.
     */
    AudioItem pendingTrackInfoItem;
    /**
     * Running metadata fetch, kept so the progress dialog's cancel and onDestroy can cancel it.
     * The AudioLoader, AssetInfoTask and UrlInfoTask instances are all stored here, so each must
     * be assignable to TrackInfoTask.
     */
    TrackInfoTask metadataTask;
    /**
     * URL of the last stream whose metadata fetch reported an error; isNewHtml compares against
     * it. It is volatile so a write from the loader callback is seen by the thread that later
     * calls isNewHtml, and it is saved with the instance state.
     */
    volatile String lastBadHtml;
    /**
     * The sound-type code and list index waiting on a permission or settings answer; -1 in either
     * means nothing is pending. They are set before a prompt and reset once the answer is handled,
     * denied or cancelled.
     */
    private int pendingRequestType = -1;
    private int pendingTrackIndex = -1;
    /**
     * True when the track arrays describe a list the playlist manager must expand; it selects
     * between the manager's load, expand and save path and building the list directly, and it
     * controls saving in onStop and reloading in onRestart.
     */
    private boolean playlistExpandable;
    private boolean playFirstTrack;
    private boolean retainingConfig;
    protected RecyclerView recyclerView;
    protected android.support.v7.widget.LinearLayoutManager layoutManager;
    /**
     * Refresh item of the options menu, or null before the menu is built or when the item was
     * removed; startRefreshProgress and stopRefreshProgress act on it.
     */
    private MenuItem refreshMenuItem;

    /**
     * Remembers a request to show refresh progress made before the menu existed;
     * onCreateOptionsMenu starts the progress when it finds this set. It survives recreation
     * through the saved state.
     */
    private boolean startProgressWhenReady;
    /**
     * Whether the options menu keeps the refresh item; set for expandable playlists and saved with
     * the instance state.
     */
    private boolean needRefreshAction;
    private BindTask loadingTask;

    /**
     * cacheBound and audioCacheService are set when the cache service connects; context menu
     * actions call the service directly when it is present and fall back to starting it with an
     * intent otherwise.
     */
    private boolean cacheBound;
    private AudioCacheService audioCacheService;

    /**
     * Service reference obtained through the binder on connection and cleared in onDestroy; nearly
     * every control checks it for null because clicks can arrive before the connection completes.
     */
    private AudioService audioService;
    private PlayerType playerType = PlayerType.STREAM;
    /**
     * serviceBinding is raised before bindService and serviceBound once connected; together they
     * keep onStart from binding twice and tell onStop whether an unbind is owed.
     */
    private boolean serviceBound = false;
    private boolean serviceBinding = false;

    /**
     * Refreshes the seek bar and elapsed time once and, while the service is playing, posts itself
     * again 1000 ms later, so updates stop on their own when playback pauses or stops, or when
     * onStop nulls seekBar.
     */
    private Runnable progressUpdater = new Runnable()
    {
        @Override
        public void run()
        {
            if(audioService == null || seekBar == null) {
                return;
            }
            String timeStr = null;
            int millisecs = audioService.getPosition();
            // -1 from getPosition means no position, and the time shows 0:00.
            if (millisecs != -1) {
                seekBar.setProgress(millisecs);
                timeStr = TimeFormatter.format(millisecs);
                setCurrentTimeText(timeStr);
            }
            else {
                seekBar.setProgress(millisecs);
                setCurrentTimeText("0:00");
            }
            if(audioService.isPlaying()) {
                seekBar.postDelayed(progressUpdater, 1000);
            }
        }
    };
    /**
     * Created on the thread that builds the activity, so its posts run on the UI thread; fetch
     * callbacks use it to touch dialogs and fields there.
     */
    private final Handler uiHandler = new Handler();
    private TextView currentTimeView;
    private TextView totalTimeView;
    private TextView trackTitleView;
    private SeekBar seekBar;
    private ImageButton playButton;
    private ImageButton pauseButton;

    /**
     * Phase of the elapsed-time blink; the blinker runnable shows the view when this is true,
     * hides it otherwise, and flips it each tick.
     */
    private boolean blinkVisible = false;

    /**
     * One toast reused by showToast, so quick successive messages replace the shown text instead
     * of queuing a toast each.
     */
    private Toast toast = null;

    /**
     * themeColor tints play, pause, skip and the time and title texts; iconColor is the inactive
     * shade derived from it for shuffle and repeat when they are off. Both keep this starting
     * value until applyThemeColors finds a theme colour.
     */
    private int themeColor = -536870913;
    private int iconColor = -536870913;

    private int displayRotation = -1;
    /**
     * Index from the AutoPlayTrack intent extra, -1 when absent; it is consumed once, by the
     * service connection or refreshAdapter, and then reset to -1 so the track does not play again.
     */
    private int autoPlayTrack = -1;

    /**
     * Toggles for the context menu entries; onCreateItemContextMenu adds an entry and
     * onContextItemSelected acts on it only while its flag is true.
     */
    private boolean ringtoneMenuEnabled = true;
    private boolean notificationMenuEnabled = true;
    private boolean alarmMenuEnabled = true;
    private boolean shareMenuEnabled = true;
    private boolean shareMenuItemVisible = true;

    /**
     * Lower-cases "Audio" and appends a suffix, giving "audio_event".
     */
    private static String getAnalyticsEventName()
    {
        return "Audio".toLowerCase() + "_event";
    }

    @Override
    protected String getActivityTypeForAnalytics()
    {
        return "Audio";
    }

    @Override
    protected String getActivityTitleForAnalytics()
    {
        return getString(R.string.Audioplayer_1587577029_db2ce774fa_activity_title);
    }

    /**
     * Registers the three receivers with the local broadcast manager, so only broadcasts sent
     * inside this process reach them. Each is created only when its field is null; onStop
     * unregisters and nulls all three, so each onStart registers them again exactly once.
     * localBroadcastManager must already be set, which onCreate does first.
     */
    private void setupReceivers()
    {
        if(audioServiceReceiver == null) {
            IntentFilter receiverFilter = new IntentFilter("com.ixlerel.dev478698.app693130.broadcast.STATE_CHANGED");
            receiverFilter.addAction("com.ixlerel.dev478698.app693130.broadcast.NOW_PLAYING_TEXT_CHANGED");
            receiverFilter.addAction("com.ixlerel.dev478698.app693130.broadcast.POSITION_CHANGED");
            receiverFilter.addAction("com.ixlerel.dev478698.app693130.broadcast.TRACK_CHANGED");
            receiverFilter.addAction("com.ixlerel.dev478698.app693130.broadcast.ERROR");
            receiverFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new AudioServiceReceiver();
            if(audioServiceReceiver != null) {
                localBroadcastManager.registerReceiver(audioServiceReceiver, receiverFilter);
            }
        }

        if(setRingtoneReceiver == null) {
            IntentFilter receiverFilter = new IntentFilter("com.ixlerel.dev478698.app693130.SetRingtoneService.RINGTONE_SET");
            receiverFilter.addAction("com.ixlerel.dev478698.app693130.SetRingtoneService.ERROR");
            receiverFilter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new SetRingtoneReceiver();
            if(setRingtoneReceiver != null) {
                localBroadcastManager.registerReceiver(setRingtoneReceiver, receiverFilter);
            }
        }

        if(playlistManagerReceiver == null) {
            IntentFilter receiverFilter = new IntentFilter("com.ixlerel.dev478698.app693130.Audioplayer_1587577029_db2ce774fa.PlaylistManager.broadcast.PLAYLIST_LOADED");
            receiverFilter.addAction("com.ixlerel.dev478698.app693130.Audioplayer_1587577029_db2ce774fa.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            receiverFilter.addAction("com.ixlerel.dev478698.app693130.Audioplayer_1587577029_db2ce774fa.PlaylistManager.broadcast.PLAYLIST_SAVED");
            receiverFilter.addAction("com.ixlerel.dev478698.app693130.Audioplayer_1587577029_db2ce774fa.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            receiverFilter.addAction("com.ixlerel.dev478698.app693130.Audioplayer_1587577029_db2ce774fa.PlaylistManager.broadcast.ERROR");
            receiverFilter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new PlaylistManagerReceiver();
            if(playlistManagerReceiver != null) {
                localBroadcastManager.registerReceiver(playlistManagerReceiver, receiverFilter);
            }
        }
    }

    @Override
    protected void setContentView()
    {
        setContentView(R.layout.audio_main);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Taken before any receiver work; setupReceivers and onStop both use this instance.
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        setToolbarTitle(R.string.Audioplayer_1587577029_db2ce774fa_activity_title);

        // Inflate other layouts
        ViewStub stub = (ViewStub)findViewById(R.id.music_controls);
        // The control bar is inflated from a ViewStub; once inflated the stub leaves the
        // hierarchy, so later lookups of the controls find the inflated views.
        if (stub != null)
        {
            stub.setLayoutResource(R.layout.music_controls);
            // With NO_ID the inflated root keeps the id its own layout gives it instead of taking
            // one from the stub.
            stub.setInflatedId(ViewStub.NO_ID);
            if (stub.inflate() == null) {
                stub.setVisibility(View.GONE);
            }
        }

        // Play and pause are cached in fields because updatePlayPauseButtons swaps their
        // visibility often; the other buttons are only wired to onClick.
        if(playButton == null) {
            playButton = (ImageButton)findViewById(R.id.play);
        }
        if(playButton != null) {
            playButton.setOnClickListener(this);
        }
        if(pauseButton == null) {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if(pauseButton != null) {
            pauseButton.setOnClickListener(this);
        }
        ImageButton imageButton = (ImageButton)findViewById(R.id.prev);
        if(imageButton != null) {
            imageButton.setOnClickListener(this);
        }
        imageButton = (ImageButton)findViewById(R.id.next);
        if(imageButton != null) {
            imageButton.setOnClickListener(this);
        }
        imageButton = (ImageButton)findViewById(R.id.indicator_shuffle);
        if(imageButton != null) {
            imageButton.setOnClickListener(this);
        }
        imageButton = (ImageButton)findViewById(R.id.indicator_repeat);
        if(imageButton != null) {
            imageButton.setOnClickListener(this);
        }

        // recyclerView must exist before refreshAdapter, the service connection or any receiver
        // touches it, since those call getAdapter on it directly.
        recyclerView = (RecyclerView)findViewById(R.id.recycler);
        recyclerView.setHasFixedSize(true);
        layoutManager = new android.support.v7.widget.LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        // Computed once per instance and later passed to AppColors.getAppName when a share needs
        // the fallback text.
        if(appInfoCode == -1) {
            appInfoCode = AppColors.getAccentColor(this);
        }

        boolean updateAd = false;
        // Restores the keys written by onSaveInstanceState; the names must match there exactly.
        if(savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            lastBadHtml = savedInstanceState.getString("LastBad7Html");
            pendingTrackInfoItem = (AudioItem)savedInstanceState.getParcelable("GettingTrackInfo");
            // A restored pending item means a metadata fetch was under way; updateAd records that
            // so the playlist load below is asked for zero age.
            if(pendingTrackInfoItem != null) {
                updateAd = true;
            }
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            // Putting the saved title back at once keeps the bar from going blank until the
            // service reconnects.
            if(statusText != null) {
                setTrackTitle(statusText);
            }
            startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        // A missing extra gives -1, meaning no track was asked for; it is read before any playlist
        // work so refreshAdapter and the service connection can see it.
        Intent intent = getIntent();
        if(intent != null) {
            autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
            intent.getBooleanExtra("fromNotification", false);
        }

        playFirstTrack = false;
        // When the playlist manager is not already loading, an expandable list is requested from
        // its saved file and a plain list is built synchronously from the four resource arrays.
        // When it is loading, for example after the screen was recreated mid-load, no new request
        // is made; the loaded or expanded broadcast reaches the receiver registered in onStart.
        if(!Audioplayer_1587577029_db2ce774fa_PlaylistManager.isLoading(this)) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Audioplayer_1587577029_db2ce774fa_track_types, R.array.Audioplayer_1587577029_db2ce774fa_track_files);
            if(playlistExpandable) {
                needRefreshAction = true;
                // 86,400 × 1000 = 86,400,000 ms is the age limit handed to the manager with the
                // load request.
                long maxAge = 86400 * 1000; // 24 hours
                // With the info dialog showing or a fetch pending, a maximum age of 0 is sent
                // instead.
                if(showingTrackInfo || updateAd) {
                    maxAge = 0;
                }
                loadPlaylist(maxAge);
            }
            else {
                // The id is the class name, the same id expandPlaylist gives its list, and folder
                // prefixes asset names when info is read for an asset track.
                Playlist.PlaylistExpander playlistExpander = new Playlist.PlaylistExpander(this);
                playlistExpander.folder = "Audioplayer_1587577029_db2ce774fa/playlist_21";
                playlistExpander = playlistExpander.withResources(this, R.array.Audioplayer_1587577029_db2ce774fa_track_files, R.array.Audioplayer_1587577029_db2ce774fa_track_titles, R.array.Audioplayer_1587577029_db2ce774fa_track_descriptions, R.array.Audioplayer_1587577029_db2ce774fa_track_types);
                playlistExpander.source = Playlist.PlaylistSource.AUTOMATIC;
                playlistExpander.shuffleMode = getCurrentShuffleMode();
                playlistExpander.repeatMode = getCurrentRepeatMode();
                playlistExpander.id = getClass().getName();
                playlist = playlistExpander.build();
                refreshAdapter();
            }
        }
        else {
            // Only a fresh start recomputes these; after recreation the saved values are already
            // in place.
            if(savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this, R.array.Audioplayer_1587577029_db2ce774fa_track_types, R.array.Audioplayer_1587577029_db2ce774fa_track_files);
                needRefreshAction = playlistExpandable;
            }

            // If an expansion is running, the refresh progress is resumed, or deferred until the
            // menu exists.
            if(Audioplayer_1587577029_db2ce774fa_PlaylistManager.isExpanding(this)) {
                startRefreshProgress();
            }
        }

        // Hardware volume keys on this screen adjust the music stream.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        AdHelper.loadContentAd(this, (LinearLayout)findViewById(R.id.contentAdLayout));

        Display display = ((WindowManager)getSystemService("window")).getDefaultDisplay();
        if(display != null) {
            displayRotation = display.getRotation();
        }
        // -1 asks applyThemeColors to read the colour from the toolbar theme; onToolbarSwatchReady
        // may later call it again with a real colour.
        applyThemeColors(-1);
    }

    @Override
    protected boolean getHandleCustomWindowColor() { return false; }

    @Override
    protected boolean isDetailActivity() { return false; }

    @Override
    protected boolean isParentReachable() { return navigationHelper.check(this, "material"); }

    @Override
    protected boolean isToolbarEnabled() { return true; }

    /**
     * -1 for colorPrimary means no swatch colour, so the control bar background is left as is; the
     * icon colour is applied either way, and -1 there falls back to the toolbar theme.
     */
    @Override
    protected void onToolbarSwatchReady(int colorPrimary, int toolbarIconColor)
    {
        if (colorPrimary != -1) {
            toolbarColor = colorPrimary;
            LinearLayout bar = (LinearLayout)findViewById(R.id.music_controls);
            if(bar != null) {
                bar.setBackgroundColor(toolbarColor);
            }
        }
        applyThemeColors(toolbarIconColor);
    }

    /**
     * Decides themeColor and iconColor, then tints every control. With -1 the text colour of the
     * toolbar theme is used if the theme attribute resolves, otherwise themeColor keeps its
     * previous value. iconColor starts equal to themeColor and is replaced by the theme's inactive
     * shade of it when the theme resolves. Shuffle and repeat get iconColor here;
     * updateShuffleIndicator and updateRepeatIndicator later choose per mode.
     */
    private void applyThemeColors(int color)
    {
        if(color == -1) {
            int themeRef = ThemeAttributes.getResourceId(this, R.attr.toolbar_theme);
            if(themeRef != 0) {
                Context themedContext = ThemeAttributes.getStyle(this, themeRef);
                color = ThemeAttributes.getTextColor(themedContext);
                themeColor = color;
            }
        }
        else {
            themeColor = color;
        }

        iconColor = themeColor;
        int themeRef = ThemeAttributes.getResourceId(this, R.attr.toolbar_theme);
        if(themeRef != 0) {
            Context themedContext = ThemeAttributes.getStyle(this, themeRef);
            iconColor = ThemeAttributes.getInactiveColor(themedContext, themeColor);
        }

        final ImageView playView = (ImageView)findViewById(R.id.play);
        if(playView != null) {
            playView.setColorFilter(themeColor, PorterDuff.Mode.SRC_IN);
        }

        final ImageView pauseView = (ImageView)findViewById(R.id.pause);
        if(pauseView != null) {
            pauseView.setColorFilter(themeColor, PorterDuff.Mode.SRC_IN);
        }

        TextView textView = (TextView)findViewById(R.id.track_title);
        if(textView != null) {
            textView.setTextColor(themeColor);
        }

        textView = (TextView)findViewById(R.id.time_current);
        if(textView != null) {
            textView.setTextColor(themeColor);
        }

        final ImageView prevView = (ImageView)findViewById(R.id.prev);
        if(prevView != null) {
            prevView.setColorFilter(themeColor, PorterDuff.Mode.SRC_IN);
        }

        final ImageView nextView = (ImageView)findViewById(R.id.next);
        if(nextView != null) {
            nextView.setColorFilter(themeColor, PorterDuff.Mode.SRC_IN);
        }

        final ImageView shuffleIndicator = (ImageView)findViewById(R.id.indicator_shuffle);
        if(shuffleIndicator != null) {
            shuffleIndicator.setColorFilter(iconColor, PorterDuff.Mode.SRC_IN);
        }

        final ImageView repeatIndicator = (ImageView)findViewById(R.id.indicator_repeat);
        if(repeatIndicator != null) {
            repeatIndicator.setColorFilter(iconColor, PorterDuff.Mode.SRC_IN);
        }

        textView = (TextView)findViewById(R.id.time_total);
        if(textView != null) {
            textView.setTextColor(themeColor);
        }
    }

    /**
     * Builds each managed dialog once; the activity reuses it until removeDialog drops it, after
     * which the next showDialog builds a new one. The info dialog keeps its view in trackInfoView,
     * and both of its dismiss paths clear showingTrackInfo, which onPrepareDialog and
     * onSaveInstanceState read.
     */
    @Override
    protected Dialog onCreateDialog(final int id)
    {
        Dialog dialog;
        switch(id) {
            case DIALOG_INFO:
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle(R.string.audio_context_menu_track_info).setView(trackInfoView);
                builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dlg, int which)
                    {
                        showingTrackInfo = false;
                    }
                });
                builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    public void onCancel(DialogInterface dlg)
                    {
                        showingTrackInfo = false;
                    }
                });
                dialog = builder.create();
                break;

            case DIALOG_GET_INFO:
                // Indeterminate progress shown while metadata loads. Cancelling it stops the
                // running task, forgets the pending item and removes the dialog, but only when a
                // task is running.
                final ProgressDialog pd = new ProgressDialog(this);
                dialog = (Dialog)pd;
                pd.setMessage(getString(R.string.getting_track_info));
                pd.setIndeterminate(true);
                pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    public void onCancel(DialogInterface dialog)
                    {
                        if(metadataTask != null) {
                            metadataTask.cancel(true);
                            metadataTask = null;
                            pendingTrackInfoItem = null;
                            removeDialog(DIALOG_GET_INFO);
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
     * Runs on every showDialog, after onCreateDialog for the first one, so the fields set just
     * before showDialog are what appear. For the info dialog each of artist, album, year, stream
     * status and description is shown with its heading and divider only when non-empty; an empty
     * title falls back to the track_has_no_title string.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog d)
    {
        super.onPrepareDialog(id, d);
        switch(id) {
            case DIALOG_INFO:
                if (showingTrackInfo && trackInfoView != null) {
                    TextView view = (TextView)trackInfoView.findViewById(R.id.title_text);
                    if(view != null) {
                        view.setText(trackInfoTitle != null && trackInfoTitle.length() > 0 ? trackInfoTitle : getString(R.string.track_has_no_title));
                    }

                    final View artistHeadingView = trackInfoView.findViewById(R.id.artist_heading);
                    final View artistLineView = trackInfoView.findViewById(R.id.artist_line);
                    final TextView artistTextView = (TextView)trackInfoView.findViewById(R.id.artist_text);
                    if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                        if (artistHeadingView != null) { artistHeadingView.setVisibility(View.VISIBLE); }
                        if (artistLineView != null) { artistLineView.setVisibility(View.VISIBLE); }
                        if (artistTextView != null) {
                            artistTextView.setText(trackInfoArtist);
                            artistTextView.setVisibility(View.VISIBLE);
                        }
                    }
                    else {
                        if (artistHeadingView != null) { artistHeadingView.setVisibility(View.GONE); }
                        if (artistLineView != null) { artistLineView.setVisibility(View.GONE); }
                        if (artistTextView != null) { artistTextView.setVisibility(View.GONE); }
                    }

                    final View albumHeadingView = trackInfoView.findViewById(R.id.album_heading);
                    final View albumLineView = trackInfoView.findViewById(R.id.album_line);
                    final TextView albumTextView = (TextView)trackInfoView.findViewById(R.id.album_text);
                    if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                        if (albumHeadingView != null) { albumHeadingView.setVisibility(View.VISIBLE); }
                        if (albumLineView != null) { albumLineView.setVisibility(View.VISIBLE); }
                        if (albumTextView != null) {
                            albumTextView.setText(trackInfoAlbum);
                            albumTextView.setVisibility(View.VISIBLE);
                        }
                    }
                    else {
                        if (albumHeadingView != null) { albumHeadingView.setVisibility(View.GONE); }
                        if (albumLineView != null) { albumLineView.setVisibility(View.GONE); }
                        if (albumTextView != null) { albumTextView.setVisibility(View.GONE); }
                    }

                    final View yearHeadingView = trackInfoView.findViewById(R.id.year_heading);
                    final View yearLineView = trackInfoView.findViewById(R.id.year_line);
                    final TextView yearTextView = (TextView)trackInfoView.findViewById(R.id.year_text);
                    if (trackInfoYear != null && trackInfoYear.length() > 0) {
                        if (yearHeadingView != null) { yearHeadingView.setVisibility(View.VISIBLE); }
                        if (yearLineView != null) { yearLineView.setVisibility(View.VISIBLE); }
                        if (yearTextView != null) {
                            yearTextView.setText(trackInfoYear);
                            yearTextView.setVisibility(View.VISIBLE);
                        }
                    }
                    else {
                        if (yearHeadingView != null) { yearHeadingView.setVisibility(View.GONE); }
                        if (yearLineView != null) { yearLineView.setVisibility(View.GONE); }
                        if (yearTextView != null) { yearTextView.setVisibility(View.GONE); }
                    }

                    final View shoutcastHeadingView = trackInfoView.findViewById(R.id.shoutcast_heading);
                    final View shoutcastLineView = trackInfoView.findViewById(R.id.shoutcast_line);
                    final TextView shoutcastTextView = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
                    if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                        if (shoutcastHeadingView != null) { shoutcastHeadingView.setVisibility(View.VISIBLE); }
                        if (shoutcastLineView != null) { shoutcastLineView.setVisibility(View.VISIBLE); }
                        if (shoutcastTextView != null) {
                            shoutcastTextView.setText(trackInfoShoutcast);
                            shoutcastTextView.setVisibility(View.VISIBLE);
                        }
                    }
                    else {
                        if (shoutcastHeadingView != null) { shoutcastHeadingView.setVisibility(View.GONE); }
                        if (shoutcastLineView != null) { shoutcastLineView.setVisibility(View.GONE); }
                        if (shoutcastTextView != null) { shoutcastTextView.setVisibility(View.GONE); }
                    }

                    final View descriptionHeadingView = trackInfoView.findViewById(R.id.description_heading);
                    final View descriptionLineView = trackInfoView.findViewById(R.id.description_line);
                    final TextView descriptionTextView = (TextView)trackInfoView.findViewById(R.id.description_text);
                    if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                        if (descriptionHeadingView != null) { descriptionHeadingView.setVisibility(View.VISIBLE); }
                        if (descriptionLineView != null) { descriptionLineView.setVisibility(View.VISIBLE); }
                        if (descriptionTextView != null) {
                            descriptionTextView.setText(trackInfoDescription);
                            descriptionTextView.setVisibility(View.VISIBLE);
                            // The scroll position is applied in a post so it runs after the text
                            // is laid out; trackInfoScrollY is restored from the saved state and
                            // zeroed whenever fresh info is loaded.
                            final ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
                            if(scrollView != null) {
                                scrollView.post(new Runnable() {
                                    public void run()
                                    {
                                        scrollView.scrollTo(0, trackInfoScrollY);
                                    }
                                });
                            }
                        }
                    }
                    else {
                        if (descriptionHeadingView != null) { descriptionHeadingView.setVisibility(View.GONE); }
                        if (descriptionLineView != null) { descriptionLineView.setVisibility(View.GONE); }
                        if (descriptionTextView != null) { descriptionTextView.setVisibility(View.GONE); }
                    }
                }
                break;

            // The fetch starts here rather than where the menu item is chosen, so a single
            // showDialog both shows progress and begins the work.
            case DIALOG_GET_INFO:
                // no need to continue if canceled
                if(pendingTrackInfoItem != null) {
                    final AudioItem item = pendingTrackInfoItem;
                    // Live streams go through AudioLoader unless this URL is the last one that
                    // failed, in which case empty metadata is shown at once without a network
                    // call.
                    if (item.type.isLive()) {
                        if (isNewHtml(item.uri)) {
                            pendingTrackInfoItem = item;
                            AudioLoader.Listener callback = new AudioLoader.Listener()
                            {
                                @Override
                                public void onError(String url, int code)
                                {
                                    // The loader reports only an unreachable page or no status
                                    // line, so the next request for this stream skips the fetch.
                                    lastBadHtml = url;
                                }

                                @Override
                                public void onMetadataLoaded(StreamMetadata metadata)
                                {
                                    loadTrackInfo(item, metadata);
                                }
                            };
                            AudioLoader streamTask = new AudioLoader(callback);
                            metadataTask = streamTask;
                            streamTask.execute(new String[] { item.uri });
                        }
                        else {
                            loadTrackInfo(item, StreamMetadata.empty());
                        }
                    }
                    else {
                        // Other tracks read tags with AssetInfoTask when bundled as assets and
                        // UrlInfoTask otherwise; both report through this callback, which posts to
                        // the UI thread before touching dialogs.
                        pendingTrackInfoItem = item;
                        TrackInfoTask.Listener callback = new TrackInfoTask.Listener()
                        {
                            @Override
                            public void onTrackInfo(final String title, final String album, final String artist, final String year)
                            {
                                // Cleared before the post so a state save in between does not
                                // record a fetch that has already finished.
                                metadataTask = null;
                                pendingTrackInfoItem = null;
                                if(uiHandler != null) {
                                    uiHandler.post(new Runnable()
                                    {
                                        public void run()
                                        {
                                            removeDialog(DIALOG_GET_INFO);
                                            trackInfoShoutcast = "";
                                            // A missing tag comes as null, which hides its row in
                                            // the info dialog; a missing title shows the item's.
                                            trackInfoArtist = artist;
                                            trackInfoAlbum = album;
                                            trackInfoYear = year;
                                            trackInfoTitle = title != null && title.length() > 0 ? title : item.title;
                                            trackInfoDescription = item.description;
                                            trackInfoScrollY = 0;
                                            showingTrackInfo = true;
                                            showDialog(DIALOG_INFO);
                                            isNewHtml(item.uri);
                                        }
                                    });
                                }
                            }
                        };
                        // The asset name is the playlist folder and the item uri joined by a
                        // slash: folder "Audioplayer_1587577029_db2ce774fa/playlist_21" and uri
                        // "track.mp3" open
                        // "Audioplayer_1587577029_db2ce774fa/playlist_21/track.mp3"; an empty or
                        // null folder leaves the uri alone.
                        if (item.isAsset())
                        {
                            AssetInfoTask assetTask = new AssetInfoTask(callback);
                            metadataTask = assetTask;
                            try {
                                CharSequence assetName = item.uri;
                                CharSequence folder = playlist != null ? playlist.folder : null;
                                if(folder != null && !"".equals(folder)) {
                                    assetName = new StringBuilder().append(folder).append("/").append(assetName).toString();
                                }
                                AssetFileDescriptor afd = getAssets().openFd(assetName.toString());
                                assetTask.execute(new AssetFileDescriptor[] { afd });
                            }
                            catch(IOException e) {
                                // If the asset cannot be opened, the fetch is abandoned: state is
                                // cleared, the progress dialog is removed in a post, and no info
                                // dialog appears.
                                e.printStackTrace();
                                metadataTask = null;
                                pendingTrackInfoItem = null;
                                if(uiHandler != null) {
                                    uiHandler.post(new Runnable()
                                    {
                                        public void run()
                                        {
                                            removeDialog(DIALOG_GET_INFO);
                                        }
                                    });
                                }
                                return;
                            }
                        }
                        else
                        {
                            UrlInfoTask urlTask = new UrlInfoTask(callback);
                            metadataTask = urlTask;
                            urlTask.execute(new String[] { item.uri });
                        }
                    }
                }
                else {
                    // Nothing pending means the fetch was cancelled or has finished. The removal
                    // is posted because showDialog shows the dialog right after onPrepareDialog
                    // returns; removing it now would be undone by that show.
                    if(uiHandler != null) {
                        uiHandler.post(new Runnable()
                        {
                            public void run()
                            {
                                removeDialog(DIALOG_GET_INFO);
                            }
                        });
                    }
                }
                break;
        }
    }

    /**
     * Finishes a stream metadata fetch: clears the fetch state at once, then on the UI thread
     * swaps the progress dialog for the info dialog filled by setStreamTrackInfo, with its scroll
     * reset to the top. It is called from the loader callback and directly when the fetch is
     * skipped.
     */
    private void loadTrackInfo(final AudioItem item, final StreamMetadata metadata)
    {
        metadataTask = null;
        pendingTrackInfoItem = null;
        if(uiHandler != null) {
            uiHandler.post(new Runnable()
            {
                public void run()
                {
                    removeDialog(DIALOG_GET_INFO);
                    setStreamTrackInfo(item, metadata);
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    showDialog(DIALOG_INFO);
                    isNewHtml(item.uri);
                }
            });
        }
    }

    /**
     * Fills the dialog fields for a live stream. Real metadata is told from the skipped-fetch case
     * by a reference check against StreamMetadata.empty(). With a song title the heading is the
     * item title, two line breaks and the song, for example "Station", a blank line, then "Song";
     * without one it is the item title alone. Artist, album and year are set empty, which hides
     * those rows.
     */
    private void setStreamTrackInfo(AudioItem item, StreamMetadata metadata)
    {
        String shoutcastText;
        if(metadata != null && metadata != StreamMetadata.empty()) {
            String lineSeparator = System.getProperty("line.separator");
            trackInfoTitle = metadata.getSongTitle().length() > 0 ? item.title + lineSeparator + lineSeparator + metadata.getSongTitle() : item.title;
            // Five lines: online or offline (any nonzero streamStatus counts as online), current
            // and unique listeners, peak, maximum, and bitrate, each formatted by a string
            // resource.
            shoutcastText = new StringBuilder()
                    .append(getString(metadata.streamStatus != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline)).append(lineSeparator)
                    .append(getString(R.string.metadata_current_listeners, Integer.valueOf(metadata.currentListeners), Integer.valueOf(metadata.uniqueListeners))).append(lineSeparator)
                    .append(getString(R.string.metadata_peak_listeners, Integer.valueOf(metadata.peakListeners))).append(lineSeparator)
                    .append(getString(R.string.metadata_max_listeners, Integer.valueOf(metadata.maxListeners))).append(lineSeparator)
                    .append(getString(R.string.metadata_bitrate, Integer.valueOf(metadata.bitrate))).toString();
        }
        else {
            trackInfoTitle = item.title;
            shoutcastText = "";
        }
        trackInfoShoutcast = shoutcastText;
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = item.description;
    }

    /**
     * Keeps statusText in step with what the bar shows, since saves and title decisions read
     * statusText rather than the view. The view is looked up lazily because onStop and playTrack
     * null the cached reference.
     */
    private void setTrackTitle(String title)
    {
        statusText = title;
        if(trackTitleView == null) {
            trackTitleView = (TextView)findViewById(R.id.track_title);
        }
        if(trackTitleView != null) {
            trackTitleView.setText(title);
        }
    }

    /**
     * Looks the view up only once it is needed; a missing view leaves the call doing nothing.
     */
    private void setCurrentTimeText(String time)
    {
        if(currentTimeView == null) {
            currentTimeView = (TextView)findViewById(R.id.time_current);
        }
        if(currentTimeView != null) {
            currentTimeView.setText(time);
        }
    }

    /**
     * Same lazy lookup as setCurrentTimeText, for the total duration label.
     */
    private void setTotalTimeText(String time)
    {
        if(totalTimeView == null) {
            totalTimeView = (TextView)findViewById(R.id.time_total);
        }
        if(totalTimeView != null) {
            totalTimeView.setText(time);
        }
    }

    /**
     * Builds the menu from the audio options layout. The share item is pinned to the action bar
     * when allowed and removed otherwise. The refresh item is kept only for an expandable list,
     * and a progress request made before the menu existed is started now that the item can be
     * found; otherwise refreshMenuItem is nulled so later progress calls only set the deferred
     * flag.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);
        if(shareMenuItemVisible) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if(shareItem != null) {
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

        if(needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if(startProgressWhenReady) {
                startRefreshProgress();
            }
        }
        else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(inflater, menu, false);
    }

    /**
     * Checks the submenu entry matching the current modes each time the menu opens, so a change
     * made with the indicator buttons is reflected. Any shuffle mode other than SEQUENTIAL checks
     * the on entry; an unlisted repeat mode checks off.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        MenuItem menuItem = menu.findItem(R.id.shuffle_mode);
        if(menuItem != null) {
            SubMenu subMenu = menuItem.getSubMenu();
            if(subMenu != null) {
                Playlist.ShuffleMode shuffleMode = getCurrentShuffleMode();
                int optionId = (shuffleMode == Playlist.ShuffleMode.SEQUENTIAL) ? R.id.shuffle_mode_off : R.id.shuffle_mode_on;
                MenuItem optionItem = subMenu.findItem(optionId);
                if(optionItem != null) {
                    optionItem.setChecked(true);
                }
            }
        }

        menuItem = menu.findItem(R.id.repeat_mode);
        if(menuItem != null) {
            SubMenu subMenu = menuItem.getSubMenu();
            if(subMenu != null) {
                int optionId;
                Playlist.RepeatMode repeatMode = getCurrentRepeatMode();
                switch(repeatMode) {
                    case OFF: default: optionId = R.id.repeat_mode_off; break;
                    case ONE_TRACK: optionId = R.id.repeat_mode_single; break;
                    case ALL_TRACKS: optionId = R.id.repeat_mode_all; break;
                }
                MenuItem optionItem = subMenu.findItem(optionId);
                if(optionItem != null) {
                    optionItem.setChecked(true);
                }
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Handles the options menu. Repeat changes require a playlist; stop sends the service its stop
     * action. Share text prefers the service's now-playing text and uri, then the playlist's
     * current item, and finally a message built from the app name.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean handled = false;
        String statusString = null;
        switch(item.getItemId())
        {
            case R.id.goto_current_track:
                statusString = getString(R.string.no_current_track);
                Toast.makeText(this, statusString, Toast.LENGTH_LONG).show();
                handled = true;
                break;

            case R.id.refresh:
                // The scroll position is stored first so the list can return to it once the
                // expanded playlist arrives and refreshAdapter restores it.
                saveListPosition();
                expandPlaylist();
                getAnalyticsEventName();
                getActivityTitleForAnalytics();
                handled = true;
                break;

            case R.id.repeat_mode_off:
                if(playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.OFF, null);
                    handled = true;
                }
                break;

            case R.id.repeat_mode_single:
                if(playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                    handled = true;
                }
                break;

            case R.id.repeat_mode_all:
                if(playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                    handled = true;
                }
                break;

            case R.id.shuffle_mode_off:
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
                handled = false;
                break;

            case R.id.shuffle_mode_on:
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
                handled = false;
                break;

            case R.id.stop:
                if(audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                handled = true;
                break;

            case R.id.share:
                String status = "";
                AudioItem shareItem = null;
                if(audioService != null && audioService.hasTrack()) {
                    String songTitle = audioService.getNowPlayingText();
                    // A now-playing text equal to the no_track string counts as nothing playing.
                    // For example text "Blue" and a track uri u produce listening_to with "Blue",
                    // then a space, then u.
                    if(songTitle != null && songTitle.length() > 0 && !songTitle.equals(getString(R.string.no_track))) {
                        status = getString(R.string.listening_to, new Object[] { songTitle });
                    }

                    shareItem = audioService.getCurrentItem();
                    if(shareItem != null && shareItem.hasUri()) {
                        if(status.length() > 0) {
                            status += " ";
                        }
                        status += shareItem.uri;
                    }
                }
                else if(playlist != null && playlist.getCurrentIndex() != -1) {
                    shareItem = playlist.getCurrentItem();
                    status = buildNowPlayingText(shareItem);
                }

                // When neither the service nor the playlist gave any text, the app name fills the
                // listening_to message.
                if(status == null || status.length() == 0) {
                    status = getString(R.string.listening_to, new Object[] {AppColors.getAppName(this, appInfoCode)});
                }

                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, status);
                startActivity(intent);
                handled = true;
                break;
        }

        return handled || super.onOptionsItemSelected(item);
    }

    /*
     * This method is called when the sending activity has finished, with the
     * result it supplied.
     *
     * @param requestCode The original request code as given to startActivity()
     *      or startActivityFromChild().
     *
     * @param resultCode From sending activity as per setResult().
     *
     * @param data From sending activity as per setResult().
     */

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Only the return from the write-settings screen is handled. If access is now granted and
        // a request is pending, the flow moves on to the storage permission step with the saved
        // type and index; otherwise the pending request is dropped.
        if(requestCode == WRITE_SETTINGS_REQUEST) {
            if (canWriteSettings())
            {
                if(pendingRequestType != -1 && pendingTrackIndex != -1) {
                    applySoundWithPermission(pendingRequestType, pendingTrackIndex);
                }
            }
            else
            {
                pendingRequestType = -1;
                pendingTrackIndex = -1;
            }

        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        // requestCode is the sound-type code the request was made with, so a grant sets that kind
        // of sound for the pending index. Whatever the outcome, including denial or an unrelated
        // code, the pending values are reset afterwards.
        switch (requestCode)
        {
            case SET_AS_NOTIFICATION_SOUND_PERMISSION_REQUEST:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsSound(pendingTrackIndex, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;

            case SET_AS_RINGTONE_PERMISSION_REQUEST:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsSound(pendingTrackIndex, RingtoneManager.TYPE_RINGTONE);
                }
                break;

            case SET_AS_ALARM_SOUND_PERMISSION_REQUEST:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsSound(pendingTrackIndex, RingtoneManager.TYPE_ALARM);
                }
                break;

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
        pendingRequestType = -1;
        pendingTrackIndex = -1;
    }

    @Override
    public String[] getParentClassNamesArray()
    {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance()
    {
        retainingConfig = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    /**
     * Writes the state onCreate reads back. The pending item is stored only when present, so a
     * restore reads null otherwise. The dialog's scroll offset is read from the live view only
     * while the info dialog is up; otherwise it is not written and a restore reads 0.
     */
    @Override
    public void onSaveInstanceState(Bundle outSate)
    {
        super.onSaveInstanceState(outSate);
        if(pendingTrackInfoItem != null) {
            outSate.putParcelable("GettingTrackInfo", pendingTrackInfoItem);
        }
        outSate.putString("LastBad7Html", lastBadHtml);
        outSate.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if(showingTrackInfo && trackInfoView != null) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if(scrollView != null) {
                trackInfoScrollY = scrollView.getScrollY();
                outSate.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        outSate.putString("TrackInfoTitle", trackInfoTitle);
        outSate.putString("TrackInfoAlbum", trackInfoAlbum);
        outSate.putString("TrackInfoArtist", trackInfoArtist);
        outSate.putString("TrackInfoYear", trackInfoYear);
        outSate.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outSate.putString("TrackInfoDescription", trackInfoDescription);

        outSate.putBoolean("StartProgressWhenActionReady", startProgressWhenReady);
        outSate.putBoolean("NeedRefreshAction", needRefreshAction);
        outSate.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outSate.putString("StatusText", statusText);
    }

    @Override
    protected void onRestoreInstanceState(Bundle state)
    {
        super.onRestoreInstanceState(state);
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    /**
     * For an expandable list the manager's saved status decides what happens when the screen
     * returns from the background: EXPANDED starts a new expansion, SAVED reloads the file with
     * the 24-hour limit, and any other status does nothing.
     */
    @Override
    protected void onRestart()
    {
        super.onRestart();
        if(playlistExpandable) {
            AdHelper.reset();
            PlaylistStatus status = Audioplayer_1587577029_db2ce774fa_PlaylistManager.readStatus(this);
            if(status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            }
            else if(status == PlaylistStatus.SAVED) {
                long maxAge = 86400 * 1000; // 24 hours
                loadPlaylist(maxAge);
            }
        }
    }

    /**
     * Stores the list position and player state every time the screen leaves the foreground.
     */
    @Override
    public void onPause()
    {
        super.onPause();
        saveListPosition();
        retainingConfig = false;
    }

    /**
     * Reads the player type, binds the player and cache services together unless a binding exists
     * or is in progress, then registers the receivers and refreshes the seek bar. On a first start
     * audioService is still null here, so the seek bar shows its disabled, empty state until
     * onServiceConnected updates it.
     */
    @Override
    public void onStart()
    {
        super.onStart();
        playerType = PodcastPreferences.getPlayerType(this);
        if(!serviceBound && !serviceBinding) {
            // Raised before bindService so a repeated onStart before the connection arrives does
            // not bind a second time.
            serviceBinding = true;
            Intent intent = new Intent("com.ixlerel.dev478698.app693130.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.ixlerel.dev478698.app693130.extra.PLAYER_TYPE", 0);
            bindService(intent, playerServiceConnection, Context.BIND_AUTO_CREATE);
            bindService(new Intent(this, AudioCacheService.class), cacheServiceConnection, Context.BIND_AUTO_CREATE);
        }
        setupReceivers();
        updateSeekBar();
    }

    /**
     * Undoes onStart. An expandable list is saved unless the manager is already saving, the cache
     * sync is cancelled, both services are unbound, the receivers are unregistered, and the cached
     * title view and seek bar are dropped so progressUpdater finds seekBar null and stops
     * rescheduling.
     */
    @Override
    public void onStop()
    {
        super.onStop();
        if(playlistExpandable && !Audioplayer_1587577029_db2ce774fa_PlaylistManager.isSaving(this)) {
            savePlaylist();
        }

        if(cacheSyncTask != null) {
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }
        // Captured before the flags are reset: the cache service was bound in the same step as the
        // player, so an outstanding player binding means the cache binding must be released too.
        boolean wasBinding = serviceBinding;
        if(serviceBound || serviceBinding) {
            unbindService(playerServiceConnection);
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

        trackTitleView = null;
        seekBar = null;

        stopRefreshProgress();
    }

    /** Called when the activity is finally destroyed. */

    @Override
    public void onDestroy()
    {
        // Cancels a running metadata fetch and drops the pending item and the service reference
        // before the superclass finishes.
        if(metadataTask != null) {
            metadataTask.cancel(true);
            metadataTask = null;
        }
        pendingTrackInfoItem = null;

        audioService = null;

        super.onDestroy();
    }

    @Override
    protected void onUserLeaveHint()
    {
    }

    /**
     * On connection the service instance is taken from the reference held by the binder, and its
     * playlist is reconciled with this screen's: an empty service gets this list without autoplay;
     * a matching list is adopted so both share one instance and the adapter shows the service's
     * current track. A pending auto-play track, then the play-first flag, is played next, and the
     * indicators are redrawn from the current modes.
     */
    private ServiceConnection playerServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName component, IBinder service)
        {
            audioService = (AudioService)((ServiceBinder)service).serviceRef.get();
            serviceBound = true;
            updateSeekBar();

            // A paused track on this screen's list starts the elapsed-time blink right away, since
            // no Paused broadcast arrives for a state that already existed.
            if(audioService != null && isCurrentPlaylistPlaying()) {
                AudioService.PlaybackState state = audioService.getState();
                if(state == AudioService.PlaybackState.Paused) {
                    if(blinker != null) { blinker.start(); }
                }
            }

            if(playlist != null && audioService != null) {
                Playlist servicePlaylist = audioService.getPlaylist();
                if(servicePlaylist == null || servicePlaylist.size() == 0) {
                    audioService.setPlaylist(playlist);
                    audioService.trackIndex = 0;
                    audioService.setAutoPlay(false);
                }
                else if(playlist.isSameAs(servicePlaylist)) {
                    playlist = servicePlaylist;
                    audioService.trackIndex = 0;
                    audioService.setAutoPlay(false);
                    PlaylistAdapter adapter = (PlaylistAdapter)recyclerView.getAdapter();
                    if(adapter != null) {
                        adapter.setPlaylist(servicePlaylist);
                    }
                }

                if(autoPlayTrack >= 0) {
                    playTrack(autoPlayTrack);
                    autoPlayTrack = -1;
                    playFirstTrack = false;
                }
                else if(playFirstTrack) {
                    playTrack(0);
                    playFirstTrack = false;
                }
            }

            updateShuffleIndicator(getCurrentShuffleMode());
            updateRepeatIndicator(getCurrentRepeatMode());
        }

        @Override
        public void onServiceDisconnected(ComponentName component)
        {
            // Only the flag is cleared; audioService keeps its last reference until onDestroy.
            serviceBound = false;
        }
    };

    /**
     * When the cache service connects, it is pointed at a shared cache file and this screen's own
     * file, then a new CacheSyncTask reconciles the cache with the current playlist, so a sync
     * runs on every connection.
     */
    private ServiceConnection cacheServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service)
        {
            audioCacheService = (AudioCacheService)((ServiceBinder)service).serviceRef.get();
            cacheBound = true;
            audioCacheService.setSharedCacheFile("audio_cache.dat");
            audioCacheService.setCacheFile("Audioplayer_1587577029_db2ce774fa_cache.dat");
            cacheSyncTask = new CacheSyncTask();
            cacheSyncTask.activity = Audioplayer_1587577029_db2ce774fa.this;
            cacheSyncTask.execute();
        }

        @Override
        public void onServiceDisconnected(ComponentName className)
        {
            cacheBound = false;
            loadingTask = null;
        }
    };

    private boolean isCurrentPlaylistPlaying()
    {
        // True whenever the service holds a playlist that isSameAs this one, whether it is playing,
        // paused or stopped. It gates the controls and broadcasts for this screen's list.
        return (audioService != null && playlist != null && playlist.isSameAs(audioService.getPlaylist()));
    }

    /**
     * The saved preference wins. getSavedRepeatMode returns null only when no preferences object
     * is available, and when nothing was saved it yields OFF from its default, so the playlist,
     * service and OFF fallbacks here apply only in the null case.
     */
    private Playlist.RepeatMode getCurrentRepeatMode()
    {
        Playlist.RepeatMode repeatMode = getSavedRepeatMode();
        if(repeatMode == null) {
            if(playlist != null) {
                repeatMode = playlist.repeatMode;
            }
            else if(audioService != null) {
                repeatMode = audioService.getRepeatMode();
            }
            else {
                repeatMode = Playlist.RepeatMode.OFF;
            }
        }
        return repeatMode;
    }

    /**
     * Same order as getCurrentRepeatMode: the saved PLAYLIST_MODE value, defaulting to SEQUENTIAL,
     * comes before the playlist and the service.
     */
    private Playlist.ShuffleMode getCurrentShuffleMode()
    {
        Playlist.ShuffleMode shuffleMode = getSavedShuffleMode();
        if(shuffleMode == null) {
            if(playlist != null) {
                shuffleMode = playlist.shuffleMode;
            }
            else if(audioService != null) {
                shuffleMode = audioService.getShuffleMode();
            }
            else {
                shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
            }
        }
        return shuffleMode;
    }

    /**
     * Applies the mode to the service and the playlist, redraws the indicator and stores the name
     * under REPEAT_MODE with commit, which writes synchronously, so getCurrentRepeatMode sees it
     * at once. A toast appears only for a non-empty message, which the menu path does not pass.
     */
    private void setRepeatMode(Playlist.RepeatMode repeatMode, String statusString)
    {
        if(audioService != null) {
            audioService.setRepeatMode(repeatMode);
        }
        if(playlist != null) {
            playlist.repeatMode = repeatMode;
        }
        updateRepeatIndicator(repeatMode);

        SharedPreferences prefs = getAppPrefs();
        if(prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if(editor != null) {
                editor.putString("REPEAT_MODE", repeatMode.name());
                editor.commit();
            }
        }

        if(statusString != null && statusString.length() > 0) {
            showToast(statusString);
        }
    }

    /**
     * Sets the mode on both lists and shuffles the local one when turning shuffle on; switching to
     * SEQUENTIAL only changes the field here, with no reorder call. The choice is then shown on
     * the indicator and committed under PLAYLIST_MODE.
     */
    private void setShuffleMode(Playlist.ShuffleMode shuffleMode, String statusString)
    {
        if(playlist != null) {
            playlist.shuffleMode = shuffleMode;
            if(shuffleMode == Playlist.ShuffleMode.SHUFFLE) {
                playlist.shuffle();
            }
        }

        Playlist servicePlaylist = null;
        if(audioService != null) {
            servicePlaylist = audioService.getPlaylist();
        }
        if(servicePlaylist != null) {
            servicePlaylist.shuffleMode = shuffleMode;
            // The service's list is reshuffled separately only when there is no local playlist or
            // it is a different object.
            if(shuffleMode == Playlist.ShuffleMode.SHUFFLE && (playlist == null ? true : !servicePlaylist.equals(playlist))) {
                servicePlaylist.shuffle();
            }
        }

        updateShuffleIndicator(shuffleMode);

        SharedPreferences prefs = getAppPrefs();
        if(prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if(editor != null) {
                editor.putString("PLAYLIST_MODE", shuffleMode.name());
                editor.commit();
            }
        }

        if(statusString != null && statusString.length() > 0) {
            showToast(statusString);
        }
    }

    /**
     * ONE_TRACK shows the repeat-one icon; OFF and ALL_TRACKS share the plain repeat icon and
     * differ only in colour, iconColor for OFF and themeColor for the other two. The closing
     * SRC_IN filter sets the tint in every case.
     */
    private void updateRepeatIndicator(Playlist.RepeatMode repeatMode)
    {
        ImageView imageView = (ImageView)findViewById(R.id.indicator_repeat);
        if(imageView != null) {
            int color = iconColor;
            switch(repeatMode) {
                case OFF: default:
                    imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    color = iconColor;
                    break;
                case ONE_TRACK:
                    imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
                    color = themeColor;
                    break;
                case ALL_TRACKS:
                    imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    imageView.setColorFilter(ThemeAttributes.getColor(this, R.attr.colorPrimary));
                    color = themeColor;
                    break;
            }
            imageView.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * SEQUENTIAL restores the plain shuffle icon in iconColor; SHUFFLE keeps whatever icon is set
     * and tints it themeColor, so the mode is told by colour.
     */
    private void updateShuffleIndicator(Playlist.ShuffleMode shuffleMode)
    {
        ImageButton button = (ImageButton)findViewById(R.id.indicator_shuffle);
        if(button != null) {
            int color = iconColor;
            switch(shuffleMode) {
                case SEQUENTIAL: default:
                    button.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    color = iconColor;
                    break;
                case SHUFFLE:
                    color = themeColor;
                    break;
            }
            button.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * Tick action for the paused-state blink: each run flips the elapsed-time view between visible
     * and invisible. It does nothing until currentTimeView has been looked up.
     */
    private BlinkController blinker = new BlinkController(new Runnable() {
        public void run()
        {
            if(currentTimeView != null) {
                if(blinkVisible) {
                    currentTimeView.setVisibility(View.VISIBLE);
                }
                else {
                    currentTimeView.setVisibility(View.INVISIBLE);
                }
                blinkVisible = !blinkVisible;
            }
        }
    });

    /**
     * Stops the blink and leaves the time visible, so a blink stopped mid-cycle cannot leave the
     * view hidden. It acts only once the time view is cached.
     */
    private void stopBlinking()
    {
        if(blinker != null && currentTimeView != null) {
            blinker.stop();
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The pause button shows only when the service is playing and its playlist is this screen's;
     * in every other case play shows. Exactly one of the two is visible after each call, if both
     * exist.
     */
    private void updatePlayPauseButtons(boolean isPlaying)
    {
        isPlaying = isPlaying && isCurrentPlaylistPlaying();
        if (playButton == null) { playButton = (ImageButton) findViewById(R.id.play); }
        if (playButton != null) { playButton.setVisibility(isPlaying ? View.GONE : View.VISIBLE); }
        if (pauseButton == null) { pauseButton = (ImageButton) findViewById(R.id.pause); }
        if (pauseButton != null) { pauseButton.setVisibility(isPlaying ? View.VISIBLE : View.GONE); }
    }

    /**
     * Looks the seek bar up again each call, since onStop nulls it. When the service holds this
     * screen's list, the bar is enabled, its maximum set to the duration, the elapsed and total
     * times filled (0:00 for -1), the title filled if none is shown, and progressUpdater started
     * while playing. Otherwise the bar is disabled and reset, the title becomes no_track, the
     * blink stops and the list is redrawn.
     */
    private void updateSeekBar()
    {
        seekBar = (SeekBar)findViewById(R.id.seekbar);
        if(seekBar != null) {
            if(audioService != null && isCurrentPlaylistPlaying()) {
                seekBar.setEnabled(true);
                if(audioService.hasTrack()) {
                    seekBar.setMax(audioService.getDuration());
                    // The service's text replaces the title only when nothing meaningful is shown,
                    // so an error or stream title set by a broadcast is kept.
                    if(trackTitleView == null || statusText == null || statusText.equals(getString(R.string.no_track))) {
                        setTrackTitle(audioService.getNowPlayingText());
                    }
                    String timeStr = null;
                    int millisecs = audioService.getPosition();
                    if(millisecs != -1) {
                        seekBar.setProgress(millisecs);
                        timeStr = TimeFormatter.format(millisecs);
                    }
                    else {
                        seekBar.setProgress(0);
                        timeStr = "0:00";
                    }

                    setCurrentTimeText(timeStr);
                    millisecs = audioService.getDuration();
                    if(millisecs != -1) {
                        timeStr = TimeFormatter.format(millisecs);
                    }
                    else {
                        timeStr = "0:00";
                    }
                    setTotalTimeText(timeStr);
                    if(audioService.isPlaying()) {
                        seekBar.postDelayed(progressUpdater, 1000);
                    }
                }
                else {
                    seekBar.setProgress(0);
                }

                // The listener is installed only when the service holds this list; in the other
                // branch the bar is disabled and cannot be dragged.
                seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                    // Seeks only when the user moved the thumb.

                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
                    {
                        // The time label follows the drag even if the service has since switched
                        // lists, but the seek is sent only while this list is the service's.
                        if(fromUser && audioService != null) {
                            if(isCurrentPlaylistPlaying()) {
                                audioService.seekTo(progress);
                            }
                            setCurrentTimeText(TimeFormatter.format(progress));
                        }
                    }

                    public void onStartTrackingTouch(SeekBar seekBar)
                    {
                    }

                    public void onStopTrackingTouch(SeekBar seekBar)
                    {
                    }
                });
                updatePlayPauseButtons(audioService.isPlaying());
            }
            else {
                seekBar.setEnabled(false);
                seekBar.setProgress(0);
                updatePlayPauseButtons(false);
                setCurrentTimeText("0:00");
                setTotalTimeText("0:00");
                setTrackTitle(getString(R.string.no_track));
                stopBlinking();
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if(adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Before Android M apps need no runtime grant to write system settings, so the answer is true.
     */
    private boolean canWriteSettings()
    {
        boolean allowed = true;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            allowed = Settings.System.canWrite(this);
        }
        return allowed;
    }

    /**
     * True when the device has a phone radio. A missing telephony service counts as having one, so
     * the ringtone entry is offered rather than hidden.
     */
    private boolean hasTelephony()
    {
        TelephonyManager telephony = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
        return (telephony == null || telephony.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }

    /**
     * Routes the control buttons. Play hands this list to the service and starts it at the
     * playlist's current index, or 0 without a playlist. Prev and next send the service its skip
     * action when it holds this list; otherwise they only move the playlist cursor and redraw the
     * list. Shuffle toggles; repeat cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF, each
     * with a toast.
     */
    @Override
    public void onClick(View v)
    {
        if(v != null) {
            int viewId = v.getId();
            if(viewId == R.id.play) {
                if(audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.trackIndex = 0;
                    Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    intent.putExtra("com.ixlerel.dev478698.app693130.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
                    intent.putExtra("com.ixlerel.dev478698.app693130.extra.PLAYER_TYPE", 0);
                    startService(intent);
                    getAnalyticsEventName();
                    getActivityTitleForAnalytics();
                }
            }
            else if(viewId == R.id.pause) {
                if(audioService != null) {
                    Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(intent);
                }
            }
            else if(viewId == R.id.stop) {
                if(audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
            }
            else if(viewId == R.id.prev) {
                if(isCurrentPlaylistPlaying()) {
                    Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                else {
                    if(playlist != null) {
                        playlist.previous();
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if(adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                    else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
            }
            else if(viewId == R.id.next) {
                if(isCurrentPlaylistPlaying()) {
                    Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                else {
                    if(playlist != null) {
                        playlist.advance(Playlist.AdvanceReason.MANUAL);
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if(adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                    else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
            }
            else if(viewId == R.id.indicator_shuffle) {
                Playlist.ShuffleMode shuffleMode = getCurrentShuffleMode();
                if(shuffleMode == Playlist.ShuffleMode.SEQUENTIAL) {
                    setShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                }
                else {
                    setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            }
            else if(viewId == R.id.indicator_repeat) {
                Playlist.RepeatMode repeatMode = getCurrentRepeatMode();
                switch(repeatMode) {
                    case OFF:
                        repeatMode = Playlist.RepeatMode.ONE_TRACK;
                        setRepeatMode(repeatMode, getString(R.string.repeating_current_song));
                        break;
                    case ONE_TRACK:
                        repeatMode = Playlist.RepeatMode.ALL_TRACKS;
                        setRepeatMode(repeatMode, getString(R.string.repeating_all_songs));
                        break;
                    case ALL_TRACKS:
                        repeatMode = Playlist.RepeatMode.OFF;
                        setRepeatMode(repeatMode, getString(R.string.repeat_is_off));
                        break;
                }
            }
        }
    }

    /**
     * Builds the share text for an item: the title, then album, artist and year in brackets joined
     * by commas for those present, then the uri. For example title "Song", album "A", no artist
     * and year "2001" give "Song (A, 2001)" followed by a space and the uri. Without a title the
     * uri alone is used, and with neither the text is empty. The result always goes through the
     * listening_to string.
     */
    private String buildNowPlayingText(AudioItem item)
    {
        String text = "";
        if(item != null) {
            String title = item.title;
            if(title != null && title.length() > 0) {
                String album = item.album;
                String artist = item.artist;
                String year = item.year;
                boolean albumGood = album != null && album.length() > 0;
                boolean artistGood = artist != null && artist.length() > 0;
                boolean yearGood = year != null && year.length() > 0;
                if(albumGood || artistGood || yearGood) {
                    String groupText = "";
                    groupText += "(";
                    if(albumGood) {
                        groupText += album;
                        if(artistGood) {
                            groupText += ", " + artist;
                        }
                        if(yearGood) {
                            groupText += ", " + year;
                        }
                    }
                    else if(artistGood) {
                        groupText += artist;
                        if(yearGood) {
                            groupText += ", " + year;
                        }
                    }
                    else if(yearGood) {
                        groupText += year;
                    }
                    groupText += ")";
                    title += " " + groupText;
                }
                if(item.hasUri()) {
                    if(title.length() > 0) {
                        title += " ";
                    }
                    title += item.uri;
                }
            }
            else if(item.uri != null && item.uri.length() > 0) {
                title = item.uri;
            }
            else {
                title = "";
            }

            text = title;
        }

        return getString(R.string.listening_to, new Object[] {text});
    }

    /**
     * Plays a list position: it moves the playlist cursor, fetches the row through the adapter,
     * and, when both the row and service exist, hands the service this list and sends a play
     * action for the index. If the service is not bound, the play intent itself is used to bind;
     * otherwise the seek bar is refreshed. The cached title view is cleared so the next title
     * update looks it up again.
     */
    private void playTrack(final int index)
    {
        if(playlist != null) {
            playlist.setCurrentIndex(index);
        }
        PlaylistAdapter adapter = (PlaylistAdapter)recyclerView.getAdapter();
        AudioItem item = adapter != null ? (AudioItem)adapter.getItem(index) : null;
        if(item != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.trackIndex = 0;
            audioService.setAutoPlay(false);
            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.ixlerel.dev478698.app693130.extra.TRACK_INDEX", index);
            startService(intent);
            trackTitleView = null;
            if(!serviceBound) {
                serviceBinding = true;
                bindService(intent, playerServiceConnection, Context.BIND_AUTO_CREATE);
            }
            else {
                updateSeekBar();
            }
        }
    }

    /**
     * Shows a short toast, ignoring null or empty messages, and reuses one instance.
     */
    private void showToast(String message)
    {
        if(message != null && message.length() > 0) {
            if(toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if(toast != null) {
                toast.setText(message);
                toast.show();
            }
        }
    }

    /**
     * Negative positions, such as RecyclerView.NO_POSITION (-1) for a row being removed, are
     * ignored.
     */
    @Override
    public final void onItemClick(int position)
    {
        if(position < 0) {
            return;
        }

        playTrack(position);
        getAnalyticsEventName();
        getActivityTitleForAnalytics();
    }

    /**
     * Builds the long-press menu for a row. Each entry's group id names the action and its item id
     * carries the list index, which onContextItemSelected reads back. The info entry needs a real
     * item; the ringtone entry also needs telephony; the others depend only on their flags. An
     * invalid index yields an empty menu.
     */
    @Override
    public final void onCreateItemContextMenu(ContextMenu menu, int listIndex)
    {
        if(playlist != null && playlist.isValidIndex(listIndex)) {
            AudioItem item = playlist.getItem(listIndex);
            if(item != null) {
                menu.setHeaderTitle(item.title);
                menu.add(6, listIndex, 0, R.string.audio_context_menu_track_info);
            }
            else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            if(ringtoneMenuEnabled && hasTelephony()) {
                menu.add(SET_AS_RINGTONE_PERMISSION_REQUEST, listIndex, 0, R.string.audio_context_menu_ringtone);
            }

            if(notificationMenuEnabled) {
                menu.add(SET_AS_NOTIFICATION_SOUND_PERMISSION_REQUEST, listIndex, 0, R.string.audio_context_menu_notification_sound);
            }

            if(alarmMenuEnabled) {
                menu.add(SET_AS_ALARM_SOUND_PERMISSION_REQUEST, listIndex, 0, R.string.audio_context_menu_alarm_sound);
            }

            if(shareMenuEnabled) {
                menu.add(4, listIndex, 0, R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * Second step of setting a sound: it needs storage write permission. Without it, either a
     * rationale dialog whose OK asks for the permission, or the request directly; the answer
     * arrives in onRequestPermissionsResult with the type as request code. With it, the sound is
     * set immediately and the pending values cleared.
     */
    private void applySoundWithPermission(int requestCode, int trackIndex)
    {
        pendingRequestType = requestCode;
        pendingTrackIndex = trackIndex;
        if(ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if(ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                String message = getString(R.string.file_save_permission_request);
                DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        switch(which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                ActivityCompat.requestPermissions(Audioplayer_1587577029_db2ce774fa.this,
                                    new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, pendingRequestType);
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                                pendingRequestType = -1;
                                pendingTrackIndex = -1;
                                break;
                            default:
                                pendingRequestType = -1;
                                pendingTrackIndex = -1;
                                break;
                        }
                    }
                };
                DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
                    public void onCancel(DialogInterface dialog) {
                        pendingRequestType = -1;
                        pendingTrackIndex = -1;
                    }
                };
                showConfirmDialog(message, clickListener, cancelListener);
            }
            else {
                ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
            }
        }
        else {
            switch(requestCode) {
                case SET_AS_NOTIFICATION_SOUND_PERMISSION_REQUEST:
                    setAsSound(trackIndex, RingtoneManager.TYPE_NOTIFICATION);
                    break;

                case SET_AS_RINGTONE_PERMISSION_REQUEST:
                    setAsSound(trackIndex, RingtoneManager.TYPE_RINGTONE);
                    break;

                case SET_AS_ALARM_SOUND_PERMISSION_REQUEST:
                    setAsSound(trackIndex, RingtoneManager.TYPE_ALARM);
                    break;
            }
            pendingRequestType = -1;
            pendingTrackIndex = -1;
        }
    }

    /**
     * First step when write-settings access is missing: a dialog explains it, and OK opens the
     * system settings screen for this package. The return arrives in onActivityResult under
     * WRITE_SETTINGS_REQUEST with the type and index kept in the pending fields; Cancel, back or
     * any other button drops them.
     */
    private void requestWriteSettingsPermission(int requestCode, int trackIndex)
    {
        pendingRequestType = requestCode;
        pendingTrackIndex = trackIndex;
        String message = getString(R.string.write_settings_permission_request);
        DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                switch(which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        Intent _settingsIntent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        _settingsIntent.setData(Uri.parse("package:com.ixlerel.dev478698.app693130"));
                        startActivityForResult(_settingsIntent, WRITE_SETTINGS_REQUEST);
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                        pendingRequestType = -1;
                        pendingTrackIndex = -1;
                        break;
                    default:
                        pendingRequestType = -1;
                        pendingTrackIndex = -1;
                        break;
                }
            }
        };
        DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                pendingRequestType = -1;
                pendingTrackIndex = -1;
            }
        };
        showConfirmDialog(message, clickListener, cancelListener);
    }

    /**
     * Checks storage, playlist, index and item in that order, toasting the first failure. Live
     * streams cannot become a sound, and a ringtone needs telephony; every other case starts
     * SetRingtoneService with the item, the playlist folder and the sound type.
     */
    private void setAsSound(int trackIndex, int ringtoneType)
    {
        if(isExternalStorageMounted()) {
            AudioItem item = null;
            if(playlist != null) {
                if(playlist.isValidIndex(trackIndex)) {
                    item = playlist.getItem(trackIndex);
                }
                if(item != null) {
                    if(item.type.isLive()) {
                        String errorMsg = getString(R.string.unable_to_set_live_stream, new Object[] { getSoundTypeName(ringtoneType) });
                        Toast.makeText(this, errorMsg, Toast.LENGTH_LONG).show();
                    }
                    else if(hasTelephony() || ringtoneType != RingtoneManager.TYPE_RINGTONE) {
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.ixlerel.dev478698.app693130.SetRingtoneService.AUDIO_ITEM", item);
                        intent.putExtra("com.ixlerel.dev478698.app693130.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
                        intent.putExtra("com.ixlerel.dev478698.app693130.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                        startService(intent);
                    }
                    else {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    }
                }
                else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            }
            else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        }
        else {
            String errorMsg = getString(R.string.unable_to_set_no_external_storage, new Object[] { getSoundTypeName(ringtoneType) });
            Toast.makeText(this, errorMsg, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Maps a RingtoneManager type to its display name for error messages; any type other than
     * ringtone, notification or alarm throws IllegalArgumentException.
     */
    private String getSoundTypeName(int ringtoneType)
    {
        int resId;
        switch(ringtoneType) {
            case RingtoneManager.TYPE_RINGTONE:
                resId = R.string.ringtone; break;
            case RingtoneManager.TYPE_NOTIFICATION:
                resId = R.string.notification_sound; break;
            case RingtoneManager.TYPE_ALARM:
                resId = R.string.alarm_sound; break;
            default: throw new IllegalArgumentException("Invalid type: " + String.valueOf(ringtoneType));
        }
        return getString(resId);
    }

    /**
     * One listener serves both buttons and tells them apart by the which value; the cancel
     * listener covers back presses and outside taps.
     */
    private void showConfirmDialog(String message, DialogInterface.OnClickListener clickListener, DialogInterface.OnCancelListener cancelListener)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message)
        .setPositiveButton(android.R.string.ok, clickListener)
        .setNegativeButton(android.R.string.cancel, clickListener)
        .setOnCancelListener(cancelListener);
        builder.create().show();
    }

    /**
     * Long-press actions. The item id is the list index and the group id selects the action; -1
     * defers to the superclass. Sound entries check write-settings access first, then storage
     * permission. Groups 11 to 19 download, cache, play, pause, stop, reset progress or delete the
     * row's track, most of them only when the service or cache service and the playlist exist. A
     * handled group returns true.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item)
    {
        int listIndex = item.getItemId();
        if(listIndex != -1) {
            switch(item.getGroupId())
            {
                case SET_AS_RINGTONE_PERMISSION_REQUEST:
                    if(ringtoneMenuEnabled) {
                        if (canWriteSettings()) {
                            applySoundWithPermission(SET_AS_RINGTONE_PERMISSION_REQUEST, listIndex);
                        } else {
                            requestWriteSettingsPermission(SET_AS_RINGTONE_PERMISSION_REQUEST, listIndex);
                        }
                    }
                    break;

                case SET_AS_NOTIFICATION_SOUND_PERMISSION_REQUEST:
                    if(notificationMenuEnabled) {
                        if (canWriteSettings()) {
                            applySoundWithPermission(SET_AS_NOTIFICATION_SOUND_PERMISSION_REQUEST, listIndex);
                        } else {
                            requestWriteSettingsPermission(SET_AS_NOTIFICATION_SOUND_PERMISSION_REQUEST, listIndex);
                        }
                    }
                    break;

                case SET_AS_ALARM_SOUND_PERMISSION_REQUEST:
                    if(alarmMenuEnabled) {
                        if (canWriteSettings()) {
                            applySoundWithPermission(SET_AS_ALARM_SOUND_PERMISSION_REQUEST, listIndex);
                        } else {
                            requestWriteSettingsPermission(SET_AS_ALARM_SOUND_PERMISSION_REQUEST, listIndex);
                        }
                    }
                    break;

                case 4:
                    if(shareMenuEnabled) {
                        Intent shareIntent = null;
                        if (playlist != null) {
                            AudioItem audioItem = playlist.getItem(listIndex);
                            if (audioItem != null) {
                                String status = buildNowPlayingText(audioItem);
                                if (status.length() == 0) {
                                    status = getString(R.string.listening_to, new Object[]{AppColors.getAppName(this, appInfoCode)});
                                }
                                shareIntent = new Intent(Intent.ACTION_SEND);
                                shareIntent.setType("text/plain");
                                shareIntent.putExtra(Intent.EXTRA_TEXT, status);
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

                case 6:
                    if(playlist != null) {
                        AudioItem audioItem = playlist.getItem(listIndex);
                        if (audioItem != null) {
                            // Setting the item before showDialog is what starts the fetch, since
                            // onPrepareDialog reads it.
                            pendingTrackInfoItem = audioItem;
                            showDialog(DIALOG_GET_INFO);
                        }
                    }
                    break;

                case 11:
                    if(playlist != null) {
                        AudioItem audioItem = playlist.getItem(listIndex);
                        if (audioItem != null && audioItem.isCacheable() && !audioItem.type.isLive()) {
                            // Fresh request codes keep each PendingIntent distinct: with flags 0,
                            // getService returns an existing PendingIntent whose intent and
                            // request code match, extras aside, so reusing a code could deliver an
                            // older intent's extras.
                            int requestId = RequestIdGenerator.next();
                            String _message = audioItem.title;
                            Intent serviceIntent = new Intent("com.ixlerel.dev478698.app693130.audio.action.PLAY", null, this, AudioService.class);
                            serviceIntent.putExtra("com.ixlerel.dev478698.app693130.extra.TRACK_INDEX", listIndex);
                            serviceIntent.putExtra("com.ixlerel.dev478698.app693130.extra.PLAYER_TYPE", 0);
                            if (playlist != null) {
                                serviceIntent.putExtra("com.ixlerel.dev478698.app693130.extra.PLAYLIST_ID", playlist.id);
                            }
                            serviceIntent.putExtra("com.ixlerel.dev478698.app693130.extra.PLAYLIST_MANAGER_PREFIX", Audioplayer_1587577029_db2ce774fa_PlaylistManager.getActionPrefix());
                            if (_message != null && !_message.isEmpty()) {
                                serviceIntent.putExtra("com.ixlerel.dev478698.app693130.extra.TITLE", _message);
                            }
                            // A pending intent that loads this screen's saved playlist file is
                            // attached to the play request, alongside the playlist id and manager
                            // prefix, for the audio service to use.
                            Intent loadIntent = Audioplayer_1587577029_db2ce774fa_PlaylistManager.createLoadIntent(this, "Audioplayer_1587577029_db2ce774fa_playlist.json");
                            PendingIntent loadPlaylistIntent = PendingIntent.getService(this, RequestIdGenerator.next(), loadIntent, 0);
                            serviceIntent.putExtra("com.ixlerel.dev478698.app693130.extra.PLAYLIST_LOAD_INTENT", loadPlaylistIntent);
                            PendingIntent pi = PendingIntent.getService(this, requestId, serviceIntent, 0);
                            if (pi != null) {
                                // A bound cache service takes the download with the play intent
                                // directly; otherwise the cache service is started with a DOWNLOAD
                                // action carrying the uri and the same pending intent.
                                if(audioCacheService != null) {
                                    audioCacheService.startDownload(audioItem.uri, false, true, pi);
                                } else {
                                    serviceIntent = new Intent("com.ixlerel.dev478698.app693130.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                    serviceIntent.putExtra("com.ixlerel.dev478698.app693130.extra.FROM_URI", audioItem.uri);
                                    serviceIntent.putExtra("com.ixlerel.dev478698.app693130.extra.AUTOPLAY", true);
                                    serviceIntent.putExtra("com.ixlerel.dev478698.app693130.extra.AUTOPLAY_INTENT", pi);
                                    startService(serviceIntent);
                                }

                                getAnalyticsEventName();
                                getActivityTitleForAnalytics();
                            } else {
                                Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                    break;

                case 12:
                    if(playlist != null) {
                        AudioItem audioItem = playlist.getItem(listIndex);
                        if (audioItem != null && audioItem.isCacheable() && !audioItem.type.isLive()) {
                            if(audioCacheService != null) {
                                audioCacheService.download(audioItem.uri);
                            }
                            else {
                                Intent serviceIntent = new Intent("com.ixlerel.dev478698.app693130.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                serviceIntent.putExtra("com.ixlerel.dev478698.app693130.extra.FROM_URI", audioItem.uri);
                                serviceIntent.putExtra("com.ixlerel.dev478698.app693130.extra.AUTOPLAY", false);
                                startService(serviceIntent);
                            }
                        }
                    }
                    break;

                case 13:
                    if(playlist != null && audioCacheService != null) {
                        AudioItem audioItem = playlist.getItem(listIndex);
                        if (audioItem != null) {
                            audioCacheService.cancelDownload(audioItem.uri);
                        }
                    }
                    break;

                case 14:
                case 15:
                    playTrack(listIndex);
                    getAnalyticsEventName();
                    getActivityTitleForAnalytics();
                    break;

                case 19:
                    if(playlist != null) {
                        AudioItem audioItem = playlist.getItem(listIndex);
                        if (audioItem != null) {
                            if(audioCacheService != null) {
                                audioCacheService.delete(audioItem.uri);
                            }
                            else {
                                Intent serviceIntent = new Intent("com.ixlerel.dev478698.app693130.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                                serviceIntent.putExtra("com.ixlerel.dev478698.app693130.extra.FROM_URI", audioItem.uri);
                                startService(serviceIntent);
                            }
                        }
                    }
                    break;

                case 18:
                    if(audioService != null && playlist != null) {
                        boolean syncCache = false;
                        // When the row is the service's current track on this list, playback is
                        // also moved to the start; either way the stored progress for the uri is
                        // set to 0, and the list is redrawn only if something was changed.
                        if (playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(listIndex)) {
                            audioService.trackIndex = 0;
                            audioService.setAutoPlay(false);
                            audioService.seekTo(0);
                            if(audioCacheService != null) {
                                audioCacheService.setProgress(playlist.getUri(listIndex), 0);
                            }
                            syncCache = true;
                        }
                        else {
                            if(audioCacheService != null) {
                                audioCacheService.setProgress(playlist.getUri(listIndex), 0);
                                syncCache = true;
                            }
                        }

                        if(syncCache) {
                            RecyclerView.Adapter adapter = recyclerView.getAdapter();
                            if(adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;

                case 16:
                    if(audioService != null && playlist != null) {
                        // Pause and stop act only on the row the service is currently playing from
                        // this list; other rows are ignored.
                        if (playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(listIndex)) {
                            audioService.trackIndex = 0;
                            audioService.setAutoPlay(false);
                            Intent serviceIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                            startService(serviceIntent);
                        }
                    }
                    break;

                case 17:
                    if(audioService != null && playlist != null) {
                        if (playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(listIndex)) {
                            audioService.trackIndex = 0;
                            audioService.setAutoPlay(false);
                            Intent serviceIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                            startService(serviceIntent);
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

    // Hands the newly loaded playlist to the audio service, keeping the current track when it is the same playlist.
    private void syncServicePlaylist(Playlist newPlaylist)
    {
        // The service's list is replaced only when it is missing, equal to playlist, or the same
        // playlist as the new one. Callers assign the new list to playlist first, so equals
        // compares against the new list itself and skips the index search. Otherwise the service's
        // current index is kept if that row still holds its playing item, else the item is
        // searched by identity and then by uri; for example an item found at 2 moves the new
        // cursor to 2, and a miss leaves it alone. The player state is copied across either way.
        if(audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if(servicePlaylist != null) {
                if(!servicePlaylist.equals(playlist)) {
                    if(!servicePlaylist.isSameAs(newPlaylist)) {
                        return;
                    }
                    int index = servicePlaylist.getCurrentIndex();
                    if(index == -1 || !AudioItem.areSame(servicePlaylist.getItem(index), audioService.getCurrentItem())) {
                        AudioItem audioItem = audioService.getCurrentItem();
                        if(audioItem != null) {
                            index = newPlaylist.indexOf(audioItem);
                            if(index == -1) {
                                index = newPlaylist.indexOfUri(audioItem.uri);
                            }
                        }
                        else {
                            index = -1;
                        }
                    }
                    if(newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                newPlaylist.playerState = audioService.getState();
            }
            audioService.setPlaylist(newPlaylist);
            audioService.trackIndex = 0;
        }
    }

    /**
     * Receives the playlist manager's results. A loaded or expanded list replaces this screen's,
     * keeps the current repeat and shuffle modes, is synced into the service and shown; only the
     * loaded case saves it back and refreshes the seek bar and blink. A not-loaded result starts
     * an expansion from the resource arrays, and an expansion error stops the refresh progress.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            if("com.ixlerel.dev478698.app693130.Audioplayer_1587577029_db2ce774fa.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // Computed before playlist is replaced, so it tells whether the service held the
                // old list, or none, and should take the new one.
                boolean playerTrackIsThisTrack = (audioService != null && (audioService.getPlaylist() == null || audioService.getPlaylist().isSameAs(playlist)));
                Playlist.RepeatMode repeatMode = getCurrentRepeatMode();
                Playlist.ShuffleMode shuffleMode = getCurrentShuffleMode();
                Playlist newPlaylist = Audioplayer_1587577029_db2ce774fa_PlaylistManager.getLoadedPlaylist();
                if(newPlaylist != null) {
                    playlist = newPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    syncServicePlaylist(playlist);
                    refreshAdapter();
                    updateShuffleIndicator(getCurrentShuffleMode());
                    updateRepeatIndicator(getCurrentRepeatMode());
                    // Saving hands the list, with the modes just applied, back to the manager.
                    savePlaylist();
                    if(playerTrackIsThisTrack) {
                        audioService.setPlaylist(playlist);
                        audioService.trackIndex = 0;
                    }
                    updateSeekBar();
                    if(audioService != null && isCurrentPlaylistPlaying()) {
                        AudioService.PlaybackState state = audioService.getState();
                        if(state == AudioService.PlaybackState.Paused) {
                            if(blinker != null) { blinker.start(); }
                        }
                    }
                }
            }
            else if("com.ixlerel.dev478698.app693130.Audioplayer_1587577029_db2ce774fa.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                expandPlaylist();
            }
            else if("com.ixlerel.dev478698.app693130.Audioplayer_1587577029_db2ce774fa.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                boolean playerTrackIsThisTrack = (audioService != null && (audioService.getPlaylist() == null || audioService.getPlaylist().isSameAs(playlist)));
                Playlist.RepeatMode repeatMode = getCurrentRepeatMode();
                Playlist.ShuffleMode shuffleMode = getCurrentShuffleMode();
                Playlist newPlaylist = Audioplayer_1587577029_db2ce774fa_PlaylistManager.getLoadedPlaylist();
                if(newPlaylist != null) {
                    playlist = newPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    syncServicePlaylist(playlist);
                    refreshAdapter();
                    updateShuffleIndicator(getCurrentShuffleMode());
                    updateRepeatIndicator(getCurrentRepeatMode());
                    if(playerTrackIsThisTrack) {
                        audioService.setPlaylist(playlist);
                        audioService.trackIndex = 0;
                    }
                }
                stopRefreshProgress();
            }
            else if("com.ixlerel.dev478698.app693130.Audioplayer_1587577029_db2ce774fa.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            }
            else if("com.ixlerel.dev478698.app693130.Audioplayer_1587577029_db2ce774fa.PlaylistManager.broadcast.ERROR".equals(action)) {
                String statusString = intent.getStringExtra("com.ixlerel.dev478698.app693130.PlaylistManager.extra.STATUS");
                if(statusString != null) {
                    // valueOf throws IllegalArgumentException for a string that is not a
                    // PlaylistStatus name; only ERROR_EXPANDING leads to an action.
                    PlaylistStatus status = PlaylistStatus.valueOf(statusString);
                    switch(status) {
                        case ERROR_EXPANDING: stopRefreshProgress(); break;
                        default: break;
                    }
                }
            }
        }
    }

    public class SetRingtoneReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            if("com.ixlerel.dev478698.app693130.SetRingtoneService.RINGTONE_SET".equals(action)) {
            }
            else if("com.ixlerel.dev478698.app693130.SetRingtoneService.ERROR".equals(action)) {
            }
        }
    }

    public class AudioCacheServiceReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
        }
    }

    /**
     * Mirrors the player's broadcasts into the controls, but only while the service holds this
     * screen's list, so another screen's playback leaves this one untouched.
     */
    public class AudioServiceReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();

            if(!isCurrentPlaylistPlaying()) {
                return;
            }

            if("com.ixlerel.dev478698.app693130.broadcast.STATE_CHANGED".equals(action)) {
                String playbackStateString = intent.getStringExtra("com.ixlerel.dev478698.app693130.extra.STATE");
                intent.getIntExtra("com.ixlerel.dev478698.app693130.extra.PLAYER_TYPE", 0);
                // The state extra must name an AudioService.PlaybackState constant; valueOf throws
                // for anything else, including a missing extra.
                AudioService.PlaybackState playbackState = AudioService.PlaybackState.valueOf(playbackStateString);
                switch(playbackState) {
                    // Stopped resets position and buttons and blanks the title unless it already
                    // shows no_track; Preparing shows the new title and the pause button; Playing
                    // runs a full seek bar refresh; Paused starts the blink. The list is redrawn
                    // after any state so row indicators follow.
                    case Stopped:
                        if(seekBar == null) { seekBar = (SeekBar)findViewById(R.id.seekbar); }
                        if(seekBar != null) { seekBar.setProgress(0); }
                        setCurrentTimeText("0:00");
                        updatePlayPauseButtons(false);
                        stopBlinking();
                        if(statusText != null && !statusText.equals(getString(R.string.no_track))) {
                            setTrackTitle("");
                        }
                        break;

                    case Preparing:
                        if(audioService != null) {
                            setTrackTitle(audioService.getNowPlayingText());
                        }
                        updatePlayPauseButtons(true);
                        stopBlinking();
                        if(seekBar != null) { seekBar.setProgress(0); }
                        setCurrentTimeText("0:00");
                        break;

                    case Playing:
                        updateSeekBar();
                        updatePlayPauseButtons(true);
                        stopBlinking();
                        break;

                    case Paused:
                        updatePlayPauseButtons(false);
                        if(blinker != null) { blinker.start(); }
                        break;

                    default:
                        break;
                }
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if(adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
            else if("com.ixlerel.dev478698.app693130.broadcast.POSITION_CHANGED".equals(action)) {
                if(seekBar != null) {
                    // Passed unchanged to the seek bar and TimeFormatter, the same way
                    // getPosition() values are used elsewhere.
                    int secs = intent.getIntExtra("com.ixlerel.dev478698.app693130.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(secs);
                    setCurrentTimeText(TimeFormatter.format(secs));
                }
            }
            else if("com.ixlerel.dev478698.app693130.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String newTitle = intent.getStringExtra("com.ixlerel.dev478698.app693130.extra.NOW_PLAYING_TEXT");
                if(newTitle == null || newTitle.length() == 0) {
                    newTitle = getString(R.string.no_track);
                }
                else if(audioService != null) {
                    // While stopped with a real title on show, a new now-playing text blanks the
                    // title instead, matching what the Stopped state does.
                    if(audioService.getState() == AudioService.PlaybackState.Stopped && (statusText != null && !statusText.equals(getString(R.string.no_track)))) {
                        newTitle = "";
                    }
                }
                setTrackTitle(newTitle);
            }
            else if("com.ixlerel.dev478698.app693130.broadcast.TRACK_CHANGED".equals(action)) {
            }
            else if("com.ixlerel.dev478698.app693130.broadcast.ERROR".equals(action)) {
                // The service's error message takes the title's place; a missing message leaves
                // the title as it is.
                String newTitle = intent.getStringExtra("com.ixlerel.dev478698.app693130.extra.ERROR_MESSAGE");
                if(newTitle != null) {
                    setTrackTitle(newTitle);
                }
            }
        }
    }

    /**
     * Reloads the content ad into the same container onCreate used.
     */
    @Override
    public void onDelayedAdLoad()
    {
        super.onDelayedAdLoad();
        AdHelper.loadContentAd(this, (LinearLayout)findViewById(R.id.contentAdLayout));
    }

    /**
     * Stores the first fully visible row, or 0 when none is fully visible, in this activity's
     * private preferences, with the player state and current track. restoreListPosition reads back
     * only the row.
     */
    private void saveListPosition()
    {
        if(layoutManager != null) {
            int listIndex = layoutManager.findFirstCompletelyVisibleItemPosition();
            if(listIndex == -1) {
                listIndex = 0;
            }
            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if(prefs != null) {
                SharedPreferences.Editor editor = prefs.edit();
                if(editor != null) {
                    editor.putInt("listIndex", listIndex);
                    if(playlist != null) {
                        editor.putString("playerState", playlist.playerState.name());
                        editor.putInt("currentTrack", playlist.getCurrentIndex());
                    }
                    editor.commit();
                }
            }
        }
    }

    /**
     * Scrolls to the saved row, 0 when none was saved; refreshAdapter calls it after each adapter
     * update.
     */
    private void restoreListPosition()
    {
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if(prefs != null) {
            int listIndex = prefs.getInt("listIndex", 0);
            if(layoutManager != null) {
                layoutManager.scrollToPosition(listIndex);
            }
        }
    }

    /**
     * A named preferences file, apart from the activity-private one used for the list position,
     * holds the shuffle and repeat choices.
     */
    private SharedPreferences getAppPrefs()
    {
        SharedPreferences prefs = getSharedPreferences("com.ixlerel.dev478698.app693130.AudioActivity", MODE_PRIVATE);

        return prefs;
    }

    /**
     * Returns the stored mode or SEQUENTIAL when none is stored; valueOf throws if the stored text
     * is not a constant name, and setShuffleMode writes name() to keep it one.
     */
    private Playlist.ShuffleMode getSavedShuffleMode()
    {
        Playlist.ShuffleMode shuffleMode = null;
        SharedPreferences prefs = getAppPrefs();
        if(prefs != null) {
            shuffleMode = Playlist.ShuffleMode.valueOf(prefs.getString("PLAYLIST_MODE", Playlist.ShuffleMode.SEQUENTIAL.name()));
        }

        return shuffleMode;
    }

    private Playlist.RepeatMode getSavedRepeatMode()
    {
        Playlist.RepeatMode repeatMode = null;

        SharedPreferences prefs = getAppPrefs();
        if(prefs != null) {
            repeatMode = Playlist.RepeatMode.valueOf(prefs.getString("REPEAT_MODE", Playlist.RepeatMode.OFF.name()));
        }

        return repeatMode;
    }

    /**
     * Asks the playlist manager service to load the saved list file no older than maxAgeMillis;
     * this screen handles the answer in PlaylistManagerReceiver, where a not-loaded result starts
     * an expansion.
     */
    private void loadPlaylist(long maxAgeMillis)
    {
        Intent loadIntent = new Intent("com.ixlerel.dev478698.app693130.Audioplayer_1587577029_db2ce774fa.PlaylistManager.action.LOAD", null, this, Audioplayer_1587577029_db2ce774fa_PlaylistManager.class);
        loadIntent.putExtra("com.ixlerel.dev478698.app693130.PlaylistManager.extra.FILENAME", "Audioplayer_1587577029_db2ce774fa_playlist.json");
        loadIntent.putExtra("com.ixlerel.dev478698.app693130.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(loadIntent);
    }

    /**
     * The save intent carries only the file name, so the list travels through setLoadedPlaylist,
     * which must be set before the service starts.
     */
    private void savePlaylist()
    {
        Intent saveIntent = new Intent("com.ixlerel.dev478698.app693130.Audioplayer_1587577029_db2ce774fa.PlaylistManager.action.SAVE", null, this, Audioplayer_1587577029_db2ce774fa_PlaylistManager.class);
        saveIntent.putExtra("com.ixlerel.dev478698.app693130.PlaylistManager.extra.FILENAME", "Audioplayer_1587577029_db2ce774fa_playlist.json");
        Audioplayer_1587577029_db2ce774fa_PlaylistManager.setLoadedPlaylist(playlist);
        startService(saveIntent);
    }

    /**
     * Builds a list with this screen's folder, source, modes and id, without the resource arrays,
     * and parks it with the manager; the resource array ids, the file name and a save-after flag
     * go in the intent. Refresh progress starts now and stops on the expanded or expansion-error
     * broadcast.
     */
    private void expandPlaylist()
    {
        Intent expandIntent = new Intent("com.ixlerel.dev478698.app693130.Audioplayer_1587577029_db2ce774fa.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audioplayer_1587577029_db2ce774fa_PlaylistManager.class);
        Playlist.PlaylistExpander playlistExpander = new Playlist.PlaylistExpander(this);
        playlistExpander.folder = "Audioplayer_1587577029_db2ce774fa/playlist_21";
        playlistExpander.source = Playlist.PlaylistSource.AUTOMATIC;
        playlistExpander.shuffleMode = getCurrentShuffleMode();
        playlistExpander.repeatMode = getCurrentRepeatMode();
        playlistExpander.id = getClass().getName();
        Playlist newPlaylist = playlistExpander.build();
        Audioplayer_1587577029_db2ce774fa_PlaylistManager.setLoadedPlaylist(newPlaylist);
        expandIntent.putExtra("com.ixlerel.dev478698.app693130.PlaylistManager.extra.FILES_RES_ID", R.array.Audioplayer_1587577029_db2ce774fa_track_files);
        expandIntent.putExtra("com.ixlerel.dev478698.app693130.PlaylistManager.extra.TITLES_RES_ID", R.array.Audioplayer_1587577029_db2ce774fa_track_titles);
        expandIntent.putExtra("com.ixlerel.dev478698.app693130.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audioplayer_1587577029_db2ce774fa_track_descriptions);
        expandIntent.putExtra("com.ixlerel.dev478698.app693130.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audioplayer_1587577029_db2ce774fa_track_types);
        expandIntent.putExtra("com.ixlerel.dev478698.app693130.PlaylistManager.extra.FILENAME", "Audioplayer_1587577029_db2ce774fa_playlist.json");
        expandIntent.putExtra("com.ixlerel.dev478698.app693130.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(expandIntent);
        startRefreshProgress();
    }

    /**
     * Creates the adapter on first use, passing this activity as context, click listener and
     * context-menu listener, or hands the existing adapter the new list, then restores the scroll
     * row. With the service present, a pending auto-play index plays when the service is stopped,
     * or paused on a different list; the index is cleared either way. For example autoPlayTrack 3
     * with the service paused on this list plays nothing and becomes -1.
     */
    private void refreshAdapter()
    {
        if(recyclerView == null) { return; }

        if(recyclerView.getAdapter() == null) {
            PlaylistAdapter adapter = new PlaylistAdapter(this, this, this, playlist, R.layout.audio_list_row_audioplayer_1587577029_db2ce774fa);
            recyclerView.setAdapter(adapter);
        }
        else {
            PlaylistAdapter adapter = (PlaylistAdapter)recyclerView.getAdapter();
            if(adapter != null) {
                adapter.setPlaylist(playlist);
            }
        }
        restoreListPosition();

        if(playlist != null && audioService != null) {
            if(autoPlayTrack >= 0) {
                boolean playerTrackIsThisTrack = playlist.isSameAs(audioService.getPlaylist());
                if(audioService.isStopped() || (audioService.isPaused() && !playerTrackIsThisTrack)) {
                    playTrack(autoPlayTrack);
                }
                autoPlayTrack = -1;
            }
            else if(playFirstTrack) {
                boolean playerTrackIsThisTrack = playlist.isSameAs(audioService.getPlaylist());
                if(audioService.isStopped() || (audioService.isPaused() && !playerTrackIsThisTrack)) {
                    playTrack(0);
                }
            }
            else {
                return;
            }
            playFirstTrack = false;
        }
    }

    /**
     * Expands the refresh item's action view when the menu exists; otherwise records the request
     * so onCreateOptionsMenu can start it.
     */
    private void startRefreshProgress()
    {
        if(refreshMenuItem != null) {
            MenuItemCompat.expandActionView(refreshMenuItem);
            startProgressWhenReady = false;
        }
        else {
            startProgressWhenReady = true;
        }
    }

    /**
     * Collapses the refresh item's action view if there is one and clears any deferred request, so
     * a later menu build does not restart it.
     */
    private void stopRefreshProgress()
    {
        if(refreshMenuItem != null) {
            MenuItemCompat.collapseActionView(refreshMenuItem);
        }
        startProgressWhenReady = false;
    }

    // AudioCache

    private CacheSyncTask cacheSyncTask;
    /**
     * Reconciles cache entries for the current list off the UI thread and redraws the list
     * afterwards if any entry changed. activity must be set before execute. With the audio service
     * present the pass also tracks which item is playing; without it only file checks run.
     */
    final class CacheSyncTask extends AsyncTask {
        Audioplayer_1587577029_db2ce774fa activity;

        @Override
        protected void onCancelled()
        {
        }

        @Override
        protected Object doInBackground(Object[] params)
        {
            boolean changed = false;
            // Taken once so the loops below work on a single list even if the screen replaces it.
            final Playlist list = activity.playlist;
            // Nothing to do without a list or a cache service; false means no redraw.
            if(list == null || activity.audioCacheService == null) {
                if(activity.playlist != null) {
                    AudioCacheService cacheService = activity.audioCacheService;
               }
                return changed;
            }

            int i, len;
            AudioItem item;
            String path;
            CacheItem.CacheState cacheState;
            CacheItem cacheItem;
            // Read once so the whole pass uses the same settings.
            boolean cachingOn = CacheSettings.isCachingEnabled();
            boolean queueingOn = CacheSettings.canDownload();
            if(activity.audioService != null) {
                boolean playerTrackIsThisTrack = list.isSameAs(activity.audioService.getPlaylist());
                // When the service holds a different list, comparing against an empty item makes
                // no row count as the current track.
                AudioItem currentItem = playerTrackIsThisTrack ? activity.audioService.getCurrentItem() : AudioItem.empty();
                len = list.size();
                for(i = 0; i < len; i++) {
                    if(isCancelled()) {
                        break;
                    }
                    item = list.getItem(i);
                    if(item == null) {
                        continue;
                    }
                    path = item.uri;
                    boolean itemIsCurrentTrack = item.isSameAs(currentItem);
                    if(activity.audioCacheService.contains(path)) {
                        cacheItem = activity.audioCacheService.getItem(path);
                        // A persistent entry stays so only while caching is on and its cached file
                        // exists; otherwise it loses persistence.
                        if(cacheItem.persistent) {
                            boolean itemIsValid = cachingOn;
                            if(itemIsValid && (activity.audioCacheService != null && cacheItem.path != null && cacheItem.path.length() > 0 && (new File(activity.audioCacheService.getCachePath(cacheItem.path))).exists())) {
                                // still valid
                            }
                            else {
                                activity.audioCacheService.setPersistent(path, false);
                                changed = true;
                            }
                        }
                        else if(cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                            // A downloaded entry becomes persistent when its file exists and
                            // caching is on, and falls back to NONE otherwise; either way the list
                            // needs a redraw.
                            boolean itemIsValid = cachingOn;
                            if(itemIsValid && (activity.audioCacheService != null && cacheItem.path != null && cacheItem.path.length() > 0 && (new File(activity.audioCacheService.getCachePath(cacheItem.path))).exists())) {
                                activity.audioCacheService.setPersistent(path, true);
                            }
                            else {
                                activity.audioCacheService.setState(path, CacheItem.CacheState.NONE);
                            }
                            changed = true;
                        }
                        cacheState = cacheItem.state;
                        // Queued entries are handed to the downloader again when downloads are
                        // allowed, skipping live and uncacheable items.
                        if(queueingOn && cacheState == CacheItem.CacheState.QUEUED) {
                            if(item.isCacheable() && !item.type.isLive()) {
                                activity.audioCacheService.download(item.uri);
                            }
                        }
                        else if(cacheState == CacheItem.CacheState.PLAYING || cacheState == CacheItem.CacheState.STREAMING) {
                            // A PLAYING or STREAMING mark left on any entry that is not the
                            // service's current track is reset to STOPPED.
                            if(!playerTrackIsThisTrack || !itemIsCurrentTrack) {
                                activity.audioCacheService.setState(path, CacheItem.CacheState.STOPPED);
                                changed = true;
                            }
                        }
                    }
                    // The current track's entry takes the service state: STREAMING or PLAYING
                    // while playing, PAUSED while paused; a stopped service leaves it as is.
                    if(playerTrackIsThisTrack && itemIsCurrentTrack) {
                        if(activity.audioService.isPlaying()) {
                            if(activity.audioService.isStreaming()) {
                                activity.audioCacheService.setState(path, CacheItem.CacheState.STREAMING);
                            }
                            else {
                                activity.audioCacheService.setState(path, CacheItem.CacheState.PLAYING);
                            }
                            changed = true;
                        }
                        else if(activity.audioService.isPaused()) {
                            activity.audioCacheService.setState(path, CacheItem.CacheState.PAUSED);
                            changed = true;
                        }
                    }
                }
            }
            else {
                // Without the service only the persistence and downloaded-file checks apply;
                // entries in any other state are skipped.
                len = list.size();
                for(i = 0; i < len; i++) {
                    if(isCancelled()) {
                        break;
                    }
                    item = list.getItem(i);
                    if(item == null) {
                        continue;
                    }
                    path = item.uri;
                    if(activity.audioCacheService.contains(path)) {
                        cacheItem = activity.audioCacheService.getItem(path);
                        if(cacheItem.persistent) {
                            boolean itemIsValid = cachingOn;
                            if(itemIsValid && (activity.audioCacheService != null && cacheItem.path != null && cacheItem.path.length() > 0 && (new File(activity.audioCacheService.getCachePath(cacheItem.path))).exists())) {
                                continue; // still valid
                            }
                            else {
                                activity.audioCacheService.setPersistent(path, false);
                            }
                            changed = true;
                        }
                        else {
                            if(cacheItem.state != CacheItem.CacheState.DOWNLOADED) {
                                continue;
                            }
                            boolean itemIsValid = cachingOn;
                            if(itemIsValid && (activity.audioCacheService != null && cacheItem.path != null && cacheItem.path.length() > 0 && (new File(activity.audioCacheService.getCachePath(cacheItem.path))).exists())) {
                                activity.audioCacheService.setPersistent(path, true);
                            }
                            else {
                                activity.audioCacheService.setState(path, CacheItem.CacheState.NONE);
                            }
                            changed = true;
                        }
                    }
                }
            }
            return changed;
        }

        @Override
        protected void onPostExecute(Object result)
        {
            // Redraws only when the pass changed something and was not cancelled.
            boolean changed = (Boolean)result;
            if(!isCancelled()) {
                if(changed) {
                    if(activity.recyclerView != null) {
                        RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
                        if(adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
            }
        }
    }

    /**
     * True when html is non-null and differs from lastBadHtml. A null uri therefore counts as
     * already failed, and a live stream without one shows empty metadata without a fetch.
     */
    private boolean isNewHtml(String html)
    {
        return (html != null && !html.equals(lastBadHtml));
    }

    /**
     * True only when external storage is mounted read-write; a read-only mount fails this check.
     */
    private static boolean isExternalStorageMounted()
    {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

}
