package com.ixlerel.dev478698.app693130;

import android.app.Dialog;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.support.v7.view.menu.MenuBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The screens 1587576969, 1587577029 and 1587577166, opened from the home screen and driven as a
 * user does.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1000dp")
public class Screens1587576969To1587577166Test extends ScreenHarness {
    @Test
    public void screen1587576969ListsItsTracksAndPlaysATappedOne() {
        listsItsTracksAndPlaysATappedOne(Audioplayer_1587576969_5b38c2e31c.class, 3);
    }

    @Test
    public void screen1587577029ListsItsTracksAndPlaysATappedOne() {
        listsItsTracksAndPlaysATappedOne(Audioplayer_1587577029_db2ce774fa.class, 3);
    }

    @Test
    public void screen1587577166ListsItsTracksAndPlaysATappedOne() {
        listsItsTracksAndPlaysATappedOne(Audioplayer_1587577166_70be26a813.class, 3);
    }

    /** 1587577029 named the two cache files the other way round, so the shared one was merged away. */
    @Test
    public void screen1587577029MergesOnlyItsOwnCacheFile() {
        openScreen(Audioplayer_1587577029_db2ce774fa.class);
        List<String> merged = new ArrayList<String>();
        for (Intent intent : started) {
            if (intent.getBooleanExtra("com.ixlerel.dev478698.app693130.extra.MERGE_AND_DELETE", false)) {
                merged.add(intent.getStringExtra("com.ixlerel.dev478698.app693130.extra.FILENAME"));
            }
        }
        assertEquals(Arrays.asList("Audioplayer_1587577029_db2ce774fa_cache.dat"), merged);
    }

    /** 1587577166 answered the tag task with the stream callback, which blanked the file's tags. */
    @Test
    public void screen1587577166ShowsAnAssetsTagsInTrackInfo() {
        ShadowMediaMetadataRetriever.addMetadata("asset", MediaMetadataRetriever.METADATA_KEY_ARTIST, "The Tuners");
        Audioplayer_1587577166_70be26a813 screen = openScreen(Audioplayer_1587577166_70be26a813.class);

        // "Track info" in the first row's context menu: group 6, the row as item id.
        screen.onContextItemSelected(new MenuBuilder(screen).add(6, 0, 0, R.string.audio_context_menu_track_info));
        idle();
        idle();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing() && !(dialog instanceof android.app.ProgressDialog));
        assertEquals("The Tuners", text(dialog.getWindow().getDecorView(), R.id.artist_text));
    }
}
