/*
 * Empty marker event telling subscribers to redraw every order on screen.
 */
package hr.fenmera.adeokds.events;

public class RefreshAllOrdersScreenEvent {
}
