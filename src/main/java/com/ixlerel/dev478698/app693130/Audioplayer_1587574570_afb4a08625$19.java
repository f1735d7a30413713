/*
 * Drops dialog 3 and shows a long toast saying track info could not be obtained.
 */
package com.ixlerel.dev478698.app693130;

import android.widget.Toast;

final class Audioplayer_1587574570_afb4a08625$19 implements Runnable {
    final Audioplayer_1587574570_afb4a08625 owner;

    Audioplayer_1587574570_afb4a08625$19(final Audioplayer_1587574570_afb4a08625 owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        this.owner.removeDialog(3);
        // The duration 1 is Toast.LENGTH_LONG.
        Toast.makeText(this.owner, R.string.unable_to_get_track_info, 1).show();
    }
}
