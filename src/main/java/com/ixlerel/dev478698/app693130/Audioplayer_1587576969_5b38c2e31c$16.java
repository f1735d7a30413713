/*
 * Passes loaded stream metadata for one item to the player's showTrackInfo. On a load error it
 * keeps the returned HTML in lastBadHtml only when the state is -3 or -1; other states are
 * ignored.
 */
package com.ixlerel.dev478698.app693130;

final class TrackInfoLoadListener implements AudioLoadListener {

	final Audioplayer_1587576969_5b38c2e31c player;
	final AudioItem item;

	TrackInfoLoadListener(final Audioplayer_1587576969_5b38c2e31c player, final AudioItem item) {
		this.player=player;
		this.item=item;
	}
	
	@Override
	public final void onMetadataLoaded(final StreamMetadata metadata) {
		player.showTrackInfo(item, metadata);
	}

	@Override
	public final void onLoadError(final String html, final int state) {
		if (state==-3 || state==-1)
			player.lastBadHtml=html;
	}
	
}
