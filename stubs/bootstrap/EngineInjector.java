/* Stand-in for the Flutter injector: the process-wide loader. */
package bootstrap;

import loader.EngineLoader;

public class EngineInjector {
    private static EngineInjector instance;
    public final EngineLoader loader = new EngineLoader();

    public static synchronized EngineInjector get() {
        if (instance == null) instance = new EngineInjector();
        return instance;
    }
}
