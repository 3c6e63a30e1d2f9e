package app.event;

/**
 * Receives the swipe and move gestures of a list's ItemTouchHelper.
 */
public interface ItemListener {
    void onItemClick(int position);

    boolean onItemMove(int from, int to);
}
