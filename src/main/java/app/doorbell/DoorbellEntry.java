/*
 * Validated doorbell registration. The constructor stores friend, channel and the receiver key
 * material, then checks every argument and fails at the first one that does not fit. The token and
 * the VAPID keys are only checked, never stored. Entries are identified by channel alone, so
 * equals and hashCode ignore the other fields.
 */
package app.doorbell;

import com.google.common.base.Preconditions;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Regex;
import kotlin.text.StringsKt;

public final class DoorbellEntry
{
    public static final Regex CHANNEL_PATTERN;
    public static final Regex FRIEND_PATTERN;
    public static final Regex TOKEN_PATTERN;
    public final byte[] authSecret;
    public final byte[] receiverPublicKey;
    public final byte[] salt;
    public final String channel;
    public final String friend;

    static {
        // Friend is matched against 64 lowercase hex characters. Channel is matched against 8 to
        // 32 letters, digits, underscores and hyphens. Token is matched against 20 to 400 of those
        // characters plus the colon.
        FRIEND_PATTERN = new Regex("[0-9a-f]{64}");
        CHANNEL_PATTERN = new Regex("[A-Za-z0-9_-]{8,32}");
        TOKEN_PATTERN = new Regex("[A-Za-z0-9_:-]{20,400}");
    }

    public DoorbellEntry(final String friend, final String channel, final String token, final byte[] authSecret, final byte[] receiverPublicKey, final byte[] salt, final byte[] vapidPrivateKey, final byte[] vapidPublicKey) {
        this.friend = friend;
        this.channel = channel;
        this.authSecret = authSecret;
        this.receiverPublicKey = receiverPublicKey;
        this.salt = salt;
        if (!DoorbellEntry.FRIEND_PATTERN.matches(friend)) {
            Preconditions.checkArgument(false, "friend");
            throw null;
        }
        if (!DoorbellEntry.CHANNEL_PATTERN.matches(channel)) {
            Preconditions.checkArgument(false, "channel");
            throw null;
        }
        if (!DoorbellEntry.TOKEN_PATTERN.matches(token)) {
            Preconditions.checkArgument(false, "token");
            throw null;
        }
        // Required byte lengths are: auth secret 32, receiver public key 65, salt 16, then VAPID
        // private key 32 and VAPID public key 65. For example, a 16-byte auth secret reaches the
        // receiver keys branch.
        if (authSecret.length == 32 && receiverPublicKey.length == 65 && salt.length == 16) {
            if (vapidPrivateKey.length == 32 && vapidPublicKey.length == 65) {
                return;
            }
            Preconditions.checkArgument(false, "vapid keys");
            throw null;
        }
        Preconditions.checkArgument(false, "receiver keys");
        throw null;
    }

    public final boolean equals(final Object o) {
        return o instanceof DoorbellEntry && Intrinsics.areEqual(((DoorbellEntry)o).channel, this.channel);
    }

    public int hashCode() {
        return this.channel.hashCode();
    }

    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("DoorbellEntry(friend=");
        // Only the first 8 characters of friend are printed, followed by an ellipsis.
        sb.append(StringsKt.take(this.friend, 8));
        sb.append("\u2026, channel=");
        sb.append(this.channel);
        sb.append(")");
        return sb.toString();
    }
}
