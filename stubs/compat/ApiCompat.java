/* Stand-in for AndroidX's API-level helpers (IntentCompat and friends): calls made only on newer releases. */
package compat;

import android.content.Intent;

public final class ApiCompat {
    private ApiCompat() {
    }

    /** IntentCompat.getParcelableExtra for the intent in EXTRA_INTENT (API 33 and newer). */
    public static Object getIntentExtra(Intent intent) {
        return intent.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
    }
}
