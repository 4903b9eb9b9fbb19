/*
 * Installs an update APK only after a chain of checks and reports the outcome as a short string.
 * installUpdate needs a lowercase 64-digit hex hash and a file named update.apk directly inside
 * the cache's update folder. It then checks that the file's SHA-256 equals that hash, that the
 * file is the same package with a higher version code, and that its signing-certificate hash set
 * equals the installed app's. A failed check returns "refused", blocked installs return
 * "not_permitted", and a committed PackageInstaller session returns "pending". The constructor
 * stores the object in instance and attaches a ChannelDispatcher to its channel.
 */
package app.ble.callbacks;

import app.media.ChannelDispatcher;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageInstaller;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import android.net.Uri;
import android.os.Build;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodChannel;
import kotlin.collections.ArraysKt;
import kotlin.io.ByteStreamsKt;
import kotlin.jvm.internal.Intrinsics;
import settings.KeepSettings;
import kotlin.text.Regex;

import com.velririo.app.MainActivity;
import com.velririo.app.TariqApkInstallReceiver;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public final class ApkUpdateHandler {
    /**
     * The pattern admits exactly 64 lowercase hex digits, the length of a SHA-256 digest at two
     * digits per byte; an uppercase hash fails it and is refused.
     */
    public static final Regex hashPattern = new Regex("^[0-9a-f]{64}$");
    /**
     * Every construction overwrites instance, so it holds the latest handler, and volatile makes
     * that write visible to other threads.
     */
    public static volatile ApkUpdateHandler instance;
    public final Activity activity;
    public final MethodChannel channel;

    public ApkUpdateHandler(MainActivity mainActivity, BinaryMessenger messenger) {
        mainActivity.getClass();
        messenger.getClass();
        this.activity = mainActivity;
        this.channel = new MethodChannel(messenger, "com.velririo.app/apk_update");
        instance = this;
        MethodChannel methodChannel = this.channel;
        ChannelDispatcher channelDispatcher = new ChannelDispatcher(25, this);
        methodChannel.setMethodCallHandler(channelDispatcher);
    }

    /**
     * Returns the SHA-256 hex strings of the signing certificates, or an empty set when no signing
     * data is present. On API 28 and newer an APK with several signers yields its content signers,
     * and a single signer yields its certificate history, so rotated past certificates are
     * included.
     */
    public static Set signatureHashes(PackageInfo packageInfo) throws NoSuchAlgorithmException {
        Signature[] signatureArray;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            SigningInfo signingInfo = packageInfo.signingInfo;
            if (signingInfo == null) {
                return Collections.emptySet();
            }
            if (signingInfo.hasMultipleSigners()) {
                signatureArray = signingInfo.getApkContentsSigners();
            } else {
                signatureArray = signingInfo.getSigningCertificateHistory();
            }
        } else {
            signatureArray = packageInfo.signatures;
        }
        if (signatureArray != null) {
            ArrayList hashes = new ArrayList(signatureArray.length);
            int n = signatureArray.length;
            int n2 = 0;
            while (n2 < n) {
                Signature signature = signatureArray[n2];
                byte[] digest = MessageDigest.getInstance("SHA-256").digest(signature.toByteArray());
                digest.getClass();
                // Each 32-byte digest is passed with an empty separator and a ByteHexFormatter
                // that writes every byte as two hex digits, giving 64 characters per certificate.
                hashes.add(ArraysKt.joinToString(digest, "", "", "", -1, "...", new ByteHexFormatter(0)));
                ++n2;
            }
            // Since the result is a Set, the later equals ignores certificate order.
            return new HashSet(hashes);
        }
        return Collections.emptySet();
    }

    public final String installUpdate(String path, String expectedHash) throws PackageManager.NameNotFoundException, IOException, NoSuchAlgorithmException {
        if (path != null && expectedHash != null && ApkUpdateHandler.hashPattern.matches(expectedHash)) {
            Activity activity = this.activity;
            // Canonical paths resolve ".." and symbolic links, so a path that climbs out of the
            // update folder gets a different parent and is refused; an empty file is refused too.
            File updateDir = new File(activity.getCacheDir(), "tariq_update").getCanonicalFile();
            File file = new File(path);
            // only update.apk directly inside the update cache directory is accepted
            if (Intrinsics.areEqual(file.getCanonicalFile().getParentFile(), updateDir)
                    && Intrinsics.areEqual(file.getName(), "update.apk") && file.isFile() && file.length() > 0L) {
                MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");
                FileInputStream fileInputStream = new FileInputStream(file);
                try {
                    // The file is hashed in 64 KiB chunks; only the bytes actually read are fed
                    // in, and a negative count marks the end.
                    byte[] buffer = new byte[65536];
                    while (true) {
                        int read = fileInputStream.read(buffer);
                        if (read < 0) {
                            break;
                        }
                        messageDigest.update(buffer, 0, read);
                    }
                } catch (Throwable throwable) {
                    KeepSettings.closeFinally(fileInputStream, throwable);
                    throw throwable;
                }
                fileInputStream.close();
                byte[] digest = messageDigest.digest();
                digest.getClass();
                // The digest is rendered the same way as the certificate hashes, and equals is
                // case-sensitive, so both sides must be lowercase.
                if (ArraysKt.joinToString(digest, "", "", "", -1, "...", new ByteHexFormatter(1)).equals(expectedHash)) {
                    PackageManager packageManager = activity.getPackageManager();
                    packageManager.getClass();
                    int sdk = Build.VERSION.SDK_INT;
                    // GET_SIGNING_CERTIFICATES on API 28+, GET_SIGNATURES before
                    PackageInfo archiveInfo;
                    if (sdk >= Build.VERSION_CODES.P) {
                        archiveInfo = packageManager.getPackageArchiveInfo(file.getPath(), PackageManager.GET_SIGNING_CERTIFICATES);
                    } else {
                        archiveInfo = packageManager.getPackageArchiveInfo(file.getPath(), PackageManager.GET_SIGNATURES);
                    }
                    // A file the package manager cannot parse gives null and is refused.
                    if (archiveInfo != null) {
                        PackageInfo installedInfo;
                        if (sdk >= Build.VERSION_CODES.P) {
                            installedInfo = packageManager.getPackageInfo(activity.getPackageName(), PackageManager.GET_SIGNING_CERTIFICATES);
                            installedInfo.getClass();
                        } else {
                            installedInfo = packageManager.getPackageInfo(activity.getPackageName(), PackageManager.GET_SIGNATURES);
                            installedInfo.getClass();
                        }
                        // The archive must be this same package with a strictly higher version
                        // code; installed 41 with archive 41 is refused, while archive 42 goes on.
                        if (Intrinsics.areEqual(archiveInfo.packageName, activity.getPackageName()) && (sdk >= Build.VERSION_CODES.P
                                ? archiveInfo.getLongVersionCode() : archiveInfo.versionCode)
                                > (sdk >= Build.VERSION_CODES.P ? installedInfo.getLongVersionCode() : installedInfo.versionCode)) {
                            Set currentHashes = signatureHashes(installedInfo);
                            // An empty installed set is refused outright, so an archive without
                            // readable signatures can never match it.
                            if (!currentHashes.isEmpty() && signatureHashes(archiveInfo).equals(currentHashes)) {
                                String installerPackage = null;
                                try {
                                    // API 30 and newer ask getInstallSourceInfo and older versions
                                    // ask getInstallerPackageName; any failure leaves
                                    // installerPackage null, which does not block the install.
                                    installerPackage = sdk >= Build.VERSION_CODES.R
                                            ? packageManager.getInstallSourceInfo(activity.getPackageName())
                                            .getInstallingPackageName()
                                            : packageManager.getInstallerPackageName(activity.getPackageName());
                                } catch (Exception exception) {
                                    // installer unknown
                                }
                                // An app installed by this store package is never updated this
                                // way.
                                if (Intrinsics.areEqual(installerPackage, "com.android.vending")) {
                                    return "not_permitted";
                                }
                                int sdkVersion = Build.VERSION.SDK_INT;
                                // On API 26 and newer the app needs the user's permission to
                                // install packages; the settings screen for it opens and the call
                                // returns at once, without waiting for the user.
                                if (sdkVersion >= Build.VERSION_CODES.O && !packageManager.canRequestPackageInstalls()) {
                                    activity.startActivity(new Intent("android.settings.MANAGE_UNKNOWN_APP_SOURCES",
                                            Uri.parse("package:" + activity.getPackageName())));
                                    return "not_permitted";
                                }
                                PackageInstaller packageInstaller = packageManager.getPackageInstaller();
                                packageInstaller.getClass();
                                // Session mode 1 is MODE_FULL_INSTALL.
                                PackageInstaller.SessionParams params = new PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL);
                                params.setAppPackageName(activity.getPackageName());
                                if (sdkVersion >= Build.VERSION_CODES.S) {
                                    params.setRequireUserAction(PackageInstaller.SessionParams.USER_ACTION_NOT_REQUIRED);
                                }
                                int sessionId = packageInstaller.createSession(params);
                                PackageInstaller.Session session = packageInstaller.openSession(sessionId);
                                try {
                                    // The APK is written as the single entry base.apk, starting at
                                    // offset 0, with the file's full length as its size.
                                    OutputStream output = session.openWrite("base.apk", 0L, file.length());
                                    try {
                                        FileInputStream apkInput = new FileInputStream(file);
                                        try {
                                            output.getClass();
                                            ByteStreamsKt.copyTo(apkInput, output, 65536);
                                        } catch (Throwable throwable) {
                                            KeepSettings.closeFinally(apkInput, throwable);
                                            throw throwable;
                                        }
                                        apkInput.close();
                                        // fsync pushes the written bytes to disk before the stream
                                        // is closed and the session committed.
                                        session.fsync(output);
                                    } catch (Throwable throwable) {
                                        KeepSettings.closeFinally(output, throwable);
                                        throw throwable;
                                    }
                                    output.close();
                                    // 0x8000000 is FLAG_UPDATE_CURRENT, and API 31 and newer add
                                    // 33554432, FLAG_MUTABLE, because a PendingIntent there must
                                    // state its mutability; sessionId as the request code gives
                                    // each session its own PendingIntent.
                                    int flags = PendingIntent.FLAG_UPDATE_CURRENT | (sdkVersion >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE : 0);
                                    session.commit(PendingIntent.getBroadcast(activity, sessionId,
                                            new Intent(activity, TariqApkInstallReceiver.class)
                                            .setAction("com.velririo.app.APK_INSTALL_RESULT"), flags)
                                            .getIntentSender());
                                } catch (Throwable throwable) {
                                    KeepSettings.closeFinally(session, throwable);
                                    throw throwable;
                                }
                                session.close();
                                // "pending" only means the session was committed; the install
                                // result arrives later through the broadcast sender.
                                return "pending";
                            }
                        }
                    }
                }
            }
        }
        // Every failed check ends here, including a null path or hash.
        return "refused";
    }
}
