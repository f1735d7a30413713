/*
 * Removes dialog 3 from the owner and shows a long toast with the unable_to_get_track_info string,
 * using the owner as context.
 */
package com.ixlerel.dev478698.app693130;

import android.widget.Toast;

final class TrackInfoErrorRunnable implements Runnable {
	final Audioplayer_1587576473_721831498f owner;

	TrackInfoErrorRunnable(Audioplayer_1587576473_721831498f owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		owner.removeDialog(3);
		Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
