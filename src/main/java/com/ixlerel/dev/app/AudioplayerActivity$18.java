/*
 * Opens track info for one item when no track details are available: it drops dialog 3 and shows
 * dialog 2 with only the item's title and description.
 */
package com.ixlerel.dev.app;

final class AudioplayerActivity$18 implements Runnable {
   // $FF: synthetic field
   final AudioplayerActivity this$0;
   // $FF: synthetic field
   final AudioItem val$item;

   AudioplayerActivity$18(AudioplayerActivity activity, AudioItem item) {
      this.this$0 = activity;
      this.val$item = item;
   }

   @Override
   public final void run() {
      this.this$0.removeDialog(3);
      AudioplayerActivity.access$5300(this.this$0);
      AudioplayerActivity.access$5500(this.this$0);
      this.this$0.trackInfoTitle = this.val$item.title;
      // These blanks overwrite any artist, album, year and shoutcast values left from an item
      // shown earlier.
      this.this$0.trackInfoArtist = "";
      this.this$0.trackInfoAlbum = "";
      this.this$0.trackInfoYear = "";
      this.this$0.trackInfoShoutcast = "";
      this.this$0.trackInfoDescription = this.val$item.description;
      AudioplayerActivity.access$5100(this.this$0);
      this.this$0.showingTrackInfo = true;
      this.this$0.showDialog(2);
   }
}
