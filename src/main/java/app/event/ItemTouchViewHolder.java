package app.event;

/**
 * Marks a view holder that the user can drag.
 */
public interface ItemTouchViewHolder {
}
