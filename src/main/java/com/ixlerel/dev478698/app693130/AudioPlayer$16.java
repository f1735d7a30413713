/*
 * Listens to an audio loader on behalf of an AudioPlayer for one AudioItem, passing stream
 * metadata on and keeping the text of error statuses.
 */
package com.ixlerel.dev478698.app693130;

final class AudioPlayer$16
  implements AudioLoader.Listener
{
  final AudioPlayer this$0;
  final AudioItem val$item;

  AudioPlayer$16(AudioPlayer paramAudioPlayer, AudioItem paramAudioItem)
  {
    this.this$0 = paramAudioPlayer;
    this.val$item = paramAudioItem;
  }

  @Override
  public final void onMetadata(StreamMetadata paramStreamMetadata)
  {
    // Hands the captured item and the new metadata to AudioPlayer.access$3300.
    AudioPlayer.access$3300(this.this$0, this.val$item, paramStreamMetadata);
  }

  @Override
  public final void onStatus(String paramString, int paramInt)
  {
    // Only status codes -3 and -1 store the message as lastStreamError; any other code, such as 0,
    // leaves it unchanged.
    if ((paramInt == -3) || (paramInt == -1)) {
      this.this$0.lastStreamError = paramString;
    }
  }
}
