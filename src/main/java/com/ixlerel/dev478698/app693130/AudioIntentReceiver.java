/*
 * Receives broadcasts and does nothing with them; onReceive ignores both the context and the
 * intent.
 */
package com.ixlerel.dev478698.app693130;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioIntentReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
