/* Stand-in for the Flutter embedding's MethodCall: a method name and its arguments. */
package io.flutter.plugin.common;

import java.util.Map;

public final class MethodCall {
    /** The method name. */
    public final String method;
    /** The arguments, as the Dart side sent them. */
    public final Object arguments;

    public MethodCall(String method, Object arguments) {
        this.method = method;
        this.arguments = arguments;
    }

    /** One named argument; null when the arguments are no map. */
    public <T> T argument(String key) {
        return arguments instanceof Map ? (T) ((Map) arguments).get(key) : null;
    }
}
