/*
 * The BLE link server: each peer that connects to or writes the link characteristic gets a link id
 * (pendingRequests, address to id, from nextLinkId), and the native core hears of it as link
 * events through deliverEvent: 1 connected, 2 data (the bytes written), 3 gone. links holds the
 * outgoing client sessions by link id. The native core drives it in TariqBle's way: start opens
 * the server and waits for the service-added event; connect opens a client session to a peer's
 * link characteristic (connect, MTU, discovery, each step awaited) and hands out its link id;
 * send writes to a session and waits for the write to complete; close and stop end them. The
 * steps of one session must run one after another, as each arms the session's only latch.
 */
package com.velririo.app;

import settings.KeepSettings;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattServer;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Build;

import app.ble.callbacks.GattServerEventHandler;
import app.ble.callbacks.GattSession;
import app.ble.callbacks.LinkGattCallback;

import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

@SuppressLint("MissingPermission") // gated by KeepSettings.hasBlePermissions()
public final class TariqBleLink {
    /** The service that carries the link characteristic. */
    public static final UUID serviceUuid = UUID.fromString("7a51c0d1-3c0e-4f6b-9d2a-5a1e0d15c011");
    /** The characteristic peers write link data to. */
    public static final UUID characteristicUuid = UUID.fromString("7a51c0d1-3c0e-4f6b-9d2a-5a1e0d15c012");

    public final Context context;
    public final BluetoothManager bluetoothManager;
    public final GattServerEventHandler gattServerCallback;

    /** Released by the server callback once the link service is added. */
    public volatile CountDownLatch serviceAddedLatch;
    /** Link id of each connected peer, by address; removed when the peer goes. */
    public final ConcurrentHashMap<String, Long> pendingRequests = new ConcurrentHashMap<>();
    public final AtomicLong nextLinkId = new AtomicLong(1);
    public volatile BluetoothGattServer gattServer;
    /** Client sessions by link id. */
    public final ConcurrentHashMap<Long, GattSession> links = new ConcurrentHashMap<>();

    private native void nativeOnEvent(int type, long id, String address, byte[] data);

    public TariqBleLink(Context context) {
        this.context = context;
        this.bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        this.gattServerCallback = new GattServerEventHandler(1, this);
    }

    /** Hands link event type (1 connected, 2 data, 3 gone) for link id to the native core. */
    public static void deliverEvent(TariqBleLink link, int type, long id, String address, byte[] data) {
        link.nativeOnEvent(type, id, address, data);
    }

    /** The adapter of manager, or null without one or without the BLE permissions; TariqBlePair's too. */
    static BluetoothAdapter adapter(BluetoothManager manager, Context context) {
        return manager != null && KeepSettings.hasBlePermissions(context) ? manager.getAdapter() : null;
    }

    /* Opens the link server with the link characteristic; false if BLE is off or unavailable. */
    public final synchronized boolean start() throws InterruptedException {
        if (gattServer != null) {
            return true;
        }
        BluetoothAdapter adapter = adapter(bluetoothManager, context);
        if (adapter == null || !adapter.isEnabled()) {
            return false;
        }
        BluetoothGattServer server = bluetoothManager.openGattServer(context, gattServerCallback);
        if (server == null) {
            return false;
        }
        BluetoothGattService service = new BluetoothGattService(serviceUuid, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        service.addCharacteristic(new BluetoothGattCharacteristic(characteristicUuid, BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        CountDownLatch added = serviceAddedLatch = new CountDownLatch(1);
        // As in TariqBle.start, a service-added event that does not come within 3 seconds closes
        // the server.
        if (server.addService(service) && added.await(3L, TimeUnit.SECONDS)) {
            gattServer = server;
            return true;
        }
        server.close();
        return false;
    }

    /* Closes the server and every client session; the peers' link ids are forgotten. */
    public final synchronized void stop() {
        BluetoothGattServer server = this.gattServer;
        if (server != null) {
            server.close();
        }
        this.gattServer = null;
        pendingRequests.clear();
        for (Long id : links.keySet()) {
            close(id);
        }
    }

    /* Connects to the peer's link characteristic; returns the new link id, or 0 on failure. */
    public final long connect(String address, int timeoutMs) throws InterruptedException {
        BluetoothAdapter adapter = adapter(bluetoothManager, context);
        if (adapter == null || !BluetoothAdapter.checkBluetoothAddress(address)) {
            return 0;
        }
        GattSession session = new GattSession(nextLinkId.getAndIncrement());
        CountDownLatch connected = session.latch = new CountDownLatch(1);
        BluetoothGatt gatt = adapter.getRemoteDevice(address)
                .connectGatt(context, false, new LinkGattCallback(this, session), BluetoothDevice.TRANSPORT_LE);
        if (gatt == null) {
            return 0;
        }
        session.gatt = gatt;
        if (session.awaitSuccess(connected, timeoutMs)) {
            // The MTU step is best effort, as in TariqBle.connect.
            CountDownLatch mtuChanged = session.latch = new CountDownLatch(1);
            if (gatt.requestMtu(247)) {
                session.awaitSuccess(mtuChanged, 2000);
            }
            CountDownLatch discovered = session.latch = new CountDownLatch(1);
            if (gatt.discoverServices() && session.awaitSuccess(discovered, timeoutMs)) {
                BluetoothGattService service = gatt.getService(serviceUuid);
                session.characteristic = service != null ? service.getCharacteristic(characteristicUuid) : null;
                // Only a session with the characteristic is kept, so LinkGattCallback reports a
                // later drop of this one as event 3.
                if (session.characteristic != null) {
                    links.put(session.deviceId, session);
                    return session.deviceId;
                }
            }
        }
        gatt.disconnect();
        gatt.close();
        return 0;
    }

    /* Writes data to the link's characteristic and waits for the write to complete. */
    public final boolean send(long id, byte[] data, int timeoutMs) throws InterruptedException {
        GattSession session = links.get(id);
        if (session == null) {
            return false;
        }
        CountDownLatch written = session.latch = new CountDownLatch(1);
        boolean queued;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            queued = session.gatt.writeCharacteristic(session.characteristic, data, BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT) == 0;
        } else {
            session.characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
            session.characteristic.setValue(data);
            queued = session.gatt.writeCharacteristic(session.characteristic);
        }
        return queued && session.awaitSuccess(written, timeoutMs);
    }

    /* Ends the client session of link id. It is removed first, so no event 3 follows for it. */
    public final void close(long id) {
        GattSession session = links.remove(id);
        if (session != null) {
            session.gatt.disconnect();
            session.gatt.close();
        }
    }
}
