/*
 * Passes the outcome of a metadata fetch for one audio item to its owner: a result goes on with
 * the item, an error with code -3 or -1 stores its message on the owner, and other codes are
 * ignored.
 */
package com.ixlerel.dev478698.app693130;

/**
 * Callback to get metadata.
 */
final class MetadataCallback implements MetadataFetcher.AudioLoadListener {

	private final Audioplayer_1587576280_30fa54e2f6 owner;
	@SuppressWarnings("FieldCanBeLocal")
	private final AudioItem audioItem;

	MetadataCallback(Audioplayer_1587576280_30fa54e2f6 owner, AudioItem audioItem) {
		super();
		this.owner = owner;
		this.audioItem = audioItem;
	}

	@Override
	public final void onResult(StreamMetadata streamMetadata) {
		owner.onStreamMetadata(audioItem, streamMetadata);
	}

	@Override
	public final void onError(String message, int code) {
		if (code == -3 || code == -1) {
			owner.metadataError = message;
		}
	}
}
