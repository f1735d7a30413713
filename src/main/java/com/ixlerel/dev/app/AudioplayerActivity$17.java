/*
 * Receives track info for one item, replaces dialog 3 with dialog 2, and fills the activity's
 * track-info fields from the item and the result before the dialog is shown.
 */
package com.ixlerel.dev.app;

final class AudioplayerActivity$17 implements DialogCallback {
   // $FF: synthetic field
   final AudioplayerActivity this$0;
   // $FF: synthetic field
   final AudioItem val$item;

   AudioplayerActivity$17(AudioplayerActivity activity, AudioItem item) {
      this.this$0 = activity;
      this.val$item = item;
   }

   @Override
   public final void onTrackInfo(TrackInfo trackInfo) {
      this.this$0.removeDialog(3);
      AudioplayerActivity.access$5300(this.this$0);
      this.this$0.trackInfoTitle = this.val$item.title;
      // A null result still opens the dialog, with artist, album and year blanked so that no
      // values from an earlier item remain.
      if (trackInfo != null) {
         this.this$0.trackInfoArtist = trackInfo.artist;
         this.this$0.trackInfoAlbum = trackInfo.album;
         this.this$0.trackInfoYear = trackInfo.year;
      } else {
         this.this$0.trackInfoArtist = "";
         this.this$0.trackInfoAlbum = "";
         this.this$0.trackInfoYear = "";
      }

      this.this$0.trackInfoShoutcast = "";
      this.this$0.trackInfoDescription = this.val$item.description;
      AudioplayerActivity.access$5100(this.this$0);
      this.this$0.showingTrackInfo = true;
      AudioplayerActivity.access$5500(this.this$0);
      this.this$0.showDialog(2);
   }
}
