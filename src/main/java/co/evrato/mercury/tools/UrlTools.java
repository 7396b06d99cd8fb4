/*
 * Adds a missing scheme to URLs, opens URLs in a Custom Tab or an external app, and reads simple
 * values out of URLs by string scanning. Both open methods ignore empty URLs and catch every
 * exception, printing its stack trace instead of passing it on.
 */
package co.evrato.mercury.tools;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import androidx.annotation.ColorRes;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.content.ContextCompat;
import android.text.TextUtils;

import co.evrato.mercury.R;

public class UrlTools {

    public static final String PREFIX_TYPE_HTTP = "prefix_type_http";
    public static final String PREFIX_TYPE_HTTPS = "prefix_type_https";

    private UrlTools() {
    }

    /**
     * Adds proper http prefix to target URL if needed.
     * @param url url string to fix
     * @return fixed url
     */
    public static String fixUrl(String url) {
        return fixUrl(url, PREFIX_TYPE_HTTP);
    }

    public static String fixUrl(String url, String prefixType) {
        String result = url;
        if ((url != null) && !url.startsWith("http:") && !url.startsWith("https:")) {
            String prefix = "";
            switch (prefixType) {
                case PREFIX_TYPE_HTTP: {
                    prefix = "http:";
                    break;
                }
                case PREFIX_TYPE_HTTPS: {
                    prefix = "https:";
                    break;
                }
            }
            result = prefix + url;
        }
        return result;
    }

    public static void openUrlInternally(Context context, String url, @ColorRes int toolbarColor) {
        try {
            if (TextUtils.isEmpty(url)) {
                return;
            }

            Uri uri = Uri.parse(url);
            // On JELLY_BEAN and above a Custom Tab is used, with the toolbar colour resolved from
            // the resource id and a slide-in start animation.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                int color = ContextCompat.getColor(context, toolbarColor);
                builder.setToolbarColor(color);
                builder.setStartAnimations(context, R.anim.slide_right_in, R.anim.slide_left_out);
                CustomTabsIntent customTabsIntent = builder.build();
                customTabsIntent.launchUrl(context, Uri.parse(url));
            } else {
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                // NEW_TASK lets a context that is not an activity, such as the application
                // context, start the activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void openUrlExternally(Activity activity, String url) {
        try {
            if (TextUtils.isEmpty(url)) {
                return;
            }

            Uri uri = Uri.parse(url);
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, uri);
            activity.startActivity(browserIntent);
            activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String getUrlParameter(String url, String key) {
        String result = "";
        // Scanning starts at the first place key appears anywhere in the URL, so a key that is
        // also part of another name or value can match there first. url must be non-null.
        if (url.contains(key)) {
            // skip the key and the following '=' character
            int start = Math.min(url.indexOf(key) + key.length() + 1, url.length());
            int end = start;
            char value;
            while (end < url.length()) {
                value = url.charAt(end);
                if (value == '&' || value == '?') {
                    break;
                }
                end++;
            }
            // Example: for a?x=1&y=2 and key y the start is 8 and the scan runs to the end, giving
            // 2. Math.min keeps start inside the string when the key ends the URL, which then
            // gives "".
            result = url.substring(start, end);
        }
        return result;
    }

    public static boolean isPdfFile(String url) {
        // Checks only the path, so a query after .pdf does not hide the match; the match is
        // case-sensitive.
        return Uri.parse(url).getPath().endsWith(".pdf");
    }
}
