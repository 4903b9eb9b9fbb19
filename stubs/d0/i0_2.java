/* Stand-in for media3's ParserException. */
package d0;

import java.io.IOException;

public final class i0_2 extends IOException {
    private i0_2(String message, Throwable cause) {
        super(message, cause);
    }

    /** createForMalformedManifest */
    public static i0_2 b(String message, Throwable cause) {
        return new i0_2(message, cause);
    }
}
