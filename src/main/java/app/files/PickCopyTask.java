/*
 * Kind 1: waits for the copy of picked documents and answers the pick on the UI thread with the
 * copied [{path, name}] list. When the copy fails or outlasts its time, it stops the copy, deletes
 * every folder and file the copy made and answers the reason as the error.
 */
package app.files;

import java.io.Closeable;
import java.io.File;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import app.ble.callbacks.CopyException;
import app.ble.callbacks.ErrorReply;
import app.ble.callbacks.PendingCopy;
import app.ble.callbacks.ResultHolder;
import app.ble.callbacks.RtspTask;
import settings.KeepSettings;

public final class PickCopyTask implements Runnable {
    /** The longest a pick's copy may take, in seconds. */
    public static final long COPY_TIMEOUT = 300;
    public final Future future;
    public final AtomicReference streamRef;
    public final List copied;
    public final FileChooserState chooser;
    public final PendingCopy pending;
    public final int kind;

    public PickCopyTask(Future future, AtomicReference streamRef, List copied, FileChooserState chooser, PendingCopy pending, int kind) {
        this.future = future;
        this.streamRef = streamRef;
        this.copied = copied;
        this.chooser = chooser;
        this.pending = pending;
        this.kind = kind;
    }

    @Override
    public void run() {
        Object value;
        try {
            value = future.get(COPY_TIMEOUT, TimeUnit.SECONDS);
        } catch (Exception e) {
            Throwable cause = e.getCause();
            value = new ErrorReply(cause instanceof CopyException ? ((CopyException) cause).reason
                    : e instanceof ExecutionException ? "unreadable" : "timeout");
            // Interrupts the copy, and closing its stream ends a read that is stuck.
            future.cancel(true);
            KeepSettings.closeFinally((Closeable) streamRef.getAndSet(null), e);
            // Newest first, so each file goes before its folder.
            synchronized (copied) {
                for (int i = copied.size() - 1; i >= 0; i--) ((File) copied.get(i)).delete();
            }
        }
        chooser.activity.runOnUiThread(new RtspTask(1, value, new ResultHolder(pending.result)));
    }
}
