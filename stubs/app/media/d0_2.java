/* Stand-in for media3's media load data: the data type read. */
package app.media;

public final class d0_2 {
    public final int a;

    public d0_2(int dataType) {
        a = dataType;
    }
}
