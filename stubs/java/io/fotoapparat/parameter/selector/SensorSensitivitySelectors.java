/* Stand-in for Fotoapparat 1.x's SensorSensitivitySelectors (see io.fotoapparat.Fotoapparat): ISO values. */
package io.fotoapparat.parameter.selector;

import java.util.Collections;

public class SensorSensitivitySelectors {
    public static SelectorFunction<Integer> highestSensorSensitivity() {
        return items -> items.isEmpty() ? null : Collections.max(items);
    }
}
