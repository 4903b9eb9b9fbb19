/* Stand-in for a media3 loader that e points at an address; r is cleared before each such call. */
package r0;

import android.net.Uri;

public abstract class b_2 {
    public boolean r;

    public abstract void e(Uri uri);
}
