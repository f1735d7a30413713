/*
 * Resets the activity's track-info fields, then shows the track-info dialog filled only from the
 * audio item's title and description. It is built as a Runnable so it can be posted to run later.
 */
package com.ixlerel.dev478698.app693130;

final class ShowTrackInfoTask implements Runnable {
    ShowTrackInfoTask(Audioplayer_1587577166_70be26a813 activity, AudioItem item) {
        this.activity=activity;
        this.item=item;
    }

    final Audioplayer_1587577166_70be26a813 activity;
    final AudioItem item;

    @Override
    public final void run() {
        this.activity.removeDialog(3);
        this.activity.cancelTrackInfoRequest();
        this.activity.prepareTrackInfoDialog();
        this.activity.trackInfoTitle = this.item.title;
        // These are set to empty strings so that values left over from an earlier track don't show
        // up.
        this.activity.trackInfoArtist = "";
        this.activity.trackInfoAlbum = "";
        this.activity.trackInfoYear = "";
        this.activity.trackInfoShoutcast = "";
        this.activity.trackInfoDescription = this.item.description;
        this.activity.applyTrackInfo();
        this.activity.showingTrackInfo = true;
        this.activity.showDialog(2);
    }
}
