package app.event;

/**
 * Asks the owner of a list to load its next page.
 */
public interface ActionCallback {
    void onAction();
}
