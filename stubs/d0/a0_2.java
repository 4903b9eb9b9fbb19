/* Stand-in for media3's MediaItem: b is its local configuration, here the address to play, or null. */
package d0;

import android.net.Uri;

public final class a0_2 {
    public final Uri b;

    public a0_2(Uri uri) {
        b = uri;
    }
}
