/*
 * Runnable for one audio item: it closes dialog 3 and shows dialog 2 with only the item's URL and
 * description, leaving artist, title, album and comment empty.
 */
package com.ixlerel.dev478698.app693130;

final class Audioplayer_1587574813_03b4455b40$18 implements Runnable {
  final AudioItem item;
  final Audioplayer_1587574813_03b4455b40 this$0;

  Audioplayer_1587574813_03b4455b40$18(Audioplayer_1587574813_03b4455b40 activity, AudioItem audioitem) {
    this.this$0 = activity;
    this.item = audioitem;
  }

  @Override
  public final void run() {
    this.this$0.removeDialog(3);
    Audioplayer_1587574813_03b4455b40.access$5300(this.this$0);
    // Unlike the dialog callback, access$5500 runs here before the info fields are set, not after
    // access$5100.
    Audioplayer_1587574813_03b4455b40.access$5500(this.this$0);
    this.this$0.infoUrl = this.item.url;
    this.this$0.infoArtist = "";
    this.this$0.infoTitle = "";
    this.this$0.infoAlbum = "";
    this.this$0.infoComment = "";
    this.this$0.infoDescription = this.item.description;
    Audioplayer_1587574813_03b4455b40.access$5100(this.this$0);
    this.this$0.infoAvailable = true;
    this.this$0.showDialog(2);
  }
}
