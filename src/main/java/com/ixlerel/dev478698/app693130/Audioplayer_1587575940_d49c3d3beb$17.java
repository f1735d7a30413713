/*
 * Result callback for a track info lookup on one item: it removes dialog 3, resets and refills the
 * player's info fields, then shows dialog 2. Title and description always come from the item.
 * Artist, album and year come from the result, or become empty strings when it is null, and the
 * shoutcast field is always cleared.
 */
package com.ixlerel.dev478698.app693130;

final class Audioplayer_1587575940_d49c3d3beb$17 
    implements DialogCallback {
  final Audioplayer_1587575940_d49c3d3beb player;
  final AudioItem item;

  Audioplayer_1587575940_d49c3d3beb$17(final Audioplayer_1587575940_d49c3d3beb paramPlayer, final AudioItem paramItem) {
    this.player = paramPlayer;
    this.item = paramItem;
  }
  
  @Override
  public final void onResult(final TrackInfo trackInfo) {
    this.player.removeDialog(3);
    Audioplayer_1587575940_d49c3d3beb.clearTrackInfo(this.player);
    this.player.title = this.item.title;
    if (trackInfo != null) {
      this.player.artist = trackInfo.artist;
      this.player.album = trackInfo.album;
      this.player.year = trackInfo.year;
    } else {
      this.player.artist = "";
      this.player.album = "";
      this.player.year = "";
    }
    this.player.shoutcast = "";
    this.player.description = this.item.description;
    // All fields are set before refreshTrackInfo, so it sees the new values.
    Audioplayer_1587575940_d49c3d3beb.refreshTrackInfo(this.player);
    this.player.showingTrackInfo = true;
    Audioplayer_1587575940_d49c3d3beb.hideTrackInfo(this.player);
    this.player.showDialog(2);
  }
}
