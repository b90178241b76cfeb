// Stand-in for the host framework (not the host's code): one snapshot of a database, with scratch
// data that its generators share while it is taken.
package liquibase.snapshot;

import java.util.HashMap;
import java.util.Map;

import liquibase.database.Database;

import lombok.Getter;

public abstract class DatabaseSnapshot {

    @Getter
    private final Database database;
    private final Map<String, Object> scratchData = new HashMap<>();

    protected DatabaseSnapshot(Database database) {
        this.database = database;
    }

    public Object getScratchData(String key) {
        return scratchData.get(key);
    }

    public void setScratchData(String key, Object data) {
        scratchData.put(key, data);
    }
}
