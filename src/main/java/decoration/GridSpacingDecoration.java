/*
 * Gives each grid cell its gaps from the layout manager's span count and span lookup, so every
 * cell gets the same width. The outer columns keep sideEdge to the list's sides. Only the last row
 * gets bottomEdge.
 */
package decoration;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Gaps for a grid: cells are spacing apart both ways, the outer columns keep sideEdge to the
 * list's sides, and the last row keeps bottomEdge below it. Every cell stays the same width. A
 * cell spanning the whole row (a header) gets no gaps.
 */
public class GridSpacingDecoration extends RecyclerView.ItemDecoration {

    private final GridLayoutManager layoutManager;
    private final int spacing;
    private final int sideEdge;
    private final int bottomEdge;

    public GridSpacingDecoration(GridLayoutManager layoutManager, int spacing, int sideEdge, int bottomEdge) {
        this.layoutManager = layoutManager;
        this.spacing = spacing;
        this.sideEdge = sideEdge;
        this.bottomEdge = bottomEdge;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        // Starts from zero because the Rect may still hold values from an earlier view, and the
        // early return below must leave it empty.
        outRect.set(0, 0, 0, 0);
        int position = parent.getChildAdapterPosition(view);
        int spanCount = layoutManager.getSpanCount();
        GridLayoutManager.SpanSizeLookup lookup = layoutManager.getSpanSizeLookup();
        // NO_POSITION comes up for a view with no adapter position. A cell spanning all columns is
        // a header and stays flush.
        if (position == RecyclerView.NO_POSITION || lookup.getSpanSize(position) == spanCount) {
            return;
        }
        // Each cell takes an equal share of the row's gaps. With 3 columns, edges 16 and spacing
        // 10 the share is 17 (rounded down): lefts 16, 9, 2 and rights 1, 8, 15.
        int share = (2 * sideEdge + (spanCount - 1) * spacing) / spanCount;
        int column = lookup.getSpanIndex(position, spanCount);
        // Left grows by (spacing - share) per column, and right is share minus left, so each cell
        // gives up exactly share and the widths match. A right plus the next left always adds up
        // to spacing: 1 + 9 = 10, 8 + 2 = 10.
        outRect.left = sideEdge + column * (spacing - share);
        outRect.right = share - outRect.left;
        // Every cell, first row included, gets spacing above it.
        outRect.top = spacing;
        // The last row is found from the last adapter item, so with 3 columns and 7 items only the
        // row holding item 6 gets bottomEdge.
        int lastRow = lookup.getSpanGroupIndex(state.getItemCount() - 1, spanCount);
        if (lookup.getSpanGroupIndex(position, spanCount) == lastRow) {
            outRect.bottom = bottomEdge;
        }
    }
}
