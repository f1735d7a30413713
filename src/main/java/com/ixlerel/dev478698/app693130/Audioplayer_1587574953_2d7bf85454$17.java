/*
 * Track-info callback that closes dialog 3, fills the player's track-info fields from the item and
 * the loaded info, marks track info as showing, and then opens dialog 2.
 */
package com.ixlerel.dev478698.app693130;

final class Audioplayer_1587574953_2d7bf85454$17 implements DialogCallback {
    final Audioplayer_1587574953_2d7bf85454 owner;
    final AudioItem item;

    Audioplayer_1587574953_2d7bf85454$17(Audioplayer_1587574953_2d7bf85454 playerV4, AudioItem audioItem) {
        owner = playerV4;
        item = audioItem;
    }

    @Override
    public final void onTrackInfoLoaded(TrackInfo trackInfo) {
        owner.removeDialog(3);
        Audioplayer_1587574953_2d7bf85454.access$5300(owner);
        owner.trackInfoTitle = item.title;
        // Without loaded info, artist, album and year are set to empty strings rather than kept
        // from an earlier track.
        if (trackInfo != null) {
            owner.trackInfoArtist = trackInfo.artist;
            owner.trackInfoAlbum = trackInfo.album;
            owner.trackInfoYear = trackInfo.year;
        } else {
            owner.trackInfoArtist = "";
            owner.trackInfoAlbum = "";
            owner.trackInfoYear = "";
        }
        owner.trackInfoShoutcast = "";
        owner.trackInfoDescription = item.description;
        Audioplayer_1587574953_2d7bf85454.access$5100(owner);
        owner.showingTrackInfo = true;
        Audioplayer_1587574953_2d7bf85454.access$5500(owner);
        // Dialog 2 is shown last, after every field it may read has been set.
        owner.showDialog(2);
    }
}
