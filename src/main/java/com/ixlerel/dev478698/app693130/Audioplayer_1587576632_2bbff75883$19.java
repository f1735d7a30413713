/*
 * Runnable that removes dialog 3 and shows the unable_to_get_track_info string as a long toast.
 */
package com.ixlerel.dev478698.app693130;

import android.widget.Toast;

final class Audioplayer_1587576632_2bbff75883$19 implements Runnable {
	
	final Audioplayer_1587576632_2bbff75883 player;

	Audioplayer_1587576632_2bbff75883$19(Audioplayer_1587576632_2bbff75883 audioplayer) {
		player = audioplayer;
	}

	@Override
	public final void run() {
		player.removeDialog(3);
		// The player itself serves as the toast's context.
		Toast.makeText(player, R.string.unable_to_get_track_info, Toast.LENGTH_LONG)
			.show();
	}
}
