/*
 * Decoy mode: the native core hands its secret (nativeTakeHandoff, once) to TariqDecoyService,
 * which runs in its own process; from then on (decoyActive) this process is ended whenever the
 * activity comes or goes, so the secret lives on only in the decoy's process.
 */
package com.velririo.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Process;

import app.ble.callbacks.NoopServiceConnection;

public final class TariqDecoy {
    /** Raised once the decoy service is started and bound; never cleared in this process. */
    public static volatile boolean decoyActive;
    /** The connection the decoy service is bound with. */
    public static final NoopServiceConnection decoyState = new NoopServiceConnection();

    private TariqDecoy() {
    }

    /** The handoff secret, or null once it was taken. */
    public static native byte[] nativeTakeHandoff();

    /** Ends this process; with relaunch the activity is first finished and started afresh. */
    public static void restart(Activity activity, boolean relaunch) {
        if (relaunch) {
            activity.finish();
            activity.startActivity(new Intent(activity, MainActivity.class)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        }
        Process.killProcess(Process.myPid());
    }
}
