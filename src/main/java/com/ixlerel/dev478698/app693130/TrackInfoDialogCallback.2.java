/*
 * Fills the activity's track-info fields when a lookup returns and then shows dialog 2. Title and
 * description come from the item, while artist, album and year come from the TrackInfo result. The
 * shoutcast field is always cleared.
 */
package com.ixlerel.dev478698.app693130;

final class TrackInfoDialogCallback implements DialogCallback {
    TrackInfoDialogCallback(Audioplayer_1587577166_70be26a813 activity, AudioItem item) {
        this.activity=activity;
        this.item=item;
    }

    final Audioplayer_1587577166_70be26a813 activity;
    final AudioItem item;

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        this.activity.removeDialog(3);
        this.activity.cancelTrackInfoRequest();
        this.activity.trackInfoTitle = this.item.title;
        // A null result still shows the dialog, but with empty strings in place of the previous
        // track's values.
        if (trackInfo != null) {
            this.activity.trackInfoArtist = trackInfo.artist;
            this.activity.trackInfoAlbum = trackInfo.album;
            this.activity.trackInfoYear = trackInfo.year;
        }else {
            this.activity.trackInfoArtist = "";
            this.activity.trackInfoAlbum = "";
            this.activity.trackInfoYear = "";
        }

        this.activity.trackInfoShoutcast = "";
        this.activity.trackInfoDescription = this.item.description;
        this.activity.applyTrackInfo();
        this.activity.showingTrackInfo = true;
        this.activity.prepareTrackInfoDialog();
        this.activity.showDialog(2);
    }
}
