/*
 * Removes dialog 3 and shows dialog 2 with only the item's title and location filled in, clearing
 * album, artist, genre and comment. It calls access$5500 before setting the fields, while
 * TrackInfoCallback calls it after them.
 */
package com.ixlerel.dev478698.app693130;

final class TrackInfoRunnable implements Runnable {
	final Audioplayer_1587576473_721831498f owner;
	final AudioItem item;

	TrackInfoRunnable(Audioplayer_1587576473_721831498f owner, AudioItem item) {
		this.owner = owner;
		this.item = item;
	}

	@Override
	public final void run() {
		owner.removeDialog(3);
		Audioplayer_1587576473_721831498f.access$5300(owner);
		Audioplayer_1587576473_721831498f.access$5500(owner);
		owner.trackTitle = item.title;
		owner.trackAlbum = "";
		owner.trackArtist = "";
		owner.trackGenre = "";
		owner.trackComment = "";
		owner.trackLocation = item.location;
		Audioplayer_1587576473_721831498f.access$5100(owner);
		owner.trackInfoRequested = true;
		owner.showDialog(2);
	}
}
