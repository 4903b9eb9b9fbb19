/*
 * Live views: content the native core serves to players, either as a descriptor it opened (a
 * memfd named by the view's id, handed to Dart by number) or as a stream read by id.
 */
package com.velririo.app;

import android.system.Os;

public final class TariqViews {
    private TariqViews() {
    }

    /** Reads up to limit bytes of stream sid at position into buf; the count, 0 at the end, negative on error. */
    public static native int nativeStreamRead(String sid, long position, byte[] buf, int limit);

    /** The descriptor numbered fd while it is open here as view id; null for anything else. */
    public static Integer findLiveViewFd(String fd, String id) {
        try {
            int number = Integer.parseInt(fd);
            return Os.readlink("/proc/self/fd/" + number).equals("/memfd:" + id + " (deleted)") ? number : null;
        } catch (Exception e) {
            return null;
        }
    }
}
