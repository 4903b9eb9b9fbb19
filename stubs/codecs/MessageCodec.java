/* Stand-in for the Flutter embedding's message codec; the app only hands it on. */
package codecs;

public interface MessageCodec {
}
