/* Stand-in for the Flutter platform-view part that holds a surface to update (n) and its lock (m). */
package io.flutter.plugin.platform;

public class f_2 {
    public Object m;
    public Object n;
}
