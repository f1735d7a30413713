/*
 * Removes dialog 3 and shows a long toast, on the outer player's context, saying the track info
 * could not be fetched.
 */
package com.ixlerel.dev478698.app693130;

import android.widget.Toast;

/*synthetic*/ final class Audioplayer_1587577029_db2ce774fa$19 implements Runnable {
	final Audioplayer_1587577029_db2ce774fa this$0;
	
	Audioplayer_1587577029_db2ce774fa$19(Audioplayer_1587577029_db2ce774fa this$0) {
		this.this$0 = this$0;
	}

	@Override
	public final void run() {
		this$0.removeDialog(3);
		Toast.makeText(this$0, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
