// Stand-in for the host framework (not the host's code): one snapshot of a database, with scratch
// data that its generators share while it is taken.
package liquibase.snapshot;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import liquibase.database.Database;
import liquibase.structure.DatabaseObject;
import liquibase.structure.DatabaseObjectCollection;

import lombok.Getter;

public abstract class DatabaseSnapshot {

    @Getter
    private final Database database;
    private final Map<String, Object> scratchData = new HashMap<>();
    private final DatabaseObjectCollection allFound = new DatabaseObjectCollection();

    protected DatabaseSnapshot(Database database) {
        this.database = database;
    }

    /**
     * The objects found of exactly this type.
     */
    @SuppressWarnings("unchecked")
    public <T extends DatabaseObject> Set<T> get(Class<T> type) {
        return (Set<T>) allFound.toMap().getOrDefault(type, Set.of());
    }

    /**
     * The found objects are the field "objects".
     */
    public Object getSerializableFieldValue(String field) {
        return "objects".equals(field) ? allFound : null;
    }

    public Object getScratchData(String key) {
        return scratchData.get(key);
    }

    public void setScratchData(String key, Object data) {
        scratchData.put(key, data);
    }
}
