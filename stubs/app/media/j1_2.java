/* Stand-in for media3's ProgressiveMediaSource: keeps the parts it is built from. */
package app.media;

public final class j1_2 extends a_2 {
    public final d0.a0_2 mediaItem;
    public final i0.g_2 dataSourceFactory;
    public final q_2 loadPolicy;
    public final int continueLoadingCheckIntervalBytes;

    public j1_2(d0.a0_2 mediaItem, i0.g_2 dataSourceFactory, ChannelDispatcher extractorsFactory,
            p0.h_2 extractor, q_2 loadPolicy, int continueLoadingCheckIntervalBytes, d0.p_2 format) {
        this.mediaItem = mediaItem;
        this.dataSourceFactory = dataSourceFactory;
        this.loadPolicy = loadPolicy;
        this.continueLoadingCheckIntervalBytes = continueLoadingCheckIntervalBytes;
    }
}
