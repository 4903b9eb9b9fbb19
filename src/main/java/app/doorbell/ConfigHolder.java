/*
 * Wraps the doorbell configuration map. DEFAULT wraps NoEntriesMap.INSTANCE and is what disabling
 * the doorbell caches.
 */
package app.doorbell;

import java.util.Map;

import collections.NoEntriesMap;

public final class ConfigHolder {
    public static final ConfigHolder DEFAULT;
    public final Object entries;

    static {
        DEFAULT = new ConfigHolder(NoEntriesMap.INSTANCE);
    }

    public ConfigHolder(final Map entries) {
        this.entries = entries;
    }
}
