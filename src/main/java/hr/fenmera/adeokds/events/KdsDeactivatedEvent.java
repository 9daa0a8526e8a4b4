/*
 * Empty marker event; its type alone signals the deactivation to subscribers.
 */
package hr.fenmera.adeokds.events;

public class KdsDeactivatedEvent {
}
