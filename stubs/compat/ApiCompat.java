/* Stand-in for AndroidX's API-level helpers (IntentCompat and friends): calls made only on newer releases. */
package compat;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Intent;

public final class ApiCompat {
    private ApiCompat() {
    }

    /** IntentCompat.getParcelableExtra for the intent in EXTRA_INTENT (API 33 and newer). */
    public static Object getIntentExtra(Intent intent) {
        return intent.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
    }

    /** The API 33 writeCharacteristic with a response (WRITE_TYPE_DEFAULT); a BluetoothStatusCodes value. */
    public static int writeCharacteristic(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value) {
        return gatt.writeCharacteristic(characteristic, value, BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
    }
}
