/* Stand-in for media3's RtspTrackTiming: one track's RTP time (a), sequence number (b) and address (c). */
package w0;

import androidx.media3.common.C;
import android.net.Uri;

public final class c0_2 {
    public final long a;
    public final int b;
    public final Uri c;

    private c0_2(long rtpTime, int sequenceNumber, Uri uri) {
        a = rtpTime;
        b = sequenceNumber;
        c = uri;
    }

    /** Parses an RTP-Info header; a relative url is taken below the session address. */
    public static com.google.common.collect.ImmutableList a(Uri sessionUri, String rtpInfo) throws d0.i0_2 {
        com.google.common.collect.ImmutableList.Builder timings = com.google.common.collect.ImmutableList.builder();
        for (String track : rtpInfo.split(",")) {
            long rtpTime = C.TIME_UNSET;
            int sequenceNumber = -1;
            Uri uri = null;
            for (String attribute : track.trim().split(";")) {
                String[] parts = attribute.split("=", 2);
                try {
                    switch (parts[0]) {
                        case "url" -> {
                            uri = Uri.parse(parts[1]);
                            if (uri.getScheme() == null) uri = Uri.withAppendedPath(sessionUri, parts[1]);
                        }
                        case "seq" -> sequenceNumber = Integer.parseInt(parts[1]);
                        case "rtptime" -> rtpTime = Long.parseLong(parts[1]);
                        default -> throw d0.i0_2.b(parts[0], null);
                    }
                } catch (RuntimeException e) {
                    throw d0.i0_2.b(attribute, e);
                }
            }
            if (uri == null || (sequenceNumber == -1 && rtpTime == C.TIME_UNSET)) {
                throw d0.i0_2.b(track, null);
            }
            timings.add(new c0_2(rtpTime, sequenceNumber, uri));
        }
        return timings.build();
    }
}
