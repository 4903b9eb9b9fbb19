/* Stand-in for AndroidX ActivityCompat's per-version rationale check; hands on to the framework. */
package l;

import android.app.Activity;

public final class a_2 {
    private a_2() {
    }

    public static boolean c(Activity activity, String permission) {
        return activity.shouldShowRequestPermissionRationale(permission);
    }
}
