package co.evrato.fancompanion.util;

import android.text.TextPaint;
import android.widget.TextView;

public class ViewUtils {
    private ViewUtils() {
    }

    /**
     * The largest text size from maxTextSize down to minTextSize, in 1 px steps, at which text
     * fits on one line of the view's width. A view not laid out yet keeps maxTextSize.
     */
    public static float getAutofitSingleLineTextSize(TextView view, String text, float minTextSize, float maxTextSize) {
        int available = view.getWidth() - view.getCompoundPaddingLeft() - view.getCompoundPaddingRight();
        TextPaint paint = new TextPaint(view.getPaint());
        float size = maxTextSize;
        paint.setTextSize(size);
        while (available > 0 && size > minTextSize && paint.measureText(text) > available) {
            size = Math.max(minTextSize, size - 1);
            paint.setTextSize(size);
        }
        return size;
    }
}
