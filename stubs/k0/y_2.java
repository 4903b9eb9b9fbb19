/* Stand-in for media3's player component listener, and the player it belongs to. */
package k0;

public final class y_2 {
    public final Player a;

    public y_2(Player player) {
        a = player;
    }

    /** The owning player: its media metadata. */
    public static final class Player {
        public d0.d0_2 R;
    }
}
