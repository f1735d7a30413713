/*
 * Closes dialog 3 and shows dialog 2 with only the item's title and description; artist, album,
 * year and Shoutcast are left empty. updateTrackInfoView runs right after the reset, before these
 * fields are filled.
 */
package com.ixlerel.dev478698.app693130;

final class ShowTrackInfoRunnable
	implements Runnable
{

	final Audioplayer_1587577243_1c1bcd272d audioplayer;
	final AudioItem item;

	ShowTrackInfoRunnable(Audioplayer_1587577243_1c1bcd272d audioplayer1, AudioItem audioitem)
	{
		audioplayer = audioplayer1;
		item = audioitem;
	}

	@Override
	public final void run()
	{
		audioplayer.removeDialog(3);
		Audioplayer_1587577243_1c1bcd272d.resetTrackInfo(audioplayer);
		Audioplayer_1587577243_1c1bcd272d.updateTrackInfoView(audioplayer);
		audioplayer.trackInfoTitle = item.title;
		audioplayer.trackInfoArtist = "";
		audioplayer.trackInfoAlbum = "";
		audioplayer.trackInfoYear = "";
		audioplayer.trackInfoShoutcast = "";
		audioplayer.trackInfoDescription = item.description;
		Audioplayer_1587577243_1c1bcd272d.prepareTrackInfo(audioplayer);
		audioplayer.showingTrackInfo = true;
		audioplayer.showDialog(2);
	}
}
