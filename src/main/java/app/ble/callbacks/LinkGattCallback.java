/*
 * Client callbacks for one TariqBleLink session. Each finished step (connection change, MTU
 * change, service discovery, characteristic write) writes its outcome to session.connected and
 * then counts down session.latch. A caller that installed a latch and waits in
 * GattSession.awaitSuccess therefore sees the result. connected must be written before countDown,
 * because the waiter reads it as soon as the latch opens.
 */
package app.ble.callbacks;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothProfile;

import com.velririo.app.TariqBleLink;

import java.util.concurrent.CountDownLatch;

public final class LinkGattCallback extends BluetoothGattCallback {
    public final TariqBleLink link;
    public final GattSession session;

    public LinkGattCallback(TariqBleLink link, GattSession session) {
        this.link = link;
        this.session = session;
    }

    @Override
    public final void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        GattSession session = this.session;
        gatt.getClass();
        // Событие отключения линка (3) шлём, только если линк всё ещё зарегистрирован.
        if (newState == BluetoothProfile.STATE_DISCONNECTED
                && link.links.containsKey(session.deviceId)) {
            String address = gatt.getDevice().getAddress();
            address.getClass();
            TariqBleLink.deliverEvent(link, 3, session.deviceId, address, null);
        }
        // Set after the disconnect event, so connected is false for any state other than a
        // successful connect.
        session.connected = status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothProfile.STATE_CONNECTED;
        // The volatile latch is read once into a local, so the null check and countDown act on the
        // same instance even if another thread replaces the field.
        CountDownLatch latch = session.latch;
        if (latch != null) {
            latch.countDown();
        }
    }

    @Override
    public final void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
        GattSession session = this.session;
        gatt.getClass();
        if (status == BluetoothGatt.GATT_SUCCESS) {
            session.mtu = mtu;
        }
        // An MTU change counts as connected whatever its status; a failed negotiation only leaves
        // the earlier mtu in place.
        session.connected = true;
        CountDownLatch latch = session.latch;
        if (latch != null) {
            latch.countDown();
        }
    }

    @Override
    public final void onServicesDiscovered(BluetoothGatt gatt, int status) {
        gatt.getClass();
        GattSession session = this.session;
        // Discovery success sets connected and failure clears it, whatever the connection state
        // was before.
        session.connected = status == BluetoothGatt.GATT_SUCCESS;
        CountDownLatch latch = session.latch;
        if (latch != null) {
            latch.countDown();
        }
    }

    @Override
    public final void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        gatt.getClass();
        characteristic.getClass();
        GattSession session = this.session;
        // A failed write clears connected, so the next awaitSuccess on this session reports
        // failure.
        session.connected = status == BluetoothGatt.GATT_SUCCESS;
        CountDownLatch latch = session.latch;
        if (latch != null) {
            latch.countDown();
        }
    }
}
