/*
 * Handles the tags read for one audio item: closes dialog 3, fills the owner's info fields from
 * the tags, or blanks artist, album and genre when the tags are null, then refreshes the text and
 * shows dialog 2.
 */
package com.ixlerel.dev478698.app693130;

/**
 * Fills the track-info fields from the read tags and shows the track-info
 * dialog.
 */
final class TrackInfoHandler implements DialogCallback {

	private final Audioplayer_1587576280_30fa54e2f6 owner;
	@SuppressWarnings("FieldCanBeLocal")
	private final AudioItem audioItem;

	TrackInfoHandler(Audioplayer_1587576280_30fa54e2f6 owner, AudioItem audioItem) {
		super();
		this.owner = owner;
		this.audioItem = audioItem;
	}

	@Override
	public final void onTags(TrackInfo trackInfo) {
		owner.removeDialog(3);
		owner.setPlaylistEditMode();
		owner.infoTitle = audioItem.title;
		if (trackInfo != null) {
			owner.infoArtist = trackInfo.artist;
			owner.infoAlbum = trackInfo.album;
			owner.infoGenre = trackInfo.genre;
		} else {
			owner.infoArtist = "";
			owner.infoAlbum = "";
			owner.infoGenre = "";
		}
		// The comment is cleared in both cases, and title and location always come from the item.
		owner.infoComment = "";
		owner.infoLocation = audioItem.location;
		owner.updateTrackInfoText();
		owner.infoDialogShown = true;
		owner.advFixUpdateSchedule();
		owner.showDialog(2);
	}
}
