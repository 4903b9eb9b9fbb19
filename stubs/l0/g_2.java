/* Stand-in for AndroidX's API 31 outline: an update session that needs no user action. */
package l0;

import android.content.pm.PackageInstaller;

public final class g_2 {
    private g_2() {
    }

    public static void l(PackageInstaller.SessionParams params) {
        params.setRequireUserAction(PackageInstaller.SessionParams.USER_ACTION_NOT_REQUIRED);
    }
}
