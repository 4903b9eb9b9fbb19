/*
 * Runs the decoy in its own process: the first start boots an engine at the decoyMain entry point
 * with the handoff secret (extra h, in base64) and the ipc (i) and sphinx (s) ports. The main
 * process binds to it only to keep it at its own priority.
 */
package com.velririo.app;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Base64;

import java.util.Arrays;

import io.flutter.FlutterInjector;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.dart.DartExecutor;

public final class TariqDecoyService extends Service {
    public FlutterEngine engine;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        byte[] handoff = intent != null ? intent.getByteArrayExtra("h") : null;
        if (engine == null && handoff != null) {
            engine = new FlutterEngine(this);
            String bundlePath = FlutterInjector.instance().flutterLoader().findAppBundlePath();
            engine.getDartExecutor().executeDartEntrypoint(new DartExecutor.DartEntrypoint(bundlePath, "decoyMain"), Arrays.asList(
                    Base64.encodeToString(handoff, Base64.NO_WRAP),
                    String.valueOf(intent.getIntExtra("i", 49152)), String.valueOf(intent.getIntExtra("s", 49153))));
            Arrays.fill(handoff, (byte) 0);
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new Binder();
    }

    @Override
    public void onDestroy() {
        if (engine != null) engine.destroy();
        super.onDestroy();
    }
}
