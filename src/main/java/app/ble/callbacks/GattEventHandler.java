/*
 * Routes client-side GATT callbacks to one of two owners chosen by typeId. With 0 the target is a
 * TariqBle, and each finished operation (connect, service discovery, read, write, MTU change) is
 * reported through TariqBle.completeOperation with a success flag. With any other value the target
 * is a TariqBlePair, and the steps form a chain. A connection starts discoverServices, discovery
 * enables notifications by writing the pairing characteristic's CCCD descriptor, and a descriptor
 * or characteristic write refreshes the pair's entry under pair.lock. Any failure along that chain
 * ends in TariqBlePair.disconnectGatt, and some callbacks act only for typeId exactly 1.
 */
package app.ble.callbacks;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothStatusCodes;
import android.os.Build;

import com.velririo.app.TariqBle;
import com.velririo.app.TariqBlePair;

import java.util.UUID;

public final class GattEventHandler extends BluetoothGattCallback {
    /**
     * Selects the owner for every callback; it is fixed at construction together with target, so a
     * handler never changes owner.
     */
    public final int typeId;
    /**
     * Cast to TariqBle when typeId is 0 and to TariqBlePair otherwise; if the two values do not
     * match, the first callback that casts fails with ClassCastException.
     */
    public final Object target;

    @Override
    public final void onServicesDiscovered(BluetoothGatt gatt, int status) {
        switch (typeId) {
            case 0:
                // Throws NullPointerException on a null gatt before anything is reported.
                gatt.getClass();
                // Only GATT_SUCCESS counts as success; any other status completes the pending
                // operation as failed.
                TariqBle.completeOperation((TariqBle) target, status == BluetoothGatt.GATT_SUCCESS);
                return;
            default:
                gatt.getClass();
                // Each lookup is skipped once an earlier one returned null, so a missing service,
                // characteristic or descriptor leaves cccd null and leads to the disconnect below.
                BluetoothGattService pairService = gatt.getService(TariqBlePair.pairServiceUuid);
                BluetoothGattCharacteristic pairChar = (pairService != null)
                        ? pairService.getCharacteristic(TariqBlePair.pairCharacteristicUuid) : null;
                BluetoothGattDescriptor cccd = (pairChar != null)
                        ? pairChar.getDescriptor(TariqBlePair.cccdUuid) : null;
                boolean enabled;
                // The null checks come before setCharacteristicNotification, so that call is only
                // made with a characteristic that was found.
                if (status == BluetoothGatt.GATT_SUCCESS && pairChar != null && cccd != null
                        && gatt.setCharacteristicNotification(pairChar, true)) {
                    TariqBlePair pair = (TariqBlePair) target;
                    // The entry is refreshed under the pair's lock, as in the other pair
                    // callbacks, before the descriptor write is issued.
                    synchronized (pair.lock) {
                        pair.update_entry(gatt);
                    }
                    // From API 33 writeDescriptor takes the value and returns a status code; on
                    // older levels the value must first be set on the descriptor, and the call
                    // returns a boolean.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        enabled = gatt.writeDescriptor(cccd, BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)
                                == BluetoothStatusCodes.SUCCESS;
                    } else {
                        cccd.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                        enabled = gatt.writeDescriptor(cccd);
                    }
                } else {
                    enabled = false;
                }
                // enabled is false both when the checks fail and when the write could not be
                // started; either way the connection is dropped with the flag set to true.
                if (!enabled) {
                    TariqBlePair.disconnectGatt((TariqBlePair) target, gatt, true);
                }
                return;
        }
    }

    public GattEventHandler(int typeId, Object target) {
        this.typeId = typeId;
        this.target = target;
    }

    @Override
    public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        switch (typeId) {
            case 0: {
                gatt.getClass();
                characteristic.getClass();
                // On this older callback the bytes are taken from the characteristic; the newer
                // overload below receives them as a parameter.
                byte[] value = characteristic.getValue();
                ((TariqBle) target).lastValue = value;
                TariqBle.completeOperation((TariqBle) target, status == BluetoothGatt.GATT_SUCCESS);
                return;
            }
            default:
                super.onCharacteristicRead(gatt, characteristic, status);
                return;
        }
    }

    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        switch (typeId) {
            // Only exactly 1 is handled here; other non-zero typeIds fall through to the base
            // class.
            case 1:
                gatt.getClass();
                characteristic.getClass();
                characteristic.getValue();
                UUID serviceUuid = TariqBlePair.pairServiceUuid;
                return;
            default:
                super.onCharacteristicChanged(gatt, characteristic);
                return;
        }
    }

    @Override
    public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value, int status) {
        switch (typeId) {
            case 0:
                gatt.getClass();
                characteristic.getClass();
                value.getClass();
                ((TariqBle) target).lastValue = value;
                TariqBle.completeOperation((TariqBle) target, status == BluetoothGatt.GATT_SUCCESS);
                return;
            default:
                super.onCharacteristicRead(gatt, characteristic, value, status);
                return;
        }
    }

    @Override
    public final void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        switch (typeId) {
            case 0:
                gatt.getClass();
                characteristic.getClass();
                // A write completes through the same path as a read, keyed only on status.
                TariqBle.completeOperation((TariqBle) target, status == BluetoothGatt.GATT_SUCCESS);
                return;
            default: {
                gatt.getClass();
                characteristic.getClass();
                // On the pair path the write status is not examined; the entry is refreshed
                // whatever it was.
                TariqBlePair pair = (TariqBlePair) target;
                synchronized (pair.lock) {
                    pair.update_entry(gatt);
                }
                return;
            }
        }
    }

    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value) {
        switch (typeId) {
            case 1:
                gatt.getClass();
                characteristic.getClass();
                value.getClass();
                UUID serviceUuid = TariqBlePair.pairServiceUuid;
                return;
            default:
                super.onCharacteristicChanged(gatt, characteristic, value);
                return;
        }
    }

    @Override
    public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        switch (typeId) {
            // This follows the CCCD write started in onServicesDiscovered: a failed status drops
            // the connection, and success refreshes the entry under the lock.
            case 1:
                gatt.getClass();
                descriptor.getClass();
                TariqBlePair pair = (TariqBlePair) this.target;
                if (status != BluetoothGatt.GATT_SUCCESS) {
                    TariqBlePair.disconnectGatt(pair, gatt, true);
                } else {
                    synchronized (pair.lock) {
                        pair.update_entry(gatt);
                    }
                }
                return;
            default:
                super.onDescriptorWrite(gatt, descriptor, status);
                return;
        }
    }

    @Override
    public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
        switch (typeId) {
            case 0:
                gatt.getClass();
                // An MTU change always completes as success, whatever the status or the mtu
                // granted.
                TariqBle.completeOperation((TariqBle) target, true);
                return;
            default:
                super.onMtuChanged(gatt, mtu, status);
                return;
        }
    }

    @Override
    public final void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        boolean success;
        switch (typeId) {
            case 0:
                gatt.getClass();
                // Example: a disconnect reported with GATT_SUCCESS still completes the operation
                // as failed, because success also requires the connected state.
                success = (status == BluetoothGatt.GATT_SUCCESS) && newState == BluetoothGatt.STATE_CONNECTED;
                TariqBle.completeOperation((TariqBle) target, success);
                return;
            default:
                TariqBlePair pair = (TariqBlePair) this.target;
                gatt.getClass();
                // With GATT_SUCCESS and newState 2, service discovery starts and continues in
                // onServicesDiscovered; if discovery cannot be started, the connection is dropped.
                if (status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothGatt.STATE_CONNECTED) {
                    if (!gatt.discoverServices()) {
                        TariqBlePair.disconnectGatt(pair, gatt, true);
                    }
                } else if (newState == BluetoothGatt.STATE_DISCONNECTED) {
                    success = status != BluetoothGatt.GATT_SUCCESS;
                    TariqBlePair.disconnectGatt(pair, gatt, success);
                }
        }
    }
}
