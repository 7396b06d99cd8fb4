package co.evrato.mercury.videoplayer.vast.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import org.w3c.dom.Element;

import java.util.Arrays;
import java.util.List;

/**
 * Picks the MediaFile to play: among those of a type the player plays (MP4, 3GPP, HLS), the one
 * whose picture size is nearest to the screen's.
 */
public class DefaultMediaPicker {

    private static final List<String> SUPPORTED_TYPES = Arrays.asList(
            "video/mp4", "video/3gpp", "application/x-mpegurl", "application/vnd.apple.mpegurl");

    private final int screenArea;

    public DefaultMediaPicker(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        screenArea = metrics.widthPixels * metrics.heightPixels;
    }

    /**
     * @return the picked MediaFile element, or null when none can be played
     */
    public Element pickVideo(List<Element> mediaFiles) {
        Element picked = null;
        long pickedDistance = Long.MAX_VALUE;
        for (Element mediaFile : mediaFiles) {
            if (!SUPPORTED_TYPES.contains(mediaFile.getAttribute("type").toLowerCase())
                    || TextUtils.isEmpty(mediaFile.getTextContent().trim())) {
                continue;
            }
            long distance = Math.abs((long) number(mediaFile, "width") * number(mediaFile, "height") - screenArea);
            if (distance < pickedDistance) {
                picked = mediaFile;
                pickedDistance = distance;
            }
        }
        return picked;
    }

    private static int number(Element element, String attribute) {
        try {
            return Integer.parseInt(element.getAttribute(attribute).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
