/* Stand-in for Fotoapparat 1.x's AspectRatioSelectors (see io.fotoapparat.Fotoapparat). */
package io.fotoapparat.parameter.selector;

import java.util.ArrayList;
import java.util.List;

import io.fotoapparat.parameter.Size;

public class AspectRatioSelectors {
    /** Applies the size selector to the 4:3 sizes alone. */
    public static SelectorFunction<Size> standardRatio(final SelectorFunction<Size> sizeSelector) {
        return items -> {
            List<Size> standard = new ArrayList<>();
            for (Size size : items) {
                if (size.width * 3 == size.height * 4) standard.add(size);
            }
            return sizeSelector.select(standard);
        };
    }
}
