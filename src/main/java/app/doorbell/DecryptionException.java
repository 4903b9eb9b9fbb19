/*
 * Checked exception that carries a DecryptionReason; its message is the reason's enum name, for
 * example SIZE.
 */
package app.doorbell;

public final class DecryptionException extends Exception
{
    public final DecryptionReason reason;

    public DecryptionException(final DecryptionReason reason) {
        super(reason.name());
        this.reason = reason;
    }
}
