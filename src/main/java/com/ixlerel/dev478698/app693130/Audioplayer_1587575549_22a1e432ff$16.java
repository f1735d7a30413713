/*
 * Listens for one audio item's load result and forwards metadata to the activity's static handler
 * together with that item. Errors only record the reason on the activity for codes -3 and -1; any
 * other code is dropped.
 */
package com.ixlerel.dev478698.app693130;

final class Audioplayer_1587575549_22a1e432ff$16 implements DataCallbacks.AudioLoadListener {
	final Audioplayer_1587575549_22a1e432ff activity;
	final AudioItem item;

	Audioplayer_1587575549_22a1e432ff$16(Audioplayer_1587575549_22a1e432ff activity, final AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void onMetadataLoaded(final StreamMetadata metadata) {
		Audioplayer_1587575549_22a1e432ff.handleStreamMetadata(activity, item, metadata);
	}

	@Override
	public final void onError(final String errorReason, final int errorCode) {
		if (errorCode == -3 || errorCode == -1) {
			activity.lastErrorMessage = errorReason;
		}
	}
}
