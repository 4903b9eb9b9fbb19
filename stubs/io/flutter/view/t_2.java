/* Stand-in for the Flutter embedding's view that a view binding is made for. */
package io.flutter.view;

public interface t_2 {
}
