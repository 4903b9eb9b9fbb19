/* Stand-in for the Flutter embedding's MethodCall: a method name and its arguments. */
package io.flutter.plugin.common;

import java.util.Map;

public final class MethodCall {
    /** The method name. */
    public final String a;
    /** The arguments, as the Dart side sent them. */
    public final Object b;

    public MethodCall(String method, Object arguments) {
        this.a = method;
        this.b = arguments;
    }

    /** One named argument; null when the arguments are no map. */
    public <T> T a(String key) {
        return b instanceof Map ? (T) ((Map) b).get(key) : null;
    }
}
