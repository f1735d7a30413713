package com.ixlerel.dev478698.app693130;

/**
 * Shows dialog 2 for one item with only its title and description filled in, leaving artist,
 * album, year and the shoutcast field empty.
 */
final class ShowTrackInfoRunnable implements Runnable {

	final Audioplayer_1587576969_5b38c2e31c player;
	final AudioItem item;

	ShowTrackInfoRunnable(final Audioplayer_1587576969_5b38c2e31c player, final AudioItem item) {
		this.player=player;
		this.item=item;
	}

	@Override
	public final void run() {
		player.removeDialog(3);
		player.resetTrackInfo();
		// Here prepareTrackInfoDialog runs before the fields are set, unlike the listener path.
		player.prepareTrackInfoDialog();
		player.trackInfoTitle=item.title;
		player.trackInfoArtist="";
		player.trackInfoAlbum="";
		player.trackInfoYear="";
		player.trackInfoShoutcast="";
		player.trackInfoDescription=item.description;
		player.updateTrackInfoViews();
		player.showingTrackInfo=true;
		player.showDialog(2);
	}

}
