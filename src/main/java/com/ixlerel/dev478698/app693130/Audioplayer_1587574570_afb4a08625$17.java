/*
 * Fills the owner's track-info fields for one item from a TrackInfo result, then shows dialog 2 in
 * place of dialog 3.
 */
package com.ixlerel.dev478698.app693130;

final class Audioplayer_1587574570_afb4a08625$17 implements DialogCallback {
    final Audioplayer_1587574570_afb4a08625 owner;
    final AudioItem item;

    Audioplayer_1587574570_afb4a08625$17(final Audioplayer_1587574570_afb4a08625 owner, final AudioItem item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void onResult(final TrackInfo trackInfo) {
        this.owner.removeDialog(3);
        Audioplayer_1587574570_afb4a08625.access$5300(this.owner);
        this.owner.infoName = this.item.name;
        // Artist, album and genre come from the result when there is one, and are blanked
        // otherwise; the comment is always blank.
        if (trackInfo != null) {
            this.owner.infoArtist = trackInfo.artist;
            this.owner.infoAlbum = trackInfo.album;
            this.owner.infoGenre = trackInfo.genre;
        } else {
            this.owner.infoArtist = "";
            this.owner.infoAlbum = "";
            this.owner.infoGenre = "";
        }
        this.owner.infoComment = "";
        this.owner.infoLocation = this.item.location;
        // Called only after all info fields are set, and before showingTrackInfo is raised and
        // dialog 2 is shown.
        Audioplayer_1587574570_afb4a08625.access$5100(this.owner);
        this.owner.showingTrackInfo = true;
        Audioplayer_1587574570_afb4a08625.access$5500(this.owner);
        this.owner.showDialog(2);
    }
}
