/*
 * Immutable set of four colour ints with value equality. A fifth colour, -12724596, is the same
 * for every instance and appears only in hashCode and in toString as "mint".
 */
package app.ble.callbacks;

public final class RingPalette {
    public final int bg;
    public final int raised;
    public final int text;
    public final int red;

    public RingPalette(int bg, int raised, int text, int red) {
        this.bg = bg;
        this.raised = raised;
        this.text = text;
        this.red = red;
    }

    @Override // java.lang.Object
    public final boolean equals(Object obj) {
        if (this != obj) {
            if (obj instanceof RingPalette) {
                RingPalette ringPalette = (RingPalette) obj;
                // Only the four stored fields are compared, because the fifth colour never differs
                // between instances.
                if (this.bg != ringPalette.bg || this.raised != ringPalette.raised || this.text != ringPalette.text) {
                    return false;
                }
                return this.red == ringPalette.red;
            }
            return false;
        }
        return true;
    }

    @Override // java.lang.Object
    public final int hashCode() {
        int hashCode = Integer.hashCode(this.bg) * 31;
        // The fixed colour is folded in between text and red. This shifts every hash by the same
        // amount, so equal palettes still hash equally.
        return Integer.hashCode(this.red) + ((Integer.hashCode(-12724596) + ((Integer.hashCode(this.text) + ((Integer.hashCode(this.raised) + hashCode) * 31)) * 31)) * 31);
    }

    @Override // java.lang.Object
    public final String toString() {
        return "Ring(bg=" + this.bg + ", raised=" + this.raised + ", text=" + this.text + ", mint=-12724596, red=" + this.red + ")";
    }
}
