/* Stand-in for media3's Player.Listener: each event does nothing unless overridden. */
package d0;

import java.util.List;

public interface m0_2 {
    default void g(d0_2 mediaMetadata) {
    }

    default void d(e_2 availableCommands) {
    }

    default void o(List cues) {
    }

    default void D(f0_2 playbackParameters) {
    }

    default void w(f0.c_2 cueGroup) {
    }
}
