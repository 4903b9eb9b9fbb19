/* Stand-in for a Kotlin/Guava precondition helper: fails with the message given. */
package org.webrtc;

public final class c_2 {
    private c_2() {
    }

    public static void f(String message) {
        throw new IllegalArgumentException(message);
    }
}
