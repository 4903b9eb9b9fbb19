package com.velririo.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;

import java.util.Collections;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import io.flutter.embedding.engine.FlutterEngineCache;
import settings.KeepSettings;
import settings.Permissions;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    static final String DEVICE = "com.velririo.app/device";

    public static ActivityController<MainActivity> launch(Intent intent) {
        return Robolectric.buildActivity(MainActivity.class, intent).setup();
    }

    /** Plays Dart: sends the call and runs the main looper until the answer comes. */
    public static h4.l_2 call(MainActivity activity, String channel, String method, Object args) throws Exception {
        h4.l_2 reply = activity.flutterEngine.getDartExecutor().getBinaryMessenger().send(channel, method, args);
        for (int i = 0; i < 200 && !reply.await(10); i++) shadowOf(Looper.getMainLooper()).idle();
        return reply;
    }

    public static Object[] lastSent(MainActivity activity) {
        java.util.List<Object[]> sent = activity.flutterEngine.getDartExecutor().getBinaryMessenger().sentToDart;
        return sent.isEmpty() ? null : sent.get(sent.size() - 1);
    }

    /** Delivers a permission result the way Android does, ending the request in flight. */
    public static void answer(MainActivity activity, int code, String[] permissions, int[] results) {
        Intent data = new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", permissions)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results);
        ReflectionHelpers.callInstanceMethod(android.app.Activity.class, activity, "dispatchRequestPermissionsResult",
                ReflectionHelpers.ClassParameter.from(int.class, code), ReflectionHelpers.ClassParameter.from(Intent.class, data));
    }

    public static void grant(String... permissions) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(permissions);
    }

    @Test
    public void launchPaintsPaletteRestoresCodeAndRegistersChannels() throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("FlutterSharedPreferences", 0).edit()
                .putString("flutter.tariq.frost.palette", "netrunner").commit();
        Bundle saved = new Bundle();
        saved.putInt("tariq.capture.next", 24600);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).create(saved).start().resume().get();
        assertEquals(-16316657, ((ColorDrawable) activity.getWindow().getDecorView().getBackground()).getColor());
        assertEquals(24600, activity.permissionState.nextCode);
        assertTrue(activity.flutterEngine.getDartExecutor().getBinaryMessenger().handlers.keySet().containsAll(java.util.Arrays.asList(
                "com.velririo.app/link", "com.velririo.app/mail", DEVICE, "com.velririo.app/probe",
                "com.velririo.app/keep", "com.velririo.app/doorbell", "com.velririo.app/files",
                "com.velririo.app/alerts", "com.velririo.app/apk_update")));
        assertTrue(com.cloudwebrtc.webrtc.GetUserMediaImpl.screenCaptureHooks instanceof app.ble.callbacks.ScreenCaptureHooksImpl);

        saved.putInt("tariq.capture.next", 28672);
        activity = Robolectric.buildActivity(MainActivity.class).create(saved).get();
        assertEquals(24576, activity.permissionState.nextCode);
        // an unknown palette falls back to the first theme
        RuntimeEnvironment.getApplication().getSharedPreferences("FlutterSharedPreferences", 0).edit()
                .putString("flutter.tariq.frost.palette", "nope").commit();
        activity = launch(null).get();
        assertEquals(-15854304, ((ColorDrawable) activity.getWindow().getDecorView().getBackground()).getColor());
    }

    @Test
    public void destroyAnswersTheWaitingCaptureRequestInterrupted() throws Exception {
        ActivityController<MainActivity> controller = launch(null);
        h4.l_2 reply = call(controller.get(), DEVICE, "requestCapturePermission", Collections.singletonMap("video", true));
        assertNull(reply.kind);
        controller.pause().stop().destroy();
        assertEquals("interrupted", reply.value);
        assertTrue(controller.get().flutterEngine.destroyed);
    }

    @Test
    public void deepLinkIsStoredOnceAndTakenOnce() throws Exception {
        ActivityController<MainActivity> controller = launch(new Intent(Intent.ACTION_VIEW, Uri.parse("tariq://a")));
        MainActivity activity = controller.get();
        assertEquals("tariq://a", call(activity, "com.velririo.app/link", "take", null).value);
        assertNull(call(activity, "com.velririo.app/link", "take", null).value);

        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("tariq://b")));
        Object[] sent = lastSent(activity);
        assertEquals("com.velririo.app/link", sent[0]);
        assertEquals("pending", ((io.flutter.plugin.common.MethodCall) sent[1]).method);
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://b")));
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("tariq://" + "x".repeat(510))));
        assertEquals("tariq://b", call(activity, "com.velririo.app/link", "take", null).value);

        assertEquals(Boolean.TRUE, call(activity, "com.velririo.app/link", "shareText", "hello").value);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("hello", chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(Boolean.FALSE, call(activity, "com.velririo.app/link", "shareText", 5).value);
    }

    @Test
    public void composeOpensMailWithCutSubjectAndBody() throws Exception {
        MainActivity activity = launch(null).get();
        h4.l_2 reply = call(activity, "com.velririo.app/mail", "compose",
                Map.of("subject", "s".repeat(300), "body", "b".repeat(9000)));
        assertEquals(Boolean.TRUE, reply.value);
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:", mail.getDataString());
        assertEquals(200, mail.getStringExtra(Intent.EXTRA_SUBJECT).length());
        assertEquals(8000, mail.getStringExtra(Intent.EXTRA_TEXT).length());
        assertEquals("notImplemented", call(activity, "com.velririo.app/mail", "send", null).kind);
    }

    @Test
    public void notificationPermissionIsAskedOnceAndAnsweredBy4902() throws Exception {
        MainActivity activity = launch(null).get();
        assertEquals("denied", call(activity, DEVICE, "notificationPermission", null).value);
        h4.l_2 waiting = call(activity, DEVICE, "requestNotificationPermission", null);
        assertNull(waiting.kind);
        assertEquals(4902, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertEquals("busy", call(activity, DEVICE, "requestNotificationPermission", null).value);
        grant("android.permission.POST_NOTIFICATIONS");
        answer(activity, 4902, new String[]{"android.permission.POST_NOTIFICATIONS"}, new int[]{0});
        assertEquals("granted", waiting.value);
        assertEquals("granted", call(activity, DEVICE, "requestNotificationPermission", null).value);
    }

    @Test
    public void bluetoothStateAndPermissionRequest() throws Exception {
        MainActivity activity = launch(null).get();
        assertNotNull(call(activity, DEVICE, "bluetoothOn", null).value);
        assertEquals(Boolean.FALSE, call(activity, DEVICE, "bluetoothPermission", null).value);
        assertEquals("ask", call(activity, DEVICE, "bluetoothPermissionState", null).value);
        h4.l_2 first = call(activity, DEVICE, "requestBluetoothPermission", null);
        h4.l_2 second = call(activity, DEVICE, "requestBluetoothPermission", null);
        assertEquals(Boolean.FALSE, first.value);
        assertEquals(4903, shadowOf(activity).getLastRequestedPermission().requestCode);
        answer(activity, 4903, shadowOf(activity).getLastRequestedPermission().requestedPermissions, new int[]{-1, -1, -1, -1});
        assertEquals(Boolean.FALSE, second.value);
        assertTrue(activity.notificationRequested);

        grant(Permissions.bluetoothPermissions());
        assertEquals("granted", call(activity, DEVICE, "bluetoothPermissionState", null).value);
        h4.l_2 third = call(activity, DEVICE, "requestBluetoothPermission", null);
        answer(activity, 4903, new String[0], new int[0]);
        assertEquals(Boolean.TRUE, third.value);
        grant("android.permission.NEARBY_WIFI_DEVICES");
        assertEquals(Boolean.TRUE, call(activity, DEVICE, "requestBluetoothPermission", null).value);
    }

    @Test
    public void captureRequestsShareOneCodeAndAnswerTogether() throws Exception {
        MainActivity activity = launch(null).get();
        h4.l_2 a = call(activity, DEVICE, "requestCapturePermission", Collections.singletonMap("video", true));
        int code = activity.permissionState.activeCode;
        assertEquals(24576, code);
        h4.l_2 b = call(activity, DEVICE, "requestCapturePermission", Collections.singletonMap("video", true));
        assertEquals("interrupted", call(activity, DEVICE, "requestCapturePermission", null).value);
        assertEquals("interrupted", call(activity, DEVICE, "requestCapturePermission", Collections.singletonMap("video", true)).value);
        String[] asked = {"android.permission.RECORD_AUDIO", "android.permission.CAMERA"};
        assertArrayEquals(asked, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        grant(asked);
        answer(activity, code, asked, new int[]{0, 0});
        assertEquals(Boolean.TRUE, a.value);
        assertEquals(Boolean.TRUE, b.value);
        assertEquals(0, activity.permissionState.activeCode);
        // all granted now: answered at once, no request
        assertEquals(Boolean.TRUE, call(activity, DEVICE, "requestCapturePermission", null).value);
    }

    @Test
    public void captureDenialMismatchAndCodeWrap() throws Exception {
        MainActivity activity = launch(null).get();
        activity.permissionState.nextCode = 28671;
        h4.l_2 denied = call(activity, DEVICE, "requestCapturePermission", null);
        assertEquals(28671, activity.permissionState.activeCode);
        assertEquals(24576, activity.permissionState.nextCode);
        answer(activity, 28671, new String[]{"android.permission.RECORD_AUDIO"}, new int[]{-1});
        assertEquals(Boolean.FALSE, denied.value);

        h4.l_2 mismatch = call(activity, DEVICE, "requestCapturePermission", null);
        answer(activity, 24576, new String[]{"android.permission.CAMERA"}, new int[]{0});
        assertEquals("interrupted", mismatch.value);
        // a granted result that the live state contradicts is FALSE
        h4.l_2 revoked = call(activity, DEVICE, "requestCapturePermission", null);
        answer(activity, 24577, new String[]{"android.permission.RECORD_AUDIO"}, new int[]{0});
        assertEquals(Boolean.FALSE, revoked.value);
    }

    @Test
    public void appInfoAndSettings() throws Exception {
        MainActivity activity = launch(null).get();
        assertEquals(activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).firstInstallTime,
                call(activity, DEVICE, "firstInstallTime", null).value);
        assertEquals(activity.getApplicationInfo().nativeLibraryDir, call(activity, DEVICE, "nativeLibraryDir", null).value);
        assertEquals(Boolean.TRUE, call(activity, DEVICE, "hideFromRecents", null).value);
        assertEquals(Boolean.TRUE, call(activity, DEVICE, "openAppPermissions", null).value);
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", settings.getAction());
        assertEquals("package:" + activity.getPackageName(), settings.getDataString());
        assertEquals("notImplemented", call(activity, DEVICE, "nothing", null).kind);
    }

    @Test
    public void keptEngineOutlivesTheActivityWhileTheDaemonRuns() throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("tariq_keep", 0).edit().putBoolean("keep", true).commit();
        ActivityController<MainActivity> first = launch(null);
        assertTrue(first.get().hasCachedEngine);
        assertSame(FlutterEngineCache.getInstance().get("tariq_main"), first.get().flutterEngine);
        TariqDaemonService.instance = new java.lang.ref.WeakReference<>(Robolectric.setupService(TariqDaemonService.class));
        first.pause().stop().destroy();
        ActivityController<MainActivity> second = launch(null);
        assertSame(first.get().flutterEngine, second.get().flutterEngine);
        assertFalse(second.get().flutterEngine.destroyed);
        TariqDaemonService.instance = null;
        second.pause().stop().destroy();
        assertTrue(second.get().flutterEngine.destroyed);
        assertNull(FlutterEngineCache.getInstance().get("tariq_main"));
        assertNull(KeepSettings.sharedHandler);
        KeepSettings.keepAlive = false;
    }
}
