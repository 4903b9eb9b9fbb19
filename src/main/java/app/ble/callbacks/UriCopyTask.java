/*
 * Copies each content URI in a batch into its own new subdirectory under the pending destination,
 * and returns one map per file holding the copied path and cleaned name. For each URI it first
 * asks the content resolver for a display name and size, rejects a known size over the limit, and
 * creates a "p-" directory with a random suffix. It then streams the bytes across, checking for
 * thread interruption and the running total as it goes. Every directory and file it creates is
 * added to the shared copied list before writing starts. While a copy runs, the open input stream
 * is held in streamRef.
 */
package app.ble.callbacks;

import android.app.Activity;
import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;

import app.files.FileChooserState;

import settings.KeepSettings;

import kotlin.Pair;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

public final class UriCopyTask implements Callable {
    public final ArrayList uris;
    public final FileChooserState host;
    public final PendingCopy pending;
    /**
     * Holds the input stream currently being read, and null at all other times.
     */
    public final AtomicReference streamRef;
    /**
     * Gets every directory and target file in the order they are created, whether or not their
     * copy later succeeds.
     */
    public final List copied;

    public UriCopyTask(ArrayList uris, FileChooserState host, PendingCopy pending, AtomicReference streamRef, List copied) {
        this.uris = uris;
        this.host = host;
        this.pending = pending;
        this.streamRef = streamRef;
        this.copied = copied;
    }

    @Override // java.util.concurrent.Callable
    public final Object call() throws CopyException {
        ArrayList uris = this.uris;
        ArrayList results = new ArrayList(CollectionsKt.collectionSizeOrDefault(uris, 10));
        int size = uris.size();
        int i = 0;
        while (i < size) {
            Object obj = uris.get(i);
            i++;
            Uri uri = (Uri) obj;
            File dest = this.pending.dest;
            List copied = this.copied;
            FileChooserState host = this.host;
            Activity activity = host.activity;
            ContentResolver contentResolver = activity.getContentResolver();
            // A size of -1 means unknown, so the early size check passes and only the byte count
            // during streaming enforces the limit.
            long fileSize = -1;
            String displayName = null;
            // Any exception from the query or cursor is swallowed. The name stays null and the
            // size stays -1, and the copy still goes ahead.
            try {
                Cursor cursor = contentResolver.query(uri, new String[]{"_display_name", "_size"}, null, null, null);
                if (cursor != null) {
                    try {
                        if (cursor.moveToFirst()) {
                            int nameIndex = cursor.getColumnIndex("_display_name");
                            int sizeIndex = cursor.getColumnIndex("_size");
                            displayName = (nameIndex < 0 || cursor.isNull(nameIndex)) ? null : cursor.getString(nameIndex);
                            if (sizeIndex >= 0 && !cursor.isNull(sizeIndex)) {
                                fileSize = cursor.getLong(sizeIndex);
                            }
                        }
                    } catch (Throwable th) {
                        KeepSettings.closeFinally(cursor, th);
                        throw th;
                    }
                    cursor.close();
                }
            } catch (Exception unused) {
            }
            // Files above 512 MiB are rejected
            if (fileSize > 536870912) {
                throw new CopyException("too_large");
            }
            String fileName = FileChooserState.safeFileName(displayName);
            byte[] randomBytes = new byte[8];
            SecureRandom secureRandom = host.random;
            secureRandom.nextBytes(randomBytes);
            // The eight random bytes are each formatted by ByteHexFormatter and joined with no
            // separator, giving each file a fresh directory name.
            String dirName = "p-".concat(ArraysKt.joinToString(randomBytes, "", "", "", -1, "...", new ByteHexFormatter(2)));
            File dir = new File(dest, dirName);
            // mkdir returns false if the directory already exists or the parent is missing, and
            // either case is reported as "unreadable".
            if (!dir.mkdir()) {
                throw new CopyException("unreadable");
            }
            // Both paths are recorded before any bytes are written, so a copy that fails partway
            // still leaves them in the list.
            copied.add(dir);
            File target = new File(dir, fileName);
            copied.add(target);
            InputStream inputStream = null;
            try {
                inputStream = contentResolver.openInputStream(uri);
            } catch (Exception unused) {
            }
            if (inputStream == null) {
                throw new CopyException("unreadable");
            }
            AtomicReference streamRef = this.streamRef;
            streamRef.set(inputStream);
            // Copy with both streams closed; I/O failures become "timeout" when interrupted, else "unreadable"
            try {
                try {
                    FileOutputStream fileOutputStream = new FileOutputStream(target);
                    try {
                        byte[] buffer = new byte[65536];
                        long total = 0;
                        while (true) {
                            // Interruption is checked before every 64 KiB read, so a cancelled
                            // copy stops within one chunk.
                            if (Thread.currentThread().isInterrupted()) {
                                throw new CopyException("timeout");
                            }
                            int read = inputStream.read(buffer);
                            if (read < 0) {
                                break;
                            }
                            total += read;
                            // The reported size may be absent or wrong, so the real count is
                            // checked too. A stream of exactly 536870912 bytes passes, and one
                            // more byte throws "too_large".
                            if (total > 536870912) {
                                throw new CopyException("too_large");
                            }
                            fileOutputStream.write(buffer, 0, read);
                        }
                        // Forces the written data to storage before the stream is closed.
                        fileOutputStream.getFD().sync();
                    } catch (Throwable th) {
                        KeepSettings.closeFinally(fileOutputStream, th);
                        throw th;
                    }
                    fileOutputStream.close();
                } catch (Throwable th2) {
                    KeepSettings.closeFinally(inputStream, th2);
                    throw th2;
                }
                inputStream.close();
            } catch (IOException e) {
                // A CopyException thrown inside the loop is not an IOException, so it passes
                // through unchanged. Only real I/O errors are mapped here.
                throw new CopyException(Thread.currentThread().isInterrupted() ? "timeout" : "unreadable");
            } finally {
                // Runs on success and on every failure, so streamRef never keeps a stream that has
                // finished.
                streamRef.set(null);
            }
            // First removes read permission for everyone, then grants it back to the owner only.
            target.setReadable(false, false);
            target.setReadable(true, true);
            String path = target.getPath();
            results.add(MapsKt.mapOf(new Pair[]{new Pair("path", path), new Pair("name", fileName)}));
        }
        return results;
    }
}
