/*
 * Process-wide doorbell storage: a lazily created book file at filesDir/doorbell/book.bin, a
 * config cached from it, and the engine slot that DoorbellTask fills. The methods lock the
 * instance they are called on, while the fields are static.
 */
package app.doorbell;

import android.content.Context;

import app.pending.PendingFileRequest;

import java.io.File;

import bootstrap.RuntimeHandle;
import codec.BookCodec;
import io.flutter.embedding.engine.FlutterEngine;

public final class DoorbellManager
{
    public static ConfigHolder cachedConfig;
    public static PendingFileRequest book;
    public static RuntimeHandle runtimeHandle;
    public static FlutterEngine engine;
    public static final DoorbellManager INSTANCE;

    static {
        INSTANCE = new DoorbellManager();
    }

    /**
     * The first call loads the config from the book. Later calls return the cached holder until
     * setEnabled(false) replaces it with DEFAULT.
     */
    public final synchronized ConfigHolder getConfig(final Context context) {
        ConfigHolder config;
        if ((config = DoorbellManager.cachedConfig) == null) {
            config = this.getBook(context).load();
            DoorbellManager.cachedConfig = config;
        }
        return config;
    }

    public final synchronized void setEnabled(final Context context, final boolean enabled) {
        // commit writes the flag synchronously before the book is touched. Enabling leaves the
        // cached config as it is.
        context.getSharedPreferences("tariq_doorbell", Context.MODE_PRIVATE).edit().putBoolean("on", enabled).commit();
        if (!enabled) {
            this.getBook(context).clear();
            DoorbellManager.cachedConfig = ConfigHolder.DEFAULT;
        }
    }

    public final synchronized PendingFileRequest getBook(final Context context) {
        PendingFileRequest book = DoorbellManager.book;
        if (book == null) {
            book = new PendingFileRequest(10, new File(new File(context.getFilesDir(), "doorbell"), "book.bin"), new BookCodec());
            DoorbellManager.book = book;
        }
        return book;
    }
}
