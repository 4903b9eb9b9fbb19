/*
 * Runnable whose behaviour is chosen by action, with the steps chaining into each other. Action 1,
 * which the initializer constructor selects, posts action 2 on the main looper after about five
 * seconds. Action 2 hands action 3 to a one-thread pool. Action 0 wakes the daemon service and, if
 * DoorbellManager holds no engine, boots one and runs the doorbellWakeMain entry point.
 */
package app.doorbell;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.profileinstaller.ProfileInstallerInitializer;

import com.velririo.app.TariqDaemonService;

import java.lang.ref.WeakReference;
import java.util.Random;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import io.flutter.FlutterInjector;
import io.flutter.embedding.engine.FlutterEngine;
import exec.TaskExecutor;
import io.flutter.embedding.engine.dart.DartExecutor;
import install.AsyncHandlerFactory;
import install.ProfileWriter;
import io.flutter.embedding.engine.loader.FlutterLoader;
import service.ServiceStarter;

public final class DoorbellTask implements Runnable
{
    // 0: wake the service and engine; 1: schedule a delayed step 2; 2: run step 3 off the main thread; other: write the profile.
    public final int action;
    public final Context context;

    /**
     * The initializer argument is ignored; only the context is kept.
     */
    public DoorbellTask(final ProfileInstallerInitializer initializer, final Context context) {
        this.action = 1;
        this.context = context;
    }

    public DoorbellTask(final Context context, final int action) {
        this.action = action;
        this.context = context;
    }

    @Override
    public void run() {
        switch (this.action) {
            case 0: {
                final Context context = this.context;
                try {
                    final WeakReference instance = TariqDaemonService.instance;
                    ServiceStarter.start(context);
                }
                catch (final Exception ex) {
                    Log.i("HomeDoorbell", "wake:service_refused");
                }
                if (DoorbellManager.engine == null) {
                    try {
                        // Initialization is started and finished on the loader before the engine
                        // is created and the bundle path is read.
                        final FlutterLoader loader = FlutterInjector.instance().flutterLoader();
                        loader.startInitialization(context);
                        loader.ensureInitializationComplete(context, null);
                        final FlutterEngine engine = new FlutterEngine(context);
                        final DartExecutor executor = engine.getDartExecutor();
                        final String bundlePath = loader.findAppBundlePath();
                        executor.executeDartEntrypoint(new DartExecutor.DartEntrypoint(bundlePath, "doorbellWakeMain"), null);
                        // The engine is cached only after its entry point has been handed to the
                        // executor. A runnable is then posted to the main looper 120000 ms later.
                        DoorbellManager.engine = engine;
                        new Handler(Looper.getMainLooper()).postDelayed(new tasks.MainThreadTask(5), 120000L);
                    }
                    catch (final Exception ex) {
                        Log.i("HomeDoorbell", "wake:engine_failed");
                        // After any failure no engine is cached, so the next action 0 tries again.
                        DoorbellManager.engine = null;
                    }
                }
                return;
            }
            case 1: {
                final Context context = this.context;
                Handler handler;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    handler = AsyncHandlerFactory.create(Looper.getMainLooper());
                }
                else {
                    handler = new Handler(Looper.getMainLooper());
                }
                // max(1000, 1) is 1000, so jitter is 0 to 999 and the delay is 5000 to 5999 ms.
                final int jitter = new Random().nextInt(Math.max(1000, 1));
                handler.postDelayed(new DoorbellTask(context, 2), jitter + 5000);
                return;
            }
            case 2: {
                final Context context = this.context;
                final LinkedBlockingQueue<Runnable> queue = new LinkedBlockingQueue<>();
                // With core size 0, maximum 1 and an unbounded queue, one worker thread is created
                // for the task. Because the keep-alive is zero, that thread exits once it is idle.
                new ThreadPoolExecutor(0, 1, 0L, TimeUnit.MILLISECONDS, queue).execute(new DoorbellTask(context, 3));
                return;
            }
            default:
                ProfileWriter.write(this.context, new TaskExecutor(1), ProfileWriter.DEFAULT_CALLBACK, false);
                return;
        }
    }
}
