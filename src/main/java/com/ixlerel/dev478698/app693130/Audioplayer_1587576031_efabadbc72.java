/*
 * Runs an audio playlist screen. It builds or loads a playlist, shows it in a RecyclerView, and
 * sends play, pause, seek, skip, shuffle and repeat requests to a bound AudioService as start
 * intents. Playback state comes back as local broadcasts to AudioServiceReceiver, which updates
 * the seek bar, time labels, play and pause buttons and track title. A playlist manager service
 * loads, expands and saves the playlist in the background. It reports through
 * PlaylistManagerReceiver, and the activity then swaps in the new playlist and hands it to the
 * service. onStart binds AudioService and AudioCacheService and onStop unbinds them; the binding
 * flags track that state, and CacheSyncTask reconciles cache states each time the cache service
 * connects.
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

public class Audioplayer_1587576031_efabadbc72 extends AndromoActivity implements View.OnClickListener, PlaylistAdapter.ItemClickListener, PlaylistAdapter.ContextMenuListener
{
	private static boolean enabled = true;
	/**
	 * Shared by every instance of this activity; isParentReachable asks it whether the current
	 * theme matches "material".
	 */
	private static AndromoActivity.ThemeChecker themeHelper = new AndromoActivity.ThemeChecker();

	/**
	 * Last toolbar color passed to onToolbarSwatchReady, used as the music controls background; a
	 * swatch of -1 leaves it unchanged.
	 */
	private int toolbarColor;
	// views
	private String statusText;
	// services and receivers
	private AudioService audioService;
	private AudioServiceReceiver audioServiceReceiver;
	/**
	 * True from the cache service's onServiceConnected until it disconnects or onStop unbinds it.
	 * onStop combines it with the pending-binding flag to decide whether cacheServiceConnection
	 * still needs unbinding.
	 */
	private boolean cacheBound;
	private AudioCacheService audioCacheService;
	private SetRingtoneReceiver setRingtoneReceiver;
	private PlaylistManagerReceiver playlistManagerReceiver;
	private LocalBroadcastManager localBroadcastManager;
	/**
	 * A new task is created on every cache service connection and cancelled in onStop, so at most
	 * one sync run belongs to a start/stop cycle.
	 */
	private CacheSyncTask cacheSyncTask;
	// track info dialog vars
	private View trackInfoView;
	/**
	 * Scroll offset of the track info dialog. onSaveInstanceState reads it from the live dialog
	 * and onPrepareDialog scrolls back to it, so a recreated dialog reopens at the same place;
	 * every freshly fetched dialog starts at 0.
	 */
	int trackInfoScrollY;
	/**
	 * Texts shown by dialog 2. In onPrepareDialog, a null or empty value hides that section's
	 * heading, divider and text. All of them are saved and restored with the instance state.
	 */
	String trackInfoTitle, trackInfoAlbum, trackInfoArtist, trackInfoYear,
		trackInfoShoutcast, trackInfoDescription;
	// get track info task
	AudioItem gettingTrackInfo;
	/**
	 * Metadata task feeding the progress dialog. It is cleared when results arrive and cancelled
	 * when the progress dialog is cancelled or the activity is destroyed.
	 */
	TrackInfoTask trackInfoTask;
	/**
	 * Uri of the last live stream whose metadata load returned null. isNewHtml compares against it
	 * so the same failing stream is not fetched again. Only the most recent failure is kept.
	 */
	volatile String lastBadHtml;

	// options
	private boolean playlistExpandable;
	/**
	 * When true, track 0 starts once the service connects or the adapter is refreshed with a
	 * service present; both paths clear the flag after acting.
	 */
	private boolean autoPlayPending;
	/**
	 * Set when the framework asks for a retained non-configuration instance and cleared in
	 * onPause.
	 */
	private boolean retainingInstance;

	// layout vars
	protected RecyclerView recyclerView;
	/**
	 * Used by saveListPosition to record the first fully visible row and by restoreListPosition to
	 * scroll back to it.
	 */
	protected LinearLayoutManager layoutManager;

	// action bar vars
	private MenuItem refreshItem;
	/**
	 * Records a refresh spinner request made before the refresh menu item exists;
	 * onCreateOptionsMenu starts the spinner once it finds the item. Saved with the instance
	 * state.
	 */
	private boolean progressPending;
	/**
	 * Whether the options menu keeps the refresh action. It is set only for playlists the manager
	 * can expand.
	 */
	private boolean needsRefresh;

	// app vars
	boolean showingTrackInfo;
	/**
	 * Playlist shown by the adapter. It may differ from the playlist the service is playing, so UI
	 * updates first check isPlayingCurrentPlaylist, which compares the two with isSameAs.
	 */
	private Playlist playlist;
	private BindTask cacheLoader;

	// layout fields
	private SeekBar seekBar;
	private TextView timeCurrentView, timeTotalView, trackTitleView;
	private ImageButton playButton, pauseButton;

	/**
	 * -1 until onCreate fills it with AppColors.getAccentColor. Share actions also pass it to
	 * AppColors.getAppName for fallback text.
	 */
	int appColor = -1;
	/**
	 * Request type waiting on a permission answer: 1 ringtone, 2 notification sound, 3 alarm
	 * sound. -1 means nothing is pending. Each completion, denial and cancel path resets it
	 * together with the track.
	 */
	private int pendingRequestType = -1;
	/**
	 * Playlist position of the item the pending ringtone request applies to, or -1 when none.
	 */
	private int pendingRequestTrack = -1;
	/**
	 * Refreshed from PodcastPreferences at every onStart.
	 */
	private PlayerType playerType = PlayerType.STREAM;

	/**
	 * Created once and reused by showToast, so quick mode changes replace the shown text instead
	 * of queueing one toast per tap.
	 */
	private Toast toast = null;
	/**
	 * Starting tint for active controls and for indicators that are switched on, until
	 * applyThemeColors replaces it.
	 */
	private int accentIconColor = -536870913;
	private int defaultIconColor = -536870913;
	/**
	 * Becomes true only in onServiceConnected. onStop clears it when it unbinds, and
	 * onServiceDisconnected clears it too.
	 */
	private boolean serviceBound = false;
	/**
	 * Set whenever bindService is called, so onStart does not bind again while a connection is
	 * still pending. onStop clears it after unbinding.
	 */
	private boolean bindingInProgress = false;

	// context menu items
	private boolean showRingtoneMenu = true;
	private boolean showNotificationMenu = true;
	private boolean showAlarmMenu = true;
	private boolean showShareMenu = true;
	/**
	 * Controls the share action in the app bar, separate from the share entry in the row context
	 * menu.
	 */
	private boolean showShareItem = true;

	/**
	 * Visibility the blink runnable applies next to the current time label; it flips on every
	 * tick.
	 */
	private boolean blinkVisible = false;
	/**
	 * Built while the activity object is constructed, so runnables posted from task callbacks run
	 * on that same thread, where views may be touched.
	 */
	private final Handler uiHandler = new Handler();
	/**
	 * Display rotation recorded in onCreate.
	 */
	private int lastRotation = -1;

	// play a specific track when service is bound
	private int autoPlayTrack = -1;

	/**
	 * Connection for AudioService. On connect it reconciles this screen's playlist with the
	 * service's playlist and starts any requested auto play.
	 */
	private ServiceConnection audioServiceConnection = new ServiceConnection()
	{
		@Override
		public final void onServiceConnected(ComponentName className, IBinder binder)
		{
			// The binder carries the service behind a reference whose get() result is stored
			// directly; later steps still check audioService for null before using it.
			audioService = (AudioService) ((ServiceBinder) binder).serviceRef.get();
			serviceBound = true;
			// if service is already playing, update now
			updateSeekBar();
			// A paused service that is playing this playlist makes the current time blink, the
			// same as the Paused broadcast does.
			if (audioService != null && isPlayingCurrentPlaylist() && audioService.getState() == AudioService.PlaybackState.Paused)
			{
				startBlinking();
			}
			// new or changed playlist
			if (playlist != null && audioService != null)
			{
				// If the service holds a non-empty playlist with the same identity, the service's
				// copy replaces the local one. If it holds none or an empty one, it gets the local
				// playlist. A different non-empty playlist in the service is left alone.
				Playlist intentPlaylist = audioService.getPlaylist();
				if (intentPlaylist != null && intentPlaylist.size() != 0)
				{
					if (playlist.isSameAs(intentPlaylist))
					{
						// update just in case something changed that does not affect the playlist hash value
						playlist = intentPlaylist;
						// Each hand-off of a playlist to the service in this activity sets
						// trackIndex to 0 and turns auto play off, as here.
						audioService.trackIndex = 0;
						audioService.setAutoPlay(false);
						// this will update the UI
						PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
						if (adapter != null)
						{
							adapter.setPlaylist(intentPlaylist);
						}
					}
				}
				else
				{
					audioService.setPlaylist(playlist);
					audioService.trackIndex = 0;
					audioService.setAutoPlay(false);
				}

				// play a specific track
				if (autoPlayTrack >= 0)
				{
					// A track index from the launching intent takes priority over autoPlayPending.
					// Both flags are cleared so playback starts only once per launch.
					playTrack(autoPlayTrack);
					autoPlayTrack = -1;
					autoPlayPending = false;
				}
				else if (autoPlayPending)
				{
					playTrack(0);
					autoPlayPending = false;
				}
			}
			// Runs even without a playlist; the modes then come from preferences or their
			// defaults.
			updateModeIndicators();
		}

		@Override
		public final void onServiceDisconnected(ComponentName className)
		{
			// Only the bound flag is cleared; audioService keeps its last reference until
			// onDestroy.
			serviceBound = false;
		}
	};

	private ServiceConnection cacheServiceConnection = new ServiceConnection()
	{
		@Override
		public final void onServiceConnected(ComponentName className, IBinder binder)
		{
			// Same unwrapping as for the audio service.
			audioCacheService = (AudioCacheService) ((ServiceBinder) binder).serviceRef.get();
			cacheBound = true;
			// Both cache file names are set on the service before CacheSyncTask starts reading
			// cache entries.
			audioCacheService.setSharedCacheFile("audio_cache.dat");
			audioCacheService.setCacheFile("Audioplayer_1587576031_efabadbc72_cache.dat");
			// owner must be assigned before execute, because doInBackground reads the activity's
			// playlist and both services through it.
			cacheSyncTask = new CacheSyncTask();
			cacheSyncTask.owner = Audioplayer_1587576031_efabadbc72.this;
			cacheSyncTask.execute();
		}

		@Override
		public final void onServiceDisconnected(ComponentName className)
		{
			cacheBound = false;
			// Clears cacheLoader along with the bound flag.
			cacheLoader = null;
		}
	};

	// toggles the visibility of the current time while paused
	private BlinkController blinker = new BlinkController(new Runnable()
	{
		@Override
		public final void run()
		{
			if (timeCurrentView != null)
			{
				// Applies the stored visibility and then flips it, so successive ticks alternate
				// between VISIBLE and INVISIBLE. stopBlinking forces VISIBLE afterwards.
				int value = (blinkVisible) ? View.VISIBLE : View.INVISIBLE;
				timeCurrentView.setVisibility(value);
				blinkVisible = !blinkVisible;
			}
		}
	});

	/**
	 * Updates the progress bar with the current position.
	 */
	private Runnable progressUpdater = new Runnable()
	{
		@Override
		public final void run()
		{
			if (audioService != null)
			{
				if (seekBar != null)
				{
					// getPosition returns -1 when no position is known; the bar is then given -1
					// and the label shows 0:00.
					int progress = audioService.getPosition();
					if (progress != -1)
					{
						seekBar.setProgress(progress);
						setTimeCurrent(TimeFormatter.format(progress));
					}
					else
					{
						seekBar.setProgress(progress);
						setTimeCurrent("0:00");
					}
					if (audioService.isPlaying())
					{
						// Reschedules itself once a second only while the service is playing. A
						// pause ends the loop, and updateSeekBar restarts it when playback
						// resumes.
						seekBar.postDelayed(progressUpdater, 1000L);
					}
				}
			}
		}
	};

	/**
	 * Builds share text such as "Title (album, artist, year) uri", wrapped in the listening_to
	 * string. Example: title "Song", empty album, artist "Band", year "1999" and no uri give "Song
	 * (Band, 1999)". With no title the text is just the uri. A null item still produces
	 * listening_to around an empty text, so the result is never null.
	 */
	private String buildNowPlayingText(AudioItem item)
	{
		String text = "";
		// prepare title and artist text
		if (item != null)
		{
			String title = item.title;
			if (title != null && title.length() > 0)
			{
				String album = item.album;
				String artist = item.artist;
				String year = item.year;
				boolean showAlbum = (album != null && album.length() > 0);
				boolean showArtist = (artist != null && artist.length() > 0);
				boolean showYear = (year != null && year.length() > 0);
				// Parentheses are added only when at least one of album, artist or year is
				// non-empty; the details are joined with ", " in that order.
				if (showAlbum || showArtist || showYear)
				{
					String details = title + " (";
					if (showAlbum)
					{
						details += album;
						if (showArtist)
						{
							details += ", " + artist;
						}
						if (showYear)
						{
							details += ", " + year;
						}
					}
					else if (showArtist)
					{
						details += artist;
						if (showYear)
						{
							details += ", " + year;
						}
					}
					else if (showYear)
					{
						details += year;
					}
					title = details + ")";
				}
				if (item.hasUri())
				{
					// The title is non-empty in this branch, so a space always separates it from
					// the uri.
					text = (title.length() > 0 ? title + " " : title) + item.uri;
				}
				else
				{
					text = title;
				}
			}
			else
			{
				// Without a title the text is the uri alone, or stays empty when the uri is
				// missing too.
				String uri = item.uri;
				if (uri != null && uri.length() > 0)
				{
					text = item.uri;
				}
			}
		}
		return getString(R.string.listening_to, text);
	}

	// request necessary permissions and continue if granted
	private void setSoundWithStoragePermission(int requestType, int position)
	{
		// Stores the request first, so the permission callbacks can resume the same request when
		// the answer arrives.
		pendingRequestType = requestType;
		pendingRequestTrack = position;
		// check for permission to write external storage
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
		{
			// verify if the user has denied a permission before
			if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE))
			{
				// inform user of need for permission
				showConfirmDialog(getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener()
				{
					@Override
					public final void onClick(DialogInterface dialog, int which)
					{
						switch (which)
						{
							case DialogInterface.BUTTON_POSITIVE:
								// The pending request type doubles as the permission request code,
								// so onRequestPermissionsResult can map codes 1, 2 and 3 back to
								// ringtone, notification and alarm.
								ActivityCompat.requestPermissions(Audioplayer_1587576031_efabadbc72.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, pendingRequestType);
								// grant or denial of the permission will trigger onRequestPermissionsResult()
								return;
							case DialogInterface.BUTTON_NEGATIVE:
							default:
								// cancel request and reset the pending type & track
								pendingRequestType = -1;
								pendingRequestTrack = -1;
								return;
						}
					}
				}, new DialogInterface.OnCancelListener()
				{
					@Override
					public final void onCancel(DialogInterface dialog)
					{
						// cancel request and reset the pending type & track
						pendingRequestType = -1;
						pendingRequestTrack = -1;
					}
				});
				return;
			}
			// no need to explain, so request the permission
			ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestType);
			return;
		}
		// permission already granted
		switch (requestType)
		{
			// Types 1 to 3 map to the RingtoneManager constants; any other type sets nothing but
			// still clears the pending state below.
			case 1:
				setRingtoneForItem(position, RingtoneManager.TYPE_RINGTONE);
				break;
			case 2:
				setRingtoneForItem(position, RingtoneManager.TYPE_NOTIFICATION);
				break;
			case 3:
				setRingtoneForItem(position, RingtoneManager.TYPE_ALARM);
				break;
			default:
				break;
		}
		// reset the pending type & track, ready for next request
		pendingRequestType = -1;
		pendingRequestTrack = -1;
	}

	/**
	 * Asks the playlist manager service to load the saved JSON playlist; maxAgeInMilliseconds is
	 * the age limit sent along, and onCreate passes 86,400,000 ms, one day, or 0. The reply
	 * arrives as PLAYLIST_LOADED, or as PLAYLIST_NOT_LOADED, which leads to expandPlaylist.
	 */
	private void loadPlaylist(long maxAgeInMilliseconds)
	{
		Intent managerIntent = new Intent("com.ixlerel.dev478698.app693130.Audioplayer_1587576031_efabadbc72.PlaylistManager.action.LOAD",
				null, this, Audioplayer_1587576031_efabadbc72_PlaylistManager.class);
		managerIntent.putExtra("com.ixlerel.dev478698.app693130.PlaylistManager.extra.FILENAME",
				"Audioplayer_1587576031_efabadbc72_playlist.json");
		managerIntent.putExtra("com.ixlerel.dev478698.app693130.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeInMilliseconds);
		startService(managerIntent);
	}

	private void showTrackInfo(final AudioItem callbackItem, final StreamMetadata newMetadata)
	{
		// Clears the task fields right away, then posts the dialog swap, because callers include
		// loader callbacks. On the handler's thread the progress dialog 3 is removed, the fields
		// are filled and dialog 2 is shown.
		trackInfoTask = null;
		gettingTrackInfo = null;
		if (uiHandler != null)
		{
			uiHandler.post(new Runnable()
			{
				@Override
				public final void run()
				{
					removeDialog(3);
					setTrackInfo(callbackItem, newMetadata);
					trackInfoScrollY = 0;
					showingTrackInfo = true;
					showDialog(2);
					isNewHtml(callbackItem.uri);
				}
			});
		}
	}

	// set values to use in the track info dialog
	private void setTrackInfo(AudioItem item, StreamMetadata metadata)
	{
		// Metadata that is null or the same object as StreamMetadata.empty() leaves only the item
		// title and an empty stream section.
		String shoutcast;
		if (metadata != null && metadata != StreamMetadata.empty())
		{
			String newLine = System.getProperty("line.separator");
			// When the stream reports a song, the dialog title is the item title, a blank line,
			// then the song title.
			trackInfoTitle = metadata.getSongTitle().length() > 0 ? item.title + newLine + newLine + metadata.getSongTitle() : item.title;
			// build a description of the stream
			shoutcast = new StringBuilder()
					.append(getString(metadata.streamStatus != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline)).append(newLine)
					.append(getString(R.string.metadata_current_listeners, Integer.valueOf(metadata.currentListeners), Integer.valueOf(metadata.uniqueListeners))).append(newLine)
					.append(getString(R.string.metadata_peak_listeners, Integer.valueOf(metadata.peakListeners))).append(newLine)
					.append(getString(R.string.metadata_max_listeners, Integer.valueOf(metadata.maxListeners))).append(newLine)
					.append(getString(R.string.metadata_bitrate, Integer.valueOf(metadata.bitrate))).toString();
		}
		else
		{
			trackInfoTitle = item.title;
			shoutcast = "";
		}
		trackInfoShoutcast = shoutcast;
		// Stream items never show artist, album or year, so those sections are hidden in the
		// dialog.
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDescription = item.description;
	}

	/**
	 * SHUFFLE keeps the current drawable and uses the accent tint. SEQUENTIAL resets the icon with
	 * the default tint. Any other value resets icon and tint and returns early.
	 */
	private void updateShuffleIndicator(Playlist.ShuffleMode shuffleMode)
	{
		ImageButton shuffleIndicator = (ImageButton) findViewById(R.id.indicator_shuffle);
		if (shuffleIndicator != null)
		{
			int iconColor;
			switch (shuffleMode)
			{
				case SEQUENTIAL:
					shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
					iconColor = defaultIconColor;
					break;
				case SHUFFLE:
					iconColor = accentIconColor;
					break;
				default:
					shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
					shuffleIndicator.setColorFilter(defaultIconColor, PorterDuff.Mode.SRC_IN);
					return;
			}
			shuffleIndicator.setColorFilter(iconColor, PorterDuff.Mode.SRC_IN);
		}
	}

	/**
	 * Applies a shuffle mode to the local playlist and to the service's playlist, then updates the
	 * indicator, stores the preference and shows the optional message.
	 */
	private void setShuffleMode(Playlist.ShuffleMode newShuffleMode, String showMessage)
	{
		if (playlist != null)
		{
			playlist.shuffleMode = newShuffleMode;
			// shuffle the sequential list now
			if (newShuffleMode == Playlist.ShuffleMode.SHUFFLE)
			{
				// Shuffling reorders at once, so the list shows the new order immediately.
				playlist.shuffle();
			}
		}
		Playlist intentPlaylist;
		if (audioService != null)
		{
			intentPlaylist = audioService.getPlaylist();
		}
		else
		{
			intentPlaylist = null;
		}
		if (intentPlaylist != null)
		{
			intentPlaylist.shuffleMode = newShuffleMode;
			// if the service playlist is not the current one, shuffle it as well
			if (newShuffleMode == Playlist.ShuffleMode.SHUFFLE && (playlist == null || !intentPlaylist.equals(playlist)))
			{
				intentPlaylist.shuffle();
			}
		}
		updateShuffleIndicator(newShuffleMode);
		SharedPreferences settings = getPrefs();
		if (settings != null)
		{
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null)
			{
				// Stored by enum name under PLAYLIST_MODE; readShuffleModePref turns it back into
				// the enum with valueOf.
				editor.putString("PLAYLIST_MODE", newShuffleMode.name());
				// commit writes synchronously, so a following getShuffleMode already reads the new
				// value.
				editor.commit();
			}
		}
		if (showMessage != null && showMessage.length() > 0)
		{
			showToast(showMessage);
		}
	}

	/**
	 * ONE_TRACK switches to the repeat-one icon, ALL_TRACKS to the plain repeat icon; both get the
	 * accent tint at the end. OFF uses the default tint.
	 */
	private void updateRepeatIndicator(Playlist.RepeatMode repeatMode)
	{
		ImageView repeatIndicator = (ImageView) findViewById(R.id.indicator_repeat);
		if (repeatIndicator != null)
		{
			int iconColor;
			switch (repeatMode)
			{
				case OFF:
					repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
					iconColor = defaultIconColor;
					break;
				case ONE_TRACK:
					repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
					iconColor = accentIconColor;
					break;
				case ALL_TRACKS:
					repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
					repeatIndicator.setColorFilter(ThemeAttributes.getColor(this, R.attr.colorPrimary));
					iconColor = accentIconColor;
					break;
				default:
					repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
					repeatIndicator.setColorFilter(defaultIconColor, PorterDuff.Mode.SRC_IN);
					return;
			}
			repeatIndicator.setColorFilter(iconColor, PorterDuff.Mode.SRC_IN);
		}
	}

	/**
	 * Pushes the mode to the service first, then to the local playlist, then updates the
	 * indicator, stores the REPEAT_MODE preference and shows the optional message.
	 */
	private void setRepeatMode(Playlist.RepeatMode repeatMode, String showMessage)
	{
		// set modes in the service
		if (audioService != null)
		{
			audioService.setRepeatMode(repeatMode);
		}
		// set modes in the playlist
		if (playlist != null)
		{
			playlist.repeatMode = repeatMode;
		}
		// update indicators
		updateRepeatIndicator(repeatMode);
		// save preference to disk
		SharedPreferences settings = getPrefs();
		if (settings != null)
		{
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null)
			{
				editor.putString("REPEAT_MODE", repeatMode.name());
				editor.commit();
			}
		}
		if (showMessage != null && showMessage.length() > 0)
		{
			showToast(showMessage);
		}
	}

	/**
	 * Both buttons share answerListener, which tells them apart by the which argument. Back or an
	 * outside tap goes to cancelListener instead.
	 */
	private void showConfirmDialog(String message, DialogInterface.OnClickListener answerListener,
	                               DialogInterface.OnCancelListener cancelListener)
	{
		new AlertDialog.Builder(this)
				.setMessage(message)
				.setPositiveButton(android.R.string.ok, answerListener)
				.setNegativeButton(android.R.string.cancel, answerListener)
				.setOnCancelListener(cancelListener)
				.create().show();
	}

	private void updatePlayPauseButtons(boolean isPlaying)
	{
		// Pause is shown only while the service is playing and its playlist is this screen's
		// playlist, so playback started from another playlist still shows play here. The two
		// buttons are looked up on first use and switched between VISIBLE and GONE.
		boolean showPause = isPlaying && isPlayingCurrentPlaylist();
		if (playButton == null)
			playButton = (ImageButton) findViewById(R.id.play);
		if (playButton != null)
		{
			if (showPause)
			{
				playButton.setVisibility(View.GONE);
			}
			else
			{
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null)
			pauseButton = (ImageButton) findViewById(R.id.pause);
		if (pauseButton != null)
		{
			if (showPause)
			{
				pauseButton.setVisibility(View.VISIBLE);
			}
			else
			{
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	// verify that a cached file exists on disk
	private boolean isCachedFileAvailable(String fileName)
	{
		// False without a bound cache service or with a null or empty name; otherwise it checks
		// that the file at the service's cache path exists on disk.
		return audioCacheService != null && fileName != null && fileName.length() > 0
				&& new File(audioCacheService.getCachePath(fileName)).exists();
	}

	private boolean isNewHtml(String uri)
	{
		// True for a non-null uri that differs from lastBadHtml. Because only one failure is
		// remembered, two failing streams opened in turn are both fetched each time.
		return uri != null && !uri.equals(lastBadHtml);
	}

	// request permission to modify settings
	private void requestWriteSettingsPermission(int requestType, int position)
	{
		// Records the request the same way as the storage step, so onActivityResult can resume it.
		pendingRequestType = requestType;
		pendingRequestTrack = position;
		// inform the user
		showConfirmDialog(getString(R.string.write_settings_permission_request), new DialogInterface.OnClickListener()
		{
			@Override
			public final void onClick(DialogInterface dialog, int which)
			{
				switch (which)
				{
					case DialogInterface.BUTTON_POSITIVE:
						// Opens the system write-settings screen for this package with request
						// code 50. onActivityResult checks canWriteSettings and then continues
						// with the storage permission step.
						Intent i = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
						i.setData(Uri.parse("package:com.ixlerel.dev478698.app693130"));
						startActivityForResult(i, 50);
						// grant or denial of the permission will trigger onActivityResult()
						return;
					case DialogInterface.BUTTON_NEGATIVE:
					default:
						// cancel request and reset the pending type & track
						pendingRequestType = -1;
						pendingRequestTrack = -1;
						return;
				}
			}
		}, new DialogInterface.OnCancelListener()
		{
			@Override
			public final void onCancel(DialogInterface dialog)
			{
				// cancel request and reset the pending type & track
				pendingRequestType = -1;
				pendingRequestTrack = -1;
			}
		});
	}

	/**
	 * Hands a loaded or expanded playlist to the service while keeping the service's current
	 * track. Example: the service plays an item at index 3 of its old copy and the new list holds
	 * the same item at index 5; the new list's current index becomes 5. If the service holds
	 * another playlist identity, nothing changes.
	 */
	private void setPlaylistFromManager(Playlist whichPlaylist)
	{
		if ((audioService != null) && (whichPlaylist != null))
		{
			// get current playlist from service
			Playlist currentPlaylist = audioService.getPlaylist();
			if (currentPlaylist != null)
			{
				// When the service holds an object equal to the local playlist, the index search
				// is skipped and only the player state is copied.
				if (!currentPlaylist.equals(playlist))
				{
					// if the service is bound to another playlist, just return
					if (!currentPlaylist.isSameAs(whichPlaylist))
					{
						return;
					}
					// we have the same playlist, so check for current track
					int index = currentPlaylist.getCurrentIndex();
					// if track is not playing or not valid, see if we can get one
					if (index == -1 || !AudioItem.areSame(currentPlaylist.getItem(index), audioService.getCurrentItem()))
					{
						AudioItem currentTrack = audioService.getCurrentItem();
						if (currentTrack != null)
						{
							index = whichPlaylist.indexOf(currentTrack);
							if (index == -1)
							{
								// if using play all, full path may change
								index = whichPlaylist.indexOfUri(currentTrack.uri);
							}
						}
						else
						{
							index = -1;
						}
					}
					// if new index is valid, set current track
					if (whichPlaylist.isValidIndex(index))
					{
						whichPlaylist.setCurrentIndex(index);
					}
				}
				// update new playlist with current status
				whichPlaylist.playerState = audioService.getState();
			}
			// now update the service playlist with the new one
			audioService.setPlaylist(whichPlaylist);
			audioService.trackIndex = 0;
		}
	}

	private void showToast(String message)
	{
		// Null or empty messages are ignored.
		if (message != null && message.length() > 0)
		{
			// create toast
			if (toast == null)
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			if (toast != null)
			{
				toast.setText(message);
				toast.show();
			}
		}
	}

	// apply icon colors to the player controls
	private void applyThemeColors(int prefsIconColor)
	{
		// -1 means no color was supplied; the accent then comes from the text color of the toolbar
		// theme style, or stays unchanged when the theme defines no such style.
		if (prefsIconColor == -1)
		{
			int styleId = ThemeAttributes.getResourceId(this, R.attr.toolbar_theme);
			if (styleId != 0)
			{
				accentIconColor = ThemeAttributes.getTextColor(ThemeAttributes.getStyle(this, styleId));
			}
		}
		else
		{
			accentIconColor = prefsIconColor;
		}

		// The default tint is the theme's inactive variant of the accent; without a toolbar theme
		// it equals the accent.
		defaultIconColor = accentIconColor;
		int styleId = ThemeAttributes.getResourceId(this, R.attr.toolbar_theme);
		if (styleId != 0)
		{
			defaultIconColor = ThemeAttributes.getInactiveColor(ThemeAttributes.getStyle(this, styleId), accentIconColor);
		}

		// Play, pause, previous, next, title and both time labels get the accent. Shuffle and
		// repeat get the default tint here, and updateModeIndicators later switches an active mode
		// to the accent.
		ImageView v = (ImageView) findViewById(R.id.play);
		if (v != null)
			v.setColorFilter(accentIconColor, PorterDuff.Mode.SRC_IN);
		v = (ImageView) findViewById(R.id.pause);
		if (v != null)
			v.setColorFilter(accentIconColor, PorterDuff.Mode.SRC_IN);
		TextView tv = (TextView) findViewById(R.id.track_title);
		if (tv != null)
			tv.setTextColor(accentIconColor);
		tv = (TextView) findViewById(R.id.time_current);
		if (tv != null)
			tv.setTextColor(accentIconColor);
		v = (ImageView) findViewById(R.id.prev);
		if (v != null)
			v.setColorFilter(accentIconColor, PorterDuff.Mode.SRC_IN);
		v = (ImageView) findViewById(R.id.next);
		if (v != null)
			v.setColorFilter(accentIconColor, PorterDuff.Mode.SRC_IN);
		v = (ImageView) findViewById(R.id.indicator_shuffle);
		if (v != null)
			v.setColorFilter(defaultIconColor, PorterDuff.Mode.SRC_IN);
		v = (ImageView) findViewById(R.id.indicator_repeat);
		if (v != null)
			v.setColorFilter(defaultIconColor, PorterDuff.Mode.SRC_IN);
		tv = (TextView) findViewById(R.id.time_total);
		if (tv != null)
			tv.setTextColor(accentIconColor);
	}

	// set ringtone for selected item
	private void setRingtoneForItem(int position, int soundType)
	{
		// verify external storage is available
		if (isExternalStorageMounted() == false)
		{
			// getSoundTypeName accepts 1, 2 and 4, which are the RingtoneManager values for
			// ringtone, notification and alarm; callers pass only those constants.
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(soundType)), Toast.LENGTH_LONG).show();
			return;
		}
		// verify we have a playlist
		if (playlist == null)
		{
			Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			return;
		}
		AudioItem item = null;
		// A position outside the playlist leaves item null, which ends in the error toast below.
		if (playlist.isValidIndex(position))
			item = playlist.getItem(position);
		if (item == null)
		{
			Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
			return;
		}
		// Live streams are rejected because they have no fixed file to use as a sound.
		if (item.type.isLive())
		{
			Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getSoundTypeName(soundType)), Toast.LENGTH_LONG).show();
			return;
		}
		// only set ringtone on phones with cellular radios
		if (!hasCellularRadio() && soundType == RingtoneManager.TYPE_RINGTONE)
		{
			Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
			return;
		}
		// set ringtone
		Intent intent = new Intent(this, SetRingtoneService.class);
		intent.putExtra("com.ixlerel.dev478698.app693130.SetRingtoneService.AUDIO_ITEM", item);
		intent.putExtra("com.ixlerel.dev478698.app693130.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
		intent.putExtra("com.ixlerel.dev478698.app693130.SetRingtoneService.RINGTONE_TYPE", soundType);
		startService(intent);
	}

	private void setTimeTotal(String timeTotal)
	{
		if (timeTotalView == null)
			timeTotalView = (TextView) findViewById(R.id.time_total);
		if (timeTotalView != null)
		{
			timeTotalView.setText(timeTotal);
		}
	}

	// start playing a track
	private void playTrack(int index)
	{
		if (playlist != null)
		{
			// Sets the local current index first, so the list can mark the chosen row even before
			// the service reacts.
			playlist.setCurrentIndex(index);
		}
		PlaylistAdapter playlistAdapter = (PlaylistAdapter) recyclerView.getAdapter();
		// The item comes from the adapter; with no adapter, no item at that index, or no service,
		// nothing is sent.
		AudioItem item = (playlistAdapter != null) ? (AudioItem) playlistAdapter.getItem(index) : null;
		if (item != null && audioService != null)
		{
			audioService.setPlaylist(playlist);
			audioService.trackIndex = 0;
			audioService.setAutoPlay(false);
			// Started rather than only bound, with the track index as an extra, so the service
			// keeps running apart from this screen's binding.
			Intent playIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			playIntent.putExtra("com.ixlerel.dev478698.app693130.extra.TRACK_INDEX", index);
			startService(playIntent);
			// Clearing the view reference makes updateSeekBar fetch the now-playing text from the
			// service, since its title check treats a null view as needing a refresh.
			trackTitleView = null;
			if (!serviceBound)
			{
				bindingInProgress = true;
				// When not yet bound, the same intent is used to bind, and onServiceConnected runs
				// updateSeekBar once the connection arrives.
				bindService(playIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
				return;
			}
			updateSeekBar();
		}
	}

	private void setTimeCurrent(String timeCurrent)
	{
		if (timeCurrentView == null)
			timeCurrentView = (TextView) findViewById(R.id.time_current);
		if (timeCurrentView != null)
		{
			timeCurrentView.setText(timeCurrent);
		}
	}

	private static String getAnalyticsEventName()
	{
		// Returns "audio_event".
		return "Audio".toLowerCase() + "_event";
	}

	private String getSoundTypeName(int soundType)
	{
		// Maps RingtoneManager types to display names: 1 ringtone, 2 notification, 4 alarm. Any
		// other value throws IllegalArgumentException.
		int stringId;
		switch (soundType)
		{
			case 1:
				stringId = R.string.ringtone;
				break;
			case 2:
				stringId = R.string.notification_sound;
				break;
			case 4:
				stringId = R.string.alarm_sound;
				break;
			default:
				throw new IllegalArgumentException("Invalid type: " + soundType);
		}
		return getString(stringId);
	}

	private void setTrackTitle(String title)
	{
		// statusText is stored even when the view is missing; it is saved with the instance state
		// and compared with the no_track placeholder elsewhere.
		this.statusText = title;
		if (trackTitleView == null)
			trackTitleView = (TextView) findViewById(R.id.track_title);
		if (trackTitleView != null)
			trackTitleView.setText(title);
	}

	// update current playlist with files from path
	private void expandPlaylist()
	{
		// create expander task for the playlist manager service
		Intent intent = new Intent("com.ixlerel.dev478698.app693130.Audioplayer_1587576031_efabadbc72.PlaylistManager.action.EXPAND",
				null, getApplicationContext(), Audioplayer_1587576031_efabadbc72_PlaylistManager.class);
		// create the playlist expander object for the playlist manager service
		Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
		// The expander's folder, source, modes and id are set before build. The built playlist
		// becomes the manager's current playlist before the EXPAND request starts, and that is the
		// playlist the manager expands.
		expander.folder = "Audioplayer_1587576031_efabadbc72/playlist_8"; // use unique id per activity
		expander.source = Playlist.PlaylistSource.AUTOMATIC;
		expander.shuffleMode = getShuffleMode();
		expander.repeatMode = getRepeatMode();
		expander.id = getClass().getName();
		Audioplayer_1587576031_efabadbc72_PlaylistManager.setCurrentPlaylist(expander.build());

		// set resources
		intent.putExtra("com.ixlerel.dev478698.app693130.PlaylistManager.extra.FILES_RES_ID",
				R.array.Audioplayer_1587576031_efabadbc72_track_files);
		intent.putExtra("com.ixlerel.dev478698.app693130.PlaylistManager.extra.TITLES_RES_ID",
				R.array.Audioplayer_1587576031_efabadbc72_track_titles);
		intent.putExtra("com.ixlerel.dev478698.app693130.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
				R.array.Audioplayer_1587576031_efabadbc72_track_descriptions);
		intent.putExtra("com.ixlerel.dev478698.app693130.PlaylistManager.extra.TRACK_TYPES_RES_ID",
				R.array.Audioplayer_1587576031_efabadbc72_track_types);
		intent.putExtra("com.ixlerel.dev478698.app693130.PlaylistManager.extra.FILENAME",
				"Audioplayer_1587576031_efabadbc72_playlist.json");
		intent.putExtra("com.ixlerel.dev478698.app693130.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
		// start playlist manager service
		startService(intent);
		// The spinner runs until PLAYLIST_EXPANDED arrives or an ERROR broadcast reports
		// ERROR_EXPANDING.
		startRefreshSpinner();
	}

	// refresh adapter
	private void refreshPlaylistAdapter()
	{
		if (recyclerView == null)
			return;
		if (recyclerView.getAdapter() == null)
		{
			// The first call creates the adapter with this activity as click and context-menu
			// listener; later calls only swap the playlist in.
			recyclerView.setAdapter(new PlaylistAdapter(this, this, this, playlist, R.layout.audio_list_row_audioplayer_1587576031_efabadbc72));
		}
		else
		{
			PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
			if (adapter != null)
				adapter.setPlaylist(playlist);
		}
		// Scrolls back to the saved row on every refresh, including after an expansion.
		restoreListPosition();

		if (playlist != null && audioService != null)
		{
			if (autoPlayTrack >= 0)
			{
				// Auto play starts only when the service is stopped, or paused on a different
				// playlist; a service paused on this same playlist is left alone. The requested
				// track is cleared either way.
				boolean samePlaylist = playlist.isSameAs(audioService.getPlaylist());
				if (audioService.isStopped() || (audioService.isPaused() && !samePlaylist))
					playTrack(autoPlayTrack);
				autoPlayTrack = -1;
			}
			else if (autoPlayPending)
			{
				boolean samePlaylist = playlist.isSameAs(audioService.getPlaylist());
				if (audioService.isStopped() || (audioService.isPaused() && !samePlaylist))
					playTrack(0);
			}
			else
				return;
			autoPlayPending = false;
		}
	}

	private SharedPreferences getPrefs()
	{
		// A file shared by name, holding the shuffle and repeat modes; the list position is kept
		// separately through getPreferences.
		return getSharedPreferences("com.ixlerel.dev478698.app693130.AudioActivity", Context.MODE_PRIVATE);
	}

	// current repeat mode
	private Playlist.RepeatMode getRepeatMode()
	{
		// The preference read falls back to OFF, so it returns null only when no preferences
		// object is available, and only then are the playlist, the service and finally OFF
		// consulted.
		Playlist.RepeatMode repeatMode = readRepeatModePref();
		if (repeatMode == null)
		{
			if (playlist != null)
			{
				repeatMode = playlist.repeatMode;
			}
			else if (audioService != null)
			{
				repeatMode = audioService.getRepeatMode();
			}
			else
			{
				repeatMode = Playlist.RepeatMode.OFF;
			}
		}
		return repeatMode;
	}

	// current shuffle mode
	private Playlist.ShuffleMode getShuffleMode()
	{
		// Same lookup order as getRepeatMode, with SEQUENTIAL as the last fallback.
		Playlist.ShuffleMode shuffleMode = readShuffleModePref();
		if (shuffleMode == null)
		{
			if (playlist != null)
			{
				shuffleMode = playlist.shuffleMode;
			}
			else if (audioService != null)
			{
				shuffleMode = audioService.getShuffleMode();
			}
			else
			{
				shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
			}
		}
		return shuffleMode;
	}

	private Playlist.RepeatMode readRepeatModePref()
	{
		SharedPreferences settings = getPrefs();
		// valueOf throws IllegalArgumentException if the stored name matches no repeat mode.
		return settings != null ? Playlist.RepeatMode.valueOf(settings.getString("REPEAT_MODE", Playlist.RepeatMode.OFF.name())) : null;
	}

	private Playlist.ShuffleMode readShuffleModePref()
	{
		SharedPreferences settings = getPrefs();
		return settings != null
				? Playlist.ShuffleMode.valueOf(settings.getString("PLAYLIST_MODE", Playlist.ShuffleMode.SEQUENTIAL.name())) : null;
	}

	private void restoreListPosition()
	{
		// getPreferences keys the file to this activity class, so each player screen restores its
		// own row; 0 is the default.
		SharedPreferences settings = getPreferences(Context.MODE_PRIVATE);
		if (settings != null)
		{
			int pos = settings.getInt("listIndex", 0);
			if (layoutManager != null)
			{
				layoutManager.scrollToPosition(pos);
			}
		}
	}

	private void saveListPosition()
	{
		if (layoutManager != null)
		{
			// NO_POSITION, for instance on an empty list, is stored as row 0. The player state and
			// current track are stored alongside when there is a playlist.
			int pos = layoutManager.findFirstCompletelyVisibleItemPosition();
			if (pos == RecyclerView.NO_POSITION)
				pos = 0;
			SharedPreferences settings = getPreferences(Context.MODE_PRIVATE);
			if (settings != null)
			{
				SharedPreferences.Editor editor = settings.edit();
				if (editor != null)
				{
					editor.putInt("listIndex", pos);
					if (playlist != null)
					{
						editor.putString("playerState", playlist.playerState.name());
						editor.putInt("currentTrack", playlist.getCurrentIndex());
					}
					editor.commit();
				}
			}
		}
	}

	/**
	 * Resets seekbar and time to 0.
	 */
	private void resetSeekBarAndTime()
	{
		// Looks the seek bar up again if onStop cleared it.
		if (seekBar == null)
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null)
		{
			seekBar.setProgress(0);
		}
		setTimeCurrent("0:00");
	}

	private boolean isPlayingCurrentPlaylist()
	{
		// Compares the local playlist with the service's by isSameAs, not by reference.
		return audioService != null && playlist != null && playlist.isSameAs(audioService.getPlaylist());
	}

	private boolean canWriteSettings()
	{
		// Before Android 6.0 writing system settings needs no runtime grant, so the check passes.
		return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) ? Settings.System.canWrite(this) : true;
	}

	private boolean hasCellularRadio()
	{
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// A missing TelephonyManager counts as having a radio; otherwise any phone type other than
		// PHONE_TYPE_NONE does.
		return (tm == null) || (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
	}

	private void startBlinking()
	{
		if (blinker != null)
			blinker.start();
	}

	private static boolean isExternalStorageMounted()
	{
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	private void startRefreshSpinner()
	{
		// Expands the refresh item's action view as the spinner; without the item the request is
		// recorded and replayed by onCreateOptionsMenu.
		if (refreshItem != null)
		{
			MenuItemCompat.expandActionView(refreshItem);
			progressPending = false;
		}
		else
		{
			progressPending = true;
		}
	}

	private void stopRefreshSpinner()
	{
		if (refreshItem != null)
		{
			MenuItemCompat.collapseActionView(refreshItem);
		}
		progressPending = false;
	}

	private void updateSeekBar()
	{
		// Always looked up again, since onStop clears the field.
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null)
		{
			// only if audio service is playing the current playlist
			if (audioService == null || (!isPlayingCurrentPlaylist()))
			{
				seekBar.setEnabled(false);
				seekBar.setProgress(0);
				updatePlayPauseButtons(false);
				setTimeCurrent("0:00");
				setTimeTotal("0:00");
				setTrackTitle(getString(R.string.no_track));
				stopBlinking();
				// ensure list does not show a "now playing" track
				RecyclerView.Adapter adapter = recyclerView.getAdapter();
				if (adapter != null)
				{
					adapter.notifyDataSetChanged();
				}
			}
			else
			{
				seekBar.setEnabled(true);
				if (audioService.hasTrack())
				{
					// Seek bar units are the service's duration and position values, so
					// setProgress and seekTo use the same scale.
					seekBar.setMax(audioService.getDuration());

					// update track title if an error occurred with no track playing
					if (trackTitleView == null || statusText == null || statusText.equals(getString(R.string.no_track)))
					{
						setTrackTitle(audioService.getNowPlayingText());
					}

					int currentPos = audioService.getPosition();
					if (currentPos != -1)
					{
						seekBar.setProgress(currentPos);
						setTimeCurrent(TimeFormatter.format(currentPos));
					}
					else
					{
						seekBar.setProgress(0);
						setTimeCurrent("0:00");
					}
					int total = audioService.getDuration();
					if (total != -1)
					{
						setTimeTotal(TimeFormatter.format(total));
					}
					else
					{
						setTimeTotal("0:00");
					}
					if (audioService.isPlaying())
					{
						// update the progress bar; suspended while paused
						seekBar.postDelayed(progressUpdater, 1000L);
					}
				}
				else
				{
					// With no track in the service the bar stays enabled at 0.
					seekBar.setProgress(0);
				}
				seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
				{
					@Override
					public final void onProgressChanged(SeekBar sb, int progress, boolean fromTouch)
					{
						// Only user drags act. The service seeks only while it plays this
						// playlist, but the time label follows the drag in both cases.
						if (fromTouch && audioService != null)
						{
							// seek only if the current track is playing
							if (isPlayingCurrentPlaylist())
							{
								audioService.seekTo(progress);
							}
							setTimeCurrent(TimeFormatter.format(progress));
						}
					}

					@Override
					public final void onStartTrackingTouch(SeekBar sb)
					{
					}

					@Override
					public final void onStopTrackingTouch(SeekBar sb)
					{
					}
				});
				// Play and pause buttons follow the service's current playing state.
				updatePlayPauseButtons(audioService.isPlaying());
			}
		}
	}

	private void savePlaylistToFile()
	{
		// save new playlist in background
		Intent intent = new Intent("com.ixlerel.dev478698.app693130.Audioplayer_1587576031_efabadbc72.PlaylistManager.action.SAVE",
				null, this, Audioplayer_1587576031_efabadbc72_PlaylistManager.class);
		intent.putExtra("com.ixlerel.dev478698.app693130.PlaylistManager.extra.FILENAME",
				"Audioplayer_1587576031_efabadbc72_playlist.json");
		// The manager's current playlist is set before the SAVE request starts, because that is
		// the playlist the manager writes.
		Audioplayer_1587576031_efabadbc72_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	private void updateModeIndicators()
	{
		// Modes come from preferences first, as in getShuffleMode and getRepeatMode.
		updateShuffleIndicator(getShuffleMode());
		updateRepeatIndicator(getRepeatMode());
	}

	private void stopBlinking()
	{
		// Needs the time view, so that the label is left visible after the last blink.
		if (blinker != null && timeCurrentView != null)
		{
			blinker.stop();
			timeCurrentView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public final void onItemClick(int position)
	{
		// Negative positions, such as RecyclerView.NO_POSITION, are ignored.
		if (position < 0)
		{
			return;
		}
		playTrack(position);
		getAnalyticsEventName();
		getActivityTitleForAnalytics();
	}

	/**
	 * Every entry uses the playlist position as its item id and a group id for the action, which
	 * onContextItemSelected reads back.
	 */
	@Override
	public final void onCreateItemContextMenu(ContextMenu menu, int id)
	{
		// retrieve the item that was clicked on
		if (playlist != null && playlist.isValidIndex(id))
		{
			AudioItem item = playlist.getItem(id);
			if (item != null)
			{
				menu.setHeaderTitle(item.title);
				// Track info is offered only when the item exists; the other entries depend only
				// on the show flags and, for ringtone, on a phone radio.
				menu.add(6, id, 0, R.string.audio_context_menu_track_info);
			}
			else
			{
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			if (showRingtoneMenu && hasCellularRadio()) // only set ringtone on phones with cellular radios
			{
				menu.add(1, id, 0, R.string.audio_context_menu_ringtone);
			}
			if (showNotificationMenu)
			{
				menu.add(2, id, 0, R.string.audio_context_menu_notification_sound);
			}
			if (showAlarmMenu)
			{
				menu.add(3, id, 0, R.string.audio_context_menu_alarm_sound);
			}
			if (showShareMenu)
			{
				menu.add(4, id, 0, R.string.audio_context_menu_share);
			}
		}
	}

	@Override
	protected String getActivityTitleForAnalytics()
	{
		return getString(R.string.Audioplayer_1587576031_efabadbc72_activity_title);
	}

	@Override
	protected String getActivityTypeForAnalytics()
	{
		return "Audio";
	}

	@Override
	protected boolean getHandleCustomWindowColor()
	{
		return false;
	}

	@Override
	public String[] getParentClassNamesArray()
	{
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected boolean isDetailActivity()
	{
		return false;
	}

	@Override
	protected boolean isParentReachable()
	{
		// Whether the parent screen is reachable depends on the theme check for "material".
		return themeHelper.check(this, "material");
	}

	@Override
	protected boolean isToolbarEnabled()
	{
		return true;
	}

	// callback for write settings permission request
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// 50 is the request code used when opening the write-settings screen. On success the
		// pending request moves on to the storage permission step; otherwise it is dropped.
		if (requestCode == 50)
		{
			if (canWriteSettings())
			{
				// permission granted
				if (pendingRequestType != -1 && pendingRequestTrack != -1)
				{
					setSoundWithStoragePermission(pendingRequestType, pendingRequestTrack);
				}
			}
			else
			{
				// reset the pending type & track, ready for next request
				pendingRequestType = -1;
				pendingRequestTrack = -1;
			}
		}
		// Every result is still passed on to the superclass.
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
	}

	@Override
	public void onClick(View v)
	{
		// ensure parameters
		if (v == null)
			return;
		int viewId = v.getId();
		// Play sends the playlist's current index, or 0 without a playlist, with player type 0;
		// the service handles pause and stop through their actions.
		if (viewId == R.id.play)
		{
			if (audioService != null)
			{
				audioService.setPlaylist(playlist);
				audioService.trackIndex = 0;
				Intent playIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
				playIntent.putExtra("com.ixlerel.dev478698.app693130.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
				playIntent.putExtra("com.ixlerel.dev478698.app693130.extra.PLAYER_TYPE", 0);
				startService(playIntent);
				getAnalyticsEventName();
				getActivityTitleForAnalytics();
			}
		}
		else if (viewId == R.id.pause)
		{
			if (audioService != null)
			{
				startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
			}
		}
		else if (viewId == R.id.stop)
		{
			if (audioService != null)
			{
				startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
			}
		}
		// previous track
		else if (viewId == R.id.prev)
		{
			// While the service plays this playlist, previous and next go to the service.
			// Otherwise only the local current index moves and the list is redrawn; nothing plays.
			if (isPlayingCurrentPlaylist())
			{
				startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
			}
			else if (playlist != null)
			{
				// set new current
				playlist.previous();
				RecyclerView.Adapter adapter = recyclerView.getAdapter();
				if (adapter != null)
				{
					adapter.notifyDataSetChanged();
				}
			}
			else
			{
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		}
		// next track
		else if (viewId == R.id.next)
		{
			if (isPlayingCurrentPlaylist())
			{
				startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
			}
			else if (playlist != null)
			{
				// set new current
				playlist.advance(Playlist.AdvanceReason.MANUAL);
				RecyclerView.Adapter adapter = recyclerView.getAdapter();
				if (adapter != null)
				{
					adapter.notifyDataSetChanged();
				}
			}
			else
			{
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		}
		else if (viewId == R.id.indicator_shuffle)
		{
			// The shuffle button toggles between SEQUENTIAL and SHUFFLE and shows the new state in
			// a toast.
			if (getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL)
			{
				setShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
			}
			else
			{
				setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
			}
		}
		else if (viewId == R.id.indicator_repeat)
		{
			Playlist.RepeatMode currentRepeatMode = getRepeatMode();
			// The repeat button cycles OFF, then ONE_TRACK, then ALL_TRACKS, then back to OFF.
			switch (currentRepeatMode)
			{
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

	// context menu options for selected audio track
	@Override
	public boolean onContextItemSelected(MenuItem item)
	{
		// onCreateItemContextMenu adds every item with the playlist position as its item id, so the id
		// is the position.
		int position = item.getItemId(); // adapter position is current item
		if (position == RecyclerView.NO_POSITION)
			return super.onContextItemSelected(item);

		// Group ids match menu.add in onCreateItemContextMenu: 1 ringtone, 2 notification, 3 alarm, 4
		// share, 6 track info. Groups 11 to 19 cover downloads, the cache and playback.
		switch (item.getGroupId())
		{
			// assign ringtone, notification sound or alarm sound
			case 1:
				// Each sound entry needs the write-settings grant first and the storage grant
				// second; a missing write grant goes through the settings screen before the
				// storage step.
				if (showRingtoneMenu)
				{
					// verify we have write settings permission
					if (canWriteSettings())
					{
						setSoundWithStoragePermission(1, position);
					}
					else
					{
						requestWriteSettingsPermission(1, position);
					}
				}
				break;
			case 2:
				if (showNotificationMenu)
				{
					if (canWriteSettings())
					{
						setSoundWithStoragePermission(2, position);
					}
					else
					{
						requestWriteSettingsPermission(2, position);
					}
				}
				break;
			case 3:
				if (showAlarmMenu)
				{
					if (canWriteSettings())
					{
						setSoundWithStoragePermission(3, position);
					}
					else
					{
						requestWriteSettingsPermission(3, position);
					}
				}
				break;
			// share
			case 4:
				if (showShareMenu)
				{
					// Shares the row's item as plain text, falling back to a listening_to line
					// with the app name when the built text is empty.
					Intent nextIntent = null;
					if (playlist != null)
					{
						AudioItem currentItem = playlist.getItem(position);
						if (currentItem != null)
						{
							String message = buildNowPlayingText(currentItem);
							if (message.length() == 0)
							{
								message = getString(R.string.listening_to, AppColors.getAppName(this, appColor));
							}
							Intent i = new Intent(Intent.ACTION_SEND);
							i.setType("text/plain");
							i.putExtra(Intent.EXTRA_TEXT, message);
							nextIntent = i;
						}
						else
						{
							Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
						}
					}
					else
					{
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
					if (nextIntent != null)
						startActivity(nextIntent);
				}
				break;
			// track info
			case 6:
				if (playlist != null)
				{
					AudioItem currentItem = playlist.getItem(position);
					if (currentItem != null)
					{
						// Records the item and shows progress dialog 3; the fetch itself starts in
						// onPrepareDialog.
						gettingTrackInfo = currentItem;
						showDialog(3);
					}
				}
				break;
			// download and play when done
			case 11:
				if (playlist != null)
				{
					AudioItem audioItem = playlist.getItem(position);
					if (audioItem != null && audioItem.isCacheable() && !audioItem.type.isLive())
					{
						// create PendingIntent for autoplay
						int intentId = RequestIdGenerator.next();
						Playlist currentPlaylist = playlist;
						String trackTitle = audioItem.title;
						// The play request carries the track index, player type 0, the playlist
						// id, the manager prefix, the title and a PendingIntent that reloads the
						// playlist JSON.
						Intent audioIntent = new Intent("com.ixlerel.dev478698.app693130.audio.action.PLAY", null, this, AudioService.class);
						audioIntent.putExtra("com.ixlerel.dev478698.app693130.extra.TRACK_INDEX", position);
						audioIntent.putExtra("com.ixlerel.dev478698.app693130.extra.PLAYER_TYPE", 0);
						if (currentPlaylist != null)
						{
							audioIntent.putExtra("com.ixlerel.dev478698.app693130.extra.PLAYLIST_ID", currentPlaylist.id);
						}
						audioIntent.putExtra("com.ixlerel.dev478698.app693130.extra.PLAYLIST_MANAGER_PREFIX",
								Audioplayer_1587576031_efabadbc72_PlaylistManager.getPackagePrefix());
						if (trackTitle != null && !trackTitle.isEmpty())
						{
							audioIntent.putExtra("com.ixlerel.dev478698.app693130.extra.TITLE", trackTitle);
						}
						Intent loadIntent = Audioplayer_1587576031_efabadbc72_PlaylistManager.createLoadIntent(this,
								"Audioplayer_1587576031_efabadbc72_playlist.json");
						audioIntent.putExtra("com.ixlerel.dev478698.app693130.extra.PLAYLIST_LOAD_INTENT",
								PendingIntent.getService(this, RequestIdGenerator.next(), loadIntent, 0));
						PendingIntent autoPlayIntent = PendingIntent.getService(this, intentId, audioIntent, 0);
						if (autoPlayIntent != null)
						{
							// A bound cache service is called directly; otherwise a DOWNLOAD
							// intent carrying the auto-play extras starts the cache service.
							if (audioCacheService != null)
							{
								audioCacheService.startDownload(audioItem.uri, false, true, autoPlayIntent);
							}
							else
							{
								Intent intent = new Intent("com.ixlerel.dev478698.app693130.AudioCache.action.DOWNLOAD",
										null, getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.ixlerel.dev478698.app693130.extra.FROM_URI", audioItem.uri);
								intent.putExtra("com.ixlerel.dev478698.app693130.extra.AUTOPLAY", true);
								intent.putExtra("com.ixlerel.dev478698.app693130.extra.AUTOPLAY_INTENT", autoPlayIntent);
								startService(intent);
							}
							getAnalyticsEventName();
							getActivityTitleForAnalytics();
						}
						else
						{
							Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
						}
					}
				}
				break;
			// queue download
			case 12:
				if (playlist != null)
				{
					AudioItem audioItem = playlist.getItem(position);
					if (audioItem != null && audioItem.isCacheable() && !audioItem.type.isLive())
					{
						// Queues a download without auto play, directly or through a DOWNLOAD
						// intent when the cache service is not bound.
						if (audioCacheService == null)
						{
							Intent intent = new Intent("com.ixlerel.dev478698.app693130.AudioCache.action.DOWNLOAD",
									null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.ixlerel.dev478698.app693130.extra.FROM_URI", audioItem.uri);
							intent.putExtra("com.ixlerel.dev478698.app693130.extra.AUTOPLAY", false);
							startService(intent);
						}
						else
						{
							audioCacheService.download(audioItem.uri);
						}
					}
				}
				break;
			// cancel download
			case 13:
				// Cancelling needs the bound cache service; when unbound the entry does nothing.
				if (playlist != null && audioCacheService != null)
				{
					AudioItem audioItem = playlist.getItem(position);
					if (audioItem != null)
					{
						audioCacheService.cancelDownload(audioItem.uri);
					}
				}
				break;
			// play cached item
			case 14:
			case 15:
				// Entries 14 and 15 both play the row like a normal tap.
				playTrack(position);
				getAnalyticsEventName();
				getActivityTitleForAnalytics();
				break;
			// pause player
			case 16:
				// Pause and stop act only when the row is the current track of the playlist the
				// service is playing.
				if (audioService != null && playlist != null
						&& playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(position))
				{
					audioService.trackIndex = 0;
					audioService.setAutoPlay(false);
					startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
				}
				break;
			// stop player
			case 17:
				if (audioService != null && playlist != null
						&& playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(position))
				{
					audioService.trackIndex = 0;
					audioService.setAutoPlay(false);
					startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
				}
				break;
			// reset playback position
			case 18:
				if (audioService != null && playlist != null)
				{
					boolean updated = false;
					// For the current track the player seeks to 0 and the cached progress is
					// reset; for other rows only the cached progress is reset. The list is redrawn
					// only after a change.
					if (playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(position))
					{
						audioService.trackIndex = 0;
						audioService.setAutoPlay(false);
						audioService.seekTo(0);
						if (audioCacheService != null)
						{
							audioCacheService.setProgress(playlist.getUri(position), 0);
						}
						updated = true;
					}
					else if (audioCacheService != null)
					{
						audioCacheService.setProgress(playlist.getUri(position), 0);
						updated = true;
					}
					if (updated)
					{
						RecyclerView.Adapter adapter = recyclerView.getAdapter();
						if (adapter != null)
						{
							adapter.notifyDataSetChanged();
						}
					}
				}
				break;
			// delete the cached file
			case 19:
				if (playlist != null)
				{
					AudioItem audioItem = playlist.getItem(position);
					if (audioItem != null)
					{
						// Deletes the cached file, directly or through a DELETE intent when the
						// cache service is not bound.
						if (audioCacheService == null)
						{
							Intent intent = new Intent("com.ixlerel.dev478698.app693130.AudioCache.action.DELETE",
									null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.ixlerel.dev478698.app693130.extra.FROM_URI", audioItem.uri);
							startService(intent);
						}
						else
						{
							audioCacheService.delete(audioItem.uri);
						}
					}
				}
				break;
			default:
				return super.onContextItemSelected(item);
		}
		// Every handled group consumes the event, even when its action did nothing.
		return true;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		localBroadcastManager = LocalBroadcastManager.getInstance(this);

		setToolbarTitle(R.string.Audioplayer_1587576031_efabadbc72_activity_title);

		ViewStub uiStub = (ViewStub) findViewById(R.id.music_controls);
		if (uiStub != null)
		{
			uiStub.setLayoutResource(R.layout.music_controls);
			// NO_ID leaves the inflated layout root with the id from its own layout.
			uiStub.setInflatedId(ViewStub.NO_ID);
			if (uiStub.inflate() == null)
			{
				uiStub.setVisibility(View.GONE);
			}
		}

		// set up play & pause
		if (playButton == null)
			playButton = (ImageButton) findViewById(R.id.play);
		if (playButton != null)
			playButton.setOnClickListener(this);
		if (pauseButton == null)
			pauseButton = (ImageButton) findViewById(R.id.pause);
		if (pauseButton != null)
			pauseButton.setOnClickListener(this);
		// set up prev & next
		ImageButton prevButton = (ImageButton) findViewById(R.id.prev);
		if (prevButton != null)
			prevButton.setOnClickListener(this);
		ImageButton nextButton = (ImageButton) findViewById(R.id.next);
		if (nextButton != null)
			nextButton.setOnClickListener(this);
		ImageButton shuffleButton = (ImageButton) findViewById(R.id.indicator_shuffle);
		if (shuffleButton != null)
			shuffleButton.setOnClickListener(this);
		ImageButton repeatButton = (ImageButton) findViewById(R.id.indicator_repeat);
		if (repeatButton != null)
			repeatButton.setOnClickListener(this);

		recyclerView = (RecyclerView) findViewById(R.id.recycler);
		recyclerView.setHasFixedSize(true);
		layoutManager = new LinearLayoutManager(this);
		recyclerView.setLayoutManager(layoutManager);

		// The accent color is fetched only if no value has been assigned yet.
		if (appColor == -1)
		{
			appColor = AppColors.getAccentColor(this);
		}

		boolean showingInfo;
		if (savedInstanceState != null)
		{
			// handle track info dialog
			showingInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			showingTrackInfo = showingInfo;
			// The key matches the one written in onSaveInstanceState.
			lastBadHtml = savedInstanceState.getString("LastBad7Html");
			gettingTrackInfo = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
			if (gettingTrackInfo != null)
				showingInfo = true;
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null)
				setTrackTitle(statusText);

			// handle refresh pending and progress
			progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needsRefresh = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		else
		{
			showingInfo = false;
		}
		Intent intent = getIntent();
		if (intent != null)
		{
			// check if a track index has been supplied
			autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
			intent.getBooleanExtra("fromNotification", false);
		}
		autoPlayPending = false;
		// If the manager is already loading or expanding, no new request is made; on a fresh start
		// the flags are rebuilt, the spinner shows during an expansion, and the result arrives
		// through PlaylistManagerReceiver.
		if (!Audioplayer_1587576031_efabadbc72_PlaylistManager.isLoadingOrExpanding(this))
		{
			playlistExpandable = Playlist.isExpandable(this,
					R.array.Audioplayer_1587576031_efabadbc72_track_types,
					R.array.Audioplayer_1587576031_efabadbc72_track_files);
			// if playlist is expandable, let the playlist manager expand it and update the adapter
			if (playlistExpandable)
			{
				needsRefresh = true;
				// Example: a fresh start loads with a one-day limit (86,400,000 ms); a restart
				// with the track info dialog involved passes 0.
				loadPlaylist(!showingTrackInfo && !showingInfo ? 86400000L : 0L);
			}
			else // build the playlist from resources
			{
				// A playlist that cannot be expanded is built directly from the resource arrays
				// and shown right away.
				Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
				expander.folder = "Audioplayer_1587576031_efabadbc72/playlist_8"; // use unique id per activity
				Playlist.PlaylistExpander loaded = expander.withResources(this,
						R.array.Audioplayer_1587576031_efabadbc72_track_files,
						R.array.Audioplayer_1587576031_efabadbc72_track_titles,
						R.array.Audioplayer_1587576031_efabadbc72_track_descriptions,
						R.array.Audioplayer_1587576031_efabadbc72_track_types);
				loaded.source = Playlist.PlaylistSource.AUTOMATIC;
				loaded.shuffleMode = getShuffleMode();
				loaded.repeatMode = getRepeatMode();
				loaded.id = getClass().getName();
				playlist = loaded.build();
				refreshPlaylistAdapter();
			}
		}
		else
		{
			if (savedInstanceState == null)
			{
				needsRefresh = playlistExpandable = Playlist.isExpandable(this,
						R.array.Audioplayer_1587576031_efabadbc72_track_types,
						R.array.Audioplayer_1587576031_efabadbc72_track_files);
			}
			if (Audioplayer_1587576031_efabadbc72_PlaylistManager.isExpanding(this))
				startRefreshSpinner();
		}
		// make sure hardware volume buttons control music volume
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		AdHelper.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));

		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null)
		{
			lastRotation = display.getRotation();
		}
		// Starts with theme colors; onToolbarSwatchReady may apply new ones later.
		applyThemeColors(-1);
	}

	// dialogs
	@Override
	protected Dialog onCreateDialog(int id)
	{
		Dialog dialog;
		switch (id)
		{
			case 2:
				// The view is kept so onPrepareDialog can fill it and onSaveInstanceState can read
				// its scroll offset.
				trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
				dialog = new AlertDialog.Builder(this).setTitle(R.string.audio_context_menu_track_info).setView(trackInfoView)
						.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
				{
					@Override
					public final void onClick(DialogInterface d, int which)
					{
						// OK and cancel both clear the flag, so a later restore does not reopen
						// the dialog.
						showingTrackInfo = false;
					}
				}).setOnCancelListener(new DialogInterface.OnCancelListener()
				{
					@Override
					public final void onCancel(DialogInterface d)
					{
						showingTrackInfo = false;
					}
				}).create();
				break;
			case 3:
				ProgressDialog progress = new ProgressDialog(this);
				dialog = progress;
				progress.setMessage(getString(R.string.getting_track_info));
				progress.setIndeterminate(true);
				progress.setOnCancelListener(new DialogInterface.OnCancelListener()
				{
					@Override
					public final void onCancel(DialogInterface d)
					{
						// Cancelling the progress dialog stops the running fetch and removes the
						// dialog, so the next request builds it fresh.
						if (trackInfoTask != null)
						{
							trackInfoTask.cancel(true);
							trackInfoTask = null;
							gettingTrackInfo = null;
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

	// app bar menu
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);
		// show share item
		if (showShareItem)
		{
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null)
			{
				shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				if (shareItem != null)
				{
					shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
					shareItem.setIcon(R.drawable.ic_share_black_24dp);
				}
			}
		}
		else
		{
			menu.removeItem(R.id.share);
		}
		// show refresh action
		if (needsRefresh)
		{
			refreshItem = menu.findItem(R.id.refresh);
			if (progressPending)
				startRefreshSpinner();
		}
		else
		{
			refreshItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(inflater, menu, false);
	}

	@Override
	public void onDelayedAdLoad()
	{
		super.onDelayedAdLoad();
		AdHelper.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
	}

	@Override
	public void onDestroy()
	{
		if (trackInfoTask != null)
		{
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		gettingTrackInfo = null;
		audioService = null;
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// mark whether we need the super.onOptionsItemSelected(item)
		boolean preventBubbleUp;
		switch (item.getItemId())
		{
			case R.id.goto_current_track:
				// Always answers with the no_current_track toast.
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				preventBubbleUp = true;
				break;
			case R.id.refresh:
				// The row position is saved before expanding, so the refreshed adapter scrolls
				// back to it.
				saveListPosition();
				expandPlaylist();
				getAnalyticsEventName();
				getActivityTitleForAnalytics();
				preventBubbleUp = true;
				break;
			case R.id.repeat_mode_all:
				// Repeat entries are handled here only with a playlist; without one they pass to
				// the superclass.
				if (playlist != null)
				{
					setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
					preventBubbleUp = true;
					break;
				}
				preventBubbleUp = false;
				break;
			case R.id.repeat_mode_off:
				if (playlist != null)
				{
					setRepeatMode(Playlist.RepeatMode.OFF, null);
					preventBubbleUp = true;
					break;
				}
				preventBubbleUp = false;
				break;
			case R.id.repeat_mode_single:
				if (playlist != null)
				{
					setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
					preventBubbleUp = true;
					break;
				}
				preventBubbleUp = false;
				break;
			case R.id.share:
				String trackStatus = "";
				// With a track in the service, the text is listening_to around the now-playing
				// text (skipped when it is the no_track placeholder) plus the item uri. Otherwise
				// the local current item is used, and empty text falls back to the app name.
				if (audioService != null && audioService.hasTrack())
				{
					String trackName = audioService.getNowPlayingText();
					if (trackName != null && trackName.length() > 0 && !trackName.equals(getString(R.string.no_track)))
					{
						trackStatus = getString(R.string.listening_to, trackName);
					}
					AudioItem playingItem = audioService.getCurrentItem();
					if (playingItem != null && playingItem.hasUri())
					{
						if (trackStatus.length() > 0)
							trackStatus += " ";
						trackStatus += playingItem.uri;
					}
				}
				else if (playlist != null && playlist.getCurrentIndex() != -1)
				{
					trackStatus = buildNowPlayingText(playlist.getCurrentItem());
				}
				if (trackStatus.length() == 0)
				{
					trackStatus = getString(R.string.listening_to, AppColors.getAppName(this, appColor));
				}
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setType("text/plain");
				intent.putExtra(Intent.EXTRA_TEXT, trackStatus);
				startActivity(intent);
				preventBubbleUp = true;
				break;
			case R.id.shuffle_mode_off:
				// Shuffle entries still pass to the superclass after changing the mode.
				setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
				preventBubbleUp = false;
				break;
			case R.id.shuffle_mode_on:
				setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
				preventBubbleUp = false;
				break;
			case R.id.stop:
				if (audioService != null)
				{
					startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
				}
				preventBubbleUp = true;
				break;
			default:
				preventBubbleUp = false;
				break;
		}
		// Returns true for handled items; only unhandled ones reach the superclass.
		return preventBubbleUp || super.onOptionsItemSelected(item);
	}

	@Override
	public void onPause()
	{
		super.onPause();
		// Saving here keeps the row position across both rotation and leaving the screen.
		saveListPosition();
		retainingInstance = false;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog)
	{
		super.onPrepareDialog(id, dialog);
		if (id == 2)
		{
			// Fills dialog 2 from the stored fields; without the flag or the view nothing is
			// changed.
			if (!showingTrackInfo || trackInfoView == null)
				return;
			TextView textView = (TextView) trackInfoView.findViewById(R.id.title_text);
			if (textView != null)
			{
				// An empty title shows the track_has_no_title string instead.
				textView.setText(trackInfoTitle != null && trackInfoTitle.length() > 0 ? trackInfoTitle
						: getString(R.string.track_has_no_title));
			}
			View headingView = trackInfoView.findViewById(R.id.artist_heading);
			View lineView = trackInfoView.findViewById(R.id.artist_line);
			textView = (TextView) trackInfoView.findViewById(R.id.artist_text);
			if (trackInfoArtist != null && trackInfoArtist.length() > 0)
			{
				if (headingView != null)
					headingView.setVisibility(View.VISIBLE);
				if (lineView != null)
					lineView.setVisibility(View.VISIBLE);
				if (textView != null)
				{
					textView.setText(trackInfoArtist);
					textView.setVisibility(View.VISIBLE);
				}
			}
			else
			{
				if (headingView != null)
					headingView.setVisibility(View.GONE);
				if (lineView != null)
					lineView.setVisibility(View.GONE);
				if (textView != null)
					textView.setVisibility(View.GONE);
			}
			headingView = trackInfoView.findViewById(R.id.album_heading);
			lineView = trackInfoView.findViewById(R.id.album_line);
			textView = (TextView) trackInfoView.findViewById(R.id.album_text);
			if (trackInfoAlbum != null && trackInfoAlbum.length() > 0)
			{
				if (headingView != null)
					headingView.setVisibility(View.VISIBLE);
				if (lineView != null)
					lineView.setVisibility(View.VISIBLE);
				if (textView != null)
				{
					textView.setText(trackInfoAlbum);
					textView.setVisibility(View.VISIBLE);
				}
			}
			else
			{
				if (headingView != null)
					headingView.setVisibility(View.GONE);
				if (lineView != null)
					lineView.setVisibility(View.GONE);
				if (textView != null)
					textView.setVisibility(View.GONE);
			}
			headingView = trackInfoView.findViewById(R.id.year_heading);
			lineView = trackInfoView.findViewById(R.id.year_line);
			textView = (TextView) trackInfoView.findViewById(R.id.year_text);
			if (trackInfoYear != null && trackInfoYear.length() > 0)
			{
				if (headingView != null)
					headingView.setVisibility(View.VISIBLE);
				if (lineView != null)
					lineView.setVisibility(View.VISIBLE);
				if (textView != null)
				{
					textView.setText(trackInfoYear);
					textView.setVisibility(View.VISIBLE);
				}
			}
			else
			{
				if (headingView != null)
					headingView.setVisibility(View.GONE);
				if (lineView != null)
					lineView.setVisibility(View.GONE);
				if (textView != null)
					textView.setVisibility(View.GONE);
			}
			headingView = trackInfoView.findViewById(R.id.shoutcast_heading);
			lineView = trackInfoView.findViewById(R.id.shoutcast_line);
			textView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
			if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0)
			{
				if (headingView != null)
					headingView.setVisibility(View.VISIBLE);
				if (lineView != null)
					lineView.setVisibility(View.VISIBLE);
				if (textView != null)
				{
					textView.setText(trackInfoShoutcast);
					textView.setVisibility(View.VISIBLE);
				}
			}
			else
			{
				if (headingView != null)
					headingView.setVisibility(View.GONE);
				if (lineView != null)
					lineView.setVisibility(View.GONE);
				if (textView != null)
					textView.setVisibility(View.GONE);
			}
			headingView = trackInfoView.findViewById(R.id.description_heading);
			lineView = trackInfoView.findViewById(R.id.description_line);
			textView = (TextView) trackInfoView.findViewById(R.id.description_text);
			if (trackInfoDescription != null && trackInfoDescription.length() > 0)
			{
				if (headingView != null)
					headingView.setVisibility(View.VISIBLE);
				if (lineView != null)
					lineView.setVisibility(View.VISIBLE);
				if (textView != null)
				{
					textView.setText(trackInfoDescription);
					textView.setVisibility(View.VISIBLE);
					final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
					if (scrollView != null)
					{
						// Scrolling is posted so it runs after the new description text has been
						// laid out.
						scrollView.post(new Runnable()
						{
							@Override
							public final void run()
							{
								scrollView.scrollTo(0, trackInfoScrollY);
							}
						});
					}
				}
			}
			else
			{
				if (headingView != null)
					headingView.setVisibility(View.GONE);
				if (lineView != null)
					lineView.setVisibility(View.GONE);
				if (textView != null)
					textView.setVisibility(View.GONE);
			}
		}
		else if (id == 3)
		{
			// Runs each time progress dialog 3 is prepared. It starts the fetch for
			// gettingTrackInfo, or removes the dialog when there is no item.
			AudioItem trackItem = gettingTrackInfo;
			if (trackItem != null)
			{
				final AudioItem callbackItem = trackItem;
				// try to fetch metadata from a shoutcast/icecast stream
				if (trackItem.type.isLive())
				{
					// only if the stream did not fail before
					if (isNewHtml(trackItem.uri))
					{
						gettingTrackInfo = trackItem;
						// callback to receive new info and update the UI
						AudioLoader.Listener listener = new AudioLoader.Listener()
						{
							@Override
							public void onError(String url, int code)
							{
								// A failed fetch also ends in onMetadataLoaded(null), which records it.
							}

							@Override
							public void onMetadataLoaded(StreamMetadata metadata)
							{
								// A null result records this stream uri. Later requests for the
								// same uri then skip the fetch and show the dialog without stream
								// details.
								if (metadata == null)
									lastBadHtml = callbackItem.uri;
								showTrackInfo(callbackItem, metadata);
							}
						};
						AudioLoader streamTask = new AudioLoader(listener);
						trackInfoTask = streamTask;
						streamTask.execute(new String[]{trackItem.uri});
						return;
					}
					showTrackInfo(trackItem, StreamMetadata.empty());
					return;
				}
				// Non-live items read their file tags; the listener fills the fields on the
				// handler's thread and swaps the progress dialog for dialog 2.
				gettingTrackInfo = trackItem;
				// callback to receive file tags and update the UI
				TrackInfoTask.Listener listener = new TrackInfoTask.Listener()
				{
					@Override
					public void onTrackInfo(final String title, final String album, final String artist, final String year)
					{
						trackInfoTask = null;
						gettingTrackInfo = null;
						if (uiHandler != null)
						{
							uiHandler.post(new Runnable()
							{
								@Override
								public final void run()
								{
									removeDialog(3);
									// An empty or null tag title falls back to the item title;
									// description always comes from the item.
									trackInfoTitle = title != null && title.length() > 0 ? title : callbackItem.title;
									trackInfoAlbum = album;
									trackInfoArtist = artist;
									trackInfoYear = year;
									trackInfoShoutcast = "";
									trackInfoDescription = callbackItem.description;
									trackInfoScrollY = 0;
									showingTrackInfo = true;
									showDialog(2);
								}
							});
						}
					}
				};
				// Assets are opened from the playlist folder when one is set. Example: folder "f"
				// and uri "a.mp3" give path "f/a.mp3"; an empty or null folder uses the uri alone.
				if (trackItem.isAsset())
				{
					AssetInfoTask fileTask = new AssetInfoTask(listener);
					trackInfoTask = fileTask;
					try
					{
						// track is in the playlist folder if one is set
						String uri = trackItem.uri;
						String folder = playlist != null ? playlist.folder : null;
						String path = folder != null && !"".equals(folder) ? folder + "/" + uri : uri;
						fileTask.execute(new AssetFileDescriptor[]{getAssets().openFd(path)});
						return;
					}
					catch (IOException e)
					{
						// If the asset cannot be opened, the dialog still opens with the item
						// title and description only.
						e.printStackTrace();
						trackInfoTask = null;
						gettingTrackInfo = null;
						if (uiHandler != null)
						{
							uiHandler.post(new Runnable()
							{
								@Override
								public final void run()
								{
									showTrackInfo(callbackItem, StreamMetadata.empty());
								}
							});
						}
						return;
					}
				}
				// Other items are read from their uri.
				UrlInfoTask urlTask = new UrlInfoTask(listener);
				trackInfoTask = urlTask;
				urlTask.execute(new String[]{trackItem.uri});
				return;
			}
			if (uiHandler != null)
			{
				// With no item the progress dialog is simply removed.
				uiHandler.post(new Runnable()
				{
					@Override
					public final void run()
					{
						removeDialog(3);
					}
				});
			}
		}
	}

	// options menu
	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		// set default selected states for menu items
		MenuItem shuffleItem = menu.findItem(R.id.shuffle_mode);
		if (shuffleItem != null)
		{
			SubMenu shuffleSubMenu = shuffleItem.getSubMenu();
			if (shuffleSubMenu != null)
			{
				// Checks the submenu entry matching the current shuffle mode, so the menu shows
				// the current mode.
				MenuItem menuItem = shuffleSubMenu.findItem(getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL
						? R.id.shuffle_mode_off : R.id.shuffle_mode_on);
				if (menuItem != null)
					menuItem.setChecked(true);
			}
		}
		MenuItem repeatItem = menu.findItem(R.id.repeat_mode);
		if (repeatItem != null)
		{
			SubMenu repeatSubMenu = repeatItem.getSubMenu();
			if (repeatSubMenu != null)
			{
				Playlist.RepeatMode repeatMode = getRepeatMode();
				// OFF is the default choice, also for any value the switch does not list.
				int menuItemId = R.id.repeat_mode_off;
				switch (repeatMode)
				{
					case ONE_TRACK:
						menuItemId = R.id.repeat_mode_single;
						break;
					case ALL_TRACKS:
						menuItemId = R.id.repeat_mode_all;
						break;
					default:
						break;
				}
				MenuItem menuItem = repeatSubMenu.findItem(menuItemId);
				if (menuItem != null)
					menuItem.setChecked(true);
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}

	// handle result of permissions request
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		// Request codes 1 to 3 are the pending request types from setSoundWithStoragePermission;
		// on a grant the stored track gets that sound type.
		switch (requestCode)
		{
			case 1:
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
				{
					setRingtoneForItem(pendingRequestTrack, RingtoneManager.TYPE_RINGTONE);
				}
				break;
			case 2:
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
				{
					setRingtoneForItem(pendingRequestTrack, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			case 3:
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
				{
					setRingtoneForItem(pendingRequestTrack, RingtoneManager.TYPE_ALARM);
				}
				break;
			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
				break;
		}
		// reset the pending type & track, ready for next request
		pendingRequestType = -1;
		pendingRequestTrack = -1;
	}

	@Override
	protected void onRestart()
	{
		super.onRestart();
		// Only expandable playlists are checked on restart: an EXPANDED status expands again, a
		// SAVED status reloads with a one-day limit, and any other status does nothing.
		if (playlistExpandable)
		{
			AdHelper.reset();
			// check if the playlist still needs to be expanded
			PlaylistStatus status = Audioplayer_1587576031_efabadbc72_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED)
			{
				expandPlaylist();
				return;
			}
			if (status == PlaylistStatus.SAVED)
			{
				loadPlaylist(86400000L);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public void onResume()
	{
		super.onResume();
	}

	@Override
	public Object onRetainCustomNonConfigurationInstance()
	{
		// Marks that the activity is being kept for a configuration change; onPause clears the
		// mark.
		retainingInstance = true;
		return super.onRetainCustomNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		if (gettingTrackInfo != null)
			outState.putParcelable("GettingTrackInfo", gettingTrackInfo);
		outState.putString("LastBad7Html", lastBadHtml);
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// The scroll offset is read from the live dialog only while it is showing; otherwise the
		// last stored value is not written.
		if (showingTrackInfo && trackInfoView != null)
		{
			View view = trackInfoView.findViewById(R.id.scrollview);
			if (view != null)
			{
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
		outState.putBoolean("StartProgressWhenActionReady", progressPending);
		outState.putBoolean("NeedRefreshAction", needsRefresh);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}

	@Override
	public void onStart()
	{
		super.onStart();

		// get prefs for audio service
		playerType = PodcastPreferences.getPlayerType(this);
		// verify activity is bound to audio service
		if (!serviceBound && !bindingInProgress)
		{
			bindingInProgress = true;
			Intent startIntent = new Intent("com.ixlerel.dev478698.app693130.audio.action.START", null, this,
					AudioService.class);
			// Player type 0 is passed with the start intent, as with the play requests.
			startIntent.putExtra("com.ixlerel.dev478698.app693130.extra.PLAYER_TYPE", 0);
			bindService(startIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
			bindService(new Intent(this, AudioCacheService.class), cacheServiceConnection, Context.BIND_AUTO_CREATE);
		}
		// create/register audio service receiver
		if (audioServiceReceiver == null)
		{
			IntentFilter filter = new IntentFilter("com.ixlerel.dev478698.app693130.broadcast.STATE_CHANGED");
			filter.addAction("com.ixlerel.dev478698.app693130.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.ixlerel.dev478698.app693130.broadcast.POSITION_CHANGED");
			filter.addAction("com.ixlerel.dev478698.app693130.broadcast.TRACK_CHANGED");
			filter.addAction("com.ixlerel.dev478698.app693130.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new AudioServiceReceiver();
			if (audioServiceReceiver != null)
			{
				localBroadcastManager.registerReceiver(audioServiceReceiver, filter);
			}
		}
		// create/register ringtone receiver
		if (setRingtoneReceiver == null)
		{
			IntentFilter filter = new IntentFilter("com.ixlerel.dev478698.app693130.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.ixlerel.dev478698.app693130.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new SetRingtoneReceiver();
			if (setRingtoneReceiver != null)
			{
				localBroadcastManager.registerReceiver(setRingtoneReceiver, filter);
			}
		}
		// create/register playlist manager receiver
		if (playlistManagerReceiver == null)
		{
			IntentFilter filter = new IntentFilter("com.ixlerel.dev478698.app693130.Audioplayer_1587576031_efabadbc72.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.ixlerel.dev478698.app693130.Audioplayer_1587576031_efabadbc72.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.ixlerel.dev478698.app693130.Audioplayer_1587576031_efabadbc72.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.ixlerel.dev478698.app693130.Audioplayer_1587576031_efabadbc72.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.ixlerel.dev478698.app693130.Audioplayer_1587576031_efabadbc72.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new PlaylistManagerReceiver();
			if (playlistManagerReceiver != null)
			{
				localBroadcastManager.registerReceiver(playlistManagerReceiver, filter);
			}
		}
		// Brings the controls up to date with whatever audioService reference this screen still
		// holds.
		updateSeekBar();
	}

	@Override
	public void onStop()
	{
		super.onStop();
		// save the current playlist
		if (playlistExpandable && !Audioplayer_1587576031_efabadbc72_PlaylistManager.isSavingOrExpanding(this))
		{
			savePlaylistToFile();
		}
		if (cacheSyncTask != null)
		{
			// The sync task is cancelled, so its loop stops and onPostExecute skips the redraw.
			cacheSyncTask.cancel(true);
			cacheSyncTask = null;
		}
		// A binding that is still pending is unbound too, before onServiceConnected arrives.
		boolean wasBinding = bindingInProgress;
		if (serviceBound || bindingInProgress)
		{
			unbindService(audioServiceConnection);
			serviceBound = false;
			bindingInProgress = false;
		}
		// The cache binding is requested together with the audio binding, so a pending audio
		// binding also means the cache connection must be unbound.
		if (cacheBound || wasBinding)
		{
			unbindService(cacheServiceConnection);
			cacheBound = false;
		}
		if (audioServiceReceiver != null)
		{
			localBroadcastManager.unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}
		if (setRingtoneReceiver != null)
		{
			localBroadcastManager.unregisterReceiver(setRingtoneReceiver);
			setRingtoneReceiver = null;
		}
		if (playlistManagerReceiver != null)
		{
			localBroadcastManager.unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}
		// View references are cleared; the next start looks them up again.
		trackTitleView = null;
		seekBar = null;
		stopRefreshSpinner();
	}

	@Override
	protected void onToolbarSwatchReady(int toolbarColor, int iconColor)
	{
		// -1 means no toolbar color; the icon color is applied regardless, and -1 there makes
		// applyThemeColors use the theme.
		if (toolbarColor != -1)
		{
			this.toolbarColor = toolbarColor;
			LinearLayout musicControlsLayout = (LinearLayout) findViewById(R.id.music_controls);
			if (musicControlsLayout != null)
				musicControlsLayout.setBackgroundColor(this.toolbarColor);
		}
		// update control tint
		applyThemeColors(iconColor);
	}

	@Override
	protected void onUserLeaveHint()
	{
	}

	@Override
	protected void setContentView()
	{
		// Layout used by this screen, including the recycler, the music controls stub and the ad
		// container.
		setContentView(R.layout.audio_main);
	}

	// broadcast receiver for ringtone service intents
	public class SetRingtoneReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			if (!"com.ixlerel.dev478698.app693130.SetRingtoneService.RINGTONE_SET".equals(action))
			{
				"com.ixlerel.dev478698.app693130.SetRingtoneService.ERROR".equals(action);
			}
		}
	}

	// broadcast receiver for playlist manager intents
	public class PlaylistManagerReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			// if playlist loaded, use manager playlist
			if ("com.ixlerel.dev478698.app693130.Audioplayer_1587576031_efabadbc72.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
			{
				// service could already have a playlist
				boolean sameAudioServicePlaylist = false;
				if (audioService != null)
				{
					Playlist audioServicePlaylist = audioService.getPlaylist();
					sameAudioServicePlaylist = audioServicePlaylist == null || audioServicePlaylist.isSameAs(playlist);
				}
				// get repeat and shuffle modes for use below
				Playlist.RepeatMode currentRepeatMode = getRepeatMode();
				Playlist.ShuffleMode currentShuffleMode = getShuffleMode();
				Playlist intentPlaylist = Audioplayer_1587576031_efabadbc72_PlaylistManager.getCurrentPlaylist();
				if (intentPlaylist != null)
				{
					// replace current playlist with the one from the manager
					playlist = intentPlaylist;
					playlist.repeatMode = currentRepeatMode;
					playlist.shuffleMode = currentShuffleMode;
					// set the playlist and update the adapter
					setPlaylistFromManager(playlist);
					refreshPlaylistAdapter();
					updateModeIndicators();
					// save new playlist
					savePlaylistToFile();
					// only if the audio service also has this playlist
					if (sameAudioServicePlaylist)
					{
						audioService.setPlaylist(playlist);
						audioService.trackIndex = 0;
					}
					updateSeekBar();
					// A paused service on this playlist makes the time label blink again after the
					// swap.
					if (audioService != null && isPlayingCurrentPlaylist()
							&& audioService.getState() == AudioService.PlaybackState.Paused)
					{
						startBlinking();
					}
				}
				return;
			}
			// no playlist loaded, so expand it
			if ("com.ixlerel.dev478698.app693130.Audioplayer_1587576031_efabadbc72.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
			{
				// No saved playlist is available, so a fresh expansion starts.
				expandPlaylist();
				return;
			}
			// use expanded playlist
			if ("com.ixlerel.dev478698.app693130.Audioplayer_1587576031_efabadbc72.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
			{
				// Same handling as a load, except that nothing is saved here and the refresh
				// spinner stops at the end.
				boolean sameAudioServicePlaylist = false;
				if (audioService != null)
				{
					Playlist audioServicePlaylist = audioService.getPlaylist();
					sameAudioServicePlaylist = audioServicePlaylist == null || audioServicePlaylist.isSameAs(playlist);
				}
				Playlist.RepeatMode currentRepeatMode = getRepeatMode();
				Playlist.ShuffleMode currentShuffleMode = getShuffleMode();
				Playlist intentPlaylist = Audioplayer_1587576031_efabadbc72_PlaylistManager.getCurrentPlaylist();
				if (intentPlaylist != null)
				{
					playlist = intentPlaylist;
					playlist.repeatMode = currentRepeatMode;
					playlist.shuffleMode = currentShuffleMode;
					setPlaylistFromManager(playlist);
					refreshPlaylistAdapter();
					updateModeIndicators();
					if (sameAudioServicePlaylist)
					{
						audioService.setPlaylist(playlist);
						audioService.trackIndex = 0;
					}
				}
				stopRefreshSpinner();
				return;
			}
			// error expanding or saving playlist
			if (!"com.ixlerel.dev478698.app693130.Audioplayer_1587576031_efabadbc72.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
					&& "com.ixlerel.dev478698.app693130.Audioplayer_1587576031_efabadbc72.PlaylistManager.broadcast.ERROR".equals(action))
			{
				// A null status is ignored; an unknown name makes valueOf throw. Only
				// ERROR_EXPANDING stops the spinner.
				String status = intent.getStringExtra("com.ixlerel.dev478698.app693130.PlaylistManager.extra.STATUS");
				if (status != null)
				{
					PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);
					switch (playlistStatus)
					{
						case ERROR_EXPANDING:
							stopRefreshSpinner();
							break;
						default:
							break;
					}
				}
			}
		}
	}

	// audio item file download receiver
	public class AudioCacheServiceReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
		}
	}

	// broadcast receiver for audio service intents
	public class AudioServiceReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			// Broadcasts are ignored unless the service is playing this screen's playlist.
			if (!isPlayingCurrentPlaylist())
				return;
			if ("com.ixlerel.dev478698.app693130.broadcast.STATE_CHANGED".equals(action))
			{
				String state = intent.getStringExtra("com.ixlerel.dev478698.app693130.extra.STATE");
				intent.getIntExtra("com.ixlerel.dev478698.app693130.extra.PLAYER_TYPE", 0);
				// valueOf throws if the state extra is null or names no PlaybackState.
				switch (AudioService.PlaybackState.valueOf(state))
				{
					// Preparing means a new track: title from the service, pause button shown,
					// time reset to 0:00.
					case Preparing: // new track
						if (audioService != null)
							setTrackTitle(audioService.getNowPlayingText());
						updatePlayPauseButtons(true);
						stopBlinking();
						if (seekBar != null)
							seekBar.setProgress(0);
						setTimeCurrent("0:00");
						break;
					case Stopped:
						resetSeekBarAndTime();
						updatePlayPauseButtons(false);
						stopBlinking();
						// A stopped player clears a real title but keeps the no_track placeholder.
						if (statusText != null && !statusText.equals(getString(R.string.no_track)))
						{
							setTrackTitle("");
						}
						break;
					case Playing:
						// updateSeekBar sets the duration and restarts the once-a-second progress
						// loop.
						updateSeekBar();
						updatePlayPauseButtons(true);
						stopBlinking();
						break;
					case Paused:
						updatePlayPauseButtons(false);
						startBlinking();
						break;
					default:
						break;
				}
				// refresh the list for the current position
				RecyclerView.Adapter adapter = recyclerView.getAdapter();
				if (adapter != null)
				{
					adapter.notifyDataSetChanged();
				}
				return;
			}
			// position changed
			if ("com.ixlerel.dev478698.app693130.broadcast.POSITION_CHANGED".equals(action))
			{
				if (seekBar != null)
				{
					// Missing positions count as 0.
					int position = intent.getIntExtra("com.ixlerel.dev478698.app693130.extra.SEEK_POSITION", 0);
					seekBar.setProgress(position);
					setTimeCurrent(TimeFormatter.format(position));
				}
				return;
			}
			// now playing text changed
			if ("com.ixlerel.dev478698.app693130.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
			{
				String nowPlaying = intent.getStringExtra("com.ixlerel.dev478698.app693130.extra.NOW_PLAYING_TEXT");
				// Empty text shows the no_track placeholder. A non-empty text that arrives while
				// the player is stopped and a real title is shown blanks the title instead.
				if (nowPlaying == null || nowPlaying.length() == 0)
				{
					nowPlaying = getString(R.string.no_track);
				}
				else if (audioService != null && audioService.getState() == AudioService.PlaybackState.Stopped
						&& statusText != null && !statusText.equals(getString(R.string.no_track)))
				{
					nowPlaying = "";
				}
				setTrackTitle(nowPlaying);
				return;
			}
			// errors
			if (!"com.ixlerel.dev478698.app693130.broadcast.TRACK_CHANGED".equals(action)
					&& "com.ixlerel.dev478698.app693130.broadcast.ERROR".equals(action))
			{
				// Errors replace the title with the service's message; a null message changes
				// nothing.
				String errorMessage = intent.getStringExtra("com.ixlerel.dev478698.app693130.extra.ERROR_MESSAGE");
				if (errorMessage != null)
					setTrackTitle(errorMessage);
			}
		}
	}

	// synchronizes the cache states of the playlist items
	final class CacheSyncTask extends AsyncTask<Object, Object, Object>
	{
		Audioplayer_1587576031_efabadbc72 owner;

		@Override
		protected final Object doInBackground(Object... params)
		{
			boolean updated = false;
			// Reads the activity's playlist and services through owner and reconciles each item's
			// cache entry; the result tells onPostExecute whether to redraw.
			final Playlist list = owner.playlist;
			if (list != null && owner.audioCacheService != null)
			{
				// Whether caching is enabled and whether downloads are allowed, as reported by
				// CacheSettings.
				boolean networkWifi = CacheSettings.isCachingEnabled();
				boolean networkCellular = CacheSettings.canDownload();
				if (owner.audioService != null)
				{
					boolean isCurrentPlaylist = list.isSameAs(owner.audioService.getPlaylist());
					// For another playlist the current track is AudioItem.empty(), and the
					// current-track branches below also require isCurrentPlaylist.
					AudioItem currentTrack = isCurrentPlaylist ? owner.audioService.getCurrentItem() : AudioItem.empty();
					int size = list.size();
					// stop immediately if cancelled
					for (int i = 0; i < size && !isCancelled(); i++)
					{
						AudioItem item = list.getItem(i);
						if (item != null)
						{
							String uri = item.uri;
							boolean isCurrentTrack = item.isSameAs(currentTrack);
							if (owner.audioCacheService.contains(uri))
							{
								CacheItem cacheItem = owner.audioCacheService.getItem(uri);
								// A persistent entry loses persistence when caching is off or its
								// file is missing. A downloaded entry becomes persistent when
								// caching is on and the file exists; otherwise it is reset to
								// NONE.
								if (cacheItem.persistent)
								{
									if (!(networkWifi && owner.isCachedFileAvailable(cacheItem.path)))
									{
										owner.audioCacheService.setPersistent(uri, false);
										updated = true;
									}
								}
								else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED)
								{
									if (networkWifi && owner.isCachedFileAvailable(cacheItem.path))
									{
										owner.audioCacheService.setPersistent(uri, true);
									}
									else
									{
										owner.audioCacheService.setState(uri, CacheItem.CacheState.NONE);
									}
									updated = true;
								}
								// Queued entries start downloading when downloads are allowed and
								// the item is cacheable and not live. PLAYING or STREAMING entries
								// that are not the current track are set to STOPPED.
								CacheItem.CacheState lastState = cacheItem.state;
								if (networkCellular && lastState == CacheItem.CacheState.QUEUED)
								{
									if (item.isCacheable() && !item.type.isLive())
									{
										owner.audioCacheService.download(item.uri);
									}
								}
								else if ((lastState == CacheItem.CacheState.PLAYING || lastState == CacheItem.CacheState.STREAMING)
										&& (!isCurrentPlaylist || !isCurrentTrack))
								{
									owner.audioCacheService.setState(uri, CacheItem.CacheState.STOPPED);
									updated = true;
								}
							}
							// update state to playing, streaming or paused
							if (isCurrentPlaylist && isCurrentTrack)
							{
								CacheItem.CacheState newState;
								if (owner.audioService.isPlaying())
								{
									if (owner.audioService.isStreaming())
									{
										newState = CacheItem.CacheState.STREAMING;
									}
									else
									{
										newState = CacheItem.CacheState.PLAYING;
									}
								}
								else
								{
									if (!owner.audioService.isPaused())
									{
										continue;
									}
									newState = CacheItem.CacheState.PAUSED;
								}
								owner.audioCacheService.setState(uri, newState);
								updated = true;
							}
						}
					}
				}
				else
				{
					// Without a service only persistence is reconciled, using the same rules as
					// above.
					int size = list.size();
					for (int i = 0; i < size && !isCancelled(); i++)
					{
						AudioItem item = list.getItem(i);
						if (item != null)
						{
							String uri = item.uri;
							if (owner.audioCacheService.contains(uri))
							{
								CacheItem cacheItem = owner.audioCacheService.getItem(uri);
								if (cacheItem.persistent)
								{
									if (networkWifi && owner.isCachedFileAvailable(cacheItem.path))
									{
										continue;
									}
									owner.audioCacheService.setPersistent(uri, false);
								}
								else
								{
									if (cacheItem.state != CacheItem.CacheState.DOWNLOADED)
									{
										continue;
									}
									if (networkWifi && owner.isCachedFileAvailable(cacheItem.path))
									{
										owner.audioCacheService.setPersistent(uri, true);
									}
									else
									{
										owner.audioCacheService.setState(uri, CacheItem.CacheState.NONE);
									}
								}
								updated = true;
							}
						}
					}
				}
			}
			// Autoboxed to Boolean for onPostExecute.
			return updated;
		}

		@Override
		protected final void onCancelled()
		{
		}

		@Override
		protected final void onPostExecute(Object result)
		{
			// Redraws the list only when the task was not cancelled, something changed and the
			// recycler still exists.
			Boolean updated = (Boolean) result;
			// rebuild list view from synchronized items
			if (!isCancelled() && updated && owner.recyclerView != null)
			{
				RecyclerView.Adapter adapter = owner.recyclerView.getAdapter();
				if (adapter != null)
				{
					adapter.notifyDataSetChanged();
				}
			}
		}
	}
}
