/*
 * Base type carrying a single mutable boolean, enabled, for subclasses.
 */
package app.ble.callbacks;

public abstract class AbstractFlagHolder {
    public boolean enabled;
}
