/*
 * Handles the reply to the doorbell request on the given looper and always ends the exchange. A
 * reply flagged unsupported finishes with a null result. Any other reply finishes with a new
 * bundle holding only its ack flag. mainHandler is passed on so that unbindAndFinish clears its
 * pending messages.
 */
package app.doorbell;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import kotlin.jvm.internal.Ref;

public final class DoorbellHandler extends Handler
{
    public final Ref.BooleanRef connectionState;
    public final Handler mainHandler;
    public final Context context;
    public final Ref.ObjectRef connection;
    public final ResultCallback callback;

    public DoorbellHandler(final Looper looper, final Ref.BooleanRef connectionState, final Handler mainHandler, final Context context, final Ref.ObjectRef connection, final ResultCallback callback) {
        super(looper);
        this.connectionState = connectionState;
        this.mainHandler = mainHandler;
        this.context = context;
        this.connection = connection;
        this.callback = callback;
    }

    @Override
    public void handleMessage(final Message message) {
        final Bundle data = message.getData();
        if (data.getBoolean("unsupported", false)) {
            ServiceUnbinder.unbindAndFinish(this.connectionState, this.mainHandler, this.context, this.connection, this.callback, null);
            return;
        }
        final Bundle bundle = new Bundle();
        // getBoolean returns false for a missing key, so a reply without ack is reported as
        // ack=false rather than null.
        bundle.putBoolean("ack", data.getBoolean("ack"));
        ServiceUnbinder.unbindAndFinish(this.connectionState, this.mainHandler, this.context, this.connection, this.callback, bundle);
    }
}
