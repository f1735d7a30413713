/*
 * Runnable for one audio item that closes dialog 3, sets the track-info fields from the item's
 * title and description alone with the other fields blank, and opens dialog 2; unlike the
 * TrackInfo callback, access$5500 runs here before the fields are set.
 */
package com.ixlerel.dev478698.app693130;

final class Audioplayer_1587576715_3af3af6850$18 implements Runnable {

	final Audioplayer_1587576715_3af3af6850 audioplayer;
	final AudioItem item;

	Audioplayer_1587576715_3af3af6850$18(Audioplayer_1587576715_3af3af6850 this_, AudioItem item_) {
		audioplayer = this_;
		item = item_;
	}

	@Override
	public final void run() {
		audioplayer.removeDialog(3);
		Audioplayer_1587576715_3af3af6850.access$5300(audioplayer);
		Audioplayer_1587576715_3af3af6850.access$5500(audioplayer);
		audioplayer.trackInfoTitle = item.title;
		audioplayer.trackInfoArtist = "";
		audioplayer.trackInfoAlbum = "";
		audioplayer.trackInfoYear = "";
		audioplayer.trackInfoShoutcast = "";
		audioplayer.trackInfoDescription = item.description;
		Audioplayer_1587576715_3af3af6850.access$5100(audioplayer);
		audioplayer.showingTrackInfo = true;
		audioplayer.showDialog(2);
	}
}
