/*
 * Answers method calls from a platform channel, with kind choosing one of four groups of calls: 0
 * takes the pending link or shares text, 1 composes an email, 2 serves most device, permission,
 * Wi-Fi, decoy and daemon service calls, and any other value probes a live view's file. Each call
 * reads its method name from it.method. It then either answers through the h4.l_2 result with success,
 * error or notImplemented, or leaves the result stored on the activity or passed to a task,
 * unanswered here. State shared with the activity includes MainActivity.pendingLink,
 * pendingNotificationResult, pendingBluetoothResult and permissionState.
 */
package app.ble.callbacks;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.system.Os;
import android.text.TextUtils;
import android.util.Log;
import android.view.WindowManager;

import com.velririo.app.MainActivity;
import com.velririo.app.TariqDaemonService;
import com.velririo.app.TariqDecoy;
import com.velririo.app.TariqDecoyService;
import com.velririo.app.TariqViews;
import com.velririo.app.TariqWifi;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

import tasks.ProbeStreamTask;

import bridge.PermissionState;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import kotlin.Pair;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.Intrinsics;
import settings.KeepSettings;
import settings.Permissions;
import kotlin.text.StringsKt;

/**
 * Handles platform method calls for one of several channels, selected by {@code kind}.
 */
public final class NativeCallHandler implements MethodChannel.MethodCallHandler {

    /** Selects which channel's calls this handler serves. */
    public final int kind;
    /**
     * Used to start activities and services, and holds the shared state that the calls read and
     * write.
     */
    public final MainActivity activity;

    /**
     * kind is fixed at construction, so one instance serves a single group of calls; any value
     * other than 0, 1 or 2 selects the probe group.
     */
    public NativeCallHandler(MainActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    /**
     * Dispatches on kind first and then on the method name; every branch returns, so only one
     * group runs per call, and unknown names get notImplemented.
     */
    @Override
    public final void onMethodCall(MethodCall it, MethodChannel.Result m) {
        int n = kind;
        if (n == 0) {
            Context context = activity;
            h4.l_2 result = (h4.l_2) m;
            final String method = it.method;
            
            if (method.equals("take")) {
                // Reading and then clearing the static hands the link out once: a second "take"
                // answers null until a new link is stored.
                final String link = MainActivity.pendingLink;
                MainActivity.pendingLink = null;
                result.success(link);
                return;
            } else if (method.equals("shareText")) {
                final Object arguments = it.arguments;
                // Non-string arguments are treated like missing text and end in a false answer
                // below.
                final String text = arguments instanceof String ? (String) arguments : null;
                final String textPayload = text != null ? StringsKt.take(text, 2048) : null;
                // Empty text, or an empty result from StringsKt.take, answers false without opening any
                // chooser.
                if (textPayload == null || textPayload.length() == 0) {
                    result.success(false);
                    return;
                }
                Intent intent = new Intent("android.intent.action.SEND").setType("text/plain").putExtra("android.intent.extra.TEXT", textPayload);
                boolean startedChooser;
                try {
                    // The chooser has a null title; if no activity can take it the answer is false
                    // rather than an error.
                    context.startActivity(Intent.createChooser(intent, null));
                    startedChooser = true;
                } catch (ActivityNotFoundException unused) {
                    startedChooser = false;
                }
                result.success(startedChooser);
                return;
            } else {
                result.notImplemented();
                return;
            }
        }

        if (n == 1) {
            Context context = activity;
            h4.l_2 result = (h4.l_2) m;
            if (!it.method.equals("compose")) {
                result.notImplemented();
                return;
            }
            // A missing subject or body becomes an empty string before going through StringsKt.take
            // with limits 200 and 8000, so the mail opens even with no arguments.
            String subject = (String) it.argument("subject");
            String truncated = StringsKt.take(subject == null ? "" : subject, 200);
            String body = (String) it.argument("body");
            String textPayload = StringsKt.take(body == null ? "" : body, 8000);
            // SENDTO with a bare mailto: URI targets only apps that handle mailto links; the
            // recipient, subject and body travel as extras.
            Intent intent = new Intent("android.intent.action.SENDTO", Uri.parse("mailto:"))
                    .putExtra("android.intent.extra.EMAIL", new String[]{"abuse@app.example"})
                    .putExtra("android.intent.extra.SUBJECT", truncated)
                    .putExtra("android.intent.extra.TEXT", textPayload);
            // Answers true once the mail app is launched, and false when none is installed.
            try {
                context.startActivity(intent);
                result.success(true);
            } catch (ActivityNotFoundException unused) {
                result.success(false);
            }
            return;
        }

        if (n == 2) {
            MainActivity activity = this.activity;
            h4.l_2 result = (h4.l_2) m;
            String method = it.method;
            
            switch (method) {
                case "startDecoy": {
                    // Absent ports fall back to 49152 for ipc and 49153 for sphinx; the values
                    // reach the service as extras i and s.
                    Integer ipcArg = (Integer) it.argument("ipc");
                    int ipc = ipcArg != null ? ipcArg : 49152;
                    Integer sphinxArg = (Integer) it.argument("sphinx");
                    int sphinx = sphinxArg != null ? sphinxArg : 49153;
                    // A null handoff answers false without starting or binding anything.
                    byte[] handoff = TariqDecoy.nativeTakeHandoff();
                    boolean started = false;
                    if (handoff != null) {
                        Intent serviceIntent = new Intent(activity, TariqDecoyService.class).putExtra("h", handoff).putExtra("i", ipc).putExtra("s", sphinx);
                        try {
                            // Counts as started only when startService returns a component and the
                            // bind on the application context also returns true; either failing
                            // leaves started false.
                            if (activity.startService(serviceIntent) == null || !activity.getApplicationContext().bindService(new Intent(activity, TariqDecoyService.class), TariqDecoy.decoyState, 1)) {
                                started = false;
                            } else {
                                started = true;
                            }
                        }
                        catch (Exception exc) {
                            // Only the exception's simple class name is logged, not its message.
                            Log.w("TariqDecoy", "start refused: ".concat(exc.getClass().getSimpleName()));
                            started = false;
                        }
                        // The handoff secret is no longer needed once the service has it.
                        Arrays.fill(handoff, (byte)0);
                        if (started) {
                            // decoyActive is raised only on success and is never cleared here.
                            TariqDecoy.decoyActive = true;
                        }
                    }
                    result.success(started);
                    return;
                }
                case "bluetoothOn": {
                    // Stays null when there is no manager or adapter or the lookup throws, so the
                    // caller can tell an unknown state apart from false.
                    Boolean enabled = null;
                    try {
                        BluetoothManager manager = activity.getSystemService(BluetoothManager.class);
                        if (manager != null) {
                            BluetoothAdapter adapter = manager.getAdapter();
                            if (adapter != null) {
                                enabled = adapter.isEnabled();
                            }
                        }
                    } catch (Throwable unused) {}
                    result.success(enabled);
                    return;
                }
                case "notificationPermission":
                    result.success(activity.notifyCallsPermissionStatus());
                    return;
                case "requestNotificationPermission": {
                    String status = activity.notifyCallsPermissionStatus();
                    // Only a "denied" status leads to a request; any other status is returned as
                    // is.
                    if (!status.equals("denied")) {
                        result.success(status);
                        return;
                    }
                    // One request at a time: while an earlier result is stored, further callers
                    // get "busy".
                    if (activity.pendingNotificationResult != null) {
                        result.success("busy");
                        return;
                    }
                    // The result is stored, not answered here; until something answers it and
                    // clears pendingNotificationResult, later calls get "busy".
                    activity.pendingNotificationResult = result;
                    Permissions.request(activity, new String[]{"android.permission.POST_NOTIFICATIONS"}, 4902);
                    return;
                }
                case "firstInstallTime": {
                    // Stays null when the package lookup fails.
                    Long installTime = null;
                    try {
                        installTime = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).firstInstallTime;
                    } catch (Exception unused) {}
                    result.success(installTime);
                    return;
                }
                case "bluetoothPermission":
                    result.success(KeepSettings.hasBlePermissions(activity));
                    return;
                case "bluetoothPermissionState": {
                    String state;
                    // A true from KeepSettings.hasBlePermissions means "granted"; otherwise every name from
                    // Permissions.bluetoothPermissions is checked for a rationale.
                    if (KeepSettings.hasBlePermissions(activity)) {
                        state = "granted";
                    } else {
                        String[] permissions = Permissions.bluetoothPermissions();
                        boolean showsRationale = false;
                        for (String permission : permissions) {
                            int sdk = Build.VERSION.SDK_INT;
                            boolean noRationale;
                            // Below API 33 the notification name counts as showing no rationale;
                            // otherwise the activity's shouldShowRequestPermissionRationale is asked,
                            // and noRationale is the negation of its answer.
                            if (sdk < Build.VERSION_CODES.TIRAMISU && TextUtils.equals("android.permission.POST_NOTIFICATIONS", permission)) {
                                noRationale = true;
                            } else {
                                noRationale = !activity.shouldShowRequestPermissionRationale(permission);
                            }
                            if (!noRationale) {
                                showsRationale = true;
                                break;
                            }
                        }
                        // "blocked" needs both notificationRequested on the activity and no name
                        // showing a rationale; everything else is "ask", so a query with
                        // notificationRequested false is always "ask".
                        state = activity.notificationRequested && !showsRationale ? "blocked" : "ask";
                    }
                    result.success(state);
                    return;
                }
                case "requestCapturePermission": {
                    boolean video = Intrinsics.areEqual(it.argument("video"), Boolean.TRUE);
                    final PermissionState state = activity.permissionState;
                    // Audio is always needed; video adds the camera.
                    String[] permissions = video ? new String[]{"android.permission.RECORD_AUDIO", "android.permission.CAMERA"} : new String[]{"android.permission.RECORD_AUDIO"};
                    int length = permissions.length;
                    int index = 0;
                    while (index < length) {
                        // Walks the list while KeepSettings.checkPermission returns 0 for each name; if all do, the
                        // loop ends and the answer is true with no request.
                        if (KeepSettings.checkPermission(activity, permissions[index]) == PackageManager.PERMISSION_GRANTED) {
                            index++;
                            
                        } else {
                            PendingResult pendingResult = new PendingResult(result);
                            ArrayList<PendingResult> waiters = (ArrayList)state.waiters;
                            int code;
                            // While state.activeCode is nonzero, a caller whose video choice differs from
                            // state.withCamera, or who arrives when two waiters are already queued, is
                            // answered "interrupted" at once; otherwise it joins the waiters.
                            if (state.activeCode != 0 && (video != state.withCamera || waiters.size() >= 2)) {
                                result.success("interrupted");
                                code = 0;
                            } else {
                                waiters.add(pendingResult);
                                // Only a waiter arriving when state.activeCode is 0 gets a nonzero code: it
                                // takes state.nextCode and advances it, wrapping after 28671 so the next
                                // value is 24576. For example, nextCode 24600 gives code 24600 and leaves
                                // nextCode at 24601. Waiters joining an open request get code 0 and make
                                // no new request.
                                if (state.activeCode == 0) {
                                    state.withCamera = video;
                                    code = state.nextCode;
                                    state.activeCode = code;
                                    state.nextCode = (code == 28671 ? 24575 : code) + 1;
                                } else {
                                    code = 0;
                                }
                            }
                            if (code != 0) {
                                try {
                                    // If Permissions.request throws, the code and "interrupted" are passed to
                                    // state.complete.
                                    Permissions.request(activity, permissions, code);
                                } catch (RuntimeException e) {
                                    state.complete(code, "interrupted");
                                }
                            }
                            return;
                        }
                    }
                    result.success(true);
                    return;
                }
                case "hideFromRecents":
                    // From API 33 the activity's recents screenshot is turned off, and older versions
                    // add window flag 8192; either way the answer is true.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        activity.setRecentsScreenshotEnabled(false);
                    } else {
                        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
                    }
                    result.success(true);
                    return;
                case "nativeLibraryDir":
                    result.success(activity.getApplicationInfo().nativeLibraryDir);
                    return;
                case "openAppPermissions": {
                    boolean opened = true;
                    try {
                        // Opens this app's details settings page with an added intent flag;
                        // failure to start answers false.
                        activity.startActivity(new Intent("android.settings.APPLICATION_DETAILS_SETTINGS", Uri.fromParts("package", activity.getPackageName(), null)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                    } catch (Exception e) {
                        opened = false;
                    }
                    result.success(opened);
                    return;
                }
                case "requestBluetoothPermission": {
                    // Answers true at once only when both KeepSettings.hasBlePermissions and Permissions.hasDiscoveryPermission return true.
                    if (KeepSettings.hasBlePermissions(activity)) {
                        if (Permissions.hasDiscoveryPermission(activity)) {
                            result.success(true);
                            return;
                        }
                    }
                    // A result already waiting is answered false and replaced, so only the newest
                    // caller is left waiting.
                    h4.l_2 methodResult = activity.pendingBluetoothResult;
                    if (methodResult != null) {
                        methodResult.success(false);
                    }
                    activity.pendingBluetoothResult = result;
                    String[] radioPerms = Permissions.bluetoothPermissions();
                    String[] locationPerms = {"android.permission.ACCESS_FINE_LOCATION"};
                    // API 33 and up uses nearby Wi-Fi devices in place of fine location; that name
                    // is appended after those from Permissions.bluetoothPermissions.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        locationPerms = new String[]{"android.permission.NEARBY_WIFI_DEVICES"};
                    }
                    String[] allPerms = Arrays.copyOf(radioPerms, radioPerms.length + locationPerms.length);
                    System.arraycopy(locationPerms, 0, allPerms, radioPerms.length, locationPerms.length);
                    Permissions.request(activity, allPerms, 4903);
                    return;
                }
                case "wifiHost":
                    // The hosting and leave calls hand the result to activity.runOnWorker together
                    // with a PermissionChecker built with 2, 3 or, for wifiLeave, 0.
                    activity.runOnWorker(result, new PermissionChecker(activity, 2));
                    return;
                case "wifiStopHosting":
                    activity.runOnWorker(result, new PermissionChecker(activity, 3));
                    return;
                case "wifiHostingDisconnects":
                    result.success(((TariqWifi) activity.methodChannel.a()).hostingDisconnects());
                    return;
                case "wifiJoin": {
                    // Both ssid and pass must be strings inside a map argument; anything else
                    // answers null without going to the worker.
                    Object args = it.arguments;
                    Map map = args instanceof Map ? (Map)args : null;
                    Object ssidObj = map != null ? map.get("ssid") : null;
                    String ssid = ssidObj instanceof String ? (String)ssidObj : null;
                    Object passObj = map != null ? map.get("pass") : null;
                    String password = passObj instanceof String ? (String)passObj : null;
                    if (ssid == null || password == null) {
                        result.success(null);
                        return;
                    }
                    activity.runOnWorker(result, new WifiJoinTask(activity, ssid, password));
                    return;
                }
                case "wifiLeave":
                    activity.runOnWorker(result, new PermissionChecker(activity, 0));
                    return;
                case "start":
                    try {
                        // A failure answers with the error code "start_failed", the exception's
                        // simple class name and its message.
                        service.ServiceStarter.start(activity);
                        result.success(true);
                    } catch (Exception cause) {
                        result.error("start_failed", cause.getClass().getSimpleName(), cause.getMessage());
                    }
                    return;
                case "stop":
                    // Answers true whether or not the service was running.
                    activity.stopService(new Intent(activity, TariqDaemonService.class));
                    result.success(true);
                    return;
                case "setCallActive": {
                    Object active = it.arguments;
                    // Only an explicit TRUE counts as active. The flag is stored on
                    // connectedDeviceType, then the answer is the result of startForegroundSafely
                    // on the instance the weak reference still holds, or false if it holds none.
                    boolean callActive = Intrinsics.areEqual(active, Boolean.TRUE);
                    TariqDaemonService.connectedDeviceType = callActive;
                    WeakReference ref = TariqDaemonService.instance;
                    TariqDaemonService liveService = ref != null ? (TariqDaemonService) ref.get() : null;
                    result.success(liveService != null ? liveService.startForegroundSafely() : false);
                    return;
                }
                default:
                    result.notImplemented();
                    return;
            }
        }

        MainActivity activity = this.activity;
        h4.l_2 result = (h4.l_2) m;
        String method = it.method;
        
        // Reached for any kind other than 0, 1 or 2.
        if (method.equals("probe")) {
            Map probe = null;
            String fdArg = (String) it.argument("fd"), idArg = (String) it.argument("id");
            // A null from TariqViews.findLiveViewFd leaves probe null.
            Integer fdInt = TariqViews.findLiveViewFd(fdArg, idArg);
            if (fdInt != null) {
                int fd = fdInt;
                ParcelFileDescriptor pfd;
                try {
                    // fromFd duplicates the descriptor, so the duplicate is what is read and later
                    // given to KeepSettings.closeFinally; if it throws, probe stays null.
                    pfd = ParcelFileDescriptor.fromFd(fd);
                } catch (Exception unused) {
                    pfd = null;
                }
                if (pfd != null) {
                    try {
                        // Reports the size from fstat and up to the first 512 bytes, read with
                        // pread at offset 0 so the descriptor's position is unchanged. A negative
                        // count clamps to 0, so a 300-byte file gives size 300 and a 300-byte
                        // head.
                        long size = Os.fstat(pfd.getFileDescriptor()).st_size;
                        byte[] buffer = new byte[512];
                        int read = Os.pread(pfd.getFileDescriptor(), buffer, 0, buffer.length, 0L);
                        probe = MapsKt.mapOf(new Pair("size", Long.valueOf(size)), new Pair("head", Arrays.copyOf(buffer, Math.max(read, 0))));
                    } catch (Exception unused) {
                    } catch (Throwable t) {
                        // A Throwable that is not an Exception goes to closeFinally with pfd and is
                        // rethrown; an Exception is swallowed, leaves probe null and reaches
                        // closeFinally(pfd, null) below.
                        KeepSettings.closeFinally(pfd, t);
                        throw t;
                    }
                    KeepSettings.closeFinally(pfd, null);
                }
            }
            result.success(probe);
            return;
        }
        if (method.equals("probeStream")) {
            // The result is passed to the ProbeStreamTask on activity.worker instead of being answered
            // here.
            activity.worker.execute(new ProbeStreamTask(it, activity, result, 6));
            return;
        }
        result.notImplemented();
    }
}
