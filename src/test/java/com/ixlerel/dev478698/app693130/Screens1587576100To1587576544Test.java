/*
 * Runs three player screens through the inherited list-and-play check at Robolectric's default
 * size, since this class sets no qualifiers. It also checks that the current time blinks only
 * while paused. Further tests open the track info dialog from a row's context menu and check the
 * title, album and artist that fill it.
 */
package com.ixlerel.dev478698.app693130;

import android.app.Activity;
import android.media.MediaMetadataRetriever;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;

/**
 * The screens 1587576100, 1587576216 and 1587576544, opened from the home screen and driven as a
 * user does.
 */
@RunWith(RobolectricTestRunner.class)
public class Screens1587576100To1587576544Test extends ScreenHarness {
    @Test
    public void screen1587576100ListsItsTracksAndPlaysATappedOne() {
        listsItsTracksAndPlaysATappedOne(Audioplayer_1587576100_51615a6ed3.class, 3);
    }

    @Test
    public void screen1587576216ListsItsTracksAndPlaysATappedOne() {
        listsItsTracksAndPlaysATappedOne(Audioplayer_1587576216_d1bb1d9234.class, 3);
    }

    /** Paused, the current time blinks; playing again, it stays shown. */
    @Test
    public void screen1587576216BlinksTheTimeOnlyWhilePaused() {
        // Reuses the screen the shared check leaves behind, so playback is already running when
        // pause is pressed.
        Activity screen = listsItsTracksAndPlaysATappedOne(Audioplayer_1587576216_d1bb1d9234.class, 3);
        View time = screen.findViewById(R.id.time_current);
        screen.findViewById(R.id.pause).performClick();
        // The pause click only sends a request; runServices lets the service act on it before its
        // state is read.
        runServices();
        assertEquals(AudioService.PlaybackState.Paused, audioService.getState());
        // Advancing the main clock half a second is enough for the blink to hide the time.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertEquals(View.INVISIBLE, time.getVisibility());

        screen.findViewById(R.id.play).performClick();
        runServices();
        assertEquals(AudioService.PlaybackState.Playing, audioService.getState());
        // Three half-second steps cover 1.5 seconds, so a blink still running in any phase would
        // be caught rather than missed at one sample.
        for (int i = 0; i < 3; i++) {
            ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
            assertEquals(View.VISIBLE, time.getVisibility());
        }
    }

    @Test
    public void screen1587576544ListsItsTracksAndPlaysATappedOne() {
        listsItsTracksAndPlaysATappedOne(Audioplayer_1587576544_1c2d1a2f7f.class, 3);
    }

    /**
     * Chooses "Track info" (group 6) in a row's context menu, where every asset carries the tags
     * Song, Album, Band, 1999, and returns the info dialog that follows.
     */
    private android.app.Dialog trackInfo(Class<? extends Activity> screenClass) {
        // Each call re-registers the same tags on the same "asset" source, so screens checked one
        // after another all see identical data.
        DataSource asset = DataSource.toDataSource("asset");
        ShadowMediaMetadataRetriever.addMetadata(asset, MediaMetadataRetriever.METADATA_KEY_TITLE, "Song");
        ShadowMediaMetadataRetriever.addMetadata(asset, MediaMetadataRetriever.METADATA_KEY_ALBUM, "Album");
        ShadowMediaMetadataRetriever.addMetadata(asset, MediaMetadataRetriever.METADATA_KEY_ARTIST, "Band");
        ShadowMediaMetadataRetriever.addMetadata(asset, MediaMetadataRetriever.METADATA_KEY_YEAR, "1999");
        Activity screen = openScreen(screenClass);
        // Item id 0 and group 6 are passed directly to onContextItemSelected, with no long press
        // or built menu.
        RoboMenuItem choice = new RoboMenuItem(0);
        choice.setGroupId(6);
        screen.onContextItemSelected(choice);
        idle();
        // Returns the most recently shown dialog, so if the screen shows none, an earlier one from
        // this test could be returned instead.
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Checks title, album and artist only; the year tag is registered but not asserted here.
     */
    private static void assertTagsShown(android.app.Dialog info) {
        assertEquals("Song", ((TextView) info.findViewById(R.id.title_text)).getText().toString());
        assertEquals("Album", ((TextView) info.findViewById(R.id.album_text)).getText().toString());
        assertEquals("Band", ((TextView) info.findViewById(R.id.artist_text)).getText().toString());
    }

    /** These two screens once answered the tag tasks with the stream callback, which drops the tags. */
    @Test
    public void screens1587576100And1587576216ShowAnAssetsTags() {
        assertTagsShown(trackInfo(Audioplayer_1587576100_51615a6ed3.class));
        // The second screen's dialog is shown after the first, so getLatestDialog returns its own
        // dialog.
        assertTagsShown(trackInfo(Audioplayer_1587576216_d1bb1d9234.class));
    }

    /** This screen's tag listener once took the artist before the album. */
    @Test
    public void screen1587576544ShowsAlbumAndArtistInTheirPlaces() {
        assertTagsShown(trackInfo(Audioplayer_1587576544_1c2d1a2f7f.class));
    }
}
