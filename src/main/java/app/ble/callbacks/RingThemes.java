/*
 * Static lookup tables for four theme names. One maps each name to a single accent colour int, the
 * other to a full RingPalette.
 */
package app.ble.callbacks;

import collections.MapUtils;

import tuples.MapEntry;

public abstract class RingThemes {
    public static final Object accentColors;
    public static final Object ringPalettes;

    static {
        accentColors = MapUtils.mapOf(new MapEntry[]{new MapEntry("deep-frost", Integer.valueOf(-15854304)), new MapEntry("netrunner", Integer.valueOf(-16316657)), new MapEntry("orbital", Integer.valueOf(-15658735)), new MapEntry("grand-tourer", Integer.valueOf(-15987959))});
        // Each palette's bg is the same value as its theme's entry in accentColors, so the two
        // maps have to be changed together.
        ringPalettes = MapUtils.mapOf(new MapEntry[]{new MapEntry("deep-frost", new RingPalette(-15854304, -15195601, -2300948, -769980)), new MapEntry("netrunner", new RingPalette(-16316657, -15395300, -1184803, -46546)), new MapEntry("orbital", new RingPalette(-15658735, -14540512, -1119514, -1948374)), new MapEntry("grand-tourer", new RingPalette(-15987959, -14869995, -1054501, -1744817))});
    }
}
