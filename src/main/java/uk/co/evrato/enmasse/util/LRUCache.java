/*
 * An access-ordered map that holds at most 1000 entries and drops the least recently used entry
 * when an insert goes past that limit.
 */
package uk.co.evrato.enmasse.util;

import java.util.LinkedHashMap;
import java.util.Map;

public class LRUCache<K, V> extends LinkedHashMap<Object, Object> {

    public LRUCache() {
        super(1333, 0.75f, true);
    }

    @Override
    protected boolean removeEldestEntry(Map.Entry<Object, Object> eldest) {
        return size() > 1000;
    }
}
