/* Stand-in for the Flutter embedding's message channel reply. */
package i4;

public interface c_2 {
    void p(Object message);
}
