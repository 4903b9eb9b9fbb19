/*
 * Wraps the doorbell configuration map. DEFAULT wraps MapsKt.emptyMap() and is what disabling
 * the doorbell caches.
 */
package app.doorbell;

import java.util.Map;

import kotlin.collections.MapsKt;

public final class ConfigHolder {
    public static final ConfigHolder DEFAULT;
    public final Object entries;

    static {
        DEFAULT = new ConfigHolder(MapsKt.emptyMap());
    }

    public ConfigHolder(final Map entries) {
        this.entries = entries;
    }
}
