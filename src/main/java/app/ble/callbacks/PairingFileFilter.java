/*
 * Accepts files whose name starts with the "tariq-p-" prefix; the match is case-sensitive and
 * ignores directories' type.
 */
package app.ble.callbacks;

import com.velririo.app.TariqDecoy;

import java.io.File;
import java.io.FileFilter;

public final class PairingFileFilter implements FileFilter {
    @Override
    public final boolean accept(File f) {
        NoopServiceConnection decoy = TariqDecoy.decoyState;
        String filename = f.getName();
        filename.getClass();
        return filename.startsWith("tariq-p-");
    }
}
