/* Stand-in for media3's MimeTypes. */
package d0;

import java.util.Arrays;
import java.util.List;

public final class h0_2 {
    private static final List<String> SYNC_ONLY = Arrays.asList("audio/mpeg", "audio/mpeg-L1",
            "audio/mpeg-L2", "audio/raw", "audio/g711-alaw", "audio/g711-mlaw", "audio/flac", "audio/ac3",
            "audio/eac3", "audio/eac3-joc");

    private h0_2() {
    }

    /** allSamplesAreSyncSamples: true for audio formats whose every sample is a key frame. */
    public static boolean a(String mimeType, String codecs) {
        if ("audio/mp4a-latm".equals(mimeType)) {
            // AAC: every sample is a sync sample except in xHE-AAC (object type 42).
            return codecs != null && codecs.startsWith("mp4a.40.") && !codecs.equals("mp4a.40.42");
        }
        return SYNC_ONLY.contains(mimeType);
    }
}
