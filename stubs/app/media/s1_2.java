/* Stand-in for media3's SequenceableLoader: the source named in a continue-loading request. */
package app.media;

public interface s1_2 {
}
