/*
 * Posts chat-message and incoming-call notifications and reports taps and answer/decline choices
 * over the "com.velririo.app/alerts" channel; the same class also serves as a subtitle timeline,
 * a font request and a holder for view-binding codecs, and kind records which constructor built
 * the instance. As a notifier, the constructor sets up notification channels and hands incoming
 * method calls to a ChannelDispatcher. showNotification posts alerts, handleIntent and
 * sendCallAction send user choices back over the bridge, and stopAll tears everything down. A
 * posted call sets the static activeCallId and a wake lock, and clearCallState undoes both.
 */
package app.notify;

import app.media.ChannelDispatcher;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.Settings;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.velririo.app.MainActivity;
import com.velririo.app.R;
import com.velririo.app.TariqCallActionReceiver;
import com.velririo.app.TariqRingActivity;

import app.ble.callbacks.PlayerCompletionListener;

import styles.CallStyle;

import cues.Cue;
import cues.CueBuilder;

import subtitles.Timeline;

import collections.ArrayUtils;

import io.flutter.plugin.common.MethodCodec;
import io.flutter.plugin.common.MethodChannel;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import notifications.NotificationBuilder;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.app.Person;

import com.google.common.base.Preconditions;

import io.flutter.plugin.common.MessageCodec;

import kotlin.collections.MapsKt;

import io.flutter.plugin.common.BinaryMessenger;

import settings.KeepSettings;
import kotlin.jvm.internal.Intrinsics;
import io.flutter.view.t_2;

public final class CallNotifier implements Timeline {

    /**
     * Shared by all instances and threads; holds the id of the call notification now ringing, or
     * null. It is set only by showNotification and compared by sendCallAction before a decline
     * cancels anything.
     */
    public static volatile String activeCallId = null;

    // Selects the role of this instance: 0 subtitle, 1 view binding, 2 notifier, 3 font request.
    public final int kind;

    public Context ctx;
    public MethodChannel bridge;
    /**
     * Ids of call notifications posted by this notifier, kept in insertion order so stopAll can
     * cancel each one; message notifications are never added here.
     */
    public Set<String> activeIds;
    /**
     * The player started by playSound, or null; replaced on each playSound call and released by
     * stopAll.
     */
    public MediaPlayer player;

    public MethodCodec channelCodec;
    public MessageCodec primaryCodec;
    public MessageCodec secondaryCodec;
    public t_2 flutterView;

    /**
     * Subtitle-role state, set only by the four-argument TtmlNode constructor; eventTimes is
     * sorted ascending with no duplicates.
     */
    public TtmlNode root;
    public long[] eventTimes;
    public Map globalStyles;
    public HashMap regionMap;
    public HashMap imageMap;

    /**
     * Font-request state, set only by the constructor that takes a provider authority and is read
     * by toString.
     */
    public String providerAuthority;
    public String providerPackage;
    public String query;
    public List certificates;
    public String identifier;

    private static final String CHANNEL_CALLS_LEGACY = "tariq_calls";

    /**
     * Notifier-role constructor: builds the message and call channels (API 26 and up only) before
     * attaching the method-call handler, so no dispatched call can post to a channel that does not
     * exist yet.
     */
    public CallNotifier(@NonNull Context ctx, @NonNull BinaryMessenger messenger) {
        this.kind = 2;
        this.ctx = ctx;
        this.bridge = new MethodChannel(messenger, "com.velririo.app/alerts");
        this.activeIds = new LinkedHashSet<>();
        NotificationManagerCompat nm = NotificationManagerCompat.from(ctx);

        Uri skin = Settings.System.DEFAULT_NOTIFICATION_URI;
        AudioAttributes aa = Notification.AUDIO_ATTRIBUTES_DEFAULT;
        String msgName = ctx.getString(R.string.tariq_messages_channel_name);
        int sdk = Build.VERSION.SDK_INT;
        NotificationChannel msg = null;
        // Messages use a high-importance channel with no sound, lights or vibration, so they can
        // pop up without making any noise.
        if (sdk >= Build.VERSION_CODES.O) {
            msg = new NotificationChannel(
                    "tariq_messages", msgName, NotificationManager.IMPORTANCE_HIGH);
            msg.setDescription(null);
            msg.setGroup(null);
            msg.setShowBadge(true);
            msg.setSound(null, null);
            msg.enableLights(false);
            msg.setLightColor(0);
            msg.setVibrationPattern(null);
            msg.enableVibration(false);
        }
        if (sdk >= Build.VERSION_CODES.O) {
            nm.createNotificationChannel(msg);
        }
        // Removes the channel registered under the legacy id before the ringing channel is
        // created, so only "tariq_calls_ring" is left in the system settings.
        if (sdk >= Build.VERSION_CODES.O) {
            nm.deleteNotificationChannel(CHANNEL_CALLS_LEGACY);
        }
        String callsName = ctx.getString(R.string.tariq_calls_channel_name);
        // Android vibration pattern: wait 0 ms, vibrate 700 ms, pause 900 ms.
        long[] pattern = new long[]{0, 700, 900};
        NotificationChannel calls = null;
        if (sdk >= Build.VERSION_CODES.O) {
            calls = new NotificationChannel(
                    "tariq_calls_ring", callsName, NotificationManager.IMPORTANCE_HIGH);
            calls.setDescription(null);
            calls.setGroup(null);
            calls.setShowBadge(true);
            // The call channel also has no sound; any ringtone comes from playSound, and this
            // channel only vibrates.
            calls.setSound(null, null);
            calls.enableLights(false);
            calls.setLightColor(0);
            calls.setVibrationPattern(pattern);
            calls.enableVibration(true);
        }
        if (sdk >= Build.VERSION_CODES.O) {
            nm.createNotificationChannel(calls);
        }

        bridge.setMethodCallHandler(new ChannelDispatcher(24, this));
    }

    @Override
    public int getNextEventTimeIndex(long timeUs) {
        long[] times = eventTimes;
        int index = ArrayUtils.binarySearchCeil(times, timeUs, false);
        if (index < times.length) {
            return index;
        }
        return -1;
    }

    /**
     * Full teardown for the notifier role: releases the player, cancels every tracked call
     * notification, clears call state and detaches the channel handler, so the bridge stops
     * dispatching to this instance.
     */
    public void stopAll() {
        MediaPlayer p = player;
        if (p != null) {
            // The field is nulled before stop so it never points at a released player. stop throws
            // IllegalStateException when the player was never prepared or started, so that case is
            // swallowed and release still runs.
            player = null;
            try { p.stop(); } catch (IllegalStateException ignored) { }
            p.release();
        }
        NotificationManagerCompat nm = NotificationManagerCompat.from(ctx);
        for (String id : activeIds) nm.cancel(id, 0);
        activeIds.clear();
        clearCallState();
        bridge.setMethodCallHandler(null);
    }


    /**
     * Called when a call ends or is declined; it also runs from stopAll. It resets activeCallId
     * for every instance and releases the ringing wake lock if it is still held.
     */
    public void clearCallState() {
        activeCallId = null;
        ArrayList live = TariqRingActivity.liveActivities;
        new Handler(Looper.getMainLooper()).post(new tasks.MainThreadTask(4));
        // A RuntimeException from isHeld or release is ignored, and the field is still cleared, so
        // a second call finds nothing to release.
        try {
            PowerManager.WakeLock l = wakeLock;
            if (l != null && l.isHeld()) l.release();
        } catch (RuntimeException ignored) { }
        wakeLock = null;
    }
    public PowerManager.WakeLock wakeLock;


    /**
     * Handles an Intent that started or reached the activity. An answer extra takes precedence and
     * returns early; otherwise an alert id is reported as "clicked". Each extra is removed after
     * use, so handling the same Intent again sends nothing.
     */
    public void handleIntent(@Nullable Intent intent) {
        if (intent == null) return;
        String callToken = intent.getStringExtra("com.velririo.app.CALL_ANSWER");
        if (callToken != null) {
            intent.removeExtra("com.velririo.app.CALL_ANSWER");
            sendCallAction(callToken, true);
            return;
        }
        String id = intent.getStringExtra("com.velririo.app.ALERT_IDENTIFIER");
        if (id != null) {
            intent.removeExtra("com.velririo.app.ALERT_IDENTIFIER");
            bridge.invokeMethod("clicked", Collections.singletonMap("identifier", id), null);
        }
    }

    /**
     * Returns false without posting when notification permission is missing on API 33 and up, or
     * when a call has an empty title. Messages return true after posting; calls return true after
     * posting and taking the wake lock.
     */
    public boolean showNotification(@NonNull String id, @NonNull String title,
                                    @NonNull String body, boolean isCall) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                && KeepSettings.checkPermission(ctx, "android.permission.POST_NOTIFICATIONS")
                != PackageManager.PERMISSION_GRANTED) return false;

        // Each PendingIntent for an id uses a different request code (hashCode, +1, +2, +3).
        // Android ignores extras when matching PendingIntents, so with FLAG_UPDATE_CURRENT the
        // answer, decline, ring-screen and open intents would otherwise overwrite one another.
        // Overflow past Integer.MAX_VALUE wraps and still gives distinct codes.
        PendingIntent openApp = PendingIntent.getActivity(ctx, id.hashCode(),
                new Intent(ctx, MainActivity.class)
                        .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                                | Intent.FLAG_ACTIVITY_SINGLE_TOP)
                        .putExtra("com.velririo.app.ALERT_IDENTIFIER", id),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // Message path: an auto-cancelling, silent, private, high-priority alert posted under the
        // id with tag value 0. It is not tracked in activeIds.
        if (!isCall) {
            NotificationBuilder b = new NotificationBuilder(ctx, "tariq_messages");
            b.notification.icon = R.drawable.ic_stat_tariq;
            b.contentTitle = NotificationBuilder.limitCharSequenceLength(title);
            b.contentText = NotificationBuilder.limitCharSequenceLength(body);
            b.contentIntent = openApp;
            b.setFlag(Notification.FLAG_AUTO_CANCEL);
            b.silent = true;
            b.visibility = Notification.VISIBILITY_PRIVATE;
            b.category = "msg";
            b.priority = Notification.PRIORITY_HIGH;
            NotificationManagerCompat.from(ctx).notify(id, 0, b.build());
            return true;
        }

        // Answer opens MainActivity with CALL_ANSWER, which handleIntent turns into
        // sendCallAction(id, true).
        PendingIntent answer = PendingIntent.getActivity(ctx, id.hashCode() + 1,
                new Intent(ctx, MainActivity.class)
                        .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                                | Intent.FLAG_ACTIVITY_SINGLE_TOP)
                        .putExtra("com.velririo.app.CALL_ANSWER", id),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // Decline goes to a broadcast receiver instead of an activity, so declining does not bring
        // the app to the front.
        PendingIntent decline = PendingIntent.getBroadcast(ctx, id.hashCode() + 2,
                new Intent(ctx, com.velririo.app.TariqCallActionReceiver.class)
                        .setAction("com.velririo.app.CALL_DECLINE")
                        .putExtra("com.velririo.app.CALL_TOKEN", id),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // Used as the full-screen intent, so a locked or idle device can show the ringing screen
        // with the caller title and body.
        PendingIntent ringUi = PendingIntent.getActivity(ctx, id.hashCode() + 3,
                new Intent(ctx, TariqRingActivity.class)
                        .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                | Intent.FLAG_ACTIVITY_NO_USER_ACTION)
                        .putExtra("com.velririo.app.ALERT_IDENTIFIER", id)
                        .putExtra("com.velririo.app.CALL_TITLE", title)
                        .putExtra("com.velririo.app.CALL_BODY", body),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Person caller = new Person.Builder()
                .setName(title)
                .setIcon(null)
                .setUri(null)
                .setKey(null)
                .setBot(false)
                .setImportant(true)
                .build();
        NotificationBuilder b = new NotificationBuilder(ctx, "tariq_calls_ring");
        b.notification.icon = R.drawable.ic_stat_tariq;
        b.contentTitle = NotificationBuilder.limitCharSequenceLength(title);
        b.contentText = NotificationBuilder.limitCharSequenceLength(body);
        b.contentIntent = openApp;
        b.fullScreenIntent = ringUi;
        b.setFlag(Notification.FLAG_HIGH_PRIORITY);
        // Both call actions are required by the call style; these checks fail fast before the
        // style is built.
        Objects.requireNonNull(decline, "declineIntent is required");
        Objects.requireNonNull(answer, "answerIntent is required");
        CallStyle style = new CallStyle();
        if (!TextUtils.isEmpty(title)) {
            // 1 marks an incoming call
            style.callType = 1;
            style.person = caller;
            style.answerIntent = answer;
            style.declineIntent = decline;
            // Links the style and builder in both directions, and only once, so setStyle is not
            // called again for a style that is already attached.
            if (b.style != style) {
                b.style = style;
                if (style.builder != b) {
                    style.builder = b;
                    b.setStyle(style);
                }
            }
            b.silent = true;
            b.visibility = Notification.VISIBILITY_PUBLIC;
            b.category = "call";
            b.priority = Notification.PRIORITY_MAX;
            b.setFlag(Notification.FLAG_ONGOING_EVENT);
            // The call notification is ongoing and is withdrawn by the system after 60 s unless it
            // is cancelled sooner.
            b.timeout = 60000L;
            NotificationManagerCompat.from(ctx).notify(id, 0, b.build());
            // Tracking the id lets stopAll cancel it and lets sendCallAction match a decline
            // against activeCallId.
            activeIds.add(id);
            activeCallId = id;

            // Takes a partial wake lock only if none is held. It is not reference counted, so one
            // release frees it, and its 65 s timeout is just past the 60 s notification timeout,
            // so the CPU is not kept awake after the ring has ended.
            try {
                PowerManager.WakeLock existing = wakeLock;
                if (existing == null || !existing.isHeld()) {
                    PowerManager pm = (PowerManager) ctx.getSystemService(Context.POWER_SERVICE);
                    PowerManager.WakeLock w = pm.newWakeLock(
                            PowerManager.PARTIAL_WAKE_LOCK, "chatapp:ring");
                    w.setReferenceCounted(false);
                    w.acquire(65_000L);
                    wakeLock = w;
                }
            } catch (RuntimeException ignored) {
                wakeLock = null;
            }
            return true;
        }
        // An empty title leaves the call unposted and untracked, and the method returns false.
        Preconditions.checkArgument(false, "person must have a non-empty a name");
        return false;
    }

    /**
     * Ids that are empty or longer than 32 characters are ignored without any report. A decline
     * for the call now ringing cancels its notification and clears call state first, while any
     * other id is only reported; both cases send "callAction" with "answer" or "decline" over the
     * bridge.
     */
    public void sendCallAction(@NonNull String id, boolean accept) {
        if (id.length() == 0 || id.length() > 32) return;
        if (!accept && Intrinsics.areEqual(activeCallId, id)) {
            NotificationManagerCompat.from(ctx).cancel(id, 0);
            activeIds.remove(id);
            clearCallState();
        }
        bridge.invokeMethod("callAction",
                MapsKt.mapOf(
                        new kotlin.Pair("identifier", id),
                        new kotlin.Pair("action", accept ? "answer" : "decline")),
                null);
    }

    /**
     * Any previous player is stopped and released first, so at most one sound plays. Alarm sounds
     * loop with ringtone usage; other sounds play once as notification events.
     */
    public void playSound(@NonNull String uri, boolean alarm) throws IOException {
        MediaPlayer old = player;
        if (old != null) {
            player = null;
            try { old.stop(); } catch (IllegalStateException ignored) { }
            old.release();
        }
        MediaPlayer p = new MediaPlayer();
        try {
            p.setAudioAttributes(new AudioAttributes.Builder()
                    .setUsage(alarm ? AudioAttributes.USAGE_NOTIFICATION_RINGTONE
                            : AudioAttributes.USAGE_NOTIFICATION_EVENT)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .build());
            // setDataSource and prepare run synchronously here and can throw IOException for an
            // unreadable uri.
            p.setDataSource(uri);
            p.setLooping(alarm);
            p.setOnCompletionListener(new PlayerCompletionListener(this));
            p.prepare();
            p.start();
            // The player is stored only after start succeeds. On any failure the new player is
            // released and the exception is rethrown, leaving player null.
            player = p;
        } catch (Exception e) {
            p.release();
            throw e;
        }
    }

    @Override
    public long getEventTime(int index) {
        return eventTimes[index];
    }

    @Override
    public String toString() {
        switch (kind) {
            case 3: {
                StringBuilder builder = new StringBuilder();
                builder.append("FontRequest {mProviderAuthority: " + providerAuthority + ", mProviderPackage: "
                        + providerPackage + ", mQuery: " + query + ", mCertificates:");
                for (int i = 0; i < certificates.size(); i++) {
                    builder.append(" [");
                    List set = (List) certificates.get(i);
                    for (int j = 0; j < set.size(); j++) {
                        builder.append(" \"");
                        builder.append(Base64.encodeToString((byte[]) set.get(j), Base64.DEFAULT));
                        builder.append("\"");
                    }
                    builder.append(" ]");
                }
                return builder.append("}mCertificatesArray: 0").toString();
            }
            default:
                return super.toString();
        }
    }

    @Override
    public List<Cue> getCues(long timeUs) {
        TtmlNode root = this.root;
        Map globalStyles = this.globalStyles;
        HashMap regionMap = this.regionMap;
        HashMap imageMap = this.imageMap;
        ArrayList<Pair<String, String>> imageRegions = new ArrayList<>();
        root.traverseForImage(timeUs, root.regionId, imageRegions);
        TreeMap<String, CueBuilder> textRegions = new TreeMap<>();
        root.traverseForText(timeUs, false, root.regionId, textRegions);
        root.traverseForStyle(timeUs, globalStyles, regionMap, root.regionId, textRegions);
        ArrayList<Cue> cues = new ArrayList<>();
        int size = imageRegions.size();
        int i = 0;
        while (i < size) {
            Pair<String, String> pair = imageRegions.get(i);
            i++;
            // Images whose id is missing from imageMap are skipped. A region id missing from
            // regionMap throws, for both image and text cues.
            String encoded = (String) imageMap.get(pair.second);
            if (encoded == null) {
                continue;
            }
            byte[] data = Base64.decode(encoded, Base64.DEFAULT);
            Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
            TtmlRegion region = (TtmlRegion) regionMap.get(pair.first);
            Objects.requireNonNull(region);
            cues.add(new Cue(null, null, null, bitmap, region.line, 0, region.lineAnchor, region.position, 0,
                    Integer.MIN_VALUE, -3.4028235E38F, region.width, region.height,
                    false, -16777216, region.verticalType, 0.0F, 0));
        }
        for (Map.Entry<String, CueBuilder> entry : textRegions.entrySet()) {
            TtmlRegion region = (TtmlRegion) regionMap.get(entry.getKey());
            Objects.requireNonNull(region);
            CueBuilder cue = entry.getValue();
            CharSequence text = cue.text;
            Objects.requireNonNull(text);
            // The cast throws ClassCastException unless the traversal left a
            // SpannableStringBuilder here.
            SpannableStringBuilder builder = (SpannableStringBuilder) text;
            // Drop deleted spans, then collapse runs of spaces and trim spaces around line breaks.
            for (DeleteTextSpan span : builder.getSpans(0, builder.length(), DeleteTextSpan.class)) {
                builder.replace(builder.getSpanStart(span), builder.getSpanEnd(span), "");
            }
            // Each run of spaces shrinks to one space: the extra spaces after pos are deleted, so
            // the next character is not a space. Worked example: " a  b \n c " becomes " a b \n c
            // ", then the later steps give "a b \nc " and finally "a b\nc".
            for (int pos = 0; pos < builder.length(); pos++) {
                if (builder.charAt(pos) == ' ') {
                    int end;
                    int start = end = pos + 1;
                    for (; end < builder.length() && builder.charAt(end) == ' '; end++) {}
                    int extra = end - start;
                    if (extra > 0) {
                        builder.delete(pos, extra + pos);
                    }
                }
            }
            if (builder.length() > 0 && builder.charAt(0) == ' ') {
                builder.delete(0, 1);
            }
            // Removes a single space after each newline; the space-collapse step above guarantees
            // there is at most one.
            for (int pos = 0; pos < builder.length() - 1; pos++) {
                if (builder.charAt(pos) == '\n') {
                    int next = pos + 1;
                    if (builder.charAt(next) == ' ') {
                        builder.delete(next, pos + 2);
                    }
                }
            }
            if (builder.length() > 0 && builder.charAt(builder.length() - 1) == ' ') {
                builder.delete(builder.length() - 1, builder.length());
            }
            // Removes a single space before each newline, then one trailing newline.
            for (int pos = 0; pos < builder.length() - 1; pos++) {
                if (builder.charAt(pos) == ' ') {
                    int next = pos + 1;
                    if (builder.charAt(next) == '\n') {
                        builder.delete(pos, next);
                    }
                }
            }
            if (builder.length() > 0 && builder.charAt(builder.length() - 1) == '\n') {
                builder.delete(builder.length() - 1, builder.length());
            }
            // Position, size and writing direction come from the cue's region; the text was built
            // by the traversal above.
            cue.line = region.line;
            cue.lineType = region.lineType;
            cue.lineAnchor = region.lineAnchor;
            cue.position = region.position;
            cue.size = region.width;
            cue.textSize = region.textSize;
            cue.textSizeType = region.textSizeType;
            cue.verticalType = region.verticalType;
            cues.add(cue.build());
        }
        return cues;
    }

    @Override
    public int getEventTimeCount() {
        return eventTimes.length;
    }

    /**
     * Subtitle-role constructor. Event times are gathered into a TreeSet, which sorts and removes
     * duplicates, so {2000, 0, 2000} becomes the array [0, 2000] that the binary search in
     * getNextEventTimeIndex needs. globalStyles is kept as an unmodifiable view.
     */
    public CallNotifier(TtmlNode root, HashMap globalStyles, HashMap regionMap, HashMap imageMap) {
        this.kind = 0;
        this.root = root;
        this.regionMap = regionMap;
        this.imageMap = imageMap;
        this.globalStyles = Collections.unmodifiableMap(globalStyles);
        TreeSet set = new TreeSet<>();
        int i = 0;
        root.getEventTimes(set, false);
        long[] times = new long[set.size()];
        Iterator iterator = set.iterator();
        while (iterator.hasNext()) {
            times[i] = (Long) iterator.next();
            i++;
        }
        this.eventTimes = times;
    }

    /**
     * Font-request constructor. certificates must not be null, and identifier joins the three
     * strings with dashes; for example "a", "p" and "q" give "a-p-q".
     */
    public CallNotifier(String providerAuthority, String providerPackage, String query, List certificates) {
        this.kind = 3;
        this.providerAuthority = providerAuthority;
        this.providerPackage = providerPackage;
        this.query = query;
        Objects.requireNonNull(certificates);
        this.certificates = certificates;
        this.identifier = providerAuthority + "-" + providerPackage + "-" + query;
    }

    /**
     * View-binding constructor; it only stores the context, codecs and view, and leaves all
     * notifier and subtitle state null.
     */
    public CallNotifier(Context ctx, MethodCodec channelCodec, MessageCodec primaryCodec,
                        MessageCodec secondaryCodec, t_2 flutterView) {
        this.kind = 1;
        this.ctx = ctx;
        this.channelCodec = channelCodec;
        this.primaryCodec = primaryCodec;
        this.secondaryCodec = secondaryCodec;
        this.flutterView = flutterView;
    }
}
