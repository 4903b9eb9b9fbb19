/* Stand-in for AndroidX NotificationManagerCompat; hands on to the framework's NotificationManager. */
package notifications;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

public class NotifierHelper {
    public final NotificationManager notificationManager;

    public NotifierHelper(Context context) {
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public void notify(String tag, int id, Notification notification) {
        notificationManager.notify(tag, id, notification);
    }
}
