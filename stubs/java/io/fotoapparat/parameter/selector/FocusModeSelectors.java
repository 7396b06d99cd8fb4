/* Stand-in for Fotoapparat 1.x's FocusModeSelectors (see io.fotoapparat.Fotoapparat). */
package io.fotoapparat.parameter.selector;

import io.fotoapparat.parameter.FocusMode;

public class FocusModeSelectors {
    public static SelectorFunction<FocusMode> autoFocus() {
        return Selectors.single(FocusMode.AUTO);
    }

    public static SelectorFunction<FocusMode> fixed() {
        return Selectors.single(FocusMode.FIXED);
    }
}
