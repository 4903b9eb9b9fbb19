/* Stand-in for AndroidX ActivityCompat's per-version rationale check; hands on to the framework. */
package l;

import android.app.Activity;

public final class c_2 {
    private c_2() {
    }

    public static boolean a(Activity activity, String permission) {
        return activity.shouldShowRequestPermissionRationale(permission);
    }
}
