/* Stand-in for the Flutter embedding's TextureRegistry.SurfaceProducer. */
package io.flutter.view;

import android.view.Surface;

public interface TextureRegistry$SurfaceProducer {
    boolean handlesCropAndRotation();

    Surface getSurface();

    void release();
}
