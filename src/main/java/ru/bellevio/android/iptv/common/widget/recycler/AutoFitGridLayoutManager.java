/*
 * Recomputes the grid's span count from the list's inner width on each layout pass, before the
 * standard layout runs.
 */
package ru.bellevio.android.iptv.common.widget.recycler;

import android.content.Context;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A grid with as many columns of at least the given width as the list's width holds (one at
 * least).
 */
public class AutoFitGridLayoutManager extends GridLayoutManager {

    private final int columnWidth;

    public AutoFitGridLayoutManager(Context context, int columnWidth) {
        super(context, 1);
        // At least 1, so the division below never divides by zero.
        this.columnWidth = Math.max(1, columnWidth);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        // Before measuring, the width is 0 and the span count stays as it was. For example, 1000
        // px wide with 20 px padding each side and columns of 300 gives 960 / 300 = 3.
        if (width > 0) {
            setSpanCount(Math.max(1, width / columnWidth));
        }
        super.onLayoutChildren(recycler, state);
    }
}
