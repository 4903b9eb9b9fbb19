/*
 * Stand-in for a lambda executor (Runnable::run; the int picks the lambda, only this one is used):
 * runs each task at once on the calling thread.
 */
package exec;

import java.util.concurrent.Executor;

public final class TaskExecutor implements Executor {
    public TaskExecutor(int kind) {
    }

    @Override
    public void execute(Runnable task) {
        task.run();
    }
}
