/*
 * Passes stream metadata for one audio item to the player's track-info display. On error codes -3
 * or -1 it keeps the raw response text on the player.
 */
package com.ixlerel.dev478698.app693130;

final class AudioplayerMetadataListener implements AudioLoader.Listener {

    private final Audioplayer_1587575815_de04d0779e player;

    private final AudioItem item;

    AudioplayerMetadataListener(Audioplayer_1587575815_de04d0779e player, AudioItem item) {
        this.player = player;
        this.item = item;
    }

    @Override
    public final void onStreamMetadata(StreamMetadata metadata) {
        player.showTrackInfo(item, metadata);
    }

    @Override
    public final void onError(String response, int error) {
        // Any other error code is ignored. A matching code overwrites any response stored earlier.
        if (error == -3 || error == -1) {
            player.lastBadHtml = response;
        }
    }

}
