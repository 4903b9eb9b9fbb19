/*
 * Both connect and disconnect events are ignored, so a binding made with this connection keeps no
 * reference to the service binder.
 */
package app.ble.callbacks;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

public final class NoopServiceConnection implements ServiceConnection {
    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
    }
}
