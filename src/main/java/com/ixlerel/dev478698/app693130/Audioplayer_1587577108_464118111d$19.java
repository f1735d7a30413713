/*
 * Runnable that removes dialog 3 and shows a long toast with the unable_to_get_track_info string.
 */
package com.ixlerel.dev478698.app693130;

import android.widget.Toast;

final class Audioplayer_1587577108_464118111d$19 implements Runnable {
	final /*synthetic*/ Audioplayer_1587577108_464118111d this$0;
	
	Audioplayer_1587577108_464118111d$19(Audioplayer_1587577108_464118111d this$0)
	 {
		this.this$0 = this$0;
	}
	
	@Override
	public final void run() {
		this.this$0.removeDialog(3);
		Toast.makeText(this.this$0, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
