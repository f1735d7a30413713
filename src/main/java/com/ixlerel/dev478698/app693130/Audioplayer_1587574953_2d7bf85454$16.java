/*
 * Listener bound to one player and one item. It passes loaded stream metadata, with the item, to
 * access$3300 on the player, and for two failure codes it keeps the returned HTML on the player.
 */
package com.ixlerel.dev478698.app693130;

final class Audioplayer_1587574953_2d7bf85454$16 implements DataCallbacks.AudioLoadListener {
    final Audioplayer_1587574953_2d7bf85454 owner;
    final AudioItem item;

    Audioplayer_1587574953_2d7bf85454$16(Audioplayer_1587574953_2d7bf85454 playerV4, AudioItem audioItem) {
        owner = playerV4;
        item = audioItem;
    }

    @Override
    public final void onMetadataLoaded(StreamMetadata streamMetadata) {
        Audioplayer_1587574953_2d7bf85454.access$3300(owner, item, streamMetadata);
    }

    @Override
    public final void onLoadFailed(String bad_html, int httpStatus) {
        // Any other failure code leaves lastBadHtml unchanged.
        if (httpStatus == -3 || httpStatus == -1) {
            owner.lastBadHtml = bad_html;
        }
    }
}
