/* Stand-in for the Flutter embedding's KeyEventChannel: only its key event response handler. */
package io.flutter.embedding.engine.systemchannels;

public class KeyEventChannel {
    /** Told whether the framework handled a key event. */
    public interface EventResponseHandler {
        void onFrameworkResponse(boolean isEventHandled);
    }
}
