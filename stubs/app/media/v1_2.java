/*
 * Stand-in for two media3 RTSP parts sharing fields: the message sender of a client (j the next
 * CSeq, l the client) and a response (j the status, k the headers, l the body).
 */
package app.media;

import android.net.Uri;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class v1_2 {
    public int j;
    public Object k;
    public Object l;
    private w0.a0_2 last;

    /** A request with the common headers (CSeq, User-Agent, Session, and Authorization once challenged). */
    public w0.a0_2 d(int method, String sessionId, Map<String, String> headers, Uri uri) {
        w0.m_2 client = (w0.m_2) l;
        h4.p_2 builder = new h4.p_2(j++, client.l, sessionId);
        if (client.w != null && client.s != null) {
            builder.add("Authorization", client.w.authorization(client.s, uri, method));
        }
        headers.forEach(builder::add);
        return new w0.a0_2(uri, method, new w0.n_2(builder), "");
    }

    /** Sends a request, which waits in the client's pending requests for its answer. */
    public void h(w0.a0_2 request) {
        w0.m_2 client = (w0.m_2) l;
        client.o.put(Integer.parseInt(request.c.b("CSeq")), request);
        last = request;
        List<String> lines = new ArrayList<>();
        lines.add(w0.z.g(request.b) + " " + request.a + " RTSP/1.0");
        request.c.a.asMap().forEach((name, values) -> values.forEach(value -> lines.add(name + ": " + value)));
        lines.add("");
        lines.add(request.d);
        client.r.b(lines);
    }

    /** Sends the last request again, with fresh common headers and its own others. */
    public void g() {
        Map<String, String> own = new LinkedHashMap<>();
        com.google.common.collect.Multimaps.asMap(last.c.a).forEach((name, values) -> {
            if (!Arrays.asList("CSeq", "User-Agent", "Session", "Authorization").contains(name)) {
                own.put(name, values.get(values.size() - 1));
            }
        });
        h(d(last.b, ((w0.m_2) l).t, own, last.a));
    }
}
