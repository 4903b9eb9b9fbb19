/*
 * Immutable metadata entry that records where a photo and a video sit, as start positions and
 * sizes, plus the photo's presentation time in microseconds. Two instances are equal only when
 * both are of exactly this class and all five longs match. The hash and string forms are built
 * from the same five fields in the same order, so equal entries always hash alike.
 */
package media.metadata;

import media.MetadataEntry;
import settings.KeepSettings;

public final class MotionPhotoMetadata implements MetadataEntry
{
    public final long photoStartPosition;
    public final long photoSize;
    public final long photoPresentationTimestampUs;
    public final long videoStartPosition;
    public final long videoSize;

    public MotionPhotoMetadata(final long photoStartPosition, final long photoSize, final long photoPresentationTimestampUs, final long videoStartPosition, final long videoSize) {
        this.photoStartPosition = photoStartPosition;
        this.photoSize = photoSize;
        this.photoPresentationTimestampUs = photoPresentationTimestampUs;
        this.videoStartPosition = videoStartPosition;
        this.videoSize = videoSize;
    }

    public boolean equals(final Object o) {
        // Comparing getClass() instead of using instanceof makes equality exact-class only. Fields
        // are compared in declaration order, and evaluation stops at the first mismatch.
        return this == o || (o != null && MotionPhotoMetadata.class == o.getClass() && this.photoStartPosition == ((MotionPhotoMetadata)o).photoStartPosition && this.photoSize == ((MotionPhotoMetadata)o).photoSize && this.photoPresentationTimestampUs == ((MotionPhotoMetadata)o).photoPresentationTimestampUs && this.videoStartPosition == ((MotionPhotoMetadata)o).videoStartPosition && this.videoSize == ((MotionPhotoMetadata)o).videoSize);
    }

    public int hashCode() {
        // Folds the five hashLong values with multiplier 31, seeded with 527, in field order. If
        // every hashLong were 0, the result would be 527 times 31 to the fourth, 486695567.
        // Reordering the fields changes the hash.
        return (((((KeepSettings.hashLong(this.photoStartPosition) + 527) * 31 + KeepSettings.hashLong(this.photoSize)) * 31 + KeepSettings.hashLong(this.photoPresentationTimestampUs)) * 31 + KeepSettings.hashLong(this.videoStartPosition)) * 31 + KeepSettings.hashLong(this.videoSize));
    }

    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("Motion photo metadata: photoStartPosition=");
        sb.append(this.photoStartPosition);
        sb.append(", photoSize=");
        sb.append(this.photoSize);
        sb.append(", photoPresentationTimestampUs=");
        sb.append(this.photoPresentationTimestampUs);
        sb.append(", videoStartPosition=");
        sb.append(this.videoStartPosition);
        sb.append(", videoSize=");
        sb.append(this.videoSize);
        return sb.toString();
    }
}
