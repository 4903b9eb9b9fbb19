/*
 * Reports the result of starting BLE advertising. On success it sets the target's flag, and on
 * both success and failure it releases latch. A thread waiting on the latch therefore wakes in
 * either case and tells them apart by the flag.
 */
package app.ble.callbacks;

import android.bluetooth.le.AdvertiseCallback;
import android.bluetooth.le.AdvertiseSettings;

import com.velririo.app.TariqBle;

import kotlin.jvm.internal.Ref;

import java.util.concurrent.CountDownLatch;

public final class AdvertiseResultCallback extends AdvertiseCallback {
    public final int typeId;
    public final Object target;
    public final CountDownLatch latch;

    public AdvertiseResultCallback(Object target, CountDownLatch latch, int typeId) {
        this.typeId = typeId;
        this.target = target;
        this.latch = latch;
    }

    @Override
    public final void onStartSuccess(AdvertiseSettings settingsInEffect) {
        switch (typeId) {
            // With typeId 0 the target is a TariqBle; any other value marks a Ref.BooleanRef.
            case 0: {
                ((TariqBle) this.target).advertisingStarted = true;
                this.latch.countDown();
                return;
            }
            default: {
                ((Ref.BooleanRef)this.target).element = true;
                this.latch.countDown();
                return;
            }
        }
    }

    @Override
    public final void onStartFailure(int errorCode) {
        // The error code is not kept; failure shows only as the flag not being set here.
        switch (typeId) {
            case 0: {
                this.latch.countDown();
                return;
            }
            default: {
                this.latch.countDown();
                return;
            }
        }
    }
}
