/*
 * Runs on behalf of an AudioPlayer to close dialog 3 and show a long toast saying the track info
 * could not be fetched.
 */
package com.ixlerel.dev478698.app693130;

import android.widget.Toast;

final class AudioPlayer$19
  implements Runnable
{
  final AudioPlayer this$0;

  AudioPlayer$19(AudioPlayer paramAudioPlayer)
  {
    this.this$0 = paramAudioPlayer;
  }

  @Override
  public final void run()
  {
    this.this$0.removeDialog(3);
    // The literal 1 is the value of Toast.LENGTH_LONG.
    Toast.makeText(this.this$0, R.string.unable_to_get_track_info, 1).show();
  }
}
