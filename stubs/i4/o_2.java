/* Stand-in for the Flutter embedding's method call: a method name and its arguments. */
package i4;

import java.util.Map;

public final class o_2 {
    /** The method name. */
    public final String a;
    /** The arguments, as the Dart side sent them. */
    public final Object b;

    public o_2(String method, Object arguments) {
        this.a = method;
        this.b = arguments;
    }

    /** One named argument; null when the arguments are no map. */
    public <T> T a(String key) {
        return b instanceof Map ? (T) ((Map) b).get(key) : null;
    }
}
