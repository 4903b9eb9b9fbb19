/* Stand-in for AndroidX ActivityCompat's per-version rationale check; hands on to the framework. */
package l;

import android.app.Activity;

public final class b_2 {
    private b_2() {
    }

    public static boolean b(Activity activity, String permission) {
        return activity.shouldShowRequestPermissionRationale(permission);
    }
}
