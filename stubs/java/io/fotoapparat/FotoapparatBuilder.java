/*
 * Stand-in for Fotoapparat 1.x's builder (see Fotoapparat): keeps the settings the camera is
 * made with.
 */
package io.fotoapparat;

import io.fotoapparat.error.CameraErrorCallback;
import io.fotoapparat.hardware.provider.CameraProvider;
import io.fotoapparat.log.Logger;
import io.fotoapparat.parameter.Flash;
import io.fotoapparat.parameter.FocusMode;
import io.fotoapparat.parameter.LensPosition;
import io.fotoapparat.parameter.ScaleType;
import io.fotoapparat.parameter.Size;
import io.fotoapparat.parameter.selector.SelectorFunction;
import io.fotoapparat.preview.FrameProcessor;
import io.fotoapparat.view.CameraView;

public class FotoapparatBuilder {

    /**
     * No field has a default here, unlike Fotoapparat's builder, which starts from defaults such
     * as the v1 camera provider and a logger that does nothing, so every setting the Fotoapparat
     * constructor or start reads must be set before build.
     */
    CameraProvider cameraProvider;
    CameraView renderer;
    SelectorFunction<Size> photoSize;
    SelectorFunction<LensPosition> lensPosition;
    SelectorFunction<FocusMode> focusMode;
    SelectorFunction<Flash> flash;
    SelectorFunction<int[]> previewFpsRange;
    SelectorFunction<Integer> sensorSensitivity;
    FrameProcessor frameProcessor;
    Logger logger;
    CameraErrorCallback cameraErrorCallback;

    public FotoapparatBuilder cameraProvider(CameraProvider cameraProvider) {
        this.cameraProvider = cameraProvider;
        return this;
    }

    public FotoapparatBuilder into(CameraView renderer) {
        this.renderer = renderer;
        return this;
    }

    /** The preview here is one colour: every scale type shows it alike. */
    public FotoapparatBuilder previewScaleType(ScaleType scaleType) {
        // The scale type is dropped, whereas Fotoapparat keeps it for laying out the preview.
        return this;
    }

    public FotoapparatBuilder photoSize(SelectorFunction<Size> selector) {
        this.photoSize = selector;
        return this;
    }

    public FotoapparatBuilder lensPosition(SelectorFunction<LensPosition> selector) {
        this.lensPosition = selector;
        return this;
    }

    public FotoapparatBuilder focusMode(SelectorFunction<FocusMode> selector) {
        this.focusMode = selector;
        return this;
    }

    public FotoapparatBuilder flash(SelectorFunction<Flash> selector) {
        this.flash = selector;
        return this;
    }

    public FotoapparatBuilder previewFpsRange(SelectorFunction<int[]> selector) {
        this.previewFpsRange = selector;
        return this;
    }

    public FotoapparatBuilder sensorSensitivity(SelectorFunction<Integer> selector) {
        this.sensorSensitivity = selector;
        return this;
    }

    public FotoapparatBuilder frameProcessor(FrameProcessor frameProcessor) {
        this.frameProcessor = frameProcessor;
        return this;
    }

    public FotoapparatBuilder logger(Logger logger) {
        this.logger = logger;
        return this;
    }

    public FotoapparatBuilder cameraErrorCallback(CameraErrorCallback callback) {
        this.cameraErrorCallback = callback;
        return this;
    }

    public Fotoapparat build() {
        // Nothing is checked before the camera is made, unlike Fotoapparat's build, which rejects
        // a builder that lacks mandatory settings such as the view.
        return new Fotoapparat(this);
    }
}
