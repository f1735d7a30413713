/*
 * Closes dialog 3 and shows a toast saying the track info could not be fetched; a duration of 1 is
 * Toast.LENGTH_LONG.
 */
package com.ixlerel.dev478698.app693130;

import android.widget.Toast;

final class Audioplayer_1587576100_51615a6ed3$19
    implements Runnable
{

    @Override
    public final void run()
    {
        player.removeDialog(3);
        Toast.makeText(player, R.string.unable_to_get_track_info, 1).show();
    }

    final Audioplayer_1587576100_51615a6ed3 player;

    Audioplayer_1587576100_51615a6ed3$19(Audioplayer_1587576100_51615a6ed3 audioplayer_1587576100_51615a6ed3)
    {
        player = audioplayer_1587576100_51615a6ed3;
    }
}
