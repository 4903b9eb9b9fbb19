/* A caller waiting on the open capture permission request. */
package app.ble.callbacks;

public final class PendingResult {
    public final h4.l_2 result;

    public PendingResult(h4.l_2 result) {
        this.result = result;
    }
}
