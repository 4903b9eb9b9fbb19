/* Base of the doorbell messages (DropMessage, NoOpMessage); subclasses pass 0, which is unused. */
package app.doorbell;

public abstract class DoorbellMessage {
    public DoorbellMessage(final int unused) {
    }
}
