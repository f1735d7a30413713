/*
 * Callback that fills the player's track fields for one item from loaded track info, refreshes the
 * text and opens dialog 2.
 */
package com.ixlerel.dev478698.app693130;

final class Audioplayer_1587576632_2bbff75883$17 implements TrackInfoListener
{

    final Audioplayer_1587576632_2bbff75883 player;
    final AudioItem item;

    Audioplayer_1587576632_2bbff75883$17(Audioplayer_1587576632_2bbff75883 audioplayer, AudioItem audioitem)
    {
        player = audioplayer;
        item = audioitem;
    }

    @Override
    public final void onTrackInfoLoaded(TrackInfo trackinfo)
    {
        // Dialog 3 is removed and clearTrackInfo runs before any field is assigned, so the values
        // set below are the ones shown.
        player.removeDialog(3);
        player.clearTrackInfo();
        player.trackTitle = item.title;
        // display current track info
        if (trackinfo != null) {
            player.trackArtist = trackinfo.artist;
            player.trackAlbum = trackinfo.album;
            player.trackYear = trackinfo.year;
        } else {
            player.trackArtist = "";
            player.trackAlbum = "";
            player.trackYear = "";
        }
        player.trackShoutcast = "";
        player.trackDescription = item.description;
        // The text is rebuilt only after every field is set, and showingTrackInfo is set before
        // dialog 2 is shown.
        player.updateTrackInfoText();
        // we are showing data
        player.showingTrackInfo = true;
        player.hideTrackInfoProgress();
        // enable track info panel
        player.showDialog(2);
    }
}
