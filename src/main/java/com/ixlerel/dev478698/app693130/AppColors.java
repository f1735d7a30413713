package com.ixlerel.dev478698.app693130;

import android.content.Context;

/**
 * The app's name for the share text: getAccentColor gives the string resource of the app label,
 * getAppName the text for it.
 */
public final class AppColors {

    private AppColors() {
    }

    public static int getAccentColor(Context context) {
        return context.getApplicationInfo().labelRes;
    }

    public static String getAppName(Context context, int labelRes) {
        if (labelRes == 0) {
            return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
        }
        return context.getString(labelRes);
    }
}
