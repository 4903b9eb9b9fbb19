/* Stand-in for the Flutter embedding's view visitor. */
package r4;

import android.view.View;

public interface b_2 {
    boolean c(View view);
}
