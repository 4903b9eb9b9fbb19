/*
 * The file chooser's state for one activity: the open pick or save waiting for its activity result,
 * the executors that copy picked documents and write saved bytes (io) and that wait on a copy to
 * answer it (result), and the random source of the copy folders' names.
 */
package app.files;

import android.app.Activity;

import java.security.SecureRandom;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.ble.callbacks.PendingCopy;
import app.pending.PendingFileRequest;
import kotlin.collections.CollectionsKt;

public final class FileChooserState {
    public final Activity activity;
    public final ExecutorService ioExecutor = Executors.newSingleThreadExecutor();
    public final ExecutorService resultExecutor = Executors.newSingleThreadExecutor();
    public final SecureRandom random = new SecureRandom();
    public PendingCopy pendingPick;
    public PendingFileRequest pendingSave;

    public FileChooserState(Activity activity) {
        this.activity = activity;
    }

    /**
     * Ends the chooser with its activity: a pick or save still open is answered as cancelled
     * (nothing picked, false), and a running copy is interrupted, so its waiter cleans up.
     */
    public void cancel() {
        if (pendingPick != null) pendingPick.result.success(CollectionsKt.emptyList());
        if (pendingSave != null) pendingSave.result.success(Boolean.FALSE);
        pendingPick = null;
        pendingSave = null;
        ioExecutor.shutdownNow();
        resultExecutor.shutdown();
    }

    /**
     * The last path segment of a document's name with control characters and separators replaced
     * by '_', kept to its last 100 characters; "file" when nothing usable is left.
     */
    public static String safeFileName(String name) {
        String base = name == null ? "" : name.substring(name.lastIndexOf('/') + 1).replaceAll("[\\x00-\\x1f\\x7f\\\\:]", "_");
        if (base.length() > 100) base = base.substring(base.length() - 100);
        return base.isEmpty() || base.equals(".") || base.equals("..") ? "file" : base;
    }

    public static String documentTitle(String name) {
        return safeFileName(name);
    }
}
