/*
 * Ties screen capture to the daemon service. Before capture on API 29 and up it sets
 * TariqDaemonService.dataSyncType and needs a live service whose startForegroundSafely returns
 * true. After capture it clears the flag and calls startForegroundSafely again if the service is
 * still alive.
 */
package app.ble.callbacks;

import android.os.Build;

import com.cloudwebrtc.webrtc.GetUserMediaImpl;
import com.velririo.app.TariqDaemonService;

import java.lang.ref.WeakReference;

/**
 * Flags screen capture on the daemon service and refreshes its foreground state.
 */
public final class ScreenCaptureHooksImpl implements GetUserMediaImpl.ScreenCaptureHooks {

    @Override
    public final void afterCapture() {
        TariqDaemonService.dataSyncType = false;
        WeakReference ref = TariqDaemonService.instance;
        if (ref != null) {
            TariqDaemonService service = (TariqDaemonService) ref.get();
            if (service != null) {
                service.startForegroundSafely();
            }
        }
    }

    @Override
    public final boolean beforeCapture() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
            TariqDaemonService.dataSyncType = true;
            WeakReference ref = TariqDaemonService.instance;
            TariqDaemonService service = ref != null ? (TariqDaemonService) ref.get() : null;
            if (service == null || !service.startForegroundSafely()) {
                return false;
            }
        }
        return true;
    }
}
