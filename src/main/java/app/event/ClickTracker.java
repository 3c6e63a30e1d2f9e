package app.event;

/**
 * Receives clicks on list items and dialog buttons, with the item's position and any extra data.
 */
public interface ClickTracker {
    void logClickEvent(int position, ClickEvent event, Object... params);
}
