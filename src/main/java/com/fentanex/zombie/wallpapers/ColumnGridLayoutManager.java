package com.fentanex.zombie.wallpapers;

import android.content.Context;
import android.os.Build;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewTreeObserver;

import java.lang.ref.WeakReference;

/**
 * A {@link GridLayoutManager} that automatically increases spanCount based on screen width
 */
public class ColumnGridLayoutManager extends GridLayoutManager {
    /**
     * Mirrors the current span count through setSpanCount.
     */
    protected int spanCount;
    /**
     * The span count given at construction, which serves as the minimum when recomputing.
     */
    protected final int minSpanCount;
    /**
     * Held weakly so the manager does not keep a detached RecyclerView alive. It is cleared again
     * on detach.
     */
    protected WeakReference<RecyclerView> recyclerViewRef = new WeakReference<>(null);

    public ColumnGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
        this.minSpanCount = spanCount;
    }

    /**
     * Calculate the most suitable number of columns (at least spanCount columns)
     *
     * @param spanCount minimum number of columns
     */
    protected final int computeSpanCount(int spanCount) {
        RecyclerView recyclerView = this.recyclerViewRef.get();
        if (recyclerView != null) {
            // A width of 0 means the view is not laid out yet. The count is retried after layout,
            // and spanCount is returned unchanged for now.
            if (recyclerView.getWidth() == 0) {
                recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(
                        new SpanCountUpdater(recyclerView));
            } else {
                final Context context = recyclerView.getContext();
                if (ScreenUtils.isLargeScreen(context)) {
                    final int width = recyclerView.getWidth();
                    // Targets the column width of the screen split into spanCount columns. It
                    // tries spanCount to spanCount+8 columns and stops once the difference grows.
                    // Example: width 1200, screen 800, span 2 gives goal 400; 2→600, 3→400, 4→300,
                    // so the result is 3.
                    final int goalWidth = ScreenUtils.getScreenWidth(context) / spanCount;
                    int bestSpan = spanCount;
                    int oldDiff = Integer.MAX_VALUE;
                    int bestDiff = Integer.MAX_VALUE;
                    final int limit = spanCount + 9;
                    for (int i = spanCount; i < limit; i++) {
                        int newDiff = Math.abs(width / i - goalWidth);
                        if (newDiff < bestDiff) {
                            bestSpan = i;
                            bestDiff = newDiff;
                        } else if (newDiff > oldDiff) {
                            break;
                        }
                        oldDiff = newDiff;
                    }
                    return bestSpan;
                }
            }
        }
        // Screens that are not large, and a missing view, keep spanCount.
        return spanCount;
    }

    @Override
    public void onAttachedToWindow(RecyclerView view) {
        super.onAttachedToWindow(view);
        this.recyclerViewRef = new WeakReference<>(view);
        setSpanCount(computeSpanCount(minSpanCount));
    }

    @Override
    public void onDetachedFromWindow(RecyclerView view, RecyclerView.Recycler recycler) {
        super.onDetachedFromWindow(view, recycler);
        this.recyclerViewRef = new WeakReference<>(null);
    }

    @Override
    public void setSpanCount(int spanCount) {
        super.setSpanCount(spanCount);
        this.spanCount = spanCount;
    }

    /**
     * Update span count for given recyclerView once it has been laid out
     */
    protected final class SpanCountUpdater implements ViewTreeObserver.OnGlobalLayoutListener {
        private RecyclerView recyclerView;

        public SpanCountUpdater(RecyclerView recyclerView) {
            this.recyclerView = recyclerView;
        }

        @Override
        public final void onGlobalLayout() {
            // The listener removes itself first so it fires only once. The cast requires the
            // RecyclerView's layout manager to be a GridLayoutManager.
            // removeGlobalOnLayoutListener is the only removal method before API 16.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                this.recyclerView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            } else {
                this.recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
            ((GridLayoutManager) this.recyclerView.getLayoutManager())
                    .setSpanCount(computeSpanCount(minSpanCount));
        }
    }
}
