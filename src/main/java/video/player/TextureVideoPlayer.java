/*
 * Video player drawn onto a Flutter surface producer. It builds its listener from the producer's
 * crop and rotation setting, and releases the producer after the base class has disposed. It also
 * responds to surface lifecycle callbacks. On cleanup the engine is detached from the surface and
 * surfaceCleanedUp is set. The next onSurfaceAvailable attaches a newly fetched surface only when
 * that flag is set, then clears it.
 */
package video.player;

import android.view.Surface;

import engine.PlayerApi;
import engine.PlayerEngine;

import io.flutter.view.TextureRegistry.SurfaceProducer;

import media.MediaEntry;

import options.PlayerOptions;

import com.google.common.base.Preconditions;

import playercore.PlayerCallbacks;
import playercore.PlayerEventListener;
import playercore.VideoPlayerBase;

import provider.PlayerProvider;

public final class TextureVideoPlayer extends VideoPlayerBase implements SurfaceProducer.Callback {
    /**
     * True between a surface cleanup and the next surface becoming available.
     */
    public boolean surfaceCleanedUp;

    public TextureVideoPlayer(PlayerCallbacks callbacks, MediaEntry mediaEntry, PlayerOptions playerOptions, SurfaceProducer surfaceProducer, PlayerProvider playerProvider) {
        super(callbacks, mediaEntry, playerOptions, surfaceProducer, playerProvider);
    }

    @Override // playercore.VideoPlayerBase
    public final PlayerEventListener createEventListener(PlayerApi player, SurfaceProducer surfaceProducer) {
        if (surfaceProducer != null) {
            return new TextureEventListener(player, this.callbacks, surfaceProducer.handlesCropAndRotation());
        }
        // Without a producer, checkArgument throws with the message and no listener is returned.
        Preconditions.checkArgument(false, "surfaceProducer cannot be null to create an ExoPlayerEventListener for TextureVideoPlayer.");
        return null;
    }

    @Override // playercore.VideoPlayerBase
    public final void dispose() {
        // Base disposal runs before the producer is released.
        super.dispose();
        this.surfaceProducer.release();
    }

    @Override // io.flutter.view.TextureRegistry.SurfaceProducer.Callback
    public final void onSurfaceAvailable() {
        // If no cleanup came first the flag is false and nothing happens, so the surface is
        // fetched again only after onSurfaceCleanup.
        if (this.surfaceCleanedUp) {
            Surface surface = this.surfaceProducer.getSurface();
            PlayerEngine playerEngine = (PlayerEngine) this.player;
            playerEngine.setSurface(surface);
            this.surfaceCleanedUp = false;
        }
    }

    @Override // io.flutter.view.TextureRegistry.SurfaceProducer.Callback
    public final void onSurfaceCleanup() {
        PlayerEngine playerEngine = (PlayerEngine) this.player;
        // Detaches the engine from the old surface before the flag marks that a new one is needed.
        playerEngine.setSurface(null);
        this.surfaceCleanedUp = true;
    }
}
