/*
 * Adapts ThreadReleaseTask to ResultListener: accept ignores its argument, runs the task, and
 * returns VoidResult.INSTANCE.
 */
package app.doorbell;

import core.VoidResult;
import functions.ResultListener;

public final class ResultCallback implements ResultListener
{
    public final ThreadReleaseTask task;

    public ResultCallback(final ThreadReleaseTask task) {
        this.task = task;
    }

    @Override
    public final Object accept(final Object o) {
        this.task.call();
        return VoidResult.INSTANCE;
    }
}
