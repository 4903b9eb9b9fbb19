/*
 * Stand-in for the reply object that the Flutter embedding's method channel hands to a handler.
 * It keeps the one answer given, and a run that sent the call waits on it.
 */
package h4;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class l_2 implements io.flutter.plugin.common.MethodChannel.Result {
    private final CountDownLatch answered = new CountDownLatch(1);
    /** "success", "error" or "notImplemented" once answered. */
    public volatile String kind;
    public volatile Object value;
    public volatile String code;
    public volatile String message;
    public volatile Object details;

    private synchronized void answer(String kind, Object value, String code, String message, Object details) {
        if (this.kind != null) throw new IllegalStateException("Reply already submitted");
        this.value = value;
        this.code = code;
        this.message = message;
        this.details = details;
        this.kind = kind;
        answered.countDown();
    }

    @Override
    public void success(Object result) {
        answer("success", result, null, null, null);
    }

    @Override
    public void error(String code, String message, Object details) {
        answer("error", null, code, message, details);
    }

    @Override
    public void notImplemented() {
        answer("notImplemented", null, null, null, null);
    }

    /** Waits up to the given time for the answer; true once answered. */
    public boolean await(long millis) throws InterruptedException {
        return answered.await(millis, TimeUnit.MILLISECONDS);
    }

    @Override
    public String toString() {
        if (kind == null) return "(no answer yet)";
        return "error".equals(kind) ? "error(" + code + ", " + message + ", " + details + ")"
                : "success".equals(kind) ? "success(" + value + ")" : kind;
    }
}
