/* Stand-in for AndroidX's ServiceCompat: leaving the foreground, handed on to the service. */
package compat;

import android.app.Service;

public final class ForegroundHelper {
    private ForegroundHelper() {
    }

    public static void stopForeground(Service service, int flags) {
        service.stopForeground(flags);
    }
}
