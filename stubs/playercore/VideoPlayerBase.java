/* Stand-in for the video player plugin's VideoPlayer: gets a player, listens to it, shows it on the producer's surface and prepares the item. */
package playercore;

import engine.PlayerApi;
import io.flutter.view.TextureRegistry.SurfaceProducer;
import media.MediaEntry;
import options.PlayerOptions;
import provider.PlayerProvider;

public abstract class VideoPlayerBase {
    public final PlayerCallbacks callbacks;
    public final SurfaceProducer surfaceProducer;
    public final PlayerApi player;

    protected VideoPlayerBase(PlayerCallbacks callbacks, MediaEntry mediaEntry, PlayerOptions options,
            SurfaceProducer surfaceProducer, PlayerProvider provider) {
        this.callbacks = callbacks;
        this.surfaceProducer = surfaceProducer;
        this.player = provider.get();
        player.setMediaItem(mediaEntry);
        player.addListener(createEventListener(player, surfaceProducer));
        if (surfaceProducer != null) player.setSurface(surfaceProducer.getSurface());
        player.prepare();
    }

    public abstract PlayerEventListener createEventListener(PlayerApi player, SurfaceProducer surfaceProducer);

    public void dispose() {
        player.release();
    }
}
