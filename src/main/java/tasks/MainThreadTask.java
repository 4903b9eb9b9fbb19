/*
 * Main-thread task, by kind: 4 finishes every ring screen (posted when the call state clears), 5
 * destroys the doorbell wake's engine if it is still kept, and empties its slot.
 */
package tasks;

import com.velririo.app.TariqRingActivity;

import java.util.ArrayList;

import app.doorbell.DoorbellManager;
import io.flutter.embedding.engine.FlutterEngine;

public final class MainThreadTask implements Runnable {
    public final int kind;

    public MainThreadTask(int kind) {
        this.kind = kind;
    }

    @Override
    public void run() {
        if (kind == 4) {
            for (TariqRingActivity activity : new ArrayList<>(TariqRingActivity.liveActivities)) activity.finish();
            return;
        }
        FlutterEngine engine = DoorbellManager.engine;
        if (engine != null) {
            engine.destroy();
            DoorbellManager.engine = null;
        }
    }
}
