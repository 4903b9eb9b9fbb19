/*
 * The start: launches MainActivity under Robolectric (the host) and plays the Dart side over the
 * stand-in messenger, one step per line of the script named by -Dtariq.script (default
 * examples/start.txt). It prints every reply and every call the app sends back. Steps:
 *   call <channel> <method> [json]   arguments as JSON; {"$bytes":"<hex>"} is a byte array;
 *                                    $DATA stands for the app's data directory (here and in uris)
 *   grant | deny                     answers the pending permission request
 *   pick <uri> [<uri>...] | pick     returns documents to the pending picker (none: cancel)
 *   save <uri> | save                returns a save target to the pending picker (none: cancel)
 *   intent <uri>                     delivers a tariq: deep link
 *   tap <identifier>                 delivers a notification tap
 *   wait <ms>                        lets background work and the main looper run
 *   ble scan|start|stop              plays the native core: makes and attaches TariqBle, then calls it
 *   wake [<key>=<value>...]          delivers the doorbell push (the pairs are its data bundle) to
 *                                    TariqDoorbellReceiver, playing Play services for its bind
 *   stream <id>                      prints what the native core holds under the id (seen, links, ...)
 * Run: mvn -q test -Dtest=StartTariq -Dsurefire.failIfNoSpecifiedTests=false
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.velririo.app.MainActivity;
import com.velririo.app.TariqBle;
import com.velririo.app.TariqDoorbellReceiver;
import com.velririo.app.TariqViews;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import messaging.BinaryMessenger;
import remote.MessengerService;

@RunWith(RobolectricTestRunner.class)
public class StartTariq {
    private ActivityController<MainActivity> controller;
    /** Calls still waiting for their answer; each is printed once it comes. */
    private final Map<String, h4.l_2> waiting = new java.util.LinkedHashMap<>();

    @Test
    public void start() throws Exception {
        String script = System.getProperty("tariq.script", "examples/start.txt");
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        messenger().dartSide = (channel, call, reply) ->
                System.out.println("<- " + channel + " " + call.a + " " + show(call.b));
        for (String line : Files.readAllLines(Paths.get(script))) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            System.out.println("> " + line);
            step(line.replace("$DATA", controller.get().getApplicationInfo().dataDir).split("\\s+", 4));
            for (Iterator<Map.Entry<String, h4.l_2>> it = waiting.entrySet().iterator(); it.hasNext(); ) {
                Map.Entry<String, h4.l_2> call = it.next();
                if (call.getValue().kind == null) continue;
                System.out.println("= (" + call.getKey() + ") " + answer(call.getValue()));
                it.remove();
            }
        }
    }

    private BinaryMessenger messenger() {
        return controller.get().flutterEngine.messenger;
    }

    private void step(String[] w) throws Exception {
        MainActivity activity = controller.get();
        ShadowActivity shadow = shadowOf(activity);
        switch (w[0]) {
            case "call": {
                Object args = w.length > 3 ? value(new JSONTokener(w[3]).nextValue()) : null;
                h4.l_2 reply = messenger().send(w[1], w[2], args);
                settle(reply, 3000);
                if (reply.kind == null) waiting.put(w[2], reply);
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
                Object result = w[1].equals("scan") ? ble.scan(true) : w[1].equals("start") ? ble.start() : null;
                if (w[1].equals("stop")) ble.stop();
                System.out.println("= " + result);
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
                engine.CachedEngine woken = app.doorbell.DoorbellManager.engine;
                System.out.println("= " + (woken == null ? "no engine" : "engine running " + woken.executor.running.function));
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
            default:
                System.out.println("? unknown step");
        }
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
        if (value instanceof byte[]) {
            StringBuilder hex = new StringBuilder("bytes:");
            for (byte b : (byte[]) value) hex.append(String.format("%02x", b));
            return hex.toString();
        }
        return String.valueOf(value);
    }
}
