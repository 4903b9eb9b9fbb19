package app.ble.callbacks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RtspTaskTest {
    final ByteArrayOutputStream out = new ByteArrayOutputStream();
    final List<String> failures = new ArrayList<>();
    final List<Object[]> plays = new ArrayList<>();

    w0.m_2 client(String uri) {
        return new w0.m_2((message, cause) -> failures.add(message),
                (startUs, timings) -> plays.add(new Object[] {startUs, timings}), "ua", Uri.parse(uri), out);
    }

    String sent() {
        String text = out.toString(StandardCharsets.UTF_8);
        out.reset();
        return text;
    }

    static List<String> msg(String... lines) {
        return Arrays.asList(lines);
    }

    @Test
    public void okAnswersMoveTheSessionFromOptionsToPlay() {
        w0.m_2 c = client("rtsp://cam.local/live");
        c.start();
        assertEquals("OPTIONS rtsp://cam.local/live RTSP/1.0\r\nCSeq: 0\r\nUser-Agent: ua\r\n\r\n", sent());
        c.receive(msg("RTSP/1.0 200 OK", "CSeq: 0", "Public: OPTIONS, DESCRIBE, SETUP, PLAY", ""));
        assertEquals("DESCRIBE rtsp://cam.local/live RTSP/1.0\r\nCSeq: 1\r\nUser-Agent: ua\r\n"
                + "Accept: application/sdp\r\n\r\n", sent());
        // the answer to an already answered CSeq is dropped
        c.receive(msg("RTSP/1.0 200 OK", "CSeq: 0", "Public: OPTIONS", ""));
        assertEquals("", sent());
        c.receive(msg("RTSP/1.0 200 OK", "cseq: 1", "", "v=0", "s=Live", "m=video 0 RTP/AVP 96"));
        sent();
        c.receive(msg("RTSP/1.0 200 OK", "CSeq: 2", "Session: 12345678;timeout=30",
                "Transport: RTP/AVP/TCP;unicast;interleaved=0-1", ""));
        assertEquals("12345678", c.t);
        assertEquals(30_000, c.u);
        sent();
        c.receive(msg("RTSP/1.0 200 OK", "CSeq: 3", "Range: npt=1.5-", "RTP-Info: url=track1;seq=7;rtptime=900", ""));
        assertEquals(1_500_000L, plays.get(0)[0]);
        w0.c0_2 timing = (w0.c0_2) ((List) plays.get(0)[1]).get(0);
        assertEquals(7, timing.b);
        assertEquals("rtsp://cam.local/live/track1", timing.c.toString());
        assertEquals(2, c.x);
        assertTrue(c.v.l);
        assertEquals(List.of(), failures);

        // a server that offers no DESCRIBE, and a failing status
        w0.m_2 other = client("rtsp://cam.local/other");
        other.start();
        other.receive(msg("RTSP/1.0 200 OK", "CSeq: 0", "Public: OPTIONS, SETUP", ""));
        other.start();
        other.receive(msg("RTSP/1.0 404 Not Found", "CSeq: 1", ""));
        assertEquals(List.of("DESCRIBE not supported.", "OPTIONS 404"), failures);
    }

    @Test
    public void unauthorizedIsRetriedOnceAndARedirectDescribesTheNewAddress() {
        w0.m_2 c = client("rtsp://me:secret@cam.local/live");
        c.send(2, Map.of("Accept", "application/sdp"), c.q);
        sent();
        c.receive(msg("RTSP/1.0 401 Unauthorized", "CSeq: 0", "WWW-Authenticate: Basic realm=\"cam\"",
                "WWW-Authenticate: Digest realm=\"cam\", nonce=\"abc\"", ""));
        String retry = sent();
        assertTrue(retry, retry.startsWith("DESCRIBE rtsp://me:secret@cam.local/live RTSP/1.0\r\nCSeq: 1\r\n"));
        assertTrue(retry, retry.contains("\r\nAuthorization: Digest ") && retry.endsWith("\r\nAccept: application/sdp\r\n\r\n"));
        c.receive(msg("RTSP/1.0 401 Unauthorized", "CSeq: 1", "WWW-Authenticate: Basic realm=\"cam\"", ""));
        assertEquals("", sent());
        assertEquals(List.of("DESCRIBE 401"), failures);

        w0.m_2 moved = client("rtsp://cam.local/live");
        moved.start();
        moved.receive(msg("RTSP/1.0 302 Moved", "CSeq: 0", "Location: rtsp://you:pw@other.local/x", ""));
        assertTrue(sent().endsWith("DESCRIBE rtsp://you:pw@other.local/x RTSP/1.0\r\nCSeq: 1\r\nUser-Agent: ua\r\n"
                + "Accept: application/sdp\r\n\r\n"));
        assertEquals("you", moved.s.a);
        moved.receive(msg("RTSP/1.0 301 Moved", "CSeq: 1", ""));
        assertEquals("Redirection without new location.", failures.get(1));
    }

    @Test
    public void aServerRequestIsAnswered405WithItsCSeq() {
        w0.m_2 c = client("rtsp://cam.local/live");
        c.t = "s1";
        c.receive(msg("GET_PARAMETER rtsp://cam.local/live RTSP/1.0", "CSeq: 7", "", ""));
        assertEquals("RTSP/1.0 405 Method Not Allowed\r\nCSeq: 7\r\nUser-Agent: ua\r\nSession: s1\r\n\r\n", sent());
        assertEquals(8, c.p.j);
        // a write failure is ignored
        new RtspTask(new w0.x_2(new OutputStream() {
            public void write(int b) throws java.io.IOException {
                throw new java.io.IOException("closed");
            }
        }), new byte[] {1}, null).run();
    }
}
