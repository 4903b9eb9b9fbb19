/*
 * Stand-in for media3's TTML node: an element (tag, timing, styles, region, image) or a text run,
 * with the traversals that turn a tree into region texts, images, styled spans and event times.
 */
package app.notify;

import androidx.media3.common.C;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.util.Pair;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import cues.CueBuilder;

public final class TtmlNode {
    public static final long UNSET = C.TIME_UNSET;
    /** Null for a text run. */
    public final String tag;
    public final String text;
    public final long startTimeUs;
    public final long endTimeUs;
    /** Ids into the global styles; each names a span set over the node's text. */
    public final String[] styleIds;
    /** "" inherits the parent's region. */
    public final String regionId;
    public final String imageId;
    public final List<TtmlNode> children = new ArrayList<>();
    private final Map<String, Integer> starts = new HashMap<>();
    private final Map<String, Integer> ends = new HashMap<>();

    public TtmlNode(String tag, long startTimeUs, long endTimeUs, String[] styleIds, String regionId, String imageId) {
        this(tag, null, startTimeUs, endTimeUs, styleIds, regionId, imageId);
    }

    /** A text run. */
    public TtmlNode(String text) {
        this(null, text, UNSET, UNSET, new String[0], "", null);
    }

    private TtmlNode(String tag, String text, long startTimeUs, long endTimeUs, String[] styleIds,
            String regionId, String imageId) {
        this.tag = tag;
        this.text = text;
        this.startTimeUs = startTimeUs;
        this.endTimeUs = endTimeUs;
        this.styleIds = styleIds;
        this.regionId = regionId;
        this.imageId = imageId;
    }

    public TtmlNode addChild(TtmlNode child) {
        children.add(child);
        return this;
    }

    public boolean isActive(long timeUs) {
        return (startTimeUs == UNSET || startTimeUs <= timeUs) && (endTimeUs == UNSET || timeUs < endTimeUs);
    }

    /** Start and end times of paragraphs, what lies in them, and image divs. */
    public void getEventTimes(TreeSet<Long> out, boolean descendsPNode) {
        boolean isP = "p".equals(tag);
        if (descendsPNode || isP || ("div".equals(tag) && imageId != null)) {
            if (startTimeUs != UNSET) out.add(startTimeUs);
            if (endTimeUs != UNSET) out.add(endTimeUs);
        }
        for (TtmlNode child : children) child.getEventTimes(out, descendsPNode || isP);
    }

    /** (region, image id) of each active image div. */
    public void traverseForImage(long timeUs, String inheritedRegion, List<Pair<String, String>> out) {
        String region = regionId.isEmpty() ? inheritedRegion : regionId;
        if (isActive(timeUs) && "div".equals(tag) && imageId != null) {
            out.add(new Pair<>(region, imageId));
            return;
        }
        for (TtmlNode child : children) child.traverseForImage(timeUs, region, out);
    }

    /** Appends the active text inside paragraphs to its region's cue; br is a line break, a paragraph ends a line. */
    public void traverseForText(long timeUs, boolean descendsPNode, String inheritedRegion, Map<String, CueBuilder> out) {
        starts.clear();
        ends.clear();
        if ("metadata".equals(tag)) return;
        String region = regionId.isEmpty() ? inheritedRegion : regionId;
        if (text != null && descendsPNode) {
            output(region, out).append(text);
        } else if ("br".equals(tag) && descendsPNode) {
            output(region, out).append('\n');
        } else if (isActive(timeUs)) {
            for (Map.Entry<String, CueBuilder> e : out.entrySet()) starts.put(e.getKey(), e.getValue().text.length());
            boolean isP = "p".equals(tag);
            for (TtmlNode child : children) child.traverseForText(timeUs, descendsPNode || isP, region, out);
            if (isP) {
                SpannableStringBuilder b = output(region, out);
                int pos = b.length() - 1;
                while (pos >= 0 && b.charAt(pos) == ' ') pos--;
                if (pos >= 0 && b.charAt(pos) != '\n') b.append('\n');
            }
            for (Map.Entry<String, CueBuilder> e : out.entrySet()) ends.put(e.getKey(), e.getValue().text.length());
        }
    }

    /** Sets this node's style spans over the text it added to each region, then its children's. */
    public void traverseForStyle(long timeUs, Map globalStyles, Map regionMap, String inheritedRegion,
            Map<String, CueBuilder> out) {
        if (!isActive(timeUs)) return;
        String region = regionId.isEmpty() ? inheritedRegion : regionId;
        for (Map.Entry<String, Integer> e : ends.entrySet()) {
            int start = starts.containsKey(e.getKey()) ? starts.get(e.getKey()) : 0;
            if (start == e.getValue()) continue;
            SpannableStringBuilder b = (SpannableStringBuilder) out.get(e.getKey()).text;
            for (String id : styleIds) {
                Object span = globalStyles.get(id);
                if (span != null) b.setSpan(span, start, e.getValue(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        for (TtmlNode child : children) child.traverseForStyle(timeUs, globalStyles, regionMap, region, out);
    }

    private static SpannableStringBuilder output(String region, Map<String, CueBuilder> out) {
        CueBuilder cue = out.get(region);
        if (cue == null) {
            cue = new CueBuilder();
            cue.text = new SpannableStringBuilder();
            out.put(region, cue);
        }
        return (SpannableStringBuilder) cue.text;
    }
}
