/* Stand-in for media3's Metadata.Entry. */
package media;

public interface MetadataEntry {
}
