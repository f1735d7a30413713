/*
 * Runnable that fills the outer player's track fields from the item alone, leaving title, artist,
 * album and comment empty, then removes dialog 3 and shows dialog 2.
 */
package com.ixlerel.dev478698.app693130;

@SuppressWarnings({
    "PMD.ClassNamingConventions" })
final class Audioplayer_1587576775_75d3d3c28a$18 implements Runnable {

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
    Audioplayer_1587576775_75d3d3c28a$18(
        final Audioplayer_1587576775_75d3d3c28a arAudioplayer_1587576775_75d3d3c28a,
        final AudioItem arItem) {
        super();
        outer = arAudioplayer_1587576775_75d3d3c28a;
        item = arItem;
    }

    @Override
    public void run() {
        outer.removeDialog(3);
        Audioplayer_1587576775_75d3d3c28a.access$5300(outer);
        // Unlike the dialog callback in $17, access$5500 runs here before the fields are written
        // and before showTrackInfo becomes true.
        Audioplayer_1587576775_75d3d3c28a.access$5500(outer);
        outer.trackUrl = item.url;
        outer.trackTitle = "";
        outer.trackArtist = "";
        outer.trackAlbum = "";
        outer.trackComment = "";
        outer.trackDescription = item.description;
        Audioplayer_1587576775_75d3d3c28a.access$5100(outer);
        outer.showTrackInfo = true;
        outer.showDialog(2);
    }
}
