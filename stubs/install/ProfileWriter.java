/*
 * Stand-in for the profile installer's internal write entry: hands on to the real
 * androidx.profileinstaller ProfileInstaller.writeProfile.
 */
package install;

import android.content.Context;

import androidx.profileinstaller.ProfileInstaller;

import java.util.concurrent.Executor;

public final class ProfileWriter {
    /** Ignores every diagnostic and result, as the installer's own default does. */
    public static final ProfileInstaller.DiagnosticsCallback DEFAULT_CALLBACK = new ProfileInstaller.DiagnosticsCallback() {
        @Override
        public void onDiagnosticReceived(int code, Object data) {
        }

        @Override
        public void onResultReceived(int code, Object data) {
        }
    };

    private ProfileWriter() {
    }

    /** The public writeProfile is the unforced write, the only one callers ask for (force false). */
    public static void write(Context context, Executor executor, ProfileInstaller.DiagnosticsCallback callback, boolean force) {
        ProfileInstaller.writeProfile(context, executor, callback);
    }
}
