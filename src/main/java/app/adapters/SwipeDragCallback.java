/*
 * Forwards long-press drags in a RecyclerView to an ItemListener as moves between adapter
 * positions, and forwards a swipe to the same listener as an item click. The constructor turns on
 * move mode with the given listener. isItemViewSwipeEnabled keeps swiping on the item view
 * switched off.
 */
package app.adapters;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.ItemTouchHelper;

import app.event.ItemListener;

public class SwipeDragCallback extends ItemTouchHelper.Callback {

    private final ItemListener moveListener;
    private final ItemListener swipeListener;
    private boolean isMoveMode;



    public SwipeDragCallback(ItemListener listener) {

        moveListener = listener;
        swipeListener = null;
        isMoveMode = true;
    }


    @Override
    public boolean isLongPressDragEnabled() {
        return true;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder from, RecyclerView.ViewHolder to) {
        if (isMoveMode) {
            moveListener.onItemMove(from.getAdapterPosition(), to.getAdapterPosition());
        } else {
            swipeListener.onItemMove(from.getAdapterPosition(), to.getAdapterPosition());
        }
        // Returning true tells ItemTouchHelper the move took place, so the drag carries on from
        // the target position.
        return true;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        return ItemTouchHelper.Callback.makeMovementFlags(
                3, // drag up and down
                48); // swipe start and end
    }


    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {

        if (isMoveMode) {
            moveListener.onItemClick(viewHolder.getAdapterPosition());
        } else {
            swipeListener.onItemClick(viewHolder.getAdapterPosition());
        }

    }

}
