/*
 * Wraps another media period and confines what it reports to a window from startUs to endUs, where
 * an endUs of Long.MIN_VALUE leaves the end open. Preparation and track selection pass through to
 * the wrapped period with this object installed as its callback. Track selection replaces each
 * caller stream with a ClippingSampleStream wrapping the inner childStream. Enable, discontinuity,
 * seek, buffered and next-load positions coming back from the wrapped period are bounded by the
 * window before they are returned. A one-shot initial discontinuity is armed in the constructor,
 * re-decided in selectTracks, reported by the first readDiscontinuity call, cancelled by any seek.
 */
package app.media;

import androidx.media3.common.C;
import androidx.media3.common.Format;
import androidx.media3.common.MimeTypes;
import androidx.media3.common.util.Util;
import androidx.media3.exoplayer.LoadingInfo;
import androidx.media3.exoplayer.SeekParameters;
import androidx.media3.exoplayer.source.ClippingMediaSource.IllegalClippingException;
import androidx.media3.exoplayer.source.MediaPeriod;
import androidx.media3.exoplayer.source.SampleStream;
import androidx.media3.exoplayer.source.TrackGroupArray;
import androidx.media3.exoplayer.trackselection.ExoTrackSelection;
import java.io.IOException;

/**
 * A media period that wraps a provided media period and clips its sample streams to
 * provide a subset of the underlying stream.
 */
public final class ClippingMediaPeriod implements MediaPeriod, MediaPeriod.Callback {

  public final MediaPeriod mediaPeriod;

  /**
   * Set by prepare before the wrapped period is prepared; onContinueLoadingRequested and onPrepared
   * call it, so prepare must run before those callbacks arrive.
   */
  public MediaPeriod.Callback callback;
  /**
   * Parallel to the streams last passed to selectTracks; it starts empty, so a seek before any
   * selection loops over nothing.
   */
  public ClippingSampleStream[] sampleStreams;
  /**
   * Position readDiscontinuity still owes, or C.TIME_UNSET when none is pending, which is
   * the value hasPendingInitialDiscontinuity tests against.
   */
  public long pendingInitialDiscontinuityUs;
  /**
   * Last readDiscontinuity result, so the same clamped value is not reported twice in a row; a
   * seek clears it.
   */
  public long lastReturnedPositionUs;
  public long startUs;
  public long endUs;

  /** Wraps the given media period. */
  public ClippingMediaPeriod(
      MediaPeriod mediaPeriod,
      boolean enableInitialDiscontinuity,
      long startUs,
      long endUs) {
    this.mediaPeriod = mediaPeriod;
    sampleStreams = new ClippingSampleStream[0];
    // With the flag off the sentinel is stored and no initial discontinuity is armed; with it on,
    // one is armed at startUs until selectTracks or a seek changes it.
    pendingInitialDiscontinuityUs = enableInitialDiscontinuity ? startUs : C.TIME_UNSET;
    lastReturnedPositionUs = C.TIME_UNSET;
    this.startUs = startUs;
    this.endUs = endUs;
  }

  public boolean hasPendingInitialDiscontinuity() {
    return pendingInitialDiscontinuityUs != C.TIME_UNSET;
  }

  // Prepares the wrapped period with this period as its callback.
  @Override
  public void prepare(MediaPeriod.Callback callback, long positionUs) {
    this.callback = callback;
    // Passing this rather than the caller's callback routes preparation events through
    // onContinueLoadingRequested and onPrepared below.
    mediaPeriod.prepare(this, positionUs);
  }

  // Throws the stored prepare error, if any, before asking the wrapped period.
  @Override
  public void maybeThrowPrepareError() throws IOException {
    if (prepareError != null) {
      throw prepareError;
    }
    mediaPeriod.maybeThrowPrepareError();
  }

  @Override
  public TrackGroupArray getTrackGroups() {
    return mediaPeriod.getTrackGroups();
  }

  // Selects tracks on the wrapped period and wraps its streams in clipping streams.
  @Override
  public long selectTracks(
      ExoTrackSelection[] selections,
      boolean[] mayRetainStreamFlags,
      SampleStream[] streams,
      boolean[] streamResetFlags,
      long positionUs) {
    this.sampleStreams = new ClippingSampleStream[streams.length];
    SampleStream[] internalStreams = new SampleStream[streams.length];
    for (int i = 0; i < streams.length; i++) {
      this.sampleStreams[i] = (ClippingSampleStream)streams[i];
      // The wrapped period only sees its own streams, so each wrapper is unwrapped to its
      // childStream; a null slot stays null.
      internalStreams[i] = this.sampleStreams[i] != null ? this.sampleStreams[i].childStream : null;
    }
    long enablePositionUs = mediaPeriod.selectTracks(selections, mayRetainStreamFlags,
            internalStreams,
            streamResetFlags, positionUs);
    for (int i = 0; i < streams.length; i++) {
      // A slot the wrapped period cleared is cleared for the caller too.
      if (internalStreams[i] == null) {
        sampleStreams[i] = null;
      } else if (sampleStreams[i] == null || sampleStreams[i].childStream != internalStreams[i]) {
        // A new or replaced inner stream gets a fresh wrapper bound to this period; an unchanged
        // one keeps its existing wrapper.
        sampleStreams[i] = new ClippingSampleStream(this,
                internalStreams[i]);
      }
      streams[i] = sampleStreams[i];
    }
    // Keep the enable position at or after the requested position and before the clipping end.
    long duration = Math.max(enablePositionUs, positionUs);
    long enclosingPeriodEndUs = endUs;
    if (enclosingPeriodEndUs != Long.MIN_VALUE) {
      // For example, enable 3_000_000, request 5_000_000 and end 4_000_000 give max 5_000_000,
      // then min 4_000_000, so 4_000_000 is returned.
      duration = Math.min(duration, enclosingPeriodEndUs);
    }
    // The initial discontinuity survives selection only if one was still pending and
    // shouldKeepInitialDiscontinuity agrees, and it then moves to the returned position; otherwise
    // it is dropped.
    pendingInitialDiscontinuityUs =
        hasPendingInitialDiscontinuity()
                && shouldKeepInitialDiscontinuity(enablePositionUs, positionUs, selections)
            ? duration
            : C.TIME_UNSET;
    return duration;
  }

  // Returns a pending initial discontinuity first, then clamped discontinuities of the wrapped
  // period.
  @Override
  public long readDiscontinuity() {
    if (hasPendingInitialDiscontinuity()) {
      long initialDiscontinuityUs = pendingInitialDiscontinuityUs;
      // Clearing the pending value first keeps the recursive call below from taking this branch
      // again, so that call goes straight to the wrapped period.
      pendingInitialDiscontinuityUs = C.TIME_UNSET;
      lastReturnedPositionUs = initialDiscontinuityUs;
      // Always read an actual discontinuity from the child before returning it.
      long childDiscontinuityUs = readDiscontinuity();
      return childDiscontinuityUs != C.TIME_UNSET
          ? childDiscontinuityUs
          : initialDiscontinuityUs;
    }
    long discontinuityUs = mediaPeriod.readDiscontinuity();
    if (discontinuityUs == C.TIME_UNSET) {
      return C.TIME_UNSET;
    }
    long enclosingPeriodEndUs = endUs;
    // For example, a child discontinuity of 1_000_000 with startUs 2_000_000 becomes 2_000_000; a
    // second such report before any seek would then equal lastReturnedPositionUs and be swallowed.
    discontinuityUs = Math.max(discontinuityUs, startUs);
    if (enclosingPeriodEndUs != Long.MIN_VALUE) {
      discontinuityUs = Math.min(discontinuityUs, enclosingPeriodEndUs);
    }
    // A clamped position is reported only once.
    if (discontinuityUs == lastReturnedPositionUs) {
      return C.TIME_UNSET;
    }
    lastReturnedPositionUs = discontinuityUs;
    return discontinuityUs;
  }

  // Buffered position of the wrapped period, or Long.MIN_VALUE once it reaches the clipping end.
  @Override
  public long getBufferedPositionUs() {
    long bufferedPositionUs = mediaPeriod.getBufferedPositionUs();
    if (bufferedPositionUs != Long.MIN_VALUE) {
      long enclosingPeriodEndUs = endUs;
      // Long.MIN_VALUE from the wrapped period passes through unchanged; a buffered position of
      // 9_000_000 with endUs 8_000_000 also becomes Long.MIN_VALUE, marking the clip as fully
      // buffered.
      if (enclosingPeriodEndUs == Long.MIN_VALUE || bufferedPositionUs < enclosingPeriodEndUs) {
        return bufferedPositionUs;
      }
    }
    return Long.MIN_VALUE;
  }

  // Seeks the wrapped period and clamps the result to the clipping window.
  @Override
  public long seekToUs(long positionUs) {
    // A seek cancels any initial discontinuity, forgets the last reported position and clears the
    // sentEos flag on every non-null wrapper.
    pendingInitialDiscontinuityUs = C.TIME_UNSET;
    lastReturnedPositionUs = C.TIME_UNSET;
    for (ClippingSampleStream sampleStream : sampleStreams) {
      if (sampleStream != null) {
        sampleStream.sentEos = false;
      }
    }
    long seekUs = mediaPeriod.seekToUs(positionUs);
    // The wrapped period may land outside the window, so its answer is raised to startUs and, when
    // an end is set, lowered to endUs.
    long clampedSeekUs = Math.max(seekUs, startUs);
    return endUs != Long.MIN_VALUE ? Math.min(clampedSeekUs, endUs) : clampedSeekUs;
  }

  // Limits the seek tolerances so that the adjusted position stays inside the clipping window.
  @Override
  public long getAdjustedSeekPositionUs(long positionUs, SeekParameters seekParameters) {
    // A request exactly at startUs is answered with startUs without consulting the wrapped period.
    if (positionUs == startUs) {
      return startUs;
    }
    // The bounds passed are 0 and the distance back to startUs; e.g. positionUs 5_000_000, startUs
    // 4_000_000 and a tolerance of 3_000_000 give an upper bound of 1_000_000.
    long toleranceBeforeUs =
        Util.constrainValue(seekParameters.toleranceBeforeUs, /* min= */ 0, positionUs - startUs);
    long toleranceAfterUs = Util.constrainValue(seekParameters.toleranceAfterUs, /* min= */ 0,
        endUs == Long.MIN_VALUE ? Long.MAX_VALUE : endUs - positionUs);
    // The caller's parameters object is reused when neither tolerance changed.
    SeekParameters clippedSeekParameters =
        toleranceBeforeUs != seekParameters.toleranceBeforeUs
                || toleranceAfterUs != seekParameters.toleranceAfterUs
            ? new SeekParameters(toleranceBeforeUs, toleranceAfterUs)
            : seekParameters;
    return mediaPeriod.getAdjustedSeekPositionUs(positionUs, clippedSeekParameters);
  }

  // Next load position of the wrapped period, or Long.MIN_VALUE once it reaches the clipping end.
  @Override
  public long getNextLoadPositionUs() {
    long nextLoadPositionUs = mediaPeriod.getNextLoadPositionUs();
    if (nextLoadPositionUs != Long.MIN_VALUE) {
      long enclosingPeriodEndUs = endUs;
      if (enclosingPeriodEndUs == Long.MIN_VALUE || nextLoadPositionUs < enclosingPeriodEndUs) {
        return nextLoadPositionUs;
      }
    }
    return Long.MIN_VALUE;
  }

  @Override
  public boolean continueLoading(LoadingInfo loadInfo) {
    return mediaPeriod.continueLoading(loadInfo);
  }

  @Override
  public boolean isLoading() {
    return mediaPeriod.isLoading();
  }

  @Override
  public void discardBuffer(long positionUs, boolean toKeyframe) {
    mediaPeriod.discardBuffer(positionUs, toKeyframe);
  }

  @Override
  public void reevaluateBuffer(long positionUs) {
    mediaPeriod.reevaluateBuffer(positionUs);
  }

  // Callbacks from the wrapped period.

  @Override
  public void onContinueLoadingRequested(MediaPeriod source) {
    // Events from the wrapped period are re-sent with this period as the source, so listeners only
    // ever see the wrapper.
    callback.onContinueLoadingRequested(this);
  }

  @Override
  public void onPrepared(MediaPeriod mediaPeriod) {
    if (prepareError != null) {
      return;
    }
    MediaPeriod.Callback callback = this.callback;
    callback.onPrepared(this);
  }

  /**
   * When non-null, maybeThrowPrepareError throws it and onPrepared withholds the callback.
   */
  public IllegalClippingException prepareError;

  /**
   * The first argument receives the enable position from the wrapped period; e.g. enable 0 with
   * request 0 returns false, so the initial discontinuity is dropped.
   */
  private static boolean shouldKeepInitialDiscontinuity(
      long startUs, long requestPositionUs, ExoTrackSelection[] selections) {
    // Keep it when tracks were enabled before the requested position, or when they were enabled
    // after zero and a selected format is rejected by the format check below.
    if (startUs < requestPositionUs) {
      return true;
    }
    if (startUs != 0) {
      // Null selections are skipped; a single selected format that fails
      // MimeTypes.allSamplesAreSyncSamples on its fields sampleMimeType and codecs is enough to
      // return true.
      for (ExoTrackSelection trackSelection : selections) {
        if (trackSelection != null) {
          Format selectedFormat = trackSelection.getSelectedFormat();
          if (!MimeTypes.allSamplesAreSyncSamples(
              selectedFormat.sampleMimeType,
              selectedFormat.codecs)) {
            return true;
          }
        }
      }
    }
    return false;
  }
}
