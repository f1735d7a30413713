/*
 * Runnable that removes dialog 3 and shows a long toast with the unable_to_get_track_info string,
 * using the outer player as the toast's context.
 */
package com.ixlerel.dev478698.app693130;

import android.widget.Toast;

final class Audioplayer_1587576775_75d3d3c28a$19 implements Runnable {

    /**
     * The Audioplayer_1587576775_75d3d3c28a field.
     */
    final Audioplayer_1587576775_75d3d3c28a outer;

    /**
     * The Constructor.
     *
     * @param arAudioplayer_1587576775_75d3d3c28a the Audioplayer_1587576775_75d3d3c28a
     */
    Audioplayer_1587576775_75d3d3c28a$19(
        final Audioplayer_1587576775_75d3d3c28a arAudioplayer_1587576775_75d3d3c28a) {
        super();
        outer = arAudioplayer_1587576775_75d3d3c28a;
    }

    @Override
    public void run() {
        outer.removeDialog(3);
        Toast.makeText(outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
