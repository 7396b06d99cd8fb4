/* Stand-in for Fotoapparat 1.x's Selectors (see io.fotoapparat.Fotoapparat). */
package io.fotoapparat.parameter.selector;

public class Selectors {

    /** The answer of the first function that finds something. */
    @SafeVarargs
    public static <T> SelectorFunction<T> firstAvailable(final SelectorFunction<T>... functions) {
        return items -> {
            for (SelectorFunction<T> function : functions) {
                T item = function.select(items);
                if (item != null) return item;
            }
            return null;
        };
    }

    /** The value itself when the camera offers it. */
    static <T> SelectorFunction<T> single(final T value) {
        return items -> items.contains(value) ? value : null;
    }
}
