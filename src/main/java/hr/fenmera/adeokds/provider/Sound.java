/*
 * Event kinds that sound providers map to an audible cue.
 */
package hr.fenmera.adeokds.provider;

public enum Sound {
    CANCEL,
    NEW,
    UPDATE,
    READY;
}
