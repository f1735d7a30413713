/*
 * Runnable that closes dialog 3 and shows a long toast saying the track info could not be
 * retrieved.
 */
package com.ixlerel.dev478698.app693130;

import android.widget.Toast;

final class Audioplayer_1587576908_9faeb7a24e$19
    implements Runnable
{

    @Override
    public final void run()
    {
        outer.removeDialog(3);
        Toast.makeText(outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }

    final Audioplayer_1587576908_9faeb7a24e outer;

    Audioplayer_1587576908_9faeb7a24e$19(Audioplayer_1587576908_9faeb7a24e audioplayer_1587576908_9faeb7a24e)
    {
        outer = audioplayer_1587576908_9faeb7a24e;
    }
}
