/*
 * Forwards stream metadata for one AudioItem to the outer object and records selected loader
 * errors.
 */
package com.ixlerel.dev478698.app693130;

final class Audioplayer_1587576851_8a7840c012$16
  implements AudioLoader.Listener
{
  final Audioplayer_1587576851_8a7840c012 this$0;
  final AudioItem val$a;
  
  Audioplayer_1587576851_8a7840c012$16(Audioplayer_1587576851_8a7840c012 outer, AudioItem item)
  {
    this.this$0 = outer;
    this.val$a = item;
  }
  
  @Override
  public final void onMetadata(StreamMetadata metadata)
  {
    Audioplayer_1587576851_8a7840c012.access$3300(this.this$0, this.val$a, metadata);
  }
  
  @Override
  public final void onError(String message, int code)
  {
    // Only codes -3 and -1 set errorMessage; any other code is ignored and leaves the earlier
    // message in place.
    if ((code == -3) || (code == -1)) {
      this.this$0.errorMessage = message;
    }
  }
}
