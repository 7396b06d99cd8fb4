/* Stand-in for Fotoapparat 1.x's FlashSelectors (see io.fotoapparat.Fotoapparat). */
package io.fotoapparat.parameter.selector;

import io.fotoapparat.parameter.Flash;

public class FlashSelectors {
    public static SelectorFunction<Flash> off() {
        return Selectors.single(Flash.OFF);
    }

    public static SelectorFunction<Flash> on() {
        return Selectors.single(Flash.ON);
    }
}
