/* Stand-in for Fotoapparat 1.x's Logger (see io.fotoapparat.Fotoapparat). */
package io.fotoapparat.log;

public interface Logger {
    void log(String message);
}
