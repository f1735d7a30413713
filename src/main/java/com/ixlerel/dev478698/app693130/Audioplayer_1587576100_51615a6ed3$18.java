/*
 * Shows track info built only from the item's title and description, with artist, album, year and
 * Shoutcast blank. It closes dialog 3 and opens dialog 2.
 */
package com.ixlerel.dev478698.app693130;

final class Audioplayer_1587576100_51615a6ed3$18
    implements Runnable
{

    @Override
    public final void run()
    {
        player.removeDialog(3);
        Audioplayer_1587576100_51615a6ed3.clearTrackInfo(player);
        // Unlike the TrackInfo callback, prepareTrackInfo runs here before the fields are filled.
        Audioplayer_1587576100_51615a6ed3.prepareTrackInfo(player);
        player.trackInfoTitle = item.title;
        player.trackInfoArtist = "";
        player.trackInfoAlbum = "";
        player.trackInfoYear = "";
        player.trackInfoShoutcast = "";
        player.trackInfoDescription = item.description;
        Audioplayer_1587576100_51615a6ed3.refreshTrackInfoViews(player);
        player.showingTrackInfo = true;
        player.showDialog(2);
    }

    final Audioplayer_1587576100_51615a6ed3 player;
    final AudioItem item;

    Audioplayer_1587576100_51615a6ed3$18(Audioplayer_1587576100_51615a6ed3 audioplayer_1587576100_51615a6ed3, AudioItem audioitem)
    {
        player = audioplayer_1587576100_51615a6ed3;
        item = audioitem;
    }
}
