/* Stand-in for the Flutter embedding's MethodCodec; the app only hands it on. */
package io.flutter.plugin.common;

public interface MethodCodec {
}
