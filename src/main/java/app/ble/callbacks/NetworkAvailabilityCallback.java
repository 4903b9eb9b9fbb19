/*
 * Signals a waiting thread through the latch once a network request resolves. onAvailable stores
 * the network in holder.element before counting down, while onUnavailable counts down and leaves
 * holder.element untouched, so the waiter checks holder.element.
 */
package app.ble.callbacks;

import android.net.ConnectivityManager;
import android.net.Network;

import java.util.concurrent.CountDownLatch;

import kotlin.jvm.internal.Ref;

/**
 * Hands the first available network to a waiting thread through a holder and a latch.
 */
public final class NetworkAvailabilityCallback extends ConnectivityManager.NetworkCallback {

    public final Ref.ObjectRef holder;
    public final CountDownLatch latch;

    public NetworkAvailabilityCallback(Ref.ObjectRef holder, CountDownLatch latch) {
        this.holder = holder;
        this.latch = latch;
    }

    @Override
    public final void onAvailable(Network network) {
        holder.element = network;
        latch.countDown();
    }

    @Override
    public final void onUnavailable() {
        latch.countDown();
    }
}
