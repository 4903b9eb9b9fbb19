/* Stand-in for the Flutter embedding's method codec; the app only hands it on. */
package channels;

public interface ChannelCodec {
}
