/*
 * Immutable holder that pairs a method result with a destination directory and an int max, with
 * value-based equality, hashing and a string form.
 */
package app.ble.callbacks;

import h4.l_2;

import java.io.File;

public final class PendingCopy {
    public final l_2 result;
    public final File dest;
    public final int max;

    public PendingCopy(l_2 result, File dest, int max) {
        this.result = result;
        this.dest = dest;
        this.max = max;
    }

    @Override // java.lang.Object
    public final boolean equals(Object obj) {
        if (this != obj) {
            if (obj instanceof PendingCopy) {
                PendingCopy pendingCopy = (PendingCopy) obj;
                // Equal only when all three fields match; result and dest are dereferenced and
                // must not be null.
                if (this.result.equals(pendingCopy.result) && this.dest.equals(pendingCopy.dest) && this.max == pendingCopy.max) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    @Override // java.lang.Object
    public final int hashCode() {
        // Combines result, dest and max in field order with multiplier 31, matching the fields
        // equals compares.
        return Integer.hashCode(this.max) + ((this.dest.hashCode() + (this.result.hashCode() * 31)) * 31);
    }

    @Override // java.lang.Object
    public final String toString() {
        return "Pending(result=" + this.result + ", dest=" + this.dest + ", max=" + this.max + ")";
    }
}
