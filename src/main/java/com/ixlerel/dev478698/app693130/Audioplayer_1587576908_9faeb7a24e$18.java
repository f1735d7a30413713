/*
 * Runnable that shows dialog 2 for one audio item without track info: it closes dialog 3, fills
 * only the title and location, and leaves the other track fields empty.
 */
package com.ixlerel.dev478698.app693130;

final class Audioplayer_1587576908_9faeb7a24e$18
    implements Runnable
{

    @Override
    public final void run()
    {
        outer.removeDialog(3);
        Audioplayer_1587576908_9faeb7a24e.access$5300(outer);
        // Unlike the callback that receives track info, this calls access$5500 before the track
        // fields are assigned.
        Audioplayer_1587576908_9faeb7a24e.access$5500(outer);
        outer.trackTitle = audioItem.title;
        outer.trackArtist = "";
        outer.trackAlbum = "";
        outer.trackGenre = "";
        outer.trackDetails = "";
        outer.trackLocation = audioItem.location;
        Audioplayer_1587576908_9faeb7a24e.access$5100(outer);
        outer.showTrackInfo = true;
        outer.showDialog(2);
    }

    final Audioplayer_1587576908_9faeb7a24e outer;
    final AudioItem audioItem;

    Audioplayer_1587576908_9faeb7a24e$18(Audioplayer_1587576908_9faeb7a24e audioplayer_1587576908_9faeb7a24e, AudioItem audioitem)
    {
        outer = audioplayer_1587576908_9faeb7a24e;
        audioItem = audioitem;
    }
}
