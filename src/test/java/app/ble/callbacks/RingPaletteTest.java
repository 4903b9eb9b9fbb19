package app.ble.callbacks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;

public class RingPaletteTest {
    @Test
    public void palettesCompareByTheirFourColours() {
        RingPalette a = new RingPalette(1, 2, 3, 4);
        assertEquals(a, new RingPalette(1, 2, 3, 4));
        assertEquals(a.hashCode(), new RingPalette(1, 2, 3, 4).hashCode());
        assertNotEquals(a, new RingPalette(1, 2, 3, 5));
        assertNotEquals(a, new RingPalette(1, 2, 9, 4));
    }
}
