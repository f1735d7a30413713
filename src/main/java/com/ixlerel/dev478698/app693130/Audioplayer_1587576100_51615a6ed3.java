/*
 * Shows one audio playlist as a list with play, pause, skip, shuffle, repeat and seek controls,
 * driving playback through a bound AudioService and downloads through a bound AudioCacheService.
 * The playlist is built at once from resource arrays or, when expandable, loaded or expanded by
 * the playlist manager service, whose results arrive as local broadcasts. Services are bound and
 * receivers registered in onStart and released in onStop, so service fields are null-checked at
 * each use. Shuffle and repeat modes persist in shared preferences and are applied to both the
 * local and the service's playlist.
 */
package com.ixlerel.dev478698.app693130;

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
import com.ixlerel.dev478698.app693130.Playlist.AdvanceReason;
import com.ixlerel.dev478698.app693130.Playlist.PlaylistExpander;
import com.ixlerel.dev478698.app693130.Playlist.PlaylistSource;
import com.ixlerel.dev478698.app693130.Playlist.RepeatMode;
import com.ixlerel.dev478698.app693130.Playlist.ShuffleMode;

import java.io.File;
import java.io.IOException;

/**
 * The activity is its own click listener for every transport button and both row listeners of
 * PlaylistAdapter, so taps, long presses and menu picks all land in the methods below. Commands
 * reach AudioService as intents with its action strings, and the service's state comes back
 * through AudioServiceReceiver.
 */
public class Audioplayer_1587576100_51615a6ed3 extends AndromoActivity
		implements
			View.OnClickListener, PlaylistAdapter.ItemClickListener, PlaylistAdapter.ContextMenuListener {
	/**
	 * Dialog ids for showDialog. The progress dialog opens first while track details are fetched
	 * and is removed before the information dialog is shown with the results.
	 */
	private static final int DIALOG_TRACK_INFORMATION = 2;
	private static final int DIALOG_GETTING_TRACK_INFORMATION = 3;
	/**
	 * Request code for startActivityForResult on the system write-settings screen;
	 * onActivityResult checks it before resuming a pending ringtone request.
	 */
	private static final int RESULT_CAN_WRITE_SETTINGS = 50;

	// Permission request codes, one per kind of sound to set
	private static final int REQUEST_RINGTONE = 1;
	/**
	 * These request codes are stored in pendingRingtoneType and passed to
	 * ActivityCompat.requestPermissions, so onRequestPermissionsResult gets the same value back
	 * and maps it to a sound type.
	 */
	private static final int REQUEST_NOTIFICATION_SOUND = 2;
	private static final int REQUEST_ALARM_SOUND = 3;

	// Sound types handed to SetRingtoneService
	private static final int RINGTONE_TYPE_RINGTONE = 1;
	/**
	 * The sound types are not equal to the request codes: alarm is request 3 but type 4. Every
	 * path converts through a switch, and handing a request code straight to getRingtoneTypeName
	 * with 3 would throw.
	 */
	private static final int RINGTONE_TYPE_NOTIFICATION_SOUND = 2;
	private static final int RINGTONE_TYPE_ALARM_SOUND = 4;

	// Context menu groups
	private static final int CONTEXT_RINGTONE_GROUP = 1;
	/**
	 * In the context menu the group id picks the action and the item id carries the row position,
	 * which is why onContextItemSelected reads the track index from getItemId.
	 */
	private static final int CONTEXT_NOTIFICATION_GROUP = 2;
	private static final int CONTEXT_ALARM_GROUP = 3;
	private static final int CONTEXT_SHARE_GROUP = 4;
	private static final int CONTEXT_TRACK_INFO_GROUP = 6;
	private static final int CONTEXT_DOWNLOAD_AND_PLAY_GROUP = 11;
	private static final int CONTEXT_DOWNLOAD_GROUP = 12;
	private static final int CONTEXT_CANCEL_GROUP = 13;
	private static final int CONTEXT_PLAY_GROUP = 14;
	private static final int CONTEXT_PLAY_GROUP_ALT = 15;
	private static final int CONTEXT_PAUSE_GROUP = 16;
	private static final int CONTEXT_STOP_GROUP = 17;
	private static final int CONTEXT_REWIND_GROUP = 18;
	private static final int CONTEXT_DELETE_GROUP = 19;

	/**
	 * 86,400,000 ms is one day; a saved playlist older than this is not accepted by the load
	 * request made in onCreate and onRestart.
	 */
	private static final long PLAYLIST_MAX_AGE_MILLIS = 86400000L;

	/**
	 * Bundle keys written in onSaveInstanceState and read back in onCreate to restore the track
	 * information dialog, menu state and status line after recreation.
	 */
	private static final String STATE_SHOW_TRACK_INTERNAL = "ShowingTrackInfo";
	private static final String STATE_LAST_BAD_HTML = "LastBad7Html";
	private static final String STATE_GET_TRACK_INFO = "GettingTrackInfo";
	private static final String STATE_TRACK_INFO_TITLE = "TrackInfoTitle";
	private static final String STATE_TRACK_INFO_ALBUM = "TrackInfoAlbum";
	private static final String STATE_TRACK_INFO_ARTIST = "TrackInfoArtist";
	private static final String STATE_TRACK_INFO_YEAR = "TrackInfoYear";
	private static final String STATE_TRACK_INFO_SHOUTCAST = "TrackInfoShoutcast";
	private static final String STATE_TRACK_INFO_DESCRIPTION = "TrackInfoDescription";
	private static final String STATE_TRACK_INFO_SCROLLY = "TrackInfoScrollY";
	private static final String STATE_STATUS_TEXT = "StatusText";
	private static final String STATE_PROGRESS_ACTION_WHEN_READY = "StartProgressWhenActionReady";
	private static final String STATE_REFRESH_ACTION_NEEDED = "NeedRefreshAction";
	private static final String STATE_PLAYLIST_EXPANDABLE = "PlaylistIsExpandable";

	/**
	 * Keys in the activity's own getPreferences file: scroll position, player state and current
	 * index, written by saveListPosition.
	 */
	private static final String SAVED_SCROLL_POSITION_PREF = "listIndex";
	private static final String SAVED_PLAYER_STATE_PREF = "playerState";
	private static final String SAVED_CURRENT_TRACK_PREF = "currentTrack";
	/**
	 * Keys in the shared file from getPrefs; the shuffle mode is stored under the PLAYLIST_MODE
	 * key.
	 */
	private static final String SAVED_REPEAT_MODE_PREF = "REPEAT_MODE";
	private static final String SAVED_PLAYLIST_MODE_PREF = "PLAYLIST_MODE";

	private static boolean enabled = true;

	/**
	 * One checker shared by all instances; isParentReachable asks it whether the current theme is
	 * the "material" one.
	 */
	private static AndromoActivity.ThemeChecker themeChecker = new AndromoActivity.ThemeChecker();
	private int toolbarColor;
	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}
	@Override
	protected boolean isDetailActivity() {
		return false;
	}
	@Override
	public String[] getParentClassNamesArray() {
		return getResources().getStringArray(com.ixlerel.dev478698.app693130.R.array.activity_000_classes);
	}
	@Override
	protected boolean isParentReachable() {
		return themeChecker.check(this, "material");
	}
	@Override
	protected void onToolbarSwatchReady(int toolbarBackground, int titleColor) {
		if (toolbarBackground != -1) {
			toolbarColor = toolbarBackground;
			LinearLayout layout = (LinearLayout) findViewById(com.ixlerel.dev478698.app693130.R.id.music_controls);
			if (layout != null) {
				layout.setBackgroundColor(toolbarColor);
			}
		}
		applyThemeColors(titleColor);

	}
	@Override
	protected String getActivityTypeForAnalytics() {
		return "Audio";
	}
	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(com.ixlerel.dev478698.app693130.R.string.Audioplayer_1587576100_51615a6ed3_activity_title);
	}
	@Override
	protected boolean getHandleCustomWindowColor() {
		return false;
	}
	@Override
	protected void onUserLeaveHint() {
	}


	/**
	 * -1 until onCreate reads the accent colour; also used when building the fallback share text.
	 */
	int accentColor;

	/**
	 * The list shown in the RecyclerView. It may be replaced by the service's own instance when
	 * both describe the same playlist, or by the one the playlist manager loads or expands.
	 */
	private Playlist playlist;


	/**
	 * Set when the binder connects and cleared in onDestroy; between onStop and a new connection
	 * it may still point at the old service, so each use also checks isPlayingThisPlaylist where
	 * it matters.
	 */
	private AudioService audioService;
	private AudioCacheService audioCacheService;
	private AudioServiceReceiver audioReceiver;
	private SetRingtoneReceiver ringtoneReceiver;
	private PlaylistManagerReceiver playlistReceiver;
	private LocalBroadcastManager broadcastManager;
	private BindTask cacheTask;
	/**
	 * Reconciles cache states in the background after the cache service binds; cancelled in
	 * onStop.
	 */
	private CacheSyncTask cacheSyncTask;

	protected RecyclerView recyclerView;
	protected LinearLayoutManager layoutManager;
	private View trackInfoView;

	private SeekBar seekBar;
	private ImageButton pauseButton;
	private ImageButton playButton;
	private TextView titleView;
	private TextView currentTimeView;
	private TextView totalTimeView;

	private MenuItem refreshItem;

	/**
	 * Contents of the track information dialog, kept in fields so onSaveInstanceState can save
	 * them and onPrepareDialog can fill the view again after rotation.
	 */
	int trackInfoScrollY;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	boolean showingTrackInfo;
	/**
	 * The running lookup for the progress dialog, kept so cancelling the dialog or destroying the
	 * activity can stop it.
	 */
	TrackInfoTask metadataTask;
	/**
	 * The track whose details are being fetched; non-null while the progress dialog is waiting,
	 * and saved so the lookup restarts after recreation.
	 */
	AudioItem pendingTrack;
	/**
	 * Uri of the last live stream whose metadata lookup returned nothing; hasChangedHtml compares
	 * against it so that stream is not queried again.
	 */
	volatile String lastBadHtml;


	/**
	 * refreshNeeded keeps the refresh item in the options menu; progressWhenReady records a
	 * refresh animation requested before the menu existed, so onCreateOptionsMenu can start it.
	 */
	private boolean refreshNeeded;
	private boolean progressWhenReady;
	private boolean playlistExpandable;
	private boolean retainingInstance;
	private boolean autoPlayPending;
	/**
	 * serviceBinding is set when bindService is called and serviceBound when the connection
	 * arrives; together they stop onStart binding twice and tell onStop what to unbind.
	 */
	private boolean serviceBinding;
	private boolean serviceBound;
	private boolean cacheBound;
	private boolean ringtoneEnabled;
	private boolean notificationEnabled;
	private boolean alarmEnabled;
	private boolean shareEnabled;
	private boolean shareIconEnabled;
	private boolean blinkVisible;

	private String statusText;

	/**
	 * The sound type and row of a ringtone request that is waiting on a permission screen or
	 * dialog; -1 means nothing is pending, and every outcome path resets both.
	 */
	private int pendingRingtoneType;
	private int pendingTrackIndex;
	/**
	 * Row index from the launching intent's "AutoPlayTrack" extra, -1 when absent; it is reset to
	 * -1 once used, so it plays only one time.
	 */
	private int autoPlayTrack;
	/**
	 * Tints for the transport icons and texts; inactive is used for shuffle and repeat when those
	 * modes are off.
	 */
	private int activeColor;
	private int inactiveColor;
	private int displayRotation;

	/**
	 * Refreshed from preferences in every onStart.
	 */
	private PlayerType playerType;
	/**
	 * Toggles the current-time label while playback is paused, through the runnable built in the
	 * constructor.
	 */
	private BlinkController blinker;
	/**
	 * One toast reused by showToast, so quick mode changes replace the text instead of stacking
	 * up.
	 */
	private Toast toast;

	/**
	 * Created in the constructor, so its posts run on the thread that built the activity; dialog
	 * changes from lookup callbacks go through it.
	 */
	private final Handler handler;

	/**
	 * Sets the -1 sentinels, default player type and enabled features before onCreate runs.
	 */
	public Audioplayer_1587576100_51615a6ed3() {
		accentColor = -1;
		pendingRingtoneType = -1;
		pendingTrackIndex = -1;
		playerType = PlayerType.STREAM;
		toast = null;
		activeColor = -536870913;
		inactiveColor = -536870913;
		serviceBound = false;
		serviceBinding = false;
		ringtoneEnabled = true;
		notificationEnabled = true;
		alarmEnabled = true;
		shareEnabled = true;
		shareIconEnabled = true;
		blinkVisible = false;
		handler = new Handler();
		displayRotation = -1;
		autoPlayTrack = -1;
		// Each tick flips the label's visibility; blinkVisible holds the state to apply on the
		// next tick, so visible and invisible alternate.
		blinker = new BlinkController(
				new Runnable() {
					@Override
					public final void run() {
						if (currentTimeView != null) {
							if (blinkVisible) {
								currentTimeView.setVisibility(View.VISIBLE);
							} else {
								currentTimeView.setVisibility(View.INVISIBLE);
							}
							blinkVisible = !blinkVisible;
						}
					}
				});
	}


	@Override
	public void onClick(View view) {
		int  id;
		if (view != null) {
			id = view.getId();
			if (id == com.ixlerel.dev478698.app693130.R.id.play) {
				if (audioService != null) {
					// The service must hold this playlist before the play intent arrives, since
					// the intent's index is read against the service's list.
					audioService.setPlaylist(playlist);
					audioService.trackIndex = 0;
					Intent intent = new Intent(audioService.getPlayAction(),
							null, this, audioService.getClass());
					intent.putExtra(
							"com.ixlerel.dev478698.app693130.extra.TRACK_INDEX",
							playlist != null ? playlist.getCurrentIndex()
									: 0);
					intent.putExtra(
							"com.ixlerel.dev478698.app693130.extra.PLAYER_TYPE",
							0);
					startService(intent);
					getAnalyticsEvent();
					getActivityTitleForAnalytics();
				}
			} else if (id == com.ixlerel.dev478698.app693130.R.id.pause) {
				if (audioService != null) {
					Intent intent = new Intent(
							audioService.getPauseAction(), null, this,
							audioService.getClass());
					startService(intent);
				}
			} else if (id == com.ixlerel.dev478698.app693130.R.id.stop) {
				if (audioService != null) {
					Intent intent = new Intent(
							audioService.getStopAction(), null, this,
							audioService.getClass());
					startService(intent);
				}
			} else if (id == com.ixlerel.dev478698.app693130.R.id.prev) {
				// When the service is on another list, only the highlighted row changes; nothing
				// is sent to the service.
				if (isPlayingThisPlaylist()) {
					Intent intent = new Intent(
							audioService.getPreviousAction(), null, this,
							audioService.getClass());
					startService(intent);
				} else if (playlist != null) {
					playlist.previous();

					RecyclerView.Adapter adapter = recyclerView.getAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(
							this,
							com.ixlerel.dev478698.app693130.R.string.error_no_playlist,
							Toast.LENGTH_LONG).show();
				}
			} else if (id == com.ixlerel.dev478698.app693130.R.id.next) {
				if (isPlayingThisPlaylist()) {
					Intent intent = new Intent(audioService.getNextAction(),
							null, this, audioService.getClass());
					startService(intent);
				} else if (playlist != null) {
					playlist.advance(AdvanceReason.MANUAL);

					RecyclerView.Adapter adapter = recyclerView.getAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(
							this,
							com.ixlerel.dev478698.app693130.R.string.error_no_playlist,
							Toast.LENGTH_LONG).show();
				}
			} else if (id == com.ixlerel.dev478698.app693130.R.id.indicator_shuffle) {
				// Shuffle toggles between the two modes and shows a toast naming the new one.
				if (getShuffleMode() == ShuffleMode.SEQUENTIAL) {
					setShuffleMode(
							ShuffleMode.SHUFFLE,
							getString(com.ixlerel.dev478698.app693130.R.string.audio_shuffle_is_on));
				} else {
					setShuffleMode(
							ShuffleMode.SEQUENTIAL,
							getString(com.ixlerel.dev478698.app693130.R.string.audio_shuffle_is_off));
				}
			} else if (id == com.ixlerel.dev478698.app693130.R.id.indicator_repeat) {
				// Repeat cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF on each tap.
				RepeatMode mode = getRepeatMode();
				switch (mode) {
				case OFF:
					setRepeatMode(
							RepeatMode.ONE_TRACK,
							getString(com.ixlerel.dev478698.app693130.R.string.repeating_current_song));
					break;
				case ONE_TRACK:
					setRepeatMode(
							RepeatMode.ALL_TRACKS,
							getString(com.ixlerel.dev478698.app693130.R.string.repeating_all_songs));
					break;
				case ALL_TRACKS:
					setRepeatMode(RepeatMode.OFF,
							getString(com.ixlerel.dev478698.app693130.R.string.repeat_is_off));
					break;
				default:
					break;
				}
			}
		}
	}

	@Override
	public final void onItemClick(int index) {
		if (index < 0) {
			return;
		}

		playTrack(index);

		getAnalyticsEvent();
		getActivityTitleForAnalytics();
	}

	@Override
	public final void onCreateItemContextMenu(ContextMenu menu, int position) {
		if (playlist != null && playlist.isValidIndex(position)) {
			AudioItem item = playlist.getItem(position);

			if (item != null) {
				menu.setHeaderTitle(item.title);
				menu.add(
						CONTEXT_TRACK_INFO_GROUP,
						position,
						Menu.NONE,
						com.ixlerel.dev478698.app693130.R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(com.ixlerel.dev478698.app693130.R.string.audio_context_menu_title);
			}

			if (ringtoneEnabled && hasTelephony()) {
				menu.add(
						CONTEXT_RINGTONE_GROUP,
						position,
						Menu.NONE,
						com.ixlerel.dev478698.app693130.R.string.audio_context_menu_ringtone);
			}

			if (notificationEnabled) {
				menu.add(
						CONTEXT_NOTIFICATION_GROUP,
						position,
						Menu.NONE,
						com.ixlerel.dev478698.app693130.R.string.audio_context_menu_notification_sound);
			}

			if (alarmEnabled) {
				menu.add(
						CONTEXT_ALARM_GROUP,
						position,
						Menu.NONE,
						com.ixlerel.dev478698.app693130.R.string.audio_context_menu_alarm_sound);
			}

			if (shareEnabled) {
				menu.add(
						CONTEXT_SHARE_GROUP,
						position,
						Menu.NONE,
						com.ixlerel.dev478698.app693130.R.string.audio_context_menu_share);
			}
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		int trackIndex = item.getItemId();

		if (trackIndex == RecyclerView.NO_POSITION) {
			return super.onContextItemSelected(item);
		}

		Intent intent = null;

		switch (item.getGroupId()) {
		case CONTEXT_RINGTONE_GROUP:
			// Setting a sound needs write-settings access first: when it is already granted the
			// storage check runs next, otherwise the system settings screen is requested and the
			// flow resumes in onActivityResult.
			if (ringtoneEnabled) {
				if (canWriteSettings()) {
					ensureStoragePermission(
							REQUEST_RINGTONE,
							trackIndex);
				} else {
					requestWriteSettingsPermission(
							REQUEST_RINGTONE,
							trackIndex);
				}
			}
			break;
		case CONTEXT_NOTIFICATION_GROUP:
			if (notificationEnabled) {
				if (canWriteSettings()) {
					ensureStoragePermission(
							REQUEST_NOTIFICATION_SOUND,
							trackIndex);
				} else {
					requestWriteSettingsPermission(
							REQUEST_NOTIFICATION_SOUND,
							trackIndex);
				}
			}
			break;
		case CONTEXT_ALARM_GROUP:
			if (alarmEnabled) {
				if (canWriteSettings()) {
					ensureStoragePermission(
							REQUEST_ALARM_SOUND,
							trackIndex);
				} else {
					requestWriteSettingsPermission(
							REQUEST_ALARM_SOUND,
							trackIndex);
				}
			}
			break;
		case CONTEXT_SHARE_GROUP:
			// Sharing sends a plain-text ACTION_SEND with the track's formatted description,
			// falling back to a "listening to" line naming the app.
			if (shareEnabled) {
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(trackIndex);

					if (audioItem != null) {
						String description = formatNowPlaying(audioItem);
						if (description.length() == 0) {
							description = getString(
									com.ixlerel.dev478698.app693130.R.string.listening_to,
									AppColors.getAppName(this, accentColor));
						}

						Intent shareIntent = new Intent(
								Intent.ACTION_SEND);
						shareIntent.setType("text/plain");
						shareIntent.putExtra(
								Intent.EXTRA_TEXT,
								description);
						intent = shareIntent;
					} else {
						Toast.makeText(
								this,
								com.ixlerel.dev478698.app693130.R.string.error_could_not_get_selected_item,
								Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(
							this,
							com.ixlerel.dev478698.app693130.R.string.error_no_playlist,
							Toast.LENGTH_LONG).show();
				}

				if (intent != null) {
					startActivity(intent);
				}
			}
			break;
		case CONTEXT_TRACK_INFO_GROUP:
			// Storing the track before showDialog matters: onPrepareDialog reads pendingTrack to
			// start the lookup.
			if (playlist != null) {
				AudioItem audioItem = playlist.getItem(trackIndex);
				if (audioItem != null) {
					pendingTrack = audioItem;
					showDialog(DIALOG_GETTING_TRACK_INFORMATION);
				}
			}
			break;
		case CONTEXT_PAUSE_GROUP:
			// Pause, stop and rewind act on the service only when the chosen row is the current
			// row of the same playlist the service holds.
			if (audioService != null && playlist != null) {
				boolean inArray = playlist.isSameAs(audioService
						.getPlaylist())
						&& playlist
						.isCurrentIndex(trackIndex);
				if (inArray) {
					audioService.trackIndex = 0;
					audioService.setAutoPlay(false);
					intent = new Intent(
							audioService.getPauseAction(),
							null, this,
							audioService.getClass());
					startService(intent);
				}
			}
			break;
		case CONTEXT_STOP_GROUP:
			if (audioService != null && playlist != null) {
				boolean inArray = playlist.isSameAs(audioService
						.getPlaylist())
						&& playlist
						.isCurrentIndex(trackIndex);
				if (inArray) {
					audioService.trackIndex = 0;
					audioService.setAutoPlay(false);
					intent = new Intent(
							audioService.getStopAction(),
							null, this,
							audioService.getClass());
					startService(intent);
				}
			}
			break;
		case CONTEXT_REWIND_GROUP:
			if (audioService != null && playlist != null) {
				boolean inArray = playlist.isSameAs(audioService
						.getPlaylist())
						&& playlist
						.isCurrentIndex(trackIndex);
				// Rewind seeks the service to 0 for the playing row and, for any row, resets the
				// saved progress in the cache service, then redraws so the row shows the reset.
				boolean refresh = false;
				if (inArray) {
					audioService.trackIndex = 0;
					audioService.setAutoPlay(false);
					audioService.seekTo(0);
					if (audioCacheService != null) {
						audioCacheService.setProgress(
								playlist.getUri(trackIndex),
								0);
					}
					refresh = true;
				} else if (audioCacheService != null) {
					audioCacheService.setProgress(
							playlist.getUri(trackIndex),
							0);
					refresh = true;
				}

				if (refresh) {
					RecyclerView.Adapter adapter = recyclerView.getAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
			}
			break;
		case CONTEXT_DOWNLOAD_GROUP:
			// Downloads are only for cacheable, non-live items. Without a bound cache service the
			// request goes as a DOWNLOAD intent that starts it; otherwise the bound service is
			// called directly.
			if (playlist != null) {
				AudioItem audioItem = playlist.getItem(trackIndex);
				if (audioItem != null && audioItem.isCacheable()
						&& !audioItem.type.isLive()) {
					if (audioCacheService == null) {
						intent = new Intent(
								"com.ixlerel.dev478698.app693130.AudioCache.action.DOWNLOAD",
								null,
								getApplicationContext(),
								AudioCacheService.class);
						intent.putExtra(
								"com.ixlerel.dev478698.app693130.extra.FROM_URI",
								audioItem.uri);
						intent.putExtra(
								"com.ixlerel.dev478698.app693130.extra.AUTOPLAY",
								false);
						startService(intent);
					} else {
						audioCacheService.download(audioItem.uri);
					}
				}
			}
			break;
		case CONTEXT_DOWNLOAD_AND_PLAY_GROUP:
			// Builds a PendingIntent that plays this row once the download is done. It carries the
			// playlist id, the manager's action prefix, the title and a nested PendingIntent that
			// reloads the saved playlist json, so the service can rebuild the list when it acts.
			if (playlist != null) {
				AudioItem audioItem = playlist.getItem(trackIndex);
				if (audioItem != null && audioItem.isCacheable()
						&& !audioItem.type.isLive()) {
					int req = RequestIdGenerator.next();
					Playlist list = playlist;
					String title = audioItem.title;
					Intent play = new Intent(
							"com.ixlerel.dev478698.app693130.audio.action.PLAY",
							null, this,
							AudioService.class);
					play.putExtra(
							"com.ixlerel.dev478698.app693130.extra.TRACK_INDEX",
							trackIndex);
					play.putExtra(
							"com.ixlerel.dev478698.app693130.extra.PLAYER_TYPE",
							0);
					if (list != null) {
						play.putExtra(
								"com.ixlerel.dev478698.app693130.extra.PLAYLIST_ID",
								list.id);
					}
					play.putExtra(
							"com.ixlerel.dev478698.app693130.extra.PLAYLIST_MANAGER_PREFIX",
							Audioplayer_1587576100_51615a6ed3_PlaylistManager.getActionPrefix());
					if (title != null && !title.isEmpty()) {
						play.putExtra(
								"com.ixlerel.dev478698.app693130.extra.TITLE",
								title);
					}

					Intent load = Audioplayer_1587576100_51615a6ed3_PlaylistManager.createLoadIntent(this,
							"Audioplayer_1587576100_51615a6ed3_playlist.json");
					int flags = 0;
					// Separate request codes from RequestIdGenerator keep the load and play
					// PendingIntents from matching each other.
					PendingIntent loadIntent = PendingIntent.getService(
							this,
							RequestIdGenerator.next(),
							load,
							flags);
					play.putExtra(
							"com.ixlerel.dev478698.app693130.extra.PLAYLIST_LOAD_INTENT",
							loadIntent);

					flags = 0;
					PendingIntent playIntent = PendingIntent.getService(
							this,
							req,
							play,
							flags);

					String uri = audioItem.uri;
					boolean progress = false;
					boolean autoplay = true;
					// A null PendingIntent means nothing can start playback later, so the download
					// is not started and the user sees an error.
					if (playIntent != null) {
						if (audioCacheService != null) {
							audioCacheService.startDownload(
									uri,
									progress,
									autoplay,
									playIntent);
						} else {
							intent = new Intent(
									"com.ixlerel.dev478698.app693130.AudioCache.action.DOWNLOAD",
									null,
									getApplicationContext(),
									AudioCacheService.class);
							intent.putExtra(
									"com.ixlerel.dev478698.app693130.extra.FROM_URI",
									uri);
							intent.putExtra(
									"com.ixlerel.dev478698.app693130.extra.AUTOPLAY",
									autoplay);
							intent.putExtra(
									"com.ixlerel.dev478698.app693130.extra.AUTOPLAY_INTENT",
									playIntent);
							startService(intent);
						}

						getAnalyticsEvent();
						getActivityTitleForAnalytics();
					} else {
						Toast.makeText(
								this,
								com.ixlerel.dev478698.app693130.R.string.error_unable_to_start_audio_service,
								Toast.LENGTH_LONG).show();
					}
				}
			}
			break;
		case CONTEXT_CANCEL_GROUP:
			// Cancelling needs the bound cache service; without it the choice does nothing.
			if (playlist != null && audioCacheService != null) {
				AudioItem audioItem = playlist.getItem(trackIndex);
				if (audioItem != null) {
					audioCacheService.cancelDownload(audioItem.uri);
				}
			}
			break;
		case CONTEXT_DELETE_GROUP:
			// Deletion works like download: an intent starts the cache service when it is not
			// bound, else the bound service deletes directly.
			if (playlist != null) {
				AudioItem audioItem = playlist.getItem(trackIndex);

				if (audioItem != null) {
					if (audioCacheService == null) {
						intent = new Intent(
								"com.ixlerel.dev478698.app693130.AudioCache.action.DELETE",
								null,
								getApplicationContext(),
								AudioCacheService.class);
						intent.putExtra(
								"com.ixlerel.dev478698.app693130.extra.FROM_URI",
								audioItem.uri);
						startService(intent);
					} else {
						audioCacheService.delete(audioItem.uri);
					}
				}
			}
			break;
		case CONTEXT_PLAY_GROUP:
		case CONTEXT_PLAY_GROUP_ALT:
			playTrack(trackIndex);

			getAnalyticsEvent();
			getActivityTitleForAnalytics();
			break;
		default:
			return super.onContextItemSelected(item);
		}

		return true;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu optionss) {
		MenuInflater menuInflater = getMenuInflater();
		menuInflater.inflate(
				com.ixlerel.dev478698.app693130.R.menu.audio_list_options_menu,
				optionss);

		if (this.shareIconEnabled) {
			MenuItem item = optionss
					.findItem(com.ixlerel.dev478698.app693130.R.id.share);

			if (item != null) {
				item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

				if (item != null) {
					item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
					item.setIcon(com.ixlerel.dev478698.app693130.R.drawable.ic_share_black_24dp);
				}
			}
		} else {
			optionss
					.removeItem(com.ixlerel.dev478698.app693130.R.id.share);
		}

		if (this.refreshNeeded) {
			this.refreshItem = optionss
					.findItem(com.ixlerel.dev478698.app693130.R.id.refresh);

			if (this.progressWhenReady) {
				startRefreshAnimation();
			}
		} else {
			this.refreshItem = null;
			optionss.removeItem(com.ixlerel.dev478698.app693130.R.id.refresh);
		}

		return super.onCreateOptionsMenu(menuInflater, optionss, false);
	}

	@Override
	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();

		AdHelper
		.loadContentAd(
				this,
				(LinearLayout) findViewById(com.ixlerel.dev478698.app693130.R.id.contentAdLayout));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;

		switch (item.getItemId()) {
		case com.ixlerel.dev478698.app693130.R.id.shuffle_mode_on:
			setShuffleMode(ShuffleMode.SHUFFLE, null);
			break;
		case com.ixlerel.dev478698.app693130.R.id.shuffle_mode_off:
			setShuffleMode(ShuffleMode.SEQUENTIAL, null);
			break;
		case com.ixlerel.dev478698.app693130.R.id.repeat_mode_off:
			if (playlist != null) {
				setRepeatMode(RepeatMode.OFF, null);
				handled = true;
			}
			break;
		case com.ixlerel.dev478698.app693130.R.id.repeat_mode_single:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ONE_TRACK, null);
				handled = true;
			}
			break;
		case com.ixlerel.dev478698.app693130.R.id.repeat_mode_all:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
				handled = true;
			}
			break;
		case com.ixlerel.dev478698.app693130.R.id.refresh:
			saveListPosition();

			expandPlaylist();
			handled = true;

			getAnalyticsEvent();
			getActivityTitleForAnalytics();
			break;
		case com.ixlerel.dev478698.app693130.R.id.goto_current_track:
			Toast.makeText(
					this,
					com.ixlerel.dev478698.app693130.R.string.no_current_track,
					Toast.LENGTH_LONG).show();
			handled = true;
			break;
		case com.ixlerel.dev478698.app693130.R.id.stop:
			if (audioService != null) {
				Intent intent = new Intent(
						audioService.getStopAction(), null, this,
						audioService.getClass());
				startService(intent);
			}
			handled = true;
			break;
		case com.ixlerel.dev478698.app693130.R.id.share:
			// Share text prefers the service's now-playing text plus its item uri; with no service
			// track it uses the local current item, and with neither the app-name line.
			String description = "";
			if (audioService != null && audioService.hasTrack()) {
				String dtitle = audioService.getNowPlayingText();
				// The service's text is skipped when it equals the no-track string, so the message
				// never says "listening to" that placeholder.
				if (dtitle != null && dtitle.length() > 0
						&& !dtitle
						.equals(getString(com.ixlerel.dev478698.app693130.R.string.no_track))) {
					description = getString(
							com.ixlerel.dev478698.app693130.R.string.listening_to,
							dtitle);
				}
				AudioItem audioItem = audioService.getCurrentItem();
				if (audioItem != null && audioItem.hasUri()) {
					if (description.length() > 0) {
						description += " ";
					}
					description += audioItem.uri;
				}
			} else if (playlist != null
					&& playlist.getCurrentIndex() != -1) {
				description = formatNowPlaying(playlist
						.getCurrentItem());
			}

			if (description.length() == 0) {
				description = getString(
						com.ixlerel.dev478698.app693130.R.string.listening_to,
						AppColors.getAppName(this, accentColor));
			}

			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("text/plain");
			intent.putExtra(
					Intent.EXTRA_TEXT,
					description);
			startActivity(intent);
			handled = true;
			break;
		default:
			handled = false;
			break;
		}

		return handled || super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu optionss) {
		MenuItem item = optionss
				.findItem(com.ixlerel.dev478698.app693130.R.id.shuffle_mode);
		if (item != null) {
			SubMenu submenu = item.getSubMenu();
			if (submenu != null) {
				ShuffleMode mode = getShuffleMode();
				int sid = (mode == ShuffleMode.SEQUENTIAL) ? com.ixlerel.dev478698.app693130.R.id.shuffle_mode_off
						: com.ixlerel.dev478698.app693130.R.id.shuffle_mode_on;
				MenuItem checkedItem = submenu.findItem(sid);
				if (checkedItem != null) {
					checkedItem.setChecked(true);
				}
			}
		}

		item = optionss
				.findItem(com.ixlerel.dev478698.app693130.R.id.repeat_mode);
		if (item != null) {
			SubMenu submenu = item.getSubMenu();
			if (submenu != null) {
				RepeatMode mode = getRepeatMode();
				int sid = com.ixlerel.dev478698.app693130.R.id.repeat_mode_off;
				switch (mode) {
				case ONE_TRACK:
					sid = com.ixlerel.dev478698.app693130.R.id.repeat_mode_single;
					break;
				case ALL_TRACKS:
					sid = com.ixlerel.dev478698.app693130.R.id.repeat_mode_all;
					break;
				default:
					break;
				}
				MenuItem checkedItem = submenu.findItem(sid);
				if (checkedItem != null) {
					checkedItem.setChecked(true);
				}
			}
		}

		return super.onPrepareOptionsMenu(optionss);
	}

	@Override
	public void onDestroy() {
		if (this.metadataTask != null) {
			this.metadataTask.cancel(true);
			this.metadataTask = null;
		}
		this.pendingTrack = null;

		audioService = null;

		super.onDestroy();
	}

	@Override
	protected void onRestart() {
		// Always called between onStop() and onStart()
		super.onRestart();

		if (this.playlistExpandable) {
			AdHelper.reset();
			PlaylistStatus status = Audioplayer_1587576100_51615a6ed3_PlaylistManager
					.readStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else {
				if (status == PlaylistStatus.SAVED) {
					loadPlaylist(PLAYLIST_MAX_AGE_MILLIS);
				}
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();

		saveListPosition();

		this.retainingInstance = false;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		if (this.pendingTrack != null) {
			outState.putParcelable(
					STATE_GET_TRACK_INFO,
					this.pendingTrack);
		}

		outState.putString(
				STATE_LAST_BAD_HTML,
				this.lastBadHtml);

		outState.putBoolean(
				STATE_SHOW_TRACK_INTERNAL,
				this.showingTrackInfo);

		if (this.showingTrackInfo && this.trackInfoView != null) {
			View scroller = this.trackInfoView
					.findViewById(com.ixlerel.dev478698.app693130.R.id.scrollview);
			if (scroller != null) {
				this.trackInfoScrollY = scroller.getScrollY();
				outState.putInt(
						STATE_TRACK_INFO_SCROLLY,
						this.trackInfoScrollY);
			}
		}

		outState.putString(
				STATE_TRACK_INFO_TITLE,
				this.trackInfoTitle);
		outState.putString(
				STATE_TRACK_INFO_ALBUM,
				this.trackInfoAlbum);
		outState.putString(
				STATE_TRACK_INFO_ARTIST,
				this.trackInfoArtist);
		outState.putString(
				STATE_TRACK_INFO_YEAR,
				this.trackInfoYear);
		outState.putString(
				STATE_TRACK_INFO_SHOUTCAST,
				this.trackInfoShoutcast);
		outState.putString(
				STATE_TRACK_INFO_DESCRIPTION,
				this.trackInfoDescription);

		outState.putBoolean(
				STATE_PROGRESS_ACTION_WHEN_READY,
				this.progressWhenReady);
		outState.putBoolean(
				STATE_REFRESH_ACTION_NEEDED,
				this.refreshNeeded);
		outState.putBoolean(
				STATE_PLAYLIST_EXPANDABLE,
				this.playlistExpandable);
		outState.putString(
				STATE_STATUS_TEXT,
				this.statusText);
	}

	@Override
	public Object onRetainCustomNonConfigurationInstance() {
		this.retainingInstance = true;

		return super.onRetainCustomNonConfigurationInstance();
	}

	@Override
	public void onStart() {
		super.onStart();

		this.playerType = PodcastPreferences.getPlayerType(this);

		if (!serviceBound && !serviceBinding) {
			serviceBinding = true;
			Intent intent = new Intent("com.ixlerel.dev478698.app693130.audio.action.START", null, this,
					AudioService.class);
			intent.putExtra(
					"com.ixlerel.dev478698.app693130.extra.PLAYER_TYPE",
					0);
			// The intent used for binding carries the START action and player type 0.
			bindService(intent, audioServiceConnection, BIND_AUTO_CREATE);
			// The cache service is bound under the same guard as the audio service, which is why
			// onStop uses the audio binding flag to decide whether to unbind it.
			bindService(new Intent(this, AudioCacheService.class), cacheServiceConnection, BIND_AUTO_CREATE);
		}

		if (audioReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.ixlerel.dev478698.app693130.broadcast.STATE_CHANGED");
			filter.addAction("com.ixlerel.dev478698.app693130.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.ixlerel.dev478698.app693130.broadcast.POSITION_CHANGED");
			filter.addAction("com.ixlerel.dev478698.app693130.broadcast.TRACK_CHANGED");
			filter.addAction("com.ixlerel.dev478698.app693130.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			audioReceiver = new AudioServiceReceiver();

			if (audioReceiver != null) {
				broadcastManager.registerReceiver(audioReceiver, filter);
			}
		}

		if (ringtoneReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.ixlerel.dev478698.app693130.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.ixlerel.dev478698.app693130.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			ringtoneReceiver = new SetRingtoneReceiver();

			if (ringtoneReceiver != null) {
				broadcastManager
						.registerReceiver(ringtoneReceiver, filter);
			}
		}

		if (playlistReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.ixlerel.dev478698.app693130.Audioplayer_1587576100_51615a6ed3.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.ixlerel.dev478698.app693130.Audioplayer_1587576100_51615a6ed3.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.ixlerel.dev478698.app693130.Audioplayer_1587576100_51615a6ed3.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.ixlerel.dev478698.app693130.Audioplayer_1587576100_51615a6ed3.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.ixlerel.dev478698.app693130.Audioplayer_1587576100_51615a6ed3.PlaylistManager.broadcast.ERROR");

			filter.addCategory(Intent.CATEGORY_DEFAULT);

			playlistReceiver = new PlaylistManagerReceiver();

			if (playlistReceiver != null) {
				broadcastManager.registerReceiver(playlistReceiver,
						filter);
			}
		}

		// Before the service connects this shows the idle state: zero times, disabled seek bar and
		// the no-track title.
		updateSeekBar();
	}

	@Override
	public void onStop() {
		// Out of view, but still exists
		super.onStop();

		if (this.playlistExpandable) {
			if (!Audioplayer_1587576100_51615a6ed3_PlaylistManager.isSaving(this)) {
				savePlaylist();
			}
		}

		if (cacheSyncTask != null) {
			cacheSyncTask.cancel(true);
			cacheSyncTask = null;
		}

		// Captured before the flags are cleared: a cache binding started in onStart must be
		// released even if its connection has not arrived yet.
		boolean wasBinding = serviceBinding;
		if (serviceBound || serviceBinding) {
			unbindService(audioServiceConnection);
			serviceBound = false;
			serviceBinding = false;
		}

		if (cacheBound || wasBinding) {
			unbindService(cacheServiceConnection);
			cacheBound = false;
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

		// Clearing these makes later calls look the views up again rather than reuse stale
		// references.
		titleView = null;
		seekBar = null;

		stopRefreshAnimation();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		broadcastManager = LocalBroadcastManager.getInstance(this);

		setToolbarTitle(com.ixlerel.dev478698.app693130.R.string.Audioplayer_1587576100_51615a6ed3_activity_title);

		// The controls layout is inflated into the stub. Passing NO_ID leaves the inflated root
		// with the id from its own layout instead of the stub's id.
		ViewStub defaultConfig = (ViewStub) findViewById(com.ixlerel.dev478698.app693130.R.id.music_controls);

		if (defaultConfig != null) {
			defaultConfig
					.setLayoutResource(com.ixlerel.dev478698.app693130.R.layout.music_controls);
			defaultConfig.setInflatedId(ViewStub.NO_ID);
			View inflated = defaultConfig.inflate();
			if (inflated == null) {
				defaultConfig.setVisibility(View.GONE);
			}
		}

		if (playButton == null) {
			playButton = (ImageButton) findViewById(com.ixlerel.dev478698.app693130.R.id.play);
		}
		if (playButton != null) {
			playButton.setOnClickListener(this);
		}

		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(com.ixlerel.dev478698.app693130.R.id.pause);
		}
		if (pauseButton != null) {
			pauseButton.setOnClickListener(this);
		}

		ImageButton prevButton = (ImageButton) findViewById(com.ixlerel.dev478698.app693130.R.id.prev);
		if (prevButton != null) {
			prevButton.setOnClickListener(this);
		}

		ImageButton nextButton = (ImageButton) findViewById(com.ixlerel.dev478698.app693130.R.id.next);
		if (nextButton != null) {
			nextButton.setOnClickListener(this);
		}

		ImageButton shuffleButton = (ImageButton) findViewById(com.ixlerel.dev478698.app693130.R.id.indicator_shuffle);
		if (shuffleButton != null) {
			shuffleButton.setOnClickListener(this);
		}

		ImageButton repeatButton = (ImageButton) findViewById(com.ixlerel.dev478698.app693130.R.id.indicator_repeat);
		if (repeatButton != null) {
			repeatButton.setOnClickListener(this);
		}

		recyclerView = (RecyclerView) this
				.findViewById(com.ixlerel.dev478698.app693130.R.id.recycler);
		recyclerView.setHasFixedSize(true);

		layoutManager = new LinearLayoutManager(this);
		recyclerView.setLayoutManager(layoutManager);

		boolean showingTrack = false;

		if (accentColor == -1) {
			accentColor = AppColors
					.getAccentColor(this);
		}

		if (savedInstanceState != null) {
			this.showingTrackInfo = savedInstanceState
					.getBoolean(STATE_SHOW_TRACK_INTERNAL);
			showingTrack = this.showingTrackInfo;

			this.lastBadHtml = savedInstanceState
					.getString(STATE_LAST_BAD_HTML);

			// A saved pending track means the progress dialog was open, so it counts as showing
			// track information.
			this.pendingTrack = (AudioItem) savedInstanceState
					.getParcelable(STATE_GET_TRACK_INFO);
			if (this.pendingTrack != null) {
				showingTrack = true;
			}

			this.trackInfoTitle = savedInstanceState
					.getString(STATE_TRACK_INFO_TITLE);
			this.trackInfoAlbum = savedInstanceState
					.getString(STATE_TRACK_INFO_ALBUM);
			this.trackInfoArtist = savedInstanceState
					.getString(STATE_TRACK_INFO_ARTIST);
			this.trackInfoYear = savedInstanceState
					.getString(STATE_TRACK_INFO_YEAR);
			this.trackInfoShoutcast = savedInstanceState
					.getString(STATE_TRACK_INFO_SHOUTCAST);
			this.trackInfoDescription = savedInstanceState
					.getString(STATE_TRACK_INFO_DESCRIPTION);
			this.trackInfoScrollY = savedInstanceState.getInt(
					STATE_TRACK_INFO_SCROLLY,
					0);

			this.statusText = savedInstanceState
					.getString(STATE_STATUS_TEXT);

			if (this.statusText != null) {
				setTrackTitle(this.statusText);
			}

			this.progressWhenReady = savedInstanceState
					.getBoolean(STATE_PROGRESS_ACTION_WHEN_READY);
			this.refreshNeeded = savedInstanceState
					.getBoolean(STATE_REFRESH_ACTION_NEEDED);
			this.playlistExpandable = savedInstanceState
					.getBoolean(STATE_PLAYLIST_EXPANDABLE);
		}

		// The AutoPlayTrack extra, when present, plays that row once the playlist and service are
		// both ready.
		Intent intent = getIntent();
		if (intent != null) {
			this.autoPlayTrack = intent.getIntExtra(
					"AutoPlayTrack",
					-1);
			intent.getBooleanExtra(
					"fromNotification",
					false);
		}
		this.autoPlayPending = false;

		// While the manager is already loading, no new load is started; a fresh start only works
		// out whether the list is expandable, and an expansion in progress restarts the refresh
		// animation.
		if (Audioplayer_1587576100_51615a6ed3_PlaylistManager.isLoading(this)) {
			if (savedInstanceState == null) {
				this.playlistExpandable = Playlist.isExpandable(
						this,
						com.ixlerel.dev478698.app693130.R.array.Audioplayer_1587576100_51615a6ed3_track_types,
						com.ixlerel.dev478698.app693130.R.array.Audioplayer_1587576100_51615a6ed3_track_files);
				this.refreshNeeded = this.playlistExpandable;
			}

			if (Audioplayer_1587576100_51615a6ed3_PlaylistManager.isExpanding(this)) {
				startRefreshAnimation();
			}
		} else {
			this.playlistExpandable = Playlist.isExpandable(
					this,
					com.ixlerel.dev478698.app693130.R.array.Audioplayer_1587576100_51615a6ed3_track_types,
					com.ixlerel.dev478698.app693130.R.array.Audioplayer_1587576100_51615a6ed3_track_files);
			// An expandable list is loaded from the saved json, with a one-day age limit, or 0
			// when an information dialog is being restored.
			if (this.playlistExpandable) {
				this.refreshNeeded = true;
				long maxAge = PLAYLIST_MAX_AGE_MILLIS;
				if (this.showingTrackInfo || showingTrack) {
					maxAge = 0;
				}
				loadPlaylist(maxAge);
			} else {
				// A fixed list is built at once from the four resource arrays under the asset
				// folder, with the saved modes and the class name as its id.
				PlaylistExpander builder = new PlaylistExpander(
						this);
				builder.folder = "Audioplayer_1587576100_51615a6ed3/playlist_9";
				PlaylistExpander expander = builder.withResources(
								this,
								com.ixlerel.dev478698.app693130.R.array.Audioplayer_1587576100_51615a6ed3_track_files,
								com.ixlerel.dev478698.app693130.R.array.Audioplayer_1587576100_51615a6ed3_track_titles,
								com.ixlerel.dev478698.app693130.R.array.Audioplayer_1587576100_51615a6ed3_track_descriptions,
								com.ixlerel.dev478698.app693130.R.array.Audioplayer_1587576100_51615a6ed3_track_types);
				expander.source = PlaylistSource.AUTOMATIC;
				expander.shuffleMode = getShuffleMode();
				expander.repeatMode = getRepeatMode();
				expander.id = getClass().getName();
				this.playlist = expander.build();
				refreshPlaylistView();
			}
		}

		// Makes the volume keys change the music stream while this screen is shown.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		// Handle content ad
		AdHelper
		.loadContentAd(
				this,
				(LinearLayout) findViewById(com.ixlerel.dev478698.app693130.R.id.contentAdLayout));

		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		if (display != null) {
			this.displayRotation = display.getRotation();
		}

		// -1 makes applyThemeColors read the colour from the toolbar theme.
		applyThemeColors(-1);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;

		switch (id) {
		case DIALOG_TRACK_INFORMATION: {
			this.trackInfoView = LayoutInflater.from(this)
					.inflate(
							com.ixlerel.dev478698.app693130.R.layout.audio_track_info,
							null);
			dialog = new AlertDialog.Builder(this)
					.setTitle(com.ixlerel.dev478698.app693130.R.string.audio_context_menu_track_info)
					.setView(this.trackInfoView)
					.setPositiveButton(android.R.string.ok,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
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
		}
		case DIALOG_GETTING_TRACK_INFORMATION: {
			ProgressDialog progress = new ProgressDialog(this);
			dialog = progress;
			progress.setMessage(getString(com.ixlerel.dev478698.app693130.R.string.getting_track_info));
			progress.setIndeterminate(true);
			progress.setOnCancelListener(
					new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							if (metadataTask != null) {
								metadataTask.cancel(true);
								metadataTask = null;

								pendingTrack = null;

								removeDialog(DIALOG_GETTING_TRACK_INFORMATION);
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
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);

		switch (id) {
		case DIALOG_GETTING_TRACK_INFORMATION:
			if (this.pendingTrack != null) {
				final AudioItem track = this.pendingTrack;

				if (track.type.isLive()) {
					// Only retrieve the stream metadata if it is not
					// bad.
					if (hasChangedHtml(track.uri)) {
						this.pendingTrack = track;
						AudioLoader.Listener callback = new AudioLoader.Listener() {

							@Override
							public void onMetadataLoaded(
									StreamMetadata metadata) {
								// A failed stream lookup is shown as empty metadata, and its uri
								// is remembered so later requests for it skip the network.
								if (metadata == null) {
									metadata = StreamMetadata.empty();
									lastBadHtml = track.uri;
								}
								showTrackInfo(track, metadata);
							}

							@Override
							public void onError(String url, int code) {
								// A failed lookup also ends in onMetadataLoaded(null), which records it.
							}
						};

						AudioLoader streamTask = new AudioLoader(
								callback);
						this.metadataTask = streamTask;
						streamTask.execute(new String[]{track.uri});
					} else {
						// A stream already known to fail shows just its own title and description
						// without a new lookup.
						showTrackInfo(track, StreamMetadata.empty());
					}
				} else {
					this.pendingTrack = track;

					// The file's tags (title, album, artist, year) fill the dialog; a missing title
					// falls back to the track's own.
					TrackInfoTask.Listener callback = new TrackInfoTask.Listener() {

						@Override
						public void onTrackInfo(final String title, final String album,
								final String artist, final String year) {
							// Task state is cleared at once, but dialog changes are posted to the
							// handler so they run on its thread.
							metadataTask = null;
							pendingTrack = null;
							if (handler != null) {
								handler.post(new Runnable() {
									@Override
									public void run() {
										removeDialog(DIALOG_GETTING_TRACK_INFORMATION);
										trackInfoTitle = title != null && title.length() > 0 ? title : track.title;
										trackInfoAlbum = album;
										trackInfoArtist = artist;
										trackInfoYear = year;
										trackInfoShoutcast = "";
										trackInfoDescription = track.description;
										trackInfoScrollY = 0;
										showingTrackInfo = true;
										showDialog(DIALOG_TRACK_INFORMATION);
									}
								});
							}
						}
					};

					// Local tracks are opened from the app's assets. The playlist folder is
					// prefixed when it is set: folder "music" with uri "a.mp3" opens
					// "music/a.mp3". All other tracks are read by uri through UrlInfoTask.
					if (track.isAsset()) {
						AssetInfoTask assetTask = new AssetInfoTask(
								callback);
						this.metadataTask = assetTask;
						try {
							String assetName = track.uri;
							String folder = this.playlist != null ? this.playlist.folder : null;
							if (folder != null
									&& !""
											.equals(folder)) {
								assetName = folder
										+ "/" + assetName;
							}
							assetTask.execute(new AssetFileDescriptor[]{getAssets().openFd(
									assetName)});
						} catch (IOException e) {
							// An asset that cannot be opened ends the wait: the progress dialog is
							// removed and no information dialog is shown.
							e.printStackTrace();

							this.metadataTask = null;
							this.pendingTrack = null;
							if (this.handler != null) {
								this.handler.post(new Runnable() {
									@Override
									public void run() {
										removeDialog(DIALOG_GETTING_TRACK_INFORMATION);
									}
								});
							}
						}
					} else {
						UrlInfoTask fileTask = new UrlInfoTask(
								callback);
						this.metadataTask = fileTask;
						fileTask
						.execute(new String[]{track.uri});
					}
				}
			} else {
				// With no pending track, as after a cancelled lookup, the progress dialog is
				// removed without showing anything.
				if (this.handler != null) {
					this.handler.post(new Runnable() {
						@Override
						public void run() {
							removeDialog(DIALOG_GETTING_TRACK_INFORMATION);
						}
					});
				}
			}
			break;
		case DIALOG_TRACK_INFORMATION:
			// Fills the dialog from the saved fields. Each of artist, album, year, stream status
			// and description shows its heading, divider and text only when the value is
			// non-empty, and the title falls back to the "no title" string.
			if (this.showingTrackInfo && this.trackInfoView != null) {
				TextView tv = (TextView) this.trackInfoView
						.findViewById(com.ixlerel.dev478698.app693130.R.id.title_text);
				if (tv != null) {
					tv.setText(
							this.trackInfoTitle != null
							&& this.trackInfoTitle.length() > 0 ? this.trackInfoTitle
									: getString(com.ixlerel.dev478698.app693130.R.string.track_has_no_title));
				}

				View header = this.trackInfoView
						.findViewById(com.ixlerel.dev478698.app693130.R.id.artist_heading);
				View body = this.trackInfoView
						.findViewById(com.ixlerel.dev478698.app693130.R.id.artist_line);
				tv = (TextView) this.trackInfoView
						.findViewById(com.ixlerel.dev478698.app693130.R.id.artist_text);
				if (this.trackInfoArtist != null
						&& this.trackInfoArtist.length() > 0) {
					if (header != null) {
						header.setVisibility(View.VISIBLE);
					}
					if (body != null) {
						body.setVisibility(View.VISIBLE);
					}
					if (tv != null) {
						tv.setText(this.trackInfoArtist);
						tv.setVisibility(View.VISIBLE);
					}
				} else {
					if (header != null) {
						header.setVisibility(View.GONE);
					}
					if (body != null) {
						body.setVisibility(View.GONE);
					}
					if (tv != null) {
						tv.setVisibility(View.GONE);
					}
				}

				header = this.trackInfoView
						.findViewById(com.ixlerel.dev478698.app693130.R.id.album_heading);
				body = this.trackInfoView
						.findViewById(com.ixlerel.dev478698.app693130.R.id.album_line);
				tv = (TextView) this.trackInfoView
						.findViewById(com.ixlerel.dev478698.app693130.R.id.album_text);
				if (this.trackInfoAlbum != null
						&& this.trackInfoAlbum.length() > 0) {
					if (header != null) {
						header.setVisibility(View.VISIBLE);
					}
					if (body != null) {
						body.setVisibility(View.VISIBLE);
					}
					if (tv != null) {
						tv.setText(this.trackInfoAlbum);
						tv.setVisibility(View.VISIBLE);
					}
				} else {
					if (header != null) {
						header.setVisibility(View.GONE);
					}
					if (body != null) {
						body.setVisibility(View.GONE);
					}
					if (tv != null) {
						tv.setVisibility(View.GONE);
					}
				}

				header = this.trackInfoView
						.findViewById(com.ixlerel.dev478698.app693130.R.id.year_heading);
				body = this.trackInfoView
						.findViewById(com.ixlerel.dev478698.app693130.R.id.year_line);
				tv = (TextView) this.trackInfoView
						.findViewById(com.ixlerel.dev478698.app693130.R.id.year_text);
				if (this.trackInfoYear != null
						&& this.trackInfoYear.length() > 0) {
					if (header != null) {
						header.setVisibility(View.VISIBLE);
					}
					if (body != null) {
						body.setVisibility(View.VISIBLE);
					}
					if (tv != null) {
						tv.setText(this.trackInfoYear);
						tv.setVisibility(View.VISIBLE);
					}
				} else {
					if (header != null) {
						header.setVisibility(View.GONE);
					}
					if (body != null) {
						body.setVisibility(View.GONE);
					}
					if (tv != null) {
						tv.setVisibility(View.GONE);
					}
				}

				header = this.trackInfoView
						.findViewById(com.ixlerel.dev478698.app693130.R.id.shoutcast_heading);
				body = this.trackInfoView
						.findViewById(com.ixlerel.dev478698.app693130.R.id.shoutcast_line);
				tv = (TextView) this.trackInfoView
						.findViewById(com.ixlerel.dev478698.app693130.R.id.shoutcast_text);
				if (this.trackInfoShoutcast != null
						&& this.trackInfoShoutcast.length() > 0) {
					if (header != null) {
						header.setVisibility(View.VISIBLE);
					}
					if (body != null) {
						body.setVisibility(View.VISIBLE);
					}
					if (tv != null) {
						tv.setText(this.trackInfoShoutcast);
						tv.setVisibility(View.VISIBLE);
					}
				} else {
					if (header != null) {
						header.setVisibility(View.GONE);
					}
					if (body != null) {
						body.setVisibility(View.GONE);
					}
					if (tv != null) {
						tv.setVisibility(View.GONE);
					}
				}

				header = this.trackInfoView
						.findViewById(com.ixlerel.dev478698.app693130.R.id.description_heading);
				body = this.trackInfoView
						.findViewById(com.ixlerel.dev478698.app693130.R.id.description_line);
				tv = (TextView) this.trackInfoView
						.findViewById(com.ixlerel.dev478698.app693130.R.id.description_text);
				if (this.trackInfoDescription != null
						&& this.trackInfoDescription.length() > 0) {
					if (header != null) {
						header.setVisibility(View.VISIBLE);
					}
					if (body != null) {
						body.setVisibility(View.VISIBLE);
					}
					if (tv != null) {
						tv.setText(this.trackInfoDescription);
						tv.setVisibility(View.VISIBLE);

						// The scroll is posted so it runs after layout; restoring it earlier would
						// scroll a view not yet measured.
						final ScrollView scroller = (ScrollView) this.trackInfoView
								.findViewById(com.ixlerel.dev478698.app693130.R.id.scrollview);

						if (scroller != null) {
							scroller.post(new Runnable() {
								@Override
								public void run() {
									scroller.scrollTo(
											0,
											Audioplayer_1587576100_51615a6ed3.this.trackInfoScrollY);
								}
							});
						}
					}
				} else {
					if (header != null) {
						header.setVisibility(View.GONE);
					}
					if (body != null) {
						body.setVisibility(View.GONE);
					}
					if (tv != null) {
						tv.setVisibility(View.GONE);
					}
				}
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void setContentView() {
		setContentView(com.ixlerel.dev478698.app693130.R.layout.audio_main);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		switch (requestCode) {
		case RESULT_CAN_WRITE_SETTINGS:
			if (canWriteSettings()) {
				if (pendingRingtoneType != -1 && pendingTrackIndex != -1) {
					ensureStoragePermission(
							pendingRingtoneType,
							pendingTrackIndex);
				}
			} else {
				pendingRingtoneType = -1;
				pendingTrackIndex = -1;
			}
			break;
		default:
			break;
		}

		super.onActivityResult(requestCode, resultCode, intent);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			String permissions[], int[] grantResults) {
		switch (requestCode) {
		case REQUEST_RINGTONE:
			if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				setRingtone(
						pendingTrackIndex,
						RINGTONE_TYPE_RINGTONE);
			}
			break;
		case REQUEST_NOTIFICATION_SOUND:
			if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				setRingtone(
						pendingTrackIndex,
						RINGTONE_TYPE_NOTIFICATION_SOUND);
			}
			break;
		case REQUEST_ALARM_SOUND:
			if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				setRingtone(
						pendingTrackIndex,
						RINGTONE_TYPE_ALARM_SOUND);
			}
			break;
		default:
			super.onRequestPermissionsResult(
					requestCode,
					permissions,
					grantResults);
			break;
		}

		this.pendingRingtoneType = -1;
		this.pendingTrackIndex = -1;
	}

	/**
	 * The text is kept in statusText so it is saved with the instance state and can be compared
	 * with the no-track string elsewhere.
	 */
	private void setTrackTitle(String description) {
		this.statusText = description;

		if (titleView == null) {
			titleView = (TextView) findViewById(com.ixlerel.dev478698.app693130.R.id.track_title);
		}
		if (titleView != null) {
			titleView.setText(description);
		}
	}

	/**
	 * Builds the share line. Title "Song", artist "A", year "1999", uri "x.mp3" gives "Song (A,
	 * 1999) x.mp3"; only album "B" gives "Song (B) x.mp3". With no title the uri alone is used.
	 * The result is always wrapped in the listening_to string, even when empty.
	 */
	private String formatNowPlaying(AudioItem audioItem) {
		String description = "";
		if (audioItem != null) {
			String title = audioItem.title;

			if (title != null && title.length() > 0) {
				String artist = audioItem.artist;
				String album = audioItem.album;
				String year = audioItem.year;

				boolean hasArtist = artist != null && artist.length() > 0;
				boolean hasAlbum = album != null && album.length() > 0;
				boolean hasYear = year != null && year.length() > 0;

				if (hasArtist || hasAlbum || hasYear) {
					title += " (";
					if (hasArtist) {
						title += artist;
						if (hasAlbum) {
							title += ", " + album;
						}
						if (hasYear) {
							title += ", " + year;
						}
					} else if (hasAlbum) {
						title += album;
						if (hasYear) {
							title += ", " + year;
						}
					} else if (hasYear) {
						title += year;
					}
					title += ")";
				}

				description = title;

				if (audioItem.hasUri()) {
					if (description.length() > 0) {
						description += " ";
					}
					description += audioItem.uri;
				}
			} else {
				title = audioItem.uri;
				if (title != null && title.length() > 0) {
					description = audioItem.uri;
				}
			}
		}

		description = getString(
				com.ixlerel.dev478698.app693130.R.string.listening_to,
				description);

		return description;
	}

	/**
	 * Fills the information fields for a live stream on the handler thread. Null metadata, or the
	 * same object as StreamMetadata.empty(), shows only the track's own title. Otherwise the song
	 * title is added after two line breaks, and the stream block lists status, listeners, peak,
	 * maximum and bitrate on separate lines.
	 */
	private void showTrackInfo(final AudioItem track, final StreamMetadata metadata) {
		this.metadataTask = null;
		this.pendingTrack = null;
		if (this.handler != null) {
			this.handler.post(new Runnable() {
				@Override
				public void run() {
					removeDialog(DIALOG_GETTING_TRACK_INFORMATION);
					if (metadata == null
							|| metadata ==
							StreamMetadata.empty()) {
						trackInfoTitle = track.title;
						trackInfoShoutcast = "";
					} else {
						String seperator = System
								.getProperty("line.separator");
						trackInfoTitle = metadata.getSongTitle().length() > 0 ? track.title
								+ seperator
								+ seperator
								+ metadata.getSongTitle()
								: track.title;
								trackInfoShoutcast = getString(metadata.streamStatus != 0
										? com.ixlerel.dev478698.app693130.R.string.metadata_status_online
										: com.ixlerel.dev478698.app693130.R.string.metadata_status_offline)
										+ seperator
										+ getString(
												com.ixlerel.dev478698.app693130.R.string.metadata_current_listeners,
												Integer.valueOf(metadata.currentListeners),
												Integer.valueOf(metadata.uniqueListeners))
												+ seperator
												+ getString(
														com.ixlerel.dev478698.app693130.R.string.metadata_peak_listeners,
														Integer.valueOf(metadata.peakListeners))
														+ seperator
														+ getString(
																com.ixlerel.dev478698.app693130.R.string.metadata_max_listeners,
																Integer.valueOf(metadata.maxListeners))
																+ seperator
																+ getString(
																		com.ixlerel.dev478698.app693130.R.string.metadata_bitrate,
																		Integer.valueOf(metadata.bitrate));
					}
					// Artist, album and year are blanked so those rows stay hidden for streams.
					trackInfoArtist = "";
					trackInfoAlbum = "";
					trackInfoYear = "";
					trackInfoDescription = track.description;
					trackInfoScrollY = 0;

					showingTrackInfo = true;
					showDialog(DIALOG_TRACK_INFORMATION);
					hasChangedHtml(track.uri);
				}
			});
		}
	}

	/**
	 * True for a non-null uri that is not the last failing one, so a null uri never triggers a
	 * lookup.
	 */
	private boolean hasChangedHtml(String uri) {
		return uri != null && !uri.equals(this.lastBadHtml);
	}

	// True when the cache service is bound and the cached file at the given path exists.
	private boolean isCachedFileAvailable(String path) {
		return audioCacheService != null && path != null && path.length() > 0
				&& new File(audioCacheService.getCachePath(path)).exists();
	}

	// Hands a newly loaded playlist to the service, keeping the track the service is on.
	private void syncServicePlaylist(Playlist newPlaylist) {
		if (audioService != null && newPlaylist != null) {
			Playlist activePlaylist = audioService.getPlaylist();
			if (activePlaylist != null) {
				// When the service already holds this very playlist nothing needs mapping; when it
				// holds an unrelated one, the new list is not pushed.
				if (!activePlaylist.equals(playlist)) {
					if (!activePlaylist.isSameAs(newPlaylist)) {
						return;
					}
					// The service's cursor is trusted only if it still points at the item the
					// service is playing; otherwise that item is found in the new list, first as
					// an item and then by uri.
					int currentTrackIndex = activePlaylist.getCurrentIndex();
					if (currentTrackIndex == -1
							|| !AudioItem.areSame(
									activePlaylist.getItem(currentTrackIndex),
									audioService.getCurrentItem())) {
						AudioItem currentItem = audioService.getCurrentItem();
						if (currentItem != null) {
							currentTrackIndex = newPlaylist.indexOf(currentItem);
							if (currentTrackIndex == -1) {
								currentTrackIndex = newPlaylist.indexOfUri(currentItem.uri);
							}
						} else {
							currentTrackIndex = -1;
						}
					}
					if (newPlaylist.isValidIndex(currentTrackIndex)) {
						newPlaylist.setCurrentIndex(currentTrackIndex);
					}
				}
				// The new list takes over the service's playback state before it is handed to the
				// service.
				newPlaylist.playerState = audioService.getState();
			}
			audioService.setPlaylist(newPlaylist);
			audioService.trackIndex = 0;
		}
	}

	/**
	 * Saves the first fully visible row, or 0 when none is fully visible, plus the player state
	 * and current index; commit writes synchronously before onPause returns.
	 */
	private void saveListPosition() {
		if (this.layoutManager != null) {
			int scrollPosition = this.layoutManager
					.findFirstCompletelyVisibleItemPosition();
			if (scrollPosition == RecyclerView.NO_POSITION) {
				scrollPosition = 0;
			}
			SharedPreferences uiState = getPreferences(MODE_PRIVATE);
			if (uiState != null) {
				SharedPreferences.Editor editor = uiState.edit();
				if (editor != null) {
					editor.putInt(
							SAVED_SCROLL_POSITION_PREF,
							scrollPosition);
					if (playlist != null) {
						editor.putString(
								SAVED_PLAYER_STATE_PREF,
								playlist.playerState.name());
						editor.putInt(
								SAVED_CURRENT_TRACK_PREF,
								playlist
								.getCurrentIndex());
					}
					editor.commit();
				}
			}
		}
	}

	/**
	 * Only the scroll position is restored here; the saved state and index are not read back.
	 */
	private void restoreListPosition() {
		SharedPreferences uiState = getPreferences(MODE_PRIVATE);
		if (uiState != null) {
			int scrollPosition = uiState
					.getInt(SAVED_SCROLL_POSITION_PREF, 0);

			if (this.layoutManager != null) {
				this.layoutManager.scrollToPosition(scrollPosition);
			}
		}
	}

	/**
	 * Creates the adapter on first use, with this activity as context and both row listeners, or
	 * swaps the playlist into the existing one, then restores the scroll. An autoplay row from the
	 * launching intent plays only if the service is stopped, or paused on a different playlist.
	 */
	private void refreshPlaylistView() {
		if (recyclerView == null) {
			return;
		}

		if (recyclerView.getAdapter() == null) {
			recyclerView.setAdapter(new PlaylistAdapter(
					this,
					this,
					this,
					playlist,
					com.ixlerel.dev478698.app693130.R.layout.audio_list_row_audioplayer_1587576100_51615a6ed3));
		} else {
			PlaylistAdapter adapter = (PlaylistAdapter) recyclerView
					.getAdapter();
			if (adapter != null) {
				adapter.setPlaylist(playlist);
			}
		}

		restoreListPosition();

		if (playlist != null && audioService != null) {
			if (autoPlayTrack >= 0) {
				boolean syncList = playlist.isSameAs(audioService.getPlaylist());

				// Only resume playing if the service isn't playing (or if the
				// service is playing a different playlist).
				if (audioService.isStopped() || (audioService.isPaused() && !syncList)) {
					playTrack(autoPlayTrack);
				}
				// Reset even when playback was skipped, so the extra is consumed once.
				autoPlayTrack = -1;
			} else {
				if (!autoPlayPending) {
					return;
				}
				boolean syncList = playlist.isSameAs(audioService.getPlaylist());

				// Only resume playing if the service isn't playing (or if the
				// service is playing a different playlist).
				if (audioService.isStopped() || (audioService.isPaused() && !syncList)) {
					playTrack(0);
				}
			}
			autoPlayPending = false;
		}
	}

	/**
	 * Records the pending request, then sets the sound at once if storage access is granted.
	 * Otherwise it shows a rationale dialog before asking, or asks directly; the answer arrives in
	 * onRequestPermissionsResult with the request code.
	 */
	private void ensureStoragePermission(int requestCode, int trackIndex) {
		this.pendingRingtoneType = requestCode;
		this.pendingTrackIndex = trackIndex;

		if (ContextCompat.checkSelfPermission(
				this,
				"android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
			if (ActivityCompat
					.shouldShowRequestPermissionRationale(
							this,
							"android.permission.WRITE_EXTERNAL_STORAGE")) {
				showConfirmDialog(
						getString(com.ixlerel.dev478698.app693130.R.string.file_save_permission_request),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								switch (which) {
								case DialogInterface.BUTTON_POSITIVE:
									// Request write access to the external
									// storage for saving.
									ActivityCompat.requestPermissions(
											Audioplayer_1587576100_51615a6ed3.this,
											new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"},
													pendingRingtoneType);
									break;
								case DialogInterface.BUTTON_NEGATIVE:
								default:
									// Cancel the ringtone.
									pendingRingtoneType = -1;
									pendingTrackIndex = -1;
									break;
								}
							}
						},
						new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								pendingRingtoneType = -1;
								pendingTrackIndex = -1;
							}
						});
			} else {
				ActivityCompat
				.requestPermissions(
						this,
						new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"},
								requestCode);
			}
		} else {
			switch (requestCode) {
			case REQUEST_RINGTONE:
				setRingtone(
						pendingTrackIndex,
						RINGTONE_TYPE_RINGTONE);
				break;
			case REQUEST_NOTIFICATION_SOUND:
				setRingtone(
						pendingTrackIndex,
						RINGTONE_TYPE_NOTIFICATION_SOUND);
				break;
			case REQUEST_ALARM_SOUND:
				setRingtone(
						pendingTrackIndex,
						RINGTONE_TYPE_ALARM_SOUND);
				break;
			default:
				break;
			}

			this.pendingRingtoneType = -1;
			this.pendingTrackIndex = -1;
		}
	}

	/**
	 * Shows the idle state when there is no service or it plays another list. Otherwise it enables
	 * the bar, sets its maximum to the duration, fills the times and title and, while playing,
	 * schedules progressUpdater one second ahead. The seek listener is reinstalled on every call
	 * and acts only on user drags.
	 */
	private void updateSeekBar() {
		this.seekBar = (SeekBar) findViewById(com.ixlerel.dev478698.app693130.R.id.seekbar);

		if (this.seekBar != null) {
			if (audioService == null || !isPlayingThisPlaylist()) {
				this.seekBar.setEnabled(false);
				this.seekBar.setProgress(0);
				updatePlayPauseButtons(false);
				setCurrentTime("0:00");
				setTotalTime("0:00");
				setTrackTitle(getString(com.ixlerel.dev478698.app693130.R.string.no_track));
				hideBlinker();

				RecyclerView.Adapter adapter = recyclerView.getAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else {
				this.seekBar.setEnabled(true);

				if (audioService.hasTrack()) {
					this.seekBar.setMax(audioService.getDuration());

					// The title is replaced only if none is shown yet or it shows the no-track
					// string, so error or now-playing text set by broadcasts stays.
					if (titleView == null
							|| statusText == null
							|| statusText.equals(getString(com.ixlerel.dev478698.app693130.R.string.no_track))) {
						setTrackTitle(audioService.getNowPlayingText());
					}

					int position = audioService.getPosition();
					if (position != -1) {
						this.seekBar.setProgress(position);
						setCurrentTime(TimeFormatter.format(position));
					} else {
						this.seekBar.setProgress(0);
						setCurrentTime("0:00");
					}

					int duration = audioService.getDuration();
					if (duration != -1) {
						setTotalTime(TimeFormatter.format(duration));
					} else {
						setTotalTime("0:00");
					}

					if (audioService.isPlaying()) {
						this.seekBar.postDelayed(
								this.progressUpdater,
								1000L);
					}
				} else {
					this.seekBar.setProgress(0);
				}

				this.seekBar
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
					}

					@Override
					public void onProgressChanged(SeekBar seekBar,
							int progress, boolean fromUser) {
						// Drags only seek the service while it plays this list, but the time label
						// follows the thumb either way.
						if (fromUser) {
							if (audioService != null) {
								if (isPlayingThisPlaylist()) {
									audioService.seekTo(progress);
								}
								setCurrentTime(TimeFormatter
										.format(progress));
							}
						}
					}

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
					}
				});

				updatePlayPauseButtons(audioService
						.isPlaying());
			}
		}
	}

	/**
	 * Clears progress and the current-time label after playback stops, finding the seek bar again
	 * if onStop dropped it.
	 */
	private void resetSeekBar() {
		if (seekBar == null) {
			seekBar = (SeekBar) findViewById(com.ixlerel.dev478698.app693130.R.id.seekbar);
		}
		if (seekBar != null) {
			seekBar.setProgress(0);
		}
		setCurrentTime("0:00");
	}

	/**
	 * Exactly one of the two buttons is visible: pause only while the service is playing and holds
	 * this playlist, play otherwise.
	 */
	private void updatePlayPauseButtons(boolean isPlaying) {
		boolean visibility = isPlaying && isPlayingThisPlaylist();

		if (playButton == null) {
			playButton = (ImageButton) findViewById(com.ixlerel.dev478698.app693130.R.id.play);
		}
		if (playButton != null) {
			if (visibility) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}

		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(com.ixlerel.dev478698.app693130.R.id.pause);
		}
		if (pauseButton != null) {
			if (visibility) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	private void startBlinker() {
		if (this.blinker != null) {
			this.blinker.start();
		}
	}

	/**
	 * Stops blinking and forces the label visible, so it is not left hidden mid-blink; does
	 * nothing until the label has been found.
	 */
	private void hideBlinker() {
		if (this.blinker != null && currentTimeView != null) {
			this.blinker.stop();

			currentTimeView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Finds the label lazily, since onStop and playTrack drop some cached views and the controls
	 * come from an inflated stub.
	 */
	private void setCurrentTime(String timeText) {
		if (currentTimeView == null) {
			currentTimeView = (TextView) findViewById(com.ixlerel.dev478698.app693130.R.id.time_current);
		}

		if (currentTimeView != null) {
			currentTimeView.setText(timeText);
		}
	}

	private void setTotalTime(String timeText) {
		if (totalTimeView == null) {
			totalTimeView = (TextView) findViewById(com.ixlerel.dev478698.app693130.R.id.time_total);
		}

		if (totalTimeView != null) {
			totalTimeView.setText(timeText);
		}
	}

	/**
	 * True whenever the service holds a playlist that isSameAs this one, whether it is playing,
	 * paused or stopped.
	 */
	private boolean isPlayingThisPlaylist() {
		boolean result = false;

		if (audioService != null && playlist != null) {
			result = playlist.isSameAs(audioService.getPlaylist());
		}

		return result;
	}

	/**
	 * With -1 the active colour is the text colour of the toolbar theme style; if the theme lacks
	 * that attribute, activeColor keeps its previous value. The inactive colour is derived from it
	 * through the theme. Shuffle and repeat get the inactive tint and every other control the
	 * active one.
	 */
	private void applyThemeColors(int toolbarPopup) {
		if (toolbarPopup == -1) {
			int popupId = ThemeAttributes
					.getResourceId(
							this,
							com.ixlerel.dev478698.app693130.R.attr.toolbar_theme);
			if (popupId != 0) {
				toolbarPopup = ThemeAttributes
						.getTextColor(ThemeAttributes.getStyle(
								this,
								popupId));

				this.activeColor = toolbarPopup;
			}
		} else {
			this.activeColor = toolbarPopup;
		}

		this.inactiveColor = this.activeColor;
		int popupId = ThemeAttributes
				.getResourceId(
						this,
						com.ixlerel.dev478698.app693130.R.attr.toolbar_theme);
		if (popupId != 0) {
			this.inactiveColor = ThemeAttributes
					.getInactiveColor(
							ThemeAttributes.getStyle(
									this,
									popupId),
							this.activeColor);
		}

		ImageView view = (ImageView) findViewById(com.ixlerel.dev478698.app693130.R.id.play);
		if (view != null) {
			view.setColorFilter(
					this.activeColor,
					PorterDuff.Mode.SRC_IN);
		}
		view = (ImageView) findViewById(com.ixlerel.dev478698.app693130.R.id.pause);
		if (view != null) {
			view.setColorFilter(
					this.activeColor,
					PorterDuff.Mode.SRC_IN);
		}
		TextView tview = (TextView) findViewById(com.ixlerel.dev478698.app693130.R.id.track_title);
		if (tview != null) {
			tview.setTextColor(this.activeColor);
		}
		tview = (TextView) findViewById(com.ixlerel.dev478698.app693130.R.id.time_current);
		if (tview != null) {
			tview.setTextColor(this.activeColor);
		}

		view = (ImageView) findViewById(com.ixlerel.dev478698.app693130.R.id.prev);
		if (view != null) {
			view.setColorFilter(
					this.activeColor,
					PorterDuff.Mode.SRC_IN);
		}
		view = (ImageView) findViewById(com.ixlerel.dev478698.app693130.R.id.next);
		if (view != null) {
			view.setColorFilter(
					this.activeColor,
					PorterDuff.Mode.SRC_IN);
		}
		view = (ImageView) findViewById(com.ixlerel.dev478698.app693130.R.id.indicator_shuffle);
		if (view != null) {
			view.setColorFilter(
					this.inactiveColor,
					PorterDuff.Mode.SRC_IN);
		}
		view = (ImageView) findViewById(com.ixlerel.dev478698.app693130.R.id.indicator_repeat);
		if (view != null) {
			view.setColorFilter(
					this.inactiveColor,
					PorterDuff.Mode.SRC_IN);
		}
		tview = (TextView) findViewById(com.ixlerel.dev478698.app693130.R.id.time_total);
		if (tview != null) {
			tview.setTextColor(this.activeColor);
		}
	}

	private void updateModeIcons() {
		updateShuffleIcon(getShuffleMode());
		updateRepeatIcon(getRepeatMode());
	}

	/**
	 * SHUFFLE keeps the current drawable and uses the active tint; every other mode resets the
	 * shuffle drawable and uses the inactive tint.
	 */
	private void updateShuffleIcon(ShuffleMode shuffleMode) {
		ImageButton shuffleButton = (ImageButton) findViewById(com.ixlerel.dev478698.app693130.R.id.indicator_shuffle);
		if (shuffleButton == null) {
			return;
		}

		switch (shuffleMode) {
		case SEQUENTIAL:
			shuffleButton
			.setImageDrawable(getResources().getDrawable(
					com.ixlerel.dev478698.app693130.R.drawable.ic_shuffle_black_24dp));
			shuffleButton
			.setColorFilter(
					inactiveColor,
					PorterDuff.Mode.SRC_IN);
			break;
		case SHUFFLE:
			shuffleButton
			.setColorFilter(
					activeColor,
					PorterDuff.Mode.SRC_IN);
			break;
		default:
			shuffleButton
			.setImageDrawable(getResources().getDrawable(
					com.ixlerel.dev478698.app693130.R.drawable.ic_shuffle_black_24dp));
			shuffleButton
			.setColorFilter(
					inactiveColor,
					PorterDuff.Mode.SRC_IN);
			break;
		}
	}

	/**
	 * ONE_TRACK switches to the repeat-one drawable; ALL_TRACKS and ONE_TRACK end with the active
	 * tint, OFF with the inactive one.
	 */
	private void updateRepeatIcon(RepeatMode repeatMode) {
		ImageView imageView = (ImageView) findViewById(com.ixlerel.dev478698.app693130.R.id.indicator_repeat);
		if (imageView == null) {
			return;
		}

		switch (repeatMode) {
		case OFF:
			imageView.setImageDrawable(getResources()
					.getDrawable(
							com.ixlerel.dev478698.app693130.R.drawable.ic_repeat_black_24dp));
			imageView
			.setColorFilter(
					inactiveColor,
					PorterDuff.Mode.SRC_IN);
			break;
		case ALL_TRACKS:
			imageView.setImageDrawable(getResources()
					.getDrawable(
							com.ixlerel.dev478698.app693130.R.drawable.ic_repeat_black_24dp));
			imageView
			.setColorFilter(ThemeAttributes
					.getColor(
							this,
							com.ixlerel.dev478698.app693130.R.attr.colorPrimary));
			imageView
			.setColorFilter(
					activeColor,
					PorterDuff.Mode.SRC_IN);
			break;
		case ONE_TRACK:
			imageView.setImageDrawable(getResources()
					.getDrawable(
							com.ixlerel.dev478698.app693130.R.drawable.ic_repeat_one_black_24dp));
			imageView
			.setColorFilter(
					activeColor,
					PorterDuff.Mode.SRC_IN);
			break;
		default:
			imageView.setImageDrawable(getResources()
					.getDrawable(
							com.ixlerel.dev478698.app693130.R.drawable.ic_repeat_black_24dp));
			imageView
			.setColorFilter(
					inactiveColor,
					PorterDuff.Mode.SRC_IN);
			break;
		}
	}

	/**
	 * Applies the mode to the service and the local playlist, updates the icon and stores the mode
	 * name; a null or empty message, as from the options menu, shows no toast.
	 */
	private void setRepeatMode(RepeatMode repeatMode, String toastMessage) {
		if (audioService != null) {
			audioService.setRepeatMode(repeatMode);
		}

		if (playlist != null) {
			playlist.repeatMode = repeatMode;
		}

		updateRepeatIcon(repeatMode);

		SharedPreferences prefs = getPrefs();
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(
						SAVED_REPEAT_MODE_PREF,
						repeatMode
						.name());
				editor.commit();
			}
		}

		if (toastMessage != null && toastMessage.length() > 0) {
			showToast(toastMessage);
		}
	}

	/**
	 * The stored preference wins. loadRepeatMode returns null only when no preferences file is
	 * available, so the playlist and service fallbacks are reached only then.
	 */
	private RepeatMode getRepeatMode() {
		RepeatMode repeatMode = loadRepeatMode();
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
	 * Unset preferences read as OFF. A stored name that no RepeatMode matches makes valueOf throw
	 * IllegalArgumentException.
	 */
	private RepeatMode loadRepeatMode() {
		RepeatMode repeatMode = null;

		SharedPreferences prefs = getPrefs();
		if (prefs != null) {
			String name = prefs
					.getString(
							SAVED_REPEAT_MODE_PREF,
							RepeatMode.OFF.name());
			repeatMode = RepeatMode
					.valueOf(name);
		}

		return repeatMode;
	}

	/**
	 * The local list is shuffled at once when shuffle turns on. The service's list is shuffled too
	 * unless it equals the local one, so the same list is not shuffled twice; the mode is then
	 * stored and the icon updated.
	 */
	private void setShuffleMode(ShuffleMode shuffleMode, String toastMessage) {
		if (playlist != null) {
			playlist.shuffleMode = shuffleMode;
			if (shuffleMode == ShuffleMode.SHUFFLE) {
				playlist.shuffle();
			}
		}

		Playlist activePlaylist = null;
		if (audioService != null) {
			activePlaylist = audioService.getPlaylist();
		}
		if (activePlaylist != null) {
			activePlaylist.shuffleMode = shuffleMode;
			boolean differentPlaylists = true;
			if (playlist != null) {
				differentPlaylists = !activePlaylist
						.equals(playlist);
			}
			if (shuffleMode == ShuffleMode.SHUFFLE && differentPlaylists) {
				activePlaylist.shuffle();
			}
		}

		updateShuffleIcon(shuffleMode);

		SharedPreferences prefs = getPrefs();
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(
						SAVED_PLAYLIST_MODE_PREF,
						shuffleMode
						.name());
				editor.commit();
			}
		}

		if (toastMessage != null && toastMessage.length() > 0) {
			showToast(toastMessage);
		}
	}

	/**
	 * Same precedence as getRepeatMode: stored preference first, defaulting to SEQUENTIAL when
	 * unset.
	 */
	private ShuffleMode getShuffleMode() {
		ShuffleMode shuffleMode = loadShuffleMode();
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

	private ShuffleMode loadShuffleMode() {
		ShuffleMode shuffleMode = null;

		SharedPreferences prefs = getPrefs();
		if (prefs != null) {
			String name = prefs
					.getString(
							SAVED_PLAYLIST_MODE_PREF,
							ShuffleMode.SEQUENTIAL.name());
			shuffleMode = ShuffleMode.valueOf(name);
		}

		return shuffleMode;
	}

	/**
	 * Checks in order that external storage is mounted, a playlist exists, the row is valid, the
	 * track is not live, and, for ringtones only, that the device has telephony. It then sends the
	 * item, its asset folder and the type to SetRingtoneService.
	 */
	private void setRingtone(int trackIndex, int ringtoneType) {
		// check if external storage is available for writing
		if (!isExternalStorageMounted()) {
			Toast.makeText(
					this,
					getString(
							com.ixlerel.dev478698.app693130.R.string.unable_to_set_no_external_storage,
							getRingtoneTypeName(ringtoneType)),
							Toast.LENGTH_LONG).show();
			return;
		}

		if (playlist != null) {
			AudioItem audioItem = null;
			if (playlist.isValidIndex(trackIndex)) {
				audioItem = playlist.getItem(trackIndex);
			}

			if (audioItem != null) {
				if (audioItem.type.isLive()) {
					Toast.makeText(
							this,
							getString(
									com.ixlerel.dev478698.app693130.R.string.unable_to_set_live_stream,
									getRingtoneTypeName(ringtoneType)),
									Toast.LENGTH_LONG).show();
				} else if (!hasTelephony()
						&& ringtoneType == RINGTONE_TYPE_RINGTONE) {
					// Allow notifications and alarms over wifi.
					Toast.makeText(
							this,
							com.ixlerel.dev478698.app693130.R.string.unable_to_set_ringtone_on_wifi,
							Toast.LENGTH_LONG).show();
				} else {
					Intent intent = new Intent(this,
							SetRingtoneService.class);
					intent.putExtra(
							"com.ixlerel.dev478698.app693130.SetRingtoneService.AUDIO_ITEM",
							audioItem);
					intent.putExtra(
							"com.ixlerel.dev478698.app693130.SetRingtoneService.AUDIO_FOLDER",
							playlist.folder);
					intent.putExtra(
							"com.ixlerel.dev478698.app693130.SetRingtoneService.RINGTONE_TYPE",
							ringtoneType);
					startService(intent);
				}
			} else {
				Toast.makeText(
						this,
						com.ixlerel.dev478698.app693130.R.string.error_could_not_get_selected_item,
						Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(
					this,
					com.ixlerel.dev478698.app693130.R.string.error_no_playlist,
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Returns the display name for a sound type; any value other than 1, 2 or 4 throws, including
	 * request code 3.
	 */
	private String getRingtoneTypeName(int ringtoneType) {
		int typeResId = 0;

		switch (ringtoneType) {
		case RINGTONE_TYPE_RINGTONE:
			typeResId = com.ixlerel.dev478698.app693130.R.string.ringtone;
			break;
		case RINGTONE_TYPE_NOTIFICATION_SOUND:
			typeResId = com.ixlerel.dev478698.app693130.R.string.notification_sound;
			break;
		case RINGTONE_TYPE_ALARM_SOUND:
			typeResId = com.ixlerel.dev478698.app693130.R.string.alarm_sound;
			break;
		default:
			throw new IllegalArgumentException("Invalid type: "
					+ String.valueOf(ringtoneType));
		}

		return getString(typeResId);
	}

	/**
	 * Before Android M write access to system settings needs no runtime grant, so true is
	 * returned; from M on Settings.System.canWrite decides.
	 */
	private boolean canWriteSettings() {
		boolean canWriteSettings = true;

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			canWriteSettings = Settings.System.canWrite(this);
		}

		return canWriteSettings;
	}

	/**
	 * Moves the local cursor, then needs both the adapter's item and a service. The play intent
	 * carries the row index. If the service is not yet bound, the same intent binds it and the
	 * connection callback refreshes the controls; otherwise the seek bar is refreshed now.
	 */
	private void playTrack(int trackIndex) {
		if (this.playlist != null) {
			this.playlist.setCurrentIndex(trackIndex);
		}

		PlaylistAdapter adapter = (PlaylistAdapter) this.recyclerView
				.getAdapter();
		AudioItem audioItem = null;
		if (adapter != null) {
			audioItem = (AudioItem) adapter.getItem(trackIndex);
		}

		if (audioItem != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.trackIndex = 0;
			audioService.setAutoPlay(false);
			Intent intent = new Intent(audioService.getPlayAction(), null, this,
					audioService.getClass());
			intent.putExtra(
					"com.ixlerel.dev478698.app693130.extra.TRACK_INDEX",
					trackIndex);
			startService(intent);

			// Dropped so the next title update finds the view again.
			this.titleView = null;
			if (!serviceBound) {
				serviceBinding = true;
				bindService(intent, this.audioServiceConnection,
						BIND_AUTO_CREATE);
			} else {
				updateSeekBar();
			}
		}
	}

	/**
	 * Records the pending request and asks the user first; OK opens the system write-settings
	 * screen for this package, whose result returns to onActivityResult. Cancel or back clears the
	 * pending request.
	 */
	private void requestWriteSettingsPermission(int requestCode, int trackIndex) {
		this.pendingRingtoneType = requestCode;
		this.pendingTrackIndex = trackIndex;

		showConfirmDialog(
				getString(com.ixlerel.dev478698.app693130.R.string.write_settings_permission_request),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case DialogInterface.BUTTON_POSITIVE:
							Intent intent = new Intent(
									Settings.ACTION_MANAGE_WRITE_SETTINGS);
							intent.setData(Uri.parse("package:com.ixlerel.dev478698.app693130"));

							startActivityForResult(
									intent,
									RESULT_CAN_WRITE_SETTINGS);
							break;
						case DialogInterface.BUTTON_NEGATIVE:
						default:
							// Cancel the ringtone.
							pendingRingtoneType = -1;
							pendingTrackIndex = -1;
							break;
						}
					}
				},
				new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						pendingRingtoneType = -1;
						pendingTrackIndex = -1;
					}
				});
	}

	/**
	 * Only a reported phone type of NONE counts as no telephony; a missing TelephonyManager is
	 * treated as having it.
	 */
	private boolean hasTelephony() {
		boolean simAvailable = true;

		TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		if (tm != null
				&& tm.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
			simAvailable = false;
		}

		return simAvailable;
	}

	/**
	 * Only MEDIA_MOUNTED counts as writable; a read-only or absent card returns false.
	 */
	private static boolean isExternalStorageMounted() {
		boolean isAvailable = true;

		String extStorageState = Environment.getExternalStorageState();
		if (!Environment.MEDIA_MOUNTED.equals(extStorageState)) {
			isAvailable = false;
		}

		return isAvailable;
	}

	/**
	 * Named preferences file holding the shuffle and repeat modes, read by every instance of this
	 * activity.
	 */
	private SharedPreferences getPrefs() {
		return getSharedPreferences("com.ixlerel.dev478698.app693130.AudioActivity",
				MODE_PRIVATE);
	}

	private static String getAnalyticsEvent() {
		return "Audio".toLowerCase() + "_event";
	}

	/**
	 * Asks the playlist manager to load the saved json if it is younger than maxAge. The reply is
	 * a PLAYLIST_LOADED broadcast, or PLAYLIST_NOT_LOADED, which makes the receiver expand
	 * instead.
	 */
	private void loadPlaylist(long maxAge) {
		Intent intent = new Intent("com.ixlerel.dev478698.app693130.Audioplayer_1587576100_51615a6ed3.PlaylistManager.action.LOAD",
				null, this, Audioplayer_1587576100_51615a6ed3_PlaylistManager.class);
		intent.putExtra(
				"com.ixlerel.dev478698.app693130.PlaylistManager.extra.FILENAME",
				"Audioplayer_1587576100_51615a6ed3_playlist.json");
		intent.putExtra(
				"com.ixlerel.dev478698.app693130.PlaylistManager.extra.MAX_AGE_MILLISECS",
				maxAge);
		startService(intent);
	}

	/**
	 * The current playlist is handed to the manager's static slot before the SAVE request, since
	 * the request carries only the file name.
	 */
	private void savePlaylist() {
		Intent intent = new Intent("com.ixlerel.dev478698.app693130.Audioplayer_1587576100_51615a6ed3.PlaylistManager.action.SAVE",
				null, this, Audioplayer_1587576100_51615a6ed3_PlaylistManager.class);
		intent.putExtra(
				"com.ixlerel.dev478698.app693130.PlaylistManager.extra.FILENAME",
				"Audioplayer_1587576100_51615a6ed3_playlist.json");
		Audioplayer_1587576100_51615a6ed3_PlaylistManager.setLoadedPlaylist(playlist);
		startService(intent);
	}

	/**
	 * Seeds the manager's slot with an empty playlist carrying the folder, source, modes and id,
	 * and passes the resource array ids so the manager can fill it, saving the result afterwards.
	 * The reply is PLAYLIST_EXPANDED or an ERROR broadcast, both of which stop the refresh
	 * animation.
	 */
	private void expandPlaylist() {
		Intent intent = new Intent("com.ixlerel.dev478698.app693130.Audioplayer_1587576100_51615a6ed3.PlaylistManager.action.EXPAND",
				null, getApplicationContext(),
				Audioplayer_1587576100_51615a6ed3_PlaylistManager.class);
		PlaylistExpander expander = new PlaylistExpander(
				this);
		expander.folder = "Audioplayer_1587576100_51615a6ed3/playlist_9";
		expander.source = PlaylistSource.AUTOMATIC;
		expander.shuffleMode = getShuffleMode();
		expander.repeatMode = getRepeatMode();
		expander.id = getClass().getName();
		Audioplayer_1587576100_51615a6ed3_PlaylistManager.setLoadedPlaylist(expander.build());

		intent.putExtra(
				"com.ixlerel.dev478698.app693130.PlaylistManager.extra.FILES_RES_ID",
				com.ixlerel.dev478698.app693130.R.array.Audioplayer_1587576100_51615a6ed3_track_files);
		intent.putExtra(
				"com.ixlerel.dev478698.app693130.PlaylistManager.extra.TITLES_RES_ID",
				com.ixlerel.dev478698.app693130.R.array.Audioplayer_1587576100_51615a6ed3_track_titles);
		intent.putExtra(
				"com.ixlerel.dev478698.app693130.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
				com.ixlerel.dev478698.app693130.R.array.Audioplayer_1587576100_51615a6ed3_track_descriptions);
		intent.putExtra(
				"com.ixlerel.dev478698.app693130.PlaylistManager.extra.TRACK_TYPES_RES_ID",
				com.ixlerel.dev478698.app693130.R.array.Audioplayer_1587576100_51615a6ed3_track_types);
		intent.putExtra(
				"com.ixlerel.dev478698.app693130.PlaylistManager.extra.FILENAME",
				"Audioplayer_1587576100_51615a6ed3_playlist.json");
		intent.putExtra(
				"com.ixlerel.dev478698.app693130.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
				true);
		startService(intent);

		startRefreshAnimation();
	}

	/**
	 * Without a menu item yet, progressWhenReady defers the animation until onCreateOptionsMenu
	 * finds the refresh item.
	 */
	private void startRefreshAnimation() {
		if (this.refreshItem != null) {
			MenuItemCompat.expandActionView(this.refreshItem);

			this.progressWhenReady = false;
		} else {
			this.progressWhenReady = true;
		}
	}

	private void stopRefreshAnimation() {
		if (this.refreshItem != null) {
			MenuItemCompat.collapseActionView(this.refreshItem);
		}
		this.progressWhenReady = false;
	}

	private void showToast(String message) {
		if (message != null && message.length() > 0) {
			if (this.toast == null) {
				this.toast = Toast.makeText(this, "",
						Toast.LENGTH_SHORT);
			}
			if (this.toast != null) {
				this.toast.setText(message);
				this.toast.show();
			}
		}
	}

	/**
	 * One listener serves both buttons; callers tell OK from Cancel by the which argument.
	 */
	private void showConfirmDialog(String message,
			DialogInterface.OnClickListener clickListener,
			DialogInterface.OnCancelListener cancelListener) {
		new AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, clickListener)
		.setNegativeButton(android.R.string.cancel, clickListener).setOnCancelListener(cancelListener).create().show();
	}

	/**
	 * On connect it takes the service from the binder's reference, refreshes the controls and
	 * starts blinking if this list is paused. A service playlist that isSameAs ours replaces ours
	 * so both share one object; a service with no or an empty playlist is given ours. Then any
	 * autoplay row is played.
	 */
	private ServiceConnection audioServiceConnection = new ServiceConnection() {
		@Override
		public final void onServiceConnected(ComponentName className, IBinder service) {
			// This is called when the connection with the service has been
			// established, giving us the service object we can use to interact
			// with the service.
			audioService = (AudioService) ((ServiceBinder) service).serviceRef.get();
			serviceBound = true;

			updateSeekBar();

			if (audioService != null && isPlayingThisPlaylist()
					&& audioService.getState() == PlaybackState.Paused) {
				startBlinker();
			}

			if (playlist != null && audioService != null) {
				Playlist actualPlaylist = audioService.getPlaylist();
				// A service list with no items is treated like none and receives this playlist.
				if (actualPlaylist != null && actualPlaylist.size() != 0) {
					if (playlist.isSameAs(actualPlaylist)) {
						playlist = actualPlaylist;
						audioService.trackIndex = 0;
						audioService.setAutoPlay(false);

						PlaylistAdapter adapter = (PlaylistAdapter) recyclerView
								.getAdapter();
						if (adapter != null) {
							adapter.setPlaylist(actualPlaylist);
						}
					}
				} else {
					audioService.setPlaylist(playlist);
					audioService.trackIndex = 0;
					audioService.setAutoPlay(false);
				}

				if (autoPlayTrack >= 0) {
					playTrack(autoPlayTrack);
					autoPlayTrack = -1;
					autoPlayPending = false;
				} else if (autoPlayPending) {
					playTrack(0);
					autoPlayPending = false;
				}
			}

			updateModeIcons();
		}

		@Override
		public final void onServiceDisconnected(ComponentName className) {
			serviceBound = false;
		}
	};

	/**
	 * Once bound, the cache service gets a shared cache file and a file for this activity, then
	 * CacheSyncTask reconciles every row's cache state in the background.
	 */
	private ServiceConnection cacheServiceConnection = new ServiceConnection() {
		@Override
		public final void onServiceConnected(ComponentName className, IBinder service) {
			// This is called when the connection with the service has been
			// established, giving us the service object we can use to interact
			// with the service.
			audioCacheService = (AudioCacheService) ((ServiceBinder) service).serviceRef
					.get();
			cacheBound = true;
			audioCacheService
			.setSharedCacheFile("audio_cache.dat");
			audioCacheService
			.setCacheFile("Audioplayer_1587576100_51615a6ed3_cache.dat");
			cacheSyncTask = new CacheSyncTask();
			cacheSyncTask.activity = Audioplayer_1587576100_51615a6ed3.this;
			cacheSyncTask.execute();
		}

		@Override
		public final void onServiceDisconnected(ComponentName name) {
			// This is called when the connection with the service has been
			// unexpectedly disconnected -- that is, its process crashed.
			cacheBound = false;
			cacheTask = null;
		}
	};

	/**
	 * Runs on the seek bar's queue once a second while the service plays and stops rescheduling
	 * itself when playback stops.
	 */
	private Runnable progressUpdater = new Runnable() {
		@Override
		public final void run() {
			if (audioService != null) {
				if (seekBar != null) {
					int position = audioService.getPosition();

					if (position != -1) {
						seekBar.setProgress(position);
						setCurrentTime(TimeFormatter.format(position));
					} else {
						seekBar.setProgress(position);
						setCurrentTime("0:00");
					}

					if (audioService.isPlaying()) {
						seekBar.postDelayed(this, 1000L);
					}
				}
			}
		}
	};

	/**
	 * Ignores every broadcast while the service holds another playlist. State changes update the
	 * buttons, blinker, seek bar and title, then redraw rows; valueOf throws on a missing or
	 * unknown state name.
	 */
	public class AudioServiceReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if (!isPlayingThisPlaylist()) {
				return;
			}

			if ("com.ixlerel.dev478698.app693130.broadcast.STATE_CHANGED".equals(action)) {
				String state = intent
						.getStringExtra("com.ixlerel.dev478698.app693130.extra.STATE");
				intent.getIntExtra(
						"com.ixlerel.dev478698.app693130.extra.PLAYER_TYPE",
						0);
				switch (PlaybackState.valueOf(state)) {
				case Playing:
					updateSeekBar();
					updatePlayPauseButtons(true);
					hideBlinker();
					break;
				case Paused:
					updatePlayPauseButtons(false);
					startBlinker();
					break;
				case Stopped:
					// After a stop the title is cleared unless it already shows the no-track
					// string.
					resetSeekBar();

					updatePlayPauseButtons(false);
					hideBlinker();

					if (statusText != null
							&& !statusText.equals(getString(com.ixlerel.dev478698.app693130.R.string.no_track))) {
						setTrackTitle("");
					}
					break;
				// Preparing shows the pause button and a zeroed position before playback begins.
				case Preparing:
					if (audioService != null) {
						setTrackTitle(audioService.getNowPlayingText());
					}
					updatePlayPauseButtons(true);
					hideBlinker();

					if (seekBar != null) {
						seekBar.setProgress(0);
					}
					setCurrentTime("0:00");
					break;
				default:
					break;
				}

				RecyclerView.Adapter adapter = recyclerView.getAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else if ("com.ixlerel.dev478698.app693130.broadcast.POSITION_CHANGED".equals(action)) {
				if (seekBar != null) {
					int seekPos = intent.getIntExtra(
							"com.ixlerel.dev478698.app693130.extra.SEEK_POSITION",
							0);
					seekBar.setProgress(seekPos);
					setCurrentTime(TimeFormatter.format(seekPos));
				}
			} else if ("com.ixlerel.dev478698.app693130.broadcast.NOW_PLAYING_TEXT_CHANGED"
					.equals(action)) {
				String message = intent
						.getStringExtra("com.ixlerel.dev478698.app693130.extra.NOW_PLAYING_TEXT");
				// Empty text shows the no-track string; while stopped, any other text is replaced
				// by an empty title once a title other than no-track is showing.
				if (message == null || message.length() == 0) {
					message = getString(com.ixlerel.dev478698.app693130.R.string.no_track);
				} else {
					if (audioService != null
							&& audioService.getState() == PlaybackState.Stopped
							&& statusText != null
							&& !statusText.equals(getString(com.ixlerel.dev478698.app693130.R.string.no_track))) {
						message = "";
					}
				}
				setTrackTitle(message);
			} else if (!"com.ixlerel.dev478698.app693130.broadcast.TRACK_CHANGED".equals(action)
					&& "com.ixlerel.dev478698.app693130.broadcast.ERROR".equals(action)) {
				// Error broadcasts with a message replace the title line; TRACK_CHANGED is
				// excluded from this branch.
				String message = intent
						.getStringExtra("com.ixlerel.dev478698.app693130.extra.ERROR_MESSAGE");
				if (message != null) {
					setTrackTitle(message);
				}
			}
		}
	}

	public class AudioCacheServiceReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
		}
	}

	/**
	 * LOADED and EXPANDED replace the playlist with the manager's, reapply the stored modes, sync
	 * the service and redraw; LOADED also saves the list back and restarts blinking when paused.
	 * NOT_LOADED starts an expansion. ERROR stops the animation only for ERROR_EXPANDING.
	 */
	public class PlaylistManagerReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			boolean playlistMatchesService = true;
			if ("com.ixlerel.dev478698.app693130.Audioplayer_1587576100_51615a6ed3.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
				// Decided before the playlist is replaced: false with no service or when the
				// service holds a different list, true when the service holds none.
				if (audioService == null
						|| (audioService.getPlaylist() != null && !audioService
								.getPlaylist().isSameAs(playlist))) {
					playlistMatchesService = false;
				}
				RepeatMode repeatMode = getRepeatMode();
				ShuffleMode shuffleMode = getShuffleMode();
				Playlist listPlaylist = Audioplayer_1587576100_51615a6ed3_PlaylistManager
						.getLoadedPlaylist();
				if (listPlaylist != null) {
					playlist = listPlaylist;
					playlist.repeatMode = repeatMode;
					playlist.shuffleMode = shuffleMode;

					syncServicePlaylist(playlist);

					refreshPlaylistView();
					updateModeIcons();

					savePlaylist();

					// Only a service that was on this list or on none is given the adopted
					// playlist.
					if (playlistMatchesService) {
						audioService.setPlaylist(playlist);
						audioService.trackIndex = 0;
					}

					updateSeekBar();

					if (audioService != null && isPlayingThisPlaylist()
							&& audioService.getState() == PlaybackState.Paused) {
						startBlinker();
					}
				}
			} else if ("com.ixlerel.dev478698.app693130.Audioplayer_1587576100_51615a6ed3.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
				expandPlaylist();
			} else if ("com.ixlerel.dev478698.app693130.Audioplayer_1587576100_51615a6ed3.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
				if (audioService == null
						|| (audioService.getPlaylist() != null && !audioService
								.getPlaylist().isSameAs(playlist))) {
					playlistMatchesService = false;
				}
				RepeatMode repeatMode = getRepeatMode();
				ShuffleMode shuffleMode = getShuffleMode();
				Playlist listPlaylist = Audioplayer_1587576100_51615a6ed3_PlaylistManager
						.getLoadedPlaylist();
				if (listPlaylist != null) {
					playlist = listPlaylist;
					playlist.repeatMode = repeatMode;
					playlist.shuffleMode = shuffleMode;

					syncServicePlaylist(playlist);

					refreshPlaylistView();
					updateModeIcons();

					if (playlistMatchesService) {
						audioService.setPlaylist(playlist);
						audioService.trackIndex = 0;
					}
				}
				// Ends the refresh animation whether or not a playlist was loaded.
				stopRefreshAnimation();
			} else if ("com.ixlerel.dev478698.app693130.Audioplayer_1587576100_51615a6ed3.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
				// Nothing to do, a successful save.
			} else if ("com.ixlerel.dev478698.app693130.Audioplayer_1587576100_51615a6ed3.PlaylistManager.broadcast.ERROR".equals(action)) {
				String statusName = intent
						.getStringExtra("com.ixlerel.dev478698.app693130.PlaylistManager.extra.STATUS");
				if (statusName != null) {
					PlaylistStatus status = PlaylistStatus
							.valueOf(statusName);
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

	public class SetRingtoneReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (!"com.ixlerel.dev478698.app693130.SetRingtoneService.RINGTONE_SET"
					.equals(action)) {
				"com.ixlerel.dev478698.app693130.SetRingtoneService.ERROR".equals(action);
			}
		}
	}

	// Brings the cache state of every playlist item in line with the files on disk and the player.
	final class CacheSyncTask extends AsyncTask {
		/**
		 * Must be set before execute; the connection callback does so.
		 */
		Audioplayer_1587576100_51615a6ed3 activity;

		@Override
		protected final Object doInBackground(Object[] params) {
			Playlist currentPlaylist = activity.playlist;
			boolean changed = false;
			if (currentPlaylist != null && activity.audioCacheService != null) {
				boolean storageReadable = CacheSettings.isCachingEnabled();
				boolean storageWritable = CacheSettings.canDownload();
				AudioService service = activity.audioService;
				if (service != null) {
					boolean isCurrentPlaylist = currentPlaylist.isSameAs(service.getPlaylist());
					// When the service plays another list, an empty item is compared instead, so
					// the current-row branches do not apply.
					AudioItem currentItem = isCurrentPlaylist ? service.getCurrentItem() : AudioItem.empty();
					int size = currentPlaylist.size();
					for (int i = 0; i < size && !isCancelled(); i++) {
						AudioItem audioItem = currentPlaylist.getItem(i);
						if (audioItem != null) {
							String uri = audioItem.uri;
							boolean isCurrentItem = audioItem.isSameAs(currentItem);
							if (activity.audioCacheService.contains(uri)) {
								CacheItem cacheItem = activity.audioCacheService.getItem(uri);
								// A persistent entry loses that flag when caching is off or its
								// file is gone; a downloaded, non-persistent one becomes
								// persistent if its file exists, else its state goes back to NONE.
								if (cacheItem.persistent) {
									if (!(storageReadable && activity.isCachedFileAvailable(cacheItem.path))) {
										activity.audioCacheService.setPersistent(uri, false);
										changed = true;
									}
								} else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
									if (storageReadable && activity.isCachedFileAvailable(cacheItem.path)) {
										activity.audioCacheService.setPersistent(uri, true);
									} else {
										activity.audioCacheService.setState(uri, CacheItem.CacheState.NONE);
									}
									changed = true;
								}
								CacheItem.CacheState state = cacheItem.state;
								// Queued entries restart their download when downloading is
								// allowed; entries still marked playing or streaming but not
								// current are set to STOPPED.
								if (storageWritable && state == CacheItem.CacheState.QUEUED) {
									if (audioItem.isCacheable() && !audioItem.type.isLive()) {
										activity.audioCacheService.download(audioItem.uri);
									}
								} else if ((state == CacheItem.CacheState.PLAYING || state == CacheItem.CacheState.STREAMING)
										&& (!isCurrentPlaylist || !isCurrentItem)) {
									activity.audioCacheService.setState(uri, CacheItem.CacheState.STOPPED);
									changed = true;
								}
							}
							if (isCurrentPlaylist && isCurrentItem) {
								CacheItem.CacheState playState;
								if (service.isPlaying()) {
									if (service.isStreaming()) {
										playState = CacheItem.CacheState.STREAMING;
									} else {
										playState = CacheItem.CacheState.PLAYING;
									}
								} else {
									// A stopped service leaves the current row's state unchanged.
									if (!service.isPaused()) {
										continue;
									}
									playState = CacheItem.CacheState.PAUSED;
								}
								activity.audioCacheService.setState(uri, playState);
								changed = true;
							}
						}
					}
				} else {
					int size = currentPlaylist.size();
					for (int i = 0; i < size && !isCancelled(); i++) {
						AudioItem audioItem = currentPlaylist.getItem(i);
						if (audioItem != null) {
							String uri = audioItem.uri;
							if (activity.audioCacheService.contains(uri)) {
								CacheItem cacheItem = activity.audioCacheService.getItem(uri);
								if (cacheItem.persistent) {
									if (storageReadable && activity.isCachedFileAvailable(cacheItem.path)) {
										continue;
									}
									activity.audioCacheService.setPersistent(uri, false);
								} else {
									if (cacheItem.state != CacheItem.CacheState.DOWNLOADED) {
										continue;
									}
									if (storageReadable && activity.isCachedFileAvailable(cacheItem.path)) {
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
			}
			return changed;
		}

		@Override
		protected final void onCancelled() {
		}

		@Override
		protected final void onPostExecute(Object result) {
			Boolean changed = (Boolean) result;
			if (!isCancelled() && changed && activity.recyclerView != null) {
				RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
		}
	}
}
