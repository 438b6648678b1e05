/*
 * A touch listener that holds a self-reposting runnable, which runs between touch down and up on
 * the pressed view.
 */
package widget;

import android.view.MotionEvent;
import android.view.View;

/**
 * Repeats an action while a view is held: onFastForward runs on touch down, then again every
 * interval after a first pause of 400 ms, until the finger lifts or the touch is cancelled.
 */
public class FastForwardTouchListener implements View.OnTouchListener {

    public interface OnFastForwardListener {
        void onFastForward(View view);
    }

    private static final long FIRST_DELAY = 400L;

    private final long interval;
    private final OnFastForwardListener listener;
    /**
     * The view of the current press, which repeatTask reads on each run.
     */
    private View view;

    private final Runnable repeatTask = new Runnable() {
        @Override
        public void run() {
            listener.onFastForward(view);
            // Reposts itself every interval until an up or cancel event removes it.
            view.postDelayed(this, interval);
        }
    };

    public FastForwardTouchListener(long interval, OnFastForwardListener listener) {
        this.interval = interval;
        this.listener = listener;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            view = v;
            v.setPressed(true);
            listener.onFastForward(v);
            // The first repeat waits FIRST_DELAY, so a short tap runs the action exactly once.
            v.postDelayed(repeatTask, FIRST_DELAY);
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            v.setPressed(false);
            v.removeCallbacks(repeatTask);
        }
        // Every event is consumed, so the view's own click handling never sees the touch.
        return true;
    }
}
