/*
 * A grid's scroll offset is found here by adding up recorded row heights rather than by estimating
 * from item counts. The cache is refreshed after every layout pass and every vertical scroll, so
 * it holds each row that has been seen. Rows are counted through the span-size lookup, so a
 * full-width item is a row of its own.
 */
package com.prisario.music.view.recycle;

import android.content.Context;
import android.util.SparseIntArray;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A GridLayoutManager whose vertical scroll offset is the real distance in pixels, also when rows
 * differ in height (such as a full-width first row). It keeps the height of every row it has laid
 * out; a row never laid out counts as 0. The State argument is not used, so null is allowed.
 */
public class OffsetGridLayoutManager extends GridLayoutManager {

    /**
     * Row index to height, with decorations and vertical margins; a row laid out again replaces
     * its old value.
     */
    private final SparseIntArray rowHeights = new SparseIntArray();

    public OffsetGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    @Override
    public void onLayoutCompleted(RecyclerView.State state) {
        super.onLayoutCompleted(state);
        recordRowHeights();
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int scrolled = super.scrollVerticallyBy(dy, recycler, state);
        recordRowHeights();
        return scrolled;
    }

    private int rowOf(View child) {
        // The span group index is the row number the item falls in under the current span sizes.
        return getSpanSizeLookup().getSpanGroupIndex(getPosition(child), getSpanCount());
    }

    private void recordRowHeights() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // Items of one row write the same key; the last child of that row decides its height.
            rowHeights.put(rowOf(child), getDecoratedMeasuredHeight(child) + params.topMargin + params.bottomMargin);
        }
    }

    /**
     * The heights of the rows above the first child plus how far that child has gone past the top.
     */
    @Override
    public int computeVerticalScrollOffset(RecyclerView.State state) {
        if (getChildCount() == 0) {
            return 0;
        }
        View first = getChildAt(0);
        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) first.getLayoutParams();
        // With no top padding, a first child whose decorated top is -30 and no margin gives 30;
        // rows 0 and 1 at 400 and 200 then make 630.
        int offset = getPaddingTop() - getDecoratedTop(first) + params.topMargin;
        for (int row = rowOf(first) - 1; row >= 0; row--) {
            // A row never recorded reads as 0, which makes the offset too small by that row's
            // height.
            offset += rowHeights.get(row);
        }
        return offset;
    }
}
