/*
 * RecyclerView asks getItemOffsets for each row's room and calls onDraw for every frame; both pass
 * the adapter position to the subclass hooks, which decide the geometry. The draw style is fixed
 * when the decoration is built: the constructor copies the builder's providers and picks DRAWABLE
 * or PAINT once. The providers are asked again per row on every draw, so each row may get its own
 * paint, size or drawable. isReverseLayout is there for subclasses that need to know which side of
 * a row comes first.
 */
package com.prisario.music.view.recycle;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Base of the list dividers. A subclass says where each row's divider goes (computeDividerRect)
 * and how much room it takes (applyItemOffsets). A drawable divider is drawn into its rect; a
 * paint divider is a line from the rect's top-left to its bottom-right corner. A drawable
 * provider, when given, wins over a paint provider.
 */
public abstract class BaseDividerDecoration extends RecyclerView.ItemDecoration {

    public enum DividerType {
        DRAWABLE, PAINT
    }

    public interface PaintProvider {
        Paint dividerPaint(int position, RecyclerView parent);
    }

    public interface DividerSizeProvider {
        int dividerSize(int position, RecyclerView parent);
    }

    public interface DrawableProvider {
        Drawable dividerDrawable(int position, RecyclerView parent);
    }

    protected PaintProvider paintProvider;
    protected DividerSizeProvider dividerSizeProvider;
    protected DrawableProvider drawableProvider;
    protected DividerType dividerType;
    protected boolean insideItem;

    protected BaseDividerDecoration(Builder builder) {
        paintProvider = builder.paintProvider;
        dividerSizeProvider = builder.dividerSizeProvider;
        drawableProvider = builder.drawableProvider;
        insideItem = builder.insideItem;
        // The choice is made once; setting a provider field later does not change the type.
        dividerType = drawableProvider != null ? DividerType.DRAWABLE : DividerType.PAINT;
    }

    protected abstract Rect computeDividerRect(int itemPosition, RecyclerView parent, View child);

    protected abstract void applyItemOffsets(Rect outRect, int itemPosition, RecyclerView parent);

    protected boolean isReverseLayout(RecyclerView parent) {
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        // Layout managers other than LinearLayoutManager (and its subclasses) are taken as not
        // reversed.
        return layoutManager instanceof LinearLayoutManager && ((LinearLayoutManager) layoutManager).getReverseLayout();
    }

    @Override
    public void onDraw(@NonNull Canvas canvas, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            // Rows without an adapter position, such as ones being removed, get no divider.
            if (position == RecyclerView.NO_POSITION) {
                continue;
            }
            Rect rect = computeDividerRect(position, parent, child);
            if (dividerType == DividerType.DRAWABLE) {
                Drawable drawable = drawableProvider.dividerDrawable(position, parent);
                drawable.setBounds(rect);
                drawable.draw(canvas);
            } else {
                // A rect of zero height, for example (0, 10, 100, 10), draws a horizontal line at
                // y = 10.
                canvas.drawLine(rect.left, rect.top, rect.right, rect.bottom, paintProvider.dividerPaint(position, parent));
            }
        }
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        // This runs before the row is laid out, so the subclass gives the room the divider later
        // drawn in onDraw needs.
        applyItemOffsets(outRect, parent.getChildAdapterPosition(view), parent);
    }

    /**
     * Collects the providers for a divider. T is the concrete builder, so that setters of a
     * subclass can return it. Subclass builders fill the protected fields.
     */
    public static class Builder<T extends Builder> {
        protected final Context context;
        protected PaintProvider paintProvider;
        protected DividerSizeProvider dividerSizeProvider;
        protected DrawableProvider drawableProvider;
        protected boolean insideItem;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * A divider needs a drawable or a paint to be drawn with.
         */
        protected void checkParams() {
            // Throws when neither provider is set, so onDraw always has a drawable or a paint to
            // use.
            if (paintProvider == null && drawableProvider == null) {
                throw new IllegalArgumentException("a divider needs a drawable or a paint provider");
            }
        }
    }
}
