/* Stand-in for media3's ExtractorsFactory. */
package i1;

public interface m_2 {
}
