/*
 * Listens for the result of an AudioLoader request about one AudioItem: a StreamMetadata result is
 * passed with that item to the outer player's loadTrackInfo, error codes -3 and -1 keep the
 * message in lastBadHtml, and any other code is ignored.
 */
package com.ixlerel.dev478698.app693130;

/*synthetic*/ final class Audioplayer_1587577029_db2ce774fa$16 implements AudioLoader.Listener {
	final AudioItem val$item;
	final Audioplayer_1587577029_db2ce774fa this$0;
	
	Audioplayer_1587577029_db2ce774fa$16(Audioplayer_1587577029_db2ce774fa this$0, AudioItem item) {
		this.this$0 = this$0;
		val$item = item;
	}

	@Override
	public final void onResult(StreamMetadata result) {
		this$0.loadTrackInfo(val$item, result);
	}
	
	@Override
	public final void onError(String message, int errorCode) {
		switch(errorCode) {
			case -3:
			case -1: {
				this$0.lastBadHtml = message;
			} break;
		}
	}
}
