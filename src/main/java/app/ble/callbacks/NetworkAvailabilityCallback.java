/*
 * Signals a waiting thread through the latch once a network request resolves. onAvailable stores
 * the network in holder.value before counting down, while onUnavailable counts down and leaves
 * holder.value untouched, so the waiter checks holder.value.
 */
package app.ble.callbacks;

import android.net.ConnectivityManager;
import android.net.Network;

import java.util.concurrent.CountDownLatch;

import runtime.ObjectHolder;

/**
 * Hands the first available network to a waiting thread through a holder and a latch.
 */
public final class NetworkAvailabilityCallback extends ConnectivityManager.NetworkCallback {

    public final ObjectHolder holder;
    public final CountDownLatch latch;

    public NetworkAvailabilityCallback(ObjectHolder holder, CountDownLatch latch) {
        this.holder = holder;
        this.latch = latch;
    }

    @Override
    public final void onAvailable(Network network) {
        holder.value = network;
        latch.countDown();
    }

    @Override
    public final void onUnavailable() {
        latch.countDown();
    }
}
