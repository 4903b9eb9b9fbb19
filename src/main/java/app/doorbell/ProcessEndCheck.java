/*
 * Runs a delayed check-in that decides whether the app process should die. Holding the shared
 * CheckInState lock, it acts only if its token still equals the current generation and the state
 * is armed. It then disarms the state, so the decision is taken once. The process ends only when
 * it is not in the foreground and not flagged keepAlive, neither the connected-device nor the
 * data-sync flag is set on the daemon service, and no call is active. Otherwise the service is
 * asked to return to the foreground.
 */
package app.doorbell;

import android.app.ActivityManager;
import android.util.Log;

import com.velririo.app.TariqDaemonService;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

import androidx.core.app.ServiceCompat;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class ProcessEndCheck implements Function0 {
    public final CheckInState state;
    public final long token;

    public ProcessEndCheck(final CheckInState state, final long token) {
        this.state = state;
        this.token = token;
    }

    @Override
    public final Object invoke() {
        final CheckInState state = this.state;
        final long token = this.token;
        final Unit result = Unit.INSTANCE;
        synchronized (state) {
            // Only the latest armed check-in may decide the process' fate.
            if (token == state.generation) {
                if (state.armed) {
                    // Disarm before deciding, so that a second callback carrying the same token
                    // does nothing.
                    state.armed = false;
                    boolean inForeground = state.keepAlive;
                    // Without the keepAlive override, ask the system for this process' importance.
                    // 100 and 200 are the foreground and visible levels of RunningAppProcessInfo;
                    // any other value counts as background.
                    if (!inForeground) {
                        final WeakReference serviceRef = TariqDaemonService.instance;
                        final ActivityManager.RunningAppProcessInfo runningAppProcessInfo = new ActivityManager.RunningAppProcessInfo();
                        ActivityManager.getMyMemoryState(runningAppProcessInfo);
                        final int importance = runningAppProcessInfo.importance;
                        if (importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND || importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE) {
                            inForeground = true;
                        }
                        else {
                            inForeground = false;
                        }
                    }
                    final boolean endProcess = !inForeground && !TariqDaemonService.connectedDeviceType && !TariqDaemonService.dataSyncType && !state.inCall;
                    if ((endProcess ? ProcessAction.END_PROCESS : ProcessAction.KEEP) == ProcessAction.END_PROCESS) {
                        Log.i("HomeDoorbell", "check_in:end_process");
                        final Reference serviceRef = TariqDaemonService.instance;
                        if (serviceRef != null) {
                            final TariqDaemonService service = (TariqDaemonService) serviceRef.get();
                            if (service != null) {
                                // Stop the service's foreground state and then the service itself
                                // before killing the process. If the weak reference is already
                                // cleared, only the kill happens.
                                ServiceCompat.stopForeground(service, 1);
                                service.stopSelf();
                            }
                        }
                        android.os.Process.killProcess(android.os.Process.myPid());
                    }
                    else {
                        final Reference serviceRef = TariqDaemonService.instance;
                        if (serviceRef != null) {
                            final TariqDaemonService service = (TariqDaemonService) serviceRef.get();
                            if (service != null) {
                                service.startForegroundSafely();
                            }
                        }
                    }
                }
            }
        }
        return result;
    }
}
