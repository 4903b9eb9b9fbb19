/*
 * Releases what one exchange holds: quits the handler thread after its already-queued messages,
 * then finishes the broadcast's pending result if one was supplied.
 */
package app.doorbell;

import android.content.BroadcastReceiver;
import android.os.HandlerThread;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class ThreadReleaseTask implements Function0
{
    public final HandlerThread thread;
    public final BroadcastReceiver.PendingResult pendingResult;

    public ThreadReleaseTask(final HandlerThread thread, final BroadcastReceiver.PendingResult pendingResult) {
        this.thread = thread;
        this.pendingResult = pendingResult;
    }

    @Override
    public final Object invoke() {
        this.thread.quitSafely();
        final BroadcastReceiver.PendingResult pendingResult = this.pendingResult;
        // pendingResult may be null; in that case only the thread is stopped.
        if (pendingResult != null) {
            pendingResult.finish();
        }
        return Unit.INSTANCE;
    }
}
