/*
 * Listens to an AudioLoader for one player and item. It passes stream metadata to the player's
 * showTrackInfo and keeps the message of errors with codes -3 or -1 in lastBadHtml.
 */
package com.ixlerel.dev478698.app693130;

final class Audioplayer_1587576100_51615a6ed3$16
    implements AudioLoader.Listener
{

    @Override
    public final void onMetadata(StreamMetadata streammetadata)
    {
        Audioplayer_1587576100_51615a6ed3.showTrackInfo(player, item, streammetadata);
    }

    @Override
    public final void onError(String s, int i)
    {
        // Any other error code is dropped.
        if (i == -3 || i == -1)
            player.lastBadHtml = s;
    }

    final Audioplayer_1587576100_51615a6ed3 player;
    final AudioItem item;

    Audioplayer_1587576100_51615a6ed3$16(Audioplayer_1587576100_51615a6ed3 audioplayer_1587576100_51615a6ed3, AudioItem audioitem)
    {
        player = audioplayer_1587576100_51615a6ed3;
        item = audioitem;
    }
}
