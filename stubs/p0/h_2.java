/* Stand-in for the extractor a progressive media source reads one media item with. */
package p0;

public final class h_2 {
    public final d0.a0_2 mediaItem;

    public h_2(d0.a0_2 mediaItem) {
        this.mediaItem = mediaItem;
    }
}
