/* Stand-in for Fotoapparat 1.x's LensPositionSelectors (see io.fotoapparat.Fotoapparat). */
package io.fotoapparat.parameter.selector;

import io.fotoapparat.parameter.LensPosition;

public class LensPositionSelectors {
    public static SelectorFunction<LensPosition> lensPosition(LensPosition position) {
        return Selectors.single(position);
    }
}
