/* Stand-in for the Flutter embedding's surface producer callback. */
package io.flutter.view;

public interface s_2 {
    void onSurfaceAvailable();

    void onSurfaceCleanup();
}
