package com.ixlerel.dev478698.app693130;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;

/** The screens 1587575815, 1587575940 and 1587576031, each opened from the home screen and driven as a user does. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1000dp")
public class ScreensIssue8Test extends ScreenHarness {

    /** The screen lists its three tones, and a tapped row plays with its title and time shown. */
    private void listsItsTracksAndPlaysATappedOne(Class<? extends Activity> screenClass) {
        Activity screen = openScreen(screenClass);
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.recycler);
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("Tone A", text(row(screen, 0), R.id.row_title));
        assertEquals("Tone C", text(row(screen, 2), R.id.row_title));

        row(screen, 1).performClick();
        runServices();
        assertEquals(AudioService.PlaybackState.Playing, audioService.getState());
        assertEquals("Tone B", text(screen, R.id.track_title));
        assertEquals(View.GONE, screen.findViewById(R.id.play).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.pause).getVisibility());
        assertEquals("0:01", text(screen, R.id.time_total));
    }

    @Test
    public void screen1587575815ListsItsTracksAndPlaysATappedOne() {
        listsItsTracksAndPlaysATappedOne(Audioplayer_1587575815_de04d0779e.class);
    }

    @Test
    public void screen1587575940ListsItsTracksAndPlaysATappedOne() {
        listsItsTracksAndPlaysATappedOne(Audioplayer_1587575940_d49c3d3beb.class);
    }

    @Test
    public void screen1587576031ListsItsTracksAndPlaysATappedOne() {
        listsItsTracksAndPlaysATappedOne(Audioplayer_1587576031_efabadbc72.class);
    }
}
