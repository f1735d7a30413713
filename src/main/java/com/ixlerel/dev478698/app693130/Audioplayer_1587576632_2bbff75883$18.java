/*
 * Runnable that shows dialog 2 for one item using only its title and description, with artist,
 * album, year and shoutcast set to empty strings.
 */
package com.ixlerel.dev478698.app693130;

final class Audioplayer_1587576632_2bbff75883$18 implements Runnable
{

    final Audioplayer_1587576632_2bbff75883 player;
    final AudioItem item;

    Audioplayer_1587576632_2bbff75883$18(Audioplayer_1587576632_2bbff75883 audioplayer, AudioItem audioitem)
    {
        player = audioplayer;
        item = audioitem;
    }

    @Override
    public final void run()
    {
        player.removeDialog(3);
        player.clearTrackInfo();
        // Unlike the TrackInfoListener, this hides the progress indicator before the fields are
        // set and reads no track info at all.
        player.hideTrackInfoProgress();
        player.trackTitle = item.title;
        player.trackArtist = "";
        player.trackAlbum = "";
        player.trackYear = "";
        player.trackShoutcast = "";
        player.trackDescription = item.description;
        player.updateTrackInfoText();
        // we are showing data
        player.showingTrackInfo = true;
        // showingTrackInfo is already true when showDialog(2) is called.
        player.showDialog(2);
    }
}
