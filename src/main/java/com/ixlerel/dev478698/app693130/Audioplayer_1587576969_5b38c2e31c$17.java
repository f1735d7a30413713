package com.ixlerel.dev478698.app693130;

/**
 * When track info for one item arrives, removes dialog 3, refills the player's track-info fields
 * and shows dialog 2.
 */
final class TrackInfoDialogListener implements TrackInfoListener {

	final Audioplayer_1587576969_5b38c2e31c player;
	final AudioItem item;

	TrackInfoDialogListener(final Audioplayer_1587576969_5b38c2e31c player, final AudioItem item) {
		this.player=player;
		this.item=item;
	}
	
	@Override
	public final void onTrackInfoLoaded(final TrackInfo trackInfo) {
		player.removeDialog(3);
		player.resetTrackInfo();
		// The title and description always come from the item. A null trackInfo blanks artist,
		// album and year rather than keeping earlier values.
		player.trackInfoTitle=item.title;
		if (trackInfo!=null) {
			player.trackInfoArtist=trackInfo.artist;
			player.trackInfoAlbum=trackInfo.album;
			player.trackInfoYear=trackInfo.year;
		}
		else {
			player.trackInfoArtist="";
			player.trackInfoAlbum="";
			player.trackInfoYear="";
		}
		player.trackInfoShoutcast="";
		player.trackInfoDescription=item.description;
		player.updateTrackInfoViews();
		player.showingTrackInfo=true;
		player.prepareTrackInfoDialog();
		player.showDialog(2);
	}

}
