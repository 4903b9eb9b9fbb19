/*
 * Holds per-device client GATT state shared with LinkGattCallback, which records each step's
 * outcome in connected and then releases latch.
 */
package app.ble.callbacks;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import util.Timeouts;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public final class GattSession {
    public final long deviceId;
    public BluetoothGatt gatt;
    public BluetoothGattCharacteristic characteristic;
    public volatile CountDownLatch latch;
    public volatile boolean connected;
    public int mtu;

    public GattSession(long deviceId) {
        this.deviceId = deviceId;
        // mtu starts at 23 and is replaced only by an onMtuChanged that reports GATT_SUCCESS.
        mtu = 23;
    }

    public final boolean awaitSuccess(CountDownLatch latch, long timeoutMs) throws InterruptedException {
        // Returns true only if the latch opened before the clamped timeout and connected is true;
        // a timeout returns false even when connected is set.
        return latch.await(Timeouts.clamp(timeoutMs), TimeUnit.MILLISECONDS) && this.connected;
    }
}
