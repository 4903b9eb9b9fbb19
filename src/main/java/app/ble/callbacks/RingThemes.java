/*
 * Static lookup tables for four theme names. One maps each name to a single accent colour int, the
 * other to a full RingPalette.
 */
package app.ble.callbacks;

import kotlin.collections.MapsKt;

import kotlin.Pair;

public abstract class RingThemes {
    public static final Object accentColors;
    public static final Object ringPalettes;

    static {
        accentColors = MapsKt.mapOf(new Pair[]{new Pair("deep-frost", Integer.valueOf(-15854304)), new Pair("netrunner", Integer.valueOf(-16316657)), new Pair("orbital", Integer.valueOf(-15658735)), new Pair("grand-tourer", Integer.valueOf(-15987959))});
        // Each palette's bg is the same value as its theme's entry in accentColors, so the two
        // maps have to be changed together.
        ringPalettes = MapsKt.mapOf(new Pair[]{new Pair("deep-frost", new RingPalette(-15854304, -15195601, -2300948, -769980)), new Pair("netrunner", new RingPalette(-16316657, -15395300, -1184803, -46546)), new Pair("orbital", new RingPalette(-15658735, -14540512, -1119514, -1948374)), new Pair("grand-tourer", new RingPalette(-15987959, -14869995, -1054501, -1744817))});
    }
}
