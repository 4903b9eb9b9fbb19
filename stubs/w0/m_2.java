/*
 * Stand-in for media3's RtspClient, for a session with one media track. Requests go out through
 * the message sender p, wait in o by CSeq for their answers, and are written as lines through r;
 * a message from the server comes in through receive, which runs it as RtspTask mode 6. The fields
 * as read there: j the session listener, k the playback listener, l the user agent, q the address,
 * s its credentials, t the session id, u the session timeout in ms, v the keep-alive, w the last
 * challenge, x the state (-1 unset, 0 init, 1 ready, 2 playing), z_2 whether a challenge was
 * answered, B a pending seek position in us.
 */
package w0;

import androidx.media3.common.C;
import android.net.Uri;
import android.util.SparseArray;

import java.io.OutputStream;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import app.ble.callbacks.RtspTask;
import app.media.v1_2;

public final class m_2 {
    public final f1.b_2 j;
    public final PlaybackListener k;
    public final String l;
    public final SparseArray<a0_2> o = new SparseArray<>();
    public final v1_2 p = new v1_2();
    public Uri q;
    public final x_2 r;
    public o0.t_2 s;
    public String t;
    public long u = 60_000;
    public l_2 v;
    public AuthChallenge w;
    public int x = -1;
    public boolean z_2;
    public long B = C.TIME_UNSET;
    /** The session description of the DESCRIBE answer. */
    public f0_2 description;
    private final o2.i_2 listener = new o2.i_2(16, null, this);

    public m_2(f1.b_2 sessionListener, PlaybackListener playbackListener, String userAgent, Uri uri,
            OutputStream out) {
        j = sessionListener;
        k = playbackListener;
        l = userAgent;
        q = uri;
        s = z.d(uri);
        r = new x_2(out);
        p.l = this;
    }

    /** Sends a request with the common headers and the ones given. */
    public void send(int method, Map<String, String> headers, Uri uri) {
        p.h(p.d(method, t, headers, uri));
    }

    /** A session starts by asking which methods the server offers. */
    public void start() {
        send(4, Collections.emptyMap(), q);
    }

    /** A message from the server, as lines. */
    public void receive(List<String> lines) {
        new RtspTask(6, listener, com.google.common.collect.ImmutableList.copyOf(lines)).run();
    }

    /** Reports a failed exchange to the session listener. */
    public static void a(m_2 client, Throwable error) {
        client.j.f(String.valueOf(error.getMessage()), error);
    }

    /** DESCRIBE was answered: without a media line there is nothing to play, else the track is set up. */
    public void described(f0_2 description) {
        this.description = description;
        if (!description.fields.containsKey("m")) {
            j.f("No playable track.", null);
            return;
        }
        x = 0;
        send(10, Collections.singletonMap("Transport", "RTP/AVP/TCP;unicast;interleaved=0-1"), q);
    }

    /** SETUP was answered: the one track is set up, so playback starts from the beginning. */
    public void b() {
        send(6, Collections.singletonMap("Range", "npt=0.000-"), q);
    }

    /** PAUSE was answered: the session is ready again, and a pending seek plays from there. */
    public void paused() {
        x = 1;
        if (B != C.TIME_UNSET) {
            send(6, Collections.singletonMap("Range", String.format(Locale.US, "npt=%.3f-", B / 1e6)), q);
        }
    }
}
