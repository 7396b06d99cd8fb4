/* Stand-in for Fotoapparat 1.x's FocusMode (see io.fotoapparat.Fotoapparat). */
package io.fotoapparat.parameter;

public enum FocusMode {
    FIXED, AUTO
}
