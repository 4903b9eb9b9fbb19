/*
 * DoorbellMessage with no fields, used as one shared INSTANCE and built with super(0).
 */
package app.doorbell;

public final class NoOpMessage extends DoorbellMessage
{
    public static final NoOpMessage INSTANCE;

    static {
        INSTANCE = new NoOpMessage();
    }

    public NoOpMessage() {
        super(0);
    }
}
