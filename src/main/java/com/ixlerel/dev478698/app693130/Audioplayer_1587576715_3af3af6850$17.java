/*
 * Callback for one audio item that closes dialog 3, fills the player's track-info fields from the
 * item and the returned TrackInfo, sets showingTrackInfo and opens dialog 2; the access$ calls run
 * in a fixed order around the field updates.
 */
package com.ixlerel.dev478698.app693130;

final class Audioplayer_1587576715_3af3af6850$17 implements DialogCallback {

	final Audioplayer_1587576715_3af3af6850 audioplayer;
	final AudioItem item;

	Audioplayer_1587576715_3af3af6850$17(Audioplayer_1587576715_3af3af6850 this_, AudioItem item_) {
		audioplayer = this_;
		item = item_;
	}

	@Override
	public final void onTrackInfo(TrackInfo trackInfo) {
		audioplayer.removeDialog(3);
		Audioplayer_1587576715_3af3af6850.access$5300(audioplayer);
		audioplayer.trackInfoTitle = item.title;
		// A null TrackInfo blanks artist, album and year, so values from an earlier item are not
		// left in place.
		if (trackInfo != null) {
			audioplayer.trackInfoArtist = trackInfo.artist;
			audioplayer.trackInfoAlbum = trackInfo.album;
			audioplayer.trackInfoYear = trackInfo.year;
		} else {
			audioplayer.trackInfoArtist = "";
			audioplayer.trackInfoAlbum = "";
			audioplayer.trackInfoYear = "";
		}
		audioplayer.trackInfoShoutcast = "";
		audioplayer.trackInfoDescription = item.description;
		Audioplayer_1587576715_3af3af6850.access$5100(audioplayer);
		audioplayer.showingTrackInfo = true;
		Audioplayer_1587576715_3af3af6850.access$5500(audioplayer);
		audioplayer.showDialog(2);
	}
}
