/*
 * Runnable that closes dialog 3 and shows a long toast saying that track info could not be
 * obtained.
 */
package com.ixlerel.dev478698.app693130;

import android.widget.Toast;

final class Audioplayer_1587574813_03b4455b40$19 implements Runnable {
  final Audioplayer_1587574813_03b4455b40 this$0;

  Audioplayer_1587574813_03b4455b40$19(Audioplayer_1587574813_03b4455b40 activity) {
    this.this$0 = activity;
  }

  @Override
  public final void run() {
    this.this$0.removeDialog(3);
    Toast.makeText(this.this$0, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
  }
}
