/*
 * Listener bound to one audio item and its owning Audioplayer_1587577108_464118111d: metadata is
 * passed with the item to the owner's access$3300, and error statuses -1 or -3 record the failing
 * URI in the owner's lastBadHtml.
 */
package com.ixlerel.dev478698.app693130;

final class Audioplayer_1587577108_464118111d$16 implements AudioLoader.Listener {
	final /*synthetic*/ Audioplayer_1587577108_464118111d this$0;
	final /*synthetic*/ AudioItem val$audioItem;
	
	Audioplayer_1587577108_464118111d$16(Audioplayer_1587577108_464118111d this$0, 
	AudioItem audioitem) {
		this.this$0 = this$0;
		this.val$audioItem = audioitem;
	}
	
	@Override
	public final void onMetadata(final StreamMetadata result) {
		// New metadata arrived
		Audioplayer_1587577108_464118111d.access$3300(this.this$0, this.val$audioItem, result);
	}
	
	@Override
	public final void onError(final String uri, final int httpStatus) {
		// Any other status is ignored, so lastBadHtml keeps its previous value.
		if ((-3 == httpStatus) || (-1 == httpStatus))
			this.this$0.lastBadHtml = uri;
	}
}
