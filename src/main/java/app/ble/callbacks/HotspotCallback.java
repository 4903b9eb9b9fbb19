/*
 * Lets a thread waiting on the latch learn the result of a local-only hotspot request: success
 * stores the reservation in holder.j before counting down, and failure only counts down. The
 * waiter tells the two apart by whether holder.j was set.
 */
package app.ble.callbacks;

import android.net.wifi.WifiManager;

import com.velririo.app.TariqWifi;

import java.util.concurrent.CountDownLatch;

/**
 * Hands the local-only hotspot reservation to a waiting thread through a holder and a latch.
 */
public final class HotspotCallback extends WifiManager.LocalOnlyHotspotCallback {

    public final e5.o_2 holder;
    public final CountDownLatch latch;
    public final TariqWifi wifi;

    public HotspotCallback(e5.o_2 holder, CountDownLatch latch, TariqWifi wifi) {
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
        holder.j = reservation;
        latch.countDown();
    }

    @Override
    public final void onStopped() {
        wifi.hotspot = null;
    }
}
