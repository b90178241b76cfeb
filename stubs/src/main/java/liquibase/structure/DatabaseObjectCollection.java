// Stand-in for the host framework (not the host's code): the objects a snapshot found, kept by
// their exact type.
package liquibase.structure;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class DatabaseObjectCollection {

    private final Map<Class<? extends DatabaseObject>, Set<? extends DatabaseObject>> objects = new HashMap<>();

    @SuppressWarnings("unchecked")
    public void add(DatabaseObject databaseObject) {
        ((Set<DatabaseObject>) objects.computeIfAbsent(databaseObject.getClass(), type -> new HashSet<>())).add(databaseObject);
    }

    public Map<Class<? extends DatabaseObject>, Set<? extends DatabaseObject>> toMap() {
        return Collections.unmodifiableMap(objects);
    }
}
