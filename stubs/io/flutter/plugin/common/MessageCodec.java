/* Stand-in for the Flutter embedding's MessageCodec; the app only hands it on. */
package io.flutter.plugin.common;

public interface MessageCodec {
}
