package co.evrato.fancompanion.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class GridCellsList<E> extends ArrayList<E> {

    /**
     * The collection must not contain equal elements. As we keep the set of the ArrayList type,
     * an element already present is removed before it is added again.
     *
     * @param cell {@link co.evrato.fancompanion.model.GridCell} object, which will be checked
     *             for the duplicates in the list.
     */
    @Override
    public boolean add(E cell) {
        // Removing an equal cell first keeps the list free of duplicates, so re-adding a cell
        // moves it to the end instead of storing it twice.
        if (contains(cell)) remove(cell);
        return super.add(cell);
    }

    @Override
    public void add(int index, E cell) {
        // An equal cell already in the list is removed before the insert, so an existing cell is
        // moved to the index rather than repeated; one removed before the index moves it back.
        int existing = indexOf(cell);
        if (existing >= 0) {
            remove(existing);
            if (existing < index) index--;
        }
        super.add(index, cell);
    }

    @Override
    public boolean addAll(Collection<? extends E> collection) {
        for (E cell : collection) {
            add(cell);
        }
        // Always returns true, even for an empty collection.
        return true;
    }

    @Override
    public boolean addAll(int index, Collection<? extends E> collection) {
        // Inserting each cell at the same index in reverse order keeps the original order: [a, b]
        // becomes [b, a], and inserting b then a at index i leaves a, b. The caller's collection
        // is left as it is.
        List<E> cells = new ArrayList<>(collection);
        Collections.reverse(cells);
        for(E cell : cells) {
            add(index, cell);
        }
        return true;
    }
}
