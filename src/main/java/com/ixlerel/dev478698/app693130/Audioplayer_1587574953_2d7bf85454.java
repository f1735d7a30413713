/*
 * Runs a screen that lists a playlist of audio tracks under play, pause, previous, next, shuffle
 * and repeat controls, and drives playback through a bound AudioService. The playlist either comes
 * from resource arrays or is loaded and expanded by the playlist manager service. The manager's
 * results come back as local broadcasts, and each one replaces the playlist field, is handed to
 * the audio service and is redrawn. Playback commands go out as startService intents, and the
 * service's state, position and title changes come back through AudioServiceReceiver. Shuffle and
 * repeat modes live in shared preferences and take priority over the playlist's own values.
 * Service bindings and broadcast receivers are made in onStart and released in onStop, so every UI
 * update assumes they exist only between those two calls.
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
import android.graphics.Color;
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
 * Screen for one playlist. It handles clicks on the control buttons and, through PlaylistAdapter,
 * row clicks and row context menus; the context menu encodes the action as the group id and the
 * row position as the item id.
 */
public class Audioplayer_1587574953_2d7bf85454 extends AndromoActivity implements View.OnClickListener, PlaylistAdapter.ItemClickListener, PlaylistAdapter.ContextMenuListener {

	private static boolean enabled = true;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private TextView trackTitleView;
	private SeekBar seekBar;
	private TextView currentTimeView;
	private TextView totalTimeView;
	/**
	 * Set false in onCreate and cleared once used. While true, the first moment both a playlist
	 * and a connected service exist starts track 0.
	 */
	private boolean autoPlayPending;
	private View trackInfoView;
	/**
	 * When false, onCreateOptionsMenu removes the refresh item. It is saved and restored with the
	 * instance state.
	 */
	private boolean needRefreshAction;
	/**
	 * True when the track resources can be expanded by the playlist manager. It decides whether
	 * onStop saves the list and whether onRestart reloads it.
	 */
	private boolean playlistExpandable;
	private boolean retainingConfig;
	/**
	 * -1 means not yet filled; onCreate sets it once, and the share fallbacks pass it to
	 * AppColors.getAppName.
	 */
	int appNameResId = -1;
	protected RecyclerView recyclerView;
	protected LinearLayoutManager layoutManager;
	private Playlist playlist;
	/**
	 * Records that the refresh animation was requested before the menu item existed;
	 * onCreateOptionsMenu starts the animation when it sees this flag.
	 */
	private boolean progressWhenReady;
	private MenuItem refreshMenuItem;

	private static ThemeChecker themeHelper = new ThemeChecker();

	private BindTask cacheHelper;

	/**
	 * These four flags gate both the context menu entries and the handling of the matching
	 * selections, so an entry switched off is neither offered nor acted on.
	 */
	private boolean ringtoneEnabled = true;
	private boolean notificationSoundEnabled = true;
	private boolean alarmSoundEnabled = true;
	private boolean shareItemEnabled = true;

	/**
	 * Type 1, 2 or 3 picks ringtone, notification or alarm sound. The type and row are stored
	 * first so the permission callbacks can finish the job later. The type also becomes the
	 * permission request code, which is why onRequestPermissionsResult switches on 1 to 3. When
	 * storage write is already granted the sound is set at once and the pending pair is cleared.
	 */
	private void applySoundWithPermission(int type, int index) {
		pendingPermissionType = type;
		pendingTrackIndex = index;
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			// The rationale dialog appears only when the system says the user declined before.
			// Cancel, back or any non-positive button drops the pending pair so a later grant sets
			// nothing.
			if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				showPermissionDialog(getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int button) {
							switch (button) {
							case DialogInterface.BUTTON_POSITIVE:
								ActivityCompat.requestPermissions(Audioplayer_1587574953_2d7bf85454.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, pendingPermissionType);
								break;
							case DialogInterface.BUTTON_NEGATIVE:
							default:
								pendingPermissionType = -1;
								pendingTrackIndex = -1;
								break;
							}
						}
					}, new DialogInterface.OnCancelListener() {
						public void onCancel(DialogInterface dialog) {
							pendingPermissionType = -1;
							pendingTrackIndex = -1;
						}
					});
			} else {
				ActivityCompat.requestPermissions(this,
						new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, pendingPermissionType);
			}
		} else {
			// Any other type falls through without action, but the pending pair is still reset
			// below.
			switch (type) {
			case 1:
				setSoundFromItem(index, RingtoneManager.TYPE_RINGTONE);
				break;
			case 2:
				setSoundFromItem(index, RingtoneManager.TYPE_NOTIFICATION);
				break;
			case 3:
				setSoundFromItem(index, RingtoneManager.TYPE_ALARM);
				break;
			}
			pendingPermissionType = -1;
			pendingTrackIndex = -1;
		}
	}

	/**
	 * Asks the playlist manager to load the saved JSON playlist. The answer arrives as a
	 * PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast. Callers pass 24 * 60 * 60 * 1000 =
	 * 86,400,000 ms (one day), or 0 when onCreate is restoring the track info dialog.
	 */
	private void startPlaylistLoad(long maxAgeMillis) {
		Intent i = new Intent("com.ixlerel.dev478698.app693130.Audioplayer_1587574953_2d7bf85454.PlaylistManager.action.LOAD", null, this, Audioplayer_1587574953_2d7bf85454_PlaylistManager.class);
		i.putExtra("com.ixlerel.dev478698.app693130.PlaylistManager.extra.FILENAME", "Audioplayer_1587574953_2d7bf85454_playlist.json");
		i.putExtra("com.ixlerel.dev478698.app693130.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
		startService(i);
	}

	private AudioService audioService;
	/**
	 * serviceBound turns true only in onServiceConnected. serviceBindRequested turns true as soon
	 * as bindService is called, so onStart never binds twice and onStop unbinds even if the
	 * connection has not arrived yet.
	 */
	private boolean serviceBound = false;
	private boolean serviceBindRequested = false;
	private ServiceConnection audioServiceConnection = new ServiceConnection() {
			// The binder is expected to be a ServiceBinder whose serviceRef may yield null, hence
			// the checks below. The UI is refreshed first, then the playlists are reconciled, then
			// any pending auto play starts, and the shuffle and repeat icons are drawn last.
			public void onServiceConnected(ComponentName name, IBinder binder) {
				audioService = (AudioService)((ServiceBinder)binder).serviceRef.get();
				serviceBound = true;
				refreshPlaybackUi();
				if (audioService != null) {
					if (isPlayingThisPlaylist() && audioService.getState() == PlaybackState.Paused) {
						if (blinkController != null) blinkController.start();
					}
				}
				if (playlist != null && audioService != null) {
					Playlist currentPlaylist = audioService.getPlaylist();
					// A service with no list, or an empty one, takes this screen's list without
					// starting playback.
					if (currentPlaylist == null || currentPlaylist.size() == 0) {
						audioService.setPlaylist(playlist);
						audioService.trackIndex = 0;
						audioService.setAutoPlay(false);
					} else if (playlist.isSameAs(currentPlaylist)) {
						playlist = currentPlaylist;
						audioService.trackIndex = 0;
						audioService.setAutoPlay(false);
						PlaylistAdapter adapter = (PlaylistAdapter)recyclerView.getAdapter();
						if (adapter != null) {
							adapter.setPlaylist(currentPlaylist);
						}
					}
					// An explicit track from the AutoPlayTrack launch extra wins over
					// autoPlayPending, which only starts track 0. Both are consumed here so
					// refreshList cannot start them again.
					if (autoPlayTrack >= 0) {
						playTrack(autoPlayTrack);
						autoPlayTrack = -1;
						autoPlayPending = false;
					} else if (autoPlayPending) {
						playTrack(0);
						autoPlayPending = false;
					}
				}
				// Redrawn after the service is known, because getShuffleMode and getRepeatMode
				// only ask the service when the preferences yield nothing and no playlist exists.
				updateShuffleIcon(getShuffleMode());
				updateRepeatIcon(getRepeatMode());
			}
			public void onServiceDisconnected(ComponentName name) {
				serviceBound = false;
			}
		};

	private boolean cacheServiceBound;
	private ServiceConnection cacheServiceConnection = new ServiceConnection() {
			// Points the cache service at the shared cache file and at this screen's own file
			// before starting LoadCacheStatusTask. The task reads the service through the activity
			// reference set here.
			public void onServiceConnected(ComponentName name, IBinder binder) {
				audioCacheService = (AudioCacheService)((ServiceBinder)binder).serviceRef.get();
				cacheServiceBound = true;
				audioCacheService.setSharedCacheFile("audio_cache.dat");
				audioCacheService.setCacheFile("Audioplayer_1587574953_2d7bf85454_cache.dat");
				cacheStatusTask = new LoadCacheStatusTask();
				cacheStatusTask.activity = Audioplayer_1587574953_2d7bf85454.this;
				cacheStatusTask.execute();
			}
			public void onServiceDisconnected(ComponentName name) {
				cacheServiceBound = false;
				cacheHelper = null;
			}
		};

	private AudioCacheService audioCacheService;
	// Makes the current time blink while playback is paused
	private BlinkController blinkController = new BlinkController(new Runnable() {
			// Each tick flips the view's visibility. timeHintVisible holds the state the next tick
			// applies, and showCurrentTimeHint ends the cycle with the view visible.
			public void run() {
				if (currentTimeView != null) {
					currentTimeView.setVisibility(timeHintVisible ? View.VISIBLE : View.INVISIBLE);
					timeHintVisible = !timeHintVisible;
				}
			}
		});

	private LoadCacheStatusTask cacheStatusTask;

	private Runnable progressUpdater = new Runnable() {
			// Polls the service position once a second. It reposts itself only while isPlaying is
			// true, so the loop ends on its own after a pause or stop. A position of -1 shows
			// "0:00". refreshPlaybackUi starts it.
			public void run() {
				if (audioService != null) {
					if (seekBar != null) {
						int seekPosition = audioService.getPosition();
						if (seekPosition != -1) {
							seekBar.setProgress(seekPosition);
							setCurrentTimeText(TimeFormatter.format(seekPosition));
						} else {
							seekBar.setProgress(seekPosition);
							setCurrentTimeText("0:00");
						}
						if (audioService.isPlaying()) {
							seekBar.postDelayed(progressUpdater, 1000);
						}
					}
				}
			}
		};

	/**
	 * OFF uses the plain repeat icon with the inactive tint. ONE_TRACK uses the repeat-one icon
	 * and ALL_TRACKS the plain icon, both with the active tint. A missing indicator view makes
	 * this a no-op.
	 */
	private void updateRepeatIcon(RepeatMode repeatMode) {
		ImageView indicatorRepeat = (ImageView)findViewById(R.id.indicator_repeat);
		if (indicatorRepeat != null) {
			int color;
			switch (repeatMode) {
			case OFF:
				indicatorRepeat.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
				color = inactiveColor;
				break;
			case ONE_TRACK:
				indicatorRepeat.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
				color = activeColor;
				break;
			case ALL_TRACKS:
				indicatorRepeat.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
				indicatorRepeat.setColorFilter(ThemeAttributes.getColor(this, R.attr.colorPrimary));
				color = activeColor;
				break;
			default:
				indicatorRepeat.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
				indicatorRepeat.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
				return;
			}
			indicatorRepeat.setColorFilter(color, PorterDuff.Mode.SRC_IN);
		}
	}

	/**
	 * SEQUENTIAL resets the shuffle icon and uses the inactive tint. SHUFFLE keeps the current
	 * drawable and only applies the active tint.
	 */
	private void updateShuffleIcon(ShuffleMode shuffleMode) {
		ImageButton indicatorShuffle = (ImageButton)findViewById(R.id.indicator_shuffle);
		if (indicatorShuffle != null) {
			int color;
			switch (shuffleMode) {
			case SEQUENTIAL:
				indicatorShuffle.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
				color = inactiveColor;
				break;
			case SHUFFLE:
				color = activeColor;
				break;
			default:
				indicatorShuffle.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
				indicatorShuffle.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
				return;
			}
			indicatorShuffle.setColorFilter(color, PorterDuff.Mode.SRC_IN);
		}
	}

	/**
	 * Applies the mode to both the screen's list and the service's list, shuffling each when the
	 * mode is SHUFFLE. The service's list is shuffled separately only when it does not equal the
	 * screen's list, so the same list is not shuffled twice. The mode name is committed to
	 * preferences, which getShuffleMode reads first. The toast appears only for a non-empty
	 * message, and the menu callers pass null.
	 */
	private void setShuffleMode(ShuffleMode shuffleMode, String message) {
		if (playlist != null) {
			playlist.shuffleMode = shuffleMode;
			if (shuffleMode == ShuffleMode.SHUFFLE) {
				playlist.shuffle();
			}
		}
		Playlist servicePlaylist;
		if (audioService != null) {
			servicePlaylist = audioService.getPlaylist();
		} else {
			servicePlaylist = null;
		}
		if (servicePlaylist != null) {
			servicePlaylist.shuffleMode = shuffleMode;
			if (shuffleMode == ShuffleMode.SHUFFLE && (playlist == null || !servicePlaylist.equals(playlist))) {
				servicePlaylist.shuffle();
			}
		}
		updateShuffleIcon(shuffleMode);
		SharedPreferences prefs = getPrefs();
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", shuffleMode.name());
				editor.commit();
			}
		}
		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}

	/**
	 * Same pattern for repeat mode: service, screen list, icon, then the REPEAT_MODE preference
	 * that getRepeatMode prefers over both.
	 */
	private void setRepeatMode(RepeatMode repeatMode, String message) {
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
				editor.putString("REPEAT_MODE", repeatMode.name());
				editor.commit();
			}
		}
		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}

	private AudioServiceReceiver audioServiceReceiver;
	/**
	 * Every broadcast is ignored unless the service is playing a list equivalent to this screen's
	 * list, so another screen's playback never moves these controls.
	 */
	public class AudioServiceReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (!isPlayingThisPlaylist()) return;
			if ("com.ixlerel.dev478698.app693130.broadcast.STATE_CHANGED".equals(action)) {
				String stateText = intent.getStringExtra("com.ixlerel.dev478698.app693130.extra.STATE");
				intent.getIntExtra("com.ixlerel.dev478698.app693130.extra.PLAYER_TYPE", 0);
				// The STATE extra must hold the exact name of a PlaybackState constant, or valueOf
				// throws.
				PlaybackState state = PlaybackState.valueOf(stateText);
				switch (state) {
				case Preparing:
					if (audioService != null) {
						setTrackTitle(audioService.getNowPlayingText());
					}
					updatePlayPauseButtons(true);
					showCurrentTimeHint();
					if (seekBar != null) seekBar.setProgress(0);
					setCurrentTimeText("0:00");
					break;
				// After a stop the progress is reset, and the title is blanked unless it already
				// shows the no-track text.
				case Stopped:
					if (seekBar == null) seekBar = (SeekBar)findViewById(R.id.seekbar);
					if (seekBar != null) seekBar.setProgress(0);
					setCurrentTimeText("0:00");
					updatePlayPauseButtons(false);
					showCurrentTimeHint();
					if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
						setTrackTitle("");
					}
					break;
				case Playing:
					refreshPlaybackUi();
					updatePlayPauseButtons(true);
					showCurrentTimeHint();
					break;
				case Paused:
					updatePlayPauseButtons(false);
					if (blinkController != null) blinkController.start();
					break;
				}
				// Rows are redrawn after every state change so the playing marker follows the
				// service.
				RecyclerView.Adapter adapter = recyclerView.getAdapter();
				if (adapter != null) adapter.notifyDataSetChanged();
			} else if ("com.ixlerel.dev478698.app693130.broadcast.POSITION_CHANGED".equals(action)) {
				if (seekBar != null) {
					int seekPosition = intent.getIntExtra("com.ixlerel.dev478698.app693130.extra.SEEK_POSITION", 0);
					seekBar.setProgress(seekPosition);
					setCurrentTimeText(TimeFormatter.format(seekPosition));
				}
			} else if ("com.ixlerel.dev478698.app693130.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				// An empty text becomes the no-track string. While the service is stopped, a real
				// title is replaced by "" unless the no-track text is showing. For example,
				// stopped with "Song A" showing gives a blank title, while stopped with the
				// no-track text showing puts the new text up.
				String text = intent.getStringExtra("com.ixlerel.dev478698.app693130.extra.NOW_PLAYING_TEXT");
				if (text == null || text.length() == 0) {
					text = getString(R.string.no_track);
				} else if (audioService != null &&
					audioService.getState() == PlaybackState.Stopped) {
					if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
						text = "";
					}
				}
				setTrackTitle(text);
			} else if ("com.ixlerel.dev478698.app693130.broadcast.TRACK_CHANGED".equals(action)) {
			} else if ("com.ixlerel.dev478698.app693130.broadcast.ERROR".equals(action)) {
				// A null message leaves the current title in place.
				String error = intent.getStringExtra("com.ixlerel.dev478698.app693130.extra.ERROR_MESSAGE");
				if (error != null) {
					setTrackTitle(error);
				}
			}
		}

	}

	public class AudioCacheServiceReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
		}

	}

	private SetRingtoneReceiver setRingtoneReceiver;
	public class SetRingtoneReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.ixlerel.dev478698.app693130.SetRingtoneService.RINGTONE_SET".equals(action)) {
			} else if ("com.ixlerel.dev478698.app693130.SetRingtoneService.ERROR".equals(action)) {
			}
		}

	}

	private PlaylistManagerReceiver playlistManagerReceiver;
	public class PlaylistManagerReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// On a load, the manager's current playlist replaces the field, gets the stored modes,
			// is synced to the service, is redrawn and is written back through savePlaylist.
			if ("com.ixlerel.dev478698.app693130.Audioplayer_1587574953_2d7bf85454.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
				// Computed before playlist is replaced below, because isSameAs has to compare the
				// service's list with the list shown so far. A service with no playlist counts as
				// playing this one.
				boolean wasPlayingThis = audioService != null && (audioService.getPlaylist() == null || audioService.getPlaylist().isSameAs(playlist));
				RepeatMode mode = getRepeatMode();
				ShuffleMode shuffleMode = getShuffleMode();
				Playlist currentPlaylist = Audioplayer_1587574953_2d7bf85454_PlaylistManager.getCurrentPlaylist();
				if (currentPlaylist != null) {
					playlist = currentPlaylist;
					playlist.repeatMode = mode;
					playlist.shuffleMode = shuffleMode;
					syncServicePlaylist(playlist);
					refreshList();
					updateShuffleIcon(getShuffleMode());
					updateRepeatIcon(getRepeatMode());
					savePlaylist();
					if (wasPlayingThis) {
						audioService.setPlaylist(playlist);
						audioService.trackIndex = 0;
					}
					refreshPlaybackUi();
					if (audioService != null) {
						if (isPlayingThisPlaylist() && audioService.getState() == PlaybackState.Paused) {
							if (blinkController != null) blinkController.start();
						}
					}
				}
			} else if ("com.ixlerel.dev478698.app693130.Audioplayer_1587574953_2d7bf85454.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
				// Nothing saved could be loaded, so the list is built again from the resource
				// arrays.
				expandPlaylist();
			} else if ("com.ixlerel.dev478698.app693130.Audioplayer_1587574953_2d7bf85454.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
				// Same replacement as a load, but without savePlaylist, because expandPlaylist
				// already asked the manager to save after expanding. The refresh animation stops
				// whether or not a list arrived.
				boolean wasPlayingThis = audioService != null && (audioService.getPlaylist() == null || audioService.getPlaylist().isSameAs(playlist));
				RepeatMode mode = getRepeatMode();
				ShuffleMode shuffleMode = getShuffleMode();
				Playlist currentPlaylist = Audioplayer_1587574953_2d7bf85454_PlaylistManager.getCurrentPlaylist();
				if (currentPlaylist != null) {
					playlist = currentPlaylist;
					playlist.repeatMode = mode;
					playlist.shuffleMode = shuffleMode;
					syncServicePlaylist(playlist);
					refreshList();
					updateShuffleIcon(getShuffleMode());
					updateRepeatIcon(getRepeatMode());
					if (wasPlayingThis) {
						audioService.setPlaylist(playlist);
						audioService.trackIndex = 0;
					}
				}
				stopRefreshAnimation();
			} else if ("com.ixlerel.dev478698.app693130.Audioplayer_1587574953_2d7bf85454.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
			} else if ("com.ixlerel.dev478698.app693130.Audioplayer_1587574953_2d7bf85454.PlaylistManager.broadcast.ERROR".equals(action)) {
				// This local shadows the statusText field, so the shown title is untouched. Only
				// ERROR_EXPANDING has an effect, stopping the refresh animation.
				String statusText = intent.getStringExtra("com.ixlerel.dev478698.app693130.PlaylistManager.extra.STATUS");
				if (statusText != null) {
					PlaylistStatus status = PlaylistStatus.valueOf(statusText);
					switch (status) {
					case ERROR_EXPANDING:
						stopRefreshAnimation();
						break;
					}
				}
			}
		}

	}

	// Hands a freshly loaded playlist to the service, keeping the playing track selected
	private void syncServicePlaylist(Playlist newPlaylist) {
		// Callers assign the new list to the playlist field first, so the equals test asks whether
		// the service already holds this very list. If it holds some other list that isSameAs does
		// not match, the service is left alone. Otherwise the service's current track is located
		// in the new list: its own index is reused while that slot still matches getCurrentItem,
		// then indexOf is tried, then indexOfUri. Example: the service plays track T at index 3
		// but slot 3 no longer holds T, and T sits at 5 in the new list, so index 5 is selected.
		if (audioService != null && newPlaylist != null) {
			Playlist aplaylist = audioService.getPlaylist();
			if (aplaylist != null) {
				if (!aplaylist.equals(playlist)) {
					if (!aplaylist.isSameAs(newPlaylist)) {
						return;
					}
					int currentTrackIndex = aplaylist.getCurrentIndex();
					if (currentTrackIndex == -1 || !AudioItem.areSame(aplaylist.getItem(currentTrackIndex), audioService.getCurrentItem())) {
						AudioItem currentTrack = audioService.getCurrentItem();
						if (currentTrack != null) {
							currentTrackIndex = newPlaylist.indexOf(currentTrack);
							if (currentTrackIndex == -1) {
								currentTrackIndex = newPlaylist.indexOfUri(currentTrack.uri);
							}
						} else {
							currentTrackIndex = -1;
						}
					}
					// An index of -1, or any index outside the new list, leaves its current index
					// unchanged.
					if (newPlaylist.isValidIndex(currentTrackIndex)) {
						newPlaylist.setCurrentIndex(currentTrackIndex);
					}
				}
				// The service's state is copied only when it has a list. A service with none
				// simply receives the new list.
				newPlaylist.playerState = audioService.getState();
			}
			audioService.setPlaylist(newPlaylist);
			audioService.trackIndex = 0;
		}
	}

	private boolean timeHintVisible = false;

	/**
	 * Modes live in this named file. The list position is kept separately, in the activity's own
	 * getPreferences file.
	 */
	private SharedPreferences getPrefs() {
		String prefsName = "com.ixlerel.dev478698.app693130.AudioActivity";
		SharedPreferences prefs = getSharedPreferences(prefsName, MODE_PRIVATE);
		return prefs;
	}

	/**
	 * The preference wins and defaults to OFF. The playlist, then the service, are asked only if
	 * no preferences object comes back.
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

	private RepeatMode loadRepeatMode() {
		RepeatMode repeatMode = null;
		SharedPreferences prefs = getPrefs();
		if (prefs != null) {
			String modeName = prefs.getString("REPEAT_MODE", RepeatMode.OFF.name());
			// A stored name that no longer matches a RepeatMode constant makes valueOf throw.
			repeatMode = RepeatMode.valueOf(modeName);
		}
		return repeatMode;
	}

	private ShuffleMode loadShuffleMode() {
		ShuffleMode shuffleMode = null;
		SharedPreferences prefs = getPrefs();
		if (prefs != null) {
			String modeName = prefs.getString("PLAYLIST_MODE", ShuffleMode.SEQUENTIAL.name());
			shuffleMode = ShuffleMode.valueOf(modeName);
		}
		return shuffleMode;
	}

	/**
	 * Scrolls to the position stored under listIndex, or to 0 if none was saved.
	 */
	private void restoreListPosition() {
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			int newIndex = prefs.getInt("listIndex", 0);
			if (layoutManager != null) {
				layoutManager.scrollToPosition(newIndex);
			}
		}
	}

	/**
	 * Stores the first fully visible row. -1 means no row is fully visible, for example in an
	 * empty list, and is saved as 0. The player state and current index are recorded as well.
	 */
	private void saveListPosition() {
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
						// playerState must be non-null here, because name() is called on it.
						editor.putString("playerState", playlist.playerState.name());
						editor.putInt("currentTrack", playlist.getCurrentIndex());
					}
					editor.commit();
				}
			}
		}
	}

	/**
	 * Stops the blink and forces the time visible, because a blink stopped mid-cycle could leave
	 * the text hidden.
	 */
	private void showCurrentTimeHint() {
		if (blinkController != null && currentTimeView != null) {
			blinkController.stop();
			currentTimeView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Checks run in order: external storage mounted, playlist present, index valid, item not live,
	 * and telephony present for a ringtone. Each failure shows a long toast. Only when all pass
	 * does SetRingtoneService receive the item, the playlist folder and the sound type.
	 */
	private void setSoundFromItem(int index, int type) {
		if (!isStorageMounted()) {
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getSoundTypeLabel(type)), Toast.LENGTH_LONG).show();
			return;
		}
		if (playlist != null) {
			AudioItem item = null;
			if (playlist.isValidIndex(index)) {
				item = playlist.getItem(index);
			}
			if (item != null) {
				if (item.type.isLive()) {
					Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getSoundTypeLabel(type)), Toast.LENGTH_LONG).show();
				} else if (!hasTelephony() && type == RingtoneManager.TYPE_RINGTONE) {
					Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
				} else {
					Intent i = new Intent(this, SetRingtoneService.class);
					i.putExtra("com.ixlerel.dev478698.app693130.SetRingtoneService.AUDIO_ITEM", item);
					i.putExtra("com.ixlerel.dev478698.app693130.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
					i.putExtra("com.ixlerel.dev478698.app693130.SetRingtoneService.RINGTONE_TYPE", type);
					startService(i);
				}
			} else {
				Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * A device with no telephony manager counts as having telephony; only PHONE_TYPE_NONE makes
	 * this false.
	 */
	private boolean hasTelephony() {
		TelephonyManager tpmgr = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		return tpmgr == null || tpmgr.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

	/**
	 * Below API 23 no runtime check exists, so writing settings counts as allowed.
	 */
	private boolean canWriteSettings() {
		boolean canWrite = true;
		if (Build.VERSION.SDK_INT >= 23) {
			canWrite = Settings.System.canWrite(this);
		}
		return canWrite;
	}

	/**
	 * Saves the pair, then on OK opens the system write-settings screen for this package with
	 * request code 50. onActivityResult handles code 50 by calling applySoundWithPermission with
	 * the saved pair.
	 */
	private void requestWriteSettingsPermission(int type, int index) {
		pendingPermissionType = type;
		pendingTrackIndex = index;
		showPermissionDialog(getString(R.string.write_settings_permission_request), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int button) {
					switch (button) {
					case DialogInterface.BUTTON_POSITIVE:
						Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
						intent.setData(Uri.parse("package:com.ixlerel.dev478698.app693130"));
						startActivityForResult(intent, 50);
						break;
					case DialogInterface.BUTTON_NEGATIVE:
					default:
						pendingPermissionType = -1;
						pendingTrackIndex = -1;
						break;
					}
				}
			}, new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					pendingPermissionType = -1;
					pendingTrackIndex = -1;
				}
			});
	}

	private static boolean isStorageMounted() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * Last text passed to setTrackTitle. The receivers compare it with the no-track string, and it
	 * is saved under StatusText.
	 */
	private String statusText;
	/**
	 * Track whose info is being fetched; it is saved under GettingTrackInfo so the fetch can
	 * restart after recreation.
	 */
	AudioItem pendingItem;
	TrackInfoTask infoTask;
	/**
	 * Uri of the last stream whose info failed with code -1 or -3. It is written in the
	 * AudioLoader listener and read in isNewHtml, and volatile makes a write from another thread
	 * visible.
	 */
	volatile String lastBadHtml;
	/**
	 * Always returns "audio_event".
	 */
	private static String getEventName() {
		return "Audio".toLowerCase() + "_event";
	}

	/**
	 * Maps a RingtoneManager type to its label and throws for any other type.
	 */
	private String getSoundTypeLabel(int type) {
		int labelResId = 0;
		switch (type) {
		case RingtoneManager.TYPE_RINGTONE:
			labelResId = R.string.ringtone;
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			labelResId = R.string.notification_sound;
			break;
		case RingtoneManager.TYPE_ALARM:
			labelResId = R.string.alarm_sound;
			break;
		default:
			throw new IllegalArgumentException("Invalid type: " + type);
		}
		return getString(labelResId);
	}

	@Override
	public String[] getParentClassNamesArray() {
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	/**
	 * True only when both lists exist and isSameAs matches them. A missing service or a null
	 * playlist gives false.
	 */
	private boolean isPlayingThisPlaylist() {
		return audioService != null && (playlist != null && playlist.isSameAs(audioService.getPlaylist()));
	}

	/**
	 * Without a title the uri alone is used. With a title, any of artist, album and year follow in
	 * parentheses, in that order and comma-separated, and then the uri. For example, title "Song",
	 * artist "A", year "2001", no album and uri u gives "Song (A, 2001) u". The result is always
	 * wrapped in the listening_to format.
	 */
	private String describeItem(AudioItem item) {
		String description = "";
		if (item != null) {
			String title = item.title;
			if (title == null || title.length() <= 0) {
				title = item.uri;
				if (title != null && title.length() > 0) {
					description = item.uri;
				}
			} else {
				String artist = item.artist;
				String album = item.album;
				String year = item.year;
				boolean haveArtist = artist != null && artist.length() > 0;
				boolean haveAlbum = album != null && album.length() > 0;
				boolean haveYear = year != null && year.length() > 0;
				if (haveArtist || haveAlbum || haveYear) {
					description = title;
					description += " (";
					if (haveArtist) {
						description += artist;
						if (haveAlbum) description += ", " + album;
						if (haveYear) description += ", " + year;
					} else if (haveAlbum) {
						description += album;
						if (haveYear) description += ", " + year;
					} else if (haveYear) {
						description += year;
					}
					description += ")";
				} else {
					description = title;
				}
				if (item.hasUri()) {
					if (description.length() > 0) {
						description += " ";
					}
					description += item.uri;
				}
			}
		}
		description = getString(R.string.listening_to, description);
		return description;
	}

	/**
	 * Needs a bound cache service and a non-empty string. The string is mapped through
	 * getCachePath and the resulting file must exist.
	 */
	private boolean isCachedFileAvailable(String uri) {
		return audioCacheService != null && uri != null && uri.length() > 0
				&& new File(audioCacheService.getCachePath(uri)).exists();
	}

	/**
	 * -1 means nothing is pending. The type and row survive the permission dialog and the settings
	 * screen so the sound can be set when the user returns.
	 */
	private int pendingPermissionType = -1;
	private int pendingTrackIndex = -1;
	private PlayerType playerType = PlayerType.STREAM;
	/**
	 * Clears the fetch state, then posts the dialog work to handler, because the loader's listener
	 * may call this from outside the main thread. The posted steps close the progress dialog, fill
	 * the fields, reset the scroll and open the info dialog.
	 */
	private void showTrackInfo(final AudioItem item, final StreamMetadata metadata) {
		infoTask = null;
		pendingItem = null;
		if (handler != null) {
			handler.post(new Runnable() {
					public void run() {
						removeDialog(DIALOG_GETTING_TRACK_INFO);
						setTrackInfo(item, metadata);
						trackInfoScrollY = 0;
						showingTrackInfo = true;
						showDialog(DIALOG_TRACK_INFO);
						isNewHtml(item.uri);
					}
				});
		}
	}

	/**
	 * Metadata is used only when it is non-null and not the StreamMetadata.empty() instance, which
	 * is compared by reference. A song title is then added below the item title after two line
	 * breaks. The stats read online when streamStatus is nonzero, followed by the listener, peak,
	 * maximum and bitrate lines. Artist, album and year are always cleared.
	 */
	private void setTrackInfo(AudioItem item, StreamMetadata metadata) {
		String stats = "";
		if (metadata != null && metadata != StreamMetadata.empty()) {
			String newLine = System.getProperty("line.separator");
			trackInfoTitle = metadata.getSongTitle().length() > 0? item.title + newLine + newLine + metadata.getSongTitle(): item.title;
			stats = getString(metadata.streamStatus != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline);
			stats += newLine + getString(R.string.metadata_current_listeners, metadata.currentListeners, metadata.uniqueListeners);
			stats += newLine + getString(R.string.metadata_peak_listeners, metadata.peakListeners);
			stats += newLine + getString(R.string.metadata_max_listeners, metadata.maxListeners);
			stats += newLine + getString(R.string.metadata_bitrate, metadata.bitrate);
		} else {
			trackInfoTitle = item.title;
		}
		trackInfoShoutcast = stats;
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDescription = item.description;
	}

	/**
	 * True for any non-null uri other than the last failed one. A null uri gives false.
	 */
	private boolean isNewHtml(String html) {
		boolean isNew = false;
		isNew = html != null && !html.equals(lastBadHtml);
		return isNew;
	}

	/**
	 * The same listener serves both buttons and tells them apart by button id. The cancel listener
	 * covers back and outside touches.
	 */
	private void showPermissionDialog(String message, DialogInterface.OnClickListener listener, DialogInterface.OnCancelListener cancelListener) {
		new AlertDialog.Builder(this)
			.setMessage(message)
			.setPositiveButton(android.R.string.ok, listener)
			.setNegativeButton(android.R.string.cancel, listener)
			.setOnCancelListener(cancelListener)
			.create()
			.show();
	}

	/**
	 * Pause shows only when playing and the service plays this list; otherwise play shows. Views
	 * are looked up lazily because onStop drops cached views.
	 */
	private void updatePlayPauseButtons(boolean isPlaying) {
		boolean isPlayingThisPlaylist = isPlaying && isPlayingThisPlaylist();
		if (playButton == null) playButton = (ImageButton)findViewById(R.id.play);
		if (playButton != null) {
			if (isPlayingThisPlaylist) playButton.setVisibility(View.GONE); else playButton.setVisibility(View.VISIBLE);
		}
		if (pauseButton == null) pauseButton = (ImageButton)findViewById(R.id.pause);
		if (pauseButton != null) {
			if (isPlayingThisPlaylist) pauseButton.setVisibility(View.VISIBLE); else pauseButton.setVisibility(View.GONE);
		}
	}

	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	int trackInfoScrollY;
	boolean showingTrackInfo;
	/**
	 * Ids for showDialog, onCreateDialog and onPrepareDialog. The progress dialog starts a fetch
	 * and the info dialog shows its result.
	 */
	private static final int DIALOG_TRACK_INFO = 2;
	private static final int DIALOG_GETTING_TRACK_INFO = 3;
	private Toast toast = null;
	/**
	 * One Toast is reused, so quick repeated mode toggles replace the text instead of queueing
	 * several toasts.
	 */
	private void showToast(String text) {
		if (text != null && text.length() > 0) {
			if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null) {
				toast.setText(text);
				toast.show();
			}
		}
	}

	/**
	 * Both colors are replaced by applyThemeColors in onCreate and again when the toolbar swatch
	 * is ready.
	 */
	private int activeColor = 0xDFFFFFFF;
	private int inactiveColor = 0xDFFFFFFF;
	private int toolbarColor;
	/**
	 * Color.WHITE means no swatch. The active color is then taken from the text color of the
	 * declared toolbar theme, or left as is when no theme is declared. The inactive color comes
	 * from the toolbar style and falls back to the active color. Buttons, times and the title use
	 * the active color, while the shuffle and repeat indicators use the inactive one.
	 */
	private void applyThemeColors(int swatchColor) {
		if (swatchColor == Color.WHITE) {
			int theme = ThemeAttributes.getResourceId(this, R.attr.toolbar_theme);
			if (theme != 0) {
				Context toolbarStyle = ThemeAttributes.getStyle(this, theme);
				swatchColor = ThemeAttributes.getTextColor(toolbarStyle);
				activeColor = swatchColor;
			}
		} else {
			activeColor = swatchColor;
		}
		inactiveColor = activeColor;
		int theme = ThemeAttributes.getResourceId(this, R.attr.toolbar_theme);
		if (theme != 0) {
			Context toolbarStyle = ThemeAttributes.getStyle(this, theme);
			inactiveColor = ThemeAttributes.getInactiveColor(toolbarStyle, activeColor);
		}
		ImageView playImage = (ImageView)findViewById(R.id.play);
		if (playImage != null) {
			playImage.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
		}
		ImageView pauseImage = (ImageView)findViewById(R.id.pause);
		if (pauseImage != null) {
			pauseImage.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
		}
		TextView title = (TextView)findViewById(R.id.track_title);
		if (title != null) {
			title.setTextColor(activeColor);
		}
		TextView currentTime = (TextView)findViewById(R.id.time_current);
		if (currentTime != null) {
			currentTime.setTextColor(activeColor);
		}
		ImageView prevImage = (ImageView)findViewById(R.id.prev);
		if (prevImage != null) {
			prevImage.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
		}
		ImageView nextImage = (ImageView)findViewById(R.id.next);
		if (nextImage != null) {
			nextImage.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
		}
		ImageView indicatorShuffle = (ImageView)findViewById(R.id.indicator_shuffle);
		if (indicatorShuffle != null) {
			indicatorShuffle.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
		}
		ImageView indicatorRepeat = (ImageView)findViewById(R.id.indicator_repeat);
		if (indicatorRepeat != null) {
			indicatorRepeat.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
		}
		TextView totalTime = (TextView)findViewById(R.id.time_total);
		if (totalTime != null) {
			totalTime.setTextColor(activeColor);
		}
	}

	private void setTotalTimeText(String text) {
		if (totalTimeView == null) totalTimeView = (TextView)findViewById(R.id.time_total);
		if (totalTimeView != null) totalTimeView.setText(text);
	}

	/**
	 * Selects the row, then acts only if the adapter yields an item and the service is connected.
	 * The service gets this list and a PLAY intent carrying the index. trackTitleView is nulled so
	 * the next title update looks the view up again. If the connection has dropped, a new bind is
	 * started and the UI refresh waits for onServiceConnected.
	 */
	private void playTrack(int index) {
		if (playlist != null) {
			playlist.setCurrentIndex(index);
		}
		PlaylistAdapter adapter = (PlaylistAdapter)recyclerView.getAdapter();
		AudioItem currentItem = adapter != null? (AudioItem)adapter.getItem(index):null;
		if (currentItem != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.trackIndex = 0;
			audioService.setAutoPlay(false);
			Intent i = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			i.putExtra("com.ixlerel.dev478698.app693130.extra.TRACK_INDEX", (int)index);
			startService(i);
			trackTitleView = null;
			if (!serviceBound) {
				serviceBindRequested = true;
				bindService(i, audioServiceConnection, Context.BIND_AUTO_CREATE);
			} else {
				refreshPlaybackUi();
			}
		}
	}

	private void setCurrentTimeText(String text) {
		if (currentTimeView == null) currentTimeView = (TextView)findViewById(R.id.time_current);
		if (currentTimeView != null) currentTimeView.setText(text);
	}

	private LocalBroadcastManager localBroadcastManager;
	private int autoPlayTrack = -1;
	/**
	 * Keeps the text in statusText even when the view is missing, so later comparisons and the
	 * saved state still see it.
	 */
	private void setTrackTitle(String title) {
		statusText = title;
		if (trackTitleView == null) trackTitleView = (TextView)findViewById(R.id.track_title);
		if (trackTitleView != null) trackTitleView.setText(title);
	}

	/**
	 * A playlist with the folder, modes and class-name id is stored as the manager's current list
	 * before the EXPAND intent goes out. The intent carries the four track resource arrays, the
	 * JSON file name and a request to save afterwards. The animation started here stops on
	 * PLAYLIST_EXPANDED or on ERROR_EXPANDING.
	 */
	private void expandPlaylist() {
		Intent i = new Intent("com.ixlerel.dev478698.app693130.Audioplayer_1587574953_2d7bf85454.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audioplayer_1587574953_2d7bf85454_PlaylistManager.class);
		Playlist.PlaylistExpander builder = new Playlist.PlaylistExpander(this);
		builder.folder = "Audioplayer_1587574953_2d7bf85454/playlist_3";
		builder.source = PlaylistSource.AUTOMATIC;
		builder.shuffleMode = getShuffleMode();
		builder.repeatMode = getRepeatMode();
		builder.id = getClass().getName();
		Audioplayer_1587574953_2d7bf85454_PlaylistManager.setCurrentPlaylist(builder.build());
		i.putExtra("com.ixlerel.dev478698.app693130.PlaylistManager.extra.FILES_RES_ID", R.array.Audioplayer_1587574953_2d7bf85454_track_files);
		i.putExtra("com.ixlerel.dev478698.app693130.PlaylistManager.extra.TITLES_RES_ID", R.array.Audioplayer_1587574953_2d7bf85454_track_titles);
		i.putExtra("com.ixlerel.dev478698.app693130.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audioplayer_1587574953_2d7bf85454_track_descriptions);
		i.putExtra("com.ixlerel.dev478698.app693130.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audioplayer_1587574953_2d7bf85454_track_types);
		i.putExtra("com.ixlerel.dev478698.app693130.PlaylistManager.extra.FILENAME", "Audioplayer_1587574953_2d7bf85454_playlist.json");
		i.putExtra("com.ixlerel.dev478698.app693130.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
		startService(i);
		startRefreshAnimation();
	}

	/**
	 * Creates the adapter the first time and afterwards only swaps its list, then restores the
	 * scroll position. Auto play needs both a playlist and a service. The explicit launch track is
	 * consumed even when it is not started.
	 */
	private void refreshList() {
		if (recyclerView == null) {
			return;
		}
		if (recyclerView.getAdapter() == null) {
			recyclerView.setAdapter(new PlaylistAdapter(this, this, this, playlist, R.layout.audio_list_row_audioplayer_1587574953_2d7bf85454));
		} else {
			PlaylistAdapter adapter = (PlaylistAdapter)recyclerView.getAdapter();
			if (adapter != null) {
				adapter.setPlaylist(playlist);
			}
		}
		restoreListPosition();
		if (playlist != null && audioService != null) {
			if (autoPlayTrack >= 0) {
				boolean sameList = playlist.isSameAs(audioService.getPlaylist());
				// && binds tighter than ||, so playback starts when the service is stopped, or
				// when it is paused on a different list. Paused on this same list, nothing starts
				// but the request is still consumed.
				if (audioService.isStopped() || audioService.isPaused() && !sameList) {
					playTrack(autoPlayTrack);
				}
				autoPlayTrack = -1;
			} else {
				// With nothing pending it returns before clearing anything, so a later call finds
				// the same state.
				if (!autoPlayPending) {
					return;
				}
				boolean sameList = playlist.isSameAs(audioService.getPlaylist());
				if (audioService.isStopped() || audioService.isPaused() && !sameList) {
					playTrack(0);
				}
			}
			autoPlayPending = false;
		}
	}

	private int displayRotation = -1;
	/**
	 * Play sends the list's current index, or 0 without a list. Previous and next go to the
	 * service only while it plays this list; otherwise they just move the list's own index and
	 * redraw. Shuffle toggles between two modes. Repeat cycles OFF, ONE_TRACK, ALL_TRACKS, then
	 * OFF again.
	 */
	@Override
	public void onClick(View view) {
		if (view != null) {
			int id = view.getId();
			if (id == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.trackIndex = 0;
					Intent i = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					i.putExtra("com.ixlerel.dev478698.app693130.extra.TRACK_INDEX", playlist != null? (int)playlist.getCurrentIndex(): 0);
					i.putExtra("com.ixlerel.dev478698.app693130.extra.PLAYER_TYPE", 0);
					startService(i);
					getEventName();
					getActivityTitleForAnalytics();
				}
			} else if (id == R.id.pause) {
				if (audioService != null) {
					Intent i = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
					startService(i);
				}
			} else if (id == R.id.stop) {
				if (audioService != null) {
					Intent i = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(i);
				}
			} else if (id == R.id.prev) {
				if (isPlayingThisPlaylist()) {
					Intent i = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
					startService(i);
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
				if (isPlayingThisPlaylist()) {
					Intent i = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
					startService(i);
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
				ShuffleMode currentMode = getShuffleMode();
				if (currentMode == ShuffleMode.SEQUENTIAL) {
					setShuffleMode(ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				} else {
					setShuffleMode(ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			} else if (id == R.id.indicator_repeat) {
				RepeatMode currentMode = getRepeatMode();
				switch (currentMode) {
				case OFF:
					setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
					break;
				case ONE_TRACK:
					setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
					break;
				case ALL_TRACKS:
					setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
					break;
				}
			}
		}
	}

	@Override
	public void onItemClick(int position) {
		// Negative positions, such as a row no longer bound, are ignored.
		if (position < 0) return;
		playTrack(position);
		getEventName();
		getActivityTitleForAnalytics();
	}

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
			if (ringtoneEnabled && hasTelephony()) {
				menu.add(1, position, 0, R.string.audio_context_menu_ringtone);
			}
			if (notificationSoundEnabled) {
				menu.add(2, position, 0, R.string.audio_context_menu_notification_sound);
			}
			if (alarmSoundEnabled) {
				menu.add(3, position, 0, R.string.audio_context_menu_alarm_sound);
			}
			if (shareItemEnabled) {
				menu.add(4, position, 0, R.string.audio_context_menu_share);
			}
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// An item id of -1 does not come from the track menus, so it goes to super. For the rest,
		// the id is the playlist position and the group is the action.
		int itemId = item.getItemId();
		if (itemId == -1) {
			return super.onContextItemSelected(item);
		}
		int groupId = item.getGroupId();
		// The row is stored in pendingItem before showDialog, because onPrepareDialog starts the
		// info fetch from that field.
		if (groupId == 6) {
			if (playlist != null) {
				AudioItem selected = playlist.getItem(itemId);
				if (selected != null) {
					pendingItem = selected;
					showDialog(DIALOG_GETTING_TRACK_INFO);
				}
			}
			return true;
		}
		// Groups 1 to 3 first need the system write-settings permission on API 23 and up, then
		// storage write permission. The sound is set only at the end of that chain.
		switch (groupId) {
		case 1:
			if (ringtoneEnabled) {
				if (canWriteSettings()) {
					applySoundWithPermission(1, itemId);
				} else {
					requestWriteSettingsPermission(1, itemId);
				}
			}
			break;
		case 2:
			if (notificationSoundEnabled) {
				if (canWriteSettings()) {
					applySoundWithPermission(2, itemId);
				} else {
					requestWriteSettingsPermission(2, itemId);
				}
			}
			break;
		case 3:
			if (alarmSoundEnabled) {
				if (canWriteSettings()) {
					applySoundWithPermission(3, itemId);
				} else {
					requestWriteSettingsPermission(3, itemId);
				}
			}
			break;
		case 4:
			if (shareItemEnabled) {
				// Built only if an item is found; any failure leaves it null and the toast
				// replaces the share sheet.
				Intent sendIntent = null;
				if (playlist != null) {
					AudioItem selected = playlist.getItem(itemId);
					if (selected != null) {
						String shareText = describeItem(selected);
						if (shareText.length() == 0) {
							shareText = getString(R.string.listening_to, AppColors.getAppName(this, appNameResId));
						}
						sendIntent = new Intent(Intent.ACTION_SEND);
						sendIntent.setType("text/plain");
						sendIntent.putExtra(Intent.EXTRA_TEXT, shareText);
					} else {
						Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
				if (sendIntent != null) {
					startActivity(sendIntent);
				}
			}
			break;
		case 11:
			// Download the track and play it when done
			if (playlist != null) {
				AudioItem selected = playlist.getItem(itemId);
				if (selected != null && selected.isCacheable() && !selected.type.isLive()) {
					// Each PendingIntent built here gets its own request code from
					// RequestIdGenerator.next().
					int requestCode = RequestIdGenerator.next();
					Playlist currentPlaylist = playlist;
					String title = selected.title;
					// The play intent names the track index, the playlist id, the manager prefix
					// and the title, plus a PendingIntent that loads the saved playlist file.
					Intent playIntent = new Intent("com.ixlerel.dev478698.app693130.audio.action.PLAY", null, this, AudioService.class);
					playIntent.putExtra("com.ixlerel.dev478698.app693130.extra.TRACK_INDEX", itemId);
					playIntent.putExtra("com.ixlerel.dev478698.app693130.extra.PLAYER_TYPE", 0);
					if (currentPlaylist != null) {
						playIntent.putExtra("com.ixlerel.dev478698.app693130.extra.PLAYLIST_ID", currentPlaylist.id);
					}
					playIntent.putExtra("com.ixlerel.dev478698.app693130.extra.PLAYLIST_MANAGER_PREFIX", Audioplayer_1587574953_2d7bf85454_PlaylistManager.getPrefix());
					if (title != null && !title.isEmpty()) {
						playIntent.putExtra("com.ixlerel.dev478698.app693130.extra.TITLE", title);
					}
					Intent loadIntent = Audioplayer_1587574953_2d7bf85454_PlaylistManager.createLoadIntent(this, "Audioplayer_1587574953_2d7bf85454_playlist.json");
					playIntent.putExtra("com.ixlerel.dev478698.app693130.extra.PLAYLIST_LOAD_INTENT", PendingIntent.getService(this, RequestIdGenerator.next(), loadIntent, 0));
					PendingIntent service = PendingIntent.getService(this, requestCode, playIntent, 0);
					if (service != null) {
						// A bound cache service gets the PendingIntent directly. Otherwise the
						// same request goes out as a DOWNLOAD intent with the AUTOPLAY extras.
						if (audioCacheService != null) {
							audioCacheService.startDownload(selected.uri, false, true, service);
						} else {
							Intent downloadIntent = new Intent("com.ixlerel.dev478698.app693130.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
							downloadIntent.putExtra("com.ixlerel.dev478698.app693130.extra.FROM_URI", selected.uri);
							downloadIntent.putExtra("com.ixlerel.dev478698.app693130.extra.AUTOPLAY", true);
							downloadIntent.putExtra("com.ixlerel.dev478698.app693130.extra.AUTOPLAY_INTENT", service);
							startService(downloadIntent);
						}
						getEventName();
						getActivityTitleForAnalytics();
					} else {
						Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
					}
				}
			}
			break;
		// Plain download without auto play. A bound cache service is used when present, and a
		// DOWNLOAD intent otherwise.
		case 12:
			if (playlist != null) {
				AudioItem selected = playlist.getItem(itemId);
				if (selected != null && selected.isCacheable() && !selected.type.isLive()) {
					if (audioCacheService == null) {
						Intent downloadIntent = new Intent("com.ixlerel.dev478698.app693130.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
						downloadIntent.putExtra("com.ixlerel.dev478698.app693130.extra.FROM_URI", selected.uri);
						downloadIntent.putExtra("com.ixlerel.dev478698.app693130.extra.AUTOPLAY", false);
						startService(downloadIntent);
					} else {
						audioCacheService.download(selected.uri);
					}
				}
			}
			break;
		// Cancelling needs the bound cache service; otherwise nothing happens.
		case 13:
			if (playlist != null && audioCacheService != null) {
				AudioItem selected = playlist.getItem(itemId);
				if (selected != null) {
					audioCacheService.cancelDownload(selected.uri);
				}
			}
			break;
		case 14:
		case 15:
			playTrack(itemId);
			getEventName();
			getActivityTitleForAnalytics();
			break;
		// Pause and stop act only when the row is the current track of the list the service plays.
		case 16:
			if (audioService != null && playlist != null
					&& playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(itemId)) {
				audioService.trackIndex = 0;
				audioService.setAutoPlay(false);
				startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
			}
			break;
		case 17:
			if (audioService != null && playlist != null
					&& playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(itemId)) {
				audioService.trackIndex = 0;
				audioService.setAutoPlay(false);
				startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
			}
			break;
		case 18:
			// Rewind the track to its start
			if (audioService != null && playlist != null) {
				// When the row is the track in play, playback seeks to 0 and the stored progress
				// is reset as well. For any other row only the stored progress is reset, which
				// needs the cache service. Rows redraw only if something changed.
				boolean changed = false;
				if (playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(itemId)) {
					audioService.trackIndex = 0;
					audioService.setAutoPlay(false);
					audioService.seekTo(0);
					if (audioCacheService != null) {
						audioCacheService.setProgress(playlist.getUri(itemId), 0);
					}
					changed = true;
				} else if (audioCacheService != null) {
					audioCacheService.setProgress(playlist.getUri(itemId), 0);
					changed = true;
				}
				if (changed) {
					RecyclerView.Adapter adapter = recyclerView.getAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
			}
			break;
		// Deletes the cached file through the bound service, or through a DELETE intent when it is
		// not bound.
		case 19:
			if (playlist != null) {
				AudioItem selected = playlist.getItem(itemId);
				if (selected != null) {
					if (audioCacheService == null) {
						Intent deleteIntent = new Intent("com.ixlerel.dev478698.app693130.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
						deleteIntent.putExtra("com.ixlerel.dev478698.app693130.extra.FROM_URI", selected.uri);
						startService(deleteIntent);
					} else {
						audioCacheService.delete(selected.uri);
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
		localBroadcastManager = LocalBroadcastManager.getInstance(this);
		setToolbarTitle(R.string.Audioplayer_1587574953_2d7bf85454_activity_title);
		ViewStub base = (ViewStub)findViewById(R.id.music_controls);
		if (base != null) {
			base.setLayoutResource(R.layout.music_controls);
			// NO_ID lets the inflated root keep the id it has in its own layout.
			base.setInflatedId(View.NO_ID);
			View view = base.inflate();
			if (view == null) {
				base.setVisibility(View.GONE);
			}
		}
		if (playButton == null) playButton = (ImageButton)findViewById(R.id.play);
		if (playButton != null) playButton.setOnClickListener(this);
		if (pauseButton == null) pauseButton = (ImageButton)findViewById(R.id.pause);
		if (pauseButton != null) pauseButton.setOnClickListener(this);
		ImageButton prevButton = (ImageButton)findViewById(R.id.prev);
		if (prevButton != null) prevButton.setOnClickListener(this);
		ImageButton nextButton = (ImageButton)findViewById(R.id.next);
		if (nextButton != null) nextButton.setOnClickListener(this);
		ImageButton indicatorShuffle = (ImageButton)findViewById(R.id.indicator_shuffle);
		if (indicatorShuffle != null) indicatorShuffle.setOnClickListener(this);
		ImageButton indicatorRepeat = (ImageButton)findViewById(R.id.indicator_repeat);
		if (indicatorRepeat != null) indicatorRepeat.setOnClickListener(this);
		recyclerView = (RecyclerView)findViewById(R.id.recycler);
		// The layout must contain the recycler view, because it is used here without a null check.
		recyclerView.setHasFixedSize(true);
		layoutManager = new LinearLayoutManager(this);
		recyclerView.setLayoutManager(layoutManager);
		if (appNameResId == -1) {
			appNameResId = AppColors.getAccentColor(this);
		}
		boolean restoringInstance = false;
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			restoringInstance = showingTrackInfo;
			// The keys must match the ones written in onSaveInstanceState.
			lastBadHtml = savedInstanceState.getString("LastBad7Html");
			pendingItem = savedInstanceState.getParcelable("GettingTrackInfo");
			if (pendingItem != null) {
				restoringInstance = true;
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
			progressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		Intent launchIntent = getIntent();
		if (launchIntent != null) {
			autoPlayTrack = launchIntent.getIntExtra("AutoPlayTrack", -1);
			launchIntent.getBooleanExtra("fromNotification", false);
		}
		autoPlayPending = false;
		// A load already running is not started again. Its broadcast will deliver the list once
		// onStart has registered the receiver.
		if (Audioplayer_1587574953_2d7bf85454_PlaylistManager.isLoading(this)) {
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this, R.array.Audioplayer_1587574953_2d7bf85454_track_types, R.array.Audioplayer_1587574953_2d7bf85454_track_files);
				needRefreshAction = playlistExpandable;
			}
			if (Audioplayer_1587574953_2d7bf85454_PlaylistManager.isExpanding(this)) {
				startRefreshAnimation();
			}
		} else {
			playlistExpandable = Playlist.isExpandable(this, R.array.Audioplayer_1587574953_2d7bf85454_track_types, R.array.Audioplayer_1587574953_2d7bf85454_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				// 24 * 60 * 60 * 1000 = 86,400,000 ms. A restored info dialog passes 0 instead.
				startPlaylistLoad(!showingTrackInfo && !restoringInstance? 24 * 60 * 60 * 1000: 0);
			} else {
				Playlist.PlaylistExpander builder = new Playlist.PlaylistExpander(this);
				builder.folder = "Audioplayer_1587574953_2d7bf85454/playlist_3";
				Playlist.PlaylistExpander resourceBuilder = builder.withResources(this, R.array.Audioplayer_1587574953_2d7bf85454_track_files, R.array.Audioplayer_1587574953_2d7bf85454_track_titles, R.array.Audioplayer_1587574953_2d7bf85454_track_descriptions, R.array.Audioplayer_1587574953_2d7bf85454_track_types);
				resourceBuilder.source = PlaylistSource.AUTOMATIC;
				resourceBuilder.shuffleMode = getShuffleMode();
				resourceBuilder.repeatMode = getRepeatMode();
				resourceBuilder.id = getClass().getName();
				playlist = resourceBuilder.build();
				refreshList();
			}
		}
		// Volume keys on this screen control the music stream.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		LinearLayout adLayout = (LinearLayout)findViewById(R.id.contentAdLayout);
		AdHelper.loadContentAd(this, adLayout);
		Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			displayRotation = display.getRotation();
		}
		applyThemeColors(Color.WHITE);
	}

	@Override
	public void onDestroy() {
		if (infoTask != null) {
			infoTask.cancel(true);
			infoTask = null;
		}
		pendingItem = null;
		audioService = null;
		super.onDestroy();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case DIALOG_TRACK_INFO:
			LayoutInflater factory = LayoutInflater.from(this);
			trackInfoView = factory.inflate(R.layout.audio_track_info, null);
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
			ProgressDialog ddialog = new ProgressDialog(this);
			ddialog.setMessage(getString(R.string.getting_track_info));
			ddialog.setIndeterminate(true);
			ddialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						if (infoTask != null) {
							infoTask.cancel(true);
							infoTask = null;
							pendingItem = null;
							removeDialog(DIALOG_GETTING_TRACK_INFO);
						}
					}
				});
			dialog = ddialog;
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
		if (shareButtonEnabled) {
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
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (progressWhenReady) {
				startRefreshAnimation();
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
		AdHelper.loadContentAd(this, (LinearLayout)findViewById(R.id.contentAdLayout));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		switch (item.getItemId()) {
		case R.id.share:
			String shareText = "";
			if (audioService != null && audioService.hasTrack()) {
				String title = audioService.getNowPlayingText();
				if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track))) {
					shareText = getString(R.string.listening_to, title);
				}
				AudioItem currentItem = audioService.getCurrentItem();
				if (currentItem != null && currentItem.hasUri()) {
					if (shareText.length() > 0) shareText += " ";
					shareText += currentItem.uri;
				}
			} else {
				if (playlist != null && playlist.getCurrentIndex() != -1) {
					shareText = describeItem(playlist.getCurrentItem());
				}
			}
			if (shareText.length() == 0) {
				shareText = getString(R.string.listening_to, AppColors.getAppName(this, appNameResId));
			}
			Intent sendIntent = new Intent();
			sendIntent.setAction(Intent.ACTION_SEND);
			sendIntent.setType("text/plain");
			sendIntent.putExtra(Intent.EXTRA_TEXT, shareText);
			startActivity(sendIntent);
			handled = true;
			break;
		case R.id.goto_current_track:
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			handled = true;
			break;
		// The scroll position is saved before the list is replaced.
		case R.id.refresh:
			saveListPosition();
			expandPlaylist();
			getEventName();
			getActivityTitleForAnalytics();
			handled = true;
			break;
		case R.id.shuffle_mode_off:
			setShuffleMode(ShuffleMode.SEQUENTIAL, null);
			break;
		case R.id.shuffle_mode_on:
			setShuffleMode(ShuffleMode.SHUFFLE, null);
			break;
		case R.id.repeat_mode_off:
			if (playlist != null) {
				setRepeatMode(RepeatMode.OFF, null);
				handled = true;
			}
			break;
		case R.id.repeat_mode_all:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
				handled = true;
			}
			break;
		case R.id.repeat_mode_single:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ONE_TRACK, null);
				handled = true;
			}
			break;
		case R.id.stop:
			if (audioService != null) {
				Intent i = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
				startService(i);
			}
			handled = true;
			break;
		}
		if (!handled) {
			handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem shuffleMenu = menu.findItem(R.id.shuffle_mode);
		if (shuffleMenu != null) {
			SubMenu shuffleSubMenu = shuffleMenu.getSubMenu();
			if (shuffleSubMenu != null) {
				ShuffleMode currentMode = getShuffleMode();
				int resId = currentMode == ShuffleMode.SEQUENTIAL ? R.id.shuffle_mode_off: R.id.shuffle_mode_on;
				MenuItem shuffleItem = shuffleSubMenu.findItem(resId);
				if (shuffleItem != null) {
					shuffleItem.setChecked(true);
				}
			}
		}
		MenuItem repeatMenu = menu.findItem(R.id.repeat_mode);
		if (repeatMenu != null) {
			SubMenu repeatSubMenu = repeatMenu.getSubMenu();
			if (repeatSubMenu != null) {
				RepeatMode currentMode = getRepeatMode();
				int resId = R.id.repeat_mode_off;
				switch (currentMode) {
				case ALL_TRACKS:
					resId = R.id.repeat_mode_all;
					break;
				case ONE_TRACK:
					resId = R.id.repeat_mode_single;
					break;
				}
				MenuItem repeatItem = repeatSubMenu.findItem(resId);
				if (repeatItem != null) {
					repeatItem.setChecked(true);
				}
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		switch (id) {
		case DIALOG_GETTING_TRACK_INFO:
			final AudioItem item = pendingItem;
			if (item != null) {
				// Streams go through AudioLoader unless their uri is the one recorded as bad. In
				// that case the dialog opens with empty metadata.
				if (item.type.isLive()) {
					if (isNewHtml(item.uri)) {
						// pendingItem stays set while the fetch runs, so a recreation can restart
						// it.
						pendingItem = item;
						AudioLoader.Listener extractorListener = new AudioLoader.Listener() {
								public void onMetadataLoaded(StreamMetadata metadata) {
									showTrackInfo(item, metadata);
								}
								// A page that cannot be fetched (-1) or is no status line (-3) is
								// not asked for again.
								public void onError(String url, int code) {
									if (code == -1 || code == -3) {
										lastBadHtml = url;
									}
								}
							};
						AudioLoader extractorTask = new AudioLoader(extractorListener);
						infoTask = extractorTask;
						extractorTask.execute(item.uri);
						return;
					} else {
						showTrackInfo(item, StreamMetadata.empty());
					}
				} else {
					pendingItem = item;
					TrackInfoTask.Listener listener = new TrackInfoTask.Listener() {
							public void onTrackInfo(String title, String album, String artist, String year) {
								infoTask = null;
								pendingItem = null;
								removeDialog(DIALOG_GETTING_TRACK_INFO);
								// An empty fetched title falls back to the item's own title. The
								// listener closes the progress dialog before opening the info
								// dialog.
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
						};
					if (item.isAsset()) {
						AssetInfoTask assetTask = new AssetInfoTask(listener);
						infoTask = assetTask;
						try {
							String filename = item.uri;
							// Asset names are relative to the playlist folder, so folder "f" and
							// uri "a.mp3" open "f/a.mp3".
							if (playlist != null && playlist.folder != null && !"".equals(playlist.folder)) {
								filename = playlist.folder + "/" + filename;
							}
							AssetFileDescriptor afd = getAssets().openFd(filename);
							assetTask.execute(afd);
						} catch (IOException ex) {
							// An unreadable asset still opens the info dialog, built from the item
							// alone.
							ex.printStackTrace();
							infoTask = null;
							pendingItem = null;
							if (handler != null) {
								handler.post(new Runnable() {
										public void run() {
											removeDialog(DIALOG_GETTING_TRACK_INFO);
											setTrackInfo(item, null);
											trackInfoScrollY = 0;
											showingTrackInfo = true;
											showDialog(DIALOG_TRACK_INFO);
										}
									});
							}
						}
					} else {
						UrlInfoTask urlTask = new UrlInfoTask(listener);
						infoTask = urlTask;
						urlTask.execute(item.uri);
					}
				}
			} else {
				if (handler != null) {
					handler.post(new Runnable() {
							public void run() {
								removeDialog(DIALOG_GETTING_TRACK_INFO);
							}
						});
				}
			}
			break;
		case DIALOG_TRACK_INFO:
			// Each of the five sections shows its heading, line and text only when its value is
			// non-empty, and hides all three otherwise.
			if (showingTrackInfo && trackInfoView != null) {
				TextView title = (TextView)trackInfoView.findViewById(R.id.title_text);
				if (title != null) {
					String text = trackInfoTitle != null && trackInfoTitle.length() > 0 ? trackInfoTitle: getString(R.string.track_has_no_title);
					title.setText(text);
				}
				View heading = trackInfoView.findViewById(R.id.artist_heading);
				View line = trackInfoView.findViewById(R.id.artist_line);
				TextView text = (TextView)trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (heading != null) heading.setVisibility(View.VISIBLE);
					if (line != null) line.setVisibility(View.VISIBLE);
					if (text != null) {
						text.setText(trackInfoArtist);
						text.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) heading.setVisibility(View.GONE);
					if (line != null) line.setVisibility(View.GONE);
					if (text != null) text.setVisibility(View.GONE);
				}
				heading = trackInfoView.findViewById(R.id.album_heading);
				line = trackInfoView.findViewById(R.id.album_line);
				text = (TextView)trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (heading != null) heading.setVisibility(View.VISIBLE);
					if (line != null) line.setVisibility(View.VISIBLE);
					if (text != null) {
						text.setText(trackInfoAlbum);
						text.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) heading.setVisibility(View.GONE);
					if (line != null) line.setVisibility(View.GONE);
					if (text != null) text.setVisibility(View.GONE);
				}
				heading = trackInfoView.findViewById(R.id.year_heading);
				line = trackInfoView.findViewById(R.id.year_line);
				text = (TextView)trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (heading != null) heading.setVisibility(View.VISIBLE);
					if (line != null) line.setVisibility(View.VISIBLE);
					if (text != null) {
						text.setText(trackInfoYear);
						text.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) heading.setVisibility(View.GONE);
					if (line != null) line.setVisibility(View.GONE);
					if (text != null) text.setVisibility(View.GONE);
				}
				heading = trackInfoView.findViewById(R.id.shoutcast_heading);
				line = trackInfoView.findViewById(R.id.shoutcast_line);
				text = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (heading != null) heading.setVisibility(View.VISIBLE);
					if (line != null) line.setVisibility(View.VISIBLE);
					if (text != null) {
						text.setText(trackInfoShoutcast);
						text.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) heading.setVisibility(View.GONE);
					if (line != null) line.setVisibility(View.GONE);
					if (text != null) text.setVisibility(View.GONE);
				}
				heading = trackInfoView.findViewById(R.id.description_heading);
				line = trackInfoView.findViewById(R.id.description_line);
				text = (TextView)trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if (heading != null) heading.setVisibility(View.VISIBLE);
					if (line != null) line.setVisibility(View.VISIBLE);
					if (text != null) {
						text.setText(trackInfoDescription);
						text.setVisibility(View.VISIBLE);
						final ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null) {
							// Posted so the saved scroll is applied after the text has been laid
							// out.
							scrollView.post(new Runnable() {
									public void run() {
										scrollView.scrollTo(0, trackInfoScrollY);
									}
								});
						}
					}
				} else {
					if (heading != null) heading.setVisibility(View.GONE);
					if (line != null) line.setVisibility(View.GONE);
					if (text != null) text.setVisibility(View.GONE);
				}
			}
			break;
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Saved at every pause so onCreate and refreshList can return to the same row.
		saveListPosition();
		retainingConfig = false;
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
		// Marks that the instance is being kept across a configuration change; onPause resets the
		// mark.
		retainingConfig = true;
		return super.onRetainCustomNonConfigurationInstance();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 50:
			if (canWriteSettings()) {
				if (pendingPermissionType != -1 && pendingTrackIndex != -1) {
					applySoundWithPermission(pendingPermissionType, pendingTrackIndex);
				}
			} else {
				pendingPermissionType = -1;
				pendingTrackIndex = -1;
			}
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
		case 1:
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				setSoundFromItem(pendingTrackIndex, RingtoneManager.TYPE_RINGTONE);
			}
			break;
		case 2:
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				setSoundFromItem(pendingTrackIndex, RingtoneManager.TYPE_NOTIFICATION);
			}
			break;
		case 3:
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				setSoundFromItem(pendingTrackIndex, RingtoneManager.TYPE_ALARM);
			}
			break;
		default:
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
			break;
		}
		pendingPermissionType = -1;
		pendingTrackIndex = -1;
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		if (playlistExpandable) {
			AdHelper.reset();
			PlaylistStatus status = Audioplayer_1587574953_2d7bf85454_PlaylistManager.getStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				startPlaylistLoad(24 * 60 * 60 * 1000);
			}
		}
	}

	/**
	 * Before the menu exists the request is only remembered in progressWhenReady.
	 */
	private void startRefreshAnimation() {
		if (refreshMenuItem != null) {
			MenuItemCompat.expandActionView(refreshMenuItem);
			progressWhenReady = false;
		} else {
			progressWhenReady = true;
		}
	}

	private void stopRefreshAnimation() {
		if (refreshMenuItem != null) {
			MenuItemCompat.collapseActionView(refreshMenuItem);
		}
		progressWhenReady = false;
	}

	/**
	 * The seek bar is looked up again each time because onStop nulls it. When the service is not
	 * playing this list, everything resets to 0:00 and the no-track text. Otherwise the maximum
	 * and position come from the service, the title is set only if none is shown, and the poller
	 * starts while playing.
	 */
	private void refreshPlaybackUi() {
		seekBar = (SeekBar)findViewById(R.id.seekbar);
		if (seekBar != null) {
			if (audioService == null || !isPlayingThisPlaylist()) {
				seekBar.setEnabled(false);
				seekBar.setProgress(0);
				boolean isPlaying = false;
				updatePlayPauseButtons(isPlaying);
				setCurrentTimeText("0:00");
				setTotalTimeText("0:00");
				setTrackTitle(getString(R.string.no_track));
				showCurrentTimeHint();
				RecyclerView.Adapter adapter = recyclerView.getAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else {
				seekBar.setEnabled(true);
				if (audioService.hasTrack()) {
					seekBar.setMax(audioService.getDuration());
					if (trackTitleView == null || statusText == null || statusText.equals(getString(R.string.no_track))) {
						setTrackTitle(audioService.getNowPlayingText());
					}
					int seekPosition = audioService.getPosition();
					if (seekPosition != -1) {
						seekBar.setProgress(seekPosition);
						setCurrentTimeText(TimeFormatter.format(seekPosition));
					} else {
						seekBar.setProgress(0);
						setCurrentTimeText("0:00");
					}
					int duration = audioService.getDuration();
					// A duration of -1 shows "0:00".
					setTotalTimeText(duration != -1? TimeFormatter.format(duration): "0:00");
					if (audioService.isPlaying()) {
						seekBar.postDelayed(progressUpdater, 1000);
					}
				} else {
					seekBar.setProgress(0);
				}
				seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
						@Override
						public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
							// Only user drags seek, and only while this list is playing. The time
							// label follows the thumb in either case.
							if (fromUser && audioService != null) {
								if (isPlayingThisPlaylist()) {
									audioService.seekTo(progress);
								}
								setCurrentTimeText(TimeFormatter.format(progress));
							}
						}

						@Override
						public void onStartTrackingTouch(SeekBar bar) {
						}

						@Override
						public void onStopTrackingTouch(SeekBar bar) {
						}
					});
				boolean isPlaying = audioService.isPlaying();
				updatePlayPauseButtons(isPlaying);
			}
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (pendingItem != null) {
			outState.putParcelable("GettingTrackInfo", pendingItem);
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
		outState.putBoolean("StartProgressWhenActionReady", progressWhenReady);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}

	private boolean shareButtonEnabled = true;
	/**
	 * Created on the thread that constructs the activity, so the posted dialog work runs on that
	 * thread.
	 */
	private final Handler handler = new Handler();
	@Override
	public void onStart() {
		super.onStart();
		playerType = PodcastPreferences.getPlayerType(this);
		if (!serviceBound && !serviceBindRequested) {
			serviceBindRequested = true;
			Intent i = new Intent("com.ixlerel.dev478698.app693130.audio.action.START", null, this, AudioService.class);
			i.putExtra("com.ixlerel.dev478698.app693130.extra.PLAYER_TYPE", 0);
			bindService(i, audioServiceConnection, Context.BIND_AUTO_CREATE);
			// The cache binding shares the same guard, which is why onStop unbinds it whenever a
			// bind was requested.
			bindService(new Intent(this, AudioCacheService.class), cacheServiceConnection, Context.BIND_AUTO_CREATE);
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
		if (setRingtoneReceiver == null) {
			IntentFilter filter = new IntentFilter("com.ixlerel.dev478698.app693130.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.ixlerel.dev478698.app693130.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new SetRingtoneReceiver();
			if (setRingtoneReceiver != null) {
				localBroadcastManager.registerReceiver(setRingtoneReceiver, filter);
			}
		}
		if (playlistManagerReceiver == null) {
			IntentFilter filter = new IntentFilter("com.ixlerel.dev478698.app693130.Audioplayer_1587574953_2d7bf85454.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.ixlerel.dev478698.app693130.Audioplayer_1587574953_2d7bf85454.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.ixlerel.dev478698.app693130.Audioplayer_1587574953_2d7bf85454.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.ixlerel.dev478698.app693130.Audioplayer_1587574953_2d7bf85454.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.ixlerel.dev478698.app693130.Audioplayer_1587574953_2d7bf85454.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new PlaylistManagerReceiver();
			if (playlistManagerReceiver != null) {
				localBroadcastManager.registerReceiver(playlistManagerReceiver, filter);
			}
		}
		refreshPlaybackUi();
	}

	@Override
	protected void onUserLeaveHint() {
	}

	/**
	 * The list is published to the manager before the SAVE intent is sent.
	 */
	private void savePlaylist() {
		Intent i = new Intent("com.ixlerel.dev478698.app693130.Audioplayer_1587574953_2d7bf85454.PlaylistManager.action.SAVE", null, this, Audioplayer_1587574953_2d7bf85454_PlaylistManager.class);
		i.putExtra("com.ixlerel.dev478698.app693130.PlaylistManager.extra.FILENAME", "Audioplayer_1587574953_2d7bf85454_playlist.json");
		Audioplayer_1587574953_2d7bf85454_PlaylistManager.setCurrentPlaylist(playlist);
		startService(i);
	}

	@Override
	public void onStop() {
		super.onStop();
		if (playlistExpandable && !Audioplayer_1587574953_2d7bf85454_PlaylistManager.isSaving(this)) {
			savePlaylist();
		}
		if (cacheStatusTask != null) {
			cacheStatusTask.cancel(true);
			cacheStatusTask = null;
		}
		// Captured before the flag is reset below, because the cache unbind still needs it.
		boolean wasBindRequested = serviceBindRequested;
		if (serviceBound || serviceBindRequested) {
			unbindService(audioServiceConnection);
			serviceBound = false;
			serviceBindRequested = false;
		}
		if (cacheServiceBound || wasBindRequested) {
			unbindService(cacheServiceConnection);
			cacheServiceBound = false;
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
		trackTitleView = null;
		seekBar = null;
		stopRefreshAnimation();
	}

	@Override
	protected void onToolbarSwatchReady(int color, int titleColor) {
		if (color != Color.WHITE) {
			toolbarColor = color;
			LinearLayout controlLayout = (LinearLayout)findViewById(R.id.music_controls);
			if (controlLayout != null) {
				controlLayout.setBackgroundColor(toolbarColor);
			}
		}
		applyThemeColors(titleColor);
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.audio_main);
	}

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean isParentReachable() {
        return themeHelper.check(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Audio";
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Audioplayer_1587574953_2d7bf85454_activity_title);
    }

	// Brings the cache state of every track in line with the files and the player
	final class LoadCacheStatusTask extends AsyncTask {
		/**
		 * Set before execute and read from the background thread.
		 */
		Audioplayer_1587574953_2d7bf85454 activity;

		@Override
		protected final Object doInBackground(Object[] params) {
			Playlist currentPlaylist = activity.playlist;
			boolean changed = false;
			if (currentPlaylist != null && activity.audioCacheService != null) {
				boolean cacheEnabled = CacheSettings.isCachingEnabled();
				boolean downloadAllowed = CacheSettings.canDownload();
				if (activity.audioService != null) {
					boolean playingThis = currentPlaylist.isSameAs(activity.audioService.getPlaylist());
					// When another list is playing, the current item is AudioItem.empty().
					AudioItem currentItem = playingThis ? activity.audioService.getCurrentItem() : AudioItem.empty();
					int count = currentPlaylist.size();
					changed = false;
					for (int i = 0; i < count && !isCancelled(); i++) {
						AudioItem track = currentPlaylist.getItem(i);
						if (track != null) {
							String uri = track.uri;
							boolean isCurrent = track.isSameAs(currentItem);
							if (activity.audioCacheService.contains(uri)) {
								CacheItem cacheItem = activity.audioCacheService.getItem(uri);
								if (cacheItem.persistent) {
									if (!(cacheEnabled && activity.isCachedFileAvailable(cacheItem.path))) {
										activity.audioCacheService.setPersistent(uri, false);
										changed = true;
									}
								} else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
									if (cacheEnabled && activity.isCachedFileAvailable(cacheItem.path)) {
										activity.audioCacheService.setPersistent(uri, true);
									} else {
										activity.audioCacheService.setState(uri, CacheItem.CacheState.NONE);
									}
									changed = true;
								}
								CacheItem.CacheState status = cacheItem.state;
								// Restarting a queued download is not counted as a change.
								if (downloadAllowed && status == CacheItem.CacheState.QUEUED) {
									if (track.isCacheable() && !track.type.isLive()) {
										activity.audioCacheService.download(track.uri);
									}
								} else if ((status == CacheItem.CacheState.PLAYING || status == CacheItem.CacheState.STREAMING) && (!playingThis || !isCurrent)) {
									activity.audioCacheService.setState(uri, CacheItem.CacheState.STOPPED);
									changed = true;
								}
							}
							if (playingThis && isCurrent) {
								CacheItem.CacheState newStatus;
								if (activity.audioService.isPlaying()) {
									if (activity.audioService.isStreaming()) {
										newStatus = CacheItem.CacheState.STREAMING;
									} else {
										newStatus = CacheItem.CacheState.PLAYING;
									}
								} else {
									if (!activity.audioService.isPaused()) {
										continue;
									}
									newStatus = CacheItem.CacheState.PAUSED;
								}
								activity.audioCacheService.setState(uri, newStatus);
								changed = true;
							}
						}
					}
				} else {
					int count = currentPlaylist.size();
					changed = false;
					for (int i = 0; i < count && !isCancelled(); i++) {
						AudioItem track = currentPlaylist.getItem(i);
						if (track != null) {
							String uri = track.uri;
							if (activity.audioCacheService.contains(uri)) {
								CacheItem cacheItem = activity.audioCacheService.getItem(uri);
								if (cacheItem.persistent) {
									if (cacheEnabled && activity.isCachedFileAvailable(cacheItem.path)) {
										continue;
									}
									activity.audioCacheService.setPersistent(uri, false);
								} else {
									if (cacheItem.state != CacheItem.CacheState.DOWNLOADED) {
										continue;
									}
									if (cacheEnabled && activity.isCachedFileAvailable(cacheItem.path)) {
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
			// The list redraws only when the task was not cancelled and some entry changed.
			Boolean changed = (Boolean)result;
			if (!isCancelled() && changed && activity.recyclerView != null) {
				RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
		}
	}

}
