package app.doorbell;

import com.google.common.base.Preconditions;
import java.math.BigInteger;
import java.security.AlgorithmParameters;
import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.interfaces.ECPrivateKey;
import java.security.interfaces.ECPublicKey;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.ECFieldFp;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.ECParameterSpec;
import java.security.spec.ECPoint;
import java.security.spec.ECPrivateKeySpec;
import java.security.spec.ECPublicKeySpec;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.InvalidParameterSpecException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.KeyAgreement;
import javax.crypto.Mac;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import kotlin.collections.ArraysKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Charsets;

/**
 * Decrypts single-record aes128gcm Web Push payloads.
 */
public abstract class WebPushCrypto
{
    public static final byte[] INFO_WEBPUSH;
    public static final byte[] INFO_AES128GCM;
    public static final byte[] INFO_NONCE;

    static {
        INFO_WEBPUSH = "WebPush: info\u0000".getBytes(Charsets.UTF_8);
        INFO_AES128GCM = "Content-Encoding: aes128gcm\u0000".getBytes(Charsets.UTF_8);
        INFO_NONCE = "Content-Encoding: nonce\u0000".getBytes(Charsets.UTF_8);
    }

    /**
     * HKDF-SHA256 with a single expand block.
     */
    public static byte[] hkdf(final byte[] salt, final byte[] inputKey, final byte[] info, final int length) throws InvalidKeyException, NoSuchAlgorithmException {
        final Mac extract = Mac.getInstance("HmacSHA256");
        extract.init(new SecretKeySpec(salt, "HmacSHA256"));
        final byte[] pseudoRandomKey = extract.doFinal(inputKey);
        final byte[] infoBlock = ArraysKt.plus(info, new byte[] { 1 });
        final Mac expand = Mac.getInstance("HmacSHA256");
        expand.init(new SecretKeySpec(pseudoRandomKey, "HmacSHA256"));
        final byte[] output = expand.doFinal(infoBlock);
        return Arrays.copyOf(output, length);
    }

    /**
     * Parses an uncompressed P-256 point and checks that it lies on the curve.
     */
    public static ECPublicKey parsePublicKey(final byte[] encoded) throws NoSuchAlgorithmException, InvalidKeySpecException, InvalidParameterSpecException {
        if (encoded.length != 65 || encoded[0] != 4) {
            Preconditions.checkArgument(false, "bad point");
            return null;
        }
        final ECPoint ecPoint = new ECPoint(new BigInteger(1, ArraysKt.copyOfRange(encoded, 1, 33)), new BigInteger(1, ArraysKt.copyOfRange(encoded, 33, 65)));
        final AlgorithmParameters parameters = AlgorithmParameters.getInstance("EC");
        parameters.init(new ECGenParameterSpec("secp256r1"));
        final AlgorithmParameterSpec parameterSpec = parameters.getParameterSpec(ECParameterSpec.class);
        final ECParameterSpec ecParameterSpec = (ECParameterSpec)parameterSpec;
        final BigInteger p = ((ECFieldFp)ecParameterSpec.getCurve().getField()).getP();
        final BigInteger affineX = ecPoint.getAffineX();
        final BigInteger affineY = ecPoint.getAffineY();
        if (affineX.signum() < 0 || affineX.compareTo(p) >= 0 || affineY.signum() < 0 || affineY.compareTo(p) >= 0) {
            Preconditions.checkArgument(false, "range");
            return null;
        }
        final BigInteger ySquared = affineY.pow(2).mod(p);
        final BigInteger curveValue = affineX.pow(3).add(ecParameterSpec.getCurve().getA().multiply(affineX)).add(ecParameterSpec.getCurve().getB()).mod(p);
        if (!Intrinsics.areEqual(ySquared, curveValue)) {
            Preconditions.checkArgument(false, "not on curve");
            return null;
        }
        return (ECPublicKey)KeyFactory.getInstance("EC").generatePublic(new ECPublicKeySpec(ecPoint, ecParameterSpec));
    }

    public static byte[] decrypt(final byte[] receiverPrivateKey, final byte[] receiverPublicKey, final byte[] authSecret, final byte[] payload) {
        try {
            final DecryptionReason point = DecryptionReason.POINT;
            if (payload.length < 103 || payload.length > 4096) {
                throw new DecryptionException(DecryptionReason.SIZE);
            }
            if (authSecret.length != 16 || receiverPrivateKey.length != 32 || receiverPublicKey.length != 65) {
                throw new DecryptionException(DecryptionReason.KEYS);
            }
            final byte[] salt = ArraysKt.copyOfRange(payload, 0, 16);
            final int recordSize = (payload[16] & 0xFF) << 24 | (payload[17] & 0xFF) << 16 | (payload[18] & 0xFF) << 8 | (payload[19] & 0xFF);
            if (payload[20] != 65 || recordSize < 18 || payload.length - 86 > recordSize) {
                throw new DecryptionException(DecryptionReason.HEADER);
            }
            final byte[] senderKey = ArraysKt.copyOfRange(payload, 21, 86);
            final ECPublicKey senderPublicKey;
            try {
                senderPublicKey = parsePublicKey(senderKey);
            }
            catch (final GeneralSecurityException ex) {
                throw new DecryptionException(point);
            }
            catch (final IllegalArgumentException ex) {
                throw new DecryptionException(point);
            }
            final ECPrivateKey privateKey;
            try {
                final KeyFactory keyFactory = KeyFactory.getInstance("EC");
                final BigInteger secret = new BigInteger(1, receiverPrivateKey);
                final AlgorithmParameters parameters = AlgorithmParameters.getInstance("EC");
                parameters.init(new ECGenParameterSpec("secp256r1"));
                final AlgorithmParameterSpec parameterSpec = parameters.getParameterSpec(ECParameterSpec.class);
                privateKey = (ECPrivateKey)keyFactory.generatePrivate(new ECPrivateKeySpec(secret, (ECParameterSpec)parameterSpec));
            }
            catch (final GeneralSecurityException ex) {
                throw new DecryptionException(DecryptionReason.KEYS);
            }
            final byte[] plaintext;
            try {
                final KeyAgreement keyAgreement = KeyAgreement.getInstance("ECDH");
                keyAgreement.init(privateKey);
                keyAgreement.doPhase(senderPublicKey, true);
                final byte[] sharedSecret = keyAgreement.generateSecret();
                final byte[] inputKey = hkdf(authSecret, sharedSecret, ArraysKt.plus(ArraysKt.plus(INFO_WEBPUSH, receiverPublicKey), senderKey), 32);
                final byte[] contentKey = hkdf(salt, inputKey, INFO_AES128GCM, 16);
                final byte[] nonce = hkdf(salt, inputKey, INFO_NONCE, 12);
                final Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
                cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(contentKey, "AES"), new GCMParameterSpec(128, nonce));
                plaintext = cipher.doFinal(payload, 86, payload.length - 86);
            }
            catch (final GeneralSecurityException ex) {
                throw new DecryptionException(DecryptionReason.TAG);
            }
            // Skip trailing zero padding; the last remaining byte must be the 0x02 delimiter.
            int length;
            for (length = plaintext.length; length > 0 && plaintext[length - 1] == 0; length--) {}
            if (length != 0) {
                final int end = length - 1;
                if (plaintext[end] == 2) {
                    return Arrays.copyOf(plaintext, end);
                }
            }
            throw new DecryptionException(DecryptionReason.DELIMITER);
        }
        catch (final DecryptionException ex) {
            throw rethrow(ex);
        }
    }

    /**
     * Rethrows a checked exception without declaring it.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(final Throwable thrown) throws T {
        throw (T) thrown;
    }
}
