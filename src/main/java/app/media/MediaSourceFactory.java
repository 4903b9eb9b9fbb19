/*
 * Builds media sources for media items by pairing the given data source factory with defaults
 * fixed in the constructor: a ChannelDispatcher of kind 0 wrapping the error target, an extractor
 * factory, a load policy and a check interval. b hands all of these to a new j1_2, together with
 * an extractor made for the item.
 */
package app.media;

import java.util.Objects;

/** Factory for constructing MediaSources with required underlying dependencies. */
public final class MediaSourceFactory implements g0_2 {
  public final i0.g_2 dataSourceFactory;
  public final ChannelDispatcher loadErrorHandler;

  public final h4.p_2 extractorFactory;
  public final q_2 loadPolicy;
  public final int continueLoadingCheckIntervalBytes;

  /**
   * Creates a new instance.
   *
   * @param dataSourceFactory A data source factory that will be used to access the data.
   */
  public MediaSourceFactory(i0.g_2 dataSourceFactory, i1.m_2 errorTarget) {
    // Kind 0 has no case of its own in ChannelDispatcher, so every method of this dispatcher takes
    // its default branch.
    ChannelDispatcher initialLoadErrorHandler = new ChannelDispatcher(0, errorTarget);
    h4.p_2 initialFactory = new h4.p_2(18);
    q_2 initialLoadPolicy = new q_2(6);
    this.dataSourceFactory = dataSourceFactory;
    loadErrorHandler = initialLoadErrorHandler;
    extractorFactory = initialFactory;
    loadPolicy = initialLoadPolicy;
    // 1024 * 1024 = 1,048,576 bytes.
    continueLoadingCheckIntervalBytes = 1024 * 1024;
  }

  @Override
  public a_2 b(
      d0.a0_2 mediaItem) {

    // An item whose b field is null fails here with NullPointerException, before any extractor is
    // created.
    Objects.requireNonNull(mediaItem.b);

    p0.h_2 progressiveMediaExtractor =
        extractorFactory.w(mediaItem);
    return new j1_2(
        mediaItem,
        dataSourceFactory,
        loadErrorHandler,
        progressiveMediaExtractor,
        loadPolicy,
        continueLoadingCheckIntervalBytes,
        null);
  }
}
