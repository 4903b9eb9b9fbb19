package app.notify;

import static com.velririo.app.MainActivityTest.call;
import static com.velririo.app.MainActivityTest.grant;
import static com.velririo.app.MainActivityTest.lastSent;
import static com.velririo.app.MainActivityTest.launch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.velririo.app.MainActivity;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class CallNotifierTest {
    static final String ALERTS = "com.velririo.app/alerts";

    @Test
    public void alertsArePostedTappedAnsweredAndCancelled() throws Exception {
        ActivityController<MainActivity> controller = launch(null);
        MainActivity activity = controller.get();
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(2, shadowOf(manager).getNotificationChannels().size());
        // without the permission nothing is posted
        assertEquals(Boolean.FALSE, call(activity, ALERTS, "notify", Map.of("identifier", "m1", "title", "Sam", "body", "hi")).value);
        grant("android.permission.POST_NOTIFICATIONS");
        assertEquals(Boolean.TRUE, call(activity, ALERTS, "notify", Map.of("identifier", "m1", "title", "Sam", "body", "hi")).value);
        Notification message = shadowOf(manager).getNotification("m1", 0);
        assertEquals("tariq_messages", message.getChannelId());
        assertEquals("bad_args", call(activity, ALERTS, "notify", Map.of("identifier", "m2")).code);

        controller.newIntent(new Intent(activity, MainActivity.class).putExtra("com.velririo.app.ALERT_IDENTIFIER", "m1"));
        Object[] sent = lastSent(activity);
        assertEquals(ALERTS, sent[0]);
        assertEquals("clicked", ((io.flutter.plugin.common.MethodCall) sent[1]).method);
        assertEquals(Map.of("identifier", "m1"), ((io.flutter.plugin.common.MethodCall) sent[1]).arguments);

        assertEquals(Boolean.TRUE, call(activity, ALERTS, "notify", Map.of("identifier", "c1", "title", "Ana", "body", "calling", "call", true)).value);
        assertEquals("c1", CallNotifier.activeCallId);
        assertEquals("tariq_calls_ring", shadowOf(manager).getNotification("c1", 0).getChannelId());
        assertTrue(activity.fallbackHandler.wakeLock.isHeld());
        controller.newIntent(new Intent(activity, MainActivity.class).putExtra("com.velririo.app.CALL_ANSWER", "c1"));
        assertEquals(Map.of("identifier", "c1", "action", "answer"), ((io.flutter.plugin.common.MethodCall) lastSent(activity)[1]).arguments);

        assertEquals("bad_args", call(activity, ALERTS, "cancel", null).code);
        call(activity, ALERTS, "cancel", Map.of("identifier", "c1"));
        assertNull(shadowOf(manager).getNotification("c1", 0));
        assertNull(CallNotifier.activeCallId);
        assertNull(activity.fallbackHandler.wakeLock);
        call(activity, ALERTS, "cancelAll", null);
        assertEquals(0, shadowOf(manager).size());
    }

    @Test
    public void declineOfTheRingingCallCancelsItAndIdsAreChecked() throws Exception {
        MainActivity activity = launch(null).get();
        grant("android.permission.POST_NOTIFICATIONS");
        CallNotifier notifier = activity.fallbackHandler;
        call(activity, ALERTS, "notify", Map.of("identifier", "c2", "title", "Ana", "body", "calling", "call", true));
        int before = activity.flutterEngine.getDartExecutor().getBinaryMessenger().sentToDart.size();
        notifier.sendCallAction("x".repeat(33), false);
        notifier.sendCallAction("other", false);
        assertEquals("c2", CallNotifier.activeCallId);
        notifier.sendCallAction("c2", false);
        assertNull(CallNotifier.activeCallId);
        assertEquals(before + 2, activity.flutterEngine.getDartExecutor().getBinaryMessenger().sentToDart.size());
        assertEquals("alerts_failed", call(activity, ALERTS, "notify", Map.of("identifier", "c3", "title", "", "body", "b", "call", true)).code);
        assertFalse(notifier.activeIds.contains("c3"));
    }

    @Test
    public void soundsPlayAndStop() throws Exception {
        MainActivity activity = launch(null).get();
        assertEquals("bad_args", call(activity, ALERTS, "playSound", null).code);
        org.robolectric.shadows.ShadowMediaPlayer.addMediaInfo(
                org.robolectric.shadows.util.DataSource.toDataSource("file:///ring.ogg"),
                new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(1000, 0));
        assertEquals("success", call(activity, ALERTS, "playSound", Map.of("path", "file:///ring.ogg", "loop", true)).kind);
        android.media.MediaPlayer player = activity.fallbackHandler.player;
        assertTrue(player.isLooping());
        call(activity, ALERTS, "stopSound", null);
        assertNull(activity.fallbackHandler.player);
        assertEquals("alerts_failed", call(activity, ALERTS, "playSound", Map.of("path", "file:///missing.ogg")).code);
        assertNull(activity.fallbackHandler.player);
    }
}
