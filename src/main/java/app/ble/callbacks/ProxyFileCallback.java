/*
 * Backs a proxy file descriptor of fixed size. Each read is answered either by positional reads on
 * a ParcelFileDescriptor (mode 0) or by repeated TariqViews.nativeStreamRead calls for a stream
 * id. The size given at construction is reported unchanged and bounds every read, and release
 * closes the descriptor only in mode 0.
 */
package app.ble.callbacks;

import android.os.ParcelFileDescriptor;
import android.os.ProxyFileDescriptorCallback;
import android.system.ErrnoException;
import android.system.Os;
import android.system.OsConstants;

import com.velririo.app.TariqViews;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.Arrays;

/**
 * Serves reads of a proxy file descriptor: mode 0 from a {@link ParcelFileDescriptor},
 * any other mode from a native stream identified by a string.
 */
public final class ProxyFileCallback extends ProxyFileDescriptorCallback {

    /** 0 reads from a file descriptor, anything else from a native stream. */
    public final int mode;
    /**
     * Length reported to the system; reads at or past it return 0.
     */
    public final long size;
    /**
     * A ParcelFileDescriptor in mode 0 and otherwise the stream id string; the casts in onRead and
     * onRelease rely on this matching mode.
     */
    public final Object source;

    public ProxyFileCallback(int mode, long size, Object source) {
        this.mode = mode;
        this.size = size;
        this.source = source;
    }

    private void clearState() {
    }

    public final long onGetSize() {
        return size;
    }

    public final int onRead(long position, int count, byte[] data) throws ErrnoException {
        if (mode == 0) {
            ParcelFileDescriptor pfd = (ParcelFileDescriptor) source;
            long size = this.size;
            if (position < 0 || position >= size) return 0;
            try {
                return Os.pread(pfd.getFileDescriptor(), data, 0, count, position);
            } catch (InterruptedIOException e) {
                throw new ErrnoException("pread", OsConstants.EINTR);
            }
        } else {
            String sid = (String) source;
            long size = this.size;
            if (position < 0 || position >= size || count <= 0) {
                return 0;
            }
            // Clamps the request to the bytes left before size; for example size 100, position 90
            // and count 50 give want 10 and a 10-byte chunk, and the chunk is never larger than 1
            // MiB.
            int want = (int) Math.min((long) count, size - position);
            byte[] chunk = new byte[Math.min(want, 1048576)];
            int got = 0;
            while (got < want) {
                int limit = Math.min(want - got, chunk.length);
                // Each pass asks for at most limit bytes at the current offset; a negative count
                // becomes EIO, zero means the end, and a short read also ends the loop.
                int n = TariqViews.nativeStreamRead(sid, got + position, chunk, limit);
                if (n < 0) {
                    throw new ErrnoException("stream", OsConstants.EIO);
                }
                if (n == 0) {
                    break;
                }
                System.arraycopy(chunk, 0, data, got, n);
                got += n;
                if (n < limit) {
                    break;
                }
            }
            // The scratch chunk is zeroed before the count of copied bytes is returned.
            Arrays.fill(chunk, (byte) 0);
            return got;
        }
    }

    public final void onRelease() {
        // Only mode 0 holds a descriptor to close.
        if (mode == 0) {
            try {
                ((ParcelFileDescriptor) source).close();
            } catch (IOException ignored) {
            }
        }
    }
}
