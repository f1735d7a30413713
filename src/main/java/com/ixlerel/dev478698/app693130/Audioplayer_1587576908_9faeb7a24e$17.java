/*
 * Dialog callback that, once track info arrives for one audio item, closes dialog 3, fills the
 * player's track fields and opens dialog 2.
 */
package com.ixlerel.dev478698.app693130;

final class Audioplayer_1587576908_9faeb7a24e$17
    implements DialogCallback
{

    @Override
    public final void onTrackInfo(TrackInfo trackinfo)
    {
        outer.removeDialog(3);
        Audioplayer_1587576908_9faeb7a24e.access$5300(outer);
        outer.trackTitle = audioItem.title;
        // Without track info, artist, album and genre are set to empty strings, so values from an
        // earlier track do not carry over into the dialog.
        if (trackinfo != null)
        {
            outer.trackArtist = trackinfo.artist;
            outer.trackAlbum = trackinfo.album;
            outer.trackGenre = trackinfo.genre;
        } else
        {
            outer.trackArtist = "";
            outer.trackAlbum = "";
            outer.trackGenre = "";
        }
        // Details are always blanked and location comes from the item, whether or not track info
        // arrived.
        outer.trackDetails = "";
        outer.trackLocation = audioItem.location;
        Audioplayer_1587576908_9faeb7a24e.access$5100(outer);
        outer.showTrackInfo = true;
        Audioplayer_1587576908_9faeb7a24e.access$5500(outer);
        outer.showDialog(2);
    }

    final Audioplayer_1587576908_9faeb7a24e outer;
    final AudioItem audioItem;

    Audioplayer_1587576908_9faeb7a24e$17(Audioplayer_1587576908_9faeb7a24e audioplayer_1587576908_9faeb7a24e, AudioItem audioitem)
    {
        outer = audioplayer_1587576908_9faeb7a24e;
        audioItem = audioitem;
    }
}
