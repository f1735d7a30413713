/*
 * Closes dialog 3 and shows a toast saying track info could not be obtained.
 */
package com.ixlerel.dev478698.app693130;

import android.widget.Toast;

final class Audioplayer_1587576851_8a7840c012$19
  implements Runnable
{
  final Audioplayer_1587576851_8a7840c012 this$0;
  
  Audioplayer_1587576851_8a7840c012$19(Audioplayer_1587576851_8a7840c012 outer)
  {
    this.this$0 = outer;
  }
  
  @Override
  public final void run()
  {
    this.this$0.removeDialog(3);
    // The duration argument 1 is Toast.LENGTH_LONG.
    Toast.makeText(this.this$0, R.string.unable_to_get_track_info, 1).show();
  }
}
