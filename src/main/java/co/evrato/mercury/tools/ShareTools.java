/*
 * Opens the system share chooser for plain text, with or without a subject, through ShareCompat.
 */
package co.evrato.mercury.tools;

import android.app.Activity;
import androidx.core.app.ShareCompat;

public class ShareTools {

    public static void share(Activity activity, String text) {

        // startChooser makes the user pick the target app on each share instead of using a
        // default.
        ShareCompat.IntentBuilder
                .from(activity)
                .setText(text)
                .setType("text/plain")
                .startChooser();
    }

    public static void share(Activity activity, String subject, String text) {

        ShareCompat.IntentBuilder
                .from(activity)
                .setSubject(subject)
                .setText(text)
                .setType("text/plain")
                .startChooser();
    }
}
