/*
 * Immutable metadata entry holding one presentation time in microseconds; equality and hashing
 * depend on that value alone.
 */
package media.metadata;

import media.MetadataEntry;
import settings.KeepSettings;

public final class ThumbnailMetadata implements MetadataEntry
{
    public final long presentationTimeUs;

    public ThumbnailMetadata(final long presentationTimeUs) {
        this.presentationTimeUs = presentationTimeUs;
    }

    public final boolean equals(final Object o) {
        return this == o || (o != null && ThumbnailMetadata.class == o.getClass() && this.presentationTimeUs == ((ThumbnailMetadata)o).presentationTimeUs);
    }

    public int hashCode() {
        // Uses the same 527 seed as the motion photo entry, so the single field just adds its
        // hashLong to it.
        return KeepSettings.hashLong(this.presentationTimeUs) + 527;
    }

    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("ThumbnailMetadata: presentationTimeUs=");
        sb.append(this.presentationTimeUs);
        return sb.toString();
    }
}
