/*
 * Stand-in for the Flutter engine's Dart executor. No Dart runs here: it keeps the entry point it
 * was asked to run, and, like the real one, ignores a second while the first is running.
 */
package executor;

import java.util.List;

public class EntryExecutor {
    public volatile EntryPoint running;

    public synchronized void execute(EntryPoint entryPoint, List<String> arguments) {
        if (running == null) running = entryPoint;
    }
}
