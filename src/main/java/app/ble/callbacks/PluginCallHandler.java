/*
 * Answers channel method calls by name, with two command sets picked by typeId. With 0 it handles
 * full-screen notification permission and the keep setting; with any other value it handles the
 * doorbell feature through DoorbellManager. Every call ends in exactly one of success, error or
 * notImplemented on the reply, and unknown names get notImplemented. Platform failures become a
 * false success rather than an error; only missing or wrongly typed arguments produce the bad_args
 * error.
 */
package app.ble.callbacks;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;

import app.doorbell.DoorbellManager;
import app.doorbell.ServiceUnbinder;

import kotlin.collections.MapsKt;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import settings.KeepSettings;

import kotlin.Pair;

import java.util.Map;

public final class PluginCallHandler implements MethodChannel.MethodCallHandler
{
    public final Context context;
    /**
     * 0 selects the full-screen and keep commands; every other value selects the doorbell
     * commands.
     */
    public final int typeId;

    public PluginCallHandler(Context context, int typeId) {
        this.typeId = typeId;
        this.context = context;
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        switch(this.typeId) {
            case 0: {
                Context context = this.context;
                call.getClass();
                switch (call.method) {
                    case "fullScreenAllowed":
                        Boolean ok;
                        // Below API 34 no check is made and true is returned.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                            ok = context.getSystemService(NotificationManager.class).canUseFullScreenIntent();
                        } else {
                            ok = true;
                        }

                        result.success(ok);
                        return;
                    case "openFullScreenSettings":

                        boolean opened;
                        try {
                            Intent intent;
                            // On API 34 and up this opens the full-screen intent settings page for
                            // this package; older levels open the app details page. Any exception
                            // while building or starting the intent is answered as false.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                                intent = (new Intent("android.settings.MANAGE_APP_USE_FULL_SCREEN_INTENT")).setData(Uri.fromParts("package", context.getPackageName(), (String)null));
                            } else {
                                intent = (new Intent("android.settings.APPLICATION_DETAILS_SETTINGS")).setData(Uri.fromParts("package", context.getPackageName(), (String)null));
                            }

                            intent.getClass();
                            context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                            opened = true;
                        } catch (Exception e) {
                            opened = false;
                        }

                        result.success(opened);
                        return;
                    case "setKeep":
                        Object args = call.arguments;
                        // Only a Boolean argument is accepted; anything else, including null,
                        // returns bad_args and leaves the stored value unchanged.
                        if (args instanceof Boolean) {
                            // The in-memory value is set first and then saved asynchronously with
                            // apply under key keep in tariq_keep, so the reply echoes the new
                            // value before the write reaches disk.
                            KeepSettings.keepAlive = (Boolean) args;
                            boolean keep = KeepSettings.keepAlive;
                            SharedPreferences prefs = context.getApplicationContext().getSharedPreferences("tariq_keep", Context.MODE_PRIVATE);
                            prefs.edit().putBoolean("keep", keep).apply();
                        } else {
                            result.error("bad_args", "setKeep", (Object)null);
                            return;
                        }
                        result.success(KeepSettings.keepAlive);
                        return;
                }

                result.notImplemented();
                return;
            }

            default: {
                Context context = this.context;
                DoorbellManager doorbellManager = DoorbellManager.INSTANCE;
                call.getClass();
                String method = call.method;

                switch (method) {
                    case "status":
                        int zero = ServiceUnbinder.ZERO;
                        boolean available;
                        try {
                            // available is true when a package with this name is installed; any
                            // exception, such as not found, yields false.
                            context.getPackageManager().getPackageInfo("com.google.android.gms", 0);
                            available = true;
                        } catch (Exception e) {
                            available = false;
                        }

                        // Example reply: {available=true, on=false, friends=3}, where on defaults
                        // to false when it was never stored and friends is the size of the
                        // config's friends map.
                        Map status = MapsKt.mapOf(new Pair[]{new Pair("available", available), new Pair("on", context.getSharedPreferences("tariq_doorbell", Context.MODE_PRIVATE).getBoolean("on", false)), new Pair("friends", ((Map)doorbellManager.getConfig(context).entries).size())});
                        result.success(status);
                        return;

                    case "setOn":
                        // A missing or null on argument returns bad_args before DoorbellManager is
                        // touched.
                        Boolean on = (Boolean)call.argument("on");
                        if (on == null) {
                            result.error("bad_args", "on", (Object)null);
                            return;
                        }

                        // A setEnabled failure is caught and answered as success(false), so
                        // callers must check the returned flag rather than expect an error.
                        try {
                            doorbellManager.setEnabled(context, on);
                            Boolean handled = true;
                            result.success(handled);
                        } catch (Exception e) {
                            Boolean handled = false;
                            result.success(handled);
                        }

                        return;

                    default:
                        result.notImplemented();
                        return;
                }
            }
        }
    }
}
