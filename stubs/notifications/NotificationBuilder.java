/*
 * Stand-in for AndroidX NotificationCompat.Builder: the fields the app sets, built through the
 * framework's Notification.Builder.
 */
package notifications;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;

import styles.CallStyle;

public class NotificationBuilder {
    private static final int MAX_CHARSEQUENCE_LENGTH = 5 * 1024;
    public final Context context;
    public final String channelId;
    public final Notification notification = new Notification();
    public CharSequence contentTitle;
    public CharSequence contentText;
    public PendingIntent contentIntent;
    public PendingIntent fullScreenIntent;
    public boolean silent;
    public int visibility;
    public String category;
    public int priority;
    public CallStyle style;
    public long timeout;

    public NotificationBuilder(Context context, String channelId) {
        this.context = context;
        this.channelId = channelId;
    }

    public static CharSequence limitCharSequenceLength(CharSequence cs) {
        if (cs != null && cs.length() > MAX_CHARSEQUENCE_LENGTH) return cs.subSequence(0, MAX_CHARSEQUENCE_LENGTH);
        return cs;
    }

    public void setFlag(int mask) {
        notification.flags |= mask;
    }

    public void setStyle(CallStyle style) {
        this.style = style;
    }

    public Notification build() {
        Notification.Builder b = new Notification.Builder(context, channelId)
                .setSmallIcon(notification.icon)
                .setContentTitle(contentTitle)
                .setContentText(contentText)
                .setContentIntent(contentIntent)
                .setVisibility(visibility)
                .setCategory(category)
                .setPriority(priority)
                .setTimeoutAfter(timeout)
                .setAutoCancel((notification.flags & Notification.FLAG_AUTO_CANCEL) != 0)
                .setOngoing((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        if (fullScreenIntent != null) {
            b.setFullScreenIntent(fullScreenIntent, (notification.flags & Notification.FLAG_HIGH_PRIORITY) != 0);
        }
        if (silent) b.setSilent(true);
        if (style != null) style.apply(b);
        Notification built = b.build();
        built.flags |= notification.flags;
        return built;
    }
}
