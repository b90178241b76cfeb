package liquibase.ext.snowflake.structure;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import liquibase.structure.DatabaseObject;

/**
 * Fills the map and list attributes of the Snowflake objects, which start unset.
 */
final class ObjectAttributes {

    private ObjectAttributes() {
    }

    /**
     * The map is sorted, so objects with the same entries compare and print alike whatever order
     * the catalog rows came in.
     */
    @SuppressWarnings("unchecked")
    static <K, V> void put(DatabaseObject object, String attribute, K key, V value) {
        Map<K, V> map = object.getAttribute(attribute, Map.class);
        if (map == null) {
            map = new TreeMap<>();
            object.setAttribute(attribute, map);
        }
        map.put(key, value);
    }

    @SuppressWarnings("unchecked")
    static <T> void add(DatabaseObject object, String attribute, T item) {
        List<T> list = object.getAttribute(attribute, List.class);
        if (list == null) {
            list = new ArrayList<>();
            object.setAttribute(attribute, list);
        }
        list.add(item);
    }
}
