/* Stand-in for Fotoapparat 1.x's PreviewFpsRangeSelectors (see io.fotoapparat.Fotoapparat): a range is {min, max} fps. */
package io.fotoapparat.parameter.selector;

public class PreviewFpsRangeSelectors {
    /** The range with the highest maximum, the narrower one among equals. */
    public static SelectorFunction<int[]> rangeWithHighestFps() {
        return items -> {
            int[] best = null;
            for (int[] range : items) {
                if (best == null || range[1] > best[1] || (range[1] == best[1] && range[0] > best[0])) best = range;
            }
            return best;
        };
    }
}
