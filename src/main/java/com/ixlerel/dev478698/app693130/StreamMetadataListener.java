/*
 * Receives stream results for one audio item. Loaded metadata goes to the activity's track-info
 * dialog, and a raw response is stored in lastBadHtml only when the encoding is -3 or -1.
 */
package com.ixlerel.dev478698.app693130;

final class StreamMetadataListener implements AudioLoader.Listener
{
	final Audioplayer_1587576031_efabadbc72 activity;
	final AudioItem item;

	StreamMetadataListener(Audioplayer_1587576031_efabadbc72 activity, AudioItem item)
	{
		this.activity = activity;
		this.item = item;
	}


	@Override
	public final void onMetadataLoaded(StreamMetadata result)
	{
		activity.showTrackInfoDialog(item, result);
	}


	@Override
	public final void onRawResponse(String html, int encoding)
	{
		if (encoding == -3 || encoding == -1)
		{
			activity.lastBadHtml = html;
		}
	}
}
