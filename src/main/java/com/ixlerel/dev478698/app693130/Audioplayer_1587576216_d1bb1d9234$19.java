/*
 * Reports a failed track-info lookup: it closes dialog 3 and shows a long toast (duration 1 is
 * Toast.LENGTH_LONG) with the unable-to-get-track-info message.
 */
package com.ixlerel.dev478698.app693130;

import android.widget.Toast;

final class Audioplayer_1587576216_d1bb1d9234$19 implements Runnable
{
    final Audioplayer_1587576216_d1bb1d9234 player;

    Audioplayer_1587576216_d1bb1d9234$19(final Audioplayer_1587576216_d1bb1d9234 player) {
        this.player = player;
    }
    
    @Override
	public final void run() {
        player.removeDialog(3);
        Toast.makeText(player, R.string.unable_to_get_track_info, 1).show();
    }
}
