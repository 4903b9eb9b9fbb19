/* Stand-in for the video player plugin's ExoPlayerProvider. */
package provider;

import engine.PlayerApi;

public interface PlayerProvider {
    PlayerApi get();
}
