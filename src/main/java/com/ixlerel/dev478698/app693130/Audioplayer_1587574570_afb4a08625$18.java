/*
 * Shows the track-info dialog for one item with only its name and location, blanking the artist,
 * album, genre and comment fields.
 */
package com.ixlerel.dev478698.app693130;

final class Audioplayer_1587574570_afb4a08625$18 implements Runnable {
    final Audioplayer_1587574570_afb4a08625 owner;
    final AudioItem item;

    Audioplayer_1587574570_afb4a08625$18(final Audioplayer_1587574570_afb4a08625 owner, final AudioItem item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void run() {
        this.owner.removeDialog(3);
        Audioplayer_1587574570_afb4a08625.access$5300(this.owner);
        // Here access$5500 runs before the fields are filled, while the callback in $17 calls it
        // after access$5100 and the showingTrackInfo flag.
        Audioplayer_1587574570_afb4a08625.access$5500(this.owner);
        this.owner.infoName = this.item.name;
        this.owner.infoArtist = "";
        this.owner.infoAlbum = "";
        this.owner.infoGenre = "";
        this.owner.infoComment = "";
        this.owner.infoLocation = this.item.location;
        Audioplayer_1587574570_afb4a08625.access$5100(this.owner);
        this.owner.showingTrackInfo = true;
        this.owner.showDialog(2);
    }
}
