/*
 * Shows the track-info dialog for one audio item with only title and location filled: closes
 * dialog 3, blanks artist, album, genre and comment, refreshes the text and shows dialog 2, as
 * TrackInfoHandler does for null tags.
 */
package com.ixlerel.dev478698.app693130;

/**
 * Shows the track-info dialog without any tag data.
 */
final class ShowInfoDialogTask implements Runnable {

	private final Audioplayer_1587576280_30fa54e2f6 owner;
	private final AudioItem audioItem;

	ShowInfoDialogTask(Audioplayer_1587576280_30fa54e2f6 owner, AudioItem audioItem) {
		super();
		this.owner = owner;
		this.audioItem = audioItem;
	}

	@Override
	public final void run() {
		owner.removeDialog(3);
		owner.setPlaylistEditMode();
		owner.advFixUpdateSchedule();
		owner.infoTitle = audioItem.title;
		owner.infoArtist = "";
		owner.infoAlbum = "";
		owner.infoGenre = "";
		owner.infoComment = "";
		owner.infoLocation = audioItem.location;
		owner.updateTrackInfoText();
		owner.infoDialogShown = true;
		owner.showDialog(2);
	}
}
