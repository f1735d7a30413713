/*
 * Runs the inherited list-and-play check on three more player screens, each opened at a 400 by
 * 1000 dp size and passed the count 3 where the previous group passed 2.
 */
package com.ixlerel.dev478698.app693130;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The screens 1587575815, 1587575940 and 1587576031, each opened from the home screen and driven as a user does. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1000dp")
public class Screens1587575815To1587576031Test extends ScreenHarness {
    @Test
    public void screen1587575815ListsItsTracksAndPlaysATappedOne() {
        listsItsTracksAndPlaysATappedOne(Audioplayer_1587575815_de04d0779e.class, 3);
    }

    @Test
    public void screen1587575940ListsItsTracksAndPlaysATappedOne() {
        listsItsTracksAndPlaysATappedOne(Audioplayer_1587575940_d49c3d3beb.class, 3);
    }

    @Test
    public void screen1587576031ListsItsTracksAndPlaysATappedOne() {
        listsItsTracksAndPlaysATappedOne(Audioplayer_1587576031_efabadbc72.class, 3);
    }
}
