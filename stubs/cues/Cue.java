/* Stand-in for media3's Cue: a subtitle cue's text or bitmap and its placement. */
package cues;

import android.graphics.Bitmap;
import android.text.Layout;

public final class Cue {
    public final CharSequence text;
    public final float line;
    public final int lineType;
    public final int lineAnchor;
    public final float position;
    public final int textSizeType;
    public final float textSize;
    public final float size;
    public final int verticalType;

    public Cue(CharSequence text, Layout.Alignment textAlignment, Layout.Alignment multiRowAlignment, Bitmap bitmap,
            float line, int lineType, int lineAnchor, float position, int positionAnchor, int textSizeType,
            float textSize, float size, float bitmapHeight, boolean windowColorSet, int windowColor,
            int verticalType, float shearDegrees, int zIndex) {
        this.text = text;
        this.line = line;
        this.lineType = lineType;
        this.lineAnchor = lineAnchor;
        this.position = position;
        this.textSizeType = textSizeType;
        this.textSize = textSize;
        this.size = size;
        this.verticalType = verticalType;
    }
}
