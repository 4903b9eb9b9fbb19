/*
 * Stand-in for two media3 parts chosen by kind: 18 the extractor factory of progressive media (w
 * makes the extractor for an item); 29 and the three-argument form the RTSP header builder, which
 * keeps each header's values in the order added, under the header's standard name.
 */
package h4;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class p_2 {
    public final Map<String, List<String>> headers = new LinkedHashMap<>();

    public p_2(int kind) {
    }

    /** The headers every message carries: CSeq, User-Agent and, once there is one, Session. */
    public p_2(int cseq, String userAgent, String sessionId) {
        this(29);
        add("CSeq", String.valueOf(cseq));
        add("User-Agent", userAgent);
        if (sessionId != null) add("Session", sessionId);
    }

    public p_2 add(String name, String value) {
        headers.computeIfAbsent(w0.n_2.a(name.trim()), k -> new ArrayList<>()).add(value.trim());
        return this;
    }

    /** Adds "Name: value" lines; a line without a colon is skipped. */
    public void t(List<String> lines) {
        for (String line : lines) {
            String[] parts = line.split(":\\s?", 2);
            if (parts.length == 2) add(parts[0], parts[1]);
        }
    }

    public p0.h_2 w(d0.a0_2 mediaItem) {
        return new p0.h_2(mediaItem);
    }
}
