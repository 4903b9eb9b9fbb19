/* Stand-in for the Flutter embedding's TextureRegistry: only its SurfaceProducer and that one's callback. */
package io.flutter.view;

import android.view.Surface;

public interface TextureRegistry {
    interface SurfaceProducer {
        boolean handlesCropAndRotation();

        Surface getSurface();

        void release();

        /** Told when the producer's surface is cleaned up and when a new one is available. */
        interface Callback {
            void onSurfaceAvailable();

            void onSurfaceCleanup();
        }
    }
}
