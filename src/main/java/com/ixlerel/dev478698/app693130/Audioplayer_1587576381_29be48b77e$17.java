/*
 * Handles the result of a track info lookup for one AudioItem. It closes the progress dialog and
 * fills the player's info fields from the returned TrackInfo, or with blanks. It then starts album
 * art loading, refreshes the notification and shows the info dialog.
 */
package com.ixlerel.dev478698.app693130;

final class Audioplayer_1587576381_29be48b77e$17 implements DialogCallback {
    final Audioplayer_1587576381_29be48b77e this$0;

    final AudioItem val$item;

    Audioplayer_1587576381_29be48b77e$17(Audioplayer_1587576381_29be48b77e audioplayer_1587576381_29be48b77e, AudioItem audioItem) {
        super();
        this$0 = audioplayer_1587576381_29be48b77e;
        val$item = audioItem;
    }

    @Override // com.ixlerel.dev478698.app693130.DialogCallback
    public final void onTrackInfo(TrackInfo ti) {
        // Dialog 3 is the lookup progress, dialog 2 the track info.
        this$0.removeDialog(3);
        // Old art is cleared before the fields change, so loadAsyncAlbumArt below requests art for
        // this item only.
        this$0.cleanAlbumArt();
        this$0.infoTitle = val$item.title;
        // A null TrackInfo still leads to the dialog, with artist, album and genre set to empty
        // strings instead of null.
        if (ti != null) {
            this$0.infoArtist = ti.artist;
            this$0.infoAlbum = ti.album;
            this$0.infoGenre = ti.genre;
        } else {
            this$0.infoArtist = "";
            this$0.infoAlbum = "";
            this$0.infoGenre = "";
        }
        this$0.infoComment = "";
        this$0.infoUrl = val$item.url;
        this$0.loadAsyncAlbumArt();
        this$0.trackInfoLoaded = true;
        this$0.updateNotification();
        this$0.showDialog(2);
    }
}
