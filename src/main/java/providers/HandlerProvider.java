/* A value made once, on first use, by its ActionCallback. */
package providers;

import functions.ActionCallback;

public final class HandlerProvider {
    private ActionCallback initializer;
    private Object value;

    public HandlerProvider(ActionCallback initializer) {
        this.initializer = initializer;
    }

    public synchronized Object a() {
        if (initializer != null) {
            value = initializer.call();
            initializer = null;
        }
        return value;
    }
}
