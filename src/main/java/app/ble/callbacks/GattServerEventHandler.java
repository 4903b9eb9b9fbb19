/*
 * Handles GATT server events for three owners picked by typeId. TariqBle (0) exposes a
 * characteristic whose reads and writes go to native code through discRead and
 * discWrite. TariqBleLink (1) gives each connecting or writing device a numeric link id,
 * stored per address in pendingRequests, and reports events through deliverEvent. TariqBlePair (2
 * and any other value) mostly looks up the device's entry under pair.lock. For 0 and 1,
 * onServiceAdded counts down the owner's serviceAddedLatch, and request responses go out through
 * the owner's gattServer when it is set.
 */
package app.ble.callbacks;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattServer;
import android.bluetooth.BluetoothGattServerCallback;
import android.bluetooth.BluetoothGattService;

import com.velririo.app.TariqBle;
import com.velririo.app.TariqBleLink;
import com.velririo.app.TariqBlePair;

import kotlin.jvm.internal.Intrinsics;

import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;

public final class GattServerEventHandler extends BluetoothGattServerCallback {
    /**
     * Every switch here treats any value other than 0 and 1 as the pair owner.
     */
    public final int typeId; // 0 - TariqBle, 1 - TariqBleLink, 2 - TariqBlePair

    /**
     * Cast according to typeId in each callback, so the two values must match or the cast fails.
     */
    public final Object target;

    public GattServerEventHandler(int typeId, Object target) {
        this.typeId = typeId;
        this.target = target;
    }

    @Override
    public void onNotificationSent(BluetoothDevice device, int status) {
        switch (this.typeId) {
            default: {
                super.onNotificationSent(device, status);
                break;
            }

            // A finished notification only looks up the sending device's entry under pair.lock;
            // status is not examined.
            case 2: {
                device.getClass();
                TariqBlePair ble = (TariqBlePair) this.target;
                synchronized (ble.lock) {
                    String addr = device.getAddress();
                    addr.getClass();
                    ble.findEntryByAddress(addr);
                }
                break;
            }
        }
    }

    @Override
    public void onServiceAdded(int status, BluetoothGattService service) {
        switch (this.typeId) {
            case 0: {
                service.getClass();
                // The latch may be null, so only a pending wait is released; status is not
                // checked, so a failed add releases it too.
                CountDownLatch serviceLatch = ((TariqBle) this.target).serviceAddedLatch;
                if (serviceLatch != null) {
                    serviceLatch.countDown();
                }
                break;
            }

            case 1: {
                BluetoothGattService service2 = service;
                service2.getClass();
                // Same rule as for TariqBle: a null latch is skipped, and the status of the add is
                // ignored.
                CountDownLatch serviceLatch = ((TariqBleLink) this.target).serviceAddedLatch;
                if (serviceLatch != null) {
                    serviceLatch.countDown();
                }
                break;
            }

            default: {
                service.getClass();
                UUID serviceUuid = TariqBlePair.pairServiceUuid;
                break;
            }
        }
    }

    @Override
    public void onDescriptorWriteRequest(
            BluetoothDevice device,
            int requestId,
            BluetoothGattDescriptor descriptor,
            boolean preparedWrite,
            boolean responseNeeded,
            int offset,
            byte[] value
    ) {
        switch (this.typeId) {
            default: {
                super.onDescriptorWriteRequest(
                        device, requestId, descriptor, preparedWrite, responseNeeded, offset, value
                );
                break;
            }

            case 2: {
                device.getClass();
                descriptor.getClass();
                TariqBlePair pair = (TariqBlePair) this.target;
                UUID serviceUuid = TariqBlePair.pairServiceUuid;
                if (responseNeeded) {
                    synchronized (pair.lock) {
                    }
                }
                break;
            }
        }
    }

    @Override
    public final void onCharacteristicWriteRequest(
            BluetoothDevice device,
            int requestId,
            BluetoothGattCharacteristic characteristic,
            boolean preparedWrite,
            boolean responseNeeded,
            int offset,
            byte[] value
    ) {
        BluetoothGattServer server;
        boolean accepted;
        TariqBle ble;
        switch (this.typeId) {
            case 0: {
                ble = (TariqBle) this.target;
                device.getClass();
                characteristic.getClass();
                // Only a plain, whole write is accepted; prepared writes, non-zero offsets, null
                // values and other characteristics are rejected without reaching native code.
                if (!preparedWrite && offset == 0 && value != null
                        && Intrinsics.areEqual(characteristic.getUuid(), TariqBle.DECOY_UUID)
                ) {
                    String address = device.getAddress();
                    address.getClass();
                    // A discWrite return of 0 accepts the write; any other value rejects it.
                    accepted = TariqBle.discWrite(ble, address, value) == 0;
                } else {
                    accepted = false;
                }

                // A response is sent only when the client asked for one and gattServer is still
                // set; a rejection is answered with status 257.
                if (responseNeeded) {
                    server = ble.gattServer;
                    if (server != null) {
                        server.sendResponse(device, requestId, accepted ? BluetoothGatt.GATT_SUCCESS : BluetoothGatt.GATT_FAILURE, 0, (byte[])null);
                    }
                }

                return;
            }
            case 1: {
                TariqBleLink link = (TariqBleLink) this.target;
                ConcurrentHashMap ids = link.pendingRequests;
                device.getClass();
                characteristic.getClass();
                // A link write must target the link characteristic, not be prepared, start at
                // offset 0 and carry 1 to 512 bytes; for example, an empty array or 600 bytes
                // fails and gets status 257 if a response is needed.
                boolean ok = Intrinsics.areEqual(characteristic.getUuid(), TariqBleLink.characteristicUuid)
                        && !preparedWrite
                        && offset == 0
                        && value != null
                        && value.length != 0
                        && value.length <= 512;
                if (ok) {
                    String addr = device.getAddress();
                    // Fast path: a device that already has an id reuses it, and no event 1 is
                    // sent.
                    Long knownId = (Long) ids.get(addr);
                    long linkId;
                    if (knownId != null) {
                        linkId = knownId;
                    } else {
                        addr.getClass();
                        // The map is read again and putIfAbsent is used, so two callbacks racing
                        // on one address share whichever id was stored first; the unused id from
                        // nextLinkId leaves a gap in the sequence.
                        Object current = ids.get(addr);
                        if (current == null) {
                            current = link.nextLinkId.getAndIncrement();
                            Object prev = ids.putIfAbsent(addr, current);
                            if (prev != null) {
                                current = prev;
                            }
                        }

                        linkId = ((Number) current).longValue();
                        // Whenever the fast path missed, event 1 with no payload is delivered
                        // before the data, so it precedes the first event 2 for that address.
                        TariqBleLink.deliverEvent(link, 1, linkId, addr, (byte[])null);
                    }

                    addr.getClass();
                    // Event 2 carries the written bytes as received, under the id found or
                    // assigned above.
                    TariqBleLink.deliverEvent(link, 2, linkId, addr, value);
                }

                if (responseNeeded) {
                    server = link.gattServer;
                    if (server != null) {
                        server.sendResponse(device, requestId, ok ? BluetoothGatt.GATT_SUCCESS : BluetoothGatt.GATT_FAILURE, 0, (byte[])null);
                    }
                }

                return;
            }
            default:
                device.getClass();
                characteristic.getClass();
                TariqBlePair pair = (TariqBlePair) this.target;
                UUID serviceUuid = TariqBlePair.pairServiceUuid;
                if (responseNeeded) {
                    synchronized(pair.lock) {
                    }
                }
        }
    }

    @Override
    public final void onConnectionStateChange(BluetoothDevice device, int status, int newState) {
        switch (this.typeId) {
            case 0: {
                device.getClass();
                // For the TariqBle owner only disconnection is reported to native code; other
                // state changes are ignored.
                if (newState == BluetoothGatt.STATE_DISCONNECTED) {
                    TariqBle ble = (TariqBle) this.target;
                    String address = device.getAddress();
                    address.getClass();
                    TariqBle.onDisconnected(ble, address);
                }

                return;
            }

            case 1: {
                TariqBleLink link = (TariqBleLink) this.target;
                device.getClass();
                String address = device.getAddress();
                // A connected device gets an id through the same putIfAbsent steps as the write
                // path, followed by event 1; states other than connected and disconnected are
                // ignored.
                if (newState != BluetoothGatt.STATE_DISCONNECTED) {
                    if (newState == BluetoothGatt.STATE_CONNECTED) {
                        address.getClass();
                        ConcurrentHashMap ids = link.pendingRequests;
                        Object pendingId = ids.get(address);
                        if (pendingId == null) {
                            pendingId = link.nextLinkId.getAndIncrement();
                            Object prev = ids.putIfAbsent(address, pendingId);
                            if (prev != null) {
                                pendingId = prev;
                            }
                        }

                        TariqBleLink.deliverEvent(link, 1, ((Number) pendingId).longValue(), address, null);
                    }
                    break;
                }

                // On disconnect the id is removed, so a later reconnect gets a fresh id from
                // nextLinkId; event 3 is sent only if the device had an id.
                Number id = link.pendingRequests.remove(address);
                if (id != null) {
                    long deviceId = id.longValue();
                    address.getClass();
                    TariqBleLink.deliverEvent(link, 3, deviceId, address, null);
                }

                return;
            }

            default: {
                device.getClass();
                // For the pair owner, a disconnect only looks up the device's entry under
                // pair.lock.
                if (newState == BluetoothGatt.STATE_DISCONNECTED) {
                    TariqBlePair pair = (TariqBlePair) this.target;
                    synchronized (pair.lock) {
                        String address = device.getAddress();
                        address.getClass();
                        pair.findEntryByAddress(address);
                    }
                }

                return;
            }
        }
    }

    @Override
    public void onCharacteristicReadRequest(
            BluetoothDevice device,
            int requestId,
            int offset,
            BluetoothGattCharacteristic characteristic
    ) {
        switch (this.typeId) {
            case 0: {
                TariqBle ble = (TariqBle) this.target;
                device.getClass();
                characteristic.getClass();
                byte[] data;
                // A read of any other characteristic gets a null body and so status 257; a null
                // from discRead fails the same way.
                if (Intrinsics.areEqual(characteristic.getUuid(), TariqBle.DECOY_UUID)) {
                    String address = device.getAddress();
                    address.getClass();
                    data = TariqBle.discRead(ble, address, offset);
                } else {
                    data = null;
                }

                BluetoothGattServer server = ble.gattServer;
                if (server != null) {
                    // The request offset goes both to discRead and back in the response,
                    // alongside the data it returned.
                    server.sendResponse(device, requestId, data != null ? BluetoothGatt.GATT_SUCCESS : BluetoothGatt.GATT_FAILURE, offset, data);
                }

                return;
            }

            default: {
                super.onCharacteristicReadRequest(device, requestId, offset, characteristic);
                return;
            }
        }
    }
}
