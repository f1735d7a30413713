/*
 * Listener bound to one player and one audio item. Metadata goes to the player's track info
 * display. For error codes -3 or -1 the returned HTML is kept on the player, and any other error
 * code is ignored.
 */
package com.ixlerel.dev478698.app693130;

final class Audioplayer_1587575940_d49c3d3beb$16 
    implements AudioLoader.Listener {
  final Audioplayer_1587575940_d49c3d3beb player;
  final AudioItem item;

  Audioplayer_1587575940_d49c3d3beb$16(final Audioplayer_1587575940_d49c3d3beb paramPlayer, final AudioItem paramItem) {
    this.player = paramPlayer;
    this.item = paramItem;
  }
  
  @Override
  public final void onMetadata(final StreamMetadata metadata) {
    Audioplayer_1587575940_d49c3d3beb.showTrackInfo(this.player, this.item, metadata);
  }
  
  @Override
  public final void onError(final String html, final int code) {
    if ((code == -3) || (code == -1)) {
      this.player.lastBadHtml = html;
    }
  }
}
