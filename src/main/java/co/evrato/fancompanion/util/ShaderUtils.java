/*
 * Tints text and images with two-colour linear gradients. A text gradient runs horizontally across
 * the measured text width. Image gradients run vertically and are built after layout through post.
 * They are composited with SRC_ATOP onto a copy of the bitmap, so only its visible pixels take the
 * colour. The three public image methods pick fixed colour pairs.
 */
package co.evrato.fancompanion.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import androidx.core.content.ContextCompat;
import android.widget.ImageView;
import android.widget.TextView;

import co.evrato.fancompanion.R;

public class ShaderUtils {

    /**
     * Measures the current text at the paint's size; empty text gives a width of 0.
     */
    private static int measureTextWidth(TextView tv) {
        Rect bounds = new Rect();
        String text = tv.getText().toString();
        tv.getPaint().getTextBounds(text, 0, text.length(), bounds);

        return bounds.width();
    }

    public static void applyGradientShader(TextView tv, int color1, int color2) {
        // The gradient runs from x 0 to the text width, and CLAMP holds the end colour past that
        // point. The width is measured once, so later text changes are not re-measured.
        Shader textShader = new LinearGradient(0, 0, measureTextWidth(tv), 0,
                new int[]{color1, color2}, new float[]{0, 1}, Shader.TileMode.CLAMP);

        tv.getPaint().setShader(textShader);
    }

    /**
     * Drawables that are not bitmaps are left unchanged.
     */
    private static void applyShaderToImage(ImageView iv, Shader shader) {
        if (iv.getDrawable() instanceof BitmapDrawable) {
            Bitmap bitmapOriginal = ((BitmapDrawable) iv.getDrawable()).getBitmap();
            Bitmap resultBitmap = Bitmap.createBitmap(bitmapOriginal.getWidth(), bitmapOriginal.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(resultBitmap);

            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
            paint.setShader(shader);

            // The original is drawn without paint first, so the SRC_ATOP rectangle keeps its alpha
            // and colours only its opaque areas. The result replaces the drawable, so a second
            // call tints the already tinted bitmap.
            c.drawBitmap(bitmapOriginal, 0, 0, null);
            c.drawRect(0, 0, bitmapOriginal.getWidth(), bitmapOriginal.getHeight(), paint);

            // apply the result to the ImageView
            iv.setImageBitmap(resultBitmap);
        }
    }

    private static void applyVerticalGradient(final ImageView iv, final int color1, final int color2) {
        // Posting defers the work until the view has been laid out, so the fallback height from
        // getHeight is valid.
        iv.post(new Runnable() {
            @Override
            public void run() {
                // Vertical gradient spanning the bitmap's height, in bitmap pixels
                int ivHeight = iv.getDrawable() instanceof BitmapDrawable
                        ? ((BitmapDrawable) iv.getDrawable()).getBitmap().getHeight()
                        : iv.getHeight() - iv.getPaddingTop() - iv.getPaddingBottom();
                // The gradient runs vertically from y 0 to the computed height.
                Shader verticalGradientShader = new LinearGradient(0, 0, 0, ivHeight,
                        new int[]{color1, color2}, new float[]{0, 1}, Shader.TileMode.CLAMP);
                applyShaderToImage(iv, verticalGradientShader);
            }
        });
    }

    public static void applyPurpleGradientShader(ImageView iv) {
        applyVerticalGradient(iv, ContextCompat.getColor(iv.getContext(), R.color.gradient_pink),
                ContextCompat.getColor(iv.getContext(), R.color.gradient_blue2));
    }

    public static void applyGoldGradientShader(ImageView iv) {
        applyVerticalGradient(iv, ContextCompat.getColor(iv.getContext(), R.color.gradient_gold),
                ContextCompat.getColor(iv.getContext(), R.color.white));
    }

    public static void applyRedGradientShader(ImageView iv) {
        applyVerticalGradient(iv, ContextCompat.getColor(iv.getContext(), R.color.gradient_red_start),
                ContextCompat.getColor(iv.getContext(), R.color.gradient_red_end));
    }

}
