/*
 * Receives the decline of a ringing call (from its notification or the ring screen) without
 * bringing the app forward, and reports it through the alerts notifier MainActivity registered.
 */
package com.velririo.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.notify.CallNotifier;

public final class TariqCallActionReceiver extends BroadcastReceiver {
    /** The alerts notifier of the running engine; set when MainActivity configures it. */
    public static volatile CallNotifier notifier;

    @Override
    public void onReceive(Context context, Intent intent) {
        String token = intent.getStringExtra("com.velririo.app.CALL_TOKEN");
        CallNotifier target = notifier;
        if ("com.velririo.app.CALL_DECLINE".equals(intent.getAction()) && token != null && target != null) {
            target.sendCallAction(token, false);
        }
    }
}
