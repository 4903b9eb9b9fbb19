/* Stand-in for the Flutter embedding's method call result. */
package i4;

public interface q_2 {
    void success(Object result);

    void error(String code, String message, Object details);

    void notImplemented();
}
