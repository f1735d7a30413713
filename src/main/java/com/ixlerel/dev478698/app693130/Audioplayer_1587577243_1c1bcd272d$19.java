/*
 * Closes dialog 3 and shows a long toast saying the track info could not be fetched.
 */
package com.ixlerel.dev478698.app693130;

import android.widget.Toast;

final class TrackInfoErrorRunnable
	implements Runnable
{

	final Audioplayer_1587577243_1c1bcd272d audioplayer;

	TrackInfoErrorRunnable(Audioplayer_1587577243_1c1bcd272d audioplayer1)
	{
		audioplayer = audioplayer1;
	}

	@Override
	public final void run()
	{
		audioplayer.removeDialog(3);
		Toast.makeText(audioplayer, R.string.unable_to_get_track_info, 1).show();
	}
}
