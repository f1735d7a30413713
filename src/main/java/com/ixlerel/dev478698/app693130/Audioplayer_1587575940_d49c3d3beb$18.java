/*
 * Shows the item's title and description with artist, album, year and shoutcast all blank. It
 * follows the same steps as the lookup callback but has no result to use, and it calls
 * hideTrackInfo before filling the fields instead of after refreshTrackInfo.
 */
package com.ixlerel.dev478698.app693130;

final class Audioplayer_1587575940_d49c3d3beb$18 
    implements Runnable {
  final Audioplayer_1587575940_d49c3d3beb player;
  final AudioItem item;

  Audioplayer_1587575940_d49c3d3beb$18(final Audioplayer_1587575940_d49c3d3beb paramPlayer, final AudioItem paramItem) {
    this.player = paramPlayer;
    this.item = paramItem;
  }
  
  @Override
  public final void run() {
    this.player.removeDialog(3);
    Audioplayer_1587575940_d49c3d3beb.clearTrackInfo(this.player);
    Audioplayer_1587575940_d49c3d3beb.hideTrackInfo(this.player);
    this.player.title = this.item.title;
    this.player.artist = "";
    this.player.album = "";
    this.player.year = "";
    this.player.shoutcast = "";
    this.player.description = this.item.description;
    Audioplayer_1587575940_d49c3d3beb.refreshTrackInfo(this.player);
    this.player.showingTrackInfo = true;
    this.player.showDialog(2);
  }
}
