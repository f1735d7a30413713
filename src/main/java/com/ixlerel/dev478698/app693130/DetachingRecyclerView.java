/*
 * A RecyclerView that drops its adapter every time it is detached from the window, so it stops
 * holding the adapter and its item views.
 */
package com.ixlerel.dev478698.app693130;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class DetachingRecyclerView extends RecyclerView {

    public DetachingRecyclerView(Context context) {
        super(context);
    }

    public DetachingRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DetachingRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Passing true removes and recycles the current item views; after a reattach the list
        // stays empty until a new adapter is set.
        swapAdapter(null, true);
    }

}
