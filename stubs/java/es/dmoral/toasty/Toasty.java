/* Stand-in for the Toasty library (es.dmoral.toasty), not served by any registry here: builds a
 * plain android.widget.Toast for the "normal" style, which is the only style the app uses. */
package es.dmoral.toasty;

import android.content.Context;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

/**
 * Builds short toasts. The caller shows the returned toast.
 */
public final class Toasty {

    private Toasty() {
    }

    /** A short toast showing the given text. */
    public static Toast normal(@NonNull Context context, @NonNull CharSequence message) {
        return Toast.makeText(context, message, Toast.LENGTH_SHORT);
    }

    /** A short toast showing the given string resource. */
    public static Toast normal(@NonNull Context context, @StringRes int message) {
        return normal(context, context.getText(message));
    }
}
