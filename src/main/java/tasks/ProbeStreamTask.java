/*
 * Worker task; kind 6 answers the probe channel's probeStream: {size, head} of the native stream
 * sid of the given size, head being its first 512 bytes at most, or null when the stream fails.
 */
package tasks;

import android.system.ErrnoException;

import com.velririo.app.MainActivity;

import java.util.Arrays;
import java.util.Map;

import app.ble.callbacks.ProxyFileCallback;
import io.flutter.plugin.common.MethodCall;
import kotlin.collections.MapsKt;
import kotlin.Pair;

public final class ProbeStreamTask implements Runnable {
    public final MethodCall call;
    public final MainActivity activity;
    public final h4.l_2 result;
    public final int kind;

    public ProbeStreamTask(MethodCall call, MainActivity activity, h4.l_2 result, int kind) {
        this.call = call;
        this.activity = activity;
        this.result = result;
        this.kind = kind;
    }

    @Override
    public void run() {
        String sid = (String) call.argument("sid");
        Number size = (Number) call.argument("size");
        Map probe = null;
        if (sid != null && size != null) {
            byte[] head = new byte[512];
            try {
                int read = new ProxyFileCallback(1, size.longValue(), sid).onRead(0, head.length, head);
                probe = MapsKt.mapOf(new Pair("size", size.longValue()), new Pair("head", Arrays.copyOf(head, read)));
            } catch (ErrnoException e) {
                // answered null
            }
        }
        Map answer = probe;
        activity.runOnUiThread(() -> result.success(answer));
    }
}
