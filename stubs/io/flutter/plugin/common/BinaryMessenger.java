/*
 * Stand-in for the Flutter engine's binary messenger. No Dart runs here: calls are passed as
 * objects, not encoded bytes. The host side registers a handler per channel name; a run plays the
 * Dart side by sending a method call to any registered channel and reading its reply, and sees
 * every call that the app sends toward Dart. As the engine's method channel does, a handler's
 * RuntimeException is answered as an error reply (code "error", the exception's message).
 */
package io.flutter.plugin.common;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class BinaryMessenger {
    /** Receives the calls that the app sends toward Dart. */
    public interface DartSide {
        void onCall(String channel, MethodCall call, MethodChannel.Result reply);
    }

    public final Map<String, MethodChannel.MethodCallHandler> handlers = new ConcurrentHashMap<>();
    /** Every call sent toward Dart, as {channel, call}, in order. */
    public final List<Object[]> sentToDart = Collections.synchronizedList(new ArrayList<>());
    public volatile DartSide dartSide;

    public void setMessageHandler(String channel, MethodChannel.MethodCallHandler handler) {
        if (handler == null) handlers.remove(channel);
        else handlers.put(channel, handler);
    }

    /** Plays Dart: hands the call to the channel's handler and returns the reply to wait on. */
    public h4.l_2 send(String channel, String method, Object arguments) {
        h4.l_2 reply = new h4.l_2();
        MethodChannel.MethodCallHandler handler = handlers.get(channel);
        if (handler == null) {
            reply.notImplemented();
        } else {
            try {
                handler.onMethodCall(new MethodCall(method, arguments), reply);
            } catch (RuntimeException e) {
                reply.error("error", e.getMessage(), null);
            }
        }
        return reply;
    }

    /** The app's call toward Dart. Without a Dart side listening, the callback is not answered. */
    public void sendToDart(String channel, MethodCall call, MethodChannel.Result callback) {
        sentToDart.add(new Object[]{channel, call});
        DartSide dart = dartSide;
        if (dart != null) dart.onCall(channel, call, callback);
    }
}
