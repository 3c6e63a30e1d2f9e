package app.event;

/**
 * Receives a selected index.
 */
public interface IndexCallback {
    void onIndexSelected(int index);
}
