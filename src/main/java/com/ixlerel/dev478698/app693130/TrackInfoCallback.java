/*
 * Fills the owner's track fields from a TrackInfo result for one AudioItem, then removes dialog 3
 * and shows dialog 2. Title and location always come from the item. Album, artist and genre come
 * from the result, or become empty strings when it is null, and the comment is always cleared.
 */
package com.ixlerel.dev478698.app693130;

final class TrackInfoCallback implements DialogCallback {
	final Audioplayer_1587576473_721831498f owner;
	final AudioItem item;

	TrackInfoCallback(Audioplayer_1587576473_721831498f owner, AudioItem item) {
		this.owner = owner;
		this.item = item;
	}

	@Override
	public final void onTrackInfo(TrackInfo trackInfo) {
		owner.removeDialog(3);
		Audioplayer_1587576473_721831498f.access$5300(owner);
		owner.trackTitle = item.title;
		if (trackInfo != null) {
			owner.trackAlbum = trackInfo.album;
			owner.trackArtist = trackInfo.artist;
			owner.trackGenre = trackInfo.genre;
		} else {
			owner.trackAlbum = "";
			owner.trackArtist = "";
			owner.trackGenre = "";
		}
		owner.trackComment = "";
		owner.trackLocation = item.location;
		Audioplayer_1587576473_721831498f.access$5100(owner);
		owner.trackInfoRequested = true;
		Audioplayer_1587576473_721831498f.access$5500(owner);
		owner.showDialog(2);
	}
}
