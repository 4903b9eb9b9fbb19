/*
 * Outcome of a check-in: keep the process alive or end it.
 */
package app.doorbell;

public enum ProcessAction {
    KEEP,
    END_PROCESS
}
