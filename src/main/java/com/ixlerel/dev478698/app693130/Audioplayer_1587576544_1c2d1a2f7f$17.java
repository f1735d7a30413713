/*
 * Callback for one AudioItem that removes dialog 3 and calls access$5300, fills the activity's
 * track info fields from the item and the TrackInfo, then calls access$5100, sets
 * showingTrackInfo, calls access$5500 and shows dialog 2.
 */
package com.ixlerel.dev478698.app693130;

    final class Audioplayer_1587576544_1c2d1a2f7f$17 implements DialogCallback {
        final Audioplayer_1587576544_1c2d1a2f7f outer;
        final AudioItem val$item;

        Audioplayer_1587576544_1c2d1a2f7f$17(Audioplayer_1587576544_1c2d1a2f7f activity, AudioItem item) {
            outer = activity;
            val$item = item;
        }

        @Override
        public final void onTrackInfo(TrackInfo info) {
            outer.removeDialog(3);
            Audioplayer_1587576544_1c2d1a2f7f.access$5300(outer);
            outer.trackInfoTitle = val$item.title;
            // A null TrackInfo blanks artist, album and year instead of keeping earlier values;
            // the shoutcast field is always cleared, and title and description always come from
            // the item.
            if (info != null) {
                outer.trackInfoArtist = info.artist;
                outer.trackInfoAlbum = info.album;
                outer.trackInfoYear = info.year;
            } else {
                outer.trackInfoArtist = "";
                outer.trackInfoAlbum = "";
                outer.trackInfoYear = "";
            }
            outer.trackInfoShoutcast = "";
            outer.trackInfoDescription = val$item.description;
            Audioplayer_1587576544_1c2d1a2f7f.access$5100(outer);
            outer.showingTrackInfo = true;
            Audioplayer_1587576544_1c2d1a2f7f.access$5500(outer);
            outer.showDialog(2);
        }

    }
