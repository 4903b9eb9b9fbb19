/*
 * Signals a waiting thread through the latch once a network request resolves. onAvailable stores
 * the network in holder.j before counting down, while onUnavailable counts down and leaves
 * holder.j untouched, so the waiter checks holder.j.
 */
package app.ble.callbacks;

import android.net.ConnectivityManager;
import android.net.Network;

import java.util.concurrent.CountDownLatch;

/**
 * Hands the first available network to a waiting thread through a holder and a latch.
 */
public final class NetworkAvailabilityCallback extends ConnectivityManager.NetworkCallback {

    public final e5.o_2 holder;
    public final CountDownLatch latch;

    public NetworkAvailabilityCallback(e5.o_2 holder, CountDownLatch latch) {
        this.holder = holder;
        this.latch = latch;
    }

    @Override
    public final void onAvailable(Network network) {
        holder.j = network;
        latch.countDown();
    }

    @Override
    public final void onUnavailable() {
        latch.countDown();
    }
}
