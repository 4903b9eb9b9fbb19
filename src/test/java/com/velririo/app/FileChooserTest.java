package com.velririo.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowLooper;

import io.flutter.plugin.common.BinaryMessenger;

@RunWith(RobolectricTestRunner.class)
public class FileChooserTest {
    static final String FILES = "com.velririo.app/files";
    MainActivity activity;
    BinaryMessenger messenger;
    ShadowContentResolver resolver;
    File data;
    File dest;

    /** Gives each document the size and name its URI holds: content://docs/SIZE/NAME. */
    public static class Docs extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            MatrixCursor cursor = new MatrixCursor(new String[]{"_display_name", "_size"});
            cursor.addRow(new Object[]{uri.getLastPathSegment(), Long.valueOf(uri.getPathSegments().get(0))});
            return cursor;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Before
    public void start() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        messenger = activity.flutterEngine.getDartExecutor().getBinaryMessenger();
        resolver = shadowOf(activity.getContentResolver());
        ShadowContentResolver.registerProviderInternal("docs", new Docs());
        data = new File(activity.getApplicationInfo().dataDir);
        dest = new File(data, "picked");
    }

    static Map<String, Object> args(Object... pairs) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) map.put((String) pairs[i], pairs[i + 1]);
        return map;
    }

    static h4.l_2 await(h4.l_2 reply) throws InterruptedException {
        for (int i = 0; i < 2000 && reply.kind == null; i++) {
            Thread.sleep(5);
            ShadowLooper.idleMainLooper();
        }
        return reply;
    }

    h4.l_2 pick(String kind, String to, Integer max) {
        return messenger.send(FILES, "pick", args("kind", kind, "dest", to, "max", max));
    }

    Uri doc(long size, String name, byte[] bytes) {
        Uri uri = Uri.parse("content://docs/" + size + "/" + Uri.encode(name));
        if (bytes != null) resolver.registerInputStream(uri, new ByteArrayInputStream(bytes));
        return uri;
    }

    static Intent picked(Uri... uris) {
        ClipData clip = ClipData.newRawUri("", uris[0]);
        for (int i = 1; i < uris.length; i++) clip.addItem(new ClipData.Item(uris[i]));
        Intent data = new Intent();
        data.setClipData(clip);
        return data;
    }

    @Test
    public void pickCopiesUpToMaxDocumentsEachIntoItsOwnFolder() throws Exception {
        h4.l_2 reply = pick("media", dest.getPath(), 2);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(4910, started.requestCode);
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, started.intent.getAction());
        assertEquals(true, started.intent.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false));
        assertEquals("busy", pick("any", dest.getPath(), 1).code);

        activity.onActivityResult(4910, Activity.RESULT_OK, picked(doc(3, "../cat.png", "cat".getBytes()),
                doc(3, "dog.png", "dog".getBytes()), doc(3, "eel.png", "eel".getBytes())));
        List<Map> files = (List<Map>) await(reply).value;
        assertEquals(2, files.size());
        File cat = new File((String) files.get(0).get("path"));
        File dog = new File((String) files.get(1).get("path"));
        assertEquals("cat.png", files.get(0).get("name"));
        assertEquals("cat", new String(Files.readAllBytes(cat.toPath())));
        assertEquals("dog", new String(Files.readAllBytes(dog.toPath())));
        assertEquals(true, cat.getParentFile().getName().matches("p-[0-9a-f]{16}"));
        assertEquals(dest.getCanonicalFile(), cat.getParentFile().getParentFile());
        assertNotEquals(cat.getParentFile(), dog.getParentFile());
    }

    @Test
    public void pickRefusesBadRequestsAndDeletesWhatAFailedCopyMade() throws Exception {
        assertEquals("bad_args", pick("pdf", dest.getPath(), 1).code);
        File outside = new File(data.getParentFile(), "outside");
        for (String bad : new String[]{null, "picked", data.getPath(), data + "/a/../../outside", outside.getPath()}) {
            assertEquals(bad, "bad_dest", pick("any", bad, 1).code);
        }
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        h4.l_2 reply = pick("any", dest.getPath(), 1);
        activity.onActivityResult(4910, Activity.RESULT_CANCELED, null);
        assertEquals(Collections.emptyList(), reply.value);

        // The second document is over 512 MiB: the first one's copy goes too.
        reply = pick("media", dest.getPath(), 5);
        activity.onActivityResult(4910, Activity.RESULT_OK, picked(doc(3, "a.png", "abc".getBytes()), doc(536870913L, "big.mp4", null)));
        assertEquals("too_large", await(reply).code);
        assertEquals(0, dest.list().length);

        reply = pick("any", dest.getPath(), 1);
        activity.onActivityResult(4910, Activity.RESULT_OK, new Intent().setData(doc(3, "gone.txt", null)));
        assertEquals("unreadable", await(reply).code);
        assertEquals(0, dest.list().length);
    }

    @Test
    public void saveWritesTheBytesToThePickedDocument() throws Exception {
        byte[] bytes = {1, 2, 3};
        h4.l_2 reply = messenger.send(FILES, "save", args("name", "a/b:c.txt", "mime", "text/plain", "bytes", bytes));
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(4911, started.requestCode);
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, started.intent.getAction());
        assertEquals("text/plain", started.intent.getType());
        assertEquals("b_c.txt", started.intent.getStringExtra(Intent.EXTRA_TITLE));
        assertEquals("busy", messenger.send(FILES, "save", args("bytes", bytes)).code);
        Uri target = Uri.parse("content://docs/0/out.txt");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        resolver.registerOutputStream(target, out);
        activity.onActivityResult(4911, Activity.RESULT_OK, new Intent().setData(target));
        assertEquals(Boolean.TRUE, await(reply).value);
        assertArrayEquals(bytes, out.toByteArray());

        assertEquals("bad_args", messenger.send(FILES, "save", args("bytes", new byte[0])).code);
        reply = messenger.send(FILES, "save", args("bytes", bytes));
        activity.onActivityResult(4911, Activity.RESULT_CANCELED, null);
        assertEquals(Boolean.FALSE, reply.value);
        reply = messenger.send(FILES, "save", args("bytes", bytes));
        Uri full = Uri.parse("content://docs/0/full.txt");
        resolver.registerOutputStream(full, new OutputStream() {
            @Override public void write(int b) throws IOException {
                throw new IOException("no space");
            }
        });
        activity.onActivityResult(4911, Activity.RESULT_OK, new Intent().setData(full));
        assertEquals("write_failed", await(reply).code);
    }
}
