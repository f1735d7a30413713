package com.ixlerel.dev478698.app693130;

import android.widget.Toast;

/**
 * Closes dialog 3 and tells the user that track info could not be fetched.
 */
final class Audioplayer_1587575549_22a1e432ff$19 implements Runnable {
	final Audioplayer_1587575549_22a1e432ff activity;

	Audioplayer_1587575549_22a1e432ff$19(Audioplayer_1587575549_22a1e432ff activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		activity.removeDialog(3);
		// Duration 1 is Toast.LENGTH_LONG.
		Toast.makeText(activity, R.string.unable_to_get_track_info, 1).show();
	}
}
