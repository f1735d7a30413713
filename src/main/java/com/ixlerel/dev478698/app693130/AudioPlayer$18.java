/*
 * Runs on behalf of an AudioPlayer to show the track-info dialog for one AudioItem with only its
 * title and url, leaving artist, album, genre and comment empty.
 */
package com.ixlerel.dev478698.app693130;

final class AudioPlayer$18
  implements Runnable
{
  final AudioPlayer this$0;
  final AudioItem val$item;

  AudioPlayer$18(AudioPlayer paramAudioPlayer, AudioItem paramAudioItem)
  {
    this.this$0 = paramAudioPlayer;
    this.val$item = paramAudioItem;
  }

  @Override
  public final void run()
  {
    this.this$0.removeDialog(3);
    AudioPlayer.access$5300(this.this$0);
    // Unlike the track-info callback, this runs access$5500 before the fields are filled instead
    // of after trackInfoShown is set.
    AudioPlayer.access$5500(this.this$0);
    this.this$0.trackInfoTitle = this.val$item.title;
    this.this$0.trackInfoArtist = "";
    this.this$0.trackInfoAlbum = "";
    this.this$0.trackInfoGenre = "";
    this.this$0.trackInfoComment = "";
    this.this$0.trackInfoUrl = this.val$item.url;
    AudioPlayer.access$5100(this.this$0);
    this.this$0.trackInfoShown = true;
    this.this$0.showDialog(2);
  }
}
