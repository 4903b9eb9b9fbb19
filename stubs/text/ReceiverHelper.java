/* Stand-in for Kotlin's Regex: a compiled pattern matched against a whole input. */
package text;

import java.util.regex.Pattern;

public final class ReceiverHelper {
    public final Pattern pattern;

    public ReceiverHelper(String pattern) {
        this.pattern = Pattern.compile(pattern);
    }

    public boolean matches(CharSequence input) {
        return pattern.matcher(input).matches();
    }
}
