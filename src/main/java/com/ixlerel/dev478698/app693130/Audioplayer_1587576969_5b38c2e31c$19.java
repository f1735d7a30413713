package com.ixlerel.dev478698.app693130;

import android.widget.Toast;

/**
 * Removes dialog 3 and shows a long toast with the unable_to_get_track_info message, using the
 * player as the toast's context.
 */
final class TrackInfoErrorRunnable implements Runnable {

	final Audioplayer_1587576969_5b38c2e31c player;

	TrackInfoErrorRunnable(final Audioplayer_1587576969_5b38c2e31c player) {
		this.player=player;
	}
	
	@Override
	public final void run() {
		player.removeDialog(3);
		Toast.makeText(player, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}

}
