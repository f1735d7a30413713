/*
 * Handles the dialog result for one item: it closes dialog 3, refills the player's track fields
 * from the item and from info, blanking artist, album and year when info is null, then refreshes
 * the views and shows dialog 2.
 */
package com.ixlerel.dev478698.app693130;

 final class Audioplayer_1587576216_d1bb1d9234$17 implements DialogCallback
{
    final Audioplayer_1587576216_d1bb1d9234 player;
    final AudioItem item;

    Audioplayer_1587576216_d1bb1d9234$17(final Audioplayer_1587576216_d1bb1d9234 player, final AudioItem item) {
        this.player = player;
        this.item = item;
    }
    
    @Override
	public final void onResult(TrackInfo info) {
        this.player.removeDialog(3);
        this.player.clearTrackInfo();
        player.trackTitle = this.item.title;
        if (info != null) {
        	player.trackArtist = info.artist;
        	player.trackAlbum = info.album;
        	player.trackYear = info.year;
        }
        else {
        	player.trackArtist = "";
        	player.trackAlbum = "";
        	player.trackYear = "";
        }
       	player.trackShoutcast = "";
        player.trackDescription = this.item.description;
        // All fields are set before the views and dialog are refreshed, so they show this item.
        player.updateTrackInfoViews();
        player.showingTrackInfo = true;
        this.player.prepareTrackInfoDialog();
        this.player.showDialog(2);
    }
}
