/*
 * Listener for one AudioLoader request: metadata goes to showTrackInfo for the item, and error
 * messages with codes -3 or -1 are kept in lastBadHtml.
 */
package com.ixlerel.dev478698.app693130;

final class TrackInfoLoadListener
	implements AudioLoader.Listener
{

	final Audioplayer_1587577243_1c1bcd272d audioplayer;
	final AudioItem item;

	TrackInfoLoadListener(Audioplayer_1587577243_1c1bcd272d audioplayer1, AudioItem audioitem)
	{
		audioplayer = audioplayer1;
		item = audioitem;
	}

	@Override
	public final void onMetadata(StreamMetadata streammetadata)
	{
		audioplayer.showTrackInfo(item, streammetadata);
	}

	@Override
	public final void onError(String s, int i)
	{
		if(i == -3 || i == -1)
			audioplayer.lastBadHtml = s;
	}
}
