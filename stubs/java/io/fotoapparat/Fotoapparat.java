/*
 * Stand-in for Fotoapparat 1.x (io.fotoapparat, a camera library no registry serves). The camera
 * is a device this host lacks, so this one makes its own pictures: the camera that the lens
 * selector picks among CameraProviders' cameras chooses its parameters with the builder's
 * selectors, shows its colour in the CameraView while started, hands the frame processor one
 * preview frame per start and takes photos as gradient bitmaps of the chosen photo size (lighter
 * with the flash on). The lens that renders into the view and the flash mode are kept for tests
 * (CameraView.getCamera, getLensPosition, getFlash); the logger gets each step.
 */
package io.fotoapparat;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;

import java.util.Arrays;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import io.fotoapparat.hardware.CameraException;
import io.fotoapparat.hardware.provider.CameraProvider;
import io.fotoapparat.parameter.Flash;
import io.fotoapparat.parameter.FocusMode;
import io.fotoapparat.parameter.LensPosition;
import io.fotoapparat.parameter.Size;
import io.fotoapparat.parameter.update.UpdateRequest;
import io.fotoapparat.photo.BitmapPhoto;
import io.fotoapparat.preview.Frame;
import io.fotoapparat.result.PhotoResult;

public class Fotoapparat {

    /** The camera thread: frames and photos are made off the main thread, as on a device. */
    private static final ExecutorService CAMERA_THREAD = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "fotoapparat");
        thread.setDaemon(true);
        return thread;
    });

    private final FotoapparatBuilder settings;
    private final CameraProvider.Camera camera;
    private Flash flash;
    private FocusMode focusMode;
    private Size photoSize;

    Fotoapparat(FotoapparatBuilder settings) {
        this.settings = settings;
        CameraProvider.Camera found = null;
        LensPosition lens = settings.lensPosition.select(settings.cameraProvider.lensPositions());
        if (lens != null) {
            found = settings.cameraProvider.camera(lens);
            flash = settings.flash.select(found.flashModes);
            focusMode = settings.focusMode.select(found.focusModes);
            photoSize = settings.photoSize.select(found.photoSizes);
            settings.logger.log(lens + ": photo " + photoSize + ", focus " + focusMode + ", flash " + flash
                    + ", fps " + Arrays.toString(settings.previewFpsRange.select(found.fpsRanges))
                    + ", ISO " + settings.sensorSensitivity.select(found.sensorSensitivities));
        }
        camera = found;
    }

    public static FotoapparatBuilder with(Context context) {
        return new FotoapparatBuilder();
    }

    public boolean isAvailable() {
        return camera != null;
    }

    public void start() {
        if (camera == null) {
            settings.cameraErrorCallback.onError(new CameraException("No camera for the selected lens position"));
            return;
        }
        settings.logger.log(camera.lensPosition + ": start");
        settings.renderer.setCamera(this, camera.colour);
        final Frame frame = new Frame(camera.previewSize, new byte[camera.previewSize.width * camera.previewSize.height * 3 / 2], rotation(camera));
        CAMERA_THREAD.execute(() -> settings.frameProcessor.processFrame(frame));
    }

    public void stop() {
        if (camera == null) return;
        settings.logger.log(camera.lensPosition + ": stop");
        if (settings.renderer.getCamera() == this) settings.renderer.setCamera(null, Color.BLACK);
    }

    public void updateParameters(UpdateRequest request) {
        if (camera == null) return;
        if (request.flash != null) flash = request.flash.select(camera.flashModes);
        settings.logger.log(camera.lensPosition + ": flash " + flash);
    }

    public void autoFocus() {
        if (camera != null) settings.logger.log(camera.lensPosition + ": focus " + focusMode);
    }

    public PhotoResult takePicture() {
        final CameraProvider.Camera camera = this.camera;
        final Size size = photoSize;
        final int light = flash == Flash.ON || flash == Flash.TORCH ? Color.WHITE : Color.DKGRAY;
        settings.logger.log(camera.lensPosition + ": picture " + size + ", flash " + flash);
        return new PhotoResult(CompletableFuture.supplyAsync(() -> {
            Bitmap bitmap = Bitmap.createBitmap(size.width, size.height, Bitmap.Config.ARGB_8888);
            Paint paint = new Paint();
            paint.setShader(new LinearGradient(0, 0, 0, size.height, camera.colour, light, Shader.TileMode.CLAMP));
            new Canvas(bitmap).drawPaint(paint);
            return new BitmapPhoto(bitmap, rotation(camera));
        }, CAMERA_THREAD));
    }

    /** Images come as the sensor sees them: upright once turned by the sensor orientation, i.e. by -rotation. */
    private static int rotation(CameraProvider.Camera camera) {
        return (360 - camera.sensorOrientation) % 360;
    }

    public LensPosition getLensPosition() {
        return camera != null ? camera.lensPosition : null;
    }

    public Flash getFlash() {
        return flash;
    }
}
