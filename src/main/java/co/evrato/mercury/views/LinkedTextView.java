/*
 * Handles taps on ClickableSpans by hit-testing each touch against the text layout, so no movement
 * method is needed. Touches outside links go through normal text view handling.
 */
package co.evrato.mercury.views;

import android.content.Context;
import android.text.Layout;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A text view that opens its links when they are tapped without a movement method, so touches
 * anywhere else fall through to the parent's click handling.
 */
public class LinkedTextView extends AppCompatTextView {

    public LinkedTextView(Context context) {
        super(context);
    }

    public LinkedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        Layout layout = getLayout();
        // Only down and up are examined, and only when the text holds spans and a layout already
        // exists.
        if ((action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_UP)
                && getText() instanceof Spanned && layout != null) {
            // Converts the touch into layout coordinates by removing padding and adding scroll, so
            // the line and offset lookups match the drawn text.
            int x = (int) event.getX() - getTotalPaddingLeft() + getScrollX();
            int y = (int) event.getY() - getTotalPaddingTop() + getScrollY();
            int line = layout.getLineForVertical(y);
            int offset = layout.getOffsetForHorizontal(line, x);
            ClickableSpan[] links = ((Spanned) getText()).getSpans(offset, offset, ClickableSpan.class);
            // Consuming the down on a link keeps the gesture for this view. Only the first span at
            // the offset fires, and only on up.
            if (links.length > 0) {
                if (action == MotionEvent.ACTION_UP) {
                    links[0].onClick(this);
                }
                return true;
            }
        }
        return super.onTouchEvent(event);
    }
}
