package com.velririo.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageInstaller;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import android.provider.Settings;

import java.io.File;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.BinaryMessenger;

@RunWith(RobolectricTestRunner.class)
public class ApkUpdateTest {
    static final String APK = "com.velririo.app/apk_update";
    MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    BinaryMessenger messenger = activity.flutterEngine.getDartExecutor().getBinaryMessenger();

    PackageInfo info(long version, String cert) {
        PackageInfo info = new PackageInfo();
        info.packageName = activity.getPackageName();
        info.setLongVersionCode(version);
        info.signingInfo = Shadow.newInstanceOf(SigningInfo.class);
        shadowOf(info.signingInfo).setSignatures(new Signature[]{new Signature(cert)});
        return info;
    }

    Object install(String path, String sha) {
        Map<String, Object> args = new HashMap<>();
        args.put("path", path);
        args.put("sha256", sha);
        return messenger.send(APK, "install", args).value;
    }

    /** The status of the last call sent back, which must be "result" on the update channel. */
    Object lastStatus() {
        Object[] sent = messenger.sentToDart.get(messenger.sentToDart.size() - 1);
        assertEquals(APK + " result", sent[0] + " " + ((MethodCall) sent[1]).method);
        return ((Map) ((MethodCall) sent[1]).arguments).get("status");
    }

    @Test
    public void installCommitsOnlyAVerifiedNewerUpdate() throws Exception {
        ShadowPackageManager pm = shadowOf(activity.getPackageManager());
        File apk = new File(activity.getCacheDir(), "tariq_update/update.apk");
        apk.getParentFile().mkdirs();
        Files.write(apk.toPath(), new byte[]{1, 2, 3});
        File stray = new File(activity.getCacheDir(), "update.apk");
        Files.copy(apk.toPath(), stray.toPath());
        StringBuilder sha = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-256").digest(new byte[]{1, 2, 3})) sha.append(String.format("%02x", b));
        pm.installPackage(info(41, "a1"));
        pm.setCanRequestPackageInstalls(true);

        // Refused: a bad hash, a file outside the update folder, the same version, another signer.
        pm.setPackageArchiveInfo(apk.getPath(), info(42, "a1"));
        assertEquals("refused", install(apk.getPath(), sha.toString().toUpperCase()));
        assertEquals("refused", install(apk.getPath(), sha.toString().replace('0', '1')));
        assertEquals("refused", install(stray.getPath(), sha.toString()));
        assertEquals("refused", install(null, sha.toString()));
        pm.setPackageArchiveInfo(apk.getPath(), info(41, "a1"));
        assertEquals("refused", install(apk.getPath(), sha.toString()));
        pm.setPackageArchiveInfo(apk.getPath(), info(42, "b2"));
        assertEquals("refused", install(apk.getPath(), sha.toString()));

        // Not permitted: installed by the store, or installs from this app not allowed yet.
        pm.setPackageArchiveInfo(apk.getPath(), info(42, "a1"));
        pm.setInstallSourceInfo(activity.getPackageName(), "com.android.vending", "com.android.vending");
        assertEquals("not_permitted", install(apk.getPath(), sha.toString()));
        pm.setInstallSourceInfo(activity.getPackageName(), null, null);
        pm.setCanRequestPackageInstalls(false);
        assertEquals("not_permitted", install(apk.getPath(), sha.toString()));
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, settings.getAction());
        assertEquals("package:" + activity.getPackageName(), settings.getDataString());
        assertEquals("opened", messenger.send(APK, "openInstallSettings", null).value);

        pm.setCanRequestPackageInstalls(true);
        assertEquals("pending", install(apk.getPath(), sha.toString()));
        // Robolectric's installer answers the commit at once, with no status: read as a failure.
        ShadowLooper.idleMainLooper();
        assertEquals("failure", lastStatus());
    }

    @Test
    public void installReceiverReportsWhatTheInstallerSays() {
        TariqApkInstallReceiver receiver = new TariqApkInstallReceiver();
        Intent consent = new Intent("android.content.pm.action.CONFIRM_INSTALL");
        receiver.onReceive(activity, new Intent().putExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_PENDING_USER_ACTION)
                .putExtra(Intent.EXTRA_INTENT, consent));
        Intent shown = shadowOf(activity).getNextStartedActivity();
        assertEquals(consent.getAction(), shown.getAction());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, shown.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
        int sent = messenger.sentToDart.size();
        receiver.onReceive(activity, new Intent().putExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_SUCCESS));
        assertEquals(sent, messenger.sentToDart.size());
        receiver.onReceive(activity, new Intent().putExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_FAILURE_ABORTED));
        assertEquals("aborted", lastStatus());
        receiver.onReceive(activity, new Intent().putExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_PENDING_USER_ACTION));
        assertEquals("failure", lastStatus());
    }
}
