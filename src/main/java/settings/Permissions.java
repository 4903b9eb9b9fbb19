/*
 * The app's permission requests and the names it asks for: request requests, bluetoothPermissions
 * names the Bluetooth permissions of this Android version, hasDiscoveryPermission checks the
 * location-type permission that Wi-Fi and Bluetooth discovery need next to them.
 */
package settings;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

public final class Permissions {
    private Permissions() {
    }

    public static void request(Activity activity, String[] permissions, int requestCode) {
        activity.requestPermissions(permissions, requestCode);
    }

    public static String[] bluetoothPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            return new String[]{"android.permission.BLUETOOTH_SCAN", "android.permission.BLUETOOTH_CONNECT",
                    "android.permission.BLUETOOTH_ADVERTISE"};
        }
        return new String[]{"android.permission.ACCESS_FINE_LOCATION"};
    }

    public static boolean hasDiscoveryPermission(Context context) {
        String permission = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                ? "android.permission.NEARBY_WIFI_DEVICES" : "android.permission.ACCESS_FINE_LOCATION";
        return KeepSettings.checkPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }
}
