/*
 * A pending file request, its role chosen by kind: 7 a save request waiting for its destination
 * (the reply and the bytes to write); 10 the doorbell book, a file read through BookCodec; 4 the
 * video event queue, whose events wait in pending until flush hands them to the sink.
 */
package app.pending;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;

import app.doorbell.ConfigHolder;
import codec.BookCodec;
import kotlin.jvm.functions.Function1;

public final class PendingFileRequest {
    public final int kind;
    public h4.l_2 result;
    public byte[] bytes;
    public File file;
    public BookCodec codec;
    public ArrayList<Object> pending;
    public Function1 sink;

    public PendingFileRequest(final int kind, final h4.l_2 result, final byte[] bytes) {
        this.kind = kind;
        this.result = result;
        this.bytes = bytes;
    }

    public PendingFileRequest(final int kind, final File file, final BookCodec codec) {
        this.kind = kind;
        this.file = file;
        this.codec = codec;
    }

    public PendingFileRequest(final int kind, final Function1 sink) {
        this.kind = kind;
        this.sink = sink;
        this.pending = new ArrayList<>();
    }

    /** Hands the queued events to the sink in order and empties the queue. */
    public void flush() {
        for (Object event : pending) sink.invoke(event);
        pending.clear();
    }

    /** The book's entries; DEFAULT when there is no book, or it is unreadable or holds a refused entry. */
    public ConfigHolder load() {
        try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
            return new ConfigHolder(codec.read(in));
        } catch (IOException | IllegalArgumentException e) {
            return ConfigHolder.DEFAULT;
        }
    }

    public void clear() {
        file.delete();
    }
}
