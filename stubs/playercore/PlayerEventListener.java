/* Stand-in for the video player plugin's ExoPlayerEventListener: reports initialization once, when first ready. */
package playercore;

import engine.PlayerApi;

public abstract class PlayerEventListener {
    public final PlayerApi player;
    public final PlayerCallbacks callbacks;
    private boolean initialized;

    protected PlayerEventListener(PlayerApi player, PlayerCallbacks callbacks) {
        this.player = player;
        this.callbacks = callbacks;
    }

    public abstract void reportInitialized();

    /** State 3 is ready. */
    public void onPlaybackStateChanged(int state) {
        if (state == 3 && !initialized) {
            initialized = true;
            reportInitialized();
        }
    }
}
