/* Stand-in for Fotoapparat 1.x's Transformer (see io.fotoapparat.Fotoapparat). */
package io.fotoapparat.result.transformer;

public interface Transformer<I, O> {
    O transform(I input);
}
