/* Stand-in for AndroidX NotificationCompat.CallStyle; hands on to Notification.CallStyle (API 31+). */
package styles;

import android.app.Notification;
import android.app.PendingIntent;
import android.os.Build;

import androidx.core.app.Person;

import notifications.NotificationBuilder;

public class CallStyle {
    /** 1 is an incoming call. */
    public int callType;
    public Person person;
    public PendingIntent answerIntent;
    public PendingIntent declineIntent;
    public NotificationBuilder builder;

    public void apply(Notification.Builder target) {
        if (Build.VERSION.SDK_INT >= 31 && callType == 1) {
            target.setStyle(Notification.CallStyle.forIncomingCall(person.toAndroidPerson(), declineIntent, answerIntent));
        }
    }
}
