/*
 * Dialog callback that fills the outer player's track fields from the item and the returned track
 * info, then shows dialog 2 after removing dialog 3. The calls to the outer access$5300,
 * access$5100 and access$5500 are interleaved with the field writes in a fixed order: access$5100
 * comes after all fields are set, and access$5500 comes after showTrackInfo is set.
 */
package com.ixlerel.dev478698.app693130;

final class Audioplayer_1587576775_75d3d3c28a$17 implements DialogCallback {

    /**
     * The Audioplayer_1587576775_75d3d3c28a field.
     */
    final Audioplayer_1587576775_75d3d3c28a outer;

    /**
     * The item Field.
     */
    final AudioItem item;

    /**
     * The Constructor.
     *
     * @param arAudioplayer_1587576775_75d3d3c28a the Audioplayer_1587576775_75d3d3c28a
     * @param arItem the AudioItem
     */
    Audioplayer_1587576775_75d3d3c28a$17(
        final Audioplayer_1587576775_75d3d3c28a arAudioplayer_1587576775_75d3d3c28a,
        final AudioItem arItem) {
        super();
        outer = arAudioplayer_1587576775_75d3d3c28a;
        item = arItem;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onTrackInfo(final TrackInfo arTrackInfo) {
        outer.removeDialog(3);
        Audioplayer_1587576775_75d3d3c28a.access$5300(outer);
        outer.trackUrl = item.url;
        if (arTrackInfo != null) {
            outer.trackTitle = arTrackInfo.title;
            outer.trackArtist = arTrackInfo.artist;
            outer.trackAlbum = arTrackInfo.album;
        }
        else {
            // Without track info these fields become empty strings, so values from an earlier
            // track are not left behind.
            outer.trackTitle = "";
            outer.trackArtist = "";
            outer.trackAlbum = "";
        }
        outer.trackComment = "";
        outer.trackDescription = item.description;
        Audioplayer_1587576775_75d3d3c28a.access$5100(outer);
        outer.showTrackInfo = true;
        Audioplayer_1587576775_75d3d3c28a.access$5500(outer);
        outer.showDialog(2);
    }
}
