/* Stand-in for media3's Subtitle: cues over a timeline of event times. */
package subtitles;

import java.util.List;

import cues.Cue;

public interface Timeline {
    int getNextEventTimeIndex(long timeUs);

    long getEventTime(int index);

    int getEventTimeCount();

    List<Cue> getCues(long timeUs);
}
