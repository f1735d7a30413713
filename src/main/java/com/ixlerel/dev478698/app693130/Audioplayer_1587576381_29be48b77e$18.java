/*
 * Shows the track info dialog for one AudioItem when there is no lookup data. Title and URL come
 * from the item; artist, album, genre and comment are left empty, and album art loading still
 * starts.
 */
package com.ixlerel.dev478698.app693130;

final class Audioplayer_1587576381_29be48b77e$18 implements Runnable {
    final Audioplayer_1587576381_29be48b77e this$0;

    final AudioItem val$item;

    Audioplayer_1587576381_29be48b77e$18(Audioplayer_1587576381_29be48b77e audioplayer_1587576381_29be48b77e, AudioItem audioItem) {
        super();
        this$0 = audioplayer_1587576381_29be48b77e;
        val$item = audioItem;

    }

    @Override
    public final void run() {
        // Dialog 3 is the lookup progress, dialog 2 the track info.
        this$0.removeDialog(3);
        this$0.cleanAlbumArt();
        // Unlike the DialogCallback handler, this calls updateNotification before the info fields
        // are set, so it runs while the previous values are still in place.
        this$0.updateNotification();
        this$0.infoTitle = val$item.title;
        this$0.infoArtist = "";
        this$0.infoAlbum = "";
        this$0.infoGenre = "";
        this$0.infoComment = "";
        this$0.infoUrl = val$item.url;
        this$0.loadAsyncAlbumArt();
        this$0.trackInfoLoaded = true;
        this$0.showDialog(2);
    }
}
