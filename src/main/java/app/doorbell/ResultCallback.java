/*
 * Adapts ThreadReleaseTask to Function1: invoke ignores its argument, runs the task, and
 * returns Unit.INSTANCE.
 */
package app.doorbell;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class ResultCallback implements Function1
{
    public final ThreadReleaseTask task;

    public ResultCallback(final ThreadReleaseTask task) {
        this.task = task;
    }

    @Override
    public final Object invoke(final Object o) {
        this.task.invoke();
        return Unit.INSTANCE;
    }
}
