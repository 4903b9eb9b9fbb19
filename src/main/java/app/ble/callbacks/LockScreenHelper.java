/*
 * Lets the ring activity be shown over the lock screen and turn the screen on when it appears.
 */
package app.ble.callbacks;

import com.velririo.app.TariqRingActivity;

public abstract class LockScreenHelper {
    public static void showWhenLocked(TariqRingActivity activity) {
        activity.setShowWhenLocked(true);
    }

    public static void turnScreenOn(TariqRingActivity activity) {
        activity.setTurnScreenOn(true);
    }
}
