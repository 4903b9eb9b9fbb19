/*
 * The app's daemon: a foreground service that keeps the process alive while the app works out of
 * sight (a call, a screen capture, a doorbell wake). Its creation arms a check-in: CHECK_IN_MS later
 * ProcessEndCheck ends the process unless the activity was resumed since (state.keepAlive), the app
 * is in the foreground, a call is ringing or active, or a capture runs.
 */
package com.velririo.app;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import java.lang.ref.WeakReference;

import app.doorbell.CheckInState;
import app.doorbell.ProcessEndCheck;
import app.notify.CallNotifier;

public final class TariqDaemonService extends Service {
    /** The running service; cleared when it is destroyed. */
    public static volatile WeakReference<TariqDaemonService> instance;
    /** Set while a call is active: the service then runs as a connected-device service. */
    public static volatile boolean connectedDeviceType;
    /** Set while a screen capture runs: the service then runs as a data-sync service. */
    public static volatile boolean dataSyncType;
    /** MainActivity.onResume marks keepAlive; ProcessEndCheck decides on it. */
    public static final CheckInState state = new CheckInState();

    private static final String CHANNEL = "tariq_daemon";
    /** After the 120 s a doorbell wake gives its engine. */
    private static final long CHECK_IN_MS = 150_000;

    private final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate() {
        super.onCreate();
        instance = new WeakReference<>(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getSystemService(NotificationManager.class).createNotificationChannel(new NotificationChannel(
                    CHANNEL, getString(R.string.tariq_daemon_channel_name), NotificationManager.IMPORTANCE_LOW));
        }
        long token;
        synchronized (state) {
            state.armed = true;
            state.keepAlive = false;
            token = ++state.generation;
        }
        handler.postDelayed(() -> {
            state.inCall = CallNotifier.activeCallId != null;
            new ProcessEndCheck(state, token).invoke();
        }, CHECK_IN_MS);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        startForegroundSafely();
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        if (instance != null && instance.get() == this) instance = null;
        super.onDestroy();
    }

    /** A call runs as connectedDevice, a capture as dataSync; with neither the daemon syncs (dataSync). */
    private static int foregroundTypes() {
        int types = connectedDeviceType ? ServiceInfo.FOREGROUND_SERVICE_TYPE_CONNECTED_DEVICE : 0;
        return dataSyncType || types == 0 ? types | ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC : types;
    }

    /** Enters or updates the foreground with the types the flags ask for; false when refused. */
    public final boolean startForegroundSafely() {
        Notification.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? new Notification.Builder(this, CHANNEL) : new Notification.Builder(this);
        Notification notification = builder.setSmallIcon(R.drawable.ic_stat_tariq)
                .setContentTitle(getString(R.string.tariq_daemon_channel_name)).setOngoing(true).build();
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                startForeground(1, notification, foregroundTypes());
            } else {
                startForeground(1, notification);
            }
            return true;
        } catch (RuntimeException e) {
            Log.w("TariqDaemon", "foreground refused: " + e.getClass().getSimpleName());
            return false;
        }
    }
}
