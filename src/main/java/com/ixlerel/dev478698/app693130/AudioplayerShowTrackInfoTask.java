/*
 * Runnable that shows the track-info panel for one audio item using only the item's title and
 * description. It sets artist, album, year and shoutcast to empty strings so nothing is left over
 * from an earlier track. It removes dialog 3, switches panel and button, sets showingTrackInfo and
 * opens dialog 2, in that order, on each run.
 */
package com.ixlerel.dev478698.app693130;

final class AudioplayerShowTrackInfoTask
        implements Runnable {

    private final Audioplayer_1587575815_de04d0779e player;

    private final AudioItem item;

    AudioplayerShowTrackInfoTask(Audioplayer_1587575815_de04d0779e player, AudioItem item) {
        this.player = player;
        this.item = item;
    }

    @Override
    public final void run() {
        player.removeDialog(3);
        player.hideInfoPanel();
        player.showInfoButton();
        player.trackInfoTitle = item.title;
        player.trackInfoArtist = "";
        player.trackInfoAlbum = "";
        player.trackInfoYear = "";
        player.trackInfoShoutcast = "";
        player.trackInfoDescription = item.description;
        player.showInfoPanel();
        player.showingTrackInfo = true;
        player.showDialog(2);

    }

}
