/*
 * Receives track details for one AudioItem: it removes dialog 3, resets the outer player's
 * track-info fields, fills title and description from the item and artist, album and year from the
 * details (blank when they are null), clears the shoutcast field, binds the values and shows
 * dialog 2.
 */
package com.ixlerel.dev478698.app693130;

/*synthetic*/ final class Audioplayer_1587577029_db2ce774fa$17 implements DialogCallback {
	final AudioItem val$item;
	final Audioplayer_1587577029_db2ce774fa this$0;
	
	Audioplayer_1587577029_db2ce774fa$17(Audioplayer_1587577029_db2ce774fa this$0, AudioItem item) {
		this.this$0 = this$0;
		val$item = item;
	}

	@Override
	public final void onTrackDetails(TrackInfo trackInfo) {
		this$0.removeDialog(3);
		this$0.resetTrackInfo();
		this$0.trackInfoTitle = val$item.title;
		if(trackInfo != null) {
			this$0.trackInfoArtist = trackInfo.artist;
			this$0.trackInfoAlbum = trackInfo.album;
			this$0.trackInfoYear = trackInfo.year;
		} else {
			this$0.trackInfoArtist = "";
			this$0.trackInfoAlbum = "";
			this$0.trackInfoYear = "";
		}
		this$0.trackInfoShoutcast = "";
		this$0.trackInfoDescription = val$item.description; 
		this$0.bindTrackInfo();
		this$0.showingTrackInfo = true;
		this$0.clearTrackInfoViews();
		this$0.showDialog(2);
	}
}
