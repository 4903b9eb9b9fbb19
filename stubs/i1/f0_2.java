/* Stand-in for media3's RtspSessionHeader: the session id (k) and its timeout in ms (j). */
package i1;

public final class f0_2 {
    public final Object k;
    public final long j;

    public f0_2(String sessionId, long timeoutMs) {
        k = sessionId;
        j = timeoutMs;
    }
}
