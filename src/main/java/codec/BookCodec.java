/*
 * Reads the doorbell book: an entry count, then per entry the DoorbellEntry constructor arguments
 * in order (friend, channel and token as UTF strings; auth secret, receiver public key, salt, VAPID
 * private and public key as length-prefixed bytes). Entries are keyed by friend.
 */
package codec;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import app.doorbell.DoorbellEntry;

public final class BookCodec {
    public Map<String, DoorbellEntry> read(final DataInputStream in) throws IOException {
        final Map<String, DoorbellEntry> entries = new LinkedHashMap<>();
        for (int i = in.readInt(); i > 0; i--) {
            final DoorbellEntry entry = new DoorbellEntry(in.readUTF(), in.readUTF(), in.readUTF(), bytes(in), bytes(in), bytes(in), bytes(in), bytes(in));
            entries.put(entry.friend, entry);
        }
        return entries;
    }

    private static byte[] bytes(final DataInputStream in) throws IOException {
        final byte[] out = new byte[in.readInt()];
        in.readFully(out);
        return out;
    }
}
