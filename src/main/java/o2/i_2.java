/* Holds the parts of one pending answer by kind; kind 7 keeps a save request's reply in k. */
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
}
