/*
 * Mutable check-in flags that ProcessEndCheck reads and updates while holding this object's lock.
 */
package app.doorbell;

public final class CheckInState {
    public boolean armed;
    public long generation;
    public boolean inCall;
    public volatile boolean keepAlive;
}
