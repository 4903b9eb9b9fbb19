package app.notify;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import java.util.List;

import cues.Cue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CallNotifierSubtitleTest {
    static final long UNSET = TtmlNode.UNSET;

    static TtmlNode node(String tag, long start, long end, String region, String... styles) {
        return new TtmlNode(tag, start, end, styles, region, null);
    }

    @Test
    public void cuesFollowTheSpaceAndLineBreakRules() {
        TtmlNode p = node("p", 0, 2_000_000, "r1")
                .addChild(new TtmlNode("  Hello  world "))
                .addChild(node("span", UNSET, UNSET, "", "ruby").addChild(new TtmlNode("(x)")))
                .addChild(node("br", UNSET, UNSET, ""))
                .addChild(new TtmlNode(" next  line  "));
        TtmlNode root = node("body", UNSET, UNSET, "").addChild(node("div", UNSET, UNSET, "").addChild(p));
        HashMap styles = new HashMap();
        styles.put("ruby", new DeleteTextSpan());
        HashMap regions = new HashMap();
        regions.put("r1", new TtmlRegion(0.1f, 0.8f, 0, 2, 0.5f, 0.2f, 1, 0.05f, Integer.MIN_VALUE));
        CallNotifier subtitle = new CallNotifier(root, styles, regions, new HashMap());

        assertArrayEquals(new long[]{0, 2_000_000}, subtitle.eventTimes);
        assertEquals(1, subtitle.getNextEventTimeIndex(0));
        assertEquals(-1, subtitle.getNextEventTimeIndex(2_000_000));

        List<Cue> cues = subtitle.getCues(1_000_000);
        assertEquals(1, cues.size());
        // deleted span gone, runs of spaces and spaces around line breaks dropped, last break trimmed
        assertEquals("Hello world\nnext line", cues.get(0).text.toString());
        assertEquals(0.8f, cues.get(0).line, 0f);
        assertEquals(0.5f, cues.get(0).size, 0f);
        assertTrue(subtitle.getCues(2_000_000).isEmpty());
    }
}
