/*
 * Holds the parts of one pending answer by kind; kind 7 keeps a save request's reply in k, kind 15
 * an RTSP DESCRIBE answer (headers in k, session description in l). Kind 16 is the RTSP message
 * listener of the client in l, which G and H tell of DESCRIBE and PAUSE answers.
 */
package o2;

public final class i_2 {
    public final int j;
    public final Object k;
    public final Object l;

    public i_2(int j, Object k, Object l) {
        this.j = j;
        this.k = k;
        this.l = l;
    }

    public void G(i_2 describeResponse) {
        ((w0.m_2) l).described((w0.f0_2) describeResponse.l);
    }

    public void H() {
        ((w0.m_2) l).paused();
    }
}
