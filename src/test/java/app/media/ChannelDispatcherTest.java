package app.media;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChannelDispatcherTest {
    @Test
    public void listenerRolesKeepTheirRules() throws Exception {
        // subtitle samples: all kept, written only from the seek time on
        List<Long> written = new ArrayList<>();
        f2.h_2 extractor = new f2.h_2((timeUs, data) -> written.add(timeUs));
        ChannelDispatcher samples = new ChannelDispatcher(3, extractor);
        samples.accept(new f2.a_2(new ArrayList<>(), 1_000_000, 500_000));
        extractor.j = 5_000_000;
        samples.accept(new f2.a_2(new ArrayList<>(), 3_000_000, 1_000_000));
        samples.accept(new f2.a_2(new ArrayList<>(), 4_000_000, 1_000_000));
        assertEquals(3, extractor.c.size());
        assertEquals(List.of(1_000_000L, 4_000_000L), written);

        // FLAC seek target: sample index clamped to the last sample
        assertEquals(50, new ChannelDispatcher(0, new i1.t_2(100, 150)).i(500_000));
        assertEquals(149, new ChannelDispatcher(0, new i1.t_2(100, 150)).i(2_000_000));

        // key event replies: only a true "handled" counts
        List<Boolean> answers = new ArrayList<>();
        ChannelDispatcher reply = new ChannelDispatcher(0, new ChannelDispatcher(0, (io.flutter.embedding.engine.systemchannels.KeyEventChannel.EventResponseHandler) answers::add));
        reply.reply(new JSONObject("{\"handled\":true}"));
        reply.reply(null);
        reply.reply(new JSONObject("{}"));
        assertEquals(List.of(true, false, false), answers);
    }
}
