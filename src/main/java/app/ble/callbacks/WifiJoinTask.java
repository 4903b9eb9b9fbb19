/*
 * Runs a Wi-Fi join for fixed credentials: invoke() casts activity.methodChannel.a() to TariqWifi and
 * returns whatever its join returns for the stored ssid and password.
 */
package app.ble.callbacks;

import com.velririo.app.MainActivity;
import com.velririo.app.TariqWifi;

import kotlin.jvm.functions.Function0;

/** Joins a Wi-Fi network with the given credentials. */
public final class WifiJoinTask implements Function0 {

    public final MainActivity activity;
    public final String ssid;
    public final String password;

    public WifiJoinTask(MainActivity activity, String ssid, String password) {
        this.activity = activity;
        this.ssid = ssid;
        this.password = password;
    }

    @Override
    public final Object invoke() {
        MainActivity activity = this.activity;
        return ((TariqWifi) activity.methodChannel.a()).join(ssid, password);
    }
}
