/*
 * The BLE link server: each peer that connects to or writes the link characteristic gets a link id
 * (pendingRequests, address to id, from nextLinkId), and the native core hears of it as link
 * events through deliverEvent: 1 connected, 2 data (the bytes written), 3 gone. links holds the
 * outgoing client sessions by link id.
 */
package com.velririo.app;

import android.bluetooth.BluetoothGattServer;

import app.ble.callbacks.GattSession;

import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicLong;

public final class TariqBleLink {
    /** The characteristic peers write link data to. */
    public static final UUID characteristicUuid = UUID.fromString("7a51c0d1-3c0e-4f6b-9d2a-5a1e0d15c012");

    /** Released by the server callback once the link service is added. */
    public volatile CountDownLatch serviceAddedLatch;
    /** Link id of each connected peer, by address; removed when the peer goes. */
    public final ConcurrentHashMap<String, Long> pendingRequests = new ConcurrentHashMap<>();
    public final AtomicLong nextLinkId = new AtomicLong(1);
    public volatile BluetoothGattServer gattServer;
    /** Client sessions by link id. */
    public final ConcurrentHashMap<Long, GattSession> links = new ConcurrentHashMap<>();

    private native void nativeOnEvent(int type, long id, String address, byte[] data);

    /** Hands link event type (1 connected, 2 data, 3 gone) for link id to the native core. */
    public static void deliverEvent(TariqBleLink link, int type, long id, String address, byte[] data) {
        link.nativeOnEvent(type, id, address, data);
    }
}
