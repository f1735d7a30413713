/*
 * Listener tied to one audio item: metadata is passed with that item to the player's access$3300,
 * and the html from error codes -3 or -1 is kept in lastBadHtml.
 */
package com.ixlerel.dev478698.app693130;

final class Audioplayer_1587576715_3af3af6850$16 implements AudioLoader.Listener {

	final Audioplayer_1587576715_3af3af6850 audioplayer;
	final AudioItem item;

	Audioplayer_1587576715_3af3af6850$16(Audioplayer_1587576715_3af3af6850 audioplayer_, AudioItem item_) {
		audioplayer = audioplayer_;
		item = item_;
	}

	@Override
	public final void onMetadata(StreamMetadata metadata) {
		Audioplayer_1587576715_3af3af6850.access$3300(audioplayer, item, metadata);
	}

	@Override
	public final void onError(String html, int error) {
		// Any other error code leaves lastBadHtml unchanged.
		if (error == -3 || error == -1) {
			audioplayer.lastBadHtml = html;
		}
	}
}
