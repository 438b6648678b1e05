/*
 * Lets a row's holder change its look while DragCallback drags it.
 */
package drag;

/**
 * Implemented by a ViewHolder that shows when it is being dragged; DragCallback calls it when the
 * drag of its row starts and when it ends.
 */
public interface ItemDragListener {
    void onDragStart();

    void onDragEnd();
}
