/*
 * Callback receiving either a numeric value or a text value.
 */
package media.crypto;

public interface ValueListener {
    void onValue(double value);
    void onText(String value);
}
