/*
 * Empty marker event posted on the bus; its type alone is the signal.
 */
package hr.fenmera.adeokds.events;

public class NewServerRequestEvent {
}
