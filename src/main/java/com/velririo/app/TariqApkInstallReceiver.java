/*
 * Receives PackageInstaller's status broadcast for an APK install and passes the outcome to the
 * current ApkUpdateHandler. When the user must confirm, it launches the system's confirmation
 * intent. Success reports nothing here, an abort reports "aborted", and every other status reports
 * "failure". Reports are posted to the handler's activity on the UI thread, and are dropped when
 * no handler instance is registered.
 */
package com.velririo.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInstaller;
import android.os.Build;

import app.ble.callbacks.ApkUpdateHandler;
import app.ble.callbacks.RtspTask;

public final class TariqApkInstallReceiver extends BroadcastReceiver {

    @Override
    public final void onReceive(Context context, Intent intent) {
        // A missing status extra defaults to STATUS_FAILURE and reaches the default branch.
        int status = intent.getIntExtra(
                PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_FAILURE);
        switch (status) {
            case PackageInstaller.STATUS_PENDING_USER_ACTION: {
                // The system asks the user to confirm the install.
                Intent consent = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                        ? intent.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class)
                        : (Intent) intent.getParcelableExtra(Intent.EXTRA_INTENT);
                if (consent != null) {
                    // NEW_TASK is needed because the activity is started from a receiver context,
                    // not from an activity.
                    consent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(consent);
                } else {
                    // When there is no confirmation intent to show, the install cannot continue
                    // and is reported as "failure".
                    ApkUpdateHandler inst = ApkUpdateHandler.instance;
                    if (inst != null) inst.activity.runOnUiThread(new RtspTask(0, inst, "failure"));
                }
                break;
            }
            case PackageInstaller.STATUS_SUCCESS:
                break;
            case PackageInstaller.STATUS_FAILURE_ABORTED: {
                ApkUpdateHandler inst = ApkUpdateHandler.instance;
                if (inst != null) inst.activity.runOnUiThread(new RtspTask(0, inst, "aborted"));
                break;
            }
            default: {
                ApkUpdateHandler inst = ApkUpdateHandler.instance;
                if (inst != null) inst.activity.runOnUiThread(new RtspTask(0, inst, "failure"));
                break;
            }
        }
    }
}
