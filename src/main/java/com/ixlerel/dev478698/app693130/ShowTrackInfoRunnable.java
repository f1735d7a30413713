/*
 * A Runnable that shows the track-info dialog for an audio item without extra metadata. It uses
 * only the item's title and description and blanks the artist, album, year and shoutcast fields
 * before refreshing the views and showing dialog 2.
 */
package com.ixlerel.dev478698.app693130;

final class ShowTrackInfoRunnable implements Runnable
{
	final Audioplayer_1587576031_efabadbc72 activity;
	final AudioItem item;

	ShowTrackInfoRunnable(Audioplayer_1587576031_efabadbc72 activity, AudioItem item)
	{
		this.activity = activity;
		this.item = item;
	}


	@Override
	public final void run()
	{
		activity.removeDialog(3);
		activity.clearTrackInfoViews();
		activity.prepareTrackInfoDialog();
		activity.trackInfoTitle = item.title;
		activity.trackInfoArtist = "";
		activity.trackInfoAlbum = "";
		activity.trackInfoYear = "";
		activity.trackInfoShoutcast = "";
		activity.trackInfoDescription = item.description;
		activity.refreshTrackInfoViews();
		activity.showingTrackInfo = true;
		activity.showDialog(2);
	}
}
