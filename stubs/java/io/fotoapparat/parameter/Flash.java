/* Stand-in for Fotoapparat 1.x's Flash (see io.fotoapparat.Fotoapparat). */
package io.fotoapparat.parameter;

public enum Flash {
    OFF, ON, AUTO, TORCH
}
