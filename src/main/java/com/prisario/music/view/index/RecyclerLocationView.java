/*
 * Shows a button that takes the user back to a chosen row of one list. Each input (allowed flag,
 * position, attached list) calls updateVisibility when it changes, and so does every scroll of the
 * attached list, so the button hides as soon as the row comes on screen. Moving to another list
 * only needs attachRecyclerView; the old list's scroll listener is removed there.
 */
package com.prisario.music.view.index;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A "locate" button for one list at a time: it shows only while it is allowed, a position is set
 * and that row is off screen, and a click scrolls the list to the row. The position is an adapter
 * position; -1 means none.
 */
public class RecyclerLocationView extends AppCompatImageView {

    private RecyclerView recyclerView;
    private boolean allowShown = true;
    private int position = -1;

    private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
            updateVisibility();
        }
    };

    public RecyclerLocationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Starts hidden; updateVisibility shows it once every condition holds.
        setVisibility(GONE);
        setOnClickListener(v -> {
            if (recyclerView != null && position >= 0) {
                // Brings the row into view; the scroll listener then hides the button.
                recyclerView.scrollToPosition(position);
            }
        });
    }

    public void setAllowShown(boolean allowShown) {
        this.allowShown = allowShown;
        updateVisibility();
    }

    public void setPosition(int position) {
        this.position = position;
        updateVisibility();
    }

    /**
     * A list attached before is let go first.
     */
    public void attachRecyclerView(RecyclerView recyclerView) {
        if (this.recyclerView != null) {
            // Without this the old list would go on changing this button's visibility.
            this.recyclerView.removeOnScrollListener(scrollListener);
        }
        this.recyclerView = recyclerView;
        recyclerView.addOnScrollListener(scrollListener);
        updateVisibility();
    }

    /**
     * Only the list that is attached now is let go; any other is ignored.
     */
    public void detachRecyclerView(RecyclerView recyclerView) {
        if (this.recyclerView == recyclerView) {
            recyclerView.removeOnScrollListener(scrollListener);
            this.recyclerView = null;
            updateVisibility();
        }
    }

    private void updateVisibility() {
        boolean show = allowShown && recyclerView != null && position >= 0
                && position < recyclerView.getAdapter().getItemCount() && !isRowOnScreen();
        setVisibility(show ? VISIBLE : GONE);
    }

    private boolean isRowOnScreen() {
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            // Only rows currently laid out as children are checked, so a row just outside the
            // screen counts as off screen.
            if (recyclerView.getChildAdapterPosition(recyclerView.getChildAt(i)) == position) {
                return true;
            }
        }
        return false;
    }
}
