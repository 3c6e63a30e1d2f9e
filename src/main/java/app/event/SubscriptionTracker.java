package app.event;

/**
 * Receives the steps and outcomes of a subscription or unsubscription.
 */
public interface SubscriptionTracker {
    void onSubscriptionEvent(SubscriptionEvent event, String message, Object... data);
}
