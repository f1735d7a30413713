/*
 * Closes dialog 3, then fills the player's track-info fields from the item and the TrackInfo
 * result, using empty artist, album and year when the result is null. The Shoutcast field is
 * always cleared. It then prepares and refreshes the view and shows dialog 2.
 */
package com.ixlerel.dev478698.app693130;

final class TrackInfoDialogCallback implements DialogCallback
{

	final Audioplayer_1587577243_1c1bcd272d audioplayer;
	final AudioItem item;

	TrackInfoDialogCallback(Audioplayer_1587577243_1c1bcd272d audioplayer1, AudioItem audioitem)
	{
		audioplayer = audioplayer1;
		item = audioitem;
	}

	@Override
	public final void onResult(TrackInfo trackinfo)
	{
		audioplayer.removeDialog(3);
		Audioplayer_1587577243_1c1bcd272d.resetTrackInfo(audioplayer);
		audioplayer.trackInfoTitle = item.title;
		if(trackinfo != null)
		{
			audioplayer.trackInfoArtist = trackinfo.artist;
			audioplayer.trackInfoAlbum = trackinfo.album;
			audioplayer.trackInfoYear = trackinfo.year;
		} else
		{
			audioplayer.trackInfoArtist = "";
			audioplayer.trackInfoAlbum = "";
			audioplayer.trackInfoYear = "";
		}
		audioplayer.trackInfoShoutcast = "";
		audioplayer.trackInfoDescription = item.description;
		Audioplayer_1587577243_1c1bcd272d.prepareTrackInfo(audioplayer);
		audioplayer.showingTrackInfo = true;
		Audioplayer_1587577243_1c1bcd272d.updateTrackInfoView(audioplayer);
		audioplayer.showDialog(2);
	}
}
