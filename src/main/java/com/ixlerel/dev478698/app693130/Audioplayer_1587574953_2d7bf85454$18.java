/*
 * Runnable that fills the player's track-info fields for one item using only its title and
 * description, blanks the rest, marks track info as showing, and opens dialog 2.
 */
package com.ixlerel.dev478698.app693130;

final class Audioplayer_1587574953_2d7bf85454$18 implements Runnable {
    final Audioplayer_1587574953_2d7bf85454 owner;
    final AudioItem item;

    Audioplayer_1587574953_2d7bf85454$18(Audioplayer_1587574953_2d7bf85454 playerV4, AudioItem audioItem) {
        owner = playerV4;
        item = audioItem;
    }

    @Override
    public final void run() {
        owner.removeDialog(3);
        Audioplayer_1587574953_2d7bf85454.access$5300(owner);
        // Here access$5500 runs before the fields are filled, whereas the callback path calls it
        // after.
        Audioplayer_1587574953_2d7bf85454.access$5500(owner);
        owner.trackInfoTitle = item.title;
        owner.trackInfoArtist = "";
        owner.trackInfoAlbum = "";
        owner.trackInfoYear = "";
        owner.trackInfoShoutcast = "";
        owner.trackInfoDescription = item.description;
        Audioplayer_1587574953_2d7bf85454.access$5100(owner);
        owner.showingTrackInfo = true;
        owner.showDialog(2);
    }
}
