/* Stand-in for the profile installer's Handler28Impl: an asynchronous handler (API 28+). */
package install;

import android.os.Handler;
import android.os.Looper;

public final class AsyncHandlerFactory {
    private AsyncHandlerFactory() {
    }

    public static Handler create(Looper looper) {
        return Handler.createAsync(looper);
    }
}
