/* Stand-in for media3's SampleStream: a stream of samples that a media period hands out. */
package app.media;

public interface q1_2 {
}
