/*
 * Callback for one audio item that, once track info arrives, removes dialog 3, fills the owner's
 * track info fields from the item and the result, and shows dialog 2.
 */
package com.ixlerel.dev478698.app693130;

final class Audioplayer_1587577108_464118111d$17 implements DialogCallback {
	final /*synthetic*/ Audioplayer_1587577108_464118111d this$0;
	final /*synthetic*/ AudioItem val$audioItem;
	
	Audioplayer_1587577108_464118111d$17(Audioplayer_1587577108_464118111d this$0, 
	AudioItem audioitem) {
		this.this$0 = this$0;
		this.val$audioItem = audioitem;
	}
	
	@Override
	public final void onTrackInfo(final TrackInfo trackInfo) {
		this.this$0.removeDialog(3);
		Audioplayer_1587577108_464118111d.access$5300(this.this$0);
		this.this$0.trackInfoTitle = this.val$audioItem.title;
		// A null result still opens the dialog, with artist, album and year set to empty strings
		// so no values from an earlier item remain.
		if (null != trackInfo) {
			this.this$0.trackInfoArtist = trackInfo.artist;
			this.this$0.trackInfoAlbum = trackInfo.album;
			this.this$0.trackInfoYear = trackInfo.year;
		} else {
			this.this$0.trackInfoArtist = "";
			this.this$0.trackInfoAlbum = "";
			this.this$0.trackInfoYear = "";
		}
		this.this$0.trackInfoShoutcast = "";
		this.this$0.trackInfoDescription = this.val$audioItem.description;
		Audioplayer_1587577108_464118111d.access$5100(this.this$0);
		this.this$0.showingTrackInfo = true;
		Audioplayer_1587577108_464118111d.access$5500(this.this$0);
		this.this$0.showDialog(2);
	}
}
