/*
 * Turns the looping flag on through ViewPager's package constructor; paging and the page-to-item
 * mapping live there. Only setCurrentItem changes: an item number becomes the nearest page that
 * shows it.
 */
package com.prisario.music.view.viewpager;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A ViewPager whose pages wrap around: after the last item comes the first again. It needs at
 * least two items to loop.
 */
public class LoopViewPager extends ViewPager {

    public LoopViewPager(Context context, AttributeSet attrs) {
        super(context, attrs, true);
    }

    /**
     * Goes to the nearest page that shows the item, either way round; the item number wraps, so
     * -1 is the last item.
     */
    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        if (!isLooping()) {
            super.setCurrentItem(item, smoothScroll);
            return;
        }
        int count = adapter.getCount();
        int current = getCurrentItem();
        // With 5 items on page 2502 (item 2), item 4 gives step 2 and item 0 gives -2; from page
        // 2500 (item 0), item 4 gives 4, which is more than 2, so the step becomes -1 and the
        // pager moves back one page.
        int step = (item % count + count) % count - current % count;
        if (step > count / 2) {
            step -= count;
        } else if (step < -count / 2) {
            step += count;
        }
        // The superclass receives a page number, not an item number.
        super.setCurrentItem(current + step, smoothScroll);
    }
}
