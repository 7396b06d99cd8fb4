/* Stand-in for Fotoapparat 1.x's SelectorFunction (see io.fotoapparat.Fotoapparat): picks one of what a camera offers, or null. */
package io.fotoapparat.parameter.selector;

import java.util.Collection;

public interface SelectorFunction<T> {
    T select(Collection<T> items);
}
