package app.event;

/**
 * Told when the radio tab is clicked.
 */
public interface RadioTabClickListener {
    void onRadioTabClick();
}
