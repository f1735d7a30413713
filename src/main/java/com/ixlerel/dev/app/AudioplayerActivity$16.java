/*
 * Receives events from one audio load and passes its stream metadata, with the item it was created
 * for, to the activity.
 */
package com.ixlerel.dev.app;

final class AudioplayerActivity$16 implements AudioLoader.Listener {
   // $FF: synthetic field
   final AudioplayerActivity this$0;
   // $FF: synthetic field
   final AudioItem val$item;

   AudioplayerActivity$16(AudioplayerActivity activity, AudioItem item) {
      this.this$0 = activity;
      this.val$item = item;
   }

   @Override
   public final void onStreamMetadata(StreamMetadata metadata) {
      AudioplayerActivity.access$3300(this.this$0, this.val$item, metadata);
   }

   @Override
   public final void onHtmlError(String html, int errorType) {
      // Only error types -3 and -1 store the HTML; other error types are ignored.
      if (errorType == -3 || errorType == -1) {
         this.this$0.lastBadHtml = html;
      }

   }
}
