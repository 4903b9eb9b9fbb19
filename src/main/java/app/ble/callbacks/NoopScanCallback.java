/*
 * Accepts single and batched scan results and throws NullPointerException for a null result, list
 * or device. Apart from those checks it records and forwards nothing.
 */
package app.ble.callbacks;

import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;

import com.velririo.app.TariqBlePair;

import java.util.Iterator;
import java.util.List;
import java.util.UUID;

public final class NoopScanCallback extends ScanCallback {
    @Override
    public final void onScanResult(int callbackType, ScanResult result) {
        result.getClass();
        result.getDevice().getClass();
        UUID serviceUuid = TariqBlePair.pairServiceUuid;
    }

    @Override
    public final void onBatchScanResults(List<ScanResult> results) {
        results.getClass();
        Iterator iterator = results.iterator();

        while (iterator.hasNext()) {
            ((ScanResult) iterator.next()).getDevice().getClass();
            UUID serviceUuid = TariqBlePair.pairServiceUuid;
        }
    }
}
