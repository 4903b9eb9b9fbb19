/*
 * Forwards each scan result's device address and RSSI to TariqBle.onSeen and keeps no
 * state of its own; batch results and failures fall to ScanCallback.
 */
package app.ble.callbacks;

import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;

import com.velririo.app.TariqBle;

public final class BleScanCallback extends ScanCallback {
    public final TariqBle ble;

    public BleScanCallback(TariqBle ble) {
        this.ble = ble;
    }

    @Override
    public final void onScanResult(int callbackType, ScanResult result) {
        result.getClass();
        TariqBle.onSeen(ble, result.getDevice().getAddress(), result.getRssi());
    }
}
