/*
 * Runnable that removes dialog 3 and shows the unable_to_get_track_info message as a toast; the
 * duration 1 is the value of Toast.LENGTH_LONG.
 */
package com.ixlerel.dev478698.app693130;

import android.widget.Toast;

    final class Audioplayer_1587576544_1c2d1a2f7f$19 implements Runnable {
        final Audioplayer_1587576544_1c2d1a2f7f outer;

        Audioplayer_1587576544_1c2d1a2f7f$19(Audioplayer_1587576544_1c2d1a2f7f activity) {
            outer = activity;
        }

        @Override
        public final void run() {
            outer.removeDialog(3);
            Toast.makeText(outer, R.string.unable_to_get_track_info, 1).show();
        }

    }
