/*
 * Wraps another media period and confines what it reports to a window from startUs to endUs, where
 * an endUs of Long.MIN_VALUE leaves the end open. Preparation and track selection pass through to
 * the wrapped period with this object installed as its callback. Track selection replaces each
 * caller stream with an e_2 that holds the wrapped stream in its field j. Enable, discontinuity,
 * seek, buffered and next-load positions coming back from the wrapped period are bounded by the
 * window before they are returned. A one-shot initial discontinuity is armed in the constructor,
 * re-decided in k, reported by the first j call and cancelled by any seek.
 */
package app.media;

import java.io.IOException;

/**
 * A media period that wraps a provided media period and clips its sample streams to
 * provide a subset of the underlying stream.
 */
public final class ClippingMediaPeriod implements f0_2, e0_2 {

  public final f0_2 mediaPeriod;

  /**
   * Set by w before the wrapped period is prepared; g and i call it, so w must run before those
   * callbacks arrive.
   */
  public e0_2 callback;
  /**
   * Parallel to the streams array last passed to k; it starts empty, so a seek before any
   * selection loops over nothing.
   */
  public e_2[] sampleStreams;
  /**
   * Position that j still has to report, or -9223372036854775807 when none is pending, which is
   * the value hasPendingInitialDiscontinuity tests against.
   */
  public long pendingInitialDiscontinuityUs;
  /**
   * Last position handed out by j, so the same clamped value is not reported twice in a row; a
   * seek clears it.
   */
  public long lastReturnedPositionUs;
  public long startUs;
  public long endUs;

  /** Wraps the given media period. */
  public ClippingMediaPeriod(
      f0_2 mediaPeriod,
      boolean enableInitialDiscontinuity,
      long startUs,
      long endUs) {
    this.mediaPeriod = mediaPeriod;
    sampleStreams = new e_2[0];
    // With the flag off the sentinel is stored and no initial discontinuity is armed; with it on,
    // one is armed at startUs until k or a seek changes it.
    pendingInitialDiscontinuityUs = enableInitialDiscontinuity ? startUs : -9223372036854775807L;
    lastReturnedPositionUs = -9223372036854775807L;
    this.startUs = startUs;
    this.endUs = endUs;
  }

  public boolean hasPendingInitialDiscontinuity() {
    return pendingInitialDiscontinuityUs != -9223372036854775807L;
  }

  // Prepares the wrapped period with this period as its callback.
  @Override
  public void w(e0_2 callback, long positionUs) {
    this.callback = callback;
    // Passing this rather than the caller's callback routes preparation events through g and i
    // below.
    mediaPeriod.w(this, positionUs);
  }

  // Throws the stored prepare error, if any, before asking the wrapped period.
  @Override
  public void p() throws IOException {
    if (prepareError != null) {
      throw prepareError;
    }
    mediaPeriod.p();
  }

  @Override
  public z1_2 m() {
    return mediaPeriod.m();
  }

  // Selects tracks on the wrapped period and wraps its streams in clipping streams.
  @Override
  public long k(
      d1.u[] selections,
      boolean[] mayRetainStreamFlags,
      q1_2[] streams,
      boolean[] streamResetFlags,
      long positionUs) {
    this.sampleStreams = new e_2[streams.length];
    q1_2[] internalStreams = new q1_2[streams.length];
    for (int i = 0; i < streams.length; i++) {
      this.sampleStreams[i] = (e_2)streams[i];
      // The wrapped period only sees its own streams, so each wrapper is unwrapped through its j
      // field; a null slot stays null.
      internalStreams[i] = this.sampleStreams[i] != null ? this.sampleStreams[i].j : null;
    }
    long enablePositionUs = mediaPeriod.k(selections, mayRetainStreamFlags, internalStreams,
            streamResetFlags, positionUs);
    for (int i = 0; i < streams.length; i++) {
      // A slot the wrapped period cleared is cleared for the caller too.
      if (internalStreams[i] == null) {
        sampleStreams[i] = null;
      } else if (sampleStreams[i] == null || sampleStreams[i].j != internalStreams[i]) {
        // A new or replaced inner stream gets a fresh wrapper bound to this period; an unchanged
        // one keeps its existing wrapper.
        sampleStreams[i] = new e_2(this,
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
            : -9223372036854775807L;
    return duration;
  }

  // Returns a pending initial discontinuity first, then clamped discontinuities of the wrapped
  // period.
  @Override
  public long j() {
    if (hasPendingInitialDiscontinuity()) {
      long initialDiscontinuityUs = pendingInitialDiscontinuityUs;
      // Clearing the pending value first keeps the recursive call below from taking this branch
      // again, so that call goes straight to the wrapped period.
      pendingInitialDiscontinuityUs = -9223372036854775807L;
      lastReturnedPositionUs = initialDiscontinuityUs;
      // Always read an actual discontinuity from the child before returning it.
      long childDiscontinuityUs = j();
      return childDiscontinuityUs != -9223372036854775807L
          ? childDiscontinuityUs
          : initialDiscontinuityUs;
    }
    long discontinuityUs = mediaPeriod.j();
    if (discontinuityUs == -9223372036854775807L) {
      return -9223372036854775807L;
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
      return -9223372036854775807L;
    }
    lastReturnedPositionUs = discontinuityUs;
    return discontinuityUs;
  }

  // Buffered position of the wrapped period, or Long.MIN_VALUE once it reaches the clipping end.
  @Override
  public long f() {
    long bufferedPositionUs = mediaPeriod.f();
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
  public long q(long positionUs) {
    // A seek cancels any initial discontinuity, forgets the last reported position and clears the
    // k flag on every non-null wrapper.
    pendingInitialDiscontinuityUs = -9223372036854775807L;
    lastReturnedPositionUs = -9223372036854775807L;
    for (e_2 sampleStream : sampleStreams) {
      if (sampleStream != null) {
        sampleStream.k = false;
      }
    }
    long seekUs = mediaPeriod.q(positionUs);
    // The wrapped period may land outside the window, so its answer is raised to startUs and, when
    // an end is set, lowered to endUs.
    long clampedSeekUs = Math.max(seekUs, startUs);
    return endUs != Long.MIN_VALUE ? Math.min(clampedSeekUs, endUs) : clampedSeekUs;
  }

  // Limits the seek tolerances so that the adjusted position stays inside the clipping window.
  @Override
  public long b(long positionUs, k0.m1 seekParameters) {
    // A request exactly at startUs is answered with startUs without consulting the wrapped period.
    if (positionUs == startUs) {
      return startUs;
    }
    // The bounds passed are 0 and the distance back to startUs; e.g. positionUs 5_000_000, startUs
    // 4_000_000 and a tolerance of 3_000_000 give an upper bound of 1_000_000.
    long toleranceBeforeUs = g0.j0_2.k(seekParameters.a, /* min= */ 0, positionUs - startUs);
    long toleranceAfterUs = g0.j0_2.k(seekParameters.b, /* min= */ 0,
        endUs == Long.MIN_VALUE ? Long.MAX_VALUE : endUs - positionUs);
    // The caller's parameters object is reused when neither tolerance changed.
    k0.m1 clippedSeekParameters =
        toleranceBeforeUs != seekParameters.a || toleranceAfterUs != seekParameters.b
            ? new k0.m1(toleranceBeforeUs, toleranceAfterUs)
            : seekParameters;
    return mediaPeriod.b(positionUs, clippedSeekParameters);
  }

  // Next load position of the wrapped period, or Long.MIN_VALUE once it reaches the clipping end.
  @Override
  public long o() {
    long nextLoadPositionUs = mediaPeriod.o();
    if (nextLoadPositionUs != Long.MIN_VALUE) {
      long enclosingPeriodEndUs = endUs;
      if (enclosingPeriodEndUs == Long.MIN_VALUE || nextLoadPositionUs < enclosingPeriodEndUs) {
        return nextLoadPositionUs;
      }
    }
    return Long.MIN_VALUE;
  }

  @Override
  public boolean t(k0.n0_2 loadInfo) {
    return mediaPeriod.t(loadInfo);
  }

  @Override
  public boolean c() {
    return mediaPeriod.c();
  }

  @Override
  public void r(long positionUs) {
    mediaPeriod.r(positionUs);
  }

  @Override
  public void v(long positionUs) {
    mediaPeriod.v(positionUs);
  }

  // Callbacks from the wrapped period.

  @Override
  public void g(s1_2 source) {
    // Events from the wrapped period are re-sent with this period as the source, so listeners only
    // ever see the wrapper.
    callback.g(this);
  }

  @Override
  public void i(f0_2 mediaPeriod) {
    if (prepareError != null) {
      return;
    }
    e0_2 callback = this.callback;
    callback.i(this);
  }

  /**
   * When non-null, p throws it and i withholds the preparation callback.
   */
  public i_2 prepareError;

  /**
   * The first argument receives the enable position from the wrapped period; e.g. enable 0 with
   * request 0 returns false, so the initial discontinuity is dropped.
   */
  private static boolean shouldKeepInitialDiscontinuity(
      long startUs, long requestPositionUs, d1.u[] selections) {
    // Keep it when tracks were enabled before the requested position, or when they were enabled
    // after zero and a selected format is rejected by the format check below.
    if (startUs < requestPositionUs) {
      return true;
    }
    if (startUs != 0) {
      // Null selections are skipped; a single selected format that fails d0.h0_2.a on its fields n
      // and k is enough to return true.
      for (d1.u trackSelection : selections) {
        if (trackSelection != null) {
          d0.p_2 selectedFormat = trackSelection.k();
          if (!d0.h0_2.a(
              selectedFormat.n,
              selectedFormat.k)) {
            return true;
          }
        }
      }
    }
    return false;
  }
}
