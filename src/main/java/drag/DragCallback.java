/*
 * Drives drag reordering for an ItemTouchHelper: getMovementFlags and canDropOver ask the optional
 * check through the holder's adapter position, onMove lets the adapter move its data and then
 * notifies the move, and onSelectedChanged and clearView bracket the drag for the holder. The
 * order matters: data moves first, then the RecyclerView is told, so rebinding shows the new
 * order.
 */
package drag;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Up/down drag reordering for an ItemTouchHelper. The adapter, if it is an ItemMoveListener, moves
 * its data, and this callback then notifies the move; a holder that is an ItemDragListener hears
 * when its drag starts and ends. With a DraggableCheck only rows it accepts can be dragged or
 * dropped over; with null every row can. Swiping is off.
 */
public class DragCallback extends ItemTouchHelper.Callback {

    public interface DraggableCheck {
        boolean isDraggable(int position);
    }

    private final DraggableCheck check;
    /**
     * True by default; with false, ItemTouchHelper starts a drag only when its startDrag is
     * called.
     */
    private boolean longPressDragEnabled = true;

    public DragCallback(DraggableCheck check) {
        this.check = check;
    }

    public void setLongPressDragEnabled(boolean enabled) {
        longPressDragEnabled = enabled;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return longPressDragEnabled;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }

    private boolean isDraggable(RecyclerView.ViewHolder holder) {
        // The position comes from getAdapterPosition, so the check can receive
        // RecyclerView.NO_POSITION (-1) for a holder whose position is not settled.
        return check == null || check.isDraggable(holder.getAdapterPosition());
    }

    @Override
    public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        // Zero flags forbid any movement of that row; swipe directions are always 0.
        return isDraggable(viewHolder) ? makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0) : 0;
    }

    @Override
    public boolean canDropOver(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder current, @NonNull RecyclerView.ViewHolder target) {
        // Only the target is checked, so a draggable row cannot pass over a row the check refuses,
        // such as a fixed one at the top.
        return isDraggable(target);
    }

    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
        RecyclerView.Adapter<?> adapter = recyclerView.getAdapter();
        int from = viewHolder.getAdapterPosition();
        int to = target.getAdapterPosition();
        // An adapter that is no ItemMoveListener gets only the view moved, and its data keeps the
        // old order.
        if (adapter instanceof ItemMoveListener) {
            ((ItemMoveListener) adapter).onItemMove(from, to);
        }
        adapter.notifyItemMoved(from, to);
        // Returning true tells ItemTouchHelper the row now sits at the target position, so the
        // drag continues from there.
        return true;
    }

    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        super.onSelectedChanged(viewHolder, actionState);
        // This is also called with ACTION_STATE_IDLE when the drag stops, so only the drag state
        // starts it; the end is reported from clearView.
        if (actionState == ItemTouchHelper.ACTION_STATE_DRAG && viewHolder instanceof ItemDragListener) {
            ((ItemDragListener) viewHolder).onDragStart();
        }
    }

    @Override
    public void clearView(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        // Called once the interaction and its settle animation are over, so onDragEnd follows the
        // row's final placement.
        super.clearView(recyclerView, viewHolder);
        if (viewHolder instanceof ItemDragListener) {
            ((ItemDragListener) viewHolder).onDragEnd();
        }
    }
}
