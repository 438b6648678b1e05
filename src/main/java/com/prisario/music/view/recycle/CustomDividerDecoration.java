/*
 * Computes the rectangle and item spacing for a horizontal divider drawn below each RecyclerView
 * item, or above it in a reversed layout. Start and end insets come per position from a
 * SizeProvider. The Builder holds that provider, with zero insets by default, and the constructor
 * copies it. The other divider settings come from the base builder. computeDividerRect and
 * applyItemOffsets both take the thickness from getDividerSize, so the gap reserved around an item
 * matches the divider drawn in it.
 */
package com.prisario.music.view.recycle;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

public class CustomDividerDecoration extends BaseDividerDecoration {
    public interface SizeProvider {
        int getStartOffset(int position, RecyclerView parent);
        int getEndOffset(int position, RecyclerView parent);
    }

    private SizeProvider sizeProvider;

    protected CustomDividerDecoration(Builder builder) {
        super(builder);
        this.sizeProvider = builder.sizeProvider;
    }

    /**
     * Thickness comes from the first provider that is set, in this order: paint stroke width
     * truncated to int, explicit size, then drawable intrinsic height. With none set it throws, so
     * every layout and draw pass depends on one of them being configured.
     */
    private int getDividerSize(int pos, RecyclerView parent) {
        if (paintProvider != null) {
            return (int) paintProvider.dividerPaint(pos, parent).getStrokeWidth();
        } else if (dividerSizeProvider != null) {
            return dividerSizeProvider.dividerSize(pos, parent);
        } else if (drawableProvider != null) {
            return drawableProvider.dividerDrawable(pos, parent).getIntrinsicHeight();
        }
        throw new RuntimeException("failed to get size");
    }

    @Override
    protected Rect computeDividerRect(int itemPosition, RecyclerView parent, View child) {
        Rect dividerRect = new Rect(0, 0, 0, 0);
        int translationX = (int) ViewCompat.getTranslationX(child);
        final int translationY = (int) ViewCompat.getTranslationY(child);
        final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
        // Both edges are inset by the parent padding and the provider offsets, then shifted by the
        // child's translationX so the divider moves with a translated row. For example, width
        // 1080, no padding and offsets 16/16 give left 16 and right 1064.
        dividerRect.left = parent.getPaddingLeft() + sizeProvider.getStartOffset(itemPosition, parent) + translationX;
        dividerRect.right =
                parent.getWidth() - parent.getPaddingRight() - sizeProvider.getEndOffset(itemPosition, parent) + translationX;

        int size = getDividerSize(itemPosition, parent);
        boolean reverse = isReverseLayout(parent);
        // A drawable divider is a band of height size placed just past the item's margin: below
        // the bottom margin normally, and above the top margin when reversed.
        if (dividerType == DividerType.DRAWABLE) {
            if (reverse) {
                dividerRect.bottom = child.getTop() - params.topMargin + translationY;
                dividerRect.top = dividerRect.bottom - size;
            } else {
                dividerRect.top = child.getBottom() + params.bottomMargin + translationY;
                dividerRect.bottom = dividerRect.top + size;
            }
        } else {
            int offset = size / 2;
            dividerRect.top = reverse ? child.getTop() - params.topMargin - offset + translationY :
                    child.getBottom() + params.bottomMargin + offset + translationY;
            dividerRect.bottom = dividerRect.top;
        }

        // 分割线绘制在条目内部时向条目方向偏移
        if (insideItem) {
            // Shifting by a full size places the band or line over the item's own edge instead of
            // in the gap, which applyItemOffsets leaves at zero in this mode.
            if (reverse) {
                dividerRect.top += size;
                dividerRect.bottom += size;
            } else {
                dividerRect.top -= size;
                dividerRect.bottom -= size;
            }
        }
        return dividerRect;
    }

    @Override
    protected void applyItemOffsets(Rect outRect, int itemPosition, RecyclerView parent) {
        // Inside-item dividers reserve no space. Otherwise size pixels are reserved above the item
        // in a reversed layout and below it otherwise, the same side computeDividerRect draws on.
        if (insideItem) {
            outRect.set(0, 0, 0, 0);
        } else {
            boolean reverse = isReverseLayout(parent);
            int size = getDividerSize(itemPosition, parent);
            if (reverse) {
                outRect.set(0, size, 0, 0);
            } else {
                outRect.set(0, 0, 0, size);
            }
        }
    }

    public static class Builder extends BaseDividerDecoration.Builder<Builder> {
        /**
         * Zero insets at both ends make the divider span the full padded width unless setSizes or
         * setSizeProvider replaces this.
         */
        private SizeProvider sizeProvider = new SizeProvider() {
            @Override
            public int getStartOffset(int position, RecyclerView parent) {
                return 0;
            }

            @Override
            public int getEndOffset(int position, RecyclerView parent) {
                return 0;
            }
        };

        public Builder(Context context) {
            super(context);
        }

        public CustomDividerDecoration build() {
            // Base-builder validation runs before the decoration is created.
            checkParams();
            return new CustomDividerDecoration(this);
        }

        public Builder setUniformSize(final int size) {
            return setSizes(size, size);
        }

        /**
         * The captured start and end values apply to every position regardless of the position or
         * parent passed in.
         */
        public Builder setSizes(final int start, final int end) {
            return setSizeProvider(new SizeProvider() {
                @Override
                public int getStartOffset(int position, RecyclerView parent) {
                    return start;
                }

                @Override
                public int getEndOffset(int position, RecyclerView parent) {
                    return end;
                }
            });
        }

        public Builder setSizeProvider(SizeProvider provider) {
            this.sizeProvider = provider;
            return this;
        }
    }
}
