/*
 * Receives the doorbell push (action com.velririo.app.DOORBELL_PUSH, its extras the push's data
 * bundle). It holds the broadcast open with goAsync, wakes the doorbell (DoorbellTask action 0) and
 * runs one exchange with the remote Messenger service: DoorbellServiceConnection sends the data
 * bundle, DoorbellHandler takes the reply on its own HandlerThread, and the exchange's end quits
 * that thread and finishes the broadcast. The remote service is Google Play services; the bind
 * names only its package, com.google.android.gms (the package PluginCallHandler checks), as no
 * action is named anywhere. A refused bind ends the exchange at once with a null result. The bind
 * and unbind use the application context, as a receiver's own context may not bind services.
 */
package com.velririo.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Messenger;

import app.doorbell.DoorbellHandler;
import app.doorbell.DoorbellServiceConnection;
import app.doorbell.DoorbellTask;
import app.doorbell.ResultCallback;
import app.doorbell.ServiceUnbinder;
import app.doorbell.ThreadReleaseTask;

import kotlin.jvm.internal.Ref;

public final class TariqDoorbellReceiver extends BroadcastReceiver {
    public static final String ACTION = "com.velririo.app.DOORBELL_PUSH";

    @Override
    public void onReceive(Context context, Intent intent) {
        BroadcastReceiver.PendingResult pendingResult = goAsync();
        Context app = context.getApplicationContext();
        new DoorbellTask(app, 0).run();
        Ref.BooleanRef state = new Ref.BooleanRef();
        HandlerThread thread = new HandlerThread("doorbell");
        thread.start();
        Handler main = new Handler(Looper.getMainLooper());
        Ref.ObjectRef connection = new Ref.ObjectRef();
        ResultCallback callback = new ResultCallback(new ThreadReleaseTask(thread, pendingResult));
        DoorbellHandler replies = new DoorbellHandler(thread.getLooper(), state, main, app, connection, callback);
        DoorbellServiceConnection conn = new DoorbellServiceConnection(state, main, app, connection, callback, new Messenger(replies), intent.getExtras());
        connection.element = conn;
        if (!app.bindService(new Intent().setPackage("com.google.android.gms"), conn, Context.BIND_AUTO_CREATE)) {
            ServiceUnbinder.unbindAndFinish(state, main, app, connection, callback, null);
        }
    }
}
