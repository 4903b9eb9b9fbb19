/*
 * Work done off the UI thread whose answer goes back on it, picked by kind. Kind 5 runs an action
 * and answers its value, or an ErrorReply for what it threw; kind 7 writes a save request's bytes
 * to the document the user picked and answers whether that worked.
 */
package tasks;

import android.app.Activity;
import android.net.Uri;

import java.io.OutputStream;

import app.ble.callbacks.ErrorReply;
import app.ble.callbacks.ResultHolder;
import app.ble.callbacks.RtspTask;
import app.files.FileChooserState;
import app.pending.PendingFileRequest;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Ref;

public final class DispatchRunnable implements Runnable {
    public final Object target;
    public final Object subject;
    public final Object argument;
    public final int kind;

    public DispatchRunnable(Object target, Object subject, Object argument, int kind) {
        this.target = target;
        this.subject = subject;
        this.argument = argument;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (kind == 5) {
            Object value;
            try {
                value = ((Function0) target).invoke();
            } catch (Exception e) {
                value = new ErrorReply(e.getMessage() != null ? e.getMessage() : e.getClass().getSimpleName());
            }
            ((Activity) subject).runOnUiThread(new RtspTask(1, value, new ResultHolder((h4.l_2) argument)));
            return;
        }
        Activity activity = ((FileChooserState) target).activity;
        PendingFileRequest request = (PendingFileRequest) argument;
        Ref.BooleanRef written = new Ref.BooleanRef();
        // "wt" truncates, so a shorter save does not leave the tail of an older document.
        try (OutputStream out = activity.getContentResolver().openOutputStream((Uri) subject, "wt")) {
            out.write(request.bytes);
            written.element = true;
        } catch (Exception e) {
            // answered as write_failed
        }
        activity.runOnUiThread(new RtspTask(2, written, new o2.i_2(7, request.result, null)));
    }
}
