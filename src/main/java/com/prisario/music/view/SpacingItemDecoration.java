/*
 * Gives each item offsets from fixed pixel values. setHeaderOffset returns the decoration, so it
 * can be chained after the constructor. The one-argument constructor also uses the spacing as the
 * bottom gap.
 */
package com.prisario.music.view;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Even gaps around list or grid cells: half the spacing on the left and right of each cell, so
 * neighbours are a full spacing apart, and the bottom gap below it. The first headerOffset items
 * (header rows) get no gaps.
 */
public class SpacingItemDecoration extends RecyclerView.ItemDecoration {

    private final int spacing;
    private final int bottom;
    private int headerOffset;

    public SpacingItemDecoration(int spacing) {
        this(spacing, spacing);
    }

    public SpacingItemDecoration(int spacing, int bottom) {
        this.spacing = spacing;
        this.bottom = bottom;
    }

    public SpacingItemDecoration setHeaderOffset(int headerOffset) {
        this.headerOffset = headerOffset;
        return this;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        // A view without an adapter position reads -1, so it also gets no gaps when headerOffset
        // is 0 or more.
        if (parent.getChildAdapterPosition(view) < headerOffset) {
            outRect.set(0, 0, 0, 0);
        } else {
            // Odd spacing splits unevenly: 5 gives 2 on the left and 3 on the right, still 5
            // between neighbours. The top gap is always 0.
            outRect.set(spacing / 2, 0, spacing - spacing / 2, bottom);
        }
    }
}
