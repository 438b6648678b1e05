/*
 * Lets DragCallback move an adapter's data in step with a drag, before the view move is notified.
 */
package drag;

/**
 * Implemented by an adapter whose rows can be dragged: it moves its data when DragCallback
 * reports a row dragged from one adapter position to another. DragCallback notifies the
 * RecyclerView of the move itself.
 */
public interface ItemMoveListener {
    void onItemMove(int fromPosition, int toPosition);
}
