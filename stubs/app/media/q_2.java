/* Stand-in for media3 parts chosen by kind: the cue encoder (s) and, by kind, the load policy. */
package app.media;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.List;

public final class q_2 {
    public q_2(int kind) {
    }

    /** Encodes cues and their duration: the duration, the count, then each cue's text. */
    public static byte[] s(long durationUs, List<cues.Cue> list) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (DataOutputStream out = new DataOutputStream(bytes)) {
            out.writeLong(durationUs);
            out.writeInt(list.size());
            for (cues.Cue cue : list) out.writeUTF(String.valueOf(cue.text));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return bytes.toByteArray();
    }
}
