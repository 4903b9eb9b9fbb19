/* Stand-in for Kotlin's Intrinsics: null-safe equality and the failure of a missing value. */
package runtime;

public final class TextUtils2 {
    private TextUtils2() {
    }

    public static boolean areEqual(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }

    /** Throws as Kotlin does for a lateinit value read before it was set. */
    public static void fail(String name) {
        throw new IllegalStateException("lateinit property " + name + " has not been initialized");
    }
}
