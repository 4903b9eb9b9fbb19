/* A value made once, on first use, by its Function0. */
package providers;

import kotlin.jvm.functions.Function0;

public final class HandlerProvider {
    private Function0 initializer;
    private Object value;

    public HandlerProvider(Function0 initializer) {
        this.initializer = initializer;
    }

    public synchronized Object a() {
        if (initializer != null) {
            value = initializer.invoke();
            initializer = null;
        }
        return value;
    }
}
