package com.ixlerel.dev478698.app693130;

import android.widget.Toast;

/**
 * In the event of track information extraction error, closes the progress
 * dialog and reports the error in a toast.
 */
final class TrackInfoErrorTask implements Runnable {

	TrackInfoErrorTask(Audioplayer_1587576280_30fa54e2f6 owner) {
		super();
		this.owner = owner;
	}

	private final Audioplayer_1587576280_30fa54e2f6 owner;

	@Override
	public final void run() {
		// Dialog 3 is removed before the toast, so it does not stay open after the failure.
		owner.removeDialog(3);
		Toast.makeText(owner, R.string.unable_to_get_track_info,
				Toast.LENGTH_LONG).show();
	}
}
