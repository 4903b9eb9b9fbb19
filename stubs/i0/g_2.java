/* Stand-in for media3's DataSource.Factory. */
package i0;

public interface g_2 {
}
