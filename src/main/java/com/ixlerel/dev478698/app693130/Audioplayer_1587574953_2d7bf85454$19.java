/*
 * Runnable that closes dialog 3 and shows a long toast saying the track info could not be fetched.
 */
package com.ixlerel.dev478698.app693130;

import android.widget.Toast;

final class Audioplayer_1587574953_2d7bf85454$19 implements Runnable {
    final Audioplayer_1587574953_2d7bf85454 owner;

    Audioplayer_1587574953_2d7bf85454$19(Audioplayer_1587574953_2d7bf85454 playerV4) {
        owner = playerV4;
    }

    @Override
    public final void run() {
        owner.removeDialog(3);
        // 1 is the value of Toast.LENGTH_LONG.
        Toast.makeText(owner, R.string.unable_to_get_track_info, 1).show();
    }
}
