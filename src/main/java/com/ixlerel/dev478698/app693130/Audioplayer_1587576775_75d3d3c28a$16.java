/*
 * Listens to an audio load for one item and passes the results back to the outer player. Metadata
 * goes to the outer static access$3300 together with the item, and a load result updates the outer
 * lastFileName for just two codes.
 */
package com.ixlerel.dev478698.app693130;

final class Audioplayer_1587576775_75d3d3c28a$16 implements AudioLoader.AudioLoadListener {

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
    Audioplayer_1587576775_75d3d3c28a$16(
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
    public void onMetadataLoaded(final StreamMetadata arStreamMetadata) {
        Audioplayer_1587576775_75d3d3c28a.access$3300(outer, item, arStreamMetadata);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onLoadResult(final String arFileName, final int arCode) {
        // Only codes -3 and -1 record the file name; any other code leaves lastFileName as it was.
        if (arCode == -3
            || arCode == -1) {
            outer.lastFileName = arFileName;
        }
    }
}
