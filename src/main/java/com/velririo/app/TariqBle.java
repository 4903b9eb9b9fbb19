/*
 * Runs both sides of a BLE link for one service UUID. A scanner finds peers advertising it, and a
 * GATT server with an advertiser lets other devices find this one. A single outgoing GATT client
 * connects to a peer and reads and writes the one characteristic. Asynchronous platform callbacks
 * become blocking calls: each client step arms a CountDownLatch with newOperation, starts the
 * operation, and waits in awaitOperation until completeOperation counts the latch down. Native
 * code receives sightings, reads, writes and disconnects through the static bridge methods. The
 * waits can block for seconds.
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
import android.bluetooth.le.AdvertiseData;
import android.bluetooth.le.AdvertiseSettings;
import android.bluetooth.le.BluetoothLeAdvertiser;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.Build;
import android.os.ParcelUuid;

import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import app.ble.callbacks.AdvertiseResultCallback;
import app.ble.callbacks.BleScanCallback;
import app.ble.callbacks.GattEventHandler;
import app.ble.callbacks.GattServerEventHandler;

import kotlin.collections.CollectionsKt;

@SuppressLint("MissingPermission") // gated by KeepSettings.hasBlePermissions()
public final class TariqBle {

    /** Service UUID that is advertised and scanned for. */
    public static final UUID SERVICE_UUID =
            UUID.fromString("7a51c0d1-3c0e-4f6b-9d2a-5a1e0d15c001");

    /** The service's single characteristic, used for reads and writes. */
    public static final UUID DECOY_UUID =
            UUID.fromString("7a51c0d1-3c0e-4f6b-9d2a-5a1e0d15c002");

    // --- native -----------------------------------------------------------------

    private final native void nativeAttach();

    private final native void nativeOnSeen(String address, int rssi);

    private final native byte[] nativeDiscRead(String address, int cap);

    private final native int nativeDiscWrite(String address, byte[] chunk);

    private final native void nativeOnDisconnected(String address);

    public static volatile TariqBle instance;

    /** Upper bound for any single GATT client operation. */
    private static final long OP_TIMEOUT_MS = 8000;

    public final Context context;
    public final BluetoothManager bluetoothManager;
    public final GattServerEventHandler gattServerCallback;

    // --- scanner ------------------------------------------------------------

    public BleScanCallback scanCallback;

    // --- advertiser + GATT server ---------------------------------------------

    public BluetoothGattServer gattServer;
    public AdvertiseResultCallback advertiseCallback;
    /**
     * start waits up to 3 seconds on this latch for the service-added event before it begins
     * advertising.
     */
    public volatile CountDownLatch serviceAddedLatch;
    /**
     * start sets this to false before advertising. It counts as success only if the flag is true
     * once the advertise latch is released.
     */
    public volatile boolean advertisingStarted;

    // --- outgoing GATT client -------------------------------------------------

    public final GattEventHandler gattCallback;
    /**
     * gatt and characteristic are null whenever there is no usable connection. read and write then
     * return null or false without doing anything.
     */
    public BluetoothGatt gatt;
    public BluetoothGattCharacteristic characteristic;
    /**
     * Only the most recently armed latch can be counted down. Client operations must therefore run
     * one after another, and an earlier waiter whose latch was replaced will simply time out.
     */
    public volatile CountDownLatch operationLatch;
    public volatile boolean operationSucceeded;
    public volatile byte[] lastValue;

    public TariqBle(Context context) {
        this.context = context;
        // May be null when the system service is unavailable; every method checks for that before
        // using it.
        this.bluetoothManager =
                (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        this.gattServerCallback = new GattServerEventHandler(0, this);
        this.gattCallback = new GattEventHandler(0, this);
    }

    /* Static bridges to the operation state and the native methods. */

    public static final void completeOperation(TariqBle ble, boolean success) {
        // The result is stored before countDown, so a waiter woken by the latch reads the new
        // value. Both fields are volatile.
        ble.operationSucceeded = success;
        CountDownLatch latch = ble.operationLatch;
        // No latch is armed before the first operation, and then the call only records the result.
        if (latch != null) {
            latch.countDown();
        }
    }

    public static final void attach(TariqBle ble) {
        ble.nativeAttach();
    }

    public static final byte[] discRead(TariqBle ble, String address, int cap) {
        return ble.nativeDiscRead(address, cap);
    }

    public static final int discWrite(TariqBle ble, String address, byte[] chunk) {
        return ble.nativeDiscWrite(address, chunk);
    }

    public static final void onDisconnected(TariqBle ble, String address) {
        ble.nativeOnDisconnected(address);
    }

    public static final void onSeen(TariqBle ble, String address, int rssi) {
        ble.nativeOnSeen(address, rssi);
    }

    /*
     * ---------------------------------------------------------------------------
     *  Scanner
     * ---------------------------------------------------------------------------
     */

    /* Starts or stops scanning. Returns false if BLE is unavailable. */
    public final boolean scan(boolean enable) {
        // Enabling while a scan callback exists returns true without starting a second scan.
        // Disabling always clears the callback. Missing BLE hardware, a missing scanner or missing
        // permission returns false in either case.
        synchronized (this) {
            BluetoothManager manager = this.bluetoothManager;
            BluetoothAdapter adapter;
            if (manager != null) {
                adapter = manager.getAdapter();
            } else {
                adapter = null;
            }
            BluetoothLeScanner scanner;
            if (adapter == null || (scanner = adapter.getBluetoothLeScanner()) == null) {
                return false;
            }
            boolean permitted = KeepSettings.hasBlePermissions(context);
            if (!permitted) {
                return false;
            }
            BleScanCallback current = this.scanCallback;
            if (enable) {
                if (current != null) {
                    return true;
                }
                BleScanCallback callback = new BleScanCallback(this);
                // Only advertisements carrying SERVICE_UUID are reported, using scan mode 1
                // (SCAN_MODE_BALANCED).
                scanner.startScan(CollectionsKt.listOf(new ScanFilter.Builder().setServiceUuid(new ParcelUuid(SERVICE_UUID))
                        .build()), new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_BALANCED).build(), callback);
                this.scanCallback = callback;
                return true;
            }
            if (current != null) {
                scanner.stopScan(current);
            }
            this.scanCallback = null;
            return true;
        }
    }

    /*
     * ---------------------------------------------------------------------------
     *  Advertiser + GATT server
     * ---------------------------------------------------------------------------
     */

    /* Opens the GATT server and advertises the service so scanners can find it. */
    public final synchronized boolean start() throws InterruptedException {
        // Returns true at once if a server already exists. gattServer is assigned only after the
        // service is added and advertising has started, so any failure on the way closes the
        // server and returns false.
        if (gattServer != null) {
            return true;
        }
        BluetoothManager manager = this.bluetoothManager;
        BluetoothAdapter adapter;
        if (manager != null) {
            adapter = manager.getAdapter();
        } else {
            adapter = null;
        }
        if (adapter == null) {
            return false;
        }
        if (KeepSettings.hasBlePermissions(context) && adapter.isEnabled()) {
            BluetoothManager serverManager = this.bluetoothManager;
            if (serverManager != null) {
                BluetoothGattServer server = serverManager.openGattServer(context, gattServerCallback);
                if (server != null) {
                    // Properties READ|WRITE, permissions READ|WRITE.
                    BluetoothGattCharacteristic decoy = new BluetoothGattCharacteristic(DECOY_UUID, BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
                    BluetoothGattService service = new BluetoothGattService(SERVICE_UUID, BluetoothGattService.SERVICE_TYPE_PRIMARY);
                    service.addCharacteristic(decoy);
                    CountDownLatch added = serviceAddedLatch = new CountDownLatch(1);
                    if (server.addService(service)) {
                        TimeUnit unit = TimeUnit.SECONDS;
                        // If the service-added event does not arrive within 3 seconds, the code
                        // below closes the server and returns false.
                        if (added.await(3L, unit)) {
                            BluetoothLeAdvertiser advertiser = adapter.getBluetoothLeAdvertiser();
                            if (advertiser == null) {
                                server.close();
                                return false;
                            }
                            CountDownLatch advertised = new CountDownLatch(1);
                            advertisingStarted = false;
                            AdvertiseResultCallback callback = new AdvertiseResultCallback(this, advertised, 0);
                            // Connectable balanced advertising at medium power. Leaving out the
                            // device name and TX power keeps the payload small enough for the
                            // 128-bit service UUID.
                            advertiser.startAdvertising(new AdvertiseSettings.Builder().setConnectable(true)
                                    .setAdvertiseMode(AdvertiseSettings.ADVERTISE_MODE_BALANCED).setTxPowerLevel(AdvertiseSettings.ADVERTISE_TX_POWER_MEDIUM).build(),
                                    new AdvertiseData.Builder().addServiceUuid(new ParcelUuid(SERVICE_UUID))
                                    .setIncludeDeviceName(false).setIncludeTxPowerLevel(false).build(), callback);
                            // Both conditions are required: the callback can release the latch on
                            // a failure and leave advertisingStarted false.
                            if (advertised.await(3L, unit) && advertisingStarted) {
                                gattServer = server;
                                advertiseCallback = callback;
                                return true;
                            }
                            // On failure or timeout, advertising is stopped and the server is
                            // closed, so no half-started state is kept.
                            advertiser.stopAdvertising(callback);
                            server.close();
                            return false;
                        }
                    }
                    server.close();
                    return false;
                }
            }
            return false;
        }
        return false;
    }

    public final synchronized void stop() {
        // Tears down scanning, then advertising, the server and finally the client connection.
        // Each field is nulled, so a repeated call does nothing further.
        scan(false);
        AdvertiseResultCallback callback = this.advertiseCallback;
        if (callback != null) {
            BluetoothManager manager = this.bluetoothManager;
            BluetoothAdapter adapter;
            if (manager != null) {
                adapter = manager.getAdapter();
            } else {
                adapter = null;
            }
            if (adapter != null) {
                BluetoothLeAdvertiser advertiser = adapter.getBluetoothLeAdvertiser();
                if (advertiser != null) {
                    advertiser.stopAdvertising(callback);
                }
            }
        }
        this.advertiseCallback = null;
        BluetoothGattServer server = this.gattServer;
        if (server != null) {
            server.close();
        }
        this.gattServer = null;
        disconnect();
    }

    /*
     * ---------------------------------------------------------------------------
     *  Outgoing GATT client
     * ---------------------------------------------------------------------------
     */

    public final boolean connect(String address, int timeoutMs) throws InterruptedException {
        // Any earlier client connection is dropped first, so there is at most one outgoing
        // connection.
        disconnect();
        BluetoothGattCharacteristic found = null;
        BluetoothManager manager = this.bluetoothManager;
        BluetoothAdapter adapter;
        if (manager != null) {
            adapter = manager.getAdapter();
        } else {
            adapter = null;
        }
        if (adapter != null) {
            Context ctx = this.context;
            // An invalid address string fails checkBluetoothAddress before getRemoteDevice can be
            // called with it.
            if (KeepSettings.hasBlePermissions(ctx) && BluetoothAdapter.checkBluetoothAddress(address)) {
                CountDownLatch connected = newOperation();
                // Transport 2 is BLE.
                BluetoothGatt remote = adapter.getRemoteDevice(address).connectGatt(ctx, false, gattCallback, BluetoothDevice.TRANSPORT_LE);
                if (remote != null) {
                    this.gatt = remote;
                    if (!awaitOperation(connected, timeoutMs)) {
                        disconnect();
                        return false;
                    }
                    CountDownLatch mtuChanged = newOperation();
                    // The MTU step is best effort. If the request is refused the wait is skipped,
                    // and its outcome never stops the connection.
                    if (remote.requestMtu(247)) {
                        awaitOperation(mtuChanged, 2000);
                    }
                    CountDownLatch discovered = newOperation();
                    // A discovery that fails or times out falls through to disconnect and returns
                    // false.
                    if (remote.discoverServices() && awaitOperation(discovered, timeoutMs)) {
                        BluetoothGattService service = remote.getService(SERVICE_UUID);
                        if (service != null) {
                            found = service.getCharacteristic(DECOY_UUID);
                        }
                        // If the peer lacks the service or the characteristic, the connection is
                        // dropped and connect returns false.
                        characteristic = found;
                        if (found == null) {
                            disconnect();
                            return false;
                        }
                        return true;
                    }
                    disconnect();
                }
            }
        }
        return false;
    }

    public final void disconnect() {
        BluetoothGatt current = this.gatt;
        if (current != null) {
            // close releases the client object after disconnect. Clearing both fields makes read
            // and write return early from then on.
            current.disconnect();
            current.close();
        }
        this.gatt = null;
        characteristic = null;
    }

    /* Arms a fresh latch for the next GATT client operation. */
    public final CountDownLatch newOperation() {
        // Each call replaces the previous latch and resets the result flag before the new
        // operation starts.
        CountDownLatch latch = operationLatch = new CountDownLatch(1);
        operationSucceeded = false;
        return latch;
    }

    public final boolean awaitOperation(CountDownLatch latch, int timeoutMs) throws InterruptedException {
        // The wait is capped at OP_TIMEOUT_MS: a timeout of 20000 waits at most 8000 ms, while 500
        // waits 500 ms. A timeout returns false even if the callback arrives later.
        return latch.await(Math.min(timeoutMs, OP_TIMEOUT_MS), TimeUnit.MILLISECONDS) && operationSucceeded;
    }

    public final byte[] read(int timeoutMs) throws InterruptedException {
        BluetoothGatt current = this.gatt;
        if (current == null) {
            return null;
        }
        BluetoothGattCharacteristic target = characteristic;
        if (target == null) {
            return null;
        }
        CountDownLatch latch = newOperation();
        // Cleared so a failed or timed-out read cannot return the value from an earlier read.
        lastValue = null;
        if (current.readCharacteristic(target) && awaitOperation(latch, timeoutMs)) {
            return lastValue;
        }
        return null;
    }

    public final boolean write(byte[] data, int timeoutMs) throws InterruptedException {
        BluetoothGatt current = this.gatt;
        if (current != null) {
            BluetoothGattCharacteristic target = characteristic;
            if (target != null) {
                CountDownLatch latch = newOperation();
                boolean queued;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    // From API 33 the value is passed directly and a zero return counts as queued.
                    // Older versions set write type 2 (WRITE_TYPE_DEFAULT, with response) and
                    // store the value on the characteristic before writing.
                    queued = current.writeCharacteristic(target, data, BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT) == 0;
                } else {
                    target.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
                    target.setValue(data);
                    queued = current.writeCharacteristic(target);
                }
                if (queued && awaitOperation(latch, timeoutMs)) {
                    return true;
                }
            }
        }
        return false;
    }
}
