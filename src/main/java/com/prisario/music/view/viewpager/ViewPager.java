/*
 * Wraps the androidx pager: the inner PageAdapter asks the LoopPagerAdapter for holders, and a
 * single internal listener passes page events on as item positions. The dragging flag, set from
 * scroll-state changes, decides whether a selection counts as from the user. shownCount and
 * rebuildPages carry a data change from onDataSetChanged to getItemPosition. setAdapter must come
 * before any other use, since most methods read the adapter.
 */
package com.prisario.music.view.viewpager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A pager of LoopPagerAdapter pages. Its listeners learn whether a page was selected by the
 * user's swipe or from code. A disabled pager ignores touches. In loop mode (LoopViewPager) the
 * pages repeat many times both ways and listeners get item positions; this class then starts in
 * the middle of the run.
 */
public class ViewPager extends androidx.viewpager.widget.ViewPager {

    public interface OnPageChangeListener {
        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

        void onPageSelected(int position, boolean fromUser);

        void onPageScrollStateChanged(int state);
    }

    /**
     * In loop mode the page count is the item count times 1000; starting in the middle leaves
     * about 500 rounds in each direction before an end is reached.
     */
    private static final int LOOP_ROUNDS = 1000;

    private final boolean loop;
    private final List<OnPageChangeListener> listeners = new ArrayList<>();
    private final PageAdapter pageAdapter = new PageAdapter();
    LoopPagerAdapter adapter;
    /**
     * The item count as of the last setAdapter or data change; a different count is what makes the
     * pages rebuild.
     */
    private int shownCount;
    /**
     * True only during onDataSetChanged, while the inner adapter's getItemPosition is being asked.
     */
    private boolean rebuildPages;
    /**
     * Set when a drag starts and cleared at idle, so a page chosen by a drag or by the settle
     * after it counts as from the user, and a setCurrentItem while idle does not.
     */
    private boolean dragging;

    public ViewPager(Context context, AttributeSet attrs) {
        this(context, attrs, false);
    }

    ViewPager(Context context, AttributeSet attrs, boolean loop) {
        super(context, attrs);
        this.loop = loop;
        // super is needed because this class's own addOnPageChangeListener takes a different
        // listener type.
        super.addOnPageChangeListener(new androidx.viewpager.widget.ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                for (OnPageChangeListener listener : listeners) {
                    listener.onPageScrolled(toItem(position), positionOffset, positionOffsetPixels);
                }
            }

            @Override
            public void onPageSelected(int position) {
                for (OnPageChangeListener listener : listeners) {
                    listener.onPageSelected(toItem(position), dragging);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (state == SCROLL_STATE_DRAGGING) {
                    dragging = true;
                } else if (state == SCROLL_STATE_IDLE) {
                    dragging = false;
                }
                for (OnPageChangeListener listener : listeners) {
                    listener.onPageScrollStateChanged(state);
                }
            }
        });
    }

    public void addOnPageChangeListener(OnPageChangeListener listener) {
        listeners.add(listener);
    }

    public void setAdapter(LoopPagerAdapter adapter) {
        this.adapter = adapter;
        // Gives the adapter the link it needs to report data changes back.
        adapter.pager = this;
        // Taken before the inner adapter is attached, so the first data change compares against
        // the right count.
        shownCount = adapter.getCount();
        super.setAdapter(pageAdapter);
        if (isLooping()) {
            // With 5 items this is page 2500, which shows item 0.
            super.setCurrentItem(middlePage(0), false);
        }
    }

    /**
     * Called by the adapter. When the item count changed, every page is built again, and a looping
     * pager goes back to the middle of its run at the item it showed, or the last one.
     */
    void onDataSetChanged() {
        rebuildPages = adapter.getCount() != shownCount;
        // With 5 items on page 2503 the item is 3; if the count becomes 2, the pager goes to page
        // 2 * 500 + 1 = 1001, the last item.
        int item = shownCount == 0 ? 0 : super.getCurrentItem() % shownCount;
        shownCount = adapter.getCount();
        // The notify asks getItemPosition for each page, which reads rebuildPages as set above.
        pageAdapter.notifyDataSetChanged();
        if (rebuildPages && isLooping()) {
            super.setCurrentItem(middlePage(Math.min(item, shownCount - 1)), false);
        }
        // Cleared so later notifies with an unchanged count keep the pages.
        rebuildPages = false;
    }

    boolean isLooping() {
        // A single item never loops, so it is one plain page.
        return loop && adapter.getCount() > 1;
    }

    int toItem(int page) {
        return isLooping() ? page % adapter.getCount() : page;
    }

    private int middlePage(int item) {
        return adapter.getCount() * (LOOP_ROUNDS / 2) + item;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // A disabled pager claims no touches, so swipes do nothing.
        return isEnabled() && super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return isEnabled() && super.onTouchEvent(event);
    }

    private class PageAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return isLooping() ? adapter.getCount() * LOOP_ROUNDS : adapter.getCount();
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int page) {
            // The holder is bound to the item number, so the repeated pages of one item show the
            // same data.
            LoopPagerAdapter.LoopItemHolder holder = adapter.createHolder(toItem(page));
            container.addView(holder.itemView);
            return holder;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int page, @NonNull Object object) {
            LoopPagerAdapter.LoopItemHolder holder = (LoopPagerAdapter.LoopItemHolder) object;
            container.removeView(holder.itemView);
            adapter.removeHolder(holder);
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return ((LoopPagerAdapter.LoopItemHolder) object).itemView == view;
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            // POSITION_NONE makes the androidx pager destroy and recreate every page; otherwise
            // existing pages are kept and only rebound by the LoopPagerAdapter.
            return rebuildPages ? POSITION_NONE : POSITION_UNCHANGED;
        }
    }
}
