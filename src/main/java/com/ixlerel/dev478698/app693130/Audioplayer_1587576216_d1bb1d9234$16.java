/*
 * Receives the result of a stream metadata load for one audio item: success shows that item's
 * track info with the metadata on the player, and error codes -1 and -3 keep the message body in
 * the player's lastBadHtml.
 */
package com.ixlerel.dev478698.app693130;

 final class Audioplayer_1587576216_d1bb1d9234$16 implements StreamMetadataLoader.AudioLoadListener
{
    final Audioplayer_1587576216_d1bb1d9234 player;
    final AudioItem item;

    Audioplayer_1587576216_d1bb1d9234$16(final Audioplayer_1587576216_d1bb1d9234 player, final AudioItem item) {
        this.player = player;
        this.item = item;
    }
    
    @Override
	public final void onMetadataLoaded(StreamMetadata metadata) {
        this.player.showTrackInfo(this.item, metadata);
        }

    @Override
    public final void onError(String messageBody, int code) {
        switch (code) {
            case -1:
            case -3: {
                this.player.lastBadHtml = messageBody;
            }
            default: {
            }
        }
    }
}
