/* Stand-in for the Flutter embedding's BasicMessageChannel: only its reply callback. */
package io.flutter.plugin.common;

public final class BasicMessageChannel<T> {
    /** Receives the reply to a message sent over the channel. */
    public interface Reply<T> {
        void reply(T reply);
    }
}
