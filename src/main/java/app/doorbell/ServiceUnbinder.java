/*
 * Single completion point for a doorbell service exchange, shared by the connection callbacks and
 * the reply handler.
 */
package app.doorbell;

import android.content.Context;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;

import java.util.regex.Pattern;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

public abstract class ServiceUnbinder
{
    public static final int ZERO = 0;

    static {
        Pattern.compile("[A-Za-z0-9_:\\-]{20,400}");
    }

    /**
     * Finishes the exchange once: drops pending timeouts, unbinds and hands the result on.
     */
    public static final void unbindAndFinish(final Ref.BooleanRef connectionState, final Handler handler, final Context context, final Ref.ObjectRef connection, final ResultCallback resultCallback, final Bundle bundle) {
        // The done flag turns every later call into a no-op, so whichever of reply, failure or
        // disconnect arrives first decides the result.
        if (connectionState.element) {
            return;
        }
        connectionState.element = true;
        handler.removeCallbacksAndMessages(null);
        // Unbind errors, including a missing connection, are swallowed. That way the result
        // callback always runs and the thread and broadcast are released.
        try {
            final Object value = connection.element;
            if (value == null) {
                Intrinsics.throwUninitializedPropertyAccessException("conn");
                throw null;
            }
            context.unbindService((ServiceConnection)value);
        }
        catch (final Exception ex) {}
        resultCallback.invoke(bundle);
    }
}
