/* Stand-in for Kotlin's String.take: the first n characters, or the whole string when shorter. */
package text;

public final class StringOps {
    private StringOps() {
    }

    public static String take(int n, String s) {
        if (n < 0) throw new IllegalArgumentException("Requested character count " + n + " is less than zero.");
        return s.substring(0, Math.min(n, s.length()));
    }
}
