package app.ble.callbacks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;
import java.util.Map;

import com.velririo.app.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.doorbell.DoorbellManager;
import settings.KeepSettings;

@RunWith(RobolectricTestRunner.class)
public class PluginCallHandlerTest {
    final Application app = RuntimeEnvironment.getApplication();
    MainActivity activity;

    @Before
    @After
    public void reset() {
        DoorbellManager.cachedConfig = null;
        DoorbellManager.book = null;
        KeepSettings.keepAlive = false;
    }

    /** Plays Dart on MainActivity's keep (kind 0) or doorbell (kind 1) channel. */
    h4.l_2 call(int kind, String method, Object arguments) {
        if (activity == null) activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        return activity.flutterEngine.getDartExecutor().getBinaryMessenger().send(kind == 0 ? "com.velririo.app/keep" : "com.velririo.app/doorbell", method, arguments);
    }

    @Test
    public void keepIsStoredAndFullScreenAnswered() {
        assertEquals("success(true)", call(0, "setKeep", true).toString());
        assertTrue(KeepSettings.keepAlive);
        assertTrue(app.getSharedPreferences("tariq_keep", 0).getBoolean("keep", false));
        assertEquals("error(bad_args, setKeep, null)", call(0, "setKeep", "yes").toString());
        assertTrue(KeepSettings.keepAlive);
        // From API 34 the platform decides; Robolectric's notification service grants none.
        assertEquals("success(false)", call(0, "fullScreenAllowed", null).toString());
        assertEquals("success(true)", call(0, "openFullScreenSettings", null).toString());
        assertEquals("android.settings.MANAGE_APP_USE_FULL_SCREEN_INTENT", shadowOf(activity).getNextStartedActivity().getAction());
        assertEquals("notImplemented", call(0, "status", null).kind);
    }

    /** A book of two entries in BookCodec's form. */
    void writeBook() throws Exception {
        File book = new File(new File(app.getFilesDir(), "doorbell"), "book.bin");
        book.getParentFile().mkdirs();
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(book))) {
            out.writeInt(2);
            for (char c : new char[]{'a', 'b'}) {
                out.writeUTF(new String(new char[64]).replace('\0', c));
                out.writeUTF("channel_" + c);
                out.writeUTF("token:0123456789abcdef");
                for (int length : new int[]{32, 65, 16, 32, 65}) {
                    out.writeInt(length);
                    out.write(new byte[length]);
                }
            }
        }
    }

    @Test
    public void doorbellStatusFollowsBookAndSetOn() throws Exception {
        assertEquals("success({available=false, on=false, friends=0})", call(1, "status", null).toString());
        DoorbellManager.cachedConfig = null;
        writeBook();
        PackageInfo gms = new PackageInfo();
        gms.packageName = "com.google.android.gms";
        shadowOf(app.getPackageManager()).installPackage(gms);
        assertEquals("success({available=true, on=false, friends=2})", call(1, "status", null).toString());
        assertEquals("success(true)", call(1, "setOn", Collections.singletonMap("on", true)).toString());
        assertEquals("success({available=true, on=true, friends=2})", call(1, "status", null).toString());
        assertEquals("success(true)", call(1, "setOn", Collections.singletonMap("on", false)).toString());
        assertEquals("success({available=true, on=false, friends=0})", call(1, "status", null).toString());
        assertFalse(new File(app.getFilesDir(), "doorbell/book.bin").exists());
        DoorbellManager.cachedConfig = null;
        assertEquals(0, ((Map) DoorbellManager.INSTANCE.getConfig(app).entries).size());
        assertEquals("error(bad_args, on, null)", call(1, "setOn", Collections.emptyMap()).toString());
        assertEquals("notImplemented", call(1, "setKeep", true).kind);
    }
}
