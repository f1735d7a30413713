/*
 * Runs when track info cannot be obtained: it closes the lookup progress dialog and shows a long
 * toast, leaving the info fields and dialog 2 untouched.
 */
package com.ixlerel.dev478698.app693130;

import android.widget.Toast;

final class Audioplayer_1587576381_29be48b77e$19 implements Runnable {
    final Audioplayer_1587576381_29be48b77e this$0;

    Audioplayer_1587576381_29be48b77e$19(Audioplayer_1587576381_29be48b77e audioplayer_1587576381_29be48b77e) {
        super();
        this$0 = audioplayer_1587576381_29be48b77e;
    }

    @Override
    public final void run() {
        // Dialog 3 is the lookup progress.
        this$0.removeDialog(3);
        // The player object is passed as the Context for the toast.
        Toast.makeText(this$0, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
