/* Starts the daemon service. */
package service;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.velririo.app.TariqDaemonService;

public final class ServiceStarter {
    private ServiceStarter() {
    }

    /**
     * From API 26 as a foreground service start, which the service answers with
     * startForegroundSafely; the system's refusal is thrown to the caller.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, TariqDaemonService.class);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }
}
