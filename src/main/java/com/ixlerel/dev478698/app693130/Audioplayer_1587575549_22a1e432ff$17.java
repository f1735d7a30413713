package com.ixlerel.dev478698.app693130;

/**
 * Fills and shows the track info dialog once track details arrive.
 */
final class Audioplayer_1587575549_22a1e432ff$17 implements DialogCallback {
	final Audioplayer_1587575549_22a1e432ff activity;
	final AudioItem item;

	Audioplayer_1587575549_22a1e432ff$17(Audioplayer_1587575549_22a1e432ff activity, final AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void onTrackInfo(final TrackInfo trackInfo) {
		// Dialog 3 is removed first, then fields are filled from the item and from trackInfo, with
		// empty strings when trackInfo is null, and dialog 2 is prepared only after that.
		activity.removeDialog(3);
		Audioplayer_1587575549_22a1e432ff.clearTrackInfo(activity);
		activity.trackInfoTitle = item.title;
		if (trackInfo != null) {
			activity.trackInfoArtist = trackInfo.artist;
			activity.trackInfoAlbum = trackInfo.album;
			activity.trackInfoGenre = trackInfo.genre;
		} else {
			activity.trackInfoArtist = "";
			activity.trackInfoAlbum = "";
			activity.trackInfoGenre = "";
		}
		activity.trackInfoComment = "";
		activity.trackInfoUrl = item.url;
		Audioplayer_1587575549_22a1e432ff.refreshTrackInfo(activity);
		activity.trackInfoDialogShown = true;
		Audioplayer_1587575549_22a1e432ff.prepareTrackInfoDialog(activity);
		activity.showDialog(2);
	}
}
