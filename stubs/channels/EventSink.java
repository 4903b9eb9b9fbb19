/* Stand-in for the Flutter embedding's MethodChannel over the stand-in messenger. */
package channels;

import messaging.BinaryMessenger;

public class EventSink {
    public final BinaryMessenger messenger;
    public final String name;

    public EventSink(BinaryMessenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    public void setMethodCallHandler(i4.p_2 handler) {
        messenger.setMessageHandler(name, handler);
    }

    public void invokeMethod(String method, Object arguments, i4.q_2 callback) {
        messenger.sendToDart(name, new i4.o_2(method, arguments), callback);
    }
}
