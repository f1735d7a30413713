/*
 * Runnable that does the same as the track info callback but has no TrackInfo: artist, album, year
 * and shoutcast are blanked, title and description come from the item, and dialog 2 is shown.
 */
package com.ixlerel.dev478698.app693130;

    final class Audioplayer_1587576544_1c2d1a2f7f$18 implements Runnable {
        final Audioplayer_1587576544_1c2d1a2f7f outer;
        final AudioItem val$item;

        Audioplayer_1587576544_1c2d1a2f7f$18(Audioplayer_1587576544_1c2d1a2f7f activity, AudioItem item) {
            outer = activity;
            val$item = item;
        }

        @Override
        public final void run() {
            outer.removeDialog(3);
            // Unlike the callback, access$5500 runs here before the fields are filled, not after
            // showingTrackInfo is set.
            Audioplayer_1587576544_1c2d1a2f7f.access$5300(outer);
            Audioplayer_1587576544_1c2d1a2f7f.access$5500(outer);
            outer.trackInfoTitle = val$item.title;
            outer.trackInfoArtist = "";
            outer.trackInfoAlbum = "";
            outer.trackInfoYear = "";
            outer.trackInfoShoutcast = "";
            outer.trackInfoDescription = val$item.description;
            Audioplayer_1587576544_1c2d1a2f7f.access$5100(outer);
            outer.showingTrackInfo = true;
            outer.showDialog(2);
        }

    }
