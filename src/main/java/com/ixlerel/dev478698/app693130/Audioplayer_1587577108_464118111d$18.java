/*
 * Runnable for one audio item that removes dialog 3 and shows dialog 2 with only the item's title
 * and description, clearing the artist, album, year and shoutcast fields.
 */
package com.ixlerel.dev478698.app693130;

final class Audioplayer_1587577108_464118111d$18 implements Runnable {
	final /*synthetic*/ Audioplayer_1587577108_464118111d this$0;
	final /*synthetic*/ AudioItem val$audioItem;
	
	Audioplayer_1587577108_464118111d$18(Audioplayer_1587577108_464118111d this$0, 
	AudioItem audioitem) {
		this.this$0 = this$0;
		this.val$audioItem = audioitem;
	}
	
	@Override
	public final void run() {
		this.this$0.removeDialog(3);
		Audioplayer_1587577108_464118111d.access$5300(this.this$0);
		Audioplayer_1587577108_464118111d.access$5500(this.this$0);
		// Unlike Audioplayer_1587577108_464118111d$17, both access$5300 and access$5500 run here
		// before the fields are filled.
		this.this$0.trackInfoTitle = this.val$audioItem.title;
		this.this$0.trackInfoArtist = "";
		this.this$0.trackInfoAlbum = "";
		this.this$0.trackInfoYear = "";
		this.this$0.trackInfoShoutcast = "";
		this.this$0.trackInfoDescription = this.val$audioItem.description;
		Audioplayer_1587577108_464118111d.access$5100(this.this$0);
		this.this$0.showingTrackInfo = true;
		this.this$0.showDialog(2);
	}
}
