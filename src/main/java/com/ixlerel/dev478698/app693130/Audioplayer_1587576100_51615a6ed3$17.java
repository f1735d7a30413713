/*
 * Fills in track info once a TrackInfo arrives: it closes dialog 3, clears the player's fields and
 * refills them from the item and the TrackInfo, then shows dialog 2.
 */
package com.ixlerel.dev478698.app693130;

final class Audioplayer_1587576100_51615a6ed3$17
    implements DialogCallback
{

    @Override
    public final void onTrackInfo(TrackInfo trackinfo)
    {
        player.removeDialog(3);
        Audioplayer_1587576100_51615a6ed3.clearTrackInfo(player);
        player.trackInfoTitle = item.title;
        // A null TrackInfo yields empty strings rather than nulls, so the views show blanks.
        if (trackinfo != null)
        {
            player.trackInfoArtist = trackinfo.artist;
            player.trackInfoAlbum = trackinfo.album;
            player.trackInfoYear = trackinfo.year;
        } else
        {
            player.trackInfoArtist = "";
            player.trackInfoAlbum = "";
            player.trackInfoYear = "";
        }
        // This path never sets Shoutcast data.
        player.trackInfoShoutcast = "";
        player.trackInfoDescription = item.description;
        // The fields are set before the views are refreshed. showingTrackInfo and prepareTrackInfo
        // then run before the dialog opens.
        Audioplayer_1587576100_51615a6ed3.refreshTrackInfoViews(player);
        player.showingTrackInfo = true;
        Audioplayer_1587576100_51615a6ed3.prepareTrackInfo(player);
        player.showDialog(2);
    }

    final Audioplayer_1587576100_51615a6ed3 player;
    final AudioItem item;

    Audioplayer_1587576100_51615a6ed3$17(Audioplayer_1587576100_51615a6ed3 audioplayer_1587576100_51615a6ed3, AudioItem audioitem)
    {
        player = audioplayer_1587576100_51615a6ed3;
        item = audioitem;
    }
}
