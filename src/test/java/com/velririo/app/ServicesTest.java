package com.velririo.app;

import static com.velririo.app.MainActivityTest.call;
import static com.velririo.app.MainActivityTest.launch;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.wifi.SoftApConfiguration;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.Process;
import android.view.ViewGroup;
import android.system.ErrnoException;
import android.system.OsConstants;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;
import java.util.function.Supplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.util.ReflectionHelpers;

import app.ble.callbacks.PairingFileFilter;
import app.ble.callbacks.ProxyFileCallback;
import app.ble.callbacks.ScreenCaptureHooksImpl;
import app.doorbell.CheckInState;
import app.doorbell.DoorbellManager;
import app.doorbell.DoorbellTask;
import app.doorbell.ProcessEndCheck;
import app.notify.CallNotifier;

@RunWith(RobolectricTestRunner.class)
public class ServicesTest {
    static final String DEVICE = MainActivityTest.DEVICE;
    static final String PROBE = "com.velririo.app/probe";

    @Before
    public void reset() {
        TariqDaemonService.connectedDeviceType = false;
        TariqDaemonService.dataSyncType = false;
        TariqDecoy.decoyActive = false;
    }

    static Object poll(Supplier<Object> value) throws InterruptedException {
        Object v;
        for (int i = 0; (v = value.get()) == null && i < 500; i++) Thread.sleep(10);
        return v;
    }

    static h4.l_2 settle(h4.l_2 reply) throws InterruptedException {
        for (int i = 0; i < 500 && !reply.await(10); i++) shadowOf(Looper.getMainLooper()).idle();
        return reply;
    }

    /** Gives the native core data as the bytes peer sid wrote, which it serves as stream sid. */
    static String stream(String sid, byte[] data) {
        Application app = RuntimeEnvironment.getApplication();
        io.flutter.FlutterInjector.instance().flutterLoader().startInitialization(app);
        TariqBle.discWrite(new TariqBle(app), sid, data);
        return sid;
    }

    static String nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName();
    }

    static void press(TariqRingActivity ring, int button) {
        ((ViewGroup) ((ViewGroup) ring.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(button).performClick();
    }

    @Test
    public void wifiHostsReportsAndStopsHosting() throws Exception {
        MainActivity activity = launch(null).get();
        WifiManager wifi = activity.getApplicationContext().getSystemService(WifiManager.class);
        assertEquals(Boolean.TRUE, call(activity, DEVICE, "wifiHostingDisconnects", null).value);
        shadowOf(wifi).setStaApConcurrencySupported(true);
        assertEquals(Boolean.FALSE, call(activity, DEVICE, "wifiHostingDisconnects", null).value);

        h4.l_2 hosted = activity.flutterEngine.getDartExecutor().getBinaryMessenger().send(DEVICE, "wifiHost", null);
        Object proxy = poll(() -> ReflectionHelpers.getField(wifi, "mLOHSCallbackProxy"));
        SoftApConfiguration config = new SoftApConfiguration.Builder().setSsid("tariq-ap")
                .setPassphrase("pass1234", SoftApConfiguration.SECURITY_TYPE_WPA2_PSK).build();
        ReflectionHelpers.callInstanceMethod(proxy, "onHotspotStarted",
                ReflectionHelpers.ClassParameter.from(SoftApConfiguration.class, config));
        assertEquals(Map.of("ssid", "tariq-ap", "pass", "pass1234"), settle(hosted).value);
        TariqWifi tariqWifi = (TariqWifi) activity.methodChannel.a();
        assertNotNull(tariqWifi.hotspot);
        // hosting again reuses the running hotspot
        assertEquals(Map.of("ssid", "tariq-ap", "pass", "pass1234"), call(activity, DEVICE, "wifiHost", null).value);
        assertEquals(Boolean.TRUE, call(activity, DEVICE, "wifiStopHosting", null).value);
        assertNull(tariqWifi.hotspot);
    }

    @Test
    public void wifiJoinsLeavesAndRejectsBadArgs() throws Exception {
        MainActivity activity = launch(null).get();
        ConnectivityManager manager = activity.getApplicationContext().getSystemService(ConnectivityManager.class);
        h4.l_2 joined = activity.flutterEngine.getDartExecutor().getBinaryMessenger().send(DEVICE, "wifiJoin", Map.of("ssid", "tariq-ap", "pass", "pass1234"));
        ConnectivityManager.NetworkCallback callback = (ConnectivityManager.NetworkCallback)
                poll(() -> shadowOf(manager).getNetworkCallbacks().stream().findFirst().orElse(null));
        Network network = ShadowNetwork.newInstance(7);
        callback.onAvailable(network);
        assertEquals(Boolean.TRUE, settle(joined).value);
        assertSame(network, manager.getBoundNetworkForProcess());
        assertEquals(Boolean.TRUE, call(activity, DEVICE, "wifiLeave", null).value);
        assertTrue(shadowOf(manager).getNetworkCallbacks().isEmpty());
        assertNull(manager.getBoundNetworkForProcess());

        // not found: false, and the request is withdrawn
        h4.l_2 missed = activity.flutterEngine.getDartExecutor().getBinaryMessenger().send(DEVICE, "wifiJoin", Map.of("ssid", "gone", "pass", "pass1234"));
        ((ConnectivityManager.NetworkCallback) poll(() -> shadowOf(manager).getNetworkCallbacks().stream().findFirst().orElse(null))).onUnavailable();
        assertEquals(Boolean.FALSE, settle(missed).value);
        assertTrue(shadowOf(manager).getNetworkCallbacks().isEmpty());

        for (Object bad : new Object[]{null, "tariq-ap", Map.of("ssid", "tariq-ap"), Map.of("ssid", 5, "pass", "pass1234")}) {
            h4.l_2 reply = call(activity, DEVICE, "wifiJoin", bad);
            assertEquals("success", reply.kind);
            assertNull(reply.value);
        }
    }

    @Test
    public void daemonStartsStopsAndRunsWithTheTypesItsFlagsAsk() throws Exception {
        MainActivity activity = launch(null).get();
        assertEquals(Boolean.TRUE, call(activity, DEVICE, "start", null).value);
        assertEquals(TariqDaemonService.class.getName(), nextStarted());
        // no live service: the flag is kept, the answer is false
        TariqDaemonService.instance = null;
        assertEquals(Boolean.FALSE, call(activity, DEVICE, "setCallActive", true).value);
        assertFalse(new ScreenCaptureHooksImpl().beforeCapture());
        reset();

        ServiceController<TariqDaemonService> controller = Robolectric.buildService(TariqDaemonService.class).create().startCommand(0, 1);
        TariqDaemonService service = controller.get();
        assertSame(service, TariqDaemonService.instance.get());
        assertEquals(ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC, service.getForegroundServiceType());
        assertEquals(Boolean.TRUE, call(activity, DEVICE, "setCallActive", true).value);
        assertEquals(ServiceInfo.FOREGROUND_SERVICE_TYPE_CONNECTED_DEVICE, service.getForegroundServiceType());
        ScreenCaptureHooksImpl hooks = new ScreenCaptureHooksImpl();
        assertTrue(hooks.beforeCapture());
        assertEquals(ServiceInfo.FOREGROUND_SERVICE_TYPE_CONNECTED_DEVICE | ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC, service.getForegroundServiceType());
        hooks.afterCapture();
        assertEquals(ServiceInfo.FOREGROUND_SERVICE_TYPE_CONNECTED_DEVICE, service.getForegroundServiceType());
        assertEquals(Boolean.TRUE, call(activity, DEVICE, "setCallActive", "yes").value);
        assertEquals(ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC, service.getForegroundServiceType());
        // the system refuses: false, and so the capture is refused
        shadowOf(service).setThrowInStartForeground(new IllegalStateException("refused"));
        assertFalse(service.startForegroundSafely());
        assertFalse(hooks.beforeCapture());

        assertEquals(Boolean.TRUE, call(activity, DEVICE, "stop", null).value);
        assertEquals(TariqDaemonService.class.getName(), shadowOf(activity).getNextStoppedService().getComponent().getClassName());
        controller.destroy();
        assertNull(TariqDaemonService.instance);
    }

    @Test
    public void checkInKeepsOrEndsTheProcessOnceForTheNewestToken() throws Exception {
        ActivityManager.RunningAppProcessInfo background = new ActivityManager.RunningAppProcessInfo("app", Process.myPid(), null);
        background.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(app.getSystemService(ActivityManager.class)).setProcesses(Collections.singletonList(background));
        CheckInState state = TariqDaemonService.state;

        // resumed since the service came: kept, and in the foreground again
        ServiceController<TariqDaemonService> kept = Robolectric.buildService(TariqDaemonService.class).create();
        launch(null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(150));
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
        assertFalse(state.armed);
        assertEquals(1, shadowOf(kept.get()).getLastForegroundNotificationId());
        kept.destroy();

        // a doorbell wake in the background: the service is started, the engine goes after 120 s
        new DoorbellTask(app, 0).run();
        assertEquals(TariqDaemonService.class.getName(), nextStarted());
        assertNotNull(DoorbellManager.engine);
        ServiceController<TariqDaemonService> woken = Robolectric.buildService(TariqDaemonService.class).create().startCommand(0, 1);
        long token = state.generation;
        new ProcessEndCheck(state, token - 1).invoke();
        assertTrue(state.armed);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(120));
        assertNull(DoorbellManager.engine);
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        assertTrue(shadowOf(woken.get()).isStoppedBySelf());
        assertTrue(shadowOf(woken.get()).isForegroundStopped());

        // disarmed: the same token decides nothing again; an active call keeps the process
        ShadowProcess.clearKilledProcesses();
        new ProcessEndCheck(state, token).invoke();
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
        state.armed = true;
        TariqDaemonService.connectedDeviceType = true;
        new ProcessEndCheck(state, token).invoke();
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void decoyTakesTheHandoffOnceStartsBindsAndBounces() throws Exception {
        MainActivity activity = launch(null).get();
        Application app = RuntimeEnvironment.getApplication();
        assertEquals(Boolean.TRUE, call(activity, DEVICE, "startDecoy", null).value);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(TariqDecoyService.class.getName(), started.getComponent().getClassName());
        assertEquals(49152, started.getIntExtra("i", 0));
        assertEquals(49153, started.getIntExtra("s", 0));
        // the caller's copy of the secret is wiped once handed on
        byte[] handoff = started.getByteArrayExtra("h");
        assertArrayEquals(new byte[handoff.length], handoff);
        assertTrue(handoff.length > 0);
        assertSame(TariqDecoy.decoyState, shadowOf(app).getBoundServiceConnections().get(0));
        assertTrue(TariqDecoy.decoyActive);
        // the handoff is given once
        assertEquals(Boolean.FALSE, call(activity, DEVICE, "startDecoy", Map.of("ipc", 1, "sphinx", 2)).value);
        assertTrue(new PairingFileFilter().accept(new File("tariq-p-1")));
        assertFalse(new PairingFileFilter().accept(new File("Tariq-p-1")));

        TariqDecoyService decoy = Robolectric.buildService(TariqDecoyService.class,
                new Intent().putExtra("h", new byte[]{1, 2}).putExtra("i", 7)).create().startCommand(0, 1).get();
        assertEquals("decoyMain", decoy.engine.getDartExecutor().running.dartEntrypointFunctionName);
        assertNotNull(decoy.onBind(new Intent()));

        // in decoy mode a new activity is finished, started afresh, and this process ends
        MainActivity bounced = Robolectric.buildActivity(MainActivity.class).create().get();
        assertTrue(bounced.isFinishing());
        Intent fresh = shadowOf(bounced).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), fresh.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, fresh.getFlags());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void probesAnswerSizeAndHeadOfAViewOrStream() throws Exception {
        MainActivity activity = launch(null).get();
        assertNull(call(activity, PROBE, "probe", Map.of("fd", "0", "id", "v1")).value);
        assertNull(call(activity, PROBE, "probe", Map.of("fd", "x", "id", "v1")).value);
        byte[] data = new byte[700];
        for (int i = 0; i < data.length; i++) data[i] = (byte) i;
        String sid = stream("AA:00:00:00:00:01", data);
        Map probe = (Map) call(activity, PROBE, "probeStream", Map.of("sid", sid, "size", 700)).value;
        assertEquals(700L, probe.get("size"));
        assertArrayEquals(Arrays.copyOf(data, 512), (byte[]) probe.get("head"));
        assertNull(call(activity, PROBE, "probeStream", Map.of("sid", "missing", "size", 700)).value);
        assertEquals("notImplemented", call(activity, PROBE, "list", null).kind);
    }

    @Test
    public void proxyReadsAreClampedToTheSizeAndFailWithEio() throws Exception {
        byte[] data = new byte[100];
        for (int i = 0; i < data.length; i++) data[i] = (byte) (i + 1);
        byte[] out = new byte[64];
        ProxyFileCallback proxy = new ProxyFileCallback(1, 95, stream("AA:00:00:00:00:02", data));
        assertEquals(95, proxy.onGetSize());
        assertEquals(5, proxy.onRead(90, 50, out));
        assertArrayEquals(Arrays.copyOfRange(data, 90, 95), Arrays.copyOf(out, 5));
        assertEquals(0, proxy.onRead(95, 10, out));
        assertEquals(0, proxy.onRead(-1, 10, out));
        assertEquals(0, proxy.onRead(0, 0, out));
        // past the stream's end the read is short
        assertEquals(10, new ProxyFileCallback(1, 200, "AA:00:00:00:00:02").onRead(90, 50, out));
        assertEquals(OsConstants.EIO, assertThrows(ErrnoException.class, () -> new ProxyFileCallback(1, 10, "missing").onRead(0, 10, out)).errno);
    }

    @Test
    public void ringScreenShowsOverTheLockScreenAnswersDeclinesAndIsFinished() throws Exception {
        MainActivity main = launch(null).get();
        MainActivityTest.grant("android.permission.POST_NOTIFICATIONS");
        assertEquals(Boolean.TRUE, call(main, "com.velririo.app/alerts", "notify",
                Map.of("identifier", "c1", "title", "Ana", "body", "calling", "call", true)).value);
        Intent ring = new Intent(main, TariqRingActivity.class).putExtra("com.velririo.app.ALERT_IDENTIFIER", "c1")
                .putExtra("com.velririo.app.CALL_TITLE", "Ana").putExtra("com.velririo.app.CALL_BODY", "calling");
        TariqRingActivity answered = Robolectric.buildActivity(TariqRingActivity.class, ring).setup().get();
        assertTrue(shadowOf(answered).getShowWhenLocked());
        assertTrue(shadowOf(answered).getTurnScreenOn());
        assertTrue(TariqRingActivity.liveActivities.contains(answered));
        answered.onBackPressed();
        assertFalse(answered.isFinishing());
        press(answered, 2);
        assertTrue(answered.isFinishing());
        assertEquals("c1", shadowOf(answered).getNextStartedActivity().getStringExtra("com.velririo.app.CALL_ANSWER"));

        TariqRingActivity declined = Robolectric.buildActivity(TariqRingActivity.class, ring).setup().get();
        TariqRingActivity other = Robolectric.buildActivity(TariqRingActivity.class, ring).setup().get();
        press(declined, 3);
        shadowOf(Looper.getMainLooper()).idle();
        io.flutter.plugin.common.MethodCall sent = (io.flutter.plugin.common.MethodCall) MainActivityTest.lastSent(main)[1];
        assertEquals("callAction", sent.method);
        assertEquals(Map.of("identifier", "c1", "action", "decline"), sent.arguments);
        assertNull(CallNotifier.activeCallId);
        // the cleared call state finishes every ring screen
        assertTrue(other.isFinishing());
    }
}
