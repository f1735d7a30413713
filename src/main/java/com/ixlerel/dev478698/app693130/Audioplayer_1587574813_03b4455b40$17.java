/*
 * Dialog callback for one audio item: it closes dialog 3, fills the activity's info fields from
 * the returned track details, marks info as available and shows dialog 2.
 */
package com.ixlerel.dev478698.app693130;

final class Audioplayer_1587574813_03b4455b40$17 implements DialogCallback {
  final AudioItem item;
  final Audioplayer_1587574813_03b4455b40 this$0;

  Audioplayer_1587574813_03b4455b40$17(Audioplayer_1587574813_03b4455b40 activity, AudioItem audioitem) {
    this.this$0 = activity;
    this.item = audioitem;
  }

  @Override
  public final void onResult(TrackInfo trackinfo) {
    this.this$0.removeDialog(3);
    Audioplayer_1587574813_03b4455b40.access$5300(this.this$0);
    this.this$0.infoUrl = this.item.url;
    // A null result still opens the info dialog, with artist, title and album empty and with the
    // item's URL and description filled in.
    if (trackinfo != null) {
      this.this$0.infoArtist = trackinfo.artist;
      this.this$0.infoTitle = trackinfo.title;
      this.this$0.infoAlbum = trackinfo.album;
    } else {
      this.this$0.infoArtist = "";
      this.this$0.infoTitle = "";
      this.this$0.infoAlbum = "";
    }
    this.this$0.infoComment = "";
    this.this$0.infoDescription = this.item.description;
    Audioplayer_1587574813_03b4455b40.access$5100(this.this$0);
    this.this$0.infoAvailable = true;
    Audioplayer_1587574813_03b4455b40.access$5500(this.this$0);
    this.this$0.showDialog(2);
  }
}
