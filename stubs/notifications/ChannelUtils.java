/* Stand-in for AndroidX NotificationManagerCompat's channel calls; hands on to the framework. */
package notifications;

import android.app.NotificationChannel;
import android.app.NotificationManager;

public final class ChannelUtils {
    private ChannelUtils() {
    }

    public static void createNotificationChannel(NotificationManager manager, NotificationChannel channel) {
        manager.createNotificationChannel(channel);
    }

    public static void deleteNotificationChannel(NotificationManager manager, String id) {
        manager.deleteNotificationChannel(id);
    }
}
