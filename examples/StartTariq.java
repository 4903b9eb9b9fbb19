/*
 * The start: launches MainActivity under Robolectric (the host) and plays the Dart side over the
 * stand-in messenger, one step per line of the script named by -Dtariq.script (default
 * examples/start.txt). It prints every reply and every call the app sends back. Steps:
 *   call <channel> <method> [json]   arguments as JSON; {"$bytes":"<hex>"} is a byte array;
 *                                    $DATA stands for the app's data directory (here and in uris),
 *                                    $CACHE for its cache directory
 *   grant | deny                     answers the pending permission request
 *   pick <uri> [<uri>...] | pick     returns documents to the pending picker (none: cancel)
 *   save <uri> | save                returns a save target to the pending picker (none: cancel)
 *   intent <uri>                     delivers a tariq: deep link
 *   tap <identifier>                 delivers a notification tap
 *   press <identifier> answer|decline
 *                                    the user presses that button of the posted call notification:
 *                                    its PendingIntent is sent and the screen it starts launched
 *   ring <identifier> [answer|decline]
 *                                    the system shows the call's full-screen intent; prints the ring
 *                                    screen's colour and texts, then presses the named button
 *   wait <ms>                        lets background work and the main looper run
 *   ble scan|start|stop|connect <address>|read|write <hex>|disconnect
 *                                    plays the native core: makes and attaches TariqBle, then calls it
 *   link start|connect <address>|send <id> <hex>|close <id>|stop
 *                                    plays the native core: makes TariqBleLink, then calls it
 *   pair scan|start|connect <address>|stop
 *                                    plays the native core: makes TariqBlePair, then calls it
 *   adapter on|off                   the owner turns Bluetooth on or off in settings
 *   advertise <address> <uuid> <rssi>
 *                                    the radio hears a peer advertising the service uuid
 *   offer <address> <service uuid> <characteristic uuid> [cccd]
 *                                    the peer's GATT server holds that characteristic (with a CCCD)
 *   peer ble|link <address> write <hex>|read <offset>|disconnect
 *                                    a peer writes, reads or drops on that running server (no server: says so)
 *   peer link <address> drop         the peer of a client link drops it
 *   wake [<key>=<value>...]          delivers the doorbell push (the pairs are its data bundle) to
 *                                    TariqDoorbellReceiver, playing Play services for its bind
 *   stream <id>                      prints what the native core holds under the id (seen, links, ...)
 *   services                         plays Android for the services the app asked for: creates each once,
 *                                    starts it (onStartCommand), binds it (onBind, then the app's
 *                                    onServiceConnected), destroys a stopped one; prints what ran
 *   capture begin|end                plays flutter_webrtc around a screen capture: calls the hooks the app
 *                                    installed (begin prints what beforeCapture answered)
 *   pref <file> <key> <value>        writes a SharedPreferences string (boolean for true/false), as the
 *                                    Dart side's preferences plugin does
 *   file <path> <hex>                writes a file (and its folders), as the Dart side's download does
 *   package installed <version> <signer hex> [store] | archive <path> <version> <signer hex>
 *           | sources allow|deny     what the package manager reports: this app as installed (by the
 *                                    store), the package in that archive, installs from unknown sources
 *   installer <status>               the installer reports that status (0 success, 1 failure, 3 aborted,
 *                                    -1 user action with a consent screen) for the last committed
 *                                    session; prints any screen started
 *   wifi hotspot <ssid> <pass>|fail  the system answers the waiting local-only hotspot request: started
 *                                    with that configuration, or failed
 *   wifi network <id>|none           the requested network becomes available (that id) or unavailable
 *   later <ms>                       moves the main looper's clock on, running the delayed work due; prints
 *                                    the app's log lines, whether the doorbell engine runs and the
 *                                    process was ended
 *   importance <n>                   the importance the system reports for this process (100 foreground,
 *                                    400 background)
 *   relaunch                         closes the activity (its saved state kept), printing answers that
 *                                    come back, and launches it again, printing the window's background
 *                                    colour, whether the engine was kept and whether it is finishing
 * Run: mvn -q test -Dtest=StartTariq -Dsurefire.failIfNoSpecifiedTests=false
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Service;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.IntentSender;
import android.content.pm.PackageInfo;
import android.content.pm.PackageInstaller;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattServer;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.AdvertiseCallback;
import android.bluetooth.le.AdvertiseData;
import android.bluetooth.le.AdvertiseSettings;
import android.bluetooth.le.BluetoothLeAdvertiser;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.SoftApConfiguration;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.Process;

import com.cloudwebrtc.webrtc.GetUserMediaImpl;
import com.velririo.app.MainActivity;
import com.velririo.app.TariqBle;
import com.velririo.app.TariqBleLink;
import com.velririo.app.TariqBlePair;
import com.velririo.app.TariqDoorbellReceiver;
import com.velririo.app.TariqViews;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowPackageInstaller;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowBluetoothGattServer;
import org.robolectric.shadows.ShadowBluetoothLeAdvertiser;
import org.robolectric.shadows.ShadowBluetoothLeScanner;
import org.robolectric.util.ReflectionHelpers;

import io.flutter.plugin.common.BinaryMessenger;
import remote.MessengerService;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {StartTariq.Binds.class, StartTariq.StackGattServer.class, StartTariq.StackAdvertiser.class, StartTariq.HeldSession.class})
public class StartTariq {
    private ActivityController<MainActivity> controller;
    /** What the native core made: the link server and the pairing. */
    private TariqBleLink link;
    private TariqBlePair pair;
    /** Calls still waiting for their answer, each with its method; each is printed once it comes. */
    private final Map<h4.l_2, String> waiting = new java.util.LinkedHashMap<>();
    /** The services Android runs for the app, by class name. */
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    private int startId;

    /**
     * Android's side of bindService: keeps each connection with its intent until `services` binds it
     * (Robolectric's own records a bind's intent among the started ones and connects a null binder).
     */
    @Implements(className = ShadowContextImpl.CLASS_NAME)
    public static class Binds extends ShadowContextImpl {
        static final Map<ServiceConnection, Intent> asked = new java.util.LinkedHashMap<>();

        @Implementation
        @Override
        protected boolean bindService(Intent intent, ServiceConnection connection, int flags) {
            // A bind to another app's service (Play services, by package) stays Robolectric's.
            if (intent.getComponent() == null) return super.bindService(intent, connection, flags);
            asked.put(connection, intent);
            return true;
        }
    }

    @Test
    public void start() throws Exception {
        String script = System.getProperty("tariq.script", "examples/start.txt");
        launch(null);
        for (String line : Files.readAllLines(Paths.get(script))) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            System.out.println("> " + line);
            step(line.replace("$DATA", controller.get().getApplicationInfo().dataDir)
                    .replace("$CACHE", controller.get().getCacheDir().getPath()).split("\\s+", 4));
            printAnswers();
        }
    }

    private void printAnswers() {
        for (Iterator<Map.Entry<h4.l_2, String>> it = waiting.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<h4.l_2, String> call = it.next();
            if (call.getKey().kind == null) continue;
            System.out.println("= (" + call.getValue() + ") " + answer(call.getKey()));
            it.remove();
        }
    }

    /** Launches MainActivity as Android does, with the state saved by the last one if any. */
    private void launch(Bundle saved) {
        ActivityController<MainActivity> launched = Robolectric.buildActivity(MainActivity.class);
        controller = saved == null ? launched.setup() : launched.setup(saved);
        messenger().dartSide = (channel, call, reply) ->
                System.out.println("<- " + channel + " " + call.method + " " + show(call.arguments));
    }

    /** The running service the intent names; Android creates it on first use. */
    private ServiceController<? extends Service> service(Intent intent) throws Exception {
        String name = intent.getComponent().getClassName();
        ServiceController<? extends Service> service = services.get(name);
        if (service == null) {
            services.put(name, service = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create());
            System.out.println("= created " + intent.getComponent().getShortClassName());
        }
        return service;
    }

    private BinaryMessenger messenger() {
        return controller.get().flutterEngine.getDartExecutor().getBinaryMessenger();
    }

    private void step(String[] w) throws Exception {
        MainActivity activity = controller.get();
        ShadowActivity shadow = shadowOf(activity);
        switch (w[0]) {
            case "call": {
                Object args = w.length > 3 ? value(new JSONTokener(w[3]).nextValue()) : null;
                h4.l_2 reply = messenger().send(w[1], w[2], args);
                settle(reply, 3000);
                if (reply.kind == null) waiting.put(reply, w[2]);
                System.out.println("= " + answer(reply));
                break;
            }
            case "grant":
            case "deny": {
                ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
                int[] results = new int[request.requestedPermissions.length];
                if (w[0].equals("grant")) {
                    shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
                } else {
                    shadowOf(activity.getApplication()).denyPermissions(request.requestedPermissions);
                    java.util.Arrays.fill(results, -1);
                }
                Intent data = new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", request.requestedPermissions)
                        .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results);
                ReflectionHelpers.callInstanceMethod(Activity.class, activity, "dispatchRequestPermissionsResult",
                        ReflectionHelpers.ClassParameter.from(int.class, request.requestCode),
                        ReflectionHelpers.ClassParameter.from(Intent.class, data));
                settle(null, 300);
                break;
            }
            case "pick":
            case "save": {
                ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
                Intent data = null;
                if (w.length > 1) {
                    data = new Intent().setData(Uri.parse(w[1]));
                    if (w[0].equals("pick") && w.length > 2) {
                        ClipData clip = ClipData.newRawUri("", Uri.parse(w[1]));
                        for (int i = 2; i < w.length; i++) clip.addItem(new ClipData.Item(Uri.parse(w[i])));
                        data.setClipData(clip);
                    }
                }
                activity.onActivityResult(started.requestCode, data == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, data);
                settle(null, 1000);
                break;
            }
            case "intent":
                controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(w[1])));
                settle(null, 300);
                break;
            case "tap":
                controller.newIntent(new Intent(activity, MainActivity.class)
                        .putExtra("com.velririo.app.ALERT_IDENTIFIER", w[1]));
                settle(null, 300);
                break;
            case "ble": {
                if (TariqBle.instance == null) TariqBle.attach(new TariqBle(activity.getApplicationContext()));
                TariqBle ble = TariqBle.instance;
                Object result = null;
                switch (w[1]) {
                    case "scan": result = ble.scan(true); break;
                    case "start": result = ble.start(); break;
                    case "stop": ble.stop(); break;
                    case "connect": result = ble.connect(w[2], 3000); break;
                    case "read": result = show(ble.read(3000)); break;
                    case "write": result = ble.write(HexFormat.of().parseHex(w[2]), 3000); break;
                    case "disconnect": ble.disconnect(); break;
                }
                System.out.println("= " + result);
                break;
            }
            case "link": {
                if (link == null) link = new TariqBleLink(activity.getApplicationContext());
                Object result = null;
                switch (w[1]) {
                    case "start": result = link.start(); break;
                    case "connect": result = link.connect(w[2], 3000); break;
                    case "send": result = link.send(Long.parseLong(w[2]), HexFormat.of().parseHex(w[3]), 3000); break;
                    case "close": link.close(Long.parseLong(w[2])); break;
                    case "stop": link.stop(); break;
                }
                System.out.println("= " + result);
                break;
            }
            case "pair": {
                if (pair == null) pair = new TariqBlePair(activity.getApplicationContext());
                Object result = null;
                switch (w[1]) {
                    case "scan": result = pair.scan(true); break;
                    case "start": result = pair.start(); break;
                    case "connect": {
                        // The chain has run by now: show where it ended for that peer.
                        result = pair.connect(w[2]);
                        if (!(Boolean) result) break;
                        List<BluetoothGatt> gatts = shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(w[2])).getBluetoothGatts();
                        BluetoothGatt gatt = gatts.get(gatts.size() - 1);
                        synchronized (pair.lock) {
                            result += ", entry " + (pair.findEntryByAddress(w[2]) != null ? "kept" : "dropped");
                        }
                        result += ", written " + show(shadowOf(gatt).getLatestWrittenBytes()) + ", closed " + shadowOf(gatt).isClosed();
                        break;
                    }
                    case "stop": pair.stop(); break;
                }
                System.out.println("= " + result);
                break;
            }
            case "adapter":
                shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(w[1].equals("on"));
                System.out.println("= " + BluetoothAdapter.getDefaultAdapter().isEnabled());
                break;
            case "advertise": {
                BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
                UUID uuid = UUID.fromString(w[2]);
                // One AD structure: the complete list of 128-bit service UUIDs (type 7), little-endian.
                byte[] data = ByteBuffer.allocate(18).order(ByteOrder.LITTLE_ENDIAN).put((byte) 17).put((byte) 7)
                        .putLong(uuid.getLeastSignificantBits()).putLong(uuid.getMostSignificantBits()).array();
                ScanResult result = new ScanResult(adapter.getRemoteDevice(w[1]), ScanRecord.parseFromBytes(data), Integer.parseInt(w[3]), 0);
                // Scans started later hear it from the scanner; running scans whose filter matches hear it now.
                ShadowBluetoothLeScanner scanner = shadowOf(adapter.getBluetoothLeScanner());
                scanner.addScanResult(result);
                for (ShadowBluetoothLeScanner.ScanParams scan : scanner.getActiveScans()) {
                    if (scan.scanFilters().stream().anyMatch(filter -> filter.matches(result))) scan.scanCallback().onScanResult(1, result);
                }
                break;
            }
            case "offer": {
                String[] rest = w[3].split("\\s+");
                BluetoothGattService service = new BluetoothGattService(UUID.fromString(w[2]), 0);
                // Properties READ|WRITE|NOTIFY, permissions READ|WRITE.
                BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(UUID.fromString(rest[0]), 26, 17);
                if (rest.length > 1) characteristic.addDescriptor(new BluetoothGattDescriptor(TariqBlePair.cccdUuid, 17));
                service.addCharacteristic(characteristic);
                shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(w[1])).setGattConnectionInterceptor(gatt -> {
                    shadowOf(gatt).addDiscoverableService(service);
                    shadowOf(gatt).allowCharacteristicNotification(characteristic);
                    gatt.connect();
                });
                break;
            }
            case "peer": {
                String[] act = w[3].split("\\s+");
                if (act[0].equals("drop")) {
                    // The peer of a client link goes away: the client's callback hears the disconnection.
                    shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(w[2])).simulateGattConnectionChange(0, BluetoothGatt.STATE_DISCONNECTED);
                    break;
                }
                BluetoothGattServer server = w[1].equals("ble") ? (TariqBle.instance == null ? null : TariqBle.instance.gattServer)
                        : link == null ? null : link.gattServer;
                if (server == null) {
                    System.out.println("= no server");
                    break;
                }
                ShadowBluetoothGattServer stack = shadowOf(server);
                BluetoothDevice peer = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(w[2]);
                BluetoothGattCharacteristic characteristic = server.getServices().get(0).getCharacteristics().get(0);
                if (act[0].equals("write")) stack.notifyOnCharacteristicWriteRequest(peer, 1, characteristic, false, true, 0, HexFormat.of().parseHex(act[1]));
                if (act[0].equals("disconnect")) stack.notifyDisconnection(peer);
                if (act[0].equals("read")) {
                    stack.getGattServerCallback().onCharacteristicReadRequest(peer, 1, Integer.parseInt(act[1]), characteristic);
                    System.out.println("= " + show(stack.getResponses().get(stack.getResponses().size() - 1)));
                }
                break;
            }
            case "wake": {
                // Plays Play services: a bind to its package gets remote.MessengerService's binder.
                Application application = activity.getApplication();
                shadowOf(application).setComponentNameAndServiceForBindServiceForIntent(new Intent().setPackage("com.google.android.gms"),
                        new ComponentName("com.google.android.gms", MessengerService.class.getName()),
                        Robolectric.buildService(MessengerService.class).create().get().onBind(null));
                Intent push = new Intent(TariqDoorbellReceiver.ACTION).setPackage(application.getPackageName());
                for (String pair : String.join(" ", w).split("\\s+")) {
                    if (pair.contains("=")) push.putExtra(pair.split("=", 2)[0], pair.split("=", 2)[1]);
                }
                application.sendBroadcast(push);
                settle(null, 300);
                io.flutter.embedding.engine.FlutterEngine woken = app.doorbell.DoorbellManager.engine;
                System.out.println("= " + (woken == null ? "no engine" : "engine running " + woken.getDartExecutor().running.dartEntrypointFunctionName));
                BroadcastReceiver.PendingResult result = shadowOf(shadowOf(application).getReceiversForIntent(push).get(0)).getOriginalPendingResult();
                boolean bound = shadowOf(application).getBoundServiceConnections().stream().anyMatch(c -> c instanceof app.doorbell.DoorbellServiceConnection);
                System.out.println("= broadcast " + (shadowOf(result).getFuture().isDone() ? "finished" : "open") + ", connection " + (bound ? "bound" : "unbound"));
                break;
            }
            case "stream": {
                byte[] buf = new byte[4096];
                int n = TariqViews.nativeStreamRead(w[1], 0, buf, buf.length);
                System.out.println("= " + (n < 0 ? "(none)" : new String(buf, 0, n)));
                break;
            }
            case "wait":
                settle(null, Long.parseLong(w[1]));
                break;
            case "press": {
                // The system UI's call buttons: CallStyle's actions, with the titles the user sees.
                Notification posted = shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(w[1], 0);
                if (posted == null) {
                    System.out.println("= no notification");
                    break;
                }
                Notification.Style style = Notification.Builder.recoverBuilder(activity, posted).getStyle();
                List<Notification.Action> actions = style instanceof Notification.CallStyle
                        ? ReflectionHelpers.callInstanceMethod(style, "getActionsListWithSystemActions") : List.of();
                Notification.Action action = actions.stream().filter(a -> a.title.toString().equalsIgnoreCase(w[2])).findFirst().orElse(null);
                System.out.println("= " + (action == null ? "no action " + w[2] : "sent " + action.title));
                if (action != null) action.actionIntent.send();
                started();
                break;
            }
            case "ring": {
                Notification posted = shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(w[1], 0);
                if (posted == null || posted.fullScreenIntent == null) {
                    System.out.println("= no full-screen intent");
                    break;
                }
                posted.fullScreenIntent.send();
                Activity ring = started();
                ViewGroup layout = (ViewGroup) ((ViewGroup) ring.findViewById(android.R.id.content)).getChildAt(0);
                List<String> texts = new ArrayList<>();
                for (int i = 0; i < layout.getChildCount(); i++) {
                    if (layout.getChildAt(i) instanceof TextView) texts.add(((TextView) layout.getChildAt(i)).getText().toString());
                }
                System.out.println("= " + ring.getClass().getSimpleName() + " " + String.format("#%08X", ((ColorDrawable) layout.getBackground()).getColor()) + " " + texts);
                if (w.length < 3) break;
                for (int i = 0; i < layout.getChildCount(); i++) {
                    View child = layout.getChildAt(i);
                    if (child instanceof Button && ((Button) child).getText().toString().equalsIgnoreCase(w[2])) child.performClick();
                }
                started();
                System.out.println("= ring screen " + (ring.isFinishing() ? "finishing" : "showing"));
                break;
            }
            case "file": {
                java.nio.file.Path file = Paths.get(w[1]);
                Files.createDirectories(file.getParent());
                Files.write(file, HexFormat.of().parseHex(w[2]));
                System.out.println("= " + Files.size(file) + " bytes");
                break;
            }
            case "package": {
                ShadowPackageManager pm = shadowOf(activity.getPackageManager());
                String[] rest = w.length > 3 ? w[3].split("\\s+") : new String[0];
                if (w[1].equals("installed")) {
                    pm.installPackage(packageInfo(activity, Long.parseLong(w[2]), rest[0]));
                    String store = rest.length > 1 ? "com.android.vending" : null;
                    pm.setInstallSourceInfo(activity.getPackageName(), store, store);
                }
                if (w[1].equals("archive")) pm.setPackageArchiveInfo(w[2], packageInfo(activity, Long.parseLong(rest[0]), rest[1]));
                if (w[1].equals("sources")) pm.setCanRequestPackageInstalls(w[2].equals("allow"));
                break;
            }
            case "installer": {
                // The committed session's status receiver, as the app gave it to commit.
                Map<Integer, PackageInstaller.Session> sessions = ReflectionHelpers.getField(shadowOf(activity.getPackageManager().getPackageInstaller()), "sessions");
                if (sessions.isEmpty()) {
                    System.out.println("= no session");
                    break;
                }
                int id = java.util.Collections.max(sessions.keySet()), status = Integer.parseInt(w[1]);
                IntentSender receiver = ReflectionHelpers.getField(Shadow.extract(sessions.get(id)), "statusReceiver");
                Intent fill = new Intent().putExtra(PackageInstaller.EXTRA_STATUS, status).putExtra(PackageInstaller.EXTRA_SESSION_ID, id);
                if (status == PackageInstaller.STATUS_PENDING_USER_ACTION) {
                    fill.putExtra(Intent.EXTRA_INTENT, new Intent("android.content.pm.action.CONFIRM_INSTALL").putExtra(PackageInstaller.EXTRA_SESSION_ID, id));
                }
                ShadowApplication app = shadowOf(activity.getApplication());
                Intent before = app.peekNextStartedActivity();
                receiver.sendIntent(activity, 0, fill, null, null);
                settle(null, 300);
                Intent shown = app.peekNextStartedActivity() == before ? null : app.getNextStartedActivity();
                System.out.println("= session " + id + (shown == null ? "" : ", started " + shown.getAction() + " flags 0x" + Integer.toHexString(shown.getFlags())));
                break;
            }
            case "wifi": {
                Context context = activity.getApplicationContext();
                if (w[1].equals("hotspot")) {
                    // The system's answer to the waiting local-only hotspot request.
                    WifiManager wifi = context.getSystemService(WifiManager.class);
                    Object proxy = ReflectionHelpers.getField(wifi, "mLOHSCallbackProxy");
                    if (proxy == null) {
                        System.out.println("= no request");
                    } else if (w[2].equals("fail")) {
                        ReflectionHelpers.callInstanceMethod(proxy, "onHotspotFailed", ReflectionHelpers.ClassParameter.from(int.class, 2));
                        ReflectionHelpers.setField(wifi, "mLOHSCallbackProxy", null); // a failed request is over
                    } else {
                        SoftApConfiguration config = new SoftApConfiguration.Builder().setSsid(w[2])
                                .setPassphrase(w[3], SoftApConfiguration.SECURITY_TYPE_WPA2_PSK).build();
                        ReflectionHelpers.callInstanceMethod(proxy, "onHotspotStarted", ReflectionHelpers.ClassParameter.from(SoftApConfiguration.class, config));
                    }
                } else {
                    ConnectivityManager.NetworkCallback request = shadowOf(context.getSystemService(ConnectivityManager.class))
                            .getNetworkCallbacks().stream().findFirst().orElse(null);
                    if (request == null) System.out.println("= no request");
                    else if (w[2].equals("none")) request.onUnavailable();
                    else request.onAvailable(ShadowNetwork.newInstance(Integer.parseInt(w[2])));
                }
                settle(null, 300);
                break;
            }
            case "later": {
                int logged = ShadowLog.getLogs().size();
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Long.parseLong(w[1])));
                List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
                for (ShadowLog.LogItem item : logs.subList(logged, logs.size())) {
                    if (item.tag.matches("HomeDoorbell|TariqDaemon|TariqDecoy")) System.out.println("= " + item.tag + ": " + item.msg);
                }
                System.out.println("= doorbell engine " + (app.doorbell.DoorbellManager.engine == null ? "gone" : "running")
                        + ", process " + (ShadowProcess.wasKilled(Process.myPid()) ? "ended" : "running"));
                break;
            }
            case "importance": {
                ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo(activity.getPackageName(), Process.myPid(), null);
                info.importance = Integer.parseInt(w[1]);
                shadowOf(activity.getSystemService(ActivityManager.class)).setProcesses(List.of(info));
                break;
            }
            case "services": {
                ShadowApplication app = shadowOf(activity.getApplication());
                for (Intent intent; (intent = app.getNextStartedService()) != null; ) {
                    if (intent.getComponent() == null) continue; // Play services' bind, played by wake
                    service(intent).withIntent(intent).startCommand(0, ++startId);
                    System.out.println("= started " + intent.getComponent().getShortClassName());
                }
                for (Map.Entry<ServiceConnection, Intent> bind : Binds.asked.entrySet()) {
                    Intent intent = bind.getValue();
                    bind.getKey().onServiceConnected(intent.getComponent(), service(intent).get().onBind(intent));
                    System.out.println("= bound " + intent.getComponent().getShortClassName());
                }
                Binds.asked.clear();
                for (Intent intent; (intent = app.getNextStoppedService()) != null; ) {
                    ServiceController<? extends Service> stopped = services.remove(intent.getComponent().getClassName());
                    if (stopped == null) continue;
                    stopped.destroy();
                    System.out.println("= destroyed " + intent.getComponent().getShortClassName());
                }
                settle(null, 300);
                break;
            }
            case "capture": {
                GetUserMediaImpl.ScreenCaptureHooks hooks = GetUserMediaImpl.screenCaptureHooks;
                if (hooks == null) System.out.println("= no hooks");
                else if (w[1].equals("begin")) System.out.println("= " + hooks.beforeCapture());
                else hooks.afterCapture();
                break;
            }
            case "pref": {
                SharedPreferences.Editor edit = activity.getSharedPreferences(w[1], Activity.MODE_PRIVATE).edit();
                if (w[3].equals("true") || w[3].equals("false")) edit.putBoolean(w[2], Boolean.parseBoolean(w[3]));
                else edit.putString(w[2], w[3]);
                System.out.println("= " + edit.commit());
                break;
            }
            case "relaunch": {
                Bundle saved = new Bundle();
                controller.pause().stop().saveInstanceState(saved).destroy();
                settle(null, 300);
                printAnswers();
                io.flutter.embedding.engine.FlutterEngine before = activity.flutterEngine;
                launch(saved);
                Drawable window = controller.get().getWindow().getDecorView().getBackground();
                System.out.println("= window " + (window instanceof ColorDrawable
                        ? String.format("#%08X", ((ColorDrawable) window).getColor()) : "(theme's)")
                        + (controller.get().flutterEngine == before ? ", same engine" : ", new engine")
                        + (controller.get().isFinishing() ? ", finishing" : ""));
                break;
            }
            default:
                System.out.println("? unknown step");
        }
    }

    /**
     * Plays the system for the screens started since: MainActivity (singleTask, running) gets the
     * intent, another screen is created; returns the last one created.
     */
    private Activity started() throws Exception {
        settle(null, 300);
        Activity shown = null;
        for (Intent intent; (intent = shadowOf(controller.get().getApplication()).getNextStartedActivity()) != null; ) {
            if (intent.getComponent() == null) continue;
            if (intent.getComponent().getClassName().equals(MainActivity.class.getName())) controller.newIntent(intent);
            else shown = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
            System.out.println("= started " + intent.getComponent().getShortClassName());
        }
        settle(null, 300);
        return shown;
    }

    /** The package as the package manager reports it: this app's name, that version and signer (hex). */
    private static PackageInfo packageInfo(Activity activity, long version, String signer) {
        PackageInfo info = new PackageInfo();
        info.packageName = activity.getPackageName();
        info.setLongVersionCode(version);
        info.signingInfo = Shadow.newInstanceOf(SigningInfo.class);
        shadowOf(info.signingInfo).setSignatures(new Signature[]{new Signature(signer)});
        return info;
    }

    /** Runs the main looper until the reply comes, or for the given time when there is none. */
    private static void settle(h4.l_2 reply, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            if (reply != null && reply.await(10)) return;
            if (reply == null) Thread.sleep(10);
        } while (System.currentTimeMillis() < end);
    }

    private static String answer(h4.l_2 reply) {
        return reply.kind == null ? reply.toString() : reply.kind
                + ("error".equals(reply.kind) ? "(" + reply.code + ", " + reply.message + ")" : "")
                + " " + show(reply.value);
    }

    private static Object value(Object json) throws Exception {
        if (json instanceof JSONObject) {
            JSONObject object = (JSONObject) json;
            if (object.has("$bytes")) {
                String hex = object.getString("$bytes");
                byte[] bytes = new byte[hex.length() / 2];
                for (int i = 0; i < bytes.length; i++) bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
                return bytes;
            }
            Map<String, Object> map = new HashMap<>();
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, value(object.get(key)));
            }
            return map;
        }
        if (json instanceof JSONArray) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < ((JSONArray) json).length(); i++) list.add(value(((JSONArray) json).get(i)));
            return list;
        }
        return json == JSONObject.NULL ? null : json;
    }

    private static String show(Object value) {
        if (value instanceof Map) {
            Map<Object, String> shown = new java.util.LinkedHashMap<>();
            ((Map<?, ?>) value).forEach((key, item) -> shown.put(key, show(item)));
            return shown.toString();
        }
        if (value instanceof byte[]) {
            StringBuilder hex = new StringBuilder("bytes:");
            for (byte b : (byte[]) value) hex.append(String.format("%02x", b));
            return hex.toString();
        }
        return String.valueOf(value);
    }

    /** The stack's part that Robolectric leaves out: each added service is confirmed to the server's callback. */
    @Implements(BluetoothGattServer.class)
    public static class StackGattServer extends ShadowBluetoothGattServer {
        @Override
        @Implementation
        protected boolean addService(BluetoothGattService service) {
            boolean added = super.addService(service);
            getGattServerCallback().onServiceAdded(BluetoothGatt.GATT_SUCCESS, service);
            return added;
        }
    }

    /**
     * The installer's part: a commit keeps the status receiver for `installer` (Robolectric's own
     * reports at once, an intent without a status, which reads as a failure).
     */
    @Implements(PackageInstaller.Session.class)
    public static class HeldSession extends ShadowPackageInstaller.ShadowSession {
        @Override
        @Implementation
        protected void commit(IntentSender statusReceiver) {
            ReflectionHelpers.setField(ShadowPackageInstaller.ShadowSession.class, this, "statusReceiver", statusReceiver);
        }
    }

    /** The same for advertising: a start is confirmed to its callback. */
    @Implements(BluetoothLeAdvertiser.class)
    public static class StackAdvertiser extends ShadowBluetoothLeAdvertiser {
        @Override
        @Implementation
        protected void startAdvertising(AdvertiseSettings settings, AdvertiseData data, AdvertiseCallback callback) {
            super.startAdvertising(settings, data, callback);
            callback.onStartSuccess(settings);
        }
    }
}
