/*
 * Hands stream metadata loaded for one item to the player's track-info display, and keeps the HTML
 * handed over with type -3 or -1 on the player.
 */
package com.ixlerel.dev478698.app693130;

final class Audioplayer_1587576632_2bbff75883$16 implements MetadataLoader.AudioLoadListener {
	final Audioplayer_1587576632_2bbff75883 player;
	final AudioItem item;

	Audioplayer_1587576632_2bbff75883$16(Audioplayer_1587576632_2bbff75883 audioplayer, AudioItem audioitem) {
		player = audioplayer;
		item = audioitem;
	}
	
	@Override
	public final void onMetadataLoaded(StreamMetadata metadata) {
		Audioplayer_1587576632_2bbff75883.showTrackInfo(player, item, metadata);
	}


	@Override
	public final void onHtmlLoaded(String html, int type) {
		// Only types -3 and -1 are kept; HTML of any other type is dropped, and each later match
		// overwrites lastBadHtml.
		if (type == -3 || type == -1) {
			player.lastBadHtml = html;
		}
	}

}
