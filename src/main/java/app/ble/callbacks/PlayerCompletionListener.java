/*
 * Frees a MediaPlayer when playback completes, skipping looping players because they keep playing.
 */
package app.ble.callbacks;

import android.media.MediaPlayer;

/**
 * Releases a non-looping player once it completes, clearing it from the holder only if it is
 * still the current player there.
 */
public final class PlayerCompletionListener implements MediaPlayer.OnCompletionListener {

    public final app.notify.CallNotifier playerHolder;

    public PlayerCompletionListener(app.notify.CallNotifier playerHolder) {
        this.playerHolder = playerHolder;
    }

    @Override
    public final void onCompletion(MediaPlayer m) {
        if (!m.isLooping()) {
            // The identity check stops a newer player already placed in playerHolder from being
            // cleared when an older one completes.
            if (playerHolder.player == m) {
                playerHolder.player = null;
            }
            m.release();
        }
    }
}
