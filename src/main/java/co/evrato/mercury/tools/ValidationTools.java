/*
 * Checks an email address against Patterns.EMAIL_ADDRESS; null or empty input is rejected before
 * matching.
 */
package co.evrato.mercury.tools;

import android.text.TextUtils;
import android.util.Patterns;

public class ValidationTools {

    private ValidationTools() {
    }

    public static boolean isValidEmail(String email) {
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }
}
