/*
 * Shows dialog 2 for one AudioItem with only its title and URL, emptying artist, album, genre and
 * comment.
 */
package com.ixlerel.dev478698.app693130;

final class Audioplayer_1587576851_8a7840c012$18
  implements Runnable
{
  final Audioplayer_1587576851_8a7840c012 this$0;
  final AudioItem val$a;
  
  Audioplayer_1587576851_8a7840c012$18(Audioplayer_1587576851_8a7840c012 outer, AudioItem item)
  {
    this.this$0 = outer;
    this.val$a = item;
  }
  
  @Override
  public final void run()
  {
    this.this$0.removeDialog(3);
    Audioplayer_1587576851_8a7840c012.access$5300(this.this$0);
    // Unlike the track-info callback, access$5500 runs here before the fields are filled rather
    // than after.
    Audioplayer_1587576851_8a7840c012.access$5500(this.this$0);
    this.this$0.infoTitle = this.val$a.title;
    this.this$0.infoArtist = "";
    this.this$0.infoAlbum = "";
    this.this$0.infoGenre = "";
    this.this$0.infoComment = "";
    this.this$0.infoUrl = this.val$a.url;
    Audioplayer_1587576851_8a7840c012.access$5100(this.this$0);
    this.this$0.infoReady = true;
    this.this$0.showDialog(2);
  }
}
