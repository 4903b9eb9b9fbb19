/* Stand-in for media3's DeleteTextSpan: marks text to drop from a cue. */
package app.notify;

public final class DeleteTextSpan {
}
