/*
 * Passes metadata results for one AudioItem back to its owner: loaded metadata goes to access$3300
 * together with the item, and only error codes -3 and -1 record the message in
 * owner.lastErrorMessage, so other errors are dropped.
 */
package com.ixlerel.dev478698.app693130;

final class ItemLoadListener implements MetadataRetriever.Listener {
	final Audioplayer_1587576473_721831498f owner;
	final AudioItem item;

	ItemLoadListener(Audioplayer_1587576473_721831498f owner, AudioItem item) {
		this.owner = owner;
		this.item = item;
	}

	@Override
	public final void onMetadataLoaded(StreamMetadata streamMetadata) {
		Audioplayer_1587576473_721831498f.access$3300(owner, item, streamMetadata);
	}

	@Override
	public final void onError(String errorMessage, int errorCode) {
		if (errorCode == -3 || errorCode == -1) {
			owner.lastErrorMessage = errorMessage;
		}
	}
}
