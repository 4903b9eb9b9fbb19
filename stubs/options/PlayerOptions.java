/* Stand-in for the video player plugin's VideoPlayerOptions. */
package options;

public final class PlayerOptions {
}
