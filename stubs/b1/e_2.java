/* Stand-in for the Flutter embedding's key event response handler. */
package b1;

public interface e_2 {
    void c(boolean handled);
}
