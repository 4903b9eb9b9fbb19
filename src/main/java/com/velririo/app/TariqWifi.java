/*
 * Wi-Fi between two phones: one hosts a local-only hotspot, the other joins it by a network
 * request for its ssid and passphrase. The blocking calls run on a worker thread (runOnWorker) and
 * wait on a latch that HotspotCallback or NetworkAvailabilityCallback counts down.
 */
package com.velririo.app;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.net.wifi.SoftApConfiguration;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.net.wifi.WifiNetworkSpecifier;
import android.os.Build;

import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import app.ble.callbacks.HotspotCallback;
import app.ble.callbacks.NetworkAvailabilityCallback;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.Ref;
import kotlin.Pair;
import util.Timeouts;

public final class TariqWifi {
    public final Context context;
    /** The hotspot this app hosts; HotspotCallback clears it when the system stops it. */
    public volatile WifiManager.LocalOnlyHotspotReservation hotspot;
    /** The request of the network joined, until leave. */
    public volatile ConnectivityManager.NetworkCallback joined;

    public TariqWifi(Context context) {
        this.context = context.getApplicationContext();
    }

    /** Whether hosting drops this phone's own Wi-Fi connection: without STA+AP concurrency it does. */
    public final boolean hostingDisconnects() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.R || !context.getSystemService(WifiManager.class).isStaApConcurrencySupported();
    }

    /** Hosts (or keeps hosting) and answers {ssid, pass}; null when the system refuses or is silent. */
    public final Map host() {
        if (hotspot == null) {
            Ref.ObjectRef holder = new Ref.ObjectRef();
            CountDownLatch latch = new CountDownLatch(1);
            context.getSystemService(WifiManager.class).startLocalOnlyHotspot(new HotspotCallback(holder, latch, this), null);
            await(latch);
            hotspot = (WifiManager.LocalOnlyHotspotReservation) holder.element;
            if (hotspot == null) return null;
        }
        String ssid, pass;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            SoftApConfiguration config = hotspot.getSoftApConfiguration();
            ssid = config.getSsid();
            pass = config.getPassphrase();
        } else {
            WifiConfiguration config = hotspot.getWifiConfiguration();
            ssid = config.SSID;
            pass = config.preSharedKey;
        }
        return MapsKt.mapOf(new Pair("ssid", ssid), new Pair("pass", pass));
    }

    public final boolean stopHosting() {
        WifiManager.LocalOnlyHotspotReservation reservation = hotspot;
        hotspot = null;
        if (reservation != null) reservation.close();
        return true;
    }

    /** Joins the network and binds this process to it; false when it is not found in time. */
    public final boolean join(String ssid, String password) {
        leave();
        ConnectivityManager manager = context.getSystemService(ConnectivityManager.class);
        NetworkRequest request = new NetworkRequest.Builder()
                .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                .removeCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                .setNetworkSpecifier(new WifiNetworkSpecifier.Builder().setSsid(ssid).setWpa2Passphrase(password).build())
                .build();
        Ref.ObjectRef holder = new Ref.ObjectRef();
        CountDownLatch latch = new CountDownLatch(1);
        NetworkAvailabilityCallback callback = new NetworkAvailabilityCallback(holder, latch);
        manager.requestNetwork(request, callback, (int) Timeouts.MAX_MS);
        joined = callback;
        await(latch);
        if (holder.element == null) {
            leave();
            return false;
        }
        return manager.bindProcessToNetwork((Network) holder.element);
    }

    public final boolean leave() {
        ConnectivityManager.NetworkCallback callback = joined;
        joined = null;
        if (callback != null) {
            ConnectivityManager manager = context.getSystemService(ConnectivityManager.class);
            manager.bindProcessToNetwork(null);
            manager.unregisterNetworkCallback(callback);
        }
        return true;
    }

    private static void await(CountDownLatch latch) {
        try {
            latch.await(Timeouts.MAX_MS, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
