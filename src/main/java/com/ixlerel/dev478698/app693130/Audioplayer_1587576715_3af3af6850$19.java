/*
 * Runnable that closes dialog 3 and shows a long toast with the unable_to_get_track_info string,
 * using the player as the toast's context.
 */
package com.ixlerel.dev478698.app693130;

import android.widget.Toast;

final class Audioplayer_1587576715_3af3af6850$19 implements Runnable {

	final Audioplayer_1587576715_3af3af6850 audioplayer;

	Audioplayer_1587576715_3af3af6850$19(Audioplayer_1587576715_3af3af6850 audioplayer_) {
		audioplayer = audioplayer_;
	}

	@Override
	public final void run() {
		audioplayer.removeDialog(3);
		Toast.makeText(audioplayer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
