/*
 * Runs three player screens under Robolectric at a 400 by 1000 dp size through the inherited
 * list-and-play check, then drives one of them further. One test opens the track info dialog and
 * reads its fields. The other stops the screen before its services connect and then brings it
 * back. Tags are registered with ShadowMediaMetadataRetriever before a screen opens, so the
 * screen's lookup finds them. Binding and playback are read through the inherited app,
 * audioService, runServices and idle members.
 */
package com.ixlerel.dev478698.app693130;

import android.app.Activity;
import android.app.Dialog;
import android.media.MediaMetadataRetriever;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The screens 1587574813, 1587574953 and 1587575256, opened from the home screen and driven as a
 * user does.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1000dp")
public class Screens1587574813To1587575256Test extends ScreenHarness {
    @Test
    public void screen1587574813ListsItsTracksAndPlaysATappedOne() {
        listsItsTracksAndPlaysATappedOne(Audioplayer_1587574813_03b4455b40.class, 2);
    }

    @Test
    public void screen1587574953ListsItsTracksAndPlaysATappedOne() {
        listsItsTracksAndPlaysATappedOne(Audioplayer_1587574953_2d7bf85454.class, 2);
    }

    @Test
    public void screen1587575256ListsItsTracksAndPlaysATappedOne() {
        listsItsTracksAndPlaysATappedOne(Audioplayer_1587575256_9183e4604e.class, 2);
    }

    /** 1587574813 once sent an asset's tags to its stream callback, so they never showed. */
    @Test
    public void screen1587574813ShowsAnAssetsTagsAsTrackInfo() {
        // The shadow retriever answers by data source, so the tags below reach only a lookup made
        // against this same "asset" source.
        DataSource asset = DataSource.toDataSource("asset");
        ShadowMediaMetadataRetriever.addMetadata(asset, MediaMetadataRetriever.METADATA_KEY_TITLE, "Song");
        ShadowMediaMetadataRetriever.addMetadata(asset, MediaMetadataRetriever.METADATA_KEY_ARTIST, "Band");
        ShadowMediaMetadataRetriever.addMetadata(asset, MediaMetadataRetriever.METADATA_KEY_ALBUM, "Album");
        ShadowMediaMetadataRetriever.addMetadata(asset, MediaMetadataRetriever.METADATA_KEY_YEAR, "1999");
        // The screen opens only after the tags are registered, so its lookup cannot run before
        // they exist.
        Activity screen = openScreen(Audioplayer_1587574813_03b4455b40.class);

        // A bare menu item with id 1 in group 6 goes straight to onContextItemSelected, which
        // skips the long press that would build a real context menu.
        RoboMenuItem trackInfo = new RoboMenuItem(1);
        trackInfo.setGroupId(6);
        screen.onContextItemSelected(trackInfo);
        // Lets the tag lookup hand back its result and the dialog show before getLatestDialog
        // reads it.
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Song", ((TextView) dialog.findViewById(R.id.title_text)).getText().toString());
        assertEquals("Band", ((TextView) dialog.findViewById(R.id.artist_text)).getText().toString());
        assertEquals("Album", ((TextView) dialog.findViewById(R.id.album_text)).getText().toString());
        assertEquals("1999", ((TextView) dialog.findViewById(R.id.year_text)).getText().toString());
        // No description tag is registered above, so this text must come from the screen itself
        // rather than from the retriever.
        assertEquals("660 Hz, one second",
                ((TextView) dialog.findViewById(R.id.description_text)).getText().toString());
    }

    /** Left before its services connect, the screen lets go of them, and back again it binds and plays a tapped track. */
    @Test
    public void screen1587574813BindsAgainWhenLeftBeforeItsServicesConnected() {
        // Created and started but not resumed or idled, so the services are bound but their
        // connections have not yet been reported.
        ActivityController<Audioplayer_1587574813_03b4455b40> screen =
                Robolectric.buildActivity(Audioplayer_1587574813_03b4455b40.class).create().start();
        screen.stop();
        // Stopping at this point must release both bindings made at start.
        assertEquals(2, shadowOf(app).getUnboundServiceConnections().size());
        // The second start binds again, and idle lets the new connections arrive before the row is
        // tapped.
        screen.start().resume().visible();
        idle();
        row(screen.get(), 1).performClick();
        // Lets the service handle the play request the tap sent, so its state and the title shown
        // are final before the checks.
        runServices();
        assertEquals(AudioService.PlaybackState.Playing, audioService.getState());
        assertEquals("Tone B", text(screen.get().getWindow().getDecorView(), R.id.track_title));
    }
}
