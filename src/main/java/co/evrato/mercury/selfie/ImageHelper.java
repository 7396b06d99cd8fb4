/*
 * Image helpers of the selfie screens: overlay URLs, a sampled decode of the captured photo,
 * mirroring front-camera photos, and saving the finished picture into the device's media store.
 */
package co.evrato.mercury.selfie;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import java.io.IOException;
import java.io.OutputStream;

import co.evrato.mercury.tools.UrlTools;

public class ImageHelper {

    /** Gives scheme-relative URLs ("//host/a.png") the "http:" scheme, as the app's other images. */
    public static String fixUrl(String url) {
        return UrlTools.fixUrl(url);
    }

    /**
     * Decodes the file halved as often as both sides stay at least reqWidth and reqHeight, so a
     * large photo never comes into memory whole.
     */
    public static Bitmap decodeSampledBitmapFromFile(String path, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);

        int inSampleSize = 1;
        while (options.outWidth / (inSampleSize * 2) >= reqWidth && options.outHeight / (inSampleSize * 2) >= reqHeight) {
            inSampleSize *= 2;
        }
        options.inSampleSize = inSampleSize;
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    /** Mirrors the bitmap left to right, so a front-camera photo matches its mirrored preview. */
    public static Bitmap flip(Bitmap source) {
        Matrix matrix = new Matrix();
        matrix.preScale(-1, 1);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }

    /**
     * Adds the picture to the media store's images as a JPEG, dated now (MediaStore's own
     * insertImage leaves the date taken out, so galleries list the picture last).
     */
    public static void insertImage(Activity activity, ContentResolver cr, Bitmap source, String title, String description) {
        long now = System.currentTimeMillis();
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE, title);
        values.put(MediaStore.Images.Media.DISPLAY_NAME, title);
        values.put(MediaStore.Images.Media.DESCRIPTION, description);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        values.put(MediaStore.Images.Media.DATE_ADDED, now / 1000);
        values.put(MediaStore.Images.Media.DATE_TAKEN, now);

        Uri uri = cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        try (OutputStream out = cr.openOutputStream(uri)) {
            source.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            Log.e("ImageHelper", "insertImage", e);
            cr.delete(uri, null, null);
        }
    }
}
