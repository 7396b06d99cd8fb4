/* Stand-in for Fotoapparat 1.x's ScaleType (see io.fotoapparat.Fotoapparat). */
package io.fotoapparat.parameter;

public enum ScaleType {
    CENTER_CROP, CENTER_INSIDE
}
