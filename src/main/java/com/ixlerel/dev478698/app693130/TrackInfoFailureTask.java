/*
 * Runnable that removes dialog 3 and then shows a toast saying the track info could not be
 * fetched.
 */
package com.ixlerel.dev478698.app693130;

import android.widget.Toast;

final class TrackInfoFailureTask implements Runnable {
    TrackInfoFailureTask(Audioplayer_1587577166_70be26a813 activity) {
        this.activity=activity;
    }

    final Audioplayer_1587577166_70be26a813 activity;

    @Override
    public final void run() {
        this.activity.removeDialog(3);
        Toast.makeText(this.activity, R.string.unable_to_get_track_info, 1).show();
    }
}
