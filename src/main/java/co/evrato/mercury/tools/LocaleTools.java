/*
 * Returns the default locale's string form, for example en_US.
 */
package co.evrato.mercury.tools;

import java.util.Locale;

public class LocaleTools {

    private LocaleTools() {
    }

    public static String getUserLocale() {
        return Locale.getDefault().toString();
    }
}
