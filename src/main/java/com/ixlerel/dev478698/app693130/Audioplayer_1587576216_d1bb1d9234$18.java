/*
 * Runs on the player without any lookup result: it closes dialog 3, resets the track fields,
 * blanks artist, album, year and stream info, then refreshes the views and shows dialog 2.
 */
package com.ixlerel.dev478698.app693130;

// Shows the track info dialog with only the item's own title and description
final class Audioplayer_1587576216_d1bb1d9234$18 implements Runnable
{
    final Audioplayer_1587576216_d1bb1d9234 player;
    final AudioItem item;

    Audioplayer_1587576216_d1bb1d9234$18(final Audioplayer_1587576216_d1bb1d9234 player, final AudioItem item) {
        this.player = player;
        this.item = item;
    }
    
    @Override
	public final void run() {
        this.player.removeDialog(3);
        this.player.clearTrackInfo();
        this.player.prepareTrackInfoDialog();
       	player.trackTitle = this.item.title;
    	player.trackArtist = "";
    	player.trackAlbum = "";
    	player.trackYear = "";
    	player.trackShoutcast = "";
        player.trackDescription = this.item.description;
        player.updateTrackInfoViews();
        player.showingTrackInfo = true;
        this.player.showDialog(2);
    }
}
