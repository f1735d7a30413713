/*
 * Callback that takes a looked-up TrackInfo for one audio item, fills the player's track-info
 * fields from it, then shows the info panel, the info button and dialog 2 after removing dialog 3.
 * Title and description always come from the item, never from the result.
 */
package com.ixlerel.dev478698.app693130;

final class AudioplayerTrackInfoCallback
        implements DialogCallback {

    private final Audioplayer_1587575815_de04d0779e player;

    private final AudioItem item;

    AudioplayerTrackInfoCallback(Audioplayer_1587575815_de04d0779e player, AudioItem item) {
        this.player = player;
        this.item = item;
    }

    @Override
    public final void onResult(TrackInfo result) {
        player.removeDialog(3);
        player.hideInfoPanel();
        player.trackInfoTitle = item.title;
        // A null result still opens the panel, with empty artist, album and year instead of values
        // from an earlier track.
        if (result != null) {
            player.trackInfoArtist = result.artist;
            player.trackInfoAlbum = result.album;
            player.trackInfoYear = result.year;
        } else {
            player.trackInfoArtist = "";
            player.trackInfoAlbum = "";
            player.trackInfoYear = "";
        }
        player.trackInfoShoutcast = "";
        player.trackInfoDescription = item.description;
        player.showInfoPanel();
        player.showingTrackInfo = true;
        player.showInfoButton();
        player.showDialog(2);

    }

}
