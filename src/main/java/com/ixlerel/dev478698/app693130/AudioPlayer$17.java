/*
 * Handles a track-info result for one AudioItem: it closes dialog 3, fills the player's trackInfo
 * fields from the result and the item, and opens dialog 2.
 */
package com.ixlerel.dev478698.app693130;

final class AudioPlayer$17
  implements DialogCallback
{
  final AudioPlayer this$0;
  final AudioItem val$item;

  AudioPlayer$17(AudioPlayer paramAudioPlayer, AudioItem paramAudioItem)
  {
    this.this$0 = paramAudioPlayer;
    this.val$item = paramAudioItem;
  }

  @Override
  public final void onTrackInfo(TrackInfo paramTrackInfo)
  {
    this.this$0.removeDialog(3);
    AudioPlayer.access$5300(this.this$0);
    this.this$0.trackInfoTitle = this.val$item.title;
    // A null result still opens dialog 2, with the item's title and url and empty artist, album
    // and genre.
    if (paramTrackInfo != null)
    {
      this.this$0.trackInfoArtist = paramTrackInfo.artist;
      this.this$0.trackInfoAlbum = paramTrackInfo.album;
      this.this$0.trackInfoGenre = paramTrackInfo.genre;
    }
    else
    {
      this.this$0.trackInfoArtist = "";
      this.this$0.trackInfoAlbum = "";
      this.this$0.trackInfoGenre = "";
    }
    // The comment is cleared whether or not track info arrived.
    this.this$0.trackInfoComment = "";
    this.this$0.trackInfoUrl = this.val$item.url;
    AudioPlayer.access$5100(this.this$0);
    // Set after access$5100 and before access$5500 and showDialog(2) are called.
    this.this$0.trackInfoShown = true;
    AudioPlayer.access$5500(this.this$0);
    this.this$0.showDialog(2);
  }
}
