/*
 * Plays a list of audio tracks that resource arrays define. The activity shows them in a
 * RecyclerView, drives a bound AudioService with start-service intents, and mirrors the service's
 * state in a seek bar, two time labels, play/pause buttons and a title line. The list is either
 * built straight from the resources in onCreate or, when it can be expanded, loaded, expanded and
 * saved as a JSON file by the PlaylistManager service; PlaylistManagerReceiver then swaps that
 * result into the playlist field. Most UI updates first ask isServicePlayingPlaylist, so the UI
 * ignores the service's events while it holds a different list. onStart binds the player and cache
 * services and registers three receivers, onStop undoes all of that and saves the list, and
 * CacheSyncTask reconciles cache entries each time the cache service connects.
 */
package com.ixlerel.dev478698.app693130;

/**
 * onCreate registers the activity as click listener for the transport and mode buttons, and
 * refreshList passes it to the PlaylistAdapter as both item-click and context-menu listener. Row
 * taps therefore arrive in onItemClick and row context menus in onCreateItemContextMenu.
 */
public class Audioplayer_1587576216_d1bb1d9234 extends com.ixlerel.dev478698.app693130.AndromoActivity implements android.view.View.OnClickListener, com.ixlerel.dev478698.app693130.PlaylistAdapter.ItemClickListener, com.ixlerel.dev478698.app693130.PlaylistAdapter.ContextMenuListener {

	public class AudioCacheServiceReceiver extends android.content.BroadcastReceiver {

		@Override
		public void onReceive(android.content.Context context, android.content.Intent intent) {
		}

	}

	/**
	 * Turns the AudioService's local broadcasts into UI updates. onStart registers it for five
	 * actions and onStop unregisters it, so it only runs while the activity is started.
	 */
	public class AudioServiceReceiver extends android.content.BroadcastReceiver {

		@Override
		public void onReceive(android.content.Context context, android.content.Intent intent) {
			String action = intent.getAction();
			// Every action is dropped unless the service holds a list isSameAs the shown one, and
			// also while no service is bound. Events from a service that is playing some other
			// list never touch this screen.
			if (!isServicePlayingPlaylist()) {
				return;
			}
			if ("com.ixlerel.dev478698.app693130.broadcast.STATE_CHANGED".equals(action)) {
				String playbackStateStr = intent.getStringExtra("com.ixlerel.dev478698.app693130.extra.STATE");
				intent.getIntExtra("com.ixlerel.dev478698.app693130.extra.PLAYER_TYPE", 0);
				// Enum.valueOf throws IllegalArgumentException for a string that names no
				// PlaybackState and NullPointerException when the extra is missing, so the service
				// must always send a valid state name.
				com.ixlerel.dev478698.app693130.AudioService.PlaybackState playbackState = com.ixlerel.dev478698.app693130.AudioService.PlaybackState.valueOf(playbackStateStr);
				switch (playbackState) {
					// updatePlaybackUi reloads duration, position and title and restarts the
					// one-second progress poll. Stopping the blink afterwards leaves the time
					// label visible while playing.
					case Playing: {
						updatePlaybackUi();
						updatePlayPauseButtons(true);
						stopTimeBlink();
						break;
					}
					// While paused, the BlinkController ticks the runnable in the blinker field,
					// which flips the current-time label between visible and invisible.
					case Paused: {
						updatePlayPauseButtons(false);
						if (blinker != null) {
							blinker.start();
						}
						break;
					}
					case Stopped: {
						// onStop nulls the cached seek bar, so it is looked up again here before
						// it is reset to zero.
						if (seekBar == null) {
							seekBar = (android.widget.SeekBar) findViewById(com.ixlerel.dev478698.app693130.R.id.seekbar);
						}
						if (seekBar != null) {
							seekBar.setProgress(0);
						}
						setCurrentTime("0:00");
						updatePlayPauseButtons(false);
						stopTimeBlink();
						// The title is blanked unless it already shows the no_track text. A "no
						// track" message set by updatePlaybackUi therefore survives a Stopped
						// event.
						if (statusText != null && !statusText.equals(getString(com.ixlerel.dev478698.app693130.R.string.no_track))) {
							setTrackTitle("");
						}
						break;
					}
					// Preparing already switches to the pause button and a zeroed position, so the
					// UI looks like playback before the service reports Playing.
					case Preparing: {
						if (audioService != null) {
							setTrackTitle(audioService.getNowPlayingText());
						}
						updatePlayPauseButtons(true);
						stopTimeBlink();
						if (seekBar != null) {
							seekBar.setProgress(0);
						}
						setCurrentTime("0:00");
						break;
					}
					default:
						break;
				}
				// Every handled state change rebinds all rows. recyclerView is set in onCreate, so
				// it is not null here.
				android.support.v7.widget.RecyclerView.Adapter trackAdapter = recyclerView.getAdapter();
				if (trackAdapter != null) {
					trackAdapter.notifyDataSetChanged();
				}
			} else if ("com.ixlerel.dev478698.app693130.broadcast.POSITION_CHANGED".equals(action)) {
				if (seekBar != null) {
					// The position uses the same units as the seek bar maximum, which
					// updatePlaybackUi sets from getDuration, and TimeFormatter turns it into the
					// label text.
					int position = intent.getIntExtra("com.ixlerel.dev478698.app693130.extra.SEEK_POSITION", 0);
					seekBar.setProgress(position);
					setCurrentTime(com.ixlerel.dev478698.app693130.TimeFormatter.format(position));
				}
			} else if ("com.ixlerel.dev478698.app693130.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String text = intent.getStringExtra("com.ixlerel.dev478698.app693130.extra.NOW_PLAYING_TEXT");
				// An empty or missing text shows the no_track string. A stopped service blanks the
				// title unless it already shows no_track. Example: stopped, title "Song A",
				// incoming "Song B" gives ""; stopped, title no_track, incoming "Song B" gives
				// "Song B".
				if (text == null || text.length() == 0) {
					text = getString(com.ixlerel.dev478698.app693130.R.string.no_track);
				} else if (audioService != null && audioService.getState() == com.ixlerel.dev478698.app693130.AudioService.PlaybackState.Stopped) {
					if (statusText != null && !statusText.equals(getString(com.ixlerel.dev478698.app693130.R.string.no_track))) {
						text = "";
					}
				}
				setTrackTitle(text);
			} else if ("com.ixlerel.dev478698.app693130.broadcast.TRACK_CHANGED".equals(action)) {
			} else if ("com.ixlerel.dev478698.app693130.broadcast.ERROR".equals(action)) {
				// An error message replaces the title line. A missing message leaves the current
				// title in place.
				String text = intent.getStringExtra("com.ixlerel.dev478698.app693130.extra.ERROR_MESSAGE");
				if (text != null) {
					setTrackTitle(text);
				}
			}
		}

	}

	/**
	 * Lowercasing the literal "Audio" gives the string "audio_event".
	 */
	private static String getEventName() {
		String activityCode = "Audio".toLowerCase();
		return activityCode + "_event";
	}

	/**
	 * Handles the PlaylistManager service's replies. The loaded or expanded list is never read
	 * from the intent: it is taken from the manager's static getCurrentPlaylist, which the manager
	 * fills before broadcasting.
	 */
	public class PlaylistManagerReceiver extends android.content.BroadcastReceiver {

		@Override
		public void onReceive(android.content.Context context, android.content.Intent intent) {
			String action = intent.getAction();
			if ("com.ixlerel.dev478698.app693130.Audioplayer_1587576216_d1bb1d9234.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
				// update is decided before the playlist field is replaced. It is true when the
				// service has no list or still holds the old shown one, so only then does the
				// service follow the new list. It stays false when no service is bound, which also
				// keeps the audioService dereference below from running.
				boolean update = false;
				if (audioService == null) {
				} else if (audioService.getPlaylist() == null || audioService.getPlaylist().isSameAs(playlist)) {
					update = true;
				}
				// The modes are read before the swap, so the preferences or the old list's modes
				// carry over onto the freshly loaded list.
				com.ixlerel.dev478698.app693130.Playlist.RepeatMode repeatMode = currentRepeatMode();
				com.ixlerel.dev478698.app693130.Playlist.ShuffleMode shuffleMode = currentShuffleMode();
				com.ixlerel.dev478698.app693130.Playlist loadedPlaylist = com.ixlerel.dev478698.app693130.Audioplayer_1587576216_d1bb1d9234_PlaylistManager.getCurrentPlaylist();
				if (loadedPlaylist != null) {
					playlist = loadedPlaylist;
					playlist.repeatMode = repeatMode;
					playlist.shuffleMode = shuffleMode;
					// The playlist field already points at the loaded list here.
					// syncServicePlaylist then carries the service's current track index across
					// before the adapter redraws.
					syncServicePlaylist(playlist);
					refreshList();
					updateShuffleIcon(currentShuffleMode());
					updateRepeatIcon(currentRepeatMode());
					// Only the LOADED path writes the list back, so the modes just applied are
					// stored. The EXPANDED path skips this because expandPlaylist asks the manager
					// to save after expanding.
					savePlaylistFile();
					if (update) {
						audioService.setPlaylist(playlist);
						audioService.trackIndex = 0;
					}
					updatePlaybackUi();
					// A service that was paused on this list gets its blinking time label back,
					// because updatePlaybackUi stops the blink.
					if (audioService != null && isServicePlayingPlaylist()) {
						if (audioService.getState() == com.ixlerel.dev478698.app693130.AudioService.PlaybackState.Paused) {
							if (blinker != null) {
								blinker.start();
							}
						}
					}
				}
			} else if ("com.ixlerel.dev478698.app693130.Audioplayer_1587576216_d1bb1d9234.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
				// No saved file could be used, so the list is rebuilt from the resource arrays,
				// which also starts the refresh spinner.
				expandPlaylist();
			} else if ("com.ixlerel.dev478698.app693130.Audioplayer_1587576216_d1bb1d9234.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
				// Same swap as PLAYLIST_LOADED, without the save or the playback UI refresh.
				boolean update = false;
				if (audioService == null) {
				} else if (audioService.getPlaylist() == null || audioService.getPlaylist().isSameAs(playlist)) {
					update = true;
				}
				com.ixlerel.dev478698.app693130.Playlist.RepeatMode repeatMode = currentRepeatMode();
				com.ixlerel.dev478698.app693130.Playlist.ShuffleMode shuffleMode = currentShuffleMode();
				com.ixlerel.dev478698.app693130.Playlist loadedPlaylist = com.ixlerel.dev478698.app693130.Audioplayer_1587576216_d1bb1d9234_PlaylistManager.getCurrentPlaylist();
				if (loadedPlaylist != null) {
					playlist = loadedPlaylist;
					playlist.repeatMode = repeatMode;
					playlist.shuffleMode = shuffleMode;
					syncServicePlaylist(playlist);
					refreshList();
					updateShuffleIcon(currentShuffleMode());
					updateRepeatIcon(currentRepeatMode());
					if (update) {
						audioService.setPlaylist(playlist);
						audioService.trackIndex = 0;
					}
				}
				// Runs even when the manager reports no current list, so the spinner started by
				// expandPlaylist always stops on this reply.
				stopRefreshAnimation();
			} else if ("com.ixlerel.dev478698.app693130.Audioplayer_1587576216_d1bb1d9234.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
			} else if ("com.ixlerel.dev478698.app693130.Audioplayer_1587576216_d1bb1d9234.PlaylistManager.broadcast.ERROR".equals(action)) {
				String statusString = intent.getStringExtra("com.ixlerel.dev478698.app693130.PlaylistManager.extra.STATUS");
				if (statusString != null) {
					// Only ERROR_EXPANDING stops the spinner; every other status is ignored, and a
					// status name unknown to PlaylistStatus makes valueOf throw.
					com.ixlerel.dev478698.app693130.PlaylistStatus status = com.ixlerel.dev478698.app693130.PlaylistStatus.valueOf(statusString);
					switch (status) {
						case ERROR_EXPANDING: {
							stopRefreshAnimation();
							break;
						}
						default:
							break;
					}
				}
			}
		}

	}

	// Carries the service's current track index over to the newly loaded copy of its playlist and hands that copy to the service.
	private void syncServicePlaylist(com.ixlerel.dev478698.app693130.Playlist loadedPlaylist) {
		// Does nothing without a bound service or a loaded list, so the service keeps whatever
		// list it holds.
		if (audioService != null && loadedPlaylist != null) {
			com.ixlerel.dev478698.app693130.Playlist audioPlaylist = audioService.getPlaylist();
			if (audioPlaylist != null) {
				// Callers assign the playlist field to loadedPlaylist first, so this compares the
				// service's list with the new one. When they are equal, no index needs carrying
				// over and only the state is copied.
				if (!audioPlaylist.equals(playlist)) {
					// If the service's list is from a different source, the method returns before
					// setPlaylist, so the service keeps playing its own list.
					if (!audioPlaylist.isSameAs(loadedPlaylist)) {
						return;
					}
					// The service list's index is trusted only if that slot holds the item the
					// service is playing. Otherwise the item is searched for in the new list by
					// equality, then by URI. Example: index 4 holds another item, the playing item
					// sits at 2 in the loaded list, so 2 becomes current.
					int index = audioPlaylist.getCurrentIndex();
					if (index == -1 || !com.ixlerel.dev478698.app693130.AudioItem.areSame(audioPlaylist.getItem(index), audioService.getCurrentItem())) {
						com.ixlerel.dev478698.app693130.AudioItem audioItem = audioService.getCurrentItem();
						if (audioItem != null) {
							index = loadedPlaylist.indexOf(audioItem);
							if (index == -1) {
								index = loadedPlaylist.indexOfUri(audioItem.uri);
							}
						} else {
							index = -1;
						}
					}
					// A failed lookup (-1) or an index outside the new list leaves the loaded
					// list's own current index unchanged.
					if (loadedPlaylist.isValidIndex(index)) {
						loadedPlaylist.setCurrentIndex(index);
					}
				}
				// Copying the service's state lets saveListPosition store the real player state
				// with the new list.
				loadedPlaylist.playerState = audioService.getState();
			}
			// As everywhere else a list is handed to the service, trackIndex is zeroed in the same
			// step.
			audioService.setPlaylist(loadedPlaylist);
			audioService.trackIndex = 0;
		}
	}

	/**
	 * Registered in onStart for the set-ringtone outcomes; onReceive takes no action on either
	 * action.
	 */
	public class SetRingtoneReceiver extends android.content.BroadcastReceiver {

		@Override
		public void onReceive(android.content.Context context, android.content.Intent intent) {
			String action = intent.getAction();
			if ("com.ixlerel.dev478698.app693130.SetRingtoneService.RINGTONE_SET".equals(action)) {
			} else if ("com.ixlerel.dev478698.app693130.SetRingtoneService.ERROR".equals(action)) {
			}
		}

	}

	/**
	 * Background pass over the shown list that reconciles each track's cache entry with the cache
	 * settings, the file on disk and, when the player is bound, what it is playing. It returns
	 * TRUE when any entry changed, so onPostExecute only redraws when needed. cacheConnection
	 * creates one per connect and onStop cancels it.
	 */
	final class CacheSyncTask extends android.os.AsyncTask {

		/**
		 * Must be assigned before execute: doInBackground reads the playlist, both services and
		 * the file check through this reference.
		 */
		com.ixlerel.dev478698.app693130.Audioplayer_1587576216_d1bb1d9234 activity;

		@Override
		protected final Object doInBackground(Object[] params) {
			// The list is read once into a local, but the service fields are still read through
			// activity on the background thread during the loop.
			com.ixlerel.dev478698.app693130.Playlist currentPlaylist = activity.playlist;
			boolean result = false;
			// With no list or no cache service, nothing is checked and the task returns FALSE.
			if (currentPlaylist == null || activity.cacheService == null) {
				if (activity.playlist != null) {
					com.ixlerel.dev478698.app693130.AudioCacheService audioCache = activity.cacheService;
				}
			} else {
				// Both settings are read once per run, so a setting changed mid-pass takes effect
				// on the next connect.
				boolean allowCache = com.ixlerel.dev478698.app693130.CacheSettings.isCachingEnabled();
				boolean allowDownload = com.ixlerel.dev478698.app693130.CacheSettings.canDownload();
				// Without the player service only persistence is reconciled; queued downloads are
				// not started and no playing state is touched.
				if (activity.audioService == null) {
					int playlistSize = currentPlaylist.size();
					for (int i = 0; i < playlistSize; i++) {
						if (isCancelled()) {
							break;
						}
						boolean update = false;
						com.ixlerel.dev478698.app693130.AudioItem audioItem = currentPlaylist.getItem(i);
						if (audioItem != null) {
							String uri = audioItem.uri;
							if (activity.cacheService.contains(uri)) {
								com.ixlerel.dev478698.app693130.CacheItem cacheItem = activity.cacheService.getItem(uri);
								// A persistent entry loses persistence when caching is off or its
								// file is missing. Example: caching disabled gives
								// setPersistent(uri, false) and marks a change.
								if (cacheItem.persistent) {
									boolean okToKeepCache = allowCache && activity.isCacheFileAvailable(cacheItem.path);
									if (!okToKeepCache) {
										activity.cacheService.setPersistent(uri, false);
										update = true;
									}
								} else if (cacheItem.state == com.ixlerel.dev478698.app693130.CacheItem.CacheState.DOWNLOADED) {
									boolean okToKeepCache = allowCache && activity.isCacheFileAvailable(cacheItem.path);
									if (okToKeepCache) {
										activity.cacheService.setPersistent(uri, true);
									} else {
										activity.cacheService.setState(uri, com.ixlerel.dev478698.app693130.CacheItem.CacheState.NONE);
									}
									update = true;
								}
							}
						}
						if (update) {
							result = true;
						}
					}
				} else {
					// When the service holds another list, AudioItem.empty() takes the place of
					// the current item. isSameAs is then checked against it, and the later block
					// is gated by isSame anyway.
					boolean isSame = currentPlaylist.isSameAs(activity.audioService.getPlaylist());
					com.ixlerel.dev478698.app693130.AudioItem currentItem = isSame ? activity.audioService.getCurrentItem() : com.ixlerel.dev478698.app693130.AudioItem.empty();
					int playlistSize = currentPlaylist.size();
					for (int i = 0; i < playlistSize; i++) {
						if (isCancelled()) {
							break;
						}
						boolean update = false;
						com.ixlerel.dev478698.app693130.AudioItem audioItem = currentPlaylist.getItem(i);
						if (audioItem != null) {
							String uri = audioItem.uri;
							// Computed before the cache check because the later block also needs
							// it for tracks that have no cache entry.
							boolean isCurrentItem = audioItem.isSameAs(currentItem);
							if (activity.cacheService.contains(uri)) {
								com.ixlerel.dev478698.app693130.CacheItem cacheItem = activity.cacheService.getItem(uri);
								if (cacheItem.persistent) {
									boolean okToKeepCache = allowCache && activity.isCacheFileAvailable(cacheItem.path);
									if (!okToKeepCache) {
										activity.cacheService.setPersistent(uri, false);
										update = true;
									}
								} else if (cacheItem.state == com.ixlerel.dev478698.app693130.CacheItem.CacheState.DOWNLOADED) {
									boolean okToKeepCache = allowCache && activity.isCacheFileAvailable(cacheItem.path);
									if (okToKeepCache) {
										activity.cacheService.setPersistent(uri, true);
									} else {
										activity.cacheService.setState(uri, com.ixlerel.dev478698.app693130.CacheItem.CacheState.NONE);
									}
									update = true;
								}
								com.ixlerel.dev478698.app693130.CacheItem.CacheState cacheState = cacheItem.state;
								// QUEUED entries start downloading only when downloads are allowed
								// and the item is cacheable and not live. A PLAYING or STREAMING
								// entry for any track other than the service's current one on this
								// list is set to STOPPED.
								if (allowDownload && cacheState == com.ixlerel.dev478698.app693130.CacheItem.CacheState.QUEUED) {
									if (audioItem.isCacheable() && !audioItem.type.isLive()) {
										activity.cacheService.download(audioItem.uri);
									}
								} else if (cacheState == com.ixlerel.dev478698.app693130.CacheItem.CacheState.PLAYING || cacheState == com.ixlerel.dev478698.app693130.CacheItem.CacheState.STREAMING) {
									if (!isSame || !isCurrentItem) {
										activity.cacheService.setState(uri, com.ixlerel.dev478698.app693130.CacheItem.CacheState.STOPPED);
										update = true;
									}
								}
							}
							// This runs outside the contains check, so the current track's entry
							// gets the service's live state even when it has no cache entry yet.
							// When the service is neither playing nor paused, no state is written.
							if (isSame && isCurrentItem) {
								if (activity.audioService.isPlaying()) {
									if (activity.audioService.isStreaming()) {
										activity.cacheService.setState(uri, com.ixlerel.dev478698.app693130.CacheItem.CacheState.STREAMING);
										update = true;
									} else {
										activity.cacheService.setState(uri, com.ixlerel.dev478698.app693130.CacheItem.CacheState.PLAYING);
										update = true;
									}
								} else if (activity.audioService.isPaused()) {
									activity.cacheService.setState(uri, com.ixlerel.dev478698.app693130.CacheItem.CacheState.PAUSED);
									update = true;
								}
							}
						}
						if (update) {
							result = true;
						}
					}
				}
			}
			// Boxed because the task uses raw AsyncTask types; onPostExecute unboxes it with a
			// cast.
			return Boolean.valueOf(result);
		}

		@Override
		protected final void onCancelled() {
		}

		/**
		 * A cancelled task, a run with no change, or a missing RecyclerView leaves the rows as
		 * they are.
		 */
		@Override
		protected final void onPostExecute(Object result) {
			boolean refresh = ((Boolean) result).booleanValue();
			if (!isCancelled() && refresh && activity.recyclerView != null) {
				android.support.v7.widget.RecyclerView.Adapter trackAdapter = activity.recyclerView.getAdapter();
				if (trackAdapter != null) {
					trackAdapter.notifyDataSetChanged();
				}
			}
		}

	}

	/**
	 * Returns false for no cache service, a null or empty path, or a file that getCachePath maps
	 * to a location that does not exist. CacheSyncTask calls it from its background thread.
	 */
	private boolean isCacheFileAvailable(String path) {
		return cacheService != null && path != null && path.length() > 0 && new java.io.File(cacheService.getCachePath(path)).exists();
	}

	/**
	 * Builds the share text from a track. Example: title "Song", album "LP", no artist, year
	 * "1999", URI "a.mp3" gives "Song (LP, 1999) a.mp3", formatted into listening_to. With no
	 * title, the URI alone is used; a null item formats an empty string.
	 */
	private String buildNowPlayingText(com.ixlerel.dev478698.app693130.AudioItem audioItem) {
		String text = "";
		if (audioItem != null) {
			String trackTitle = audioItem.title;
			if (trackTitle == null || trackTitle.length() <= 0) {
				String uri = audioItem.uri;
				if (uri != null && uri.length() > 0) {
					text = audioItem.uri;
				}
			} else {
				text = trackTitle;
				String trackAlbum = audioItem.album;
				String trackArtist = audioItem.artist;
				String trackYear = audioItem.year;
				boolean hasAlbum = trackAlbum != null && trackAlbum.length() > 0;
				boolean hasArtist = trackArtist != null && trackArtist.length() > 0;
				boolean hasYear = trackYear != null && trackYear.length() > 0;
				// The parenthesis lists album, artist and year in that order, joined by ", ", and
				// only the fields that are present; with none of them it is left out.
				if (hasAlbum || hasArtist || hasYear) {
					text += " (";
					if (hasAlbum) {
						text += trackAlbum;
						if (hasArtist) {
							text += ", " + trackArtist;
						}
						if (hasYear) {
							text += ", " + trackYear;
						}
					} else if (hasArtist) {
						text += trackArtist;
						if (hasYear) {
							text += ", " + trackYear;
						}
					} else if (hasYear) {
						text += trackYear;
					}
					text += ")";
				}
				// Only the titled branch appends the URI after a space; the untitled branch
				// already used the URI as the whole text.
				if (audioItem.hasUri()) {
					if (text.length() > 0) {
						text += " ";
					}
					text += audioItem.uri;
				}
			}
		}
		// The result always goes through the listening_to format resource, even when text is
		// empty.
		return getString(com.ixlerel.dev478698.app693130.R.string.listening_to, text);
	}

	/**
	 * Clears the pending-task state at once, then posts the dialog work to the main-thread
	 * handler, because callers may finish on other threads. The posted runnable fills the
	 * track-info fields and shows DIALOG_TRACK_INFO.
	 */
	private void showTrackInfo(final com.ixlerel.dev478698.app693130.AudioItem item, final com.ixlerel.dev478698.app693130.StreamMetadata metadata) {
		infoTask = null;
		pendingItem = null;
		if (handler != null) {
			handler.post(new Runnable() {

				@Override
				public final void run() {
					removeDialog(DIALOG_GETTING_TRACK_INFO);
					String shoutcast = "";
					// Stream metadata is used only when it is not null and not the
					// StreamMetadata.empty() value. Otherwise the title is the item's own and the
					// shoutcast section stays empty.
					if (metadata != null && metadata != com.ixlerel.dev478698.app693130.StreamMetadata.empty()) {
						String n = System.getProperty("line.separator");
						// A non-empty song title is appended after two line separators, so the
						// dialog shows the station title and then the current song.
						if (metadata.getSongTitle().length() > 0) {
							trackTitle = item.title + n + n + metadata.getSongTitle();
						} else {
							trackTitle = item.title;
						}
						// The shoutcast section stacks five lines: a nonzero streamStatus selects
						// the online text, then current and unique listeners, peak, maximum and
						// bitrate, each through its own format string.
						shoutcast = getString(metadata.streamStatus != 0 ? com.ixlerel.dev478698.app693130.R.string.metadata_status_online : com.ixlerel.dev478698.app693130.R.string.metadata_status_offline) + n + getString(com.ixlerel.dev478698.app693130.R.string.metadata_current_listeners, new Object[]{Integer.valueOf(metadata.currentListeners), Integer.valueOf(metadata.uniqueListeners)}) + n + getString(com.ixlerel.dev478698.app693130.R.string.metadata_peak_listeners, new Object[]{Integer.valueOf(metadata.peakListeners)}) + n + getString(com.ixlerel.dev478698.app693130.R.string.metadata_max_listeners, new Object[]{Integer.valueOf(metadata.maxListeners)}) + n + getString(com.ixlerel.dev478698.app693130.R.string.metadata_bitrate, new Object[]{Integer.valueOf(metadata.bitrate)});
					} else {
						trackTitle = item.title;
					}
					trackShoutcast = shoutcast;
					// Streams carry no tags, so album, artist and year are blanked, and
					// onPrepareDialog hides those sections.
					trackArtist = trackYear = trackAlbum = "";
					trackDescription = item.description;
					// A zero scroll makes onPrepareDialog open the description at its top.
					trackInfoScrollY = 0;
					showingTrackInfo = true;
					showDialog(DIALOG_TRACK_INFO);
					isNewHtml(item.uri);
				}

			});
		}
	}

	/**
	 * SEQUENTIAL and unknown modes set the shuffle drawable and the activeColor tint, which
	 * applyColors derives through getInactiveColor. SHUFFLE keeps the drawable it has and tints it
	 * with normalColor.
	 */
	private void updateShuffleIcon(com.ixlerel.dev478698.app693130.Playlist.ShuffleMode shuffleMode) {
		android.widget.ImageButton imageButton = (android.widget.ImageButton) findViewById(com.ixlerel.dev478698.app693130.R.id.indicator_shuffle);
		if (imageButton != null) {
			int color;
			switch (shuffleMode) {
				case SEQUENTIAL: {
					imageButton.setImageDrawable(getResources().getDrawable(com.ixlerel.dev478698.app693130.R.drawable.ic_shuffle_black_24dp));
					color = activeColor;
					break;
				}
				case SHUFFLE: {
					color = normalColor;
					break;
				}
				default: {
					imageButton.setImageDrawable(getResources().getDrawable(com.ixlerel.dev478698.app693130.R.drawable.ic_shuffle_black_24dp));
					color = activeColor;
					break;
				}
			}
			imageButton.setColorFilter(color, android.graphics.PorterDuff.Mode.SRC_IN);
		}
	}

	private void setShuffleMode(com.ixlerel.dev478698.app693130.Playlist.ShuffleMode shuffleMode, String message) {
		// This local variable shadows the field and holds the service's list; this.playlist is the
		// shown one.
		com.ixlerel.dev478698.app693130.Playlist playlist = null;
		if (this.playlist != null) {
			this.playlist.shuffleMode = shuffleMode;
			if (shuffleMode == com.ixlerel.dev478698.app693130.Playlist.ShuffleMode.SHUFFLE) {
				this.playlist.shuffle();
			}
		}
		if (audioService != null) {
			playlist = audioService.getPlaylist();
		}
		if (playlist != null) {
			playlist.shuffleMode = shuffleMode;
			if (shuffleMode == com.ixlerel.dev478698.app693130.Playlist.ShuffleMode.SHUFFLE) {
				// When the service holds the same object as the shown list, it was shuffled above
				// already, so it is not shuffled a second time.
				if (this.playlist == null || !playlist.equals(this.playlist)) {
					playlist.shuffle();
				}
			}
		}
		updateShuffleIcon(shuffleMode);
		android.content.SharedPreferences prefs = getPrefs();
		if (prefs != null) {
			android.content.SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				// The stored name is what savedShuffleMode reads back, so the choice outlives the
				// activity and wins over the list's own mode in currentShuffleMode.
				editor.putString("PLAYLIST_MODE", shuffleMode.name());
				editor.commit();
			}
		}
		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}

	/**
	 * OFF and unknown modes use the repeat drawable with activeColor, ONE_TRACK the repeat-one
	 * drawable with normalColor. ALL_TRACKS also ends tinted with normalColor, because the final
	 * setColorFilter call replaces the filter set in that case.
	 */
	private void updateRepeatIcon(com.ixlerel.dev478698.app693130.Playlist.RepeatMode repeatMode) {
		android.widget.ImageView imageView = (android.widget.ImageView) findViewById(com.ixlerel.dev478698.app693130.R.id.indicator_repeat);
		if (imageView != null) {
			int color;
			switch (repeatMode) {
				case OFF: {
					imageView.setImageDrawable(getResources().getDrawable(com.ixlerel.dev478698.app693130.R.drawable.ic_repeat_black_24dp));
					color = activeColor;
					break;
				}
				case ONE_TRACK: {
					imageView.setImageDrawable(getResources().getDrawable(com.ixlerel.dev478698.app693130.R.drawable.ic_repeat_one_black_24dp));
					color = normalColor;
					break;
				}
				// The SRC_IN filter applied after the switch replaces the colorPrimary filter set
				// here.
				case ALL_TRACKS: {
					imageView.setImageDrawable(getResources().getDrawable(com.ixlerel.dev478698.app693130.R.drawable.ic_repeat_black_24dp));
					color = com.ixlerel.dev478698.app693130.ThemeAttributes.getColor(this, com.ixlerel.dev478698.app693130.R.attr.colorPrimary);
					imageView.setColorFilter(color);
					color = normalColor;
					break;
				}
				default: {
					imageView.setImageDrawable(getResources().getDrawable(com.ixlerel.dev478698.app693130.R.drawable.ic_repeat_black_24dp));
					color = activeColor;
					break;
				}
			}
			imageView.setColorFilter(color, android.graphics.PorterDuff.Mode.SRC_IN);
		}
	}

	/**
	 * Unlike setShuffleMode, the service gets the mode through its own setRepeatMode rather than
	 * through its playlist object. The shown list, the icon and the REPEAT_MODE preference follow.
	 */
	private void setRepeatMode(com.ixlerel.dev478698.app693130.Playlist.RepeatMode repeatMode, String message) {
		if (audioService != null) {
			audioService.setRepeatMode(repeatMode);
		}
		if (playlist != null) {
			playlist.repeatMode = repeatMode;
		}
		updateRepeatIcon(repeatMode);
		android.content.SharedPreferences prefs = getPrefs();
		if (prefs != null) {
			android.content.SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", repeatMode.name());
				editor.commit();
			}
		}
		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}

	/**
	 * Request codes 1, 2 and 3 map to the ringtone, notification and alarm types.
	 * The request and track are stored first because the permission result arrives later and
	 * setRingtone then reads pendingTrack.
	 */
	private void setRingtoneWithPermission(int requestCode, int position) {
		pendingRequest = requestCode;
		pendingTrack = position;
		// Without storage write access the request is made or explained first and the ringtone
		// is set from onRequestPermissionsResult.
		if (android.support.v4.content.ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != android.content.pm.PackageManager.PERMISSION_GRANTED) {
			if (android.support.v4.app.ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				showConfirmDialog(getString(com.ixlerel.dev478698.app693130.R.string.file_save_permission_request), new android.content.DialogInterface.OnClickListener() {

					@Override
					public final void onClick(android.content.DialogInterface dialog, int which) {
						switch (which) {
							// The positive button goes on to the system permission request; the
							// negative button and any other button drop the pending request.
							case android.content.DialogInterface.BUTTON_POSITIVE: {
								// pendingRequest still holds the requestCode stored on entry
								// unless a dialog callback cleared it, so the system's answer
								// reaches onRequestPermissionsResult under the same code.
								android.support.v4.app.ActivityCompat.requestPermissions(com.ixlerel.dev478698.app693130.Audioplayer_1587576216_d1bb1d9234.this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, pendingRequest);
								break;
							}
							case android.content.DialogInterface.BUTTON_NEGATIVE: {
								pendingRequest = -1;
								pendingTrack = -1;
								break;
							}
							default: {
								pendingRequest = -1;
								pendingTrack = -1;
								break;
							}
						}
					}

				}, new android.content.DialogInterface.OnCancelListener() {

					// Dismissing the dialog without a button drops the pending request just like
					// Cancel.
					@Override
					public final void onCancel(android.content.DialogInterface dialog) {
						pendingRequest = -1;
						pendingTrack = -1;
					}

				});
			} else {
				// When no rationale is due, the system prompt is shown straight away; the ringtone
				// is then set in onRequestPermissionsResult.
				android.support.v4.app.ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
			}
			return;
		}
		// With storage access already granted, codes 1 to 3 set the ringtone at once; any other
		// code does nothing apart from clearing the pending values.
		switch (requestCode) {
			case 1: {
				setRingtone(position, android.media.RingtoneManager.TYPE_RINGTONE);
				break;
			}
			case 2: {
				setRingtone(position, android.media.RingtoneManager.TYPE_NOTIFICATION);
				break;
			}
			case 3: {
				setRingtone(position, android.media.RingtoneManager.TYPE_ALARM);
				break;
			}
		}
		pendingRequest = -1;
		pendingTrack = -1;
	}

	/**
	 * Asks the PlaylistManager service to read the saved JSON file. The replies are handled by
	 * PlaylistManagerReceiver's PLAYLIST_LOADED and PLAYLIST_NOT_LOADED branches.
	 */
	private void requestPlaylistLoad(long maxAgeMillis) {
		String fileName = "Audioplayer_1587576216_d1bb1d9234_playlist.json";
		android.content.Intent intent = new android.content.Intent("com.ixlerel.dev478698.app693130.Audioplayer_1587576216_d1bb1d9234.PlaylistManager.action.LOAD", null, this, com.ixlerel.dev478698.app693130.Audioplayer_1587576216_d1bb1d9234_PlaylistManager.class);
		intent.putExtra("com.ixlerel.dev478698.app693130.PlaylistManager.extra.FILENAME", fileName);
		// onCreate passes 0 when it is restoring a track-info dialog and the larger age otherwise;
		// onRestart also uses the larger age.
		intent.putExtra("com.ixlerel.dev478698.app693130.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
		startService(intent);
	}

	/**
	 * The running track-info lookup. The progress dialog's cancel and onDestroy cancel it, and
	 * each completion path sets it back to null.
	 */
	com.ixlerel.dev478698.app693130.TrackInfoTask infoTask;
	/**
	 * URI of the last stream whose metadata lookup returned null. isNewHtml rejects that URI, so
	 * the dialog skips a repeat lookup. It is kept in the saved state and is volatile because the
	 * loader callback writes it.
	 */
	volatile String lastBadHtml;
	private com.ixlerel.dev478698.app693130.AudioCacheService cacheService;
	private com.ixlerel.dev478698.app693130.AudioService audioService;
	/**
	 * True only between onServiceConnected and onServiceDisconnected or onStop.
	 */
	private boolean serviceBound = false;
	/**
	 * Set when a bind has been asked for, so onStart does not bind twice and onStop unbinds even
	 * before the connection arrives.
	 */
	private boolean bindRequested = false;
	/**
	 * The list on screen. The PlaylistManager receiver replaces it, onServiceConnected may swap in
	 * the service's instance of the same source, and isServicePlayingPlaylist compares it with the
	 * service's list.
	 */
	private com.ixlerel.dev478698.app693130.Playlist playlist;
	private com.ixlerel.dev478698.app693130.BindTask cacheLoadTask;
	private com.ixlerel.dev478698.app693130.Audioplayer_1587576216_d1bb1d9234.CacheSyncTask cacheSyncTask;
	protected android.support.v7.widget.RecyclerView recyclerView;
	protected android.support.v7.widget.LinearLayoutManager layoutManager;
	boolean showingTrackInfo;
	private boolean retaining;
	private android.support.v4.content.LocalBroadcastManager broadcastManager;
	/**
	 * Records that the refresh spinner was asked for before the menu item existed;
	 * onCreateOptionsMenu starts the spinner once the item is found.
	 */
	private boolean startProgressWhenReady;
	/**
	 * Whether the options menu keeps its refresh item. It is restored from saved state and set in
	 * onCreate when the list can be expanded.
	 */
	private boolean needRefreshAction;
	private boolean playlistExpandable;
	private boolean autoPlayFirst;
	/**
	 * Track index from the AutoPlayTrack intent extra, -1 for none. Whichever of
	 * onServiceConnected and refreshList first has both a list and a service consumes it and
	 * resets it.
	 */
	private int autoPlayTrack = -1;
	private com.ixlerel.dev478698.app693130.Audioplayer_1587576216_d1bb1d9234.AudioServiceReceiver serviceReceiver;
	private com.ixlerel.dev478698.app693130.Audioplayer_1587576216_d1bb1d9234.SetRingtoneReceiver setRingtoneReceiver;
	private com.ixlerel.dev478698.app693130.Audioplayer_1587576216_d1bb1d9234.PlaylistManagerReceiver playlistManagerReceiver;
	private android.view.MenuItem refreshItem;
	private int toolbarColor;
	/**
	 * -1 means the accent has not been resolved yet; onCreate fills it once, and it feeds
	 * getAppName for share texts.
	 */
	int accentColor = -1;
	/**
	 * Ringtone request code 1 to 3, kept across the confirm dialogs, the system permission prompt
	 * and the write-settings screen; -1 means nothing is pending.
	 */
	private int pendingRequest = -1;
	/**
	 * Track index paired with pendingRequest; both are set and cleared together.
	 */
	private int pendingTrack = -1;
	private com.ixlerel.dev478698.app693130.PlayerType playerType = com.ixlerel.dev478698.app693130.PlayerType.STREAM;
	private int lastRotation = -1;
	private android.view.View trackInfoView;
	String trackTitle;
	String trackAlbum;
	String trackArtist;
	String trackYear;
	String trackShoutcast;
	String trackDescription;
	/**
	 * The cached views are looked up lazily; onStop nulls titleView and seekBar, so the next
	 * update finds them again.
	 */
	private android.widget.SeekBar seekBar;
	private android.widget.TextView currentTimeView;
	private android.widget.TextView totalTimeView;
	private android.widget.TextView titleView;
	private android.widget.ImageButton playButton;
	private android.widget.ImageButton pauseButton;
	/**
	 * Track whose info the progress dialog is fetching. It is saved as a parcelable, and onCreate
	 * treats a restored value as a visible track-info dialog when it picks the load age.
	 */
	com.ixlerel.dev478698.app693130.AudioItem pendingItem;
	private static boolean flagEnabled = true;
	/**
	 * Scroll offset of the description, saved in onSaveInstanceState and applied by a posted
	 * scrollTo in onPrepareDialog.
	 */
	int trackInfoScrollY;
	private static com.ixlerel.dev478698.app693130.AndromoActivity.ThemeChecker parentChecker = new com.ixlerel.dev478698.app693130.AndromoActivity.ThemeChecker();
	private android.widget.Toast toast = null;
	private String statusText;
	/**
	 * Both tints start from the same constant until applyColors replaces them from the theme or
	 * the toolbar swatch.
	 */
	private int normalColor = -536870913;
	private int activeColor = -536870913;
	/**
	 * All four context-menu switches start true; each one gates both adding its menu entry and
	 * acting on it.
	 */
	private boolean contextRingtone = true;
	private boolean contextNotification = true;
	private boolean contextAlarm = true;
	private boolean contextShare = true;
	private boolean showShare = true;
	private boolean blinkVisible = false;
	/**
	 * Each tick sets the label from blinkVisible and then flips the flag, so the label alternates;
	 * stopTimeBlink stops the ticks and forces the label visible.
	 */
	private com.ixlerel.dev478698.app693130.BlinkController blinker = new com.ixlerel.dev478698.app693130.BlinkController(new Runnable() {

		@Override
		public final void run() {
			if (currentTimeView != null) {
				currentTimeView.setVisibility(blinkVisible ? android.view.View.VISIBLE : android.view.View.INVISIBLE);
				blinkVisible = !blinkVisible;
			}
		}

	});
	/**
	 * Created with the no-argument constructor while the activity is constructed, so it posts to
	 * the main looper; the background callbacks use it for dialog work.
	 */
	private final android.os.Handler handler = new android.os.Handler();
	/**
	 * Polls the service once per second while it plays. Each run re-posts itself through the seek
	 * bar only when isPlaying is true, so polling ends by itself on pause or stop.
	 */
	private java.lang.Runnable progressUpdater = new Runnable() {

		@Override
		public final void run() {
			if (audioService == null) {
			} else if (seekBar == null) {
			} else {
				int position;
				position = audioService.getPosition();
				// A position of -1 shows "0:00" instead of a formatted time.
				if (position != -1) {
					seekBar.setProgress(position);
					setCurrentTime(com.ixlerel.dev478698.app693130.TimeFormatter.format(position));
				} else {
					seekBar.setProgress(position);
					setCurrentTime("0:00");
				}
				if (audioService.isPlaying()) {
					seekBar.postDelayed(progressUpdater, 1000l);
				}
			}
		}

	};
	/**
	 * Resolves the AudioService through the binder's serviceRef, refreshes the UI, aligns the
	 * shown list with the service's list and then runs any pending auto-play.
	 */
	private android.content.ServiceConnection playerConnection = new android.content.ServiceConnection() {

		@Override
		public final void onServiceConnected(android.content.ComponentName className, android.os.IBinder rawBinder) {
			// The serviceRef reference may hand back null; every later use of audioService is
			// checked for that.
			audioService = (com.ixlerel.dev478698.app693130.AudioService) ((com.ixlerel.dev478698.app693130.ServiceBinder) rawBinder).serviceRef.get();
			serviceBound = true;
			updatePlaybackUi();
			if (audioService != null && isServicePlayingPlaylist()) {
				if (audioService.getState() == com.ixlerel.dev478698.app693130.AudioService.PlaybackState.Paused) {
					if (blinker != null) {
						blinker.start();
					}
				}
			}
			if (playlist != null && audioService != null) {
				com.ixlerel.dev478698.app693130.Playlist audioPlaylist = audioService.getPlaylist();
				// A service with no list or an empty one takes the shown list, with autoplay
				// turned off, so binding alone starts no sound.
				if (audioPlaylist == null || audioPlaylist.size() == 0) {
					audioService.setPlaylist(playlist);
					audioService.trackIndex = 0;
					audioService.setAutoPlay(false);
				} else if (playlist.isSameAs(audioPlaylist)) {
					// For a list of the same source, the activity adopts the service's own
					// instance, so the current index and player state match what is playing, and
					// the adapter is pointed at that instance too.
					playlist = audioPlaylist;
					audioService.trackIndex = 0;
					audioService.setAutoPlay(false);
					com.ixlerel.dev478698.app693130.PlaylistAdapter trackAdapter = (com.ixlerel.dev478698.app693130.PlaylistAdapter) recyclerView.getAdapter();
					if (trackAdapter != null) {
						trackAdapter.setPlaylist(audioPlaylist);
					}
				}
				// A pending track index wins over autoPlayFirst; both are cleared after one use.
				if (autoPlayTrack >= 0) {
					playTrack(autoPlayTrack);
					autoPlayTrack = -1;
					autoPlayFirst = false;
				} else if (autoPlayFirst) {
					playTrack(0);
					autoPlayFirst = false;
				}
			}
			updateShuffleIcon(currentShuffleMode());
			updateRepeatIcon(currentRepeatMode());
		}

		// Only the flag is cleared; audioService keeps its reference until onDestroy.
		@Override
		public final void onServiceDisconnected(android.content.ComponentName className) {
			serviceBound = false;
		}

	};
	/**
	 * On connect it sets the two cache file names and starts a new CacheSyncTask; each reconnect
	 * starts another one, and onStop cancels the latest.
	 */
	private android.content.ServiceConnection cacheConnection = new android.content.ServiceConnection() {

		@Override
		public final void onServiceConnected(android.content.ComponentName className, android.os.IBinder rawBinder) {
			cacheService = (com.ixlerel.dev478698.app693130.AudioCacheService) ((com.ixlerel.dev478698.app693130.ServiceBinder) rawBinder).serviceRef.get();
			cacheBound = true;
			// The shared cache file is set before the activity's own file, as the sync task that
			// follows relies on both.
			cacheService.setSharedCacheFile("audio_cache.dat");
			cacheService.setCacheFile("Audioplayer_1587576216_d1bb1d9234_cache.dat");
			cacheSyncTask = new com.ixlerel.dev478698.app693130.Audioplayer_1587576216_d1bb1d9234.CacheSyncTask();
			cacheSyncTask.activity = Audioplayer_1587576216_d1bb1d9234.this;
			cacheSyncTask.execute();
		}

		// cacheLoadTask is only cleared here and is never started in the shown activity.
		@Override
		public final void onServiceDisconnected(android.content.ComponentName className) {
			cacheBound = false;
			cacheLoadTask = null;
		}

	};
	/**
	 * Set true both when onStart binds and when the connection arrives, so onStop unbinds whenever
	 * a bind was made.
	 */
	private boolean cacheBound;
	/**
	 * IDs passed to showDialog, onCreateDialog and onPrepareDialog; 3 is the progress dialog, 2
	 * the info dialog.
	 */
	static final int DIALOG_GETTING_TRACK_INFO = 3;
	static final int DIALOG_TRACK_INFO = 2;

	/**
	 * Tints the playback controls. A color of -1 means the toolbar theme's text color becomes
	 * normalColor; any other value, such as the swatch text color from onToolbarSwatchReady, is
	 * used directly. activeColor is then derived from normalColor through getInactiveColor.
	 */
	private void applyColors(int color) {
		int toolbarTheme;
		// With -1 and no toolbar theme attribute, normalColor keeps its previous value.
		if (color != -1) {
			normalColor = color;
		} else {
			toolbarTheme = com.ixlerel.dev478698.app693130.ThemeAttributes.getResourceId(this, com.ixlerel.dev478698.app693130.R.attr.toolbar_theme);
			if (toolbarTheme != 0) {
				normalColor = com.ixlerel.dev478698.app693130.ThemeAttributes.getTextColor(com.ixlerel.dev478698.app693130.ThemeAttributes.getStyle(this, toolbarTheme));
			}
		}
		// activeColor equals normalColor unless a toolbar theme is found.
		activeColor = normalColor;
		// The shuffle and repeat indicators get activeColor, while the transport buttons, title
		// and both time labels get normalColor.
		toolbarTheme = com.ixlerel.dev478698.app693130.ThemeAttributes.getResourceId(this, com.ixlerel.dev478698.app693130.R.attr.toolbar_theme);
		if (toolbarTheme != 0) {
			activeColor = com.ixlerel.dev478698.app693130.ThemeAttributes.getInactiveColor(com.ixlerel.dev478698.app693130.ThemeAttributes.getStyle(this, toolbarTheme), normalColor);
		}
		android.widget.ImageView imageView = (android.widget.ImageView) findViewById(com.ixlerel.dev478698.app693130.R.id.play);
		if (imageView != null) {
			imageView.setColorFilter(normalColor, android.graphics.PorterDuff.Mode.SRC_IN);
		}
		imageView = (android.widget.ImageView) findViewById(com.ixlerel.dev478698.app693130.R.id.pause);
		if (imageView != null) {
			imageView.setColorFilter(normalColor, android.graphics.PorterDuff.Mode.SRC_IN);
		}
		android.widget.TextView textView = (android.widget.TextView) findViewById(com.ixlerel.dev478698.app693130.R.id.track_title);
		if (textView != null) {
			textView.setTextColor(normalColor);
		}
		textView = (android.widget.TextView) findViewById(com.ixlerel.dev478698.app693130.R.id.time_current);
		if (textView != null) {
			textView.setTextColor(normalColor);
		}
		imageView = (android.widget.ImageView) findViewById(com.ixlerel.dev478698.app693130.R.id.prev);
		if (imageView != null) {
			imageView.setColorFilter(normalColor, android.graphics.PorterDuff.Mode.SRC_IN);
		}
		imageView = (android.widget.ImageView) findViewById(com.ixlerel.dev478698.app693130.R.id.next);
		if (imageView != null) {
			imageView.setColorFilter(normalColor, android.graphics.PorterDuff.Mode.SRC_IN);
		}
		imageView = (android.widget.ImageView) findViewById(com.ixlerel.dev478698.app693130.R.id.indicator_shuffle);
		if (imageView != null) {
			imageView.setColorFilter(activeColor, android.graphics.PorterDuff.Mode.SRC_IN);
		}
		imageView = (android.widget.ImageView) findViewById(com.ixlerel.dev478698.app693130.R.id.indicator_repeat);
		if (imageView != null) {
			imageView.setColorFilter(activeColor, android.graphics.PorterDuff.Mode.SRC_IN);
		}
		textView = (android.widget.TextView) findViewById(com.ixlerel.dev478698.app693130.R.id.time_total);
		if (textView != null) {
			textView.setTextColor(normalColor);
		}
	}

	/**
	 * The adapter is created on the first call, with this activity as item and context-menu
	 * listener; later calls only swap its list. Scroll position is restored from the preferences,
	 * and then a pending auto-play runs if a service is bound.
	 */
	private void refreshList() {
		if (recyclerView == null) {
		} else {
			// The row layout resource is specific to this activity's list.
			if (recyclerView.getAdapter() == null) {
				recyclerView.setAdapter(new com.ixlerel.dev478698.app693130.PlaylistAdapter(this, this, this, playlist, com.ixlerel.dev478698.app693130.R.layout.audio_list_row_audioplayer_1587576216_d1bb1d9234));
			} else {
				com.ixlerel.dev478698.app693130.PlaylistAdapter trackAdapter = (com.ixlerel.dev478698.app693130.PlaylistAdapter) recyclerView.getAdapter();
				if (trackAdapter != null) {
					trackAdapter.setPlaylist(playlist);
				}
			}
			// Runs on every refresh, so a reloaded list jumps back to the position
			// saveListPosition stored.
			restoreListPosition();
			if (playlist != null && audioService != null) {
				if (autoPlayTrack >= 0) {
					boolean isSameAsService = playlist.isSameAs(audioService.getPlaylist());
					// Auto-play starts when the service is stopped, or when it is paused on a
					// different list.
					if (audioService.isStopped()) {
						playTrack(autoPlayTrack);
					} else if (audioService.isPaused() && !isSameAsService) {
						playTrack(autoPlayTrack);
					}
					autoPlayTrack = -1;
				} else if (autoPlayFirst) {
					boolean isSameAsService = playlist.isSameAs(audioService.getPlaylist());
					if (audioService.isStopped()) {
						playTrack(0);
					} else if (audioService.isPaused() && !isSameAsService) {
						playTrack(0);
					}
				} else {
					// With nothing pending, the method returns before clearing autoPlayFirst,
					// which is already false.
					return;
				}
				autoPlayFirst = false;
			}
		}
	}

	/**
	 * Uses the activity's own preferences file from getPreferences, not the named file from
	 * getPrefs; 0 is the default before anything was saved.
	 */
	private void restoreListPosition() {
		android.content.SharedPreferences prefs = getPreferences(android.content.Context.MODE_PRIVATE);
		if (prefs != null) {
			int listIndex = prefs.getInt("listIndex", 0);
			if (layoutManager != null) {
				layoutManager.scrollToPosition(listIndex);
			}
		}
	}

	/**
	 * Stores the first fully visible row, falling back to 0 when none is fully visible, plus the
	 * list's player state name and current index.
	 */
	private void saveListPosition() {
		if (layoutManager != null) {
			int firstPosition = layoutManager.findFirstCompletelyVisibleItemPosition();
			if (firstPosition == -1) {
				firstPosition = 0;
			}
			int listIndex = firstPosition;
			android.content.SharedPreferences prefs = getPreferences(android.content.Context.MODE_PRIVATE);
			if (prefs != null) {
				android.content.SharedPreferences.Editor editor = prefs.edit();
				if (editor != null) {
					editor.putInt("listIndex", listIndex);
					if (playlist != null) {
						// Calls playlist.playerState.name(), so a list whose playerState was never
						// set would throw here.
						editor.putString("playerState", playlist.playerState.name());
						editor.putInt("currentTrack", playlist.getCurrentIndex());
					}
					editor.commit();
				}
			}
		}
	}

	/**
	 * Below API 23 the write-settings permission comes with installation, and
	 * Settings.System.canWrite only exists from API 23.
	 */
	private boolean canWriteSettings() {
		if (android.os.Build.VERSION.SDK_INT < 23) {
			return true;
		}
		return android.provider.Settings.System.canWrite(this);
	}

	/**
	 * An unset preference reads as OFF. A stored name that is not a RepeatMode makes valueOf
	 * throw, and null is returned only when getPrefs gives null.
	 */
	private com.ixlerel.dev478698.app693130.Playlist.RepeatMode savedRepeatMode() {
		com.ixlerel.dev478698.app693130.Playlist.RepeatMode repeatMode;
		android.content.SharedPreferences prefs = getPrefs();
		if (prefs != null) {
			String repeatModeString = prefs.getString("REPEAT_MODE", com.ixlerel.dev478698.app693130.Playlist.RepeatMode.OFF.name());
			repeatMode = com.ixlerel.dev478698.app693130.Playlist.RepeatMode.valueOf(repeatModeString);
		} else {
			repeatMode = null;
		}
		return repeatMode;
	}

	/**
	 * Same as savedRepeatMode with SEQUENTIAL as default, stored under PLAYLIST_MODE.
	 */
	private com.ixlerel.dev478698.app693130.Playlist.ShuffleMode savedShuffleMode() {
		com.ixlerel.dev478698.app693130.Playlist.ShuffleMode shuffleMode;
		android.content.SharedPreferences prefs = getPrefs();
		if (prefs != null) {
			String shuffleModeString = prefs.getString("PLAYLIST_MODE", com.ixlerel.dev478698.app693130.Playlist.ShuffleMode.SEQUENTIAL.name());
			shuffleMode = com.ixlerel.dev478698.app693130.Playlist.ShuffleMode.valueOf(shuffleModeString);
		} else {
			shuffleMode = null;
		}
		return shuffleMode;
	}

	/**
	 * Named preferences file that holds the repeat and shuffle modes; it is separate from the
	 * per-activity file used for the list position.
	 */
	private android.content.SharedPreferences getPrefs() {
		return getSharedPreferences("com.ixlerel.dev478698.app693130.AudioActivity", android.content.Context.MODE_PRIVATE);
	}

	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(com.ixlerel.dev478698.app693130.R.string.Audioplayer_1587576216_d1bb1d9234_activity_title);
	}

	@Override
	protected String getActivityTypeForAnalytics() {
		return "Audio";
	}

	@Override
	protected boolean getHandleCustomWindowColor() {
		return false;
	}

	@Override
	public String[] getParentClassNamesArray() {
		return getResources().getStringArray(com.ixlerel.dev478698.app693130.R.array.activity_000_classes);
	}

	/**
	 * The stored preference wins. The shown list's mode, then the service's, then OFF are used
	 * only when savedRepeatMode returns null.
	 */
	private com.ixlerel.dev478698.app693130.Playlist.RepeatMode currentRepeatMode() {
		com.ixlerel.dev478698.app693130.Playlist.RepeatMode repeatMode = savedRepeatMode();
		if (repeatMode == null) {
			if (playlist != null) {
				repeatMode = playlist.repeatMode;
			} else if (audioService != null) {
				repeatMode = audioService.getRepeatMode();
			} else {
				repeatMode = com.ixlerel.dev478698.app693130.Playlist.RepeatMode.OFF;
			}
		}
		return repeatMode;
	}

	private com.ixlerel.dev478698.app693130.Playlist.ShuffleMode currentShuffleMode() {
		com.ixlerel.dev478698.app693130.Playlist.ShuffleMode shuffleMode = savedShuffleMode();
		if (shuffleMode == null) {
			if (playlist != null) {
				shuffleMode = playlist.shuffleMode;
			} else if (audioService != null) {
				shuffleMode = audioService.getShuffleMode();
			} else {
				shuffleMode = com.ixlerel.dev478698.app693130.Playlist.ShuffleMode.SEQUENTIAL;
			}
		}
		return shuffleMode;
	}

	/**
	 * Asks the PlaylistManager service to rebuild the list from the resource arrays and save it.
	 * The manager's current list is first set to an expander result built without withResources,
	 * and the four array ids travel in the intent instead.
	 */
	private void expandPlaylist() {
		android.content.Intent intent = new android.content.Intent("com.ixlerel.dev478698.app693130.Audioplayer_1587576216_d1bb1d9234.PlaylistManager.action.EXPAND", null, getApplicationContext(), com.ixlerel.dev478698.app693130.Audioplayer_1587576216_d1bb1d9234_PlaylistManager.class);
		// Folder, source, modes and id match the list onCreate builds directly, so both ways of
		// making the list describe the same source.
		com.ixlerel.dev478698.app693130.Playlist.PlaylistExpander expander = new com.ixlerel.dev478698.app693130.Playlist.PlaylistExpander(this);
		expander.folder = "Audioplayer_1587576216_d1bb1d9234/playlist_10";
		expander.source = com.ixlerel.dev478698.app693130.Playlist.PlaylistSource.AUTOMATIC;
		expander.shuffleMode = currentShuffleMode();
		expander.repeatMode = currentRepeatMode();
		expander.id = getClass().getName();
		com.ixlerel.dev478698.app693130.Audioplayer_1587576216_d1bb1d9234_PlaylistManager.setCurrentPlaylist(expander.build());
		// The array ids are resource ids, not contents; the manager service reads the arrays
		// itself.
		intent.putExtra("com.ixlerel.dev478698.app693130.PlaylistManager.extra.FILES_RES_ID", com.ixlerel.dev478698.app693130.R.array.Audioplayer_1587576216_d1bb1d9234_track_files);
		intent.putExtra("com.ixlerel.dev478698.app693130.PlaylistManager.extra.TITLES_RES_ID", com.ixlerel.dev478698.app693130.R.array.Audioplayer_1587576216_d1bb1d9234_track_titles);
		intent.putExtra("com.ixlerel.dev478698.app693130.PlaylistManager.extra.DESCRIPTIONS_RES_ID", com.ixlerel.dev478698.app693130.R.array.Audioplayer_1587576216_d1bb1d9234_track_descriptions);
		intent.putExtra("com.ixlerel.dev478698.app693130.PlaylistManager.extra.TRACK_TYPES_RES_ID", com.ixlerel.dev478698.app693130.R.array.Audioplayer_1587576216_d1bb1d9234_track_types);
		intent.putExtra("com.ixlerel.dev478698.app693130.PlaylistManager.extra.FILENAME", "Audioplayer_1587576216_d1bb1d9234_playlist.json");
		// The save is requested here, which is why the PLAYLIST_EXPANDED branch does not call
		// savePlaylistFile.
		intent.putExtra("com.ixlerel.dev478698.app693130.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
		startService(intent);
		// The spinner starts now if the menu item exists, or later through startProgressWhenReady.
		startRefreshAnimation();
	}

	/**
	 * Hands the shown list to the manager through its static setCurrentPlaylist before starting
	 * the service, so the SAVE action writes that list to the JSON file.
	 */
	private void savePlaylistFile() {
		String fileName = "Audioplayer_1587576216_d1bb1d9234_playlist.json";
		android.content.Intent intent = new android.content.Intent("com.ixlerel.dev478698.app693130.Audioplayer_1587576216_d1bb1d9234.PlaylistManager.action.SAVE", null, this, com.ixlerel.dev478698.app693130.Audioplayer_1587576216_d1bb1d9234_PlaylistManager.class);
		intent.putExtra("com.ixlerel.dev478698.app693130.PlaylistManager.extra.FILENAME", fileName);
		com.ixlerel.dev478698.app693130.Audioplayer_1587576216_d1bb1d9234_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	/**
	 * Code 50 is what requestWriteSettings passes when it opens the write-settings screen. The
	 * result code is ignored and canWriteSettings is checked again. When access was granted and a
	 * request is pending, the storage-permission step follows; otherwise the request is dropped.
	 */
	@Override
	public void onActivityResult(int request, int result, android.content.Intent data) {
		switch (request) {
			case 50: {
				if (canWriteSettings()) {
					if (pendingRequest != -1) {
						if (pendingTrack != -1) {
							setRingtoneWithPermission(pendingRequest, pendingTrack);
						}
					}
				} else {
					pendingRequest = -1;
					pendingTrack = -1;
				}
				break;
			}
		}
		super.onActivityResult(request, result, data);
	}

	/**
	 * A missing TelephonyManager counts as having phone service; otherwise the phone type must not
	 * be 0, the value of PHONE_TYPE_NONE.
	 */
	private boolean hasPhoneService() {
		android.telephony.TelephonyManager telephonyManager = (android.telephony.TelephonyManager) getSystemService(android.content.Context.TELEPHONY_SERVICE);
		boolean hasPhoneService = telephonyManager == null || telephonyManager.getPhoneType() != 0;
		return hasPhoneService;
	}

	@Override
	protected boolean isDetailActivity() {
		return false;
	}

	/**
	 * Uses one static ThemeChecker shared by all instances and checks it against "material".
	 */
	@Override
	protected boolean isParentReachable() {
		com.ixlerel.dev478698.app693130.AndromoActivity.ThemeChecker pc = parentChecker;
		return pc.check(this, "material");
	}

	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}

	/**
	 * Next and previous go through the service when it holds this list. Otherwise they only move
	 * the shown list's current index and redraw, so no sound starts. Play always hands the shown
	 * list to the service first.
	 */
	@Override
	public void onClick(android.view.View view) {
		if (view != null) {
			switch (view.getId()) {
				case com.ixlerel.dev478698.app693130.R.id.next: {
					if (isServicePlayingPlaylist()) {
						android.content.Intent intent = new android.content.Intent(audioService.getNextAction(), null, this, audioService.getClass());
						startService(intent);
					} else {
						// With no list bound to the service, advancing is MANUAL and affects only
						// what the rows show as current.
						if (playlist != null) {
							playlist.advance(com.ixlerel.dev478698.app693130.Playlist.AdvanceReason.MANUAL);
							android.support.v7.widget.RecyclerView.Adapter trackAdapter = recyclerView.getAdapter();
							if (trackAdapter != null) {
								trackAdapter.notifyDataSetChanged();
							}
						} else {
							android.widget.Toast.makeText(this, com.ixlerel.dev478698.app693130.R.string.error_no_playlist, android.widget.Toast.LENGTH_LONG).show();
						}
					}
					break;
				}
				case com.ixlerel.dev478698.app693130.R.id.indicator_shuffle: {
					// Toggles between the two modes; any mode other than SEQUENTIAL turns shuffle
					// off.
					if (currentShuffleMode() == com.ixlerel.dev478698.app693130.Playlist.ShuffleMode.SEQUENTIAL) {
						setShuffleMode(com.ixlerel.dev478698.app693130.Playlist.ShuffleMode.SHUFFLE, getString(com.ixlerel.dev478698.app693130.R.string.audio_shuffle_is_on));
					} else {
						setShuffleMode(com.ixlerel.dev478698.app693130.Playlist.ShuffleMode.SEQUENTIAL, getString(com.ixlerel.dev478698.app693130.R.string.audio_shuffle_is_off));
					}
					break;
				}
				case com.ixlerel.dev478698.app693130.R.id.indicator_repeat: {
					com.ixlerel.dev478698.app693130.Playlist.RepeatMode repeatMode = currentRepeatMode();
					// The repeat button cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF,
					// toasting the new mode each time.
					switch (repeatMode) {
						case OFF: {
							setRepeatMode(com.ixlerel.dev478698.app693130.Playlist.RepeatMode.ONE_TRACK, getString(com.ixlerel.dev478698.app693130.R.string.repeating_current_song));
							break;
						}
						case ONE_TRACK: {
							setRepeatMode(com.ixlerel.dev478698.app693130.Playlist.RepeatMode.ALL_TRACKS, getString(com.ixlerel.dev478698.app693130.R.string.repeating_all_songs));
							break;
						}
						case ALL_TRACKS: {
							setRepeatMode(com.ixlerel.dev478698.app693130.Playlist.RepeatMode.OFF, getString(com.ixlerel.dev478698.app693130.R.string.repeat_is_off));
							break;
						}
						default:
							break;
					}
					break;
				}
				case com.ixlerel.dev478698.app693130.R.id.play: {
					if (audioService != null) {
						audioService.setPlaylist(playlist);
						audioService.trackIndex = 0;
						android.content.Intent intent = new android.content.Intent(audioService.getPlayAction(), null, this, audioService.getClass());
						// The shown list's current index is sent, or 0 without a list, so Play
						// resumes the highlighted track rather than the first.
						int index = 0;
						if (playlist != null) {
							index = playlist.getCurrentIndex();
						}
						intent.putExtra("com.ixlerel.dev478698.app693130.extra.TRACK_INDEX", index);
						intent.putExtra("com.ixlerel.dev478698.app693130.extra.PLAYER_TYPE", 0);
						startService(intent);
						getEventName();
						getActivityTitleForAnalytics();
					}
					break;
				}
				case com.ixlerel.dev478698.app693130.R.id.pause: {
					if (audioService != null) {
						android.content.Intent intent = new android.content.Intent(audioService.getPauseAction(), null, this, audioService.getClass());
						startService(intent);
					}
					break;
				}
				case com.ixlerel.dev478698.app693130.R.id.prev: {
					if (isServicePlayingPlaylist()) {
						android.content.Intent intent = new android.content.Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
						startService(intent);
					} else {
						if (playlist != null) {
							playlist.previous();
							android.support.v7.widget.RecyclerView.Adapter trackAdapter = recyclerView.getAdapter();
							if (trackAdapter != null) {
								trackAdapter.notifyDataSetChanged();
							}
						} else {
							android.widget.Toast.makeText(this, com.ixlerel.dev478698.app693130.R.string.error_no_playlist, android.widget.Toast.LENGTH_LONG).show();
						}
					}
					break;
				}
				case com.ixlerel.dev478698.app693130.R.id.stop: {
					if (audioService != null) {
						android.content.Intent intent = new android.content.Intent(audioService.getStopAction(), null, this, audioService.getClass());
						startService(intent);
					}
					break;
				}
			}
		}
	}

	/**
	 * Inflates the music controls, wires the buttons, sets up the list, restores the saved dialog
	 * and status state, reads the auto-play extra and then decides where the playlist comes from.
	 * Colors are applied last, once every view exists.
	 */
	@Override
	public void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		broadcastManager = android.support.v4.content.LocalBroadcastManager.getInstance(this);
		setToolbarTitle(com.ixlerel.dev478698.app693130.R.string.Audioplayer_1587576216_d1bb1d9234_activity_title);
		android.view.ViewStub viewStub = (android.view.ViewStub) findViewById(com.ixlerel.dev478698.app693130.R.id.music_controls);
		if (viewStub != null) {
			viewStub.setLayoutResource(com.ixlerel.dev478698.app693130.R.layout.music_controls);
			// NO_ID keeps the id of the inflated layout's root instead of giving it the stub's id.
			viewStub.setInflatedId(android.view.View.NO_ID);
			android.view.View inflated = viewStub.inflate();
			if (inflated == null) {
				viewStub.setVisibility(android.view.View.GONE);
			}
		}
		// The play and pause buttons are cached, while the other buttons are only looked up for
		// their listeners.
		if (playButton == null) {
			playButton = (android.widget.ImageButton) findViewById(com.ixlerel.dev478698.app693130.R.id.play);
		}
		if (playButton != null) {
			playButton.setOnClickListener(this);
		}
		if (pauseButton == null) {
			pauseButton = (android.widget.ImageButton) findViewById(com.ixlerel.dev478698.app693130.R.id.pause);
		}
		if (pauseButton != null) {
			pauseButton.setOnClickListener(this);
		}
		android.widget.ImageButton imageButton = (android.widget.ImageButton) findViewById(com.ixlerel.dev478698.app693130.R.id.prev);
		if (imageButton != null) {
			imageButton.setOnClickListener(this);
		}
		imageButton = (android.widget.ImageButton) findViewById(com.ixlerel.dev478698.app693130.R.id.next);
		if (imageButton != null) {
			imageButton.setOnClickListener(this);
		}
		imageButton = (android.widget.ImageButton) findViewById(com.ixlerel.dev478698.app693130.R.id.indicator_shuffle);
		if (imageButton != null) {
			imageButton.setOnClickListener(this);
		}
		imageButton = (android.widget.ImageButton) findViewById(com.ixlerel.dev478698.app693130.R.id.indicator_repeat);
		if (imageButton != null) {
			imageButton.setOnClickListener(this);
		}
		// The RecyclerView must exist in the layout, since it is used without a null check.
		recyclerView = (android.support.v7.widget.RecyclerView) findViewById(com.ixlerel.dev478698.app693130.R.id.recycler);
		recyclerView.setHasFixedSize(true);
		layoutManager = new android.support.v7.widget.LinearLayoutManager(this);
		recyclerView.setLayoutManager(layoutManager);
		if (accentColor == -1) {
			accentColor = com.ixlerel.dev478698.app693130.AppColors.getAccentColor(this);
		}
		boolean showingTrackInfoSaved = false;
		// The keys read here match those written by onSaveInstanceState.
		if (savedInstanceState != null) {
			showingTrackInfo = showingTrackInfoSaved = savedInstanceState.getBoolean("ShowingTrackInfo");
			lastBadHtml = savedInstanceState.getString("LastBad7Html");
			pendingItem = (com.ixlerel.dev478698.app693130.AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
			// A pending lookup counts as a visible track-info dialog when choosing the max age
			// below.
			if (pendingItem != null) {
				showingTrackInfoSaved = true;
			}
			trackTitle = savedInstanceState.getString("TrackInfoTitle");
			trackAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackArtist = savedInstanceState.getString("TrackInfoArtist");
			trackYear = savedInstanceState.getString("TrackInfoYear");
			trackShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null) {
				setTrackTitle(statusText);
			}
			startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		// Any launching intent can name a track to auto-play through the AutoPlayTrack extra.
		android.content.Intent intent = getIntent();
		if (intent != null) {
			autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
			intent.getBooleanExtra("fromNotification", false);
		}
		autoPlayFirst = false;
		// While the manager is still loading, no new load is sent. Only a fresh start recomputes
		// the expandable flags, because restored state already holds them, and the spinner is
		// shown if an expansion is in progress.
		if (com.ixlerel.dev478698.app693130.Audioplayer_1587576216_d1bb1d9234_PlaylistManager.isLoading(this)) {
			if (savedInstanceState == null) {
				needRefreshAction = playlistExpandable = com.ixlerel.dev478698.app693130.Playlist.isExpandable(this, com.ixlerel.dev478698.app693130.R.array.Audioplayer_1587576216_d1bb1d9234_track_types, com.ixlerel.dev478698.app693130.R.array.Audioplayer_1587576216_d1bb1d9234_track_files);
			}
			if (com.ixlerel.dev478698.app693130.Audioplayer_1587576216_d1bb1d9234_PlaylistManager.isExpanding(this)) {
				startRefreshAnimation();
			}
		} else {
			// An expandable list is loaded from the saved file, and the receiver installs it
			// later. Otherwise the list is built synchronously from the resource arrays and shown
			// at once.
			playlistExpandable = com.ixlerel.dev478698.app693130.Playlist.isExpandable(this, com.ixlerel.dev478698.app693130.R.array.Audioplayer_1587576216_d1bb1d9234_track_types, com.ixlerel.dev478698.app693130.R.array.Audioplayer_1587576216_d1bb1d9234_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				boolean readSavedPlaylist;
				// Restoring a track-info dialog passes a max age of 0, so that case asks the
				// manager differently from a normal start.
				readSavedPlaylist = showingTrackInfo == true || showingTrackInfoSaved == true;
				requestPlaylistLoad(readSavedPlaylist ? 0L : 86400000L);
			} else {
				com.ixlerel.dev478698.app693130.Playlist.PlaylistExpander expander = new com.ixlerel.dev478698.app693130.Playlist.PlaylistExpander(this);
				expander.folder = "Audioplayer_1587576216_d1bb1d9234/playlist_10";
				expander = expander.withResources(this, com.ixlerel.dev478698.app693130.R.array.Audioplayer_1587576216_d1bb1d9234_track_files, com.ixlerel.dev478698.app693130.R.array.Audioplayer_1587576216_d1bb1d9234_track_titles, com.ixlerel.dev478698.app693130.R.array.Audioplayer_1587576216_d1bb1d9234_track_descriptions, com.ixlerel.dev478698.app693130.R.array.Audioplayer_1587576216_d1bb1d9234_track_types);
				expander.source = com.ixlerel.dev478698.app693130.Playlist.PlaylistSource.AUTOMATIC;
				expander.shuffleMode = currentShuffleMode();
				expander.repeatMode = currentRepeatMode();
				expander.id = getClass().getName();
				playlist = expander.build();
				refreshList();
			}
		}
		// Hardware volume keys adjust the music stream while this screen is shown.
		setVolumeControlStream(android.media.AudioManager.STREAM_MUSIC);
		android.widget.LinearLayout linearLayout = (android.widget.LinearLayout) findViewById(com.ixlerel.dev478698.app693130.R.id.contentAdLayout);
		com.ixlerel.dev478698.app693130.AdHelper.loadContentAd(this, linearLayout);
		android.view.WindowManager wm = (android.view.WindowManager) getSystemService(android.content.Context.WINDOW_SERVICE);
		android.view.Display display = wm.getDefaultDisplay();
		if (display != null) {
			lastRotation = display.getRotation();
		}
		// -1 makes applyColors take the text color from the toolbar theme.
		applyColors(-1);
	}

	/**
	 * The framework calls this only when a managed dialog has not been created yet. The progress
	 * dialog is removed with removeDialog each time, so it is rebuilt on every use, while the info
	 * dialog is reused and refilled by onPrepareDialog.
	 */
	@Override
	protected android.app.Dialog onCreateDialog(int id) {
		android.app.Dialog dialog;
		switch (id) {
			// The inflated view is kept in trackInfoView so onPrepareDialog can fill it and
			// onSaveInstanceState can read its scroll offset. OK and cancel both clear
			// showingTrackInfo.
			case DIALOG_TRACK_INFO: {
				trackInfoView = android.view.LayoutInflater.from(this).inflate(com.ixlerel.dev478698.app693130.R.layout.audio_track_info, null);
				dialog = new android.support.v7.app.AlertDialog.Builder(this).setTitle(com.ixlerel.dev478698.app693130.R.string.audio_context_menu_track_info).setView(trackInfoView).setPositiveButton(android.R.string.ok, new android.content.DialogInterface.OnClickListener() {

					@Override
					public final void onClick(android.content.DialogInterface dialog, int which) {
						showingTrackInfo = false;
					}

				}).setOnCancelListener(new android.content.DialogInterface.OnCancelListener() {

					@Override
					public final void onCancel(android.content.DialogInterface dialog) {
						showingTrackInfo = false;
					}

				}).create();
				break;
			}
			case DIALOG_GETTING_TRACK_INFO: {
				android.app.ProgressDialog pd = new android.app.ProgressDialog(this);
				dialog = pd;
				pd.setMessage(getString(com.ixlerel.dev478698.app693130.R.string.getting_track_info));
				pd.setIndeterminate(true);
				// Cancelling cancels the running lookup and forgets the pending item; with no task
				// running, nothing happens here.
				pd.setOnCancelListener(new android.content.DialogInterface.OnCancelListener() {

					@Override
					public final void onCancel(android.content.DialogInterface dialog) {
						if (infoTask != null) {
							infoTask.cancel(true);
							infoTask = null;
							pendingItem = null;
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

	@Override
	public boolean onCreateOptionsMenu(android.view.Menu menu) {
		android.view.MenuInflater inflater = getMenuInflater();
		inflater.inflate(com.ixlerel.dev478698.app693130.R.menu.audio_list_options_menu, menu);
		// showShare keeps the share item permanently on the action bar with its icon; otherwise
		// the item is removed.
		if (showShare) {
			android.view.MenuItem shareItem = menu.findItem(com.ixlerel.dev478698.app693130.R.id.share);
			if (shareItem != null) {
				shareItem.setShowAsAction(android.view.MenuItem.SHOW_AS_ACTION_ALWAYS);
				if (shareItem != null) {
					shareItem.setShowAsAction(android.view.MenuItem.SHOW_AS_ACTION_ALWAYS);
					shareItem.setIcon(com.ixlerel.dev478698.app693130.R.drawable.ic_share_black_24dp);
				}
			}
		} else {
			menu.removeItem(com.ixlerel.dev478698.app693130.R.id.share);
		}
		// The refresh item is kept only for expandable lists. A spinner that was asked for before
		// the menu existed starts here.
		if (needRefreshAction) {
			refreshItem = menu.findItem(com.ixlerel.dev478698.app693130.R.id.refresh);
			if (startProgressWhenReady) {
				startRefreshAnimation();
			}
		} else {
			refreshItem = null;
			menu.removeItem(com.ixlerel.dev478698.app693130.R.id.refresh);
		}
		return super.onCreateOptionsMenu(inflater, menu, false);
	}

	@Override
	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();
		android.widget.LinearLayout linearLayout = (android.widget.LinearLayout) findViewById(com.ixlerel.dev478698.app693130.R.id.contentAdLayout);
		com.ixlerel.dev478698.app693130.AdHelper.loadContentAd(this, linearLayout);
	}

	/**
	 * Cancels a running lookup and drops the service reference; unbinding already happened in
	 * onStop.
	 */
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
	public boolean onOptionsItemSelected(android.view.MenuItem i) {
		boolean handled = false;
		switch (i.getItemId()) {
			case com.ixlerel.dev478698.app693130.R.id.goto_current_track: {
				android.widget.Toast.makeText(this, com.ixlerel.dev478698.app693130.R.string.no_current_track, android.widget.Toast.LENGTH_LONG).show();
				handled = true;
				break;
			}
			// The scroll position is saved before expanding, so refreshList brings the list back
			// to the same row.
			case com.ixlerel.dev478698.app693130.R.id.refresh: {
				saveListPosition();
				expandPlaylist();
				getEventName();
				getActivityTitleForAnalytics();
				handled = true;
				break;
			}
			// The repeat menu entries count as handled only when a list exists; without one, super
			// gets the event.
			case com.ixlerel.dev478698.app693130.R.id.repeat_mode_all: {
				if (playlist != null) {
					setRepeatMode(com.ixlerel.dev478698.app693130.Playlist.RepeatMode.ALL_TRACKS, null);
					handled = true;
				}
				break;
			}
			case com.ixlerel.dev478698.app693130.R.id.repeat_mode_off: {
				if (playlist != null) {
					setRepeatMode(com.ixlerel.dev478698.app693130.Playlist.RepeatMode.OFF, null);
					handled = true;
				}
				break;
			}
			case com.ixlerel.dev478698.app693130.R.id.repeat_mode_single: {
				if (playlist != null) {
					setRepeatMode(com.ixlerel.dev478698.app693130.Playlist.RepeatMode.ONE_TRACK, null);
					handled = true;
				}
				break;
			}
			case com.ixlerel.dev478698.app693130.R.id.share: {
				String message = "";
				// Without a service track, the text comes from the shown list's current item.
				// Otherwise it comes from the service's now-playing text, unless that is the
				// no_track string, plus the track URI.
				if (audioService == null || audioService.hasTrack() == false) {
					if (playlist != null && playlist.getCurrentIndex() != -1) {
						message = buildNowPlayingText(playlist.getCurrentItem());
					}
				} else {
					String playlistTitle = audioService.getNowPlayingText();
					if (playlistTitle != null && playlistTitle.length() > 0) {
						if (!playlistTitle.equals(getString(com.ixlerel.dev478698.app693130.R.string.no_track))) {
							message += getString(com.ixlerel.dev478698.app693130.R.string.listening_to, playlistTitle);
						}
					}
					com.ixlerel.dev478698.app693130.AudioItem svcTrack = audioService.getCurrentItem();
					if (svcTrack != null && svcTrack.hasUri()) {
						if (message.length() > 0) {
							message += " ";
						}
						String trackUrl = svcTrack.uri;
						message += trackUrl;
					}
				}
				// An empty message falls back to listening_to with the app name.
				if (message.length() == 0) {
					message = getString(com.ixlerel.dev478698.app693130.R.string.listening_to, com.ixlerel.dev478698.app693130.AppColors.getAppName(this, accentColor));
				}
				android.content.Intent intent = new android.content.Intent(android.content.Intent.ACTION_SEND);
				intent.setType("text/plain");
				intent.putExtra(android.content.Intent.EXTRA_TEXT, message);
				startActivity(intent);
				handled = true;
				break;
			}
			// The shuffle entries leave handled false, so super also receives them after the mode
			// changes.
			case com.ixlerel.dev478698.app693130.R.id.shuffle_mode_off: {
				setShuffleMode(com.ixlerel.dev478698.app693130.Playlist.ShuffleMode.SEQUENTIAL, null);
				break;
			}
			case com.ixlerel.dev478698.app693130.R.id.shuffle_mode_on: {
				setShuffleMode(com.ixlerel.dev478698.app693130.Playlist.ShuffleMode.SHUFFLE, null);
				break;
			}
			case com.ixlerel.dev478698.app693130.R.id.stop: {
				if (audioService != null) {
					android.content.Intent intent = new android.content.Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(intent);
				}
				handled = true;
				break;
			}
		}
		return handled ? true : super.onOptionsItemSelected(i);
	}

	/**
	 * The list position is saved on every pause, so it survives the process being killed.
	 */
	@Override
	public void onPause() {
		super.onPause();
		saveListPosition();
		retaining = false;
	}

	/**
	 * Fills the track-info dialog, or starts the lookup behind the progress dialog. Live streams
	 * fetch station metadata unless the same URI failed last time; other tracks read their tags
	 * from an asset or a URL.
	 */
	@Override
	protected void onPrepareDialog(int id, android.app.Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		switch (id) {
			case DIALOG_TRACK_INFO: {
				android.widget.TextView textView;
				// An info dialog restored without the flag or without its view is left as it was.
				if (showingTrackInfo == false || trackInfoView == null) {
				} else {
					textView = (android.widget.TextView) trackInfoView.findViewById(com.ixlerel.dev478698.app693130.R.id.title_text);
					if (textView != null) {
						String title;
						// An empty title shows the track_has_no_title text instead.
						if (trackTitle != null && trackTitle.length() > 0) {
							title = trackTitle;
						} else {
							title = getString(com.ixlerel.dev478698.app693130.R.string.track_has_no_title);
						}
						textView.setText(title);
					}
					android.view.View headingView = trackInfoView.findViewById(com.ixlerel.dev478698.app693130.R.id.artist_heading);
					android.view.View lineView = trackInfoView.findViewById(com.ixlerel.dev478698.app693130.R.id.artist_line);
					android.widget.TextView metadataTextView = (android.widget.TextView) trackInfoView.findViewById(com.ixlerel.dev478698.app693130.R.id.artist_text);
					// Each of the five sections (artist, album, year, shoutcast, description)
					// shows its heading, line and text only when its value is non-empty, and hides
					// all three otherwise.
					if (trackArtist != null && trackArtist.length() > 0) {
						if (headingView != null) {
							headingView.setVisibility(android.view.View.VISIBLE);
						}
						if (lineView != null) {
							lineView.setVisibility(android.view.View.VISIBLE);
						}
						if (metadataTextView != null) {
							metadataTextView.setText(trackArtist);
							metadataTextView.setVisibility(android.view.View.VISIBLE);
						}
					} else {
						if (headingView != null) {
							headingView.setVisibility(android.view.View.GONE);
						}
						if (lineView != null) {
							lineView.setVisibility(android.view.View.GONE);
						}
						if (metadataTextView != null) {
							metadataTextView.setVisibility(android.view.View.GONE);
						}
					}
					headingView = trackInfoView.findViewById(com.ixlerel.dev478698.app693130.R.id.album_heading);
					lineView = trackInfoView.findViewById(com.ixlerel.dev478698.app693130.R.id.album_line);
					metadataTextView = (android.widget.TextView) trackInfoView.findViewById(com.ixlerel.dev478698.app693130.R.id.album_text);
					if (trackAlbum != null && trackAlbum.length() > 0) {
						if (headingView != null) {
							headingView.setVisibility(android.view.View.VISIBLE);
						}
						if (lineView != null) {
							lineView.setVisibility(android.view.View.VISIBLE);
						}
						if (metadataTextView != null) {
							metadataTextView.setText(trackAlbum);
							metadataTextView.setVisibility(android.view.View.VISIBLE);
						}
					} else {
						if (headingView != null) {
							headingView.setVisibility(android.view.View.GONE);
						}
						if (lineView != null) {
							lineView.setVisibility(android.view.View.GONE);
						}
						if (metadataTextView != null) {
							metadataTextView.setVisibility(android.view.View.GONE);
						}
					}
					headingView = trackInfoView.findViewById(com.ixlerel.dev478698.app693130.R.id.year_heading);
					lineView = trackInfoView.findViewById(com.ixlerel.dev478698.app693130.R.id.year_line);
					metadataTextView = (android.widget.TextView) trackInfoView.findViewById(com.ixlerel.dev478698.app693130.R.id.year_text);
					if (trackYear != null && trackYear.length() > 0) {
						if (headingView != null) {
							headingView.setVisibility(android.view.View.VISIBLE);
						}
						if (lineView != null) {
							lineView.setVisibility(android.view.View.VISIBLE);
						}
						if (metadataTextView != null) {
							metadataTextView.setText(trackYear);
							metadataTextView.setVisibility(android.view.View.VISIBLE);
						}
					} else {
						if (headingView != null) {
							headingView.setVisibility(android.view.View.GONE);
						}
						if (lineView != null) {
							lineView.setVisibility(android.view.View.GONE);
						}
						if (metadataTextView != null) {
							metadataTextView.setVisibility(android.view.View.GONE);
						}
					}
					headingView = trackInfoView.findViewById(com.ixlerel.dev478698.app693130.R.id.shoutcast_heading);
					lineView = trackInfoView.findViewById(com.ixlerel.dev478698.app693130.R.id.shoutcast_line);
					metadataTextView = (android.widget.TextView) trackInfoView.findViewById(com.ixlerel.dev478698.app693130.R.id.shoutcast_text);
					if (trackShoutcast != null && trackShoutcast.length() > 0) {
						if (headingView != null) {
							headingView.setVisibility(android.view.View.VISIBLE);
						}
						if (lineView != null) {
							lineView.setVisibility(android.view.View.VISIBLE);
						}
						if (metadataTextView != null) {
							metadataTextView.setText(trackShoutcast);
							metadataTextView.setVisibility(android.view.View.VISIBLE);
						}
					} else {
						if (headingView != null) {
							headingView.setVisibility(android.view.View.GONE);
						}
						if (lineView != null) {
							lineView.setVisibility(android.view.View.GONE);
						}
						if (metadataTextView != null) {
							metadataTextView.setVisibility(android.view.View.GONE);
						}
					}
					headingView = trackInfoView.findViewById(com.ixlerel.dev478698.app693130.R.id.description_heading);
					lineView = trackInfoView.findViewById(com.ixlerel.dev478698.app693130.R.id.description_line);
					metadataTextView = (android.widget.TextView) trackInfoView.findViewById(com.ixlerel.dev478698.app693130.R.id.description_text);
					if (trackDescription != null && trackDescription.length() > 0) {
						if (headingView != null) {
							headingView.setVisibility(android.view.View.VISIBLE);
						}
						if (lineView != null) {
							lineView.setVisibility(android.view.View.VISIBLE);
						}
						if (metadataTextView != null) {
							metadataTextView.setText(trackDescription);
							metadataTextView.setVisibility(android.view.View.VISIBLE);
							// The saved scroll is posted, so it runs after onPrepareDialog returns
							// and the new description is in the view.
							final android.widget.ScrollView sv = (android.widget.ScrollView) trackInfoView.findViewById(com.ixlerel.dev478698.app693130.R.id.scrollview);
							if (sv != null) {
								sv.post(new Runnable() {

									@Override
									public final void run() {
										sv.scrollTo(0, trackInfoScrollY);
									}

								});
							}
						}
					} else {
						if (headingView != null) {
							headingView.setVisibility(android.view.View.GONE);
						}
						if (lineView != null) {
							lineView.setVisibility(android.view.View.GONE);
						}
						if (metadataTextView != null) {
							metadataTextView.setVisibility(android.view.View.GONE);
						}
					}
				}
				break;
			}
			case DIALOG_GETTING_TRACK_INFO: {
				final com.ixlerel.dev478698.app693130.AudioItem item = pendingItem;
				// Without a pending item there is nothing to fetch, so the progress dialog removes
				// itself through a posted call.
				if (item == null) {
					if (handler != null) {
						handler.post(new Runnable() {

							@Override
							public final void run() {
								removeDialog(DIALOG_GETTING_TRACK_INFO);
							}

						});
					}
				} else if (item.type.isLive()) {
					// A URI that failed last time skips the network and opens the dialog with
					// empty metadata.
					if (isNewHtml(item.uri)) {
						pendingItem = item;
						final android.os.Handler handler = this.handler;
						com.ixlerel.dev478698.app693130.AudioLoader.Listener callback = new com.ixlerel.dev478698.app693130.AudioLoader.Listener() {

							@Override
							public final void onError(String url, int code) {
								// A failed lookup also ends in onMetadataLoaded(null), which records it.
							}

							@Override
							public final void onMetadataLoaded(final com.ixlerel.dev478698.app693130.StreamMetadata metadata) {
								// Runs off the dialog flow: it clears the task and records a null
								// result in lastBadHtml, so the next request for the same URI
								// skips the lookup.
								infoTask = null;
								if (metadata != null) {
									lastBadHtml = null;
								} else {
									lastBadHtml = item.uri;
								}
								pendingItem = null;
								if (handler != null) {
									handler.post(new Runnable() {

										@Override
										public final void run() {
											removeDialog(DIALOG_GETTING_TRACK_INFO);
											showTrackInfo(item, metadata);
										}

									});
								}
							}

						};
						// The AudioLoader is stored in infoTask, which has type TrackInfoTask, so
						// the progress dialog's cancel can stop it.
						com.ixlerel.dev478698.app693130.AudioLoader task = new com.ixlerel.dev478698.app693130.AudioLoader(callback);
						infoTask = task;
						task.execute(new String[]{item.uri});
					} else {
						showTrackInfo(item, com.ixlerel.dev478698.app693130.StreamMetadata.empty());
					}
				} else {
					// Non-live tracks are always looked up; lastBadHtml only applies to streams.
					pendingItem = item;
					final android.os.Handler handler = this.handler;
					// The file's tags (title, album, artist, year) fill the dialog; a missing title
					// falls back to the item's own.
					com.ixlerel.dev478698.app693130.TrackInfoTask.Listener callback = new com.ixlerel.dev478698.app693130.TrackInfoTask.Listener() {

						@Override
						public final void onTrackInfo(final String title, final String album, final String artist, final String year) {
							infoTask = null;
							pendingItem = null;
							if (handler != null) {
								handler.post(new Runnable() {

									@Override
									public final void run() {
										removeDialog(DIALOG_GETTING_TRACK_INFO);
										// A missing or empty tag title falls back to the item's
										// title; album, artist and year are shown as the tags give
										// them.
										trackTitle = title != null && title.length() > 0 ? title : item.title;
										trackAlbum = album;
										trackArtist = artist;
										trackYear = year;
										trackShoutcast = "";
										trackDescription = item.description;
										trackInfoScrollY = 0;
										showingTrackInfo = true;
										showDialog(DIALOG_TRACK_INFO);
									}

								});
							}
						}

					};
					// Asset paths are prefixed with the list's folder when it has one. Example:
					// folder "f" and URI "a.mp3" open "f/a.mp3".
					if (item.isAsset()) {
						com.ixlerel.dev478698.app693130.AssetInfoTask task = new com.ixlerel.dev478698.app693130.AssetInfoTask(callback);
						infoTask = task;
						try {
							String fileName = item.uri;
							String folder = playlist != null ? playlist.folder : null;
							if (folder != null && !"".equals(folder)) {
								fileName = folder + "/" + fileName;
							}
							android.content.res.AssetFileDescriptor fd = getAssets().openFd(fileName);
							task.execute(new android.content.res.AssetFileDescriptor[]{fd});
						} catch (java.io.IOException e) {
							e.printStackTrace();
							infoTask = null;
							pendingItem = null;
							if (handler != null) {
								handler.post(new Runnable() {

									@Override
									public final void run() {
										removeDialog(DIALOG_GETTING_TRACK_INFO);
										showTrackInfo(item, com.ixlerel.dev478698.app693130.StreamMetadata.empty());
									}

								});
							}
						}
					} else {
						// Any item that is not an asset is read through its URI by UrlInfoTask.
						com.ixlerel.dev478698.app693130.UrlInfoTask task = new com.ixlerel.dev478698.app693130.UrlInfoTask(callback);
						infoTask = task;
						task.execute(new String[]{item.uri});
					}
				}
				break;
			}
		}
	}

	/**
	 * Checks the shuffle and repeat submenu entries that match the current modes each time the
	 * menu is shown.
	 */
	@Override
	public boolean onPrepareOptionsMenu(android.view.Menu menu) {
		android.view.MenuItem shuffleItem = menu.findItem(com.ixlerel.dev478698.app693130.R.id.shuffle_mode);
		if (shuffleItem != null) {
			android.view.SubMenu shuffleModeMenu = shuffleItem.getSubMenu();
			if (shuffleModeMenu != null) {
				com.ixlerel.dev478698.app693130.Playlist.ShuffleMode shuffleMode = currentShuffleMode();
				// Only SEQUENTIAL maps to the off entry; any other shuffle mode checks the on
				// entry.
				int shuffleModeID = shuffleMode == com.ixlerel.dev478698.app693130.Playlist.ShuffleMode.SEQUENTIAL ? com.ixlerel.dev478698.app693130.R.id.shuffle_mode_off : com.ixlerel.dev478698.app693130.R.id.shuffle_mode_on;
				shuffleItem = shuffleModeMenu.findItem(shuffleModeID);
				if (shuffleItem != null) {
					shuffleItem.setChecked(true);
				}
			}
		}
		android.view.MenuItem repeatItem = menu.findItem(com.ixlerel.dev478698.app693130.R.id.repeat_mode);
		if (repeatItem != null) {
			android.view.SubMenu repeatModeMenu = repeatItem.getSubMenu();
			if (repeatModeMenu != null) {
				com.ixlerel.dev478698.app693130.Playlist.RepeatMode repeatMode = currentRepeatMode();
				// The off entry is the default, so OFF and any unknown repeat mode check it.
				int repeatModeID = com.ixlerel.dev478698.app693130.R.id.repeat_mode_off;
				switch (repeatMode) {
					case ONE_TRACK: {
						repeatModeID = com.ixlerel.dev478698.app693130.R.id.repeat_mode_single;
						break;
					}
					case ALL_TRACKS: {
						repeatModeID = com.ixlerel.dev478698.app693130.R.id.repeat_mode_all;
						break;
					}
					default:
						break;
				}
				repeatItem = repeatModeMenu.findItem(repeatModeID);
				if (repeatItem != null) {
					repeatItem.setChecked(true);
				}
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
			// Codes 1 to 3 map to the ringtone types as in setRingtoneWithPermission, and
			// act only when the first result is granted.
			case 1: {
				if (grantResults.length > 0 && grantResults[0] == android.content.pm.PackageManager.PERMISSION_GRANTED) {
					setRingtone(pendingTrack, android.media.RingtoneManager.TYPE_RINGTONE);
				}
				break;
			}
			case 2: {
				if (grantResults.length > 0 && grantResults[0] == android.content.pm.PackageManager.PERMISSION_GRANTED) {
					setRingtone(pendingTrack, android.media.RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			}
			case 3: {
				if (grantResults.length > 0 && grantResults[0] == android.content.pm.PackageManager.PERMISSION_GRANTED) {
					setRingtone(pendingTrack, android.media.RingtoneManager.TYPE_ALARM);
				}
				break;
			}
			default: {
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
				break;
			}
		}
		// The pending request is cleared after every result, including codes handed to super.
		pendingRequest = -1;
		pendingTrack = -1;
	}

	/**
	 * Only expandable lists reload on return. EXPANDED status runs a new expansion and SAVED loads
	 * the file; any other status leaves the list as it is.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		if (playlistExpandable) {
			com.ixlerel.dev478698.app693130.AdHelper.reset();
			com.ixlerel.dev478698.app693130.PlaylistStatus status = com.ixlerel.dev478698.app693130.Audioplayer_1587576216_d1bb1d9234_PlaylistManager.readStatus(this);
			if (status == com.ixlerel.dev478698.app693130.PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else {
				if (status == com.ixlerel.dev478698.app693130.PlaylistStatus.SAVED) {
					requestPlaylistLoad(86400000L);
				}
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Flags that the activity is being kept across a configuration change; onPause clears the flag
	 * again.
	 */
	@Override
	public java.lang.Object onRetainCustomNonConfigurationInstance() {
		retaining = true;
		return super.onRetainCustomNonConfigurationInstance();
	}

	@Override
	protected void onRestoreInstanceState(android.os.Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	/**
	 * Saves the state onCreate reads back: the dialog flags and fields, the spinner and refresh
	 * flags, and the title text. The scroll offset is read from the dialog only while it is
	 * showing.
	 */
	@Override
	public void onSaveInstanceState(android.os.Bundle outState) {
		super.onSaveInstanceState(outState);
		// The pending item is saved only during a lookup, so onCreate can tell a restored lookup
		// from none.
		if (pendingItem != null) {
			outState.putParcelable("GettingTrackInfo", pendingItem);
		}
		outState.putString("LastBad7Html", lastBadHtml);
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		if (showingTrackInfo && trackInfoView != null) {
			android.view.View sv = trackInfoView.findViewById(com.ixlerel.dev478698.app693130.R.id.scrollview);
			if (sv != null) {
				trackInfoScrollY = sv.getScrollY();
				outState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
		outState.putString("TrackInfoTitle", trackTitle);
		outState.putString("TrackInfoAlbum", trackAlbum);
		outState.putString("TrackInfoArtist", trackArtist);
		outState.putString("TrackInfoYear", trackYear);
		outState.putString("TrackInfoShoutcast", trackShoutcast);
		outState.putString("TrackInfoDescription", trackDescription);
		outState.putBoolean("StartProgressWhenActionReady", startProgressWhenReady);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}

	/**
	 * Returns false for a null URI and for the URI of the last failed metadata lookup. Example:
	 * lastBadHtml "u1" gives false for "u1" and true for "u2".
	 */
	private boolean isNewHtml(String uri) {
		boolean isNewHtml = false;
		if (uri != null && !uri.equals(lastBadHtml)) {
			isNewHtml = true;
		}
		return isNewHtml;
	}

	/**
	 * Binds both services once per start, registers the three receivers and refreshes the playback
	 * UI. On a first start the player service has not connected yet, so the UI shows the no-track
	 * state until onServiceConnected runs.
	 */
	@Override
	public void onStart() {
		super.onStart();
		playerType = com.ixlerel.dev478698.app693130.PodcastPreferences.getPlayerType(this);
		// bindRequested guards against a second bind if onStart runs again before onStop.
		if (!serviceBound && !bindRequested) {
			bindRequested = true;
			android.content.Intent intent = new android.content.Intent("com.ixlerel.dev478698.app693130.audio.action.START", null, this, com.ixlerel.dev478698.app693130.AudioService.class);
			intent.putExtra("com.ixlerel.dev478698.app693130.extra.PLAYER_TYPE", 0);
			bindService(intent, playerConnection, android.content.Context.BIND_AUTO_CREATE);
			bindService(new android.content.Intent(this, com.ixlerel.dev478698.app693130.AudioCacheService.class), cacheConnection, android.content.Context.BIND_AUTO_CREATE);
			// cacheBound is set before the connection arrives, so onStop unbinds the cache service
			// even if it never connected.
			cacheBound = true;
		}
		// Each receiver is created only when its field is null; onStop nulls them, so every start
		// registers a fresh set.
		if (serviceReceiver == null) {
			android.content.IntentFilter filter = new android.content.IntentFilter("com.ixlerel.dev478698.app693130.broadcast.STATE_CHANGED");
			filter.addAction("com.ixlerel.dev478698.app693130.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.ixlerel.dev478698.app693130.broadcast.POSITION_CHANGED");
			filter.addAction("com.ixlerel.dev478698.app693130.broadcast.TRACK_CHANGED");
			filter.addAction("com.ixlerel.dev478698.app693130.broadcast.ERROR");
			filter.addCategory(android.content.Intent.CATEGORY_DEFAULT);
			serviceReceiver = new com.ixlerel.dev478698.app693130.Audioplayer_1587576216_d1bb1d9234.AudioServiceReceiver();
			if (serviceReceiver != null) {
				broadcastManager.registerReceiver(serviceReceiver, filter);
			}
		}
		if (setRingtoneReceiver == null) {
			android.content.IntentFilter filter = new android.content.IntentFilter("com.ixlerel.dev478698.app693130.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.ixlerel.dev478698.app693130.SetRingtoneService.ERROR");
			filter.addCategory(android.content.Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new com.ixlerel.dev478698.app693130.Audioplayer_1587576216_d1bb1d9234.SetRingtoneReceiver();
			if (setRingtoneReceiver != null) {
				broadcastManager.registerReceiver(setRingtoneReceiver, filter);
			}
		}
		if (playlistManagerReceiver == null) {
			android.content.IntentFilter filter = new android.content.IntentFilter("com.ixlerel.dev478698.app693130.Audioplayer_1587576216_d1bb1d9234.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.ixlerel.dev478698.app693130.Audioplayer_1587576216_d1bb1d9234.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.ixlerel.dev478698.app693130.Audioplayer_1587576216_d1bb1d9234.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.ixlerel.dev478698.app693130.Audioplayer_1587576216_d1bb1d9234.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.ixlerel.dev478698.app693130.Audioplayer_1587576216_d1bb1d9234.PlaylistManager.broadcast.ERROR");
			filter.addCategory(android.content.Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new com.ixlerel.dev478698.app693130.Audioplayer_1587576216_d1bb1d9234.PlaylistManagerReceiver();
			if (playlistManagerReceiver != null) {
				broadcastManager.registerReceiver(playlistManagerReceiver, filter);
			}
		}
		// When no service is connected, this shows the empty state with the no_track title.
		updatePlaybackUi();
	}

	/**
	 * Saves an expandable list unless a save is already running, cancels the sync task, unbinds
	 * both services, unregisters the receivers, drops cached views and stops the spinner.
	 */
	@Override
	public void onStop() {
		super.onStop();
		if (playlistExpandable) {
			if (!com.ixlerel.dev478698.app693130.Audioplayer_1587576216_d1bb1d9234_PlaylistManager.isSaving(this)) {
				savePlaylistFile();
			}
		}
		if (cacheSyncTask != null) {
			cacheSyncTask.cancel(true);
			cacheSyncTask = null;
		}
		// bindRequested alone is enough to unbind, covering a bind whose connection never arrived.
		if (serviceBound || bindRequested) {
			unbindService(playerConnection);
			serviceBound = false;
			bindRequested = false;
		}
		if (cacheBound) {
			unbindService(cacheConnection);
			cacheBound = false;
		}
		if (serviceReceiver != null) {
			broadcastManager.unregisterReceiver(serviceReceiver);
			serviceReceiver = null;
		}
		if (setRingtoneReceiver != null) {
			broadcastManager.unregisterReceiver(setRingtoneReceiver);
			setRingtoneReceiver = null;
		}
		if (playlistManagerReceiver != null) {
			broadcastManager.unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}
		// These views are looked up again on the next update; the other cached views are kept.
		titleView = null;
		seekBar = null;
		stopRefreshAnimation();
	}

	/**
	 * OK and Cancel share one click listener, which tells them apart by the which argument; back
	 * or outside taps reach cancelListener.
	 */
	private void showConfirmDialog(String message, android.content.DialogInterface.OnClickListener listener, android.content.DialogInterface.OnCancelListener cancelListener) {
		new android.support.v7.app.AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).setOnCancelListener(cancelListener).create().show();
	}

	/**
	 * Shows exactly one of play and pause. playing counts only when the service holds the shown
	 * list, so playback of another list leaves the play button visible.
	 */
	private void updatePlayPauseButtons(boolean playing) {
		boolean isPlaying = playing && isServicePlayingPlaylist();
		if (playButton == null) {
			playButton = (android.widget.ImageButton) findViewById(com.ixlerel.dev478698.app693130.R.id.play);
		}
		if (playButton != null) {
			if (isPlaying) {
				playButton.setVisibility(android.view.View.GONE);
			} else {
				playButton.setVisibility(android.view.View.VISIBLE);
			}
		}
		if (pauseButton == null) {
			pauseButton = (android.widget.ImageButton) findViewById(com.ixlerel.dev478698.app693130.R.id.pause);
		}
		if (pauseButton != null) {
			if (isPlaying) {
				pauseButton.setVisibility(android.view.View.VISIBLE);
			} else {
				pauseButton.setVisibility(android.view.View.GONE);
			}
		}
	}

	private void setTrackTitle(String title) {
		// statusText mirrors the shown title. It is saved in the instance state and compared with
		// no_track to decide whether a title may be replaced.
		statusText = title;
		if (titleView == null) {
			titleView = (android.widget.TextView) findViewById(com.ixlerel.dev478698.app693130.R.id.track_title);
		}
		if (titleView != null) {
			titleView.setText(title);
		}
	}

	/**
	 * Stops the blink only once the time view is cached; until setCurrentTime has found it, the
	 * blinker is left running.
	 */
	private void stopTimeBlink() {
		if (blinker != null) {
			if (currentTimeView != null) {
				blinker.stop();
				currentTimeView.setVisibility(android.view.View.VISIBLE);
			}
		}
	}

	/**
	 * Rebuilds the playback panel from the service. Without a service holding this list, it
	 * disables the seek bar, zeroes both times and shows no_track; otherwise it loads duration,
	 * position and title and installs a seek listener.
	 */
	private void updatePlaybackUi() {
		// Looked up on every call because onStop nulls the cached seek bar.
		seekBar = (android.widget.SeekBar) findViewById(com.ixlerel.dev478698.app693130.R.id.seekbar);
		if (seekBar == null) {
		} else {
			// Every row is rebound in this branch too, so highlights from a previous list
			// disappear.
			if (audioService == null || isServicePlayingPlaylist() == false) {
				seekBar.setEnabled(false);
				seekBar.setProgress(0);
				updatePlayPauseButtons(false);
				setCurrentTime("0:00");
				setTotalTime("0:00");
				String noTrack = getString(com.ixlerel.dev478698.app693130.R.string.no_track);
				setTrackTitle(noTrack);
				stopTimeBlink();
				android.support.v7.widget.RecyclerView.Adapter trackAdapter = recyclerView.getAdapter();
				if (trackAdapter != null) {
					trackAdapter.notifyDataSetChanged();
				}
			} else {
				// A service holding this list but no track keeps the seek bar enabled at zero,
				// with both time labels unchanged.
				seekBar.setEnabled(true);
				String timeStr = "0:00";
				if (audioService.hasTrack()) {
					seekBar.setMax(audioService.getDuration());
					// The service's now-playing text is used only when the title view is not
					// cached yet, no title is set, or the title shows no_track; a title set by
					// broadcasts is kept.
					if (titleView == null || statusText == null || statusText.equals(getString(com.ixlerel.dev478698.app693130.R.string.no_track))) {
						String nowPlayingText = audioService.getNowPlayingText();
						setTrackTitle(nowPlayingText);
					}
					int position = audioService.getPosition();
					if (position != -1) {
						seekBar.setProgress(position);
						timeStr = com.ixlerel.dev478698.app693130.TimeFormatter.format(position);
					} else {
						seekBar.setProgress(0);
					}
					setCurrentTime(timeStr);
					timeStr = "0:00";
					int duration = audioService.getDuration();
					if (duration != -1) {
						timeStr = com.ixlerel.dev478698.app693130.TimeFormatter.format(duration);
					}
					setTotalTime(timeStr);
					// Starts the one-second poll only while playing; progressUpdater stops
					// re-posting once playback ends.
					if (audioService.isPlaying()) {
						seekBar.postDelayed(progressUpdater, 1000l);
					}
				} else {
					seekBar.setProgress(0);
				}
				// A new listener replaces the old one on every call. Only user drags seek, and
				// only while the service holds this list; other drags just move the time label.
				seekBar.setOnSeekBarChangeListener(new android.widget.SeekBar.OnSeekBarChangeListener() {

					@Override
					public final void onProgressChanged(android.widget.SeekBar seekBar, int progress, boolean fromUser) {
						if (fromUser) {
							if (audioService != null) {
								if (isServicePlayingPlaylist()) {
									audioService.seekTo(progress);
								}
								setCurrentTime(com.ixlerel.dev478698.app693130.TimeFormatter.format(progress));
							}
						}
					}

					@Override
					public final void onStartTrackingTouch(android.widget.SeekBar seekBar) {
					}

					@Override
					public final void onStopTrackingTouch(android.widget.SeekBar seekBar) {
					}

				});
				// The button state follows the service's isPlaying rather than the playback-state
				// broadcast.
				updatePlayPauseButtons(audioService.isPlaying());
			}
		}
	}

	/**
	 * True whenever the service holds a list isSameAs the shown one, whatever its playback state;
	 * false while no service is bound or no list is shown.
	 */
	private boolean isServicePlayingPlaylist() {
		return audioService != null && playlist != null && playlist.isSameAs(audioService.getPlaylist());
	}

	/**
	 * The time view is cached on first use; onStop does not clear this cache.
	 */
	private void setCurrentTime(String time) {
		if (currentTimeView == null) {
			currentTimeView = (android.widget.TextView) findViewById(com.ixlerel.dev478698.app693130.R.id.time_current);
		}
		if (currentTimeView != null) {
			currentTimeView.setText(time);
		}
	}

	private void setTotalTime(String time) {
		if (totalTimeView == null) {
			totalTimeView = (android.widget.TextView) findViewById(com.ixlerel.dev478698.app693130.R.id.time_total);
		}
		if (totalTimeView != null) {
			totalTimeView.setText(time);
		}
	}

	/**
	 * A background of -1 keeps the controls' current background; the text color always goes to
	 * applyColors, where -1 means the theme's text color.
	 */
	@Override
	protected void onToolbarSwatchReady(int backgroundColor, int textColor) {
		if (backgroundColor != -1) {
			toolbarColor = backgroundColor;
			android.widget.LinearLayout musicControls = (android.widget.LinearLayout) findViewById(com.ixlerel.dev478698.app693130.R.id.music_controls);
			if (musicControls != null) {
				musicControls.setBackgroundColor(toolbarColor);
			}
		}
		applyColors(textColor);
	}

	@Override
	protected void onUserLeaveHint() {
	}

	@Override
	protected void setContentView() {
		setContentView(com.ixlerel.dev478698.app693130.R.layout.audio_main);
	}

	/**
	 * Compares with "mounted", the value of Environment.MEDIA_MOUNTED, so read-only and absent
	 * storage both count as unmounted.
	 */
	private static boolean isExternalStorageMounted() {
		return "mounted".equals(android.os.Environment.getExternalStorageState());
	}

	/**
	 * Accepts only the ringtone, notification and alarm types and throws IllegalArgumentException
	 * for any other value.
	 */
	private String getRingtoneLabel(int type) {
		int id;
		switch (type) {
			case android.media.RingtoneManager.TYPE_RINGTONE: {
				id = com.ixlerel.dev478698.app693130.R.string.ringtone;
				break;
			}
			case android.media.RingtoneManager.TYPE_NOTIFICATION: {
				id = com.ixlerel.dev478698.app693130.R.string.notification_sound;
				break;
			}
			case android.media.RingtoneManager.TYPE_ALARM: {
				id = com.ixlerel.dev478698.app693130.R.string.alarm_sound;
				break;
			}
			default: {
				throw new IllegalArgumentException("Invalid type: " + type);
			}
		}
		return getString(id);
	}

	/**
	 * Checks storage, the list, the index and that the track is not a live stream, then asks
	 * SetRingtoneService to install the item with the list's folder. Each failure shows its own
	 * toast instead.
	 */
	private void setRingtone(int trackNum, int type) {
		if (isExternalStorageMounted() != true) {
			android.widget.Toast.makeText(this, getString(com.ixlerel.dev478698.app693130.R.string.unable_to_set_no_external_storage, new Object[]{getRingtoneLabel(type)}), android.widget.Toast.LENGTH_LONG).show();
		} else if (playlist != null) {
			com.ixlerel.dev478698.app693130.AudioItem sel = null;
			// An invalid index leaves sel null and shows the could-not-get-item toast.
			if (playlist.isValidIndex(trackNum)) {
				sel = playlist.getItem(trackNum);
			}
			if (sel == null) {
				android.widget.Toast.makeText(this, com.ixlerel.dev478698.app693130.R.string.error_could_not_get_selected_item, android.widget.Toast.LENGTH_LONG).show();
			} else if (sel.type.isLive()) {
				android.widget.Toast.makeText(this, getString(com.ixlerel.dev478698.app693130.R.string.unable_to_set_live_stream, new Object[]{getRingtoneLabel(type)}), android.widget.Toast.LENGTH_LONG).show();
			} else {
				boolean hasPhoneService = hasPhoneService();
				// Type 1 is RingtoneManager.TYPE_RINGTONE and needs phone service; notification
				// and alarm sounds are allowed on any device.
				if (hasPhoneService || type != 1) {
					android.content.Intent intent = new android.content.Intent(this, com.ixlerel.dev478698.app693130.SetRingtoneService.class);
					intent.putExtra("com.ixlerel.dev478698.app693130.SetRingtoneService.AUDIO_ITEM", sel);
					intent.putExtra("com.ixlerel.dev478698.app693130.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
					intent.putExtra("com.ixlerel.dev478698.app693130.SetRingtoneService.RINGTONE_TYPE", type);
					startService(intent);
				} else {
					android.widget.Toast.makeText(this, com.ixlerel.dev478698.app693130.R.string.unable_to_set_ringtone_on_wifi, android.widget.Toast.LENGTH_LONG).show();
				}
			}
		} else {
			android.widget.Toast.makeText(this, com.ixlerel.dev478698.app693130.R.string.error_no_playlist, android.widget.Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * One Toast is reused, so a new message replaces the text of the shown toast rather than
	 * queueing another one.
	 */
	private void showToast(String message) {
		if (message != null && message.length() > 0) {
			if (toast == null) {
				toast = android.widget.Toast.makeText(this, "", android.widget.Toast.LENGTH_SHORT);
			}
			if (toast != null) {
				toast.setText(message);
				toast.show();
			}
		}
	}

	/**
	 * Expands the refresh item's action view if the menu exists. Otherwise startProgressWhenReady
	 * is set, and onCreateOptionsMenu starts the spinner later.
	 */
	private void startRefreshAnimation() {
		boolean wasStarted = false;
		if (refreshItem != null) {
			android.support.v4.view.MenuItemCompat.expandActionView(refreshItem);
			wasStarted = true;
		}
		startProgressWhenReady = !wasStarted;
	}

	/**
	 * Clears startProgressWhenReady as well, so a menu created later does not start a finished
	 * spinner.
	 */
	private void stopRefreshAnimation() {
		if (refreshItem != null) {
			android.support.v4.view.MenuItemCompat.collapseActionView(refreshItem);
		}
		startProgressWhenReady = false;
	}

	/**
	 * Marks the track current, then plays it through the service only if the adapter has an item
	 * at that index. The shown list is handed over with autoplay off, and the play intent carries
	 * the index.
	 */
	private void playTrack(int trackNum) {
		if (playlist != null) {
			playlist.setCurrentIndex(trackNum);
		}
		// recyclerView is set in onCreate and used here without a null check.
		com.ixlerel.dev478698.app693130.PlaylistAdapter trackAdapter = (com.ixlerel.dev478698.app693130.PlaylistAdapter) recyclerView.getAdapter();
		com.ixlerel.dev478698.app693130.AudioItem at = null;
		if (trackAdapter != null) {
			at = (com.ixlerel.dev478698.app693130.AudioItem) trackAdapter.getItem(trackNum);
		}
		if (at != null) {
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.trackIndex = 0;
				audioService.setAutoPlay(false);
				android.content.Intent intent = new android.content.Intent(audioService.getPlayAction(), null, this, audioService.getClass());
				intent.putExtra("com.ixlerel.dev478698.app693130.extra.TRACK_INDEX", trackNum);
				startService(intent);
				// Dropping the cached title view makes updatePlaybackUi treat the title as unset
				// and take the service's now-playing text.
				titleView = null;
				// When the service is not bound yet, the play intent also binds it, and
				// onServiceConnected refreshes the UI; otherwise the refresh happens here.
				if (serviceBound == false) {
					bindRequested = true;
					bindService(intent, playerConnection, android.content.Context.BIND_AUTO_CREATE);
				} else {
					updatePlaybackUi();
				}
			}
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * Negative positions are ignored; any other position plays that track.
	 */
	@Override
	public void onItemClick(int position) {
		if (position < 0) {
		} else {
			playTrack(position);
			getEventName();
			getActivityTitleForAnalytics();
		}
	}

	/**
	 * Each entry uses the track position as item id and the action as group id, so
	 * onContextItemSelected gets both back. Invalid positions get no menu; a null item gets a
	 * generic header and no track-info entry.
	 */
	@Override
	public void onCreateItemContextMenu(android.view.ContextMenu menu, int position) {
		if (playlist != null) {
			if (playlist.isValidIndex(position)) {
				com.ixlerel.dev478698.app693130.AudioItem audioItem = playlist.getItem(position);
				if (audioItem != null) {
					menu.setHeaderTitle(audioItem.title);
					menu.add(TRACK_INFO_GROUP_ID, position, 0, com.ixlerel.dev478698.app693130.R.string.audio_context_menu_track_info);
				} else {
					menu.setHeaderTitle(com.ixlerel.dev478698.app693130.R.string.audio_context_menu_title);
				}
				// The ringtone entry also needs phone service, matching the check setRingtone
				// makes for that type.
				if (contextRingtone) {
					if (hasPhoneService()) {
						menu.add(RINGTONE_GROUP_ID, position, 0, com.ixlerel.dev478698.app693130.R.string.audio_context_menu_ringtone);
					}
				}
				if (contextNotification) {
					menu.add(NOTIFICATION_SOUND_GROUP_ID, position, 0, com.ixlerel.dev478698.app693130.R.string.audio_context_menu_notification_sound);
				}
				if (contextAlarm) {
					menu.add(ALARM_SOUND_GROUP_ID, position, 0, com.ixlerel.dev478698.app693130.R.string.audio_context_menu_alarm_sound);
				}
				if (contextShare) {
					menu.add(SHARE_GROUP_ID, position, 0, com.ixlerel.dev478698.app693130.R.string.audio_context_menu_share);
				}
			}
		}
	}

	/**
	 * Groups 1 to 3 double as the request codes passed to setRingtoneWithPermission and
	 * requestWriteSettings.
	 */
	private static final int RINGTONE_GROUP_ID = 1;

	private static final int NOTIFICATION_SOUND_GROUP_ID = 2;

	private static final int ALARM_SOUND_GROUP_ID = 3;

	private static final int SHARE_GROUP_ID = 4;

	/**
	 * The download and playback groups from 11 to 19 are handled in onContextItemSelected, but
	 * onCreateItemContextMenu adds none of them.
	 */
	private static final int DOWNLOAD_AND_PLAY_GROUP_ID = 11;

	private static final int DOWNLOAD_GROUP_ID = 12;

	private static final int CANCEL_DOWNLOAD_GROUP_ID = 13;

	private static final int PLAY_IMMEDIATELY_GROUP_ID = 14;

	private static final int PLAY_ON_DOWNLOAD_GROUP_ID = 15;

	private static final int PAUSE_GROUP_ID = 16;

	private static final int STOP_GROUP_ID = 17;

	private static final int RESET_POSITION_GROUP_ID = 18;

	private static final int DELETE_DOWNLOAD_GROUP_ID = 19;

	/**
	 * The track-info group opens the progress dialog that starts the lookup.
	 */
	private static final int TRACK_INFO_GROUP_ID = 6;

	/**
	 * Recovers the track position from the item id and acts on the group id. Groups that are
	 * handled return true even when a guard skipped the action, and unknown groups go to super.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		int position = item.getItemId();
		// An id of -1 carries no track position, so super handles the item.
		if (position == -1) {
			return super.onContextItemSelected(item);
		}
		switch (item.getGroupId()) {
			case RINGTONE_GROUP_ID: {
				if (contextRingtone) {
					// Without write-settings access, requestWriteSettings opens the system screen
					// first, and onActivityResult resumes the flow; with access, the
					// storage-permission step follows directly.
					if (canWriteSettings()) {
						setRingtoneWithPermission(1, position);
					} else {
						requestWriteSettings(1, position);
					}
				}
				break;
			}
			case NOTIFICATION_SOUND_GROUP_ID: {
				if (contextNotification) {
					if (canWriteSettings()) {
						setRingtoneWithPermission(2, position);
					} else {
						requestWriteSettings(2, position);
					}
				}
				break;
			}
			case ALARM_SOUND_GROUP_ID: {
				if (contextAlarm) {
					if (canWriteSettings()) {
						setRingtoneWithPermission(3, position);
					} else {
						requestWriteSettings(3, position);
					}
				}
				break;
			}
			case SHARE_GROUP_ID: {
				if (contextShare) {
					// Shares the same text buildNowPlayingText gives for that track, falling back
					// to the app name when it is empty.
					android.content.Intent intent = null;
					if (playlist != null) {
						com.ixlerel.dev478698.app693130.AudioItem audioItem = playlist.getItem(position);
						if (audioItem == null) {
							android.widget.Toast.makeText(this, com.ixlerel.dev478698.app693130.R.string.error_could_not_get_selected_item, android.widget.Toast.LENGTH_LONG).show();
						} else {
							String message = buildNowPlayingText(audioItem);
							if (message.length() == 0) {
								message = getString(com.ixlerel.dev478698.app693130.R.string.listening_to, com.ixlerel.dev478698.app693130.AppColors.getAppName(this, accentColor));
							}
							intent = new android.content.Intent(android.content.Intent.ACTION_SEND);
							intent.setType("text/plain");
							intent.putExtra(android.content.Intent.EXTRA_TEXT, message);
						}
					} else {
						android.widget.Toast.makeText(this, com.ixlerel.dev478698.app693130.R.string.error_no_playlist, android.widget.Toast.LENGTH_LONG).show();
					}
					if (intent != null) {
						startActivity(intent);
					}
				}
				break;
			}
			// Storing the item before showDialog matters: onPrepareDialog reads pendingItem to
			// start the lookup.
			case TRACK_INFO_GROUP_ID: {
				if (playlist != null) {
					com.ixlerel.dev478698.app693130.AudioItem audioItem = playlist.getItem(position);
					if (audioItem != null) {
						pendingItem = audioItem;
						showDialog(DIALOG_GETTING_TRACK_INFO);
					}
				}
				break;
			}
			// Downloads a cacheable, non-live track and plays it once the download finishes. The
			// cache service gets a PendingIntent that starts AudioService with the track index,
			// the list id and a second PendingIntent that reloads the saved list.
			case DOWNLOAD_AND_PLAY_GROUP_ID: {
				if (playlist != null) {
					com.ixlerel.dev478698.app693130.AudioItem audioItem = playlist.getItem(position);
					if (audioItem != null) {
						if (audioItem.isCacheable() && !audioItem.type.isLive()) {
							// Each PendingIntent gets its own code from RequestIdGenerator, so the
							// play and load intents stay distinct and are not merged with earlier
							// ones.
							int pendingIntentRequestCode = com.ixlerel.dev478698.app693130.RequestIdGenerator.next();
							com.ixlerel.dev478698.app693130.Playlist p = playlist;
							String title = audioItem.title;
							android.content.Intent intent = new android.content.Intent("com.ixlerel.dev478698.app693130.audio.action.PLAY", null, this, com.ixlerel.dev478698.app693130.AudioService.class);
							intent.putExtra("com.ixlerel.dev478698.app693130.extra.TRACK_INDEX", position);
							intent.putExtra("com.ixlerel.dev478698.app693130.extra.PLAYER_TYPE", 0);
							if (p != null) {
								intent.putExtra("com.ixlerel.dev478698.app693130.extra.PLAYLIST_ID", p.id);
							}
							intent.putExtra("com.ixlerel.dev478698.app693130.extra.PLAYLIST_MANAGER_PREFIX", com.ixlerel.dev478698.app693130.Audioplayer_1587576216_d1bb1d9234_PlaylistManager.getPackagePrefix());
							if (title != null && !title.isEmpty()) {
								intent.putExtra("com.ixlerel.dev478698.app693130.extra.TITLE", title);
							}
							String playlistFileName = "Audioplayer_1587576216_d1bb1d9234_playlist.json";
							// The load intent names the same JSON file used by requestPlaylistLoad
							// and savePlaylistFile.
							android.content.Intent loadIntent = com.ixlerel.dev478698.app693130.Audioplayer_1587576216_d1bb1d9234_PlaylistManager.createLoadIntent(this, playlistFileName);
							int loadRequestCode = com.ixlerel.dev478698.app693130.RequestIdGenerator.next();
							android.app.PendingIntent loadPendingIntent = android.app.PendingIntent.getService(this, loadRequestCode, loadIntent, 0);
							intent.putExtra("com.ixlerel.dev478698.app693130.extra.PLAYLIST_LOAD_INTENT", loadPendingIntent);
							// The play intent is wrapped last, after the load PendingIntent has
							// been added to it as an extra.
							android.app.PendingIntent pendingIntent = android.app.PendingIntent.getService(this, pendingIntentRequestCode, intent, 0);
							if (pendingIntent != null) {
								// A bound cache service is called directly; otherwise a DOWNLOAD
								// intent with AUTOPLAY set carries the same PendingIntent.
								if (cacheService != null) {
									cacheService.startDownload(audioItem.uri, false, true, pendingIntent);
								} else {
									String uri = audioItem.uri;
									intent = new android.content.Intent("com.ixlerel.dev478698.app693130.AudioCache.action.DOWNLOAD", null, getApplicationContext(), com.ixlerel.dev478698.app693130.AudioCacheService.class);
									intent.putExtra("com.ixlerel.dev478698.app693130.extra.FROM_URI", uri);
									intent.putExtra("com.ixlerel.dev478698.app693130.extra.AUTOPLAY", true);
									intent.putExtra("com.ixlerel.dev478698.app693130.extra.AUTOPLAY_INTENT", pendingIntent);
									startService(intent);
								}
								getEventName();
								getActivityTitleForAnalytics();
							} else {
								android.widget.Toast.makeText(this, com.ixlerel.dev478698.app693130.R.string.error_unable_to_start_audio_service, android.widget.Toast.LENGTH_LONG).show();
							}
						}
					}
				}
				break;
			}
			case DOWNLOAD_GROUP_ID: {
				if (playlist != null) {
					com.ixlerel.dev478698.app693130.AudioItem audioItem = playlist.getItem(position);
					if (audioItem != null) {
						if (audioItem.isCacheable() && !audioItem.type.isLive()) {
							// Without a bound cache service, the download request goes out as a
							// DOWNLOAD intent with autoplay off.
							if (cacheService == null) {
								android.content.Intent intent = new android.content.Intent("com.ixlerel.dev478698.app693130.AudioCache.action.DOWNLOAD", null, getApplicationContext(), com.ixlerel.dev478698.app693130.AudioCacheService.class);
								intent.putExtra("com.ixlerel.dev478698.app693130.extra.FROM_URI", audioItem.uri);
								intent.putExtra("com.ixlerel.dev478698.app693130.extra.AUTOPLAY", false);
								startService(intent);
							} else {
								cacheService.download(audioItem.uri);
							}
						}
					}
				}
				break;
			}
			// Cancelling needs the bound cache service; without it the entry does nothing.
			case CANCEL_DOWNLOAD_GROUP_ID: {
				if (playlist != null && cacheService != null) {
					com.ixlerel.dev478698.app693130.AudioItem audioItem = playlist.getItem(position);
					if (audioItem != null) {
						cacheService.cancelDownload(audioItem.uri);
					}
				}
				break;
			}
			// Both play groups play the track at once through playTrack.
			case PLAY_IMMEDIATELY_GROUP_ID:
			case PLAY_ON_DOWNLOAD_GROUP_ID: {
				playTrack(position);
				getEventName();
				getActivityTitleForAnalytics();
				break;
			}
			case PAUSE_GROUP_ID: {
				if (audioService != null) {
					if (playlist != null) {
						// Pause and stop act only on the service's current track of this list; for
						// any other row nothing is sent.
						if (playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
							audioService.trackIndex = 0;
							audioService.setAutoPlay(false);
							android.content.Intent intent = new android.content.Intent(audioService.getPauseAction(), null, this, audioService.getClass());
							startService(intent);
						}
					}
				}
				break;
			}
			case STOP_GROUP_ID: {
				if (audioService != null) {
					if (playlist != null) {
						if (playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
							audioService.trackIndex = 0;
							audioService.setAutoPlay(false);
							android.content.Intent intent = new android.content.Intent(audioService.getStopAction(), null, this, audioService.getClass());
							startService(intent);
						}
					}
				}
				break;
			}
			// For the service's current track, playback seeks to 0 and the stored progress is
			// cleared. For any other row, only the stored progress is cleared, and only when the
			// cache service is bound. Rows redraw only when something was reset.
			case RESET_POSITION_GROUP_ID: {
				if (audioService != null) {
					if (playlist != null) {
						boolean positionReset = false;
						if (playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
							audioService.trackIndex = 0;
							audioService.setAutoPlay(false);
							audioService.seekTo(0);
							if (cacheService != null) {
								cacheService.setProgress(playlist.getUri(position), 0);
							}
							positionReset = true;
						} else if (cacheService != null) {
							cacheService.setProgress(playlist.getUri(position), 0);
							positionReset = true;
						}
						if (positionReset) {
							android.support.v7.widget.RecyclerView.Adapter trackAdapter = recyclerView.getAdapter();
							if (trackAdapter != null) {
								trackAdapter.notifyDataSetChanged();
							}
						}
					}
				}
				break;
			}
			// Deletion goes straight to a bound cache service, or through a DELETE intent when
			// none is bound.
			case DELETE_DOWNLOAD_GROUP_ID: {
				if (playlist != null) {
					com.ixlerel.dev478698.app693130.AudioItem audioItem = playlist.getItem(position);
					if (audioItem != null) {
						if (cacheService == null) {
							android.content.Intent intent = new android.content.Intent("com.ixlerel.dev478698.app693130.AudioCache.action.DELETE", null, getApplicationContext(), com.ixlerel.dev478698.app693130.AudioCacheService.class);
							intent.putExtra("com.ixlerel.dev478698.app693130.extra.FROM_URI", audioItem.uri);
							startService(intent);
						} else {
							cacheService.delete(audioItem.uri);
						}
					}
				}
				break;
			}
			default:
				return super.onContextItemSelected(item);
		}
		return true;
	}

	/**
	 * Stores the request, then asks for confirmation. OK opens the system write-settings screen
	 * for this package with request code 50, and onActivityResult continues from there; Cancel or
	 * dismissal clears the pending values.
	 */
	private void requestWriteSettings(int type, int track) {
		pendingRequest = type;
		pendingTrack = track;
		showConfirmDialog(getString(com.ixlerel.dev478698.app693130.R.string.write_settings_permission_request), new android.content.DialogInterface.OnClickListener() {

			@Override
			public final void onClick(android.content.DialogInterface dialog, int which) {
				switch (which) {
					// -1 and -2 are the values of DialogInterface.BUTTON_POSITIVE and
					// BUTTON_NEGATIVE.
					case -1: {
						android.content.Intent intent = new android.content.Intent("android.settings.action.MANAGE_WRITE_SETTINGS");
						intent.setData(android.net.Uri.parse("package:com.ixlerel.dev478698.app693130"));
						startActivityForResult(intent, 50);
						break;
					}
					case -2: {
						pendingRequest = -1;
						pendingTrack = -1;
						break;
					}
					default: {
						pendingRequest = -1;
						pendingTrack = -1;
						break;
					}
				}
			}

		}, new android.content.DialogInterface.OnCancelListener() {

			@Override
			public final void onCancel(android.content.DialogInterface dialog) {
				pendingRequest = -1;
				pendingTrack = -1;
			}

		});
	}
}
