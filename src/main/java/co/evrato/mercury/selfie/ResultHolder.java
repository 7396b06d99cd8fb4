/*
 * Keeps process-wide static slots for the last captured bitmap and the chosen filter. The bitmap
 * is held weakly, so getImage returns null once nothing else references it. The filter stays held
 * until setFilter(null) or dispose clears it.
 */
package co.evrato.mercury.selfie;

import android.graphics.Bitmap;
import androidx.annotation.Nullable;

import java.lang.ref.WeakReference;

public class ResultHolder {
    private static WeakReference<Bitmap> imageRef;
    private static Filter filter;

    public static void setImage(@Nullable Bitmap image) {
        imageRef = null;

        if (image != null) {
            imageRef = new WeakReference<>(image);
        }
    }

    @Nullable
    public static Bitmap getImage() {
        return imageRef != null ? imageRef.get() : null;
    }

    public static void setFilter(@Nullable Filter newFilter) {
        filter = null;

        if (newFilter != null) {
            filter = newFilter;
        }
    }

    @Nullable
    public static Filter getFilter() {
        return filter != null ? filter : null;
    }

    public static void dispose() {
        setImage(null);
        setFilter(null);
    }
}
