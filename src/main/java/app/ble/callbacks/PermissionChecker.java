/*
 * The Wi-Fi actions that MainActivity hands to runOnWorker, by kind: 0 leaves the joined network, 1
 * makes the activity's TariqWifi (the value of its methodChannel provider), 2 hosts a hotspot and 3
 * stops hosting.
 */
package app.ble.callbacks;

import com.velririo.app.MainActivity;
import com.velririo.app.TariqWifi;

import kotlin.jvm.functions.Function0;

public final class PermissionChecker implements Function0 {
    public final MainActivity activity;
    public final int kind;

    public PermissionChecker(MainActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public Object invoke() {
        if (kind == 1) return new TariqWifi(activity);
        TariqWifi wifi = (TariqWifi) activity.methodChannel.a();
        if (kind == 0) return wifi.leave();
        return kind == 2 ? wifi.host() : wifi.stopHosting();
    }
}
