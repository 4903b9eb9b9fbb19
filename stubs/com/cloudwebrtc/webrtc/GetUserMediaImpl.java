/*
 * Stand-in for the flutter_webrtc plugin's GetUserMediaImpl, reduced to the hooks it calls around
 * a screen capture: before (false refuses the capture) and after.
 */
package com.cloudwebrtc.webrtc;

public class GetUserMediaImpl {
    public interface ScreenCaptureHooks {
        boolean beforeCapture();

        void afterCapture();
    }
}
