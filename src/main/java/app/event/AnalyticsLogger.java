package app.event;

/**
 * Told when a screen or fragment changes, with the tag and the values it was opened with.
 */
public interface AnalyticsLogger {
    void logEvent(String tag, Object... params);
}
