/* A failed outcome whose message is answered as both error code and message. */
package app.ble.callbacks;

public final class ErrorReply {
    public final String message;

    public ErrorReply(String message) {
        this.message = message;
    }
}
