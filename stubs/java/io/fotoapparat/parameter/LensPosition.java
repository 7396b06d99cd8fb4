/* Stand-in for Fotoapparat 1.x's LensPosition (see io.fotoapparat.Fotoapparat). */
package io.fotoapparat.parameter;

public enum LensPosition {
    FRONT, BACK
}
