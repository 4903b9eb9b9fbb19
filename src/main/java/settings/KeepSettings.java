/*
 * App-wide settings and small helpers: the keep-alive flag (tariq_keep/keep) that lets the main
 * engine outlive its activity, the engine, alerts handler and channel kept with it, and the
 * permission and stream helpers that the handlers share.
 */
package settings;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Process;

import com.velririo.app.TariqDaemonService;

import java.lang.ref.WeakReference;

import app.notify.CallNotifier;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.FlutterEngineCache;
import io.flutter.plugin.common.MethodChannel;

public final class KeepSettings {
    public static final String ENGINE_ID = "tariq_main";
    public static volatile boolean keepAlive;
    public static CallNotifier sharedHandler;
    public static MethodChannel sharedChannel;

    private KeepSettings() {
    }

    public static int checkPermission(Context context, String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }

    /** True when every Bluetooth permission this Android version asks for is granted. */
    public static boolean hasBlePermissions(Context context) {
        for (String permission : Permissions.bluetoothPermissions()) {
            if (checkPermission(context, permission) != PackageManager.PERMISSION_GRANTED) return false;
        }
        return true;
    }

    /**
     * The cached main engine. With keep-alive saved on (or create), a missing one is started and
     * cached, so that it outlives the activity.
     */
    public static synchronized FlutterEngine findEngine(Context context, boolean create) {
        keepAlive = context.getSharedPreferences("tariq_keep", Context.MODE_PRIVATE).getBoolean("keep", keepAlive);
        FlutterEngine engine = FlutterEngineCache.getInstance().get(ENGINE_ID);
        if (engine == null && (create || keepAlive)) {
            engine = new FlutterEngine(context.getApplicationContext());
            FlutterEngineCache.getInstance().put(ENGINE_ID, engine);
        }
        return engine;
    }

    /** A kept engine may still go once the daemon service, which it serves, is not running. */
    public static boolean canRelease(Context context) {
        WeakReference<?> daemon = TariqDaemonService.instance;
        return daemon == null || daemon.get() == null;
    }

    public static void closeFinally(AutoCloseable closeable, Throwable cause) {
        if (closeable == null) return;
        try {
            closeable.close();
        } catch (Throwable t) {
            if (cause == null) throw t instanceof RuntimeException ? (RuntimeException) t : new RuntimeException(t);
            cause.addSuppressed(t);
        }
    }

    public static int hashLong(long value) {
        return Long.hashCode(value);
    }
}
