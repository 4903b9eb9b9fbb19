package video.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.SurfaceTexture;
import android.view.Surface;

import app.pending.PendingFileRequest;
import engine.PlayerEngine;
import io.flutter.view.TextureRegistry.SurfaceProducer;
import java.util.ArrayList;
import java.util.List;
import media.FrameSize;
import media.MediaEntry;
import media.TrackFormat;
import options.PlayerOptions;
import playercore.PlayerCallbacks;
import playercore.VideoInfoEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TextureVideoPlayerTest {
    static class Producer implements SurfaceProducer {
        final boolean handles;
        Surface surface = new Surface(new SurfaceTexture(1));
        boolean released;

        Producer(boolean handles) {
            this.handles = handles;
        }

        public boolean handlesCropAndRotation() { return handles; }
        public Surface getSurface() { return surface; }
        public void release() { released = true; }
    }

    final List<Object> events = new ArrayList<>();
    final PlayerEngine engine = new PlayerEngine();

    TextureVideoPlayer play(int width, int height, TrackFormat format, Producer producer) {
        PlayerCallbacks callbacks = new PlayerCallbacks(new PendingFileRequest(4, events::add));
        MediaEntry entry = new MediaEntry(new FrameSize(width, height), format, 5000);
        return new TextureVideoPlayer(callbacks, entry, new PlayerOptions(), producer, () -> engine);
    }

    int rotation(int width, int height, TrackFormat format, boolean handles) {
        events.clear();
        play(width, height, format, new Producer(handles));
        assertEquals(1, events.size());
        return ((VideoInfoEvent) events.get(0)).rotationCorrection;
    }

    @Test
    public void videoInfoEventTakesTheTrackRotationOnlyWhenItMayAndCan() {
        assertEquals(90, rotation(1920, 1080, new TrackFormat(90), false));
        assertEquals(1920, ((VideoInfoEvent) events.get(0)).width);
        assertEquals(0, rotation(640, 480, new TrackFormat(45), false));
        assertEquals(0, rotation(640, 480, new TrackFormat(90), true));
        // no frame size yet: the format is not read at all
        assertEquals(0, rotation(0, 0, null, false));
    }

    @Test
    public void surfaceIsDetachedOnCleanupAndReattachedOnceAvailable() {
        Producer producer = new Producer(false);
        Surface first = producer.surface;
        TextureVideoPlayer player = play(640, 480, new TrackFormat(0), producer);
        assertSame(first, engine.surface);
        producer.surface = new Surface(new SurfaceTexture(2));
        player.onSurfaceAvailable();
        assertSame(first, engine.surface);
        player.onSurfaceCleanup();
        assertNull(engine.surface);
        assertTrue(player.surfaceCleanedUp);
        Surface second = producer.surface;
        player.onSurfaceAvailable();
        assertSame(second, engine.surface);
        producer.surface = new Surface(new SurfaceTexture(3));
        player.onSurfaceAvailable();
        assertSame(second, engine.surface);
        player.dispose();
        assertTrue(engine.released && producer.released);
    }
}
