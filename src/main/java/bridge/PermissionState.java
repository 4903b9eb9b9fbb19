/*
 * The one capture permission request that may be open: its code (activeCode, 0 for none), whether
 * it asked for the camera, the callers waiting on it, and the next code to hand out
 * (0x6000..0x6FFF).
 */
package bridge;

import java.util.ArrayList;

import app.ble.callbacks.PendingResult;

public final class PermissionState {
    public final int kind;
    public int activeCode;
    public boolean withCamera;
    public int nextCode = 24576;
    public final ArrayList<PendingResult> waiters = new ArrayList<>();

    public PermissionState(int kind) {
        this.kind = kind;
    }

    /** Answers every waiter of the open request with the value; any other code is ignored. */
    public void complete(int code, Object value) {
        if (code == 0 || code != activeCode) return;
        activeCode = 0;
        ArrayList<PendingResult> answered = new ArrayList<>(waiters);
        waiters.clear();
        for (PendingResult waiter : answered) waiter.result.success(value);
    }
}
