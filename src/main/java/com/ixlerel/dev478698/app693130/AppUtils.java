/*
 * Reads two settings of the column grid from resources: whether the column count is chosen
 * automatically, and the preferred column width in whole pixels.
 */
package com.ixlerel.dev478698.app693130;

import android.content.Context;

/**
 * The grid settings that {@link ColumnGridLayoutManager} reads, from resources.
 */
public final class AppUtils {

    private AppUtils() {
    }

    public static boolean isAutoColumnsEnabled(Context context) {
        return context.getResources().getBoolean(R.bool.grid_auto_columns);
    }

    public static int getPreferredGridWidth(Context context) {
        return context.getResources().getDimensionPixelSize(R.dimen.grid_preferred_width);
    }
}
