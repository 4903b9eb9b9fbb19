/* Stand-in for an AndroidX compat call (API 33): keeps the activity out of the recents screenshots. */
package g1;

import android.app.Activity;

public final class a0_2 {
    private a0_2() {
    }

    public static void w(Activity activity) {
        activity.setRecentsScreenshotEnabled(false);
    }
}
