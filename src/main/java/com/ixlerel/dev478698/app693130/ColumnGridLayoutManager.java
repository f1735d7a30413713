package com.ixlerel.dev478698.app693130;

import android.content.Context;
import android.os.Build;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewTreeObserver;

import java.lang.ref.WeakReference;

/**
 * This layout manager extends {@link GridLayoutManager} and tries to figure out a column number
 * which fills the entire width of the {@link RecyclerView}. It does this by suggesting column
 * numbers starting from the passed in span count and returns the number with the smallest
 * offset to the desired column width.
 * <p>
 * To use this class, attach it to a {@link RecyclerView} via
 * {@link RecyclerView#setLayoutManager(RecyclerView.LayoutManager)}.
 * </p>
 */
public class ColumnGridLayoutManager extends GridLayoutManager {

    /**
     * Reference to the {@link RecyclerView} this {@link ColumnGridLayoutManager} has been
     * attached to.
     */
    protected WeakReference<RecyclerView> recyclerRef = new WeakReference<RecyclerView>(null);

    /**
     * Stores the number of columns suggested via {@link GridLayoutManager#GridLayoutManager(Context, int)}.
     * This field is mutable and gets updated whenever {@link GridLayoutManager#setSpanCount(int)} or
     * {@link GridLayoutManager#GridLayoutManager(Context, int)} are called.
     */
    protected int spanCount;

    /**
     * The spanCount field needs no initializer. The super constructor sets it through the
     * overridden setSpanCount(), and an initializer would overwrite that value afterwards.
     */
    public ColumnGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    /**
     * Delivers the number of columns to a specific {@link RecyclerView}.
     *
     * @param spanCount Number of columns for this grid layout
     * @return Optimal number of columns which could be used
     */
    protected final int computeSpanCount(int spanCount) {
        // After detaching, the reference is null, so the requested count is returned unchanged.
        RecyclerView mrv = recyclerRef.get();
        // view probably already destroyed
        if (mrv == null) {
            return spanCount;
        }
        // if the view hasn't been properly laid out yet, check if the view trees global
        // layout listener does the trick
        else if (mrv.getWidth() == 0) {
            // Each call made while the width is still 0 adds another listener. Each listener
            // removes itself on its first callback.
            ViewTreeObserver obs = mrv.getViewTreeObserver();
            obs.addOnGlobalLayoutListener(new ColumnLayoutListener(mrv));
        } else {
            Context context = mrv.getContext();

            if (AppUtils.isAutoColumnsEnabled(context)) {
                int width = mrv.getWidth();
                // The spanCount must be positive, because a value of 0 divides by zero here and
                // below.
                int requestedItemWidth = AppUtils.getPreferredGridWidth(context) / spanCount;
                int bestDifference = Integer.MAX_VALUE;
                int possibleSpanCount = spanCount;

                int i = 0;
                int limit = 9;
                int lastVal = Integer.MAX_VALUE;

                // At most 9 counts are tried, from spanCount to spanCount + 8, so the result is
                // never below the requested count. With a preferred width of 600, spanCount 2 and
                // width 1080, the target is 300. The candidates give 540, 360, 270 and 216
                // (differences 240, 60, 30, 84), and the search stops at 216 and returns 4.
                for (; i < limit; i++) {
                    int possibleSpan = spanCount + i;
                    int possibleItemWidth = width / possibleSpan;
                    int difference = Math.abs(possibleItemWidth - requestedItemWidth);

                    if (difference < bestDifference) {
                        bestDifference = difference;
                        possibleSpanCount = possibleSpan;
                    } else if (difference > lastVal) {
                        return possibleSpanCount;
                    }

                    lastVal = difference;
                }

                // This assigns only the parameter; the field keeps the requested count.
                spanCount = possibleSpanCount;
                return spanCount;
            } else {
                return spanCount;
            }
        }

        return spanCount;
    }

    /**
     * Callback when layout attaches to the wrapping {@link RecyclerView}.
     *
     * @param view The view to which this RecyclerView object is currently attached.
     */
    @Override
    public void onAttachedToWindow(RecyclerView view) {
        super.onAttachedToWindow(view);
        // store a weak reference to the view the layout manager has been
        // attached to
        recyclerRef = new WeakReference<RecyclerView>(view);

        // The search starts from the requested count; the result is applied to the super class
        // only, so the field keeps the requested count for a later attach.
        int recalculatedSpanCount = computeSpanCount(spanCount);
        super.setSpanCount(recalculatedSpanCount);
    }

    /**
     * Callback when layout is detached from the wrapping {@link RecyclerView}.
     *
     * @param view     The RecyclerView this LayoutManager is bound to
     * @param recycler The recycler to use if you prefer to recycle your children instead of
     *                 keeping them around.
     */
    @Override
    public void onDetachedFromWindow(RecyclerView view, RecyclerView.Recycler recycler) {
        super.onDetachedFromWindow(view, recycler);
        recyclerRef = new WeakReference<RecyclerView>(null);
    }

    /**
     * Ensures that the span count is being memorized for later usage.
     *
     * @param spanCount Number of columns a suggested
     */
    @Override
    public void setSpanCount(int spanCount) {
        super.setSpanCount(spanCount);
        this.spanCount = spanCount;
    }

    /**
     * This layout listener sets the span count after the super class has finished its initial
     * layouting.
     */
    protected final class ColumnLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

        private RecyclerView recyclerView;

        public ColumnLayoutListener(RecyclerView recyclerView) {
            this.recyclerView = recyclerView;
        }

        /**
         * Auxiliary method for layouting once the view's layout has been completed.
         */
        @SuppressWarnings("deprecation")
        @Override
        public final void onGlobalLayout() {
            View view = recyclerView;

            // removeOnGlobalLayoutListener() is only available from Jelly Bean on
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                // The listener is removed before the span count changes, so the relayout that
                // follows does not trigger it again.
                view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            } else {
                view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }

            // This assumes the view still uses a GridLayoutManager, since any other type makes the
            // cast fail.
            GridLayoutManager layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
            int calculatedSpanCount = computeSpanCount(spanCount);
            int requestedSpanCount = spanCount;
            layoutManager.setSpanCount(calculatedSpanCount);
            spanCount = requestedSpanCount;
        }
    }
}
