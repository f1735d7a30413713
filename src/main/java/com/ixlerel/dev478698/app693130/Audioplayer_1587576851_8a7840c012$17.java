/*
 * Fills the outer object's track-info fields for one AudioItem once details arrive, then replaces
 * dialog 3 with dialog 2.
 */
package com.ixlerel.dev478698.app693130;

final class Audioplayer_1587576851_8a7840c012$17
  implements DialogCallback
{
  final Audioplayer_1587576851_8a7840c012 this$0;
  final AudioItem val$a;
  
  Audioplayer_1587576851_8a7840c012$17(Audioplayer_1587576851_8a7840c012 outer, AudioItem item)
  {
    this.this$0 = outer;
    this.val$a = item;
  }
  
  @Override
  public final void onTrackInfo(TrackInfo trackInfo)
  {
    this.this$0.removeDialog(3);
    Audioplayer_1587576851_8a7840c012.access$5300(this.this$0);
    this.this$0.infoTitle = this.val$a.title;
    // Without track info the artist, album and genre fields become empty strings, so values from
    // an earlier item are not shown.
    if (trackInfo != null)
    {
      this.this$0.infoArtist = trackInfo.artist;
      this.this$0.infoAlbum = trackInfo.album;
      this.this$0.infoGenre = trackInfo.genre;
    }
    else
    {
      this.this$0.infoArtist = "";
      this.this$0.infoAlbum = "";
      this.this$0.infoGenre = "";
    }
    this.this$0.infoComment = "";
    this.this$0.infoUrl = this.val$a.url;
    Audioplayer_1587576851_8a7840c012.access$5100(this.this$0);
    // Set after every field is filled and before dialog 2 is shown.
    this.this$0.infoReady = true;
    Audioplayer_1587576851_8a7840c012.access$5500(this.this$0);
    this.this$0.showDialog(2);
  }
}
