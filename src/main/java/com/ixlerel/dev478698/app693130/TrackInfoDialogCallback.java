/*
 * A callback that fills the activity's track-info fields from the audio item and an optional
 * TrackInfo, then refreshes the views and shows dialog 2. Dialog 3 is removed first.
 */
package com.ixlerel.dev478698.app693130;

final class TrackInfoDialogCallback implements DialogCallback
{
	final Audioplayer_1587576031_efabadbc72 activity;
	final AudioItem item;

	TrackInfoDialogCallback(Audioplayer_1587576031_efabadbc72 activity, AudioItem item)
	{
		this.activity = activity;
		this.item = item;
	}


	@Override
	public final void onTrackInfo(TrackInfo info)
	{
		activity.removeDialog(3);
		activity.clearTrackInfoViews();
		activity.trackInfoTitle = item.title;

		// A null info leaves artist, album and year as empty strings rather than null, so the
		// views always get text.
		if (info != null)
		{
			activity.trackInfoArtist = info.artist;
			activity.trackInfoAlbum = info.album;
			activity.trackInfoYear = info.year;
		}
		else
		{
			activity.trackInfoArtist = "";
			activity.trackInfoAlbum = "";
			activity.trackInfoYear = "";
		}

		activity.trackInfoShoutcast = "";
		activity.trackInfoDescription = item.description;

		activity.refreshTrackInfoViews();
		activity.showingTrackInfo = true;
		activity.prepareTrackInfoDialog();
		activity.showDialog(2);
	}
}
