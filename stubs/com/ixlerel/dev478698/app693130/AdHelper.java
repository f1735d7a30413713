package com.ixlerel.dev478698.app693130;

import android.app.Activity;
import android.widget.LinearLayout;

/**
 * Stand-in for the ad service, which is not rebuilt here: it loads no ad and leaves the ad layout
 * empty, so that the screens run without it.
 */
public final class AdHelper {

    private AdHelper() {
    }

    public static void loadContentAd(Activity activity, LinearLayout contentAdLayout) {
    }

    public static void reset() {
    }
}
