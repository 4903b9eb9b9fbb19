/*
 * BLE pairing: the client side enables notifications on the pairing characteristic of a peer and
 * keeps one entry per peer address, refreshed at each step of that chain; a failure or a
 * disconnect drops the entry and the connection. The entries are guarded by lock. The native core
 * drives it in TariqBle's way: scan looks for peers advertising the pairing service, start opens
 * the pairing server, connect starts the chain with a peer (GattEventHandler 1 carries it on from
 * the connection), stop ends all of them.
 */
package com.velririo.app;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattServer;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.ParcelUuid;

import app.ble.callbacks.GattEventHandler;
import app.ble.callbacks.GattServerEventHandler;
import app.ble.callbacks.NoopScanCallback;
import kotlin.collections.CollectionsKt;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

@SuppressLint("MissingPermission")
public final class TariqBlePair {
    public static final UUID pairServiceUuid = UUID.fromString("7a51c0d1-3c0e-4f6b-9d2a-5a1e0d15c021");
    public static final UUID pairCharacteristicUuid = UUID.fromString("7a51c0d1-3c0e-4f6b-9d2a-5a1e0d15c022");
    /** The standard Client Characteristic Configuration descriptor. */
    public static final UUID cccdUuid = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /** One peer in the pairing chain: its connection and when the chain last moved on. */
    public static final class Entry {
        public BluetoothGatt gatt;
        public long updatedAt;
    }

    public final Object lock = new Object();
    private final HashMap<String, Entry> entries = new HashMap<>();

    public final Context context;
    public final BluetoothManager bluetoothManager;
    public final GattEventHandler gattCallback;
    public NoopScanCallback scanCallback;
    public BluetoothGattServer gattServer;

    public TariqBlePair(Context context) {
        this.context = context;
        this.bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        this.gattCallback = new GattEventHandler(1, this);
    }

    /** Creates or refreshes the entry of gatt's peer; callers hold lock. */
    public void update_entry(BluetoothGatt gatt) {
        Entry entry = entries.computeIfAbsent(gatt.getDevice().getAddress(), a -> new Entry());
        entry.gatt = gatt;
        entry.updatedAt = System.currentTimeMillis();
    }

    /** The entry of the peer at address, or null; callers hold lock. */
    public Entry findEntryByAddress(String address) {
        return entries.get(address);
    }

    /** Drops gatt's entry and closes it; failed also disconnects a link that may still be up. */
    public static void disconnectGatt(TariqBlePair pair, BluetoothGatt gatt, boolean failed) {
        synchronized (pair.lock) {
            pair.entries.remove(gatt.getDevice().getAddress());
        }
        if (failed) gatt.disconnect();
        gatt.close();
    }

    /* Starts or stops the scan for the pairing service; false if BLE is unavailable. */
    public final synchronized boolean scan(boolean enable) {
        BluetoothAdapter adapter = TariqBleLink.adapter(bluetoothManager, context);
        BluetoothLeScanner scanner = adapter != null ? adapter.getBluetoothLeScanner() : null;
        if (scanner == null) {
            return false;
        }
        if (enable && scanCallback == null) {
            scanCallback = new NoopScanCallback();
            scanner.startScan(CollectionsKt.listOf(new ScanFilter.Builder().setServiceUuid(new ParcelUuid(pairServiceUuid))
                    .build()), new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_BALANCED).build(), scanCallback);
        } else if (!enable && scanCallback != null) {
            scanner.stopScan(scanCallback);
            scanCallback = null;
        }
        return true;
    }

    /* Opens the pairing server: the pairing characteristic with its CCCD descriptor. */
    public final synchronized boolean start() {
        if (gattServer != null) {
            return true;
        }
        BluetoothAdapter adapter = TariqBleLink.adapter(bluetoothManager, context);
        if (adapter == null || !adapter.isEnabled()) {
            return false;
        }
        BluetoothGattServer server = bluetoothManager.openGattServer(context, new GattServerEventHandler(2, this));
        if (server == null) {
            return false;
        }
        // Properties WRITE|NOTIFY, permissions READ|WRITE, for the characteristic and its CCCD.
        BluetoothGattCharacteristic pairing = new BluetoothGattCharacteristic(pairCharacteristicUuid, BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
        pairing.addDescriptor(new BluetoothGattDescriptor(cccdUuid, BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        BluetoothGattService service = new BluetoothGattService(pairServiceUuid, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        service.addCharacteristic(pairing);
        if (server.addService(service)) {
            gattServer = server;
            return true;
        }
        server.close();
        return false;
    }

    /* Starts the pairing chain with the peer at address; the chain goes on in gattCallback. */
    public final boolean connect(String address) {
        BluetoothAdapter adapter = TariqBleLink.adapter(bluetoothManager, context);
        return adapter != null && BluetoothAdapter.checkBluetoothAddress(address)
                && adapter.getRemoteDevice(address).connectGatt(context, false, gattCallback, BluetoothDevice.TRANSPORT_LE) != null;
    }

    /* Stops the scan, closes the server and drops every peer in the chain. */
    public final synchronized void stop() {
        scan(false);
        BluetoothGattServer server = this.gattServer;
        if (server != null) {
            server.close();
        }
        this.gattServer = null;
        ArrayList<Entry> open;
        synchronized (lock) {
            open = new ArrayList<>(entries.values());
        }
        for (Entry entry : open) {
            disconnectGatt(this, entry.gatt, true);
        }
    }
}
