/*
 * The app's permission requests and the names it asks for: R requests, T names the Bluetooth
 * permissions of this Android version, D checks the location-type permission that Wi-Fi and
 * Bluetooth discovery need next to them.
 */
package a;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import settings.KeepSettings;

public final class a_2 {
    private a_2() {
    }

    public static void R(Activity activity, String[] permissions, int requestCode) {
        activity.requestPermissions(permissions, requestCode);
    }

    public static String[] T() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            return new String[]{"android.permission.BLUETOOTH_SCAN", "android.permission.BLUETOOTH_CONNECT",
                    "android.permission.BLUETOOTH_ADVERTISE"};
        }
        return new String[]{"android.permission.ACCESS_FINE_LOCATION"};
    }

    public static boolean D(Context context) {
        String permission = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                ? "android.permission.NEARBY_WIFI_DEVICES" : "android.permission.ACCESS_FINE_LOCATION";
        return KeepSettings.checkPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }
}
