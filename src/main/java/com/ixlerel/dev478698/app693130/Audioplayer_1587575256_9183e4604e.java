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
 * Passes itself to PlaylistAdapter three times: as context, as the row-click listener
 * (onItemClick) and as the context-menu builder (onCreateItemContextMenu). The
 * View.OnClickListener side serves the transport and mode buttons wired up in onCreate.
 */
public class Audioplayer_1587575256_9183e4604e extends AndromoActivity implements View.OnClickListener,
	PlaylistAdapter.ItemClickListener, PlaylistAdapter.ContextMenuListener
{
	private static boolean sFlag = true;
	/**
	 * Shared by every instance of this activity; isParentReachable asks it about the "material"
	 * key for this activity.
	 */
	private static ThemeChecker parentChecker = new ThemeChecker() ;

	/**
	 * "Audio".toLowerCase() gives "audio", so this returns "audio_event". It is called after
	 * play-type actions in several handlers.
	 */
	private static String getEventName() {
		return "Audio".toLowerCase() + "_event";
	}

	/**
	 * Reads the activity_000_classes string-array resource, so the set of parent classes is fixed
	 * by resources, not code.
	 */
	@Override public String[] getParentClassNamesArray() {
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}

	@Override
	protected boolean isDetailActivity() {
		return false;
	}

	@Override
	protected boolean isParentReachable()	{
		return parentChecker.check(this, "material");
	}

	@Override
	protected String getActivityTypeForAnalytics() {
		return "Audio";
	}

	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Audioplayer_1587575256_9183e4604e_activity_title);
	}

	@Override
	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();
		// onCreate performs the same content-ad load into contentAdLayout; this override repeats
		// it once the base class decides it is time for the delayed load.
		AdHelper.loadContentAd(this,
				((LinearLayout)findViewById(R.id.contentAdLayout)));
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.audio_main);
	}

	/**
	 * Ids for the managed-dialog API. showDialog(TRACK_INFO_PROGRESS_DIALOG) makes onPrepareDialog
	 * start a background fetch, and its result closes that dialog and opens TRACK_INFO_DIALOG with
	 * the collected fields.
	 */
	private static final int TRACK_INFO_DIALOG = 2;
	private static final int TRACK_INFO_PROGRESS_DIALOG = 3;

	// receiver for status of service play requests
	public class SetRingtoneReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String intentAction = intent.getAction();
			// Registered for exactly these two actions in onStart; neither branch changes any
			// field or view here.
			if ("com.ixlerel.dev478698.app693130.SetRingtoneService.RINGTONE_SET".equals(intentAction)) {
				// nothing for us to do here
			} else if ("com.ixlerel.dev478698.app693130.SetRingtoneService.ERROR".equals(intentAction)) {
			}
		}
	}
	
	/**
	 * Does the actual updating of the playlist after launching the playlist
	 * expansion.
	 * 
	 * This receiver runs on the main thread.
	 */
	public class PlaylistManagerReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String intentAction = intent.getAction();
			// A load succeeded. The new playlist is attached to the service, shown, given the
			// current modes, saved, and, if the service had nothing or was on the old equivalent
			// list, made the service's list with its track index reset.
			if ("com.ixlerel.dev478698.app693130.Audioplayer_1587575256_9183e4604e.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(intentAction)) {
				// Must be computed before `playlist` is reassigned below, because it compares the
				// service's list against the previous playlist. A service with no playlist yet
				// also counts as "same", so it receives the new one.
				boolean samePlaylist = audioService != null
						&& (audioService.getPlaylist() == null || audioService.getPlaylist().isSameAs(playlist));
				// Modes are read before the swap so the freshly loaded playlist takes on the
				// user's stored shuffle and repeat settings rather than whatever was saved inside
				// it.
				Playlist.RepeatMode repeatMode = getRepeatMode();
				Playlist.ShuffleMode shuffleMode = getShuffleMode();
				// The manager hands over the result through a static getter rather than the
				// intent; a null result leaves the current playlist and the screen untouched.
				Playlist newPl = Audioplayer_1587575256_9183e4604e_PlaylistManager.getCurrentPlaylist();
				if (newPl != null) {
					playlist = newPl;
					playlist.repeatMode = repeatMode;
					playlist.shuffleMode = shuffleMode;
					attachPlaylist(playlist);
					refreshList();
					updateModeIndicators();
					// Writes the playlist back through the manager, so the modes copied onto it
					// above are stored with it.
					savePlaylistState();
					if (samePlaylist) {
						audioService.setPlaylist(playlist);
						audioService.trackIndex = 0;
					}
					updateControls();
					// A paused service gets no fresh STATE_CHANGED broadcast after a reload, so
					// the blinking time display is restarted here explicitly.
					if (audioService != null && isPlayingPlaylist()
							&& audioService.getState() == AudioService.PlaybackState.Paused) {
						startBlink();
					}
				}
			} else if ("com.ixlerel.dev478698.app693130.Audioplayer_1587575256_9183e4604e.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(intentAction)) {
				// No saved playlist could be loaded (for example, none younger than the requested
				// maximum age), so the list is rebuilt from resources through the manager.
				expandPlaylist();
			} else if ("com.ixlerel.dev478698.app693130.Audioplayer_1587575256_9183e4604e.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(intentAction)) {
				// Same steps as PLAYLIST_LOADED except the explicit save: the expand intent
				// already asks the manager to save after expanding.
				boolean samePlaylist = audioService != null
						&& (audioService.getPlaylist() == null || audioService.getPlaylist().isSameAs(playlist));
				Playlist.RepeatMode repeatMode = getRepeatMode();
				Playlist.ShuffleMode shuffleMode = getShuffleMode();
				Playlist newPl = Audioplayer_1587575256_9183e4604e_PlaylistManager.getCurrentPlaylist();
				if (newPl != null) {
					playlist = newPl;
					playlist.repeatMode = repeatMode;
					playlist.shuffleMode = shuffleMode;
					attachPlaylist(playlist);
					refreshList();
					updateModeIndicators();
					if (samePlaylist) {
						audioService.setPlaylist(playlist);
						audioService.trackIndex = 0;
					}
				}
				// Stops the refresh spinner even when no playlist came back, so a failed hand-over
				// does not leave it spinning.
				collapseRefresh();
			} else if ("com.ixlerel.dev478698.app693130.Audioplayer_1587575256_9183e4604e.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(intentAction)) {
				// nothing here
			} else if ("com.ixlerel.dev478698.app693130.Audioplayer_1587575256_9183e4604e.PlaylistManager.broadcast.ERROR".equals(intentAction)) {
				// The status travels as an enum constant's name. PlaylistStatus.valueOf throws if
				// the name matches no constant, and only ERROR_EXPANDING stops the spinner; other
				// errors leave the UI as is.
				String statusName = intent.getStringExtra("com.ixlerel.dev478698.app693130.PlaylistManager.extra.STATUS");
				if (statusName != null) {
					PlaylistStatus status = PlaylistStatus.valueOf(statusName);
					switch (status) {
					case ERROR_EXPANDING:
						collapseRefresh();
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
	
	/**
	 * Reconciles each playlist item's cache entry with file presence, download permission and the
	 * service's playback state. It is started from cacheServiceConnection once the cache service
	 * is bound and cancelled in onStop. The activity field must be set before execute(), since
	 * doInBackground reads everything through it.
	 */
	class CacheSyncTask extends AsyncTask<Object, Void, Boolean> {
		Audioplayer_1587575256_9183e4604e activity;

		@Override
		protected Boolean doInBackground(Object... params) {
			// Becomes true when any entry is changed, which makes onPostExecute redraw the list
			// once at the end instead of per item.
			boolean changed = false;
			final Playlist list = activity.playlist;
			// Nothing to reconcile without a playlist or a bound cache service; returning false
			// also skips the redraw.
			if (list == null || activity.audioCacheService == null) {
				return false;
			}
			// Both flags are read once for the whole pass, so a settings change midway applies
			// only from the next sync.
			boolean wifi = CacheSettings.isCachingEnabled();
			boolean connected = CacheSettings.canDownload();
			
			if (activity.audioService != null) {
				// Only when the service is playing this same playlist can one of its items be
				// "current"; otherwise stale PLAYING or STREAMING marks are cleared below.
				boolean playlistIsCurrent = list.isSameAs(activity.audioService.getPlaylist());
				// When the playlist isn't the service's, AudioItem.empty() stands in as the current
				// item, so no item is treated as current.
				AudioItem currentItem = playlistIsCurrent ? activity.audioService.getCurrentItem() : AudioItem.empty();
				// The cancellation check on each item lets onStop's cancel(true) end a long pass
				// early; the partial result is then discarded by onPostExecute.
				int n = list.size();
				for (int i = 0; i < n; ++i) {
					if (isCancelled()) {
						break;
					}
					AudioItem item = list.getItem(i);
					if (item == null) {
						continue;
					}
					String uri = item.uri;
					boolean playlistItemIsCurrent = item.isSameAs(currentItem);
					// Items with no cache entry skip all state fixes but can still be the
					// service's current item and get a state assigned below.
					if (activity.audioCacheService.contains(uri)) {
						CacheItem cacheItem = activity.audioCacheService.getItem(uri);
						// A persistent entry loses persistence unless caching is on and its file is
						// still present. A DOWNLOADED entry becomes persistent under those conditions
						// and is reset to NONE otherwise.
						if (cacheItem.persistent) {
							if (!(wifi && activity.isFileCached(cacheItem.path))) {
								activity.audioCacheService.setPersistent(uri, false);
								changed = true;
							}
						} else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
							if (wifi && activity.isFileCached(cacheItem.path)) {
								activity.audioCacheService.setPersistent(uri, true);
							} else {
								activity.audioCacheService.setState(uri, CacheItem.CacheState.NONE);
							}
							changed = true;
						}
						CacheItem.CacheState relevantState = cacheItem.state;
						// Queued downloads start only while downloads are allowed, and never for
						// streams or non-cacheable items.
						if (connected && relevantState == CacheItem.CacheState.QUEUED) {
							if (item.isCacheable() && !item.type.isLive()) {
								activity.audioCacheService.download(item.uri);
							}
						} else if ((relevantState == CacheItem.CacheState.PLAYING || relevantState == CacheItem.CacheState.STREAMING)
								&& (!playlistIsCurrent || !playlistItemIsCurrent)) {
							activity.audioCacheService.setState(uri, CacheItem.CacheState.STOPPED);
							changed = true;
						}
					}
					// The current item's entry is overwritten to match the service: STREAMING or
					// PLAYING while playing, PAUSED while paused. A stopped service leaves it as
					// the steps above set it.
					if (playlistIsCurrent && playlistItemIsCurrent) {
						if (activity.audioService.isPlaying()) {
							CacheItem.CacheState newState = activity.audioService.isStreaming()
									? CacheItem.CacheState.STREAMING
									: CacheItem.CacheState.PLAYING;
							activity.audioCacheService.setState(uri, newState);
							changed = true;
						} else if (activity.audioService.isPaused()) {
							activity.audioCacheService.setState(uri, CacheItem.CacheState.PAUSED);
							changed = true;
						}
					}
				}
			} else {
				// service not started, update cache in brief
				int n = list.size();
				// With no service bound there is no current item, so only the persistence and
				// DOWNLOADED fixes run; queued downloads are not started and play states are left
				// alone.
				for (int i = 0; i < n; ++i) {
					if (isCancelled()) {
						break;
					}
					AudioItem item = list.getItem(i);
					if (item == null) {
						continue;
					}
					String uri = item.uri;
					if (activity.audioCacheService.contains(uri)) {
						CacheItem cacheItem = activity.audioCacheService.getItem(uri);
						if (cacheItem.persistent) {
							if (!(wifi && activity.isFileCached(cacheItem.path))) {
								activity.audioCacheService.setPersistent(uri, false);
								changed = true;
							}
						} else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
							if (wifi && activity.isFileCached(cacheItem.path)) {
								activity.audioCacheService.setPersistent(uri, true);
							} else {
								activity.audioCacheService.setState(uri, CacheItem.CacheState.NONE);
							}
							changed = true;
						}
					}
				}
			}
			// Reports whether any entry was touched, for onPostExecute.
			return changed;
		}

		@Override
		protected void onPostExecute(Boolean changed) {
			// Runs on the main thread. A cancelled task skips the redraw even if it changed
			// entries before stopping.
			if (!isCancelled() && changed) {
				if (activity.recyclerView != null) {
					RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
			}
		}

		@Override
		protected void onCancelled() {
		}
	}
	
	/**
	 * -1 means the accent color index has not been looked up yet; onCreate fills it from
	 * AppColors, and it later selects the app name used as fallback share text.
	 */
	int appColorIndex = -1;

	/**
	 * Relays the service's local broadcasts to the controls. Every broadcast is ignored while the
	 * service is playing some other playlist, so this screen only reflects its own list.
	 */
	public class AudioServiceReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String intentAction = intent.getAction();
			if (!isPlayingPlaylist()) {
				return;
			}
			if ("com.ixlerel.dev478698.app693130.broadcast.STATE_CHANGED".equals(intentAction)) {
				String stateName = intent.getStringExtra("com.ixlerel.dev478698.app693130.extra.STATE");
				intent.getIntExtra("com.ixlerel.dev478698.app693130.extra.PLAYER_TYPE", 0);
				// The STATE extra must hold an exact PlaybackState constant name; a missing or
				// unknown name makes valueOf throw.
				switch (AudioService.PlaybackState.valueOf(stateName)) {
				// A new track is loading: title from the service, pause button shown, blink
				// stopped and position reset to 0:00 until POSITION_CHANGED broadcasts arrive.
				case Preparing:
					if (audioService != null) {
						setTrackTitle(audioService.getNowPlayingText());
					}
					updatePlayPause(true);
					stopBlink();
					if (seekBar != null) {
						seekBar.setProgress(0);
					}
					setCurrentTime("0:00");
					break;
				// updateControls reads the new duration and position and schedules the
				// once-a-second progress poll.
				case Playing: {
					updateControls();
					updatePlayPause(true);
					stopBlink();
				}
					break;
				// The blinking time display marks the paused state until playback resumes or
				// stops.
				case Paused:
					updatePlayPause(false);
					startBlink();
					break;
				case Stopped:
					resetProgress();
					updatePlayPause(false);
					stopBlink();
					// A real track title is cleared to "" on stop, while the no-track text is
					// kept, so the stopped screen does not show a finished track's name.
					if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
						setTrackTitle("");
					}
					break;
				default:
					break;
				}
				// Every state change redraws the rows, so the per-row play, pause and cache
				// markers follow the service.
				RecyclerView.Adapter adapter = recyclerView.getAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
			else if ("com.ixlerel.dev478698.app693130.broadcast.POSITION_CHANGED".equals(intentAction)) {
				if (seekBar != null) {
					// The position is in the same units as the seek bar's maximum, which
					// updateControls sets from getDuration().
					int position = intent.getIntExtra("com.ixlerel.dev478698.app693130.extra.SEEK_POSITION", 0);
					seekBar.setProgress(position);
					setCurrentTime(TimeFormatter.format(position));
				}
			} else if ("com.ixlerel.dev478698.app693130.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(intentAction)) {
				String title = intent.getStringExtra("com.ixlerel.dev478698.app693130.extra.NOW_PLAYING_TEXT");
				// An empty title shows the no-track text. A real title arriving while the service
				// is stopped is blanked, unless the screen already shows the no-track text.
				if (title == null || title.length() == 0) {
					title = getString(R.string.no_track);
				} else {
					if (audioService != null && audioService.getState() == AudioService.PlaybackState.Stopped
							&& statusText != null && !statusText.equals(getString(R.string.no_track))) {
						title = "";
					}
				}
				setTrackTitle(title);
			} else if ("com.ixlerel.dev478698.app693130.broadcast.TRACK_CHANGED".equals(intentAction)) {
			} else if ("com.ixlerel.dev478698.app693130.broadcast.ERROR".equals(intentAction)) {
				// Errors take the title line; a missing message leaves the current title in place.
				String errorMessage = intent.getStringExtra("com.ixlerel.dev478698.app693130.extra.ERROR_MESSAGE");
				if (errorMessage != null) {
					setTrackTitle(errorMessage);
				}
			}
		}
	}
	
	/**
	 * Per-activity file names for the saved playlist and cache state; CACHE_INDEX_FILENAME is
	 * passed as the cache service's shared cache file.
	 */
	private static final String PLAYLIST_FILENAME = "Audioplayer_1587575256_9183e4604e_playlist.json";
	private static final String CACHE_FILENAME = "Audioplayer_1587575256_9183e4604e_cache.dat";
	private static final String CACHE_INDEX_FILENAME = "audio_cache.dat";

	// state
	private boolean autoPlayPending;
	/**
	 * Context-menu group (CONTEXT_MENU_RINGTONE, NOTIFICATION_SOUND or ALARM_SOUND) waiting on a
	 * permission grant, with the track index below; both are -1 when nothing is pending, and every
	 * path that gives up resets both.
	 */
	private int pendingType = -1;
	private int pendingTrackIndex = -1;
	
	private boolean retainingConfig;
	
	protected RecyclerView recyclerView;
	protected LinearLayoutManager layoutManager;
	/**
	 * The refresh action item while it is in the options menu. It is null before the menu is
	 * created or when the action was removed, and expandRefresh then defers the spinner through
	 * progressWhenReady.
	 */
	private MenuItem refreshItem;
	/**
	 * Set when a refresh should spin but the menu item does not exist yet; onCreateOptionsMenu
	 * starts the spinner once it does. It is kept across recreation in the saved state.
	 */
	private boolean progressWhenReady;
	/**
	 * Decides whether onCreateOptionsMenu keeps the refresh action; it is set only for expandable
	 * playlists.
	 */
	private boolean needRefreshAction;
	/**
	 * True while the track info dialog is shown; it is cleared by that dialog's OK and cancel, and
	 * it selects a zero maximum age for the saved-playlist load after recreation.
	 */
	boolean showingTrackInfo;
	/**
	 * Whether the resource playlist needs the manager's expand step. Expandable lists go through
	 * load and expand broadcasts, others are built at once in onCreate.
	 */
	private boolean playlistExpandable;
	
	/**
	 * The list this screen shows. After onServiceConnected it can be the very object the service
	 * holds, which setShuffleMode checks with equals to avoid reshuffling twice.
	 */
	private Playlist playlist;
	private BindTask cacheLoadTask;

	// playback services
	private AudioService audioService;
	/**
	 * Refreshed from PodcastPreferences in each onStart.
	 */
	private PlayerType playerType = PlayerType.STREAM;
	
	private SeekBar seekBar;
	private TextView currentTimeView;
	private TextView totalTimeView;
	private TextView trackTitleView;
	private ImageButton playButton;
	private ImageButton pauseButton;
	
	/**
	 * Gate both the context-menu entries and their handlers; a disabled group is ignored even if
	 * an item of that group arrives.
	 */
	private boolean showRingtoneMenu = true;
	private boolean showNotificationMenu = true;
	private boolean showAlarmMenu = true;
	private boolean showShareMenu = true;
	private boolean showShareAction = true;
	
	/**
	 * Start values until applyColors replaces them from the theme or the toolbar swatch.
	 */
	private int primaryColor = -536870913;
	private int indicatorColor = -536870913;
	/**
	 * serviceBound is set on connection, bindingService when a bind is issued; onStop unbinds if
	 * either is set, so a bind still in flight is also released.
	 */
	private boolean serviceBound = false;
	private boolean bindingService = false;

	/**
	 * Last text put on the title line. Several paths compare it with the no-track string to decide
	 * whether a service title may overwrite it, and it is restored after recreation.
	 */
	private String statusText;

	private AudioServiceReceiver audioServiceReceiver;
	private AudioCacheService audioCacheService;
	private SetRingtoneReceiver ringtoneReceiver;
	private PlaylistManagerReceiver playlistReceiver;
	
	private LocalBroadcastManager broadcastManager;

	/**
	 * The running sync, kept so onStop can cancel it; a new one is made on each cache-service
	 * connection.
	 */
	private CacheSyncTask cacheSyncTask;

	private int lastRotation = -1;
	
	/**
	 * Track index requested by the launching intent ("AutoPlayTrack"), -1 when none. It is
	 * consumed once, by onServiceConnected or refreshList, whichever first sees both a playlist
	 * and a service.
	 */
	private int autoPlayTrack = -1;

	/**
	 * Request code for the system write-settings screen; it differs from the context-menu groups 1
	 * to 3, which serve as permission request codes.
	 */
	private static final int INTENT_REQUEST_WRITE_SETTINGS = 50;
	
	private static boolean isStorageMounted() {
		// setTrackAsSound refuses to run unless external storage reports MEDIA_MOUNTED.
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
	
	/**
	 * Expands the refresh action view, showing the spinner, if the item exists; otherwise it
	 * records the wish in progressWhenReady for onCreateOptionsMenu.
	 */
	private void expandRefresh() {
		boolean progress = false;
		if (refreshItem != null) {
			MenuItemCompat.expandActionView(refreshItem);
		} else {
			progress = true;
		}
		progressWhenReady = progress;
	}

	/**
	 * Clears the deferred flag as well, so a menu created later does not start a spinner for a
	 * finished refresh.
	 */
	private void collapseRefresh() {
		if (refreshItem != null) {
			MenuItemCompat.collapseActionView(refreshItem);
		}
		progressWhenReady = false;
	}
	
	private static long oneDayMillisecs() {
		// 24*3600 is computed as int (86400), and the last multiply by 1000L is done in long,
		// giving 86,400,000 ms for one day.
		return 24*3600*1000L;
	}
	
	/**
	 * Asks the manager service to load PLAYLIST_FILENAME no older than maxAgeMillisecs. The answer
	 * arrives later as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast, not as a return value.
	 */
	private void loadSavedPlaylist(long maxAgeMillisecs) {
		Intent loadPlaylistIntent = new Intent("com.ixlerel.dev478698.app693130.Audioplayer_1587575256_9183e4604e.PlaylistManager.action.LOAD",
				null, this, Audioplayer_1587575256_9183e4604e_PlaylistManager.class);
		loadPlaylistIntent.putExtra("com.ixlerel.dev478698.app693130.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
		loadPlaylistIntent.putExtra("com.ixlerel.dev478698.app693130.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillisecs);
		startService(loadPlaylistIntent);
	}
	
	private ServiceConnection serviceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder binder) {
			// The binder carries a reference to the service; get() can yield null, which is why
			// the steps below check audioService before use.
			audioService = (AudioService) ((ServiceBinder) binder).serviceRef.get();
			serviceBound = true;
			updateControls();
			if (audioService != null && isPlayingPlaylist()
					&& audioService.getState() == AudioService.PlaybackState.Paused) {
				startBlink();
			}

			if (playlist != null && audioService != null) {
				Playlist servicePlaylist = audioService.getPlaylist();
				// A service with no or an empty playlist receives ours, positioned at the start
				// with autoplay off, so binding alone does not start playback.
				if (servicePlaylist == null || servicePlaylist.size() == 0) {
					// new service / playlist
					audioService.setPlaylist(playlist);
					audioService.trackIndex = 0;
					audioService.setAutoPlay(false);
				} else {
					// check if existing playlist is the current one
					if (playlist.isSameAs(servicePlaylist)) {
						// keep playlist, instruct service not to load a new one
						playlist = servicePlaylist;
						// Our field now points at the service's own object, so both sides share
						// one playlist and the adapter is switched to it. A different non-empty
						// service playlist is left alone, and isPlayingPlaylist stays false for
						// it.
						audioService.trackIndex = 0;
						audioService.setAutoPlay(false);
						PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
						if (adapter != null) {
							adapter.setPlaylist(servicePlaylist);
						}
					}
				}
				
				// An explicit track from the launching intent wins over a pending play-from-start;
				// both are cleared once handled so a reconnect does not replay.
				if (autoPlayTrack >= 0) {
					playTrack(autoPlayTrack);
					autoPlayTrack = -1;
					autoPlayPending = false;
				} else if (autoPlayPending) {
					playTrack(0);
					autoPlayPending = false;
				}
			}

			// Runs even without a playlist, so the indicators show the stored modes as soon as the
			// service is known.
			updateModeIndicators();
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// Only the flag is cleared; audioService keeps its last reference, and onDestroy drops
			// it.
			serviceBound = false;
		}
	};

	private boolean cacheBound;
	
	private ServiceConnection cacheServiceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder binder) {
			// The cache file names are set before the sync task starts, because the task reads
			// entries through this service straight away.
			audioCacheService = (AudioCacheService) ((ServiceBinder) binder).serviceRef.get();
			cacheBound = true;
			audioCacheService.setSharedCacheFile(CACHE_INDEX_FILENAME);
			audioCacheService.setCacheFile(CACHE_FILENAME);
			// A fresh task on each connection, as an AsyncTask can run only once.
			cacheSyncTask = new CacheSyncTask();
			cacheSyncTask.activity = Audioplayer_1587575256_9183e4604e.this;
			cacheSyncTask.execute();
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			cacheBound = false;
			cacheLoadTask = null;
		}
	};
	
	private BlinkController blinkController = new BlinkController(new Runnable() {
		@Override
		public void run() {
			// Each tick shows the time if blinkVisible is true and hides it if false, then flips
			// the flag; starting from false, the first tick hides the time.
			if (currentTimeView != null) {
				currentTimeView.setVisibility(blinkVisible ? View.VISIBLE : View.INVISIBLE);
				blinkVisible = !blinkVisible;
			}
		}
	});

	private boolean blinkVisible = false;

	/**
	 * The view is looked up on first use and cached; onStop does not reset this cache.
	 */
	private void setTotalTime(String time) {
		if (totalTimeView == null) {
			totalTimeView = (TextView) findViewById(R.id.time_total);
		}
		if (totalTimeView != null) {
			totalTimeView.setText(time);
		}
	}

	private void setCurrentTime(String time) {
		if (currentTimeView == null) {
			currentTimeView = (TextView) findViewById(R.id.time_current);
		}
		if (currentTimeView != null) {
			currentTimeView.setText(time);
		}
	}

	/**
	 * Created with the activity on the main thread, so background fetch callbacks post their
	 * dialog and toast work through it.
	 */
	private final Handler handler = new Handler();
	
	/**
	 * Polls the service for its position and reposts itself after 1000 ms only while the service
	 * is playing, so the loop ends by itself on pause or stop.
	 */
	private Runnable progressRunnable = new Runnable() {
		@Override
		public void run() {
			if (audioService != null && seekBar != null) {
				int position = audioService.getPosition();
				// -1 means the service has no valid position, and the time text shows 0:00 in that
				// case.
				if (position != -1) {
					seekBar.setProgress(position);
					setCurrentTime(TimeFormatter.format(position));
				} else {
					seekBar.setProgress(position);
					setCurrentTime("0:00");
				}
				if (audioService.isPlaying()) {
					seekBar.postDelayed(this, 1000);
				}
			}
		}
	};

	/**
	 * Needs the time view to exist; it stops the controller and forces the view visible, so a
	 * blink that ended in the hidden phase does not leave the time invisible.
	 */
	private void stopBlink() {
		if (blinkController != null && currentTimeView != null) {
			blinkController.stop();
			currentTimeView.setVisibility(View.VISIBLE);
		}
	}

	private void startBlink() {
		if (blinkController != null) {
			blinkController.start();
		}
	}

	/**
	 * False when the cache service is not bound or the name is null or empty; otherwise the cache
	 * service turns the name into a path and the file's presence decides.
	 */
	private boolean isFileCached(String fileName) {
		return audioCacheService != null && fileName != null && fileName.length() > 0
				&& new File(audioCacheService.getCachePath(fileName)).exists();
	}

	/**
	 * Maps the three RingtoneManager types to their display names for toasts; any other type
	 * throws IllegalArgumentException.
	 */
	private String getSoundTypeName(int ringtoneType) {
		int nameRes;
		switch (ringtoneType) {
		case RingtoneManager.TYPE_RINGTONE:
			nameRes = R.string.ringtone;
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			nameRes = R.string.notification_sound;
			break;
		case RingtoneManager.TYPE_ALARM:
			nameRes = R.string.alarm_sound;
			break;
		default:
			throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}
		return getString(nameRes);
	}
	
	/**
	 * Builds share text: the title, then album, artist and year in parentheses, joined by commas
	 * and skipping empty parts, then the URI if hasUri(). Example: title "Song", album "", artist
	 * "B", year "1999" gives "Song (B, 1999)" plus " " and the URI. With no title the bare URI is
	 * used, and the result is wrapped in the listening_to string.
	 */
	private String describeItem(AudioItem item) {
		String info = "";
		if (item != null) {
			String name = item.title;
			if (name == null || name.length() <= 0) {
				String uri = item.uri;
				if (uri != null && uri.length() > 0) {
					info = item.uri;
				}
			} else {
				info = name;
				String album = item.album;
				String artist = item.artist;
				String year = item.year;
				boolean hasAlbum = album != null && album.length() > 0;
				boolean hasArtist = artist != null && artist.length() > 0;
				boolean hasYear = year != null && year.length() > 0;
				if (hasAlbum || hasArtist || hasYear) {
					info = info + " " + "(";
				}
				if (hasAlbum) {
					info = info + album;
					if (hasArtist) {
						info = info + ", " + artist;
					}
					if (hasYear) {
						info = info + ", " + year;
					}
				} else if (hasArtist) {
					info = info + artist;
					if (hasYear) {
						info = info + ", " + year;
					}
				} else if (hasYear) {
					info = info + year;
				}
				if (hasAlbum || hasArtist || hasYear) {
					info = info + ")";
				}
				if (item.hasUri()) {
					info = (info.length() > 0 ? info + " " : "") + item.uri;
				}
			}
		}
		return getString(R.string.listening_to, info);
	}

	/**
	 * @param requestCode the context menu group of the sound to set, also used as permission request code
	 */
	private void setSoundWithPermission(int requestCode, int trackIndex) {
		// Stored before any dialog or request, so the rationale dialog, onRequestPermissionsResult
		// and onActivityResult all know what to set.
		pendingType = requestCode;
		pendingTrackIndex = trackIndex;
		// Without the storage grant nothing is set now; the work continues in
		// onRequestPermissionsResult, with the request code equal to the context-menu group.
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
				!= PackageManager.PERMISSION_GRANTED)
		{
			// When Android asks for a rationale, a confirm dialog comes first. OK issues the
			// request with pendingType as the code, while Cancel, any other button or dismissal
			// clears the pending pair.
			if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				showConfirmDialog(getString(R.string.file_save_permission_request),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int m) {
								switch (m) {
								case Dialog.BUTTON_NEGATIVE:
									pendingType = -1;
									pendingTrackIndex = -1;
									break;
								case Dialog.BUTTON_POSITIVE:
									ActivityCompat.requestPermissions(Audioplayer_1587575256_9183e4604e.this,
											new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
											pendingType);
									break;
								default:
									pendingType = -1;
									pendingTrackIndex = -1;
									break;
								}
							}
						}, new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								pendingType = -1;
								pendingTrackIndex = -1;
							}
						});
			} else {
				ActivityCompat.requestPermissions(this,
						new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
						requestCode);
			}
			return;
		}
		// Permission is already held, so the sound is set at once and the pending pair is cleared;
		// an unknown group does nothing.
		switch (requestCode) {
		case CONTEXT_MENU_RINGTONE:
			setTrackAsSound(trackIndex, RingtoneManager.TYPE_RINGTONE);
			break;
		case CONTEXT_MENU_NOTIFICATION_SOUND:
			setTrackAsSound(trackIndex, RingtoneManager.TYPE_NOTIFICATION);
			break;
		case CONTEXT_MENU_ALARM_SOUND:
			setTrackAsSound(trackIndex, RingtoneManager.TYPE_ALARM);
			break;
		default:
			break;
		}
		pendingType = -1;
		pendingTrackIndex = -1;
	}
	
	private boolean canWriteSettings() {
		// Before API 23 (M) there is no separate write-settings grant, so this returns true.
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
		? Settings.System.canWrite(this) : true;
	}
	
	/**
	 * Keeps the pending pair and asks the user to open the system write-settings screen. OK
	 * launches it with INTENT_REQUEST_WRITE_SETTINGS, and onActivityResult rechecks and continues
	 * into setSoundWithPermission, which then handles storage permission.
	 */
	private void requestWriteSettingsThenSet(int requestCode, int trackIndex) {
		pendingType = requestCode;
		pendingTrackIndex = trackIndex;
		showConfirmDialog(getString(R.string.write_settings_permission_request),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int m) {
						switch (m) {
						case Dialog.BUTTON_NEGATIVE:
							pendingType = -1;
							pendingTrackIndex = -1;
							break;
						case Dialog.BUTTON_POSITIVE:
							Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
							// The screen is opened for this app's own package through the package:
							// URI scheme.
							intent.setData(Uri.parse("package:com.ixlerel.dev478698.app693130"));
							startActivityForResult(intent, INTENT_REQUEST_WRITE_SETTINGS);
							break;
						default:
							pendingType = -1;
							pendingTrackIndex = -1;
							break;
						}
					}
				}, new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						pendingType = -1;
						pendingTrackIndex = -1;
					}
				});
	}
	
	/**
	 * Checks in order: storage mounted, playlist present, index valid, not a live stream, and
	 * telephony present for ringtones. Each failure shows a toast and stops, and only a passing
	 * item is handed to SetRingtoneService with the playlist folder and the type.
	 */
	private void setTrackAsSound(int trackIndex, int ringtoneType) {
		if (!isStorageMounted()) {
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(ringtoneType)),
					Toast.LENGTH_LONG).show();
			return;
		}
		AudioItem item = null;
		if (playlist == null) {
			Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			return;
		}
		if (playlist.isValidIndex(trackIndex)) {
			item = playlist.getItem(trackIndex);
		}
		if (item == null) {
			Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
			return;
		}
		if (item.type.isLive()) {
			Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getSoundTypeName(ringtoneType)),
					Toast.LENGTH_LONG).show();
			return;
		}
		if (!hasTelephony() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
			Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
			return;
		}
		
		Intent intent = new Intent(this, SetRingtoneService.class);
		intent.putExtra("com.ixlerel.dev478698.app693130.SetRingtoneService.AUDIO_ITEM", item);
		intent.putExtra("com.ixlerel.dev478698.app693130.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
		intent.putExtra("com.ixlerel.dev478698.app693130.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
		startService(intent);
	}
	
	private boolean hasTelephony() {
		// A missing TelephonyManager counts as telephony present; only PHONE_TYPE_NONE reports
		// none, which also hides the ringtone menu entry.
		TelephonyManager tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		return tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}
	
	/**
	 * -1 means "take the toolbar theme's text color"; any other value is used as given.
	 * indicatorColor is then the theme's inactive variant of it, and the mode buttons use it for
	 * their off state.
	 */
	private void applyColors(int themeColor) {
		if (themeColor == -1) {
			int toolbarThemeId = ThemeAttributes.getResourceId(this, R.attr.toolbar_theme);
			if (toolbarThemeId != 0) {
				int primaryColor = ThemeAttributes.getTextColor(ThemeAttributes.getStyle(this, toolbarThemeId));
				this.primaryColor = primaryColor;
			}
		} else {
			this.primaryColor = themeColor;
		}
		// Without a toolbar theme, inactive indicators fall back to the same color as active ones.
		indicatorColor = primaryColor;
		{
			int toolbarThemeId = ThemeAttributes.getResourceId(this, R.attr.toolbar_theme);
			if (toolbarThemeId != 0) {
				indicatorColor = ThemeAttributes.getInactiveColor(ThemeAttributes.getStyle(this, toolbarThemeId), primaryColor);
			}
		}
		// Play, pause, previous and next buttons, the title and both time labels get primaryColor,
		// and the shuffle and repeat buttons get indicatorColor; updateShuffleIndicator and
		// updateRepeatIndicator recolor those two by mode later.
		ImageView play = (ImageView)findViewById(R.id.play);
		if (play != null) {
			play.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
		}
		ImageView pause = (ImageView)findViewById(R.id.pause);
		if (pause != null) {
			pause.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
		}
		TextView tv = (TextView)findViewById(R.id.track_title);
		if (tv != null) {
			tv.setTextColor(primaryColor);
		}
		tv = (TextView)findViewById(R.id.time_current);
		if (tv != null) {
			tv.setTextColor(primaryColor);
		}
		ImageView prev = (ImageView)findViewById(R.id.prev);
		if (prev != null) {
			prev.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
		}
		ImageView next = (ImageView)findViewById(R.id.next);
		if (next != null) {
			next.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
		}
		ImageView shuffle = (ImageView)findViewById(R.id.indicator_shuffle);
		if (shuffle != null) {
			shuffle.setColorFilter(indicatorColor, PorterDuff.Mode.SRC_IN);
		}
		ImageView repeat = (ImageView)findViewById(R.id.indicator_repeat);
		if (repeat != null) {
			repeat.setColorFilter(indicatorColor, PorterDuff.Mode.SRC_IN);
		}
		tv = (TextView)findViewById(R.id.time_total);
		if (tv != null) {
			tv.setTextColor(primaryColor);
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Needed before onStart registers the three receivers.
		broadcastManager = LocalBroadcastManager.getInstance(this);
		
		setToolbarTitle(R.string.Audioplayer_1587575256_9183e4604e_activity_title);
		ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
		if (stub != null) {
			stub.setLayoutResource(R.layout.music_controls);
			// -1 leaves the inflated layout with the id it declares instead of imposing one; if
			// inflation yields nothing the stub is hidden.
			stub.setInflatedId(-1);
			View inflated = stub.inflate();
			if (inflated == null) {
				stub.setVisibility(View.GONE);
			}
		}
		
		// Each control is optional in the layout; only those found are wired to onClick.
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

		// The list is required: it is used without a null check here and in later handlers.
		recyclerView = (RecyclerView) findViewById(R.id.recycler);
		recyclerView.setHasFixedSize(true);
		layoutManager = new LinearLayoutManager(this);
		recyclerView.setLayoutManager(layoutManager);
		
		if (appColorIndex == -1) {
			appColorIndex = AppColors.getAccentColor(this);
		}
		
		boolean startingTrackInfoDownload = false;
		// Restores what onSaveInstanceState stored. A non-null infoItem means a track-info fetch
		// was running, and it leads to a zero maximum age when the saved playlist is reloaded
		// below.
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			lastBadHtml = savedInstanceState.getString("LastBad7Html");
			infoItem = savedInstanceState.getParcelable("GettingTrackInfo");
			if (infoItem != null) {
				startingTrackInfoDownload = true;
			}
			
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear= savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast  = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription  = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");
			// The restored title is shown at once instead of waiting for the service.
			if (statusText != null) {
				setTrackTitle(statusText);
			}
			progressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		
		Intent intent = getIntent();
		if (intent != null) {
			// -1 when the launching intent has no AutoPlayTrack extra.
			autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
			intent.getBooleanExtra("fromNotification", false);
		}

		autoPlayPending = false;
		// The manager is still busy from an earlier instance, so no new request is sent:
		// expandability is recomputed only on a fresh start, and the spinner is shown if an expand
		// is running. Results reach this instance through its receiver.
		if (Audioplayer_1587575256_9183e4604e_PlaylistManager.isLoadingOrExpanding(this)) {
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this, R.array.Audioplayer_1587575256_9183e4604e_track_types, R.array.Audioplayer_1587575256_9183e4604e_track_files);
				needRefreshAction = playlistExpandable;
			}
			if (Audioplayer_1587575256_9183e4604e_PlaylistManager.isExpanding(this)) {
				expandRefresh();
			}
		} else {
			// Expandable lists are loaded from the saved file, no more than a day old unless track
			// info is being restored. Others are built synchronously right here from the files,
			// titles, descriptions and types arrays.
			playlistExpandable = Playlist.isExpandable(this, R.array.Audioplayer_1587575256_9183e4604e_track_types, R.array.Audioplayer_1587575256_9183e4604e_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				loadSavedPlaylist(!showingTrackInfo && !startingTrackInfoDownload ? oneDayMillisecs() : 0);
			} else {
				Playlist.PlaylistExpander builder = new Playlist.PlaylistExpander(this);
				// The same folder expandPlaylist uses; asset track files are opened relative to it
				// in onPrepareDialog.
				builder.folder = "Audioplayer_1587575256_9183e4604e/playlist_4";
				Playlist.PlaylistExpander resourceBuilder = builder.withResources(this,
						R.array.Audioplayer_1587575256_9183e4604e_track_files,
						R.array.Audioplayer_1587575256_9183e4604e_track_titles,
						R.array.Audioplayer_1587575256_9183e4604e_track_descriptions,
						R.array.Audioplayer_1587575256_9183e4604e_track_types);
				resourceBuilder.source = Playlist.PlaylistSource.AUTOMATIC;
				resourceBuilder.shuffleMode = getShuffleMode();
				resourceBuilder.repeatMode = getRepeatMode();
				// The activity's class name becomes the playlist id, the same id expandPlaylist
				// gives its skeleton playlist.
				resourceBuilder.id = getClass().getName();
				playlist = resourceBuilder.build();
				refreshList();
			}
		}
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		AdHelper.loadContentAd(this,
				((LinearLayout)findViewById(R.id.contentAdLayout)));
		
		// determine display rotation
		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			// The rotation reported by the window manager's default display is stored in
			// lastRotation.
			lastRotation = display.getRotation();
		}
		
		// Theme-derived colors until onToolbarSwatchReady supplies swatch colors.
		applyColors(-1);
	}
	
	/**
	 * Creates the adapter once, then only swaps its playlist. A pending auto-play fires only while
	 * the service is stopped, or paused on a different playlist. The requested track is dropped
	 * either way.
	 */
	private void refreshList() {
		if (recyclerView == null) {
			return;
		}
		if (recyclerView.getAdapter() == null) {
			PlaylistAdapter adapter = new PlaylistAdapter(this, this, this, playlist,
				R.layout.audio_list_row_audioplayer_1587575256_9183e4604e);
			recyclerView.setAdapter(adapter);
		} else {
			PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
			if (adapter != null) {
				adapter.setPlaylist(playlist);
			}
		}
		// Scrolls to the index saved by saveListPosition in the activity's own preferences,
		// defaulting to the top.
		restoreListPosition();
		if (playlist != null && audioService != null) {
			if (autoPlayTrack >= 0) {
				boolean samePlaylist = playlist.isSameAs(audioService.getPlaylist());
				if (audioService.isStopped() ||
						(audioService.isPaused() && !samePlaylist)) {
					playTrack(autoPlayTrack);
				}
				autoPlayTrack = -1;
			} else if (autoPlayPending) {
				boolean samePlaylist = playlist.isSameAs(audioService.getPlaylist());
				if (audioService.isStopped() ||
						(audioService.isPaused() && !samePlaylist)) {
					playTrack(0);
				}
			} else {
				// With nothing pending, autoPlayPending is not touched.
				return;
			}
			autoPlayPending = false;
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		// Cancelling the progress dialog cancels the running fetch and forgets its item, so no
		// result dialog appears later. removeDialog discards the dialog, so it is rebuilt on next
		// use.
		case TRACK_INFO_PROGRESS_DIALOG: {
			ProgressDialog progress = new ProgressDialog(this);
			progress.setMessage(getString(R.string.getting_track_info));
			progress.setIndeterminate(true);
			progress.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					if (infoTask != null) {
						infoTask.cancel(true);
						infoTask = null;
						infoItem = null;
						removeDialog(TRACK_INFO_PROGRESS_DIALOG);
					}
				}
			});
			return progress;
		}
		case TRACK_INFO_DIALOG:
			// The inflated layout is kept in trackInfoView for onPrepareDialog, which fills it,
			// and onSaveInstanceState, which reads its scroll offset.
			trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
			return new AlertDialog.Builder(this).setTitle(R.string.audio_context_menu_track_info)
					.setView(trackInfoView)
					.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// OK and cancel both clear the flag, so a later recreation does not
							// reopen the info dialog.
							showingTrackInfo = false;
						}
					})
					.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							showingTrackInfo = false;
						}
					}).create();
		}
		return super.onCreateDialog(id);
	}
	
	View trackInfoView;
	int trackInfoScrollY;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		switch (id) {
		case TRACK_INFO_DIALOG:
			// Each section (title, artist, album, year, stream status, description) is filled from
			// the trackInfo fields; a section with an empty value has its heading, divider and
			// text hidden. Title alone falls back to a "no title" text.
			if (showingTrackInfo && trackInfoView != null) {
				TextView title = (TextView) trackInfoView.findViewById(R.id.title_text);
				if (title != null) {
					title.setText(trackInfoTitle != null && trackInfoTitle.length() > 0
							? trackInfoTitle : getString(R.string.track_has_no_title));
				}
				View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
				View artistLine = trackInfoView.findViewById(R.id.artist_line);
				TextView artist = (TextView) trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (artistHeading != null) artistHeading.setVisibility(View.VISIBLE);
					if (artistLine != null) artistLine.setVisibility(View.VISIBLE);
					if (artist != null) {
						artist.setText(trackInfoArtist);
						artist.setVisibility(View.VISIBLE);
					}
				} else {
					if (artistHeading != null) artistHeading.setVisibility(View.GONE);
					if (artistLine != null) artistLine.setVisibility(View.GONE);
					if (artist != null) artist.setVisibility(View.GONE);
				}
				View albumHeading = trackInfoView.findViewById(R.id.album_heading);
				View albumLine = trackInfoView.findViewById(R.id.album_line);
				TextView album = (TextView) trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (albumHeading != null) albumHeading.setVisibility(View.VISIBLE);
					if (albumLine != null) albumLine.setVisibility(View.VISIBLE);
					if (album != null) {
						album.setText(trackInfoAlbum);
						album.setVisibility(View.VISIBLE);
					}
				} else {
					if (albumHeading != null) albumHeading.setVisibility(View.GONE);
					if (albumLine != null) albumLine.setVisibility(View.GONE);
					if (album != null) album.setVisibility(View.GONE);
				}
				View yearHeading = trackInfoView.findViewById(R.id.year_heading);
				View yearLine = trackInfoView.findViewById(R.id.year_line);
				TextView year = (TextView) trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (yearHeading != null) yearHeading.setVisibility(View.VISIBLE);
					if (yearLine != null) yearLine.setVisibility(View.VISIBLE);
					if (year != null) {
						year.setText(trackInfoYear);
						year.setVisibility(View.VISIBLE);
					}
				} else {
					if (yearHeading != null) yearHeading.setVisibility(View.GONE);
					if (yearLine != null) yearLine.setVisibility(View.GONE);
					if (year != null) year.setVisibility(View.GONE);
				}
				View shoutCastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
				View shoutCastLine = trackInfoView.findViewById(R.id.shoutcast_line);
				TextView shoutCast = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (shoutCastHeading != null) shoutCastHeading.setVisibility(View.VISIBLE);
					if (shoutCastLine != null) shoutCastLine.setVisibility(View.VISIBLE);
					if (shoutCast != null) {
						shoutCast.setText(trackInfoShoutcast);
						shoutCast.setVisibility(View.VISIBLE);
					}
				} else {
					if (shoutCastHeading != null) shoutCastHeading.setVisibility(View.GONE);
					if (shoutCastLine != null) shoutCastLine.setVisibility(View.GONE);
					if (shoutCast != null) shoutCast.setVisibility(View.GONE);
				}
				View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
				View descriptionLine = trackInfoView.findViewById(R.id.description_line);
				TextView description = (TextView) trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if (descriptionHeading != null) descriptionHeading.setVisibility(View.VISIBLE);
					if (descriptionLine != null) descriptionLine.setVisibility(View.VISIBLE);
					if (description != null) {
						description.setText(trackInfoDescription);
						description.setVisibility(View.VISIBLE);
						
						final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null) {
							// The scroll is posted so it runs after layout; restoring it directly
							// would scroll a view with no measured content.
							scrollView.post(new Runnable() {
								@Override public void run() {
									scrollView.scrollTo(0, trackInfoScrollY);
								}
							});
						}
					}
				} else {
					if (descriptionHeading != null) descriptionHeading.setVisibility(View.GONE);
					if (descriptionLine != null) descriptionLine.setVisibility(View.GONE);
					if (description != null) description.setVisibility(View.GONE);
				}
			}
			break;
		case TRACK_INFO_PROGRESS_DIALOG: {
			// Starts the fetch for infoItem. Live streams get stream metadata, asset tracks are
			// read from the APK's assets, and other tracks are read by URL; each path closes this
			// dialog through the handler.
			final AudioItem item = infoItem;
			if (item != null) {
				if (item.type.isLive()) {
					// A stream URI whose last metadata fetch failed is not fetched again; the
					// dialog opens with empty metadata, showing just the title and description.
					if (isNewHtml(item.uri)) {
						infoItem = item;
						AudioLoader.Listener dataCallbacks = new AudioLoader.Listener() {
							@Override
							public void onError(String url, int code) {
								// A failed fetch also ends in onMetadataLoaded(null), which records it.
							}

							@Override
							public void onMetadataLoaded(StreamMetadata metadata) {
								// null metadata marks failure: the URI is remembered in
								// lastBadHtml so the next request skips the fetch, and the user
								// gets a toast.
								if (metadata != null) {
									lastBadHtml = null;
									fetchTrackInfo(item, metadata);
								} else {
									lastBadHtml = item.uri;
									infoTask = null;
									infoItem = null;
									if (handler != null) {
										handler.post(new Runnable() {
											@Override public void run() {
												removeDialog(TRACK_INFO_PROGRESS_DIALOG);
												showToast(getString(R.string.error_could_not_get_selected_item));
											}
										});
									}
								}
							}
						};
						AudioLoader streamTask = new AudioLoader(dataCallbacks);
						infoTask = streamTask;
						streamTask.execute(item.uri);
					} else {
						fetchTrackInfo(item, StreamMetadata.empty());
					}
				} else {
					infoItem = item;
					TrackInfoTask.Listener fileCallbacks = new TrackInfoTask.Listener() {
						@Override
						public void onTrackInfo(final String title, final String album, final String artist,
								final String year) {
							// The task is done, so its references are cleared before the UI work
							// is posted to the main thread.
							infoTask = null;
							infoItem = null;
							if (handler != null) {
								handler.post(new Runnable() {
									@Override public void run() {
										removeDialog(TRACK_INFO_PROGRESS_DIALOG);
										// An empty title read from the file falls back to the
										// playlist title; stream status is blank for files.
										trackInfoTitle = title != null && title.length() > 0 ? title : item.title;
										trackInfoAlbum = album;
										trackInfoArtist = artist;
										trackInfoYear = year;
										trackInfoShoutcast = "";
										trackInfoDescription = item.description;
										trackInfoScrollY = 0;
										showingTrackInfo = true;
										showDialog(TRACK_INFO_DIALOG);
									}
								});
							}
						}
					};
					if (item.isAsset()) {
						AssetInfoTask assetTask = new AssetInfoTask(fileCallbacks);
						infoTask = assetTask;
						try {
							String fileName = item.uri;
							// Asset names are relative to the playlist folder. Example: folder
							// "Audioplayer_1587575256_9183e4604e/playlist_4" and URI "a.mp3" open
							// "Audioplayer_1587575256_9183e4604e/playlist_4/a.mp3". An empty
							// folder leaves the URI as is.
							String folder = playlist != null ? playlist.folder : null;
							if (folder != null && !"".equals(folder)) {
								fileName = folder + "/" + fileName;
							}
							assetTask.execute(getAssets().openFd(fileName));
						} catch (IOException e1) {
							e1.printStackTrace();
							infoTask = null;
							infoItem = null;
							if (handler != null) {
								handler.post(new Runnable() {
									@Override public void run() {
										removeDialog(TRACK_INFO_PROGRESS_DIALOG);
										showToast(getString(R.string.error_could_not_get_selected_item));
									}
								});
							}
						}
					} else {
						UrlInfoTask fileTask = new UrlInfoTask(fileCallbacks);
						infoTask = fileTask;
						fileTask.execute(item.uri);
					}
				}
			} else {
				// Reached when the dialog is prepared with no item, such as after the fetch state
				// was cleared; the dialog is removed and a toast shown.
				if (handler != null) {
					handler.post(new Runnable() {
						@Override public void run() {
							removeDialog(TRACK_INFO_PROGRESS_DIALOG);
							showToast(getString(R.string.error_could_not_get_selected_item));
						}
					});
				}
			}
			break;
		}
		}
	}
	
	/**
	 * Item whose info is being fetched. It is saved in the instance state so a recreated activity
	 * resumes the fetch, and it is cleared when the fetch ends or is cancelled.
	 */
	AudioItem infoItem;
	TrackInfoTask infoTask;
	/**
	 * URI of the last stream whose metadata fetch failed. It is volatile because the loader
	 * callback writes it and the main thread reads it in isNewHtml, and it is kept across
	 * recreation.
	 */
	volatile String lastBadHtml;
	
	/**
	 * Clears the fetch state, then on the main thread swaps the progress dialog for the info
	 * dialog filled by populateTrackInfo, starting scrolled to the top.
	 */
	private void fetchTrackInfo(final AudioItem item, final StreamMetadata streamMetadata) {
		infoTask = null;
		infoItem = null;
		if (handler != null) {
			handler.post(new Runnable() {
				@Override public void run() {
					removeDialog(TRACK_INFO_PROGRESS_DIALOG);
					populateTrackInfo(item, streamMetadata);
					trackInfoScrollY = 0;
					showingTrackInfo = true;
					showDialog(TRACK_INFO_DIALOG);
					isNewHtml(item.uri);
				}
			});
		}
	}
	
	private boolean isNewHtml(String html) {
		// A null URI is never "new", so no fetch is started for it.
		return html != null && !html.equals(lastBadHtml);
	}
	
	private void populateTrackInfo(AudioItem item, StreamMetadata meta) {
		String shoutcast = "";
		// Compared by reference with StreamMetadata.empty(), the value passed when no fetch was
		// made. Real metadata puts the current song two line separators below the item title, e.g.
		// "Radio" and song "Tune" become "Radio", a blank line, then "Tune".
		if (meta != null && meta != StreamMetadata.empty()) {
			String separator = System.getProperty("line.separator");
			trackInfoTitle = (meta.getSongTitle().length() > 0 ? item.title + separator + separator + meta.getSongTitle() : item.title);
			// A nonzero streamStatus counts as online.
			shoutcast = getString(meta.streamStatus != 0
					? R.string.metadata_status_online : R.string.metadata_status_offline)
					+ separator + getString(R.string.metadata_current_listeners, meta.currentListeners, meta.uniqueListeners)
					+ separator + getString(R.string.metadata_peak_listeners, meta.peakListeners)
					+ separator + getString(R.string.metadata_max_listeners, meta.maxListeners)
					+ separator + getString(R.string.metadata_bitrate, meta.bitrate);
		} else {
			trackInfoTitle = item.title;
		}
		trackInfoShoutcast = shoutcast;
		// Streams carry no artist, album or year here; empty strings hide those sections in
		// onPrepareDialog.
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDescription = item.description;
	}

	/**
	 * Gives the service a new playlist without losing its place. If the service holds an
	 * equivalent list that is not our object, its current track is located in the new list and the
	 * new list takes over its current index and player state. If the service plays an unrelated
	 * list, nothing changes.
	 */
	private void attachPlaylist(Playlist newPlaylist) {
		if (audioService != null && newPlaylist != null) {
			Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null) {
				if (!servicePlaylist.equals(playlist)) {
					if (!servicePlaylist.isSameAs(newPlaylist)) {
						return;
					}
					// The service list's own index is trusted only if it points at the service's
					// current item; otherwise the item is searched in the new list by identity,
					// then by URI, and -1 means not found.
					int index = servicePlaylist.getCurrentIndex();
					if (index == -1 || !AudioItem.areSame(servicePlaylist.getItem(index), audioService.getCurrentItem())) {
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
					if (newPlaylist.isValidIndex(index)) {
						newPlaylist.setCurrentIndex(index);
					}
				}
				// Copies the service's playback state so rows for the new list show the correct
				// state.
				newPlaylist.playerState = audioService.getState();
			}
			audioService.setPlaylist(newPlaylist);
			audioService.trackIndex = 0;
		}
	}
	
	/**
	 * Places a skeleton playlist, with folder, modes and id, in the manager's static slot, then
	 * asks the manager to expand it from the four resource arrays and save the result. The answer
	 * arrives as a PLAYLIST_EXPANDED or ERROR broadcast, and the spinner runs until then.
	 */
	private void expandPlaylist() {
		Intent expandIntent = new Intent("com.ixlerel.dev478698.app693130.Audioplayer_1587575256_9183e4604e.PlaylistManager.action.EXPAND",
				null, getApplicationContext(), Audioplayer_1587575256_9183e4604e_PlaylistManager.class);
		Playlist.PlaylistExpander builder = new Playlist.PlaylistExpander(this);
		builder.folder = "Audioplayer_1587575256_9183e4604e/playlist_4";
		builder.source = Playlist.PlaylistSource.AUTOMATIC;
		builder.shuffleMode = getShuffleMode();
		builder.repeatMode = getRepeatMode();
		builder.id = getClass().getName();
		Audioplayer_1587575256_9183e4604e_PlaylistManager.setCurrentPlaylist(builder.build());
		expandIntent.putExtra("com.ixlerel.dev478698.app693130.PlaylistManager.extra.FILES_RES_ID", R.array.Audioplayer_1587575256_9183e4604e_track_files);
		expandIntent.putExtra("com.ixlerel.dev478698.app693130.PlaylistManager.extra.TITLES_RES_ID", R.array.Audioplayer_1587575256_9183e4604e_track_titles);
		expandIntent.putExtra("com.ixlerel.dev478698.app693130.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audioplayer_1587575256_9183e4604e_track_descriptions);
		expandIntent.putExtra("com.ixlerel.dev478698.app693130.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audioplayer_1587575256_9183e4604e_track_types);
		expandIntent.putExtra("com.ixlerel.dev478698.app693130.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
		expandIntent.putExtra("com.ixlerel.dev478698.app693130.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
		startService(expandIntent);
		expandRefresh();
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// infoItem is stored only while a fetch is pending, so its presence on restore means
		// "resume the fetch".
		if (infoItem != null) {
			outState.putParcelable("GettingTrackInfo", infoItem);
		}
		outState.putString("LastBad7Html", lastBadHtml);
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// The scroll offset is read only while the info dialog is shown and its view exists;
		// otherwise the last stored value is kept.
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
		outState.putBoolean("StartProgressWhenActionReady", progressWhenReady);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}

	@Override
	public void onStart() {
		super.onStart();
		playerType = PodcastPreferences.getPlayerType(this);
		// bindingService guards against issuing a second bind while one is in flight; both
		// services are bound together, and onStop releases them together.
		if (!serviceBound && !bindingService) {
			bindingService = true;
			Intent intent = new Intent("com.ixlerel.dev478698.app693130.audio.action.START", null, this, AudioService.class);
			// The player type sent in this intent is 0, not the playerType read above.
			intent.putExtra("com.ixlerel.dev478698.app693130.extra.PLAYER_TYPE", 0);
			bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
			bindService(new Intent(this, AudioCacheService.class), cacheServiceConnection, Context.BIND_AUTO_CREATE);
		}

		// Each receiver is created and registered once per start; onStop unregisters it and nulls
		// the field, so the next onStart registers afresh.
		if (audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter("com.ixlerel.dev478698.app693130.broadcast.STATE_CHANGED");
			filter.addAction("com.ixlerel.dev478698.app693130.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.ixlerel.dev478698.app693130.broadcast.POSITION_CHANGED");
			filter.addAction("com.ixlerel.dev478698.app693130.broadcast.TRACK_CHANGED");
			filter.addAction("com.ixlerel.dev478698.app693130.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new AudioServiceReceiver();
			if (audioServiceReceiver != null) {
				broadcastManager.registerReceiver(audioServiceReceiver, filter);
			}
		}
		
		if (ringtoneReceiver == null) {
			IntentFilter filter = new IntentFilter("com.ixlerel.dev478698.app693130.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.ixlerel.dev478698.app693130.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new SetRingtoneReceiver();
			if (ringtoneReceiver != null) {
				broadcastManager.registerReceiver(ringtoneReceiver, filter);
			}
		}
		if (playlistReceiver == null) {
			IntentFilter filter = new IntentFilter("com.ixlerel.dev478698.app693130.Audioplayer_1587575256_9183e4604e.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.ixlerel.dev478698.app693130.Audioplayer_1587575256_9183e4604e.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.ixlerel.dev478698.app693130.Audioplayer_1587575256_9183e4604e.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.ixlerel.dev478698.app693130.Audioplayer_1587575256_9183e4604e.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.ixlerel.dev478698.app693130.Audioplayer_1587575256_9183e4604e.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistReceiver = new PlaylistManagerReceiver();
			if (playlistReceiver != null) {
				broadcastManager.registerReceiver(playlistReceiver, filter);
			}
		}
		
		// Before the service connects this shows the idle state: disabled seek bar, 0:00 times and
		// the no-track title.
		updateControls();
	}
	
	private void savePlaylistState() {
		Intent saveIntent = new Intent("com.ixlerel.dev478698.app693130.Audioplayer_1587575256_9183e4604e.PlaylistManager.action.SAVE",
				null, this, Audioplayer_1587575256_9183e4604e_PlaylistManager.class);
		saveIntent.putExtra("com.ixlerel.dev478698.app693130.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
		// The playlist is handed over through the manager's static slot before the save is
		// requested; the intent carries only the file name.
		Audioplayer_1587575256_9183e4604e_PlaylistManager.setCurrentPlaylist(playlist);
		startService(saveIntent);
	}
	
	/**
	 * SHUFFLE keeps the current drawable and colors it active; SEQUENTIAL and any other mode
	 * restore the shuffle drawable with the inactive color.
	 */
	void updateShuffleIndicator(Playlist.ShuffleMode shuffleMode) {
		ImageButton shuffleButton = (ImageButton) findViewById(R.id.indicator_shuffle);
		if (shuffleButton != null) {
			switch (shuffleMode) {
			case SHUFFLE:
				shuffleButton.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
				break;
			case SEQUENTIAL:
				shuffleButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
				shuffleButton.setColorFilter(indicatorColor, PorterDuff.Mode.SRC_IN);
				break;
			default:
				shuffleButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
				shuffleButton.setColorFilter(indicatorColor, PorterDuff.Mode.SRC_IN);
				break;
			}
		}
	}

	/**
	 * Our playlist is reshuffled when shuffle is turned on. The service's copy is reshuffled only
	 * if it is not the same object as ours. The mode is persisted synchronously with commit().
	 */
	void setShuffleMode(Playlist.ShuffleMode shuffleMode, String message) {
		if (playlist != null) {
			// Switching to SEQUENTIAL only sets the mode; nothing here restores the earlier order.
			playlist.shuffleMode = shuffleMode;
			if (shuffleMode == Playlist.ShuffleMode.SHUFFLE) {
				playlist.shuffle();
			}
		}
		Playlist servicePlaylist = null;
		if (audioService != null) {
			servicePlaylist = audioService.getPlaylist();
		}
		if (servicePlaylist != null) {
			servicePlaylist.shuffleMode = shuffleMode;
			boolean shuffle = shuffleMode == Playlist.ShuffleMode.SHUFFLE
					&& (playlist == null || !servicePlaylist.equals(playlist));
			if (shuffle) {
				servicePlaylist.shuffle();
			}
		}
		updateShuffleIndicator(shuffleMode);
		SharedPreferences settings = getPrefs();
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				editor.putString(PLAYLIST_MODE, shuffleMode.name());
				editor.commit();
			}
		}
		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}
	
	private void showToast(String message) {
		if (message != null && message.length() > 0) {
			// One Toast is reused and its text replaced, so a fast series of mode changes updates
			// one message instead of queueing many.
			if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null) {
				toast.setText(message);
				toast.show();
			}
		}
	}

	private Toast toast = null;
	
	/**
	 * OFF uses the plain repeat icon in the inactive color, ONE_TRACK the repeat-one icon and
	 * ALL_TRACKS the plain icon, both in the active color.
	 */
	void updateRepeatIndicator(Playlist.RepeatMode repeatMode) {
		ImageView repeatButton = (ImageView) findViewById(R.id.indicator_repeat);
		if (repeatButton != null) {
			switch (repeatMode) {
			case OFF:
				repeatButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
				repeatButton.setColorFilter(indicatorColor, PorterDuff.Mode.SRC_IN);
				break;
			case ONE_TRACK:
				repeatButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
				repeatButton.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
				break;
			case ALL_TRACKS:
				repeatButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
				repeatButton.setColorFilter(ThemeAttributes.getColor(this, R.attr.colorPrimary));
				repeatButton.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
				break;
			default:
				repeatButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
				repeatButton.setColorFilter(indicatorColor, PorterDuff.Mode.SRC_IN);
				break;
			}
		}
	}

	/**
	 * Applies the mode to the service and our playlist, updates the button, and stores the mode
	 * name synchronously with commit() under PLAYLIST_OPTIONS_REPEAT.
	 */
	void setRepeatMode(Playlist.RepeatMode repeatMode, String message) {
		if (audioService != null) {
			audioService.setRepeatMode(repeatMode);
		}
		if (playlist != null) {
			playlist.repeatMode = repeatMode;
		}
		updateRepeatIndicator(repeatMode);
		SharedPreferences settings = getPrefs();
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				editor.putString(PLAYLIST_OPTIONS_REPEAT, repeatMode.name());
				editor.commit();
			}
		}
		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}
	
	/**
	 * Keys in the getPrefs file. loadRepeatMode and loadShuffleMode read them back with
	 * Enum.valueOf, so only constant names may be stored.
	 */
	static final String PLAYLIST_OPTIONS_REPEAT = "REPEAT_MODE";
	
	static final String PLAYLIST_MODE = "PLAYLIST_MODE";

	/**
	 * One listener serves both buttons and tells them apart by the `which` value (BUTTON_POSITIVE
	 * or BUTTON_NEGATIVE); the separate cancel listener covers dismissal.
	 */
	void showConfirmDialog(String message, DialogInterface.OnClickListener listener,
			DialogInterface.OnCancelListener cancelListener) {
		new AlertDialog.Builder(this)
				.setMessage(message)
				.setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener)
				.setOnCancelListener(cancelListener).create().show();
	}
	
	private void updatePlayPause(boolean starting) {
		// Pause shows only if starting is true and the service plays our playlist; exactly one of
		// play and pause is visible whenever both buttons exist.
		boolean playing = starting && isPlayingPlaylist();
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
	 * The seek bar is looked up afresh on each call, since onStop nulls it. With the service on
	 * our playlist, the maximum, position, times and title come from the service and the
	 * one-second poll starts if playing. Otherwise everything is reset to idle.
	 */
	private void updateControls() {
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar == null) return;
		if (audioService != null && isPlayingPlaylist()) {
			seekBar.setEnabled(true);
			if (audioService.hasTrack()) {
				seekBar.setMax(audioService.getDuration());
				// The service title replaces the line only when there is no title view or status
				// yet, or the line shows the no-track text, so an error message is not
				// overwritten.
				if (trackTitleView == null || statusText == null || statusText.equals(getString(R.string.no_track))) {
					setTrackTitle(audioService.getNowPlayingText());
				}
				int position = audioService.getPosition();
				if (position != -1) {
					seekBar.setProgress(position);
					setCurrentTime(TimeFormatter.format(position));
				} else {
					seekBar.setProgress(0);
					setCurrentTime("0:00");
				}
				int totalTime = audioService.getDuration();
				setTotalTime(totalTime != -1 ? TimeFormatter.format(totalTime) : "0:00");
				if (audioService.isPlaying()) {
					seekBar.postDelayed(progressRunnable, 1000);
				}
			} else {
				seekBar.setProgress(0);
			}
			seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
				}
				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
				}
				@Override
				public void onProgressChanged(SeekBar bar, int position, boolean fromUser) {
					// Only user drags count; seeks go to the service only while it plays our
					// playlist, but the time label follows the drag either way.
					if (fromUser && audioService != null) {
						if (isPlayingPlaylist()) {
							audioService.seekTo(position);
						}
						setCurrentTime(TimeFormatter.format(position));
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
			stopBlink();
			// Redrawn so rows drop any playing marks.
			RecyclerView.Adapter adapter = recyclerView.getAdapter();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
	}

	private void resetProgress() {
		if (seekBar == null) {
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}
		if (seekBar != null) {
			seekBar.setProgress(0);
		}
		setCurrentTime("0:00");
	}
	
	private boolean isPlayingPlaylist() {
		// False while the service is unbound or we have no playlist; otherwise Playlist.isSameAs
		// compares our list with the service's.
		return audioService != null && playlist != null
				&& playlist.isSameAs(audioService.getPlaylist());
	}
	
	/**
	 * Marks the track current in our list, gives the service our list with track index 0 and
	 * autoplay off, then sends the play action with the real index in the TRACK_INDEX extra.
	 * Nothing happens if the adapter has no item at that position or the service is not bound yet.
	 */
	private void playTrack(int selectedItem) {
		if (playlist != null) {
			playlist.setCurrentIndex(selectedItem);
		}
		PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
		AudioItem item = adapter != null ? (AudioItem) adapter.getItem(selectedItem) : null;
		if (item != null) {
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.trackIndex = 0;
				audioService.setAutoPlay(false);
				Intent playIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
				playIntent.putExtra("com.ixlerel.dev478698.app693130.extra.TRACK_INDEX", selectedItem);
				startService(playIntent);
				// Forces setTrackTitle to look the title view up again.
				trackTitleView = null;
				// If the connection dropped, the same intent is used to bind again, and
				// onServiceConnected refreshes the controls; otherwise they are refreshed now.
				if (!serviceBound) {
					bindingService = true;
					bindService(playIntent, serviceConnection, Context.BIND_AUTO_CREATE);
				} else {
					updateControls();
				}
			}
		}
	}

	@Override
	public void onItemClick(int position) {
		// Negative positions, such as a row no longer in the adapter, are ignored.
		if (position < 0) {
			return;
		}

		playTrack(position);
		getEventName();
		getActivityTitleForAnalytics();
	}

	/**
	 * Respond to context menu triggered from PlaylistAdapter.
	 * 
	 * @param m
	 *            the menu handle
	 * @param itemIndex
	 *            the position that was "pressed"
	 */
	@Override
	public void onCreateItemContextMenu(ContextMenu m, int itemIndex) {
		if (playlist != null) {
			if (playlist.isValidIndex(itemIndex)) {
				AudioItem item = playlist.getItem(itemIndex);
				if (item != null) {
					// Each entry's group id is the action and its item id the track index;
					// onContextItemSelected decodes them with getGroupId and getItemId. Track info
					// is offered only when the row has an item, and the ringtone entry also needs
					// telephony.
					m.setHeaderTitle(item.title);
					
					m.add(CONTEXT_MENU_TRACK_INFO, itemIndex, 0, R.string.audio_context_menu_track_info);
				} else {
					m.setHeaderTitle(R.string.audio_context_menu_title);
				}

				if (showRingtoneMenu && hasTelephony()) {
					m.add(CONTEXT_MENU_RINGTONE, itemIndex, 0, R.string.audio_context_menu_ringtone);
				}
				if (showNotificationMenu) {
					m.add(CONTEXT_MENU_NOTIFICATION_SOUND, itemIndex, 0, R.string.audio_context_menu_notification_sound);
				}
				if (showAlarmMenu) {
					m.add(CONTEXT_MENU_ALARM_SOUND, itemIndex, 0, R.string.audio_context_menu_alarm_sound);
				}
				if (showShareMenu) {
					m.add(CONTEXT_MENU_SHARE, itemIndex, 0, R.string.audio_context_menu_share);
				}
			}
		}
	}

	/**
	 * Handle selected context menu item.
	 * 
	 * @param item
	 *            the menu item that was selected
	 */
	@Override
	public boolean onContextItemSelected(final MenuItem item) {
		int index = item.getItemId();
		// -1 means no track index, so the base class handles the item.
		if (index == -1) {
			return super.onContextItemSelected(item);
		}
		Intent intent;
		AudioItem audioItem;
		switch (item.getGroupId()) {
		case CONTEXT_MENU_RINGTONE:
			if (!showRingtoneMenu) {
				break;
			}
			// On API 23 and up the write-settings grant is obtained first; setSoundWithPermission
			// then handles the storage permission before the sound is set. The same order holds
			// for all three sound types.
			if (canWriteSettings()) {
				setSoundWithPermission(CONTEXT_MENU_RINGTONE, index);
			} else {
				requestWriteSettingsThenSet(CONTEXT_MENU_RINGTONE, index);
			}
			break;
		case CONTEXT_MENU_NOTIFICATION_SOUND:
			if (!showNotificationMenu) {
				break;
			}
			if (canWriteSettings()) {
				setSoundWithPermission(CONTEXT_MENU_NOTIFICATION_SOUND, index);
			} else {
				requestWriteSettingsThenSet(CONTEXT_MENU_NOTIFICATION_SOUND, index);
			}
			break;
		case CONTEXT_MENU_ALARM_SOUND:
			if (!showAlarmMenu) {
				break;
			}
			if (canWriteSettings()) {
				setSoundWithPermission(CONTEXT_MENU_ALARM_SOUND, index);
			} else {
				requestWriteSettingsThenSet(CONTEXT_MENU_ALARM_SOUND, index);
			}
			break;
		case CONTEXT_MENU_TRACK_INFO:
			if (playlist != null) {
				AudioItem trackItem = playlist.getItem(index);
				if (trackItem != null) {
					// The item is stored before showDialog, because onPrepareDialog of the
					// progress dialog reads infoItem to start the fetch.
					infoItem = trackItem;
					showDialog(TRACK_INFO_PROGRESS_DIALOG);
				}
			}
			break;
		case CONTEXT_MENU_PLAY:
		case CONTEXT_MENU_PLAY_BODY:
			playTrack(index);
			getEventName();
			getActivityTitleForAnalytics();
			break;
		case CONTEXT_MENU_SHARE:
			if (!showShareMenu) {
				break;
			}
			String description = "";
			if (playlist != null) {
				audioItem = playlist.getItem(index);
				if (audioItem != null) {
					// The ACTION_SEND text comes from describeItem, with the app name as fallback
					// text.
					description = describeItem(audioItem);
					if (description.length() == 0) {
						description = getString(R.string.listening_to, AppColors.getAppName(this, appColorIndex));
					}
					intent = new Intent(Intent.ACTION_SEND);
					intent.setType("text/plain");
					intent.putExtra(Intent.EXTRA_TEXT, description);
					startActivity(intent);
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
			break;
		case CONTEXT_MENU_CACHE_PRIORITIZE: {
			if (audioService == null || playlist == null) {
				break;
			}
			boolean changed = false;
			// For the track now playing from our list, playback restarts at 0 and its cached
			// progress is reset. For any other track only the cached progress is reset, which
			// needs a bound cache service.
			if (isPlayingPlaylist() && playlist.isCurrentIndex(index)) {
				audioService.trackIndex = 0;
				audioService.setAutoPlay(false);
				audioService.seekTo(0);
				if (audioCacheService != null) {
					audioCacheService.setProgress(playlist.getUri(index), 0);
				}
				changed = true;
			} else if (audioCacheService != null) {
				audioCacheService.setProgress(playlist.getUri(index), 0);
				changed = true;
			}
			if (changed) {
				RecyclerView.Adapter adapter = recyclerView.getAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
			break;
		}
		case CONTEXT_MENU_PAUSE: {
			// Pause and stop act only on the track the service is playing from our playlist;
			// requests for other rows are ignored.
			if (audioService != null && playlist != null && isPlayingPlaylist() && playlist.isCurrentIndex(index)) {
				audioService.trackIndex = 0;
				audioService.setAutoPlay(false);
				intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
				startService(intent);
			}
			break;
		}
		case CONTEXT_MENU_STOP_PLAYBACK: {
			if (audioService != null && playlist != null && isPlayingPlaylist() && playlist.isCurrentIndex(index)) {
				audioService.trackIndex = 0;
				audioService.setAutoPlay(false);
				intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
				startService(intent);
			}
			break;
		}
		case CONTEXT_MENU_CACHE_DOWNLOAD: {
			if (playlist == null) {
				break;
			}
			audioItem = playlist.getItem(index);
			if (audioItem == null) {
				break;
			}
			// Live streams and non-cacheable items cannot be downloaded. With no bound cache
			// service, the download is requested by starting it with a DOWNLOAD intent and
			// autoplay off.
			if (!audioItem.isCacheable() || audioItem.type.isLive()) {
				break;
			}
			if (audioCacheService == null) {
				intent = new Intent("com.ixlerel.dev478698.app693130.AudioCache.action.DOWNLOAD", null, getApplicationContext(),
						AudioCacheService.class);
				intent.putExtra("com.ixlerel.dev478698.app693130.extra.FROM_URI", audioItem.uri);
				intent.putExtra("com.ixlerel.dev478698.app693130.extra.AUTOPLAY", false);
				startService(intent);
			} else {
				audioCacheService.download(audioItem.uri);
			}
			break;
		}
		case CONTEXT_MENU_CACHE_QUEUE: {
			if (playlist == null) {
				break;
			}
			audioItem = playlist.getItem(index);
			if (audioItem == null) {
				break;
			}
			if (!audioItem.isCacheable() || audioItem.type.isLive()) {
				break;
			}
			// Two separate RequestIdGenerator codes keep the play and load PendingIntents from replacing
			// each other. The play intent starts this track once its download finishes. The load
			// intent lets the audio service reload the saved playlist.
			int reqCode = RequestIdGenerator.next();
			Playlist autoPlayPl = playlist;
			AudioItem autoPlayItem = audioItem;
			String autoPlayTitle = autoPlayItem.title;
			Intent playIntent = new Intent("com.ixlerel.dev478698.app693130.audio.action.PLAY", null, this, AudioService.class);
			playIntent.putExtra("com.ixlerel.dev478698.app693130.extra.TRACK_INDEX", index);
			playIntent.putExtra("com.ixlerel.dev478698.app693130.extra.PLAYER_TYPE", 0);
			if (autoPlayPl != null) {
				playIntent.putExtra("com.ixlerel.dev478698.app693130.extra.PLAYLIST_ID", autoPlayPl.id);
			}
			playIntent.putExtra("com.ixlerel.dev478698.app693130.extra.PLAYLIST_MANAGER_PREFIX",
					Audioplayer_1587575256_9183e4604e_PlaylistManager.getActionPrefix());
			if (autoPlayTitle != null && !autoPlayTitle.isEmpty()) {
				playIntent.putExtra("com.ixlerel.dev478698.app693130.extra.TITLE", autoPlayTitle);
			}
			Intent loadIntent = Audioplayer_1587575256_9183e4604e_PlaylistManager.createLoadIntent(this, PLAYLIST_FILENAME);
			playIntent.putExtra("com.ixlerel.dev478698.app693130.extra.PLAYLIST_LOAD_INTENT",
					PendingIntent.getService(this, RequestIdGenerator.next(), loadIntent, 0));
			// reqCode was drawn first, before the load intent's code, so the two PendingIntents
			// carry different request codes.
			PendingIntent autoPlayIntent = PendingIntent.getService(this, reqCode, playIntent, 0);
			if (autoPlayIntent != null) {
				if (audioCacheService != null) {
					audioCacheService.startDownload(autoPlayItem.uri, false, true, autoPlayIntent);
				} else {
					intent = new Intent("com.ixlerel.dev478698.app693130.AudioCache.action.DOWNLOAD", null, getApplicationContext(),
							AudioCacheService.class);
					intent.putExtra("com.ixlerel.dev478698.app693130.extra.FROM_URI", audioItem.uri);
					intent.putExtra("com.ixlerel.dev478698.app693130.extra.AUTOPLAY", true);
					intent.putExtra("com.ixlerel.dev478698.app693130.extra.AUTOPLAY_INTENT", autoPlayIntent);
					startService(intent);
				}
				getEventName();
				getActivityTitleForAnalytics();
			} else {
				// No PendingIntent was obtained, so no download starts and the user is told.
				Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
			}
			break;
		}
		case CONTEXT_MENU_CACHE_DELETE: {
			if (playlist == null) {
				break;
			}
			audioItem = playlist.getItem(index);
			if (audioItem == null) {
				break;
			}
			// Deletion works whether or not the cache service is bound, by direct call or by
			// starting it with a DELETE intent.
			if (audioCacheService == null) {
				intent = new Intent("com.ixlerel.dev478698.app693130.AudioCache.action.DELETE", null, getApplicationContext(),
						AudioCacheService.class);
				intent.putExtra("com.ixlerel.dev478698.app693130.extra.FROM_URI", audioItem.uri);
				startService(intent);
			} else {
				audioCacheService.delete(audioItem.uri);
			}
			break;
		}
		case CONTEXT_MENU_CACHE_CANCEL:
			if (playlist == null) {
				break;
			}
			// Cancelling requires a bound cache service; with none, the request is dropped.
			if (audioCacheService == null) {
				break;
			}
			audioItem = playlist.getItem(index);
			if (audioItem == null) {
				break;
			}
			audioCacheService.cancelDownload(audioItem.uri);
			break;
		default:
			return super.onContextItemSelected(item);
		}
		return true;
	}

	private void updateModeIndicators() {
		updateShuffleIndicator(getShuffleMode());
		updateRepeatIndicator(getRepeatMode());
	}

	/**
	 * The stored preference wins; with the preferences file available, this returns the stored
	 * mode or SEQUENTIAL. The playlist and service fallbacks apply only when getPrefs yields null.
	 * getRepeatMode below works the same way with OFF.
	 */
	private Playlist.ShuffleMode getShuffleMode() {
		Playlist.ShuffleMode shuffleMode = loadShuffleMode();
		if (shuffleMode == null) {
			if (playlist != null) {
				shuffleMode = playlist.shuffleMode;
			} else if (audioService != null) {
				shuffleMode = audioService.getShuffleMode();
			} else {
				shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
			}
		}
		return shuffleMode;
	}

	private Playlist.RepeatMode getRepeatMode() {
		Playlist.RepeatMode repeatMode = loadRepeatMode();
		if (repeatMode == null) {
			if (playlist != null) {
				repeatMode = playlist.repeatMode;
			} else if (audioService != null) {
				repeatMode = audioService.getRepeatMode();
			} else {
				repeatMode = Playlist.RepeatMode.OFF;
			}
		}
		return repeatMode;
	}

	private Playlist.RepeatMode loadRepeatMode() {
		SharedPreferences settings = getPrefs();
		Playlist.RepeatMode repeatMode = null;
		if (settings != null) {
			// A stored name that matches no RepeatMode constant makes valueOf throw.
			repeatMode = Playlist.RepeatMode.valueOf(settings.getString(
					PLAYLIST_OPTIONS_REPEAT, Playlist.RepeatMode.OFF.name()));
		}
		return repeatMode;
	}

	private Playlist.ShuffleMode loadShuffleMode() {
		SharedPreferences settings = getPrefs();
		Playlist.ShuffleMode shuffleMode = null;
		if (settings != null) {
			shuffleMode = Playlist.ShuffleMode.valueOf(settings.getString(
					PLAYLIST_MODE, Playlist.ShuffleMode.SEQUENTIAL.name()));
		}
		return shuffleMode;
	}

	private void restoreListPosition() {
		// getPreferences is the activity's private file, separate from the getPrefs file used for
		// modes.
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			int listIndex = prefs.getInt("listIndex", 0);
			if (layoutManager != null) {
				layoutManager.scrollToPosition(listIndex);
			}
		}
	}
	
	private void saveListPosition() {
		if (layoutManager != null) {
			// The first fully visible row is saved, or 0 when none is; the playlist's player state
			// and current index are stored too, all committed at once.
			int firstItem = layoutManager.findFirstCompletelyVisibleItemPosition();
			if (firstItem == RecyclerView.NO_POSITION) {
				firstItem = 0;
			}
			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if (prefs != null) {
				SharedPreferences.Editor prefsEdit = prefs.edit();
				if (prefsEdit != null) {
					prefsEdit.putInt("listIndex", firstItem);
					if (playlist != null) {
						prefsEdit.putString("playerState", playlist.playerState.name());
						prefsEdit.putInt("currentTrack", playlist.getCurrentIndex());
					}
					prefsEdit.commit();
				}
			}
		}
	}
	
	private SharedPreferences getPrefs() {
		// A fixed-name file, so the modes are shared by every screen that opens this name.
		return getSharedPreferences("com.ixlerel.dev478698.app693130.AudioActivity", MODE_PRIVATE);
	}

	@Override
	public void onClick(View v) {
		if (v == null) {
			return;
		}
		switch (v.getId()) {
		// Play sends the playlist's current index, or 0 without a playlist, after giving the
		// service our playlist; the service decides whether this starts or resumes.
		case R.id.play:
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.trackIndex = 0;
				Intent toggleIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
				toggleIntent.putExtra("com.ixlerel.dev478698.app693130.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
				toggleIntent.putExtra("com.ixlerel.dev478698.app693130.extra.PLAYER_TYPE", 0);
				startService(toggleIntent);
				getEventName();
				getActivityTitleForAnalytics();
			}
			break;
		case R.id.pause:
			if (audioService != null) {
				Intent pauseIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
				startService(pauseIntent);
			}
			break;
		case R.id.stop:
			if (audioService != null) {
				Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
				startService(stopIntent);
			}
			break;
		case R.id.prev:
			// While our list is playing, previous and next go to the service; otherwise they only
			// move the selection in our playlist and redraw, without playing.
			if (isPlayingPlaylist()) {
				Intent prevIntent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
				startService(prevIntent);
			} else if (playlist != null) {
				playlist.previous();
				RecyclerView.Adapter adapter = recyclerView.getAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.next:
			if (isPlayingPlaylist()) {
				Intent nextIntent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
				startService(nextIntent);
			} else if (playlist != null) {
				playlist.advance(Playlist.AdvanceReason.MANUAL);
				RecyclerView.Adapter adapter = recyclerView.getAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.indicator_shuffle:
			Playlist.ShuffleMode shuffleMode = getShuffleMode();
			// The shuffle button toggles between SEQUENTIAL and SHUFFLE and shows a toast for the
			// new mode.
			if (shuffleMode == Playlist.ShuffleMode.SEQUENTIAL) {
				setShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
			} else {
				setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
			}
			break;
		case R.id.indicator_repeat:
			// The repeat button cycles OFF, ONE_TRACK, ALL_TRACKS, then back to OFF.
			Playlist.RepeatMode repeatMode = getRepeatMode();
			switch (repeatMode) {
			case ALL_TRACKS:
				setRepeatMode(Playlist.RepeatMode.OFF, getString(R.string.repeat_is_off));
				break;
			case OFF:
				setRepeatMode(Playlist.RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
				break;
			case ONE_TRACK:
				setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
				break;
			default:
				break;
			}
			break;
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Checks the submenu entries that match the stored modes each time the menu is shown, so
		// they follow changes made with the buttons.
		MenuItem item = menu.findItem(R.id.shuffle_mode);
		if (item != null) {
			SubMenu subMenu = item.getSubMenu();
			if (subMenu != null) {
				Playlist.ShuffleMode shuffleMode = getShuffleMode();
				MenuItem shuffleItem = subMenu.findItem(shuffleMode == Playlist.ShuffleMode.SEQUENTIAL
						? R.id.shuffle_mode_off
						: R.id.shuffle_mode_on);
				if (shuffleItem != null) {
					shuffleItem.setChecked(true);
				}
			}
		}
		item = menu.findItem(R.id.repeat_mode);
		if (item != null) {
			SubMenu subMenu = item.getSubMenu();
			if (subMenu != null) {
				Playlist.RepeatMode repeatMode = getRepeatMode();
				int itemId = R.id.repeat_mode_off;
				switch (repeatMode) {
				case ONE_TRACK:
					itemId = R.id.repeat_mode_single;
					break;
				case ALL_TRACKS:
					itemId = R.id.repeat_mode_all;
					break;
				default:
					break;
				}
				MenuItem itemId_ = subMenu.findItem(itemId);
				if (itemId_ != null) {
					itemId_.setChecked(true);
				}
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);
		if (showShareAction) {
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
		// For expandable playlists the refresh item is kept and remembered; a spinner deferred by
		// expandRefresh starts now. Otherwise the item is removed and refreshItem is cleared.
		if (needRefreshAction) {
			refreshItem = menu.findItem(R.id.refresh);
			if (progressWhenReady) {
				expandRefresh();
			}
		} else {
			refreshItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(inflater, menu, false);
	}

	private static final int CONTEXT_MENU_RINGTONE = 1;
	private static final int CONTEXT_MENU_NOTIFICATION_SOUND = 2;
	private static final int CONTEXT_MENU_ALARM_SOUND = 3;
	private static final int CONTEXT_MENU_SHARE = 4;
	private static final int CONTEXT_MENU_TRACK_INFO = 6;
	private static final int CONTEXT_MENU_CACHE_QUEUE = 11;
	private static final int CONTEXT_MENU_CACHE_DOWNLOAD = 12;
	private static final int CONTEXT_MENU_CACHE_CANCEL = 13;
	private static final int CONTEXT_MENU_PLAY = 14;
	private static final int CONTEXT_MENU_PLAY_BODY = 15;
	private static final int CONTEXT_MENU_PAUSE = 16;
	private static final int CONTEXT_MENU_STOP_PLAYBACK = 17;
	private static final int CONTEXT_MENU_CACHE_PRIORITIZE = 18;
	private static final int CONTEXT_MENU_CACHE_DELETE = 19;

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		switch (item.getItemId()) {
		case R.id.refresh:
			// The scroll position is saved first so refreshList can return to it when the expanded
			// list arrives.
			saveListPosition();
			expandPlaylist();
			getEventName();
			getActivityTitleForAnalytics();
			break;
		case R.id.goto_current_track: {
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			break;
		}
		case R.id.shuffle_mode_off:
			// The shuffle menu items leave handled false, so the base class also sees the
			// selection.
			setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
			handled = false;
			break;
		case R.id.shuffle_mode_on:
			setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
			handled = false;
			break;
		case R.id.repeat_mode_off:
			// Repeat entries are handled only with a playlist; without one the selection passes to
			// the base class.
			if (playlist != null) {
				setRepeatMode(Playlist.RepeatMode.OFF, null);
			} else {
				handled = false;
			}
			break;
		case R.id.repeat_mode_single:
			if (playlist != null) {
				setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
			} else {
				handled = false;
			}
			break;
		case R.id.repeat_mode_all:
			if (playlist != null) {
				setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
			} else {
				handled = false;
			}
			break;
		case R.id.share:
			String description = "";
			// With a track loaded, the text is the now-playing title, unless it is the no-track
			// text, plus the current item's URI. Otherwise the playlist's current item is
			// described, and the app name is the last fallback.
			if (audioService != null && audioService.hasTrack()) {
				String title = audioService.getNowPlayingText();
				if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track))) {
					description = getString(R.string.listening_to, title);
				}
				AudioItem item2 = audioService.getCurrentItem();
				if (item2 != null && item2.hasUri()) {
					if (description.length() > 0) {
						description += " ";
					}
					description += item2.uri;
				}
			} else if (playlist != null && playlist.getCurrentIndex() != -1) {
				AudioItem item2 = playlist.getCurrentItem();
				description = describeItem(item2);
			}
			if (description.length() == 0) {
				description = getString(R.string.listening_to, AppColors.getAppName(this, appColorIndex));
			}
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("text/plain");
			intent.putExtra(Intent.EXTRA_TEXT, description);
			startActivity(intent);
			break;
		case R.id.stop: {
			if (audioService != null) {
				Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
				startService(stopIntent);
			}
			break;
		}
		default:
			handled = false;
		}
		if (!handled) {
			handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}

	@Override
	public void onPause() {
		super.onPause();
		// The scroll position and playback state are saved on each pause so refreshList and the
		// next start can restore them.
		saveListPosition();
		retainingConfig = false;
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// For expandable lists the manager's last status decides: EXPANDED requests a fresh
		// expand, SAVED reloads the saved file no older than a day, and other statuses do nothing.
		if (playlistExpandable) {
			AdHelper.reset();
			PlaylistStatus status = Audioplayer_1587575256_9183e4604e_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
				return;
			}
			if (status == PlaylistStatus.SAVED) {
				loadSavedPlaylist(oneDayMillisecs());
			}
		}
	}

	@Override
	public Object onRetainCustomNonConfigurationInstance() {
		retainingConfig = true;
		return super.onRetainCustomNonConfigurationInstance();
	}

	@Override
	public void onStop() {
		super.onStop();
		// The playlist is saved when leaving, unless the manager is already saving or expanding.
		if (playlistExpandable && !Audioplayer_1587575256_9183e4604e_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylistState();
		}
		if (cacheSyncTask != null) {
			cacheSyncTask.cancel(true);
			cacheSyncTask = null;
		}
		// Read before the flags are reset, so the cache connection is also released when its bind
		// was issued but had not yet connected.
		boolean bindIssued = bindingService;
		if (serviceBound || bindingService) {
			unbindService(serviceConnection);
			serviceBound = false;
			bindingService = false;
		}
		if (cacheBound || bindIssued) {
			unbindService(cacheServiceConnection);
			cacheBound = false;
		}
		if (audioServiceReceiver != null) {
			broadcastManager.unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}
		if (ringtoneReceiver != null) {
			broadcastManager.unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}
		if (playlistReceiver != null) {
			broadcastManager.unregisterReceiver(playlistReceiver);
			playlistReceiver = null;
		}
		// Dropped so the next start looks the views up afresh.
		trackTitleView = null;
		seekBar = null;
		collapseRefresh();
	}
	
	@Override
	protected void onUserLeaveHint() {
	}
	
	@Override
	public void onDestroy() {
		// Cancelling the fetch here means no result dialog is posted to a destroyed activity.
		if (infoTask != null) {
			infoTask.cancel(true);
			infoTask = null;
		}
		infoItem = null;
		audioService = null;
		super.onDestroy();
	}

	@Override
	public void onActivityResult(int reqCode, int resultCode, Intent data) {
		if (reqCode == INTENT_REQUEST_WRITE_SETTINGS) {
			// Back from the system write-settings screen: if the grant was given and a request is
			// pending, the flow continues to the storage check; otherwise the pending pair is
			// cleared.
			if (canWriteSettings()) {
				if (pendingType != -1 && pendingTrackIndex != -1) {
					setSoundWithPermission(pendingType, pendingTrackIndex);
				}
			} else {
				pendingType = -1;
				pendingTrackIndex = -1;
			}
		}
		super.onActivityResult(reqCode, resultCode, data);
	}

	@Override
	public void onRequestPermissionsResult(int reqCode, String[] permissions,
										   int[] grantResults) {
		// Request codes are the context-menu groups that setSoundWithPermission used. A grant sets
		// the pending track's sound; a denial does nothing, and the pending pair is cleared either
		// way.
		switch (reqCode) {
		case CONTEXT_MENU_RINGTONE:
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				setTrackAsSound(pendingTrackIndex, RingtoneManager.TYPE_RINGTONE);
			}
			break;
		case CONTEXT_MENU_NOTIFICATION_SOUND:
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				setTrackAsSound(pendingTrackIndex, RingtoneManager.TYPE_NOTIFICATION);
			}
			break;
		case CONTEXT_MENU_ALARM_SOUND:
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				setTrackAsSound(pendingTrackIndex, RingtoneManager.TYPE_ALARM);
			}
			break;
		default:
			super.onRequestPermissionsResult(reqCode, permissions, grantResults);
			break;
		}
		pendingType = -1;
		pendingTrackIndex = -1;
	}

	@Override public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	protected boolean getHandleCustomWindowColor() {
		return false;
	}

	@Override
	protected void onToolbarSwatchReady(int swatchColor, int textColor) {
		// -1 means no swatch color: the controls background is left as is, while the text color
		// still goes to applyColors, where -1 again means the theme color.
		if (swatchColor != -1) {
			toolbarColor = swatchColor;
			LinearLayout musicControls = (LinearLayout) findViewById(R.id.music_controls);
			if (musicControls != null) {
				musicControls.setBackgroundColor(toolbarColor);
			}
		}
		applyColors(textColor);
	}
	
	int toolbarColor;

	private void setTrackTitle(String title) {
		// The status is recorded even when the view is missing, so the comparisons elsewhere and
		// the saved state still see the latest title.
		statusText = title;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(title);
		}
	}
}
