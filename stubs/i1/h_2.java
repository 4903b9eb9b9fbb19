/* Stand-in for media3's binary-search seeker timestamp converter. */
package i1;

public interface h_2 {
    long i(long timeUs);
}
