/*
 * Stand-in for the Brightcove player SDK's StringUtil (not served).
 */
package com.brightcove.player.util;

import android.text.TextUtils;

import java.util.List;

public final class StringUtil {

    public static String join(List<String> parts, String separator) {
        return TextUtils.join(separator, parts);
    }
}
