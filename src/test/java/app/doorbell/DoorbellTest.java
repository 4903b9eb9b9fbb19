package app.doorbell;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Messenger;

import com.velririo.app.TariqDaemonService;
import com.velririo.app.TariqDoorbellReceiver;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.interfaces.ECPrivateKey;
import java.security.interfaces.ECPublicKey;
import java.security.spec.ECGenParameterSpec;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;
import javax.crypto.KeyAgreement;
import javax.crypto.Mac;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import io.flutter.embedding.engine.FlutterEngine;
import remote.MessengerService;

@RunWith(RobolectricTestRunner.class)
public class DoorbellTest {
    static final String FRIEND = "0123456789abcdef0123456789abcdef0123456789abcdef0123456789abcdef";

    static DoorbellEntry entry(String friend, String channel, String token, int... lengths) {
        byte[][] b = new byte[5][];
        for (int i = 0; i < 5; i++) b[i] = new byte[lengths[i]];
        return new DoorbellEntry(friend, channel, token, b[0], b[1], b[2], b[3], b[4]);
    }

    @Test
    public void entriesAreValidatedFieldByField() {
        String token = "tok:en-0123456789_abcdef";
        DoorbellEntry ok = entry(FRIEND, "chan_0001", token, 32, 65, 16, 32, 65);
        assertEquals("DoorbellEntry(friend=01234567\u2026, channel=chan_0001)", ok.toString());
        assertEquals(ok, entry(FRIEND.replace('0', 'f'), "chan_0001", token, 32, 65, 16, 32, 65));
        Object[][] refused = {
            {"friend", FRIEND.toUpperCase(), "chan_0001", token, new int[]{32, 65, 16, 32, 65}},
            {"channel", FRIEND, "chan 01", token, new int[]{32, 65, 16, 32, 65}},
            {"token", FRIEND, "chan_0001", "short:token", new int[]{32, 65, 16, 32, 65}},
            {"receiver keys", FRIEND, "chan_0001", token, new int[]{16, 65, 16, 32, 65}},
            {"vapid keys", FRIEND, "chan_0001", token, new int[]{32, 65, 16, 32, 64}},
        };
        for (Object[] r : refused) {
            try {
                entry((String) r[1], (String) r[2], (String) r[3], (int[]) r[4]);
                throw new AssertionError(r[0]);
            } catch (IllegalArgumentException e) {
                assertEquals(r[0], e.getMessage());
            }
        }
    }

    static byte[] hkdf(byte[] salt, byte[] ikm, byte[] info, int length) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(salt, "HmacSHA256"));
        byte[] prk = mac.doFinal(ikm);
        mac.init(new SecretKeySpec(prk, "HmacSHA256"));
        mac.update(info);
        return Arrays.copyOf(mac.doFinal(new byte[]{1}), length);
    }

    static byte[] point(ECPublicKey key) {
        byte[] out = new byte[65];
        out[0] = 4;
        System.arraycopy(fixed(key.getW().getAffineX()), 0, out, 1, 32);
        System.arraycopy(fixed(key.getW().getAffineY()), 0, out, 33, 32);
        return out;
    }

    static byte[] fixed(BigInteger n) {
        byte[] b = n.toByteArray();
        byte[] out = new byte[32];
        int len = Math.min(b.length, 32);
        System.arraycopy(b, b.length - len, out, 32 - len, len);
        return out;
    }

    /** RFC 8291 aes128gcm, one record, as a push service's sender writes it. */
    static byte[] encrypt(ECPublicKey receiverKey, byte[] auth, byte[] record) throws Exception {
        byte[] receiverPublic = point(receiverKey);
        KeyPairGenerator gen = KeyPairGenerator.getInstance("EC");
        gen.initialize(new ECGenParameterSpec("secp256r1"));
        KeyPair sender = gen.generateKeyPair();
        byte[] senderPublic = point((ECPublicKey) sender.getPublic());
        KeyAgreement agreement = KeyAgreement.getInstance("ECDH");
        agreement.init(sender.getPrivate());
        agreement.doPhase(receiverKey, true);
        byte[] info = ("WebPush: info\0" + new String(receiverPublic, "ISO-8859-1") + new String(senderPublic, "ISO-8859-1")).getBytes("ISO-8859-1");
        byte[] ikm = hkdf(auth, agreement.generateSecret(), info, 32);
        byte[] salt = new byte[16];
        new java.security.SecureRandom().nextBytes(salt);
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(hkdf(salt, ikm, "Content-Encoding: aes128gcm\0".getBytes("ISO-8859-1"), 16), "AES"),
                new GCMParameterSpec(128, hkdf(salt, ikm, "Content-Encoding: nonce\0".getBytes("ISO-8859-1"), 12)));
        byte[] body = cipher.doFinal(record);
        byte[] out = new byte[86 + body.length];
        System.arraycopy(salt, 0, out, 0, 16);
        out[18] = 0x10; // record size 4096
        out[20] = 65;
        System.arraycopy(senderPublic, 0, out, 21, 65);
        System.arraycopy(body, 0, out, 86, body.length);
        return out;
    }

    static DecryptionReason refusal(byte[] priv, byte[] pub, byte[] auth, byte[] payload) {
        try {
            WebPushCrypto.decrypt(priv, pub, auth, payload);
        } catch (Exception e) {
            assertTrue(e.toString(), e instanceof DecryptionException);
            assertEquals(((DecryptionException) e).reason.name(), e.getMessage());
            return ((DecryptionException) e).reason;
        }
        throw new AssertionError("decrypted");
    }

    @Test
    public void webPushPayloadDecryptsAndEachFaultHasItsReason() throws Exception {
        KeyPairGenerator gen = KeyPairGenerator.getInstance("EC");
        gen.initialize(new ECGenParameterSpec("secp256r1"));
        KeyPair receiver = gen.generateKeyPair();
        byte[] priv = fixed(((ECPrivateKey) receiver.getPrivate()).getS());
        byte[] pub = point((ECPublicKey) receiver.getPublic());
        byte[] auth = new byte[16];
        new java.security.SecureRandom().nextBytes(auth);
        byte[] payload = encrypt((ECPublicKey) receiver.getPublic(), auth, "{\"ring\":1}\u0002\0\0\0".getBytes("UTF-8"));
        assertArrayEquals("{\"ring\":1}".getBytes("UTF-8"), WebPushCrypto.decrypt(priv, pub, auth, payload));

        assertEquals(DecryptionReason.SIZE, refusal(priv, pub, auth, Arrays.copyOf(payload, 102)));
        assertEquals(DecryptionReason.KEYS, refusal(priv, pub, Arrays.copyOf(auth, 15), payload));
        byte[] header = payload.clone();
        header[20] = 64;
        assertEquals(DecryptionReason.HEADER, refusal(priv, pub, auth, header));
        byte[] offCurve = payload.clone();
        offCurve[85] ^= 1;
        assertEquals(DecryptionReason.POINT, refusal(priv, pub, auth, offCurve));
        byte[] tag = payload.clone();
        tag[tag.length - 1] ^= 1;
        assertEquals(DecryptionReason.TAG, refusal(priv, pub, auth, tag));
        assertEquals(DecryptionReason.DELIMITER, refusal(priv, pub, auth, encrypt((ECPublicKey) receiver.getPublic(), auth, "{\"ring\":1}\u0001\0".getBytes("UTF-8"))));
    }

    /** Delivers the doorbell push, the given remote standing for Play services; returns its pending result. */
    static BroadcastReceiver.PendingResult push(IBinder remote, Bundle data) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MessengerService.class), remote);
        Intent push = new Intent(TariqDoorbellReceiver.ACTION).setPackage(app.getPackageName());
        if (data != null) push.putExtras(data);
        app.sendBroadcast(push);
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(shadowOf(app).getReceiversForIntent(push).get(0)).getOriginalPendingResult();
    }

    @Test
    public void exchangeFinishesOnceOnReplyFailureAndDisconnect() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        IBinder service = Robolectric.buildService(MessengerService.class).create().get().onBind(null);
        IBinder silent = new Messenger(new Handler(Looper.getMainLooper())).getBinder();
        // Acked and unsupported replies, a binder that is no Messenger, a remote that never answers.
        Object[][] runs = {{service, new Bundle()}, {service, null}, {new Binder(), new Bundle()}, {silent, new Bundle()}};
        for (int i = 0; i < runs.length; i++) {
            BroadcastReceiver.PendingResult result = push((IBinder) runs[i][0], (Bundle) runs[i][1]);
            Future<?> finished = shadowOf(result).getFuture();
            if (runs[i][0] == silent) {
                assertFalse(finished.isDone());
                List<ServiceConnection> bound = shadowOf(app).getBoundServiceConnections();
                bound.get(bound.size() - 1).onServiceDisconnected(null);
            }
            finished.get(5, TimeUnit.SECONDS);
            DoorbellServiceConnection conn = (DoorbellServiceConnection) shadowOf(app).getUnboundServiceConnections().get(i);
            assertSame(result, conn.callback.task.pendingResult);
            conn.callback.task.thread.join(5000);
            assertFalse("run " + i, conn.callback.task.thread.isAlive());
            conn.onServiceDisconnected(null);
            assertEquals(i + 1, shadowOf(app).getUnboundServiceConnections().size());
        }
    }

    @Test
    public void wakeStartsTheServiceAndBootsOneEngineUntilItsRelease() {
        Application app = RuntimeEnvironment.getApplication();
        DoorbellManager.engine = null;
        new DoorbellTask(app, 0).run();
        FlutterEngine engine = DoorbellManager.engine;
        assertEquals("doorbellWakeMain", engine.getDartExecutor().running.dartEntrypointFunctionName);
        assertEquals(TariqDaemonService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        new DoorbellTask(app, 0).run();
        assertSame(engine, DoorbellManager.engine);
        assertEquals(TariqDaemonService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(119));
        assertSame(engine, DoorbellManager.engine);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(DoorbellManager.engine);
        assertTrue(engine.destroyed);
    }
}
