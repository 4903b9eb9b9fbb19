/* Stand-in for AndroidX NotificationChannelCompat's builder; hands on to NotificationChannel. */
package notifications;

import android.app.NotificationChannel;
import android.media.AudioAttributes;
import android.net.Uri;

public final class ChannelCompat {
    private ChannelCompat() {
    }

    public static NotificationChannel createNotificationChannel(String id, CharSequence name, int importance) {
        return new NotificationChannel(id, name, importance);
    }

    public static void setDescription(NotificationChannel channel, String description) {
        channel.setDescription(description);
    }

    public static void setGroup(NotificationChannel channel, String group) {
        channel.setGroup(group);
    }

    public static void setShowBadge(NotificationChannel channel, boolean show) {
        channel.setShowBadge(show);
    }

    public static void setSound(NotificationChannel channel, Uri sound, AudioAttributes attributes) {
        channel.setSound(sound, attributes);
    }

    public static void enableLights(NotificationChannel channel, boolean lights) {
        channel.enableLights(lights);
    }

    public static void setLightColor(NotificationChannel channel, int argb) {
        channel.setLightColor(argb);
    }

    public static void setVibrationPattern(NotificationChannel channel, long[] pattern) {
        channel.setVibrationPattern(pattern);
    }

    public static void enableVibration(NotificationChannel channel, boolean vibration) {
        channel.enableVibration(vibration);
    }
}
