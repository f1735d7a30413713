/*
 * Listener bound to one audio item: it records some errors on the activity and passes stream
 * metadata back to it through access$3300.
 */
package com.ixlerel.dev478698.app693130;

final class Audioplayer_1587574813_03b4455b40$16 implements AudioLoader.Listener {
  final AudioItem item;
  final Audioplayer_1587574813_03b4455b40 this$0;

  Audioplayer_1587574813_03b4455b40$16(Audioplayer_1587574813_03b4455b40 activity, AudioItem audioitem) {
    this.this$0 = activity;
    this.item = audioitem;
  }

  @Override
  public final void onError(String s, int type) {
    switch (type) {
      default:
        break;
      case -1:
      case -3:
        this.this$0.lastErrorMessage = s;
    }
  }

  @Override
  public final void onMetadata(StreamMetadata metadata) {
    Audioplayer_1587574813_03b4455b40.access$3300(this.this$0, this.item, metadata);
  }
}
