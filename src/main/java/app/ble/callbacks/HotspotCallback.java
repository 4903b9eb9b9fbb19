/*
 * Lets a thread waiting on the latch learn the result of a local-only hotspot request: success
 * stores the reservation in holder.element before counting down, and failure only counts down. The
 * waiter tells the two apart by whether holder.element was set.
 */
package app.ble.callbacks;

import android.net.wifi.WifiManager;

import com.velririo.app.TariqWifi;

import java.util.concurrent.CountDownLatch;

import kotlin.jvm.internal.Ref;

/**
 * Hands the local-only hotspot reservation to a waiting thread through a holder and a latch.
 */
public final class HotspotCallback extends WifiManager.LocalOnlyHotspotCallback {

    public final Ref.ObjectRef holder;
    public final CountDownLatch latch;
    public final TariqWifi wifi;

    public HotspotCallback(Ref.ObjectRef holder, CountDownLatch latch, TariqWifi wifi) {
        this.holder = holder;
        this.latch = latch;
        this.wifi = wifi;
    }

    @Override
    public final void onFailed(int reason) {
        latch.countDown();
    }

    @Override
    public final void onStarted(WifiManager.LocalOnlyHotspotReservation reservation) {
        holder.element = reservation;
        latch.countDown();
    }

    @Override
    public final void onStopped() {
        wifi.hotspot = null;
    }
}
