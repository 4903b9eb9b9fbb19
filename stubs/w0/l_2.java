/* Stand-in for media3's RtspClient.KeepAliveMonitor: sends OPTIONS every interval once started (l). */
package w0;

import android.os.Handler;
import android.os.Looper;

import java.util.Collections;

public final class l_2 implements Runnable {
    public final Handler j = new Handler(Looper.getMainLooper());
    public boolean l;
    private final m_2 client;
    private final long intervalMs;

    public l_2(m_2 client, long intervalMs) {
        this.client = client;
        this.intervalMs = intervalMs;
    }

    @Override
    public void run() {
        client.send(4, Collections.emptyMap(), client.q);
        j.postDelayed(this, intervalMs);
    }
}
