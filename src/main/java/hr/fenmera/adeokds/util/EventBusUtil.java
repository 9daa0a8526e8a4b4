/*
 * Both methods act on the single process-wide EventBus.getDefault() and check isRegistered before
 * changing anything. Registration is tracked per object, so the same subscriber instance must be
 * passed to both calls.
 */
package hr.fenmera.adeokds.util;

import org.greenrobot.eventbus.EventBus;

/**
 * Registers with the default EventBus. Both calls do nothing when the subscriber is already in
 * the wanted state, so screens may call them from more than one lifecycle method.
 */
public class EventBusUtil {

    public static void register(Object subscriber) {
        EventBus eventBus = EventBus.getDefault();
        if (!eventBus.isRegistered(subscriber)) {
            eventBus.register(subscriber);
        }
    }

    public static void unregister(Object subscriber) {
        EventBus eventBus = EventBus.getDefault();
        if (eventBus.isRegistered(subscriber)) {
            eventBus.unregister(subscriber);
        }
    }
}
