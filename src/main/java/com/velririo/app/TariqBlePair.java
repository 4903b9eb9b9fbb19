/*
 * BLE pairing: the client side enables notifications on the pairing characteristic of a peer and
 * keeps one entry per peer address, refreshed at each step of that chain; a failure or a
 * disconnect drops the entry and the connection. The entries are guarded by lock.
 */
package com.velririo.app;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothGatt;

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
}
