/*
 * Hosts the Flutter UI and connects it to platform features. It handles "tariq" deep links,
 * reports notification and Bluetooth permission state, tracks audio and camera permission requests
 * through a PermissionState, and passes file picks to a FileChooserState. It decides whether to
 * reuse the shared cached engine (hasCachedEngine). On destroy it decides whether to drop that
 * engine along with the shared handler and channel kept in KeepSettings. Results come back through
 * onActivityResult and onRequestPermissionsResult, which match request codes against pending
 * MethodResult fields and clear each field before answering, so every request is answered once.
 */
package com.velririo.app;

import android.content.ClipData;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import com.cloudwebrtc.webrtc.GetUserMediaImpl;
import app.files.PickCopyTask;

import app.files.FileChooserState;

import bridge.PermissionState;

import io.flutter.plugin.common.MethodChannel;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicReference;

import tasks.DispatchRunnable;

import app.notify.CallNotifier;

import app.ble.callbacks.ApkUpdateHandler;
import app.ble.callbacks.NativeCallHandler;
import app.ble.callbacks.NoopServiceConnection;
import app.ble.callbacks.PluginCallHandler;
import app.media.ChannelDispatcher;
import app.ble.callbacks.PendingCopy;
import app.ble.callbacks.PermissionChecker;
import app.ble.callbacks.RingThemes;
import app.ble.callbacks.ScreenCaptureHooksImpl;
import app.ble.callbacks.UriCopyTask;

import settings.KeepSettings;

import kotlin.jvm.functions.Function0;

import app.pending.PendingFileRequest;

import kotlin.jvm.internal.Intrinsics;

import kotlin.collections.SetsKt;

import providers.HandlerProvider;

import kotlin.collections.CollectionsKt;

import io.flutter.embedding.android.FlutterActivity;

import io.flutter.embedding.engine.FlutterEngineCache;

import io.flutter.embedding.engine.FlutterEngine;

import io.flutter.plugin.common.BinaryMessenger;

public final class MainActivity extends FlutterActivity {

    /**
     * Key of the shared engine in FlutterEngineCache. getCachedEngineId and onDestroy both look the
     * engine up under it.
     */
    private static final String DEFAULT_ENGINE_ID = "tariq_main";

    /**
     * onDestroy detaches this handler's channel, and clears ApkUpdateHandler.instance only if it
     * still points to this object.
     */
    public ApkUpdateHandler installer;

    /**
     * Receives new intents only when there is no cached engine; onDestroy stops it.
     */
    public CallNotifier fallbackHandler;
    /**
     * Set in onCreate before super.onCreate. It decides engine reuse, engine destruction and which
     * handler receives new intents.
     */
    public boolean hasCachedEngine;

    /**
     * When set, handleDeepLink sends "pending" through it after storing a link.
     */
    public MethodChannel linkChannel;
    /**
     * Static and volatile, so the most recent accepted link outlives this activity instance and
     * other threads can see it. Each new link overwrites the one before.
     */
    public static volatile String pendingLink;

    /* Set when the Bluetooth permission request came back without the permissions. */
    public boolean notificationRequested;
    /**
     * Each of these holds at most one waiting answer. onRequestPermissionsResult nulls the field
     * before answering, so a second result for the same code is ignored.
     */
    public h4.l_2 pendingNotificationResult;
    public h4.l_2 pendingBluetoothResult;
    /**
     * Tracks the one active capture request code (activeCode, where 0 means none) and the next
     * code to hand out (nextCode), which is saved across recreation.
     */
    public final PermissionState permissionState = new PermissionState(1);

    /**
     * A single-thread executor, so tasks submitted to it run one at a time in submission order.
     */
    public final ExecutorService worker = Executors.newSingleThreadExecutor();
    public final HandlerProvider methodChannel =
            new HandlerProvider(new PermissionChecker(this, 1));
    public FileChooserState fileChooser;

    /**
     * Each call starts its own thread instead of using worker, so these actions are not serialized
     * with each other or with worker tasks.
     */
    public final void runOnWorker(final h4.l_2 result, final Function0 action) {
        new Thread(new DispatchRunnable(action, this, result, 5)).start();
    }

    /**
     * Only ACTION_VIEW intents whose data has the "tariq" scheme get past these two checks. A null
     * intent or null data returns early.
     */
    public final void handleDeepLink(Intent intent) {
        if (!Intrinsics.areEqual(intent == null ? null : intent.getAction(), Intent.ACTION_VIEW)) return;
        Uri data = intent.getData();
        if (data == null || !Intrinsics.areEqual(data.getScheme(), "tariq")) return;
        String link = data.toString();
        intent.setData(null);
        if (link.length() <= 512) {
            pendingLink = link;
            if (linkChannel != null) linkChannel.invokeMethod("pending", null, null);
        }
    }

    public final String notifyCallsPermissionStatus() {
        // Below API 33 there is no runtime POST_NOTIFICATIONS permission, so the answer is always
        // "notRequired". From 33 on it reflects the current grant.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            return "notRequired";
        }
        if (KeepSettings.checkPermission(this, "android.permission.POST_NOTIFICATIONS")
                == PackageManager.PERMISSION_GRANTED) {
            return "granted";
        }
        return "denied";
    }

    @Override
    public final String getCachedEngineId() {
        // Only reuse the cached engine when it is actually registered.
        return (hasCachedEngine
                && FlutterEngineCache.getInstance().get(DEFAULT_ENGINE_ID) != null)
                ? DEFAULT_ENGINE_ID : null;
    }

    @Override
    public final boolean shouldDestroyEngineWithHost() {
        // && binds tighter than ||. A cached engine is destroyed only when keep-alive is off or
        // canRelease allows it, and never during a configuration change. onDestroy's release block
        // uses the same condition.
        return !hasCachedEngine
                || (!KeepSettings.keepAlive || KeepSettings.canRelease(this)) && !isChangingConfigurations();
    }

    @Override
    public final void configureFlutterEngine(FlutterEngine engine) {
        BinaryMessenger messenger = engine.getDartExecutor().getBinaryMessenger();
        installer = new ApkUpdateHandler(this, messenger);
        if (!hasCachedEngine) {
            fallbackHandler = new CallNotifier(this, messenger);
        } else if (KeepSettings.sharedHandler == null) {
            KeepSettings.sharedHandler = new CallNotifier(getApplicationContext(), messenger);
        }
        fileChooser = new FileChooserState(this);
        linkChannel = new MethodChannel(messenger, "com.velririo.app/link");
        if (hasCachedEngine) KeepSettings.sharedChannel = linkChannel;
        linkChannel.setMethodCallHandler(new NativeCallHandler(this, 0));
        new MethodChannel(messenger, "com.velririo.app/mail").setMethodCallHandler(new NativeCallHandler(this, 1));
        new MethodChannel(messenger, "com.velririo.app/device").setMethodCallHandler(new NativeCallHandler(this, 2));
        new MethodChannel(messenger, "com.velririo.app/probe").setMethodCallHandler(new NativeCallHandler(this, 3));
        new MethodChannel(messenger, "com.velririo.app/keep").setMethodCallHandler(new PluginCallHandler(this, 0));
        new MethodChannel(messenger, "com.velririo.app/doorbell").setMethodCallHandler(new PluginCallHandler(this, 1));
        new MethodChannel(messenger, "com.velririo.app/files").setMethodCallHandler(new ChannelDispatcher(0, fileChooser));
        // The flutter_webrtc plugin calls these hooks around each screen capture.
        GetUserMediaImpl.screenCaptureHooks = new ScreenCaptureHooksImpl();
        // The launch intent is handled as onNewIntent handles later ones.
        CallNotifier target = hasCachedEngine ? KeepSettings.sharedHandler : fallbackHandler;
        TariqCallActionReceiver.notifier = target;
        target.handleIntent(getIntent());
        handleDeepLink(getIntent());
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        PermissionState state = permissionState;
        int savedCode;
        // getInt returns 0 when the key is missing, and 0 then fails the range check below.
        if (savedInstanceState != null) {
            savedCode = savedInstanceState.getInt("tariq.capture.next");
        } else {
            savedCode = 24576;
        }
        // Restore the next request code only within 0x6000..0x6FFF and while no request is active.
        if (savedCode >= 24576 && savedCode <= 28671 && state.activeCode == 0) {
            state.nextCode = savedCode;
        }
        // Must be known before super.onCreate, since getCachedEngineId depends on it.
        hasCachedEngine =
                KeepSettings.findEngine(this, false) != null;
        super.onCreate(savedInstanceState);

        NoopServiceConnection decoy = TariqDecoy.decoyState;
        // In decoy mode the activity restarts and returns here, before the window background is
        // painted.
        if (TariqDecoy.decoyActive) {
            TariqDecoy.restart(this, true);
            return;
        }

        // Paint the window with the saved Frost palette colour.
        Object themes = RingThemes.accentColors;
        try {
            // Flutter's shared_preferences plugin keeps its values in this file with a "flutter."
            // key prefix.
            String palette = getSharedPreferences(
                    "FlutterSharedPreferences", MODE_PRIVATE)
                    .getString("flutter.tariq.frost.palette", null);
            Object palettes = RingThemes.accentColors;
            Integer bg = (Integer) ((Map) palettes).get(palette);
            // An unknown or missing palette name (a null lookup) falls back to the map's default
            // value. Any cast or lookup failure lands in the catch below.
            int color = bg != null ? bg.intValue() : ((Number) CollectionsKt.first(((Map) palettes).values())).intValue();
            getWindow().setBackgroundDrawable(new ColorDrawable(color));
        } catch (Exception ignored) {
            // Keep the default window background.
        }
    }

    @Override
    public final void onDestroy() {
        // Complete any in-flight permission request so its caller is not left waiting.
        PermissionState state = permissionState;
        // Runs first, so the waiting caller gets "interrupted" before the file chooser, installer
        // and handlers are torn down.
        state.complete(state.activeCode, "interrupted");
        if (fileChooser != null) fileChooser.cancel();
        fileChooser = null;
        if (installer != null) {
            // Compared by identity, so a newer activity's installer registered in the global slot
            // is left in place.
            if (ApkUpdateHandler.instance == installer) ApkUpdateHandler.instance = null;
            installer.channel.setMethodCallHandler(null);
        }
        installer = null;
        if (fallbackHandler != null) fallbackHandler.stopAll();
        fallbackHandler = null;
        // The same condition as shouldDestroyEngineWithHost, plus a check that the engine entry
        // still exists. Storing null removes the engine from the cache.
        if (hasCachedEngine
                && (!KeepSettings.keepAlive || KeepSettings.canRelease(this))
                && !isChangingConfigurations()
                && FlutterEngineCache.getInstance().get(DEFAULT_ENGINE_ID) != null) {
            FlutterEngineCache.getInstance().put(DEFAULT_ENGINE_ID, null);
            // Release the shared handler and channel together with the engine.
            CallNotifier shared = KeepSettings.sharedHandler;
            if (shared != null) shared.stopAll();
            KeepSettings.sharedHandler = null;
            MethodChannel sharedChannel = KeepSettings.sharedChannel;
            if (sharedChannel != null) sharedChannel.setMethodCallHandler(null);
            KeepSettings.sharedChannel = null;
        }
        // Read the decoy state before super.onDestroy().
        NoopServiceConnection decoy = TariqDecoy.decoyState;
        // A configuration change does not trigger the decoy restart, because the activity is about
        // to be recreated anyway.
        boolean bounceDecoy = TariqDecoy.decoyActive
                && !isChangingConfigurations();
        super.onDestroy();
        if (bounceDecoy) TariqDecoy.restart(this, false);
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        // Saved here so that onCreate can restore it, subject to the 0x6000..0x6FFF range check.
        outState.putInt("tariq.capture.next", permissionState.nextCode);
        super.onSaveInstanceState(outState);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        FileChooserState chooser = this.fileChooser;
        // With no chooser, every result goes to super. With a chooser, codes 4911 and 4910 are
        // consumed here even when nothing is pending, and other codes fall through to super.
        if (chooser != null) {
            ExecutorService io = chooser.ioExecutor;
            Uri uri = null;
            if (requestCode == 4911) {
                PendingFileRequest request = chooser.pendingSave;
                if (request != null) {
                    // Cleared before answering, so a duplicate result finds nothing pending.
                    chooser.pendingSave = null;
                    if (data != null) {
                        uri = data.getData();
                    }
                    // -1 is Activity.RESULT_OK. A picked URI is processed on the io executor; a
                    // cancel or a missing URI answers false at once.
                    if (resultCode == RESULT_OK && uri != null) {
                        io.execute(new DispatchRunnable(chooser, uri, request, 7));
                        return;
                    }
                    request.result.success(Boolean.FALSE);
                    return;
                }
                return;
            }
            if (requestCode == 4910) {
                PendingCopy copy = chooser.pendingPick;
                if (copy != null) {
                    h4.l_2 result = copy.result;
                    // Cleared first, so the request is answered only once.
                    chooser.pendingPick = null;
                    List empty = CollectionsKt.emptyList();
                    if (resultCode == RESULT_OK && data != null) {
                        ArrayList<Uri> uris = new ArrayList<>();
                        ClipData clipData = data.getClipData();
                        if (clipData != null) {
                            // Takes at most maxCount items. For example, 5 picked items with
                            // max 3 keep the first three, and null items or URIs can leave
                            // fewer.
                            int count = Math.min(clipData.getItemCount(), copy.max);
                            for (int i = 0; i < count; i++) {
                                ClipData.Item item = clipData.getItemAt(i);
                                if (item != null) {
                                    Uri itemUri = item.getUri();
                                    if (itemUri != null) {
                                        uris.add(itemUri);
                                    }
                                }
                            }
                        } else {
                            // Single-selection pickers return their URI through getData instead of
                            // ClipData.
                            Uri single = data.getData();
                            if (single != null) {
                                uris.add(single);
                            }
                        }
                        if (uris.isEmpty()) {
                            result.success(empty);
                            return;
                        }
                        // The error holder and the copied list are shared between UriCopyTask on
                        // io and the follow-up task on resultExecutor. The list is synchronized
                        // because it is filled on another thread.
                        AtomicReference error = new AtomicReference<>(null);
                        List copied = Collections.synchronizedList(new ArrayList<>());
                        Future future = io.submit(new UriCopyTask(uris, chooser, copy, error, copied));
                        chooser.resultExecutor.execute(
                                new PickCopyTask(future, error, copied, chooser, copy, 1));
                        return;
                    }
                    // A cancel or missing data answers with CollectionsKt.emptyList() instead of an
                    // error.
                    result.success(empty);
                    return;
                }
                return;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public final void onResume() {
        super.onResume();
        WeakReference daemon = TariqDaemonService.instance;
        // The flag on the service's shared state is set after super.onResume, on every resume.
        TariqDaemonService.state.keepAlive = true;
    }

    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // With a cached engine the shared handler receives the intent.
        CallNotifier target =
                hasCachedEngine ? KeepSettings.sharedHandler : fallbackHandler;
        if (target != null) target.handleIntent(intent);
        // The deep link is checked after the handler has seen the intent, whatever the target was.
        handleDeepLink(intent);
    }

    @Override
    public final void onRequestPermissionsResult(
            int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        int index = 0;
        PermissionState state = permissionState;
        // Code 0 never belongs to the tracked request.
        boolean tracked;
        // Three cases are handled: the tracked capture request, 4903 for Bluetooth and 4902 for
        // notifications. Any other code is ignored after super.
        if (requestCode != 0) {
            tracked = requestCode == state.activeCode;
        } else {
            tracked = false;
        }
        if (tracked) {
            Set expected;
            // The expected names must match exactly what was requested: microphone only, or
            // microphone plus camera.
            if (state.withCamera) {
                expected = SetsKt.setOf(
                        new String[]{"android.permission.RECORD_AUDIO", "android.permission.CAMERA"});
            } else {
                expected = Collections.singleton("android.permission.RECORD_AUDIO");
            }
            if (requestCode != 0 && requestCode == state.activeCode) {
                // Complete only when every requested name came back granted.
                if (!expected.isEmpty() && expected.size() <= 2
                        && permissions.length == expected.size()
                        && grantResults.length == permissions.length
                        && expected.equals(new HashSet<>(Arrays.asList(permissions)))) {
                    for (; index < permissions.length; index++) {
                        // Each grant is checked again against the live permission state. One
                        // denial completes FALSE straight away.
                        if (grantResults[index] != PackageManager.PERMISSION_GRANTED
                                || KeepSettings.checkPermission(
                                        this, permissions[index]) != PackageManager.PERMISSION_GRANTED) {
                            state.complete(requestCode, Boolean.FALSE);
                            return;
                        }
                    }
                    state.complete(requestCode, Boolean.TRUE);
                    return;
                }
                state.complete(requestCode, "interrupted");
            }
            return;
        }
        if (requestCode == 4903) {
            h4.l_2 pending = pendingBluetoothResult;
            if (pending != null) {
                pendingBluetoothResult = null;
                UUID serviceUuid = TariqBle.SERVICE_UUID;
                // Answer with the actual Bluetooth permission state.
                boolean granted = KeepSettings.hasBlePermissions(this);
                if (!granted) notificationRequested = true;
                pending.success(granted);
            }
        } else if (requestCode == 4902) {
            h4.l_2 pending = pendingNotificationResult;
            if (pending != null) {
                pendingNotificationResult = null;
                // Answers with the same "notRequired", "granted" or "denied" string as a direct
                // query.
                pending.success(notifyCallsPermissionStatus());
            }
        }
    }
}
