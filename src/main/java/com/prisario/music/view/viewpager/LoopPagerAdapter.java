/*
 * The pager creates and removes pages through createHolder and removeHolder, and the holders list
 * tracks exactly the pages that exist. A subclass supplies the count, how to create and bind a
 * holder, and when a holder's item has changed. The pager link is set by ViewPager.setAdapter, and
 * notifyDataSetChanged uses it to pass the change on after rebinding.
 */
package com.prisario.music.view.viewpager;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * The pages of a ViewPager or LoopViewPager, one LoopItemHolder per page on screen. Positions are
 * item positions 0..getCount()-1, also in a looping pager. notifyDataSetChanged rebinds the live
 * holders whose item changed; when the count changed, the pager builds every page again.
 */
public abstract class LoopPagerAdapter {

    /**
     * The view of one page and the item position it shows.
     */
    public static class LoopItemHolder {
        final View itemView;
        /**
         * Set by createHolder before the first bind and not changed after.
         */
        int position;

        public LoopItemHolder(View itemView) {
            this.itemView = itemView;
        }

        public int getPosition() {
            return position;
        }
    }

    private final List<LoopItemHolder> holders = new ArrayList<>();
    /**
     * Set by ViewPager.setAdapter; while it is null, a notify only rebinds the live holders.
     */
    ViewPager pager;

    public abstract int getCount();

    public abstract LoopItemHolder onCreateHolder(int position);

    public abstract void onBindHolder(LoopItemHolder holder);

    public abstract boolean isItemChanged(LoopItemHolder holder);

    /**
     * The holders of the pages that exist now.
     */
    public List<LoopItemHolder> getHolders() {
        return holders;
    }

    public void notifyDataSetChanged() {
        for (LoopItemHolder holder : holders) {
            // Holders past the new count are left alone: going from 5 items to 3, a holder at 4 is
            // not bound, and the pager rebuilds it since the count changed.
            if (holder.position < getCount() && isItemChanged(holder)) {
                onBindHolder(holder);
            }
        }
        if (pager != null) {
            pager.onDataSetChanged();
        }
    }

    LoopItemHolder createHolder(int position) {
        LoopItemHolder holder = onCreateHolder(position);
        // The position is set before binding so onBindHolder can read it.
        holder.position = position;
        onBindHolder(holder);
        holders.add(holder);
        return holder;
    }

    void removeHolder(LoopItemHolder holder) {
        holders.remove(holder);
    }
}
