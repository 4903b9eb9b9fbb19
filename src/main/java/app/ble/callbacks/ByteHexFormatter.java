/*
 * Converts one boxed Byte into two lowercase hex digits for use as a per-byte formatter; all three
 * mode branches return the same text.
 */
package app.ble.callbacks;

import java.util.Arrays;

public final class ByteHexFormatter implements kotlin.jvm.functions.Function1 {
    public final int mode;

    public ByteHexFormatter(int mode) {
        this.mode = mode;
    }

    @Override
    public final Object invoke(Object object) {
        int mode = this.mode;
        byte b = ((Byte) object).byteValue();
        switch (mode) {
            case 0:
                // %02x reads a negative byte as unsigned, so -1 gives "ff" and 10 gives "0a".
                return String.format("%02x", Arrays.copyOf(new Object[]{b}, 1));
            case 1:
                return String.format("%02x", Arrays.copyOf(new Object[]{b}, 1));
            default:
                return String.format("%02x", Arrays.copyOf(new Object[]{b}, 1));
        }
    }
}
