/*
 * Checked exception that carries a short reason string, which is also its message.
 */
package app.ble.callbacks;

public final class CopyException extends Exception {
    public final String reason;

    public CopyException(String reason) {
        super(reason);
        this.reason = reason;
    }
}
