/*
 * Listener tied to one player and one audio item: it passes metadata, together with that item, to
 * access$3300, and for status codes -3 and -1 it stores the message in the player's
 * lastStreamError.
 */
package com.ixlerel.dev478698.app693130;

final class Audioplayer_1587576908_9faeb7a24e$16
    implements AudioLoader.Listener
{

    @Override
    public final void onMetadata(StreamMetadata streammetadata)
    {
        Audioplayer_1587576908_9faeb7a24e.access$3300(outer, audioItem, streammetadata);
    }

    @Override
    public final void onStatus(String s, int i)
    {
        // Every other status code is ignored.
        if (i == -3 || i == -1)
        {
            outer.lastStreamError = s;
            return;
        } else
        {
            return;
        }
    }

    final Audioplayer_1587576908_9faeb7a24e outer;
    final AudioItem audioItem;

    Audioplayer_1587576908_9faeb7a24e$16(Audioplayer_1587576908_9faeb7a24e audioplayer_1587576908_9faeb7a24e, AudioItem audioitem)
    {
        outer = audioplayer_1587576908_9faeb7a24e;
        audioItem = audioitem;
    }
}
