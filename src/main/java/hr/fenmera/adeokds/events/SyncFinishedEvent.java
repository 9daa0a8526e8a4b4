/*
 * Empty marker event posted on the bus when a sync has finished.
 */
package hr.fenmera.adeokds.events;

public class SyncFinishedEvent {
}
