/*
 * Binds to a remote service and sends it one Messenger request carrying this app's package name
 * and the given data bundle, with replies routed to replyTo. Every failure path ends the exchange
 * through ServiceUnbinder.unbindAndFinish with a null result: a binder that is not an IMessenger,
 * a send that throws, or a disconnect. The shared Ref.BooleanRef makes sure only the first ending
 * counts.
 */
package app.doorbell;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

public final class DoorbellServiceConnection implements ServiceConnection
{
    public final Ref.BooleanRef connectionState;
    public final Handler handler;
    public final Context context;
    public final Ref.ObjectRef connection;
    public final ResultCallback callback;
    public final Messenger replyTo;
    public final Bundle data;

    public DoorbellServiceConnection(final Ref.BooleanRef connectionState, final Handler handler, final Context context, final Ref.ObjectRef connection, final ResultCallback callback, final Messenger replyTo, final Bundle data) {
        this.connectionState = connectionState;
        this.handler = handler;
        this.context = context;
        this.connection = connection;
        this.callback = callback;
        this.replyTo = replyTo;
        this.data = data;
    }

    @Override
    public void onServiceConnected(final ComponentName componentName, final IBinder binder) {
        try {
            // Reading the interface descriptor can throw RemoteException, which the outer catch
            // rethrows unchecked.
            if (!Intrinsics.areEqual(binder.getInterfaceDescriptor(), "android.os.IMessenger")) {
                ServiceUnbinder.unbindAndFinish(this.connectionState, this.handler, this.context, this.connection, this.callback, null);
                return;
            }
            final Message message = Message.obtain();
            message.what = 2;
            message.arg1 = 1;
            // replyTo is where the service's answer is delivered.
            message.replyTo = this.replyTo;
            final Bundle bundle = new Bundle();
            bundle.putBoolean("oneWay", true);
            bundle.putString("pkg", this.context.getPackageName());
            bundle.putBundle("data", this.data);
            message.setData(bundle);
            try {
                new Messenger(binder).send(message);
            }
            catch (final Exception ex) {
                ServiceUnbinder.unbindAndFinish(this.connectionState, this.handler, this.context, this.connection, this.callback, null);
            }
        }
        catch (final RemoteException ex) {
            throw rethrow(ex);
        }
    }

    @Override
    public void onServiceDisconnected(final ComponentName componentName) {
        // If the service goes away before replying, the pending exchange is finished with a null
        // result. If the exchange already finished, this call does nothing.
        ServiceUnbinder.unbindAndFinish(this.connectionState, this.handler, this.context, this.connection, this.callback, null);
    }

    /**
     * Rethrows a checked exception without declaring it.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(final Throwable thrown) throws T {
        throw (T) thrown;
    }
}
