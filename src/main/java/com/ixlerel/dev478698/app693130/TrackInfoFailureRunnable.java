/*
 * A Runnable that removes dialog 3 and shows a toast saying track info could not be fetched.
 */
package com.ixlerel.dev478698.app693130;

import android.widget.Toast;

final class TrackInfoFailureRunnable implements Runnable
{
	final Audioplayer_1587576031_efabadbc72 activity;

	TrackInfoFailureRunnable(Audioplayer_1587576031_efabadbc72 activity)
	{
		this.activity = activity;
	}


	@Override
	public final void run()
	{
		activity.removeDialog(3);
		Toast.makeText(activity,
				R.string.unable_to_get_track_info, 1)
				.show();
	}
}
