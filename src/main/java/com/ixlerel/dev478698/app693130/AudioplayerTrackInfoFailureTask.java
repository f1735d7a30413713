/*
 * Runnable for a failed track-info lookup: removes dialog 3 and shows the unable_to_get_track_info
 * string as a long toast, using the player as the Context.
 */
package com.ixlerel.dev478698.app693130;

import android.widget.Toast;

final class AudioplayerTrackInfoFailureTask
        implements Runnable {

    private final Audioplayer_1587575815_de04d0779e player;

    AudioplayerTrackInfoFailureTask(Audioplayer_1587575815_de04d0779e player) {
        this.player = player;
    }

    @Override
    public final void run() {
        player.removeDialog(3);
        Toast.makeText(player, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }

}
