package com.ixlerel.dev478698.app693130;

/**
 * Shows the track info dialog with only the item's title and URL, leaving artist, album, genre and
 * comment empty.
 */
final class Audioplayer_1587575549_22a1e432ff$18 implements Runnable {
	final Audioplayer_1587575549_22a1e432ff activity;
	final AudioItem item;

	Audioplayer_1587575549_22a1e432ff$18(Audioplayer_1587575549_22a1e432ff activity, final AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void run() {
		activity.removeDialog(3);
		Audioplayer_1587575549_22a1e432ff.clearTrackInfo(activity);
		// Unlike the callback that receives track details, this one prepares the dialog before the
		// fields are filled, and only refreshTrackInfo runs after them.
		Audioplayer_1587575549_22a1e432ff.prepareTrackInfoDialog(activity);
		activity.trackInfoTitle = item.title;
		activity.trackInfoArtist = "";
		activity.trackInfoAlbum = "";
		activity.trackInfoGenre = "";
		activity.trackInfoComment = "";
		activity.trackInfoUrl = item.url;
		Audioplayer_1587575549_22a1e432ff.refreshTrackInfo(activity);
		activity.trackInfoDialogShown = true;
		activity.showDialog(2);
	}
}
