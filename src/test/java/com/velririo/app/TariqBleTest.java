package com.velririo.app;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattServer;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.os.ParcelUuid;

import app.ble.callbacks.AdvertiseResultCallback;
import app.ble.callbacks.GattServerEventHandler;
import settings.Permissions;

import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.FutureTask;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothGattServer;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

@RunWith(RobolectricTestRunner.class)
public class TariqBleTest {
    private static final String P = "AA:00:00:00:00:0";
    private Application app;
    private TariqBle ble;
    private BluetoothAdapter adapter;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        io.flutter.FlutterInjector.instance().flutterLoader().startInitialization(app);
        shadowOf(app).grantPermissions(Permissions.bluetoothPermissions());
        ble = new TariqBle(app);
        TariqBle.attach(ble);
        adapter = ble.bluetoothManager.getAdapter();
        shadowOf(adapter).setEnabled(true);
    }

    /** What the native core holds under sid, as text. */
    private static String held(String sid) {
        byte[] buf = new byte[8192];
        int n = TariqViews.nativeStreamRead(sid, 0, buf, buf.length);
        return n < 0 ? null : new String(buf, 0, n, UTF_8);
    }

    private static BluetoothGattCharacteristic decoy(UUID uuid) {
        return new BluetoothGattCharacteristic(uuid, 10, 17);
    }

    @Test
    public void scanReportsSightings() {
        assertSame(ble, TariqBle.instance);
        assertTrue(ble.scan(true));
        assertTrue(ble.scan(true));
        ShadowBluetoothLeScanner scanner = shadowOf(adapter.getBluetoothLeScanner());
        assertEquals(1, scanner.getScanCallbacks().size());
        ScanCallback callback = scanner.getScanCallbacks().iterator().next();
        callback.onScanResult(1, new ScanResult(adapter.getRemoteDevice(P + "1"), null, -61, 0));
        assertTrue(held("seen").contains(P + "1 -61\n"));
        assertTrue(ble.scan(false));
        assertTrue(scanner.getScanCallbacks().isEmpty());
        shadowOf(app).denyPermissions(Permissions.bluetoothPermissions());
        assertFalse(ble.scan(true));
    }

    @Test
    public void startAddsServiceAndAdvertises() throws Exception {
        FutureTask<Boolean> started = new FutureTask<>(ble::start);
        new Thread(started).start();
        while (ble.serviceAddedLatch == null) Thread.sleep(5);
        ble.gattServerCallback.onServiceAdded(0, new BluetoothGattService(TariqBle.SERVICE_UUID, 0));
        // Robolectric's advertiser never confirms, so start gives up after 3 s and keeps nothing.
        assertFalse(started.get());
        assertEquals(Collections.singletonList(new ParcelUuid(TariqBle.SERVICE_UUID)),
                shadowOf(adapter.getBluetoothLeAdvertiser()).getLastAdvertisingData().getServiceUuids());
        assertNull(ble.gattServer);
        CountDownLatch latch = new CountDownLatch(1);
        new AdvertiseResultCallback(ble, latch, 0).onStartSuccess(null);
        assertTrue(ble.advertisingStarted);
        assertEquals(0, latch.getCount());
    }

    @Test
    public void peerReadsAndWritesOnServer() {
        GattServerEventHandler handler = ble.gattServerCallback;
        BluetoothGattServer server = ble.gattServer = ble.bluetoothManager.openGattServer(app, handler);
        BluetoothDevice peer = adapter.getRemoteDevice(P + "2");
        BluetoothGattCharacteristic ours = decoy(TariqBle.DECOY_UUID), other = decoy(UUID.randomUUID());
        handler.onCharacteristicWriteRequest(peer, 1, ours, false, true, 0, "hello".getBytes(UTF_8));
        // Rejected with status 257, the core never sees them: another characteristic, an offset, a prepared write.
        handler.onCharacteristicWriteRequest(peer, 2, other, false, true, 0, "x".getBytes(UTF_8));
        handler.onCharacteristicWriteRequest(peer, 3, ours, false, true, 1, "x".getBytes(UTF_8));
        handler.onCharacteristicWriteRequest(peer, 4, ours, true, true, 0, "x".getBytes(UTF_8));
        handler.onCharacteristicReadRequest(peer, 5, 0, ours);
        handler.onCharacteristicReadRequest(peer, 6, 2, ours);
        handler.onCharacteristicReadRequest(peer, 7, 0, other);
        List<byte[]> responses = shadowOf(server).getResponses();
        assertEquals(7, responses.size());
        assertEquals("hello", new String(responses.get(4), UTF_8));
        assertEquals("llo", new String(responses.get(5), UTF_8));
        assertNull(responses.get(6));
        handler.onConnectionStateChange(peer, 0, BluetoothGatt.STATE_DISCONNECTED);
        assertTrue(held("gone").contains(P + "2\n"));
    }

    @Test
    public void clientConnectsReadsAndWrites() throws Exception {
        BluetoothGattService service = new BluetoothGattService(TariqBle.SERVICE_UUID, 0);
        BluetoothGattCharacteristic peerValue = decoy(TariqBle.DECOY_UUID);
        service.addCharacteristic(peerValue);
        offer(P + "3", service);
        assertTrue(ble.connect(P + "3", 1000));
        peerValue.setValue(new byte[] {1, 2, 3});
        assertArrayEquals(new byte[] {1, 2, 3}, ble.read(1000));
        assertTrue(ble.write(new byte[] {4, 5}, 1000));
        BluetoothGatt first = ble.gatt;
        assertArrayEquals(new byte[] {4, 5}, shadowOf(first).getLatestWrittenBytes());
        // A peer without the service is dropped, after the earlier connection was.
        offer(P + "4", new BluetoothGattService(UUID.randomUUID(), 0));
        assertFalse(ble.connect(P + "4", 1000));
        assertTrue(shadowOf(first).isClosed());
        assertNull(ble.read(100));
        assertFalse(ble.write(new byte[] {6}, 100));
    }

    /** The peer at address offers service and takes connections. */
    private void offer(String address, BluetoothGattService service) {
        shadowOf(adapter.getRemoteDevice(address)).setGattConnectionInterceptor(gatt -> {
            shadowOf(gatt).addDiscoverableService(service);
            service.getCharacteristics().forEach(shadowOf(gatt)::allowCharacteristicNotification);
            gatt.connect();
        });
    }

    @Test
    public void linkServerHandsOutIdsAndClientLinksSend() throws Exception {
        TariqBleLink link = new TariqBleLink(app);
        FutureTask<Boolean> started = new FutureTask<>(link::start);
        new Thread(started).start();
        while (link.serviceAddedLatch == null) Thread.sleep(5);
        link.gattServerCallback.onServiceAdded(0, new BluetoothGattService(TariqBleLink.serviceUuid, 0));
        assertTrue(started.get());
        ShadowBluetoothGattServer server = shadowOf(link.gattServer);
        BluetoothDevice a = adapter.getRemoteDevice(P + "5");
        BluetoothGattCharacteristic ch = link.gattServer.getService(TariqBleLink.serviceUuid)
                .getCharacteristic(TariqBleLink.characteristicUuid);
        server.notifyConnection(a);
        server.notifyOnCharacteristicWriteRequest(a, 1, ch, false, true, 0, new byte[] {0x0a});
        // Empty and oversized writes reach no one.
        server.notifyOnCharacteristicWriteRequest(a, 2, ch, false, true, 0, new byte[0]);
        server.notifyOnCharacteristicWriteRequest(a, 3, ch, false, true, 0, new byte[513]);
        server.notifyDisconnection(a);
        server.notifyDisconnection(a);
        BluetoothGattService service = new BluetoothGattService(TariqBleLink.serviceUuid, 0);
        service.addCharacteristic(new BluetoothGattCharacteristic(TariqBleLink.characteristicUuid, 8, 16));
        offer(P + "6", service);
        assertEquals(2, link.connect(P + "6", 1000));
        assertTrue(link.send(2, new byte[] {0x0b}, 1000));
        assertArrayEquals(new byte[] {0x0b}, shadowOf(link.links.get(2L).gatt).getLatestWrittenBytes());
        // The peer drops the client link (event 3); a closed link sends nothing more.
        shadowOf(adapter.getRemoteDevice(P + "6")).simulateGattConnectionChange(0, BluetoothGatt.STATE_DISCONNECTED);
        link.close(2);
        assertFalse(link.send(2, new byte[] {0x0c}, 100));
        assertTrue(held("links").endsWith("1 1 x -\n2 1 x 0a\n3 1 x -\n3 2 y -\n"
                .replace("x", P + "5").replace("y", P + "6")));
        link.stop();
        assertTrue(server.isClosed());
    }

    @Test
    public void pairingChainKeepsPeerWithDescriptorAndDropsOneWithout() {
        TariqBlePair pair = new TariqBlePair(app);
        assertTrue(pair.start());
        assertTrue(pair.scan(true));
        offer(P + "7", pairService(true));
        offer(P + "8", pairService(false));
        assertTrue(pair.connect(P + "7"));
        assertTrue(pair.connect(P + "8"));
        BluetoothGatt good;
        synchronized (pair.lock) {
            good = pair.findEntryByAddress(P + "7").gatt;
            assertNull(pair.findEntryByAddress(P + "8"));
        }
        assertArrayEquals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE, shadowOf(good).getLatestWrittenBytes());
        assertTrue(shadowOf(shadowOf(adapter.getRemoteDevice(P + "8")).getBluetoothGatts().get(0)).isClosed());
        BluetoothGattServer server = pair.gattServer;
        pair.stop();
        assertTrue(shadowOf(good).isClosed() && shadowOf(server).isClosed());
        assertTrue(shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks().isEmpty());
    }

    private static BluetoothGattService pairService(boolean withCccd) {
        BluetoothGattService service = new BluetoothGattService(TariqBlePair.pairServiceUuid, 0);
        BluetoothGattCharacteristic ch = new BluetoothGattCharacteristic(TariqBlePair.pairCharacteristicUuid, 24, 17);
        if (withCccd) ch.addDescriptor(new BluetoothGattDescriptor(TariqBlePair.cccdUuid, 17));
        service.addCharacteristic(ch);
        return service;
    }
}
