/* Stand-in for the Flutter embedding's ViewUtils: only its view visitor. */
package io.flutter.util;

import android.view.View;

public final class ViewUtils {
    /** Visits a view; true stops the walk. */
    public interface ViewVisitor {
        boolean run(View view);
    }
}
