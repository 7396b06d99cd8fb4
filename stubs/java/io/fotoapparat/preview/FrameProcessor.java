/* Stand-in for Fotoapparat 1.x's FrameProcessor (see io.fotoapparat.Fotoapparat): gets preview frames on the camera thread. */
package io.fotoapparat.preview;

public interface FrameProcessor {
    void processFrame(Frame frame);
}
