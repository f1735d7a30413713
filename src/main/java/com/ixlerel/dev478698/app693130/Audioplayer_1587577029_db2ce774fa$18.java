/*
 * Shows the track-info dialog for one AudioItem when no details are available: it removes dialog
 * 3, resets the outer player's track-info state and views, keeps only the item's title and
 * description, blanks the other fields, binds them and shows dialog 2.
 */
package com.ixlerel.dev478698.app693130;

/*synthetic*/ final class Audioplayer_1587577029_db2ce774fa$18 implements Runnable {
	final AudioItem val$item;final Audioplayer_1587577029_db2ce774fa this$0;
	
	Audioplayer_1587577029_db2ce774fa$18(Audioplayer_1587577029_db2ce774fa this$0, AudioItem item) {
		this.this$0 = this$0;
		val$item = item;
	}

	@Override
	public final void run() {
		this$0.removeDialog(3);
		this$0.resetTrackInfo();
		this$0.clearTrackInfoViews();
		this$0.trackInfoTitle = val$item.title;
		this$0.trackInfoArtist = "";
		this$0.trackInfoAlbum = "";
		this$0.trackInfoYear = "";
		this$0.trackInfoShoutcast = "";
		this$0.trackInfoDescription = val$item.description;
		this$0.bindTrackInfo();
		this$0.showingTrackInfo = true;
		this$0.showDialog(2);
	}
}
