/*
 * Stand-in for the flutter_webrtc plugin's GetUserMediaImpl, reduced to the hooks it calls around
 * a screen capture: before (false refuses the capture) and after, and the one place the app
 * installs them.
 */
package com.cloudwebrtc.webrtc;

public class GetUserMediaImpl {
    /** The hooks called around each screen capture; none until the app sets them. */
    public static volatile ScreenCaptureHooks screenCaptureHooks;

    public interface ScreenCaptureHooks {
        boolean beforeCapture();

        void afterCapture();
    }
}
