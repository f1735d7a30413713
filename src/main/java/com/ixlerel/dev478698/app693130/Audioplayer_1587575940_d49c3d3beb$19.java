/*
 * Removes dialog 3 and shows the unable-to-get-track-info message as a toast; a duration of 1 is
 * Toast.LENGTH_LONG.
 */
package com.ixlerel.dev478698.app693130;

import android.widget.Toast;

final class Audioplayer_1587575940_d49c3d3beb$19 
    implements Runnable {
  final Audioplayer_1587575940_d49c3d3beb player;

  Audioplayer_1587575940_d49c3d3beb$19(final Audioplayer_1587575940_d49c3d3beb paramPlayer) {
    this.player = paramPlayer;
  }
  
  @Override
  public final void run() {
    this.player.removeDialog(3);
    Toast.makeText(this.player, R.string.unable_to_get_track_info, 1).show();
  }
}
